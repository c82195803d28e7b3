package cn.valririo.www.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Runtime permission checks for the app's own process.
 */
public class PermissionUtil {

    /**
     * True when at least one of the permissions is not granted.
     */
    public static boolean lacksPermissions(String... permissions) {
        Context context = RequestQueue.getContext();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
