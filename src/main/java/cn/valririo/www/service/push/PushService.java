/*
 * An Android Service that refuses binding: onBind returns null, so it only runs when started.
 */
package cn.valririo.www.service.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推 SDK 运行所需的服务
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
