package cn.valririo.www.service.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.valririo.www.mo.SdkKitchenProductItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收个推消息的服务，保存厨房推送的待上菜、已出菜商品。
 */
public class GeTuiPushService extends Service {
    public static final List<SdkKitchenProductItem> servingItems = new ArrayList<>();
    public static final List<SdkKitchenProductItem> servedItems = new ArrayList<>();
    public static final List<SdkKitchenProductItem> servingOrders = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
