/*
 * On boot completion, WelcomeActivity is launched automatically, but only when boot auto-login is
 * enabled and the configured company is one of three values.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.settings.SettingsStore;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)&& SettingsStore.isBootAutoLogin()) {
            if("elc".equals(SettingsLoader.company) || "selfRetail".equals(SettingsLoader.company)
                    ||"tyro".equals(SettingsLoader.company))
            {
                Intent i = new Intent(context, WelcomeActivity.class);
                // A receiver's context is not an activity, so starting an activity from it
                // requires FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

        }
    }
}
