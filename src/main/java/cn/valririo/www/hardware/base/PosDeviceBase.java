/*
 * Default POS device behavior: apart from the two list getters and the register URL lookup, every
 * method does nothing or returns a fixed value (unsupported, no init needed, version "0", null for
 * entities, payment equipment and serial number), so a subclass supplies real behavior by
 * overriding only what its device needs.
 */
package cn.valririo.www.hardware.base;

import android.app.Activity;
import android.content.Context;

import cn.garravan.valririo.sync.entity.Entity;
import cn.valririo.www.hardware.payment_equipment.PaymentEquipment;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * POS机设备接口基类
 */
public class PosDeviceBase {

    /**
     * The getter returns this list itself, so callers and subclasses share it and can change it;
     * it starts empty with capacity 4.
     */
    protected List<SdkCustomerPayMethod> payMethods = new ArrayList<>(4);
    protected List<SdkUsbInfo> usbInfos = new ArrayList<>();

    public List<SdkCustomerPayMethod> getPayMethods() {
        return payMethods;
    }

    public List<SdkUsbInfo> getUsbInfos() {
        return usbInfos;
    }

    public String getRegisterUrl() {
        return SettingsStore.getRegisterUrl();
    }

    public boolean isSupported() {

        return false;
    }

    public void onInit() {

    }

    public String getVersion() {
        return "0";
    }

    public boolean needsInit() {
        return false;
    }

    public List<Class<? extends Entity>> getEntityClasses() {
        return null;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public PaymentEquipment createPaymentEquipment(Context context) {
        return null;
    }

    public void exit() {

    }

    public String getSn() {
        return null;
    }

    public void bindActivity(Activity activity) {

    }

    public void onDestroy() {

    }

}
