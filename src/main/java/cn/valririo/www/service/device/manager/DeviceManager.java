/*
 * Registers one connectivity receiver on the app context and turns each connectivity broadcast
 * into a DeviceEvent for device 5 on the bus. start and destroy are paired under the instance
 * lock. start does nothing while a receiver is registered, destroy does nothing when none is, and
 * a later start registers a fresh receiver.
 */
package cn.valririo.www.service.device.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.service.net.ServiceState;

/**
 * Watches the devices the till depends on while the main screen is open and posts a DeviceEvent
 * when one changes. The network is device 5: type 1 when connected, 3 when not.
 */
public class DeviceManager {
    private static final int DEVICE_NET = 5;

    private static DeviceManager instance;

    private BroadcastReceiver netReceiver;

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public synchronized void start() {
        if (netReceiver != null) {
            return;
        }
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                postNetState();
            }
        };
        RequestQueue.getContext().registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Posts the current state right away, so subscribers do not wait for the first broadcast.
        postNetState();
    }

    public synchronized void destroy() {
        if (netReceiver == null) {
            return;
        }
        RequestQueue.getContext().unregisterReceiver(netReceiver);
        // Cleared so that a later start registers again instead of returning early.
        netReceiver = null;
    }

    private void postNetState() {
        DeviceEvent event = new DeviceEvent();
        event.setDevice(DEVICE_NET);
        // ServiceState reports 1 or 0, so connected gives type 1 and disconnected gives type 3.
        event.setType(ServiceState.getNetState() == 1 ? 1 : 3);
        BusProvider.getInstance().post(event);
    }
}
