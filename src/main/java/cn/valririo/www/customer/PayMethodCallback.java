/*
 * Callback for a pay-method flow that receives a chosen pay method, a failure message or a
 * cancellation.
 */
package cn.valririo.www.customer;

import cn.valririo.www.vo.SdkCustomerPayMethod;

public interface PayMethodCallback {
    void onPayMethod(SdkCustomerPayMethod payMethod);

    void payFail(String errorMsg);

    void onPayCancel();
}
