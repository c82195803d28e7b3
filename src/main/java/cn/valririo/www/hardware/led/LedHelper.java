/*
 * Static entry points that forward LED commands to the shared display in RamStatic, and do nothing
 * while none is set.
 */
package cn.valririo.www.hardware.led;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;

public class LedHelper {

    public static void sendLedData(String argsType, String argsNum, String light) {

        // Logs every request, even when no display is set.
        Logger.info("offerLedData argsType = " + argsType + ", argsNum = " + argsNum + ", light = " + light);
        if (RamStatic.ledDisplay != null) {
            RamStatic.ledDisplay.show(argsType, argsNum, light);
        }
    }


    public static void clearLedDisplay() {
        if (RamStatic.ledDisplay != null) {
            RamStatic.ledDisplay.clear();
        }
    }

}
