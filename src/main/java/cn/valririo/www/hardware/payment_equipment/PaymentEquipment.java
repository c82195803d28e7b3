/*
 * Contract for a payment device; pay and execute each report through a PaymentCallback.
 */
package cn.valririo.www.hardware.payment_equipment;

/**
 * 第三方支付设备（刷卡终端等）
 */
public interface PaymentEquipment {
    void pay(ThirdPayRequest request, PaymentCallback callback);

    void execute(PaymentRequest request, PaymentCallback callback);
}
