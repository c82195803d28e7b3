/*
 * Stand-in for the GeTui push SDK's PushManager (com.igexin.sdk, not served by any registry).
 * There is no push channel here: registering the services does nothing.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userPushService) {
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
    }
}
