/*
 * A lazily created singleton whose start passes the app context from RequestQueue to
 * TakeOutPollingService.startService, so polling begins there; the class holds no other state.
 */
package cn.valririo.www.takeout;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.service.TakeOutPollingService;

/**
 * 不自动处理外卖订单时的备用取单方式：启动外卖订单轮询，新订单交由界面处理。
 */
public class AlternativeTakeOutManager {
    private static AlternativeTakeOutManager instance;

    private AlternativeTakeOutManager() {
    }

    public static synchronized AlternativeTakeOutManager getInstance() {
        if (instance == null) {
            instance = new AlternativeTakeOutManager();
        }
        return instance;
    }

    public void start() {
        TakeOutPollingService.startService(RequestQueue.getContext());
    }
}
