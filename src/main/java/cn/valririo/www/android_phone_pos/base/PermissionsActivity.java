/*
 * Screen that asks for the permissions passed in its intent and reports back through its result:
 * RESULT_CANCELED once every permission is held, RESULT_FIRST_USER when the user quits from the
 * explanation dialog. Each resume checks the permissions again and requests the missing ones. A
 * refusal shows a dialog that leads to the app's system settings, and the check runs again on
 * return. shouldCheckPermission skips one check so the resume after a refusal does not request
 * again at once.
 */
package cn.valririo.www.android_phone_pos.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.PermissionUtil;

public class PermissionsActivity extends BaseSlideActivity {
    private boolean shouldCheckPermission;

    /**
     * 以startActivityForResult方式启动权限申请页
     *
     * @param activity
     * @param requestMessage 请求许可提示语
     * @param permissions    申请的权限
     */
    public static void launchForResult(Activity activity, String requestMessage, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra("requestMessage", requestMessage);
        intent.putExtra("requestPermission", permissions);
        // The caller's onActivityResult receives request code 12358.
        activity.startActivityForResult(intent, 12358);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting this screen without the extras set by launchForResult fails at once.
        if (getIntent() == null || !getIntent().hasExtra("requestPermission")) {
            //没有传入要申请的权限, throw RuntimeException
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }
        setContentView(R.layout.activity_permissions);
        shouldCheckPermission = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A tap on the background must not close this screen: its result would read as all permissions held.
        getWindow().getDecorView().setOnClickListener(null);
        if (shouldCheckPermission) {
            String[] permissions = getRequestedPermissions();
            if (PermissionUtil.lacksPermissions(permissions)) {
                requestPermission(permissions);
            } else {
                // Everything is held: RESULT_CANCELED is returned, the same code used after a full
                // grant.
                finishCancelled();
            }
        } else {
            //本次返回不检查权限, 下次恢复时再检查
            shouldCheckPermission = true;
        }

    }

    /**
     * 获取请求的权限
     */
    private String[] getRequestedPermissions() {
        Intent intent = getIntent();
        // Returns null if the extra is absent, a case onCreate already rejects.
        return intent.getStringArrayExtra("requestPermission");
    }

    /**
     * 申请权限
     *
     * @param permissions
     */
    private void requestPermission(String... permissions) {
        // Request code 0 is the one onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, permissions, 0);
    }


    private void finishCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 matches requestPermission. An empty grantResults, as from an interrupted request,
        // counts as not granted.
        if (requestCode == 0 && allGranted(grantResults)) {
            shouldCheckPermission = true;
            finishCancelled();
        } else {
            //弹出设置提示框, 同时不在返回时再次申请权限
            shouldCheckPermission = false;
            showPermissionDialog();
        }
    }

    /**
     * 判断是否允许所有权限请求
     *
     * @param grantResults 权限请求结果
     * @return 是否同意所有请求
     */
    private boolean allGranted(int[] grantResults) {
        // An empty array returns false.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 弹出权限提示框
     */
    private void showPermissionDialog() {
        // The dialog cannot be dismissed by Back or touch; Quit returns RESULT_FIRST_USER, and
        // Settings opens the settings page while this screen stays behind it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setTitle(R.string.request_permission)
                .setMessage(getIntent().getStringExtra("requestMessage"))
                .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setResult(RESULT_FIRST_USER);
                        finish();
                    }
                })
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openAppSettings();
                    }
                })
                .show();
    }

    /**
     * 打开应用详情设置页
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings page at this app's own details.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
