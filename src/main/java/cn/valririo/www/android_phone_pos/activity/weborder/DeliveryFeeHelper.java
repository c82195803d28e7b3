/*
 * Routes a delivery-fee request by device setting. When SettingsLoader.scaleDeviceId is 7, it
 * opens a DeliverPackageFragment that carries the quantity, the deliverer name and the listener.
 * Any other value confirms at once without showing a screen.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.app.SettingsLoader;

/**
 * 配送费帮助类
 */
public class DeliveryFeeHelper {
    /**
     * 请求配送费录入界面
     *
     * @param baseActivity 宿主Activity
     * @param preQty       预填充的数量
     */
    public static void requestDeliveryFee(BaseActivity baseActivity, BigDecimal preQty, String deliverName, DeliverPackageFragment.ConfirmListener listener) {
        if (SettingsLoader.scaleDeviceId == 7) {
            final DeliverPackageFragment df = DeliverPackageFragment.Companion.create();
            df.setPreQty(preQty);
            df.setDeliverName(deliverName);
            df.setListener(listener);
            baseActivity.startFragment(df);
        } else {
            // Skipping the screen reports the given quantity, a zero fee and false straight to the
            // listener.
            listener.onConfirm(preQty, BigDecimal.ZERO, false);
        }
    }
}
