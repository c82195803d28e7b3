package cn.valririo.www.android_phone_pos.app2;

import cn.valririo.www.app.RequestQueue;

public class AppExitHelper {
    /**
     * 退出应用。
     */

    public static final void exitApp() {
        // One call ends the app: the app instance and its request queue are one class.
        RequestQueue.exit();
    }
}
