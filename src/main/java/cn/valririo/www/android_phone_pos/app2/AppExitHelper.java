package cn.valririo.www.android_phone_pos.app2;

import cn.valririo.www.android_phone_pos.app.ValririoApp;
import cn.valririo.www.app.RequestQueue;

public class AppExitHelper {
    /**
     * 退出应用。
     */

    public static final void exitApp() {
        // The app instance exits before the request queue; both calls always run.
        ValririoApp.instance.exit();
        RequestQueue.exitApp();
    }
}
