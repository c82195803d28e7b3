/*
 * Stand-in for the GeTui push SDK's PushManager (com.igexin.sdk, not served by any registry). The push channel is
 * this process: deliver(payload) (called by the stand-in cloud server's host/push/send) starts the registered
 * intent service with the message, on the main thread.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<?> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userPushService) {
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
        this.context = context;
        this.intentService = intentService;
    }

    /** Hands a pass-through message to the registered intent service; false when none is registered. */
    public boolean deliver(final byte[] payload) {
        final Context ctx = context;
        final Class<?> service = intentService;
        if (ctx == null || service == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ctx.startService(new Intent(ctx, service).putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
            }
        });
        return true;
    }
}
