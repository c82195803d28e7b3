package cn.valririo.www.hardware.payment_equipment;

/**
 * 支付设备回调
 */
public interface PaymentCallback {
}
