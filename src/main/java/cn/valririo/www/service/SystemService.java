package cn.valririo.www.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.http.FirstApiSync;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;

/**
 * 登录后运行的后台服务，运行期间可随时发起数据同步。
 */
public class SystemService extends Service {
    private static SystemService instance;

    public static SystemService getInstance() {
        return instance;
    }

    /**
     * 启动后发出 InitEvent（类型 0，状态 0），等待服务的界面据此登记打印机、继续登录
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        InitEvent event = new InitEvent();
        event.setType(0);
        BusProvider.getInstance().post(event);
    }

    /**
     * 服务停止后发出 InitEvent（类型 6），等待停止的界面（注销账号、交班）据此继续
     */
    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
        InitEvent event = new InitEvent();
        event.setType(6);
        BusProvider.getInstance().post(event);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 在后台线程同步待同步的数据表
     */
    public void startSync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirstApiSync.sync(null, true, DatabaseHelper.syncClasses);
            }
        }).start();
    }
}
