/*
 * Screen base for payment flows: leaving by Back or the title's left button reports a failed
 * PaymentResult to the caller instead of an empty cancel.
 */
package cn.valririo.www.android_phone_pos.base;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import cn.valririo.www.hardware.payment_equipment.PaymentResult;

public class PaymentActivity extends BaseActivity {
    // 返回支付失败结果并关闭页面
    private void returnPaymentFailure() {
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setResultCode(-1);
        paymentResult.setErrorMsg("调用支付模块失败");

        Intent intent = new Intent();
        // The caller reads the PaymentResult under payResultData, with result code -1 and the
        // error message.
        intent.putExtra("payResultData", paymentResult);
        setResult(RESULT_CANCELED, intent);
        this.finish();
    }

    @Override
    public void onTitleLeftClick(View view) {
        returnPaymentFailure();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnPaymentFailure();
            // Consuming Back here keeps BaseActivity.onKeyDown from reaching doExit, which would
            // set a result without this extra.
            return true;
        }

        return super.onKeyDown(keyCode, ev);
    }
}
