/*
 * Routes an action for a given mode either to a QR-code screen or to an inner scan-pay call, based
 * on RamStatic.valueSource. A missing source or a StubValueSource goes straight to the QR screen,
 * and any exception from the scan-pay path falls back to the same screen with the same mode.
 * dispatchDefaultAction is this dispatch with mode 0.
 */
package cn.valririo.www.android_phone_pos.app2;

import android.app.Activity;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.device.StubValueSource;

public class DeviceModeHelper {
    /**
     * 根据当前的设备模式进行操作分发。
     */

    public static void dispatchDeviceAction(Activity activity, int mode) {
        if (RamStatic.valueSource == null || RamStatic.valueSource instanceof StubValueSource) {
            ActivityLauncher.openQrCode(activity, mode);
        } else {
            try {
                ActivityLauncher.sendInnerScanPay(activity, mode);
            } catch (Exception e) {
                e.printStackTrace();
                ActivityLauncher.openQrCode(activity, mode);
            }
        }
    }

    public static void dispatchDefaultAction(Activity activity) {
        dispatchDeviceAction(activity, 0);
    }
}
