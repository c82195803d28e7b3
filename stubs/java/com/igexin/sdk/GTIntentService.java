/*
 * Stand-in for the GeTui push SDK's GTIntentService (com.igexin.sdk, not served by any registry): the app's service
 * that the SDK starts with each pass-through message (PushManager.deliver); it hands the message to
 * onReceiveMessageData on the main thread, then stops.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    static final String EXTRA_PAYLOAD = "com.igexin.sdk.payload";

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
