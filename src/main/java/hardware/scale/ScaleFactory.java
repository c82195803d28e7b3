/*
 * Returns a new ZhiqiScale with fromSettings true, so the scale's port is read from SettingsStore.
 */
package hardware.scale;

import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.hardware.scale.ScaleBase;

public class ScaleFactory {
    public static ScaleBase createScale() {
        int scaleType = SettingsLoader.scaleType;
        return new ZhiqiScale(true);
    }
}
