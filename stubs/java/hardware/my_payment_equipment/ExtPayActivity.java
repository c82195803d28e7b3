/*
 * Stand-in for the card payment terminal screen (the terminal vendor's payment app). No terminal
 * is attached: the screen answers at once, as the terminal would, according to the system
 * property "stub.terminal.answer": "success" (default; result code 0 with a trade serial),
 * "unconfirmed" (RESULT_OK with result code 1 and no message) or "fail" (RESULT_CANCELED with
 * result code -1 and a message). The request's "operation" extra is returned with the result. A
 * payment that succeeds (or stays unconfirmed) comes back with the terminal's record of it (payUid = the trade serial), which
 * the app keeps to reverse, refund, query or reprint that payment later.
 */
package hardware.my_payment_equipment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.mo.SdkThirdPartyPayment;

public class ExtPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String answer = System.getProperty("stub.terminal.answer", "success");
        int operation = getIntent().getIntExtra("operation", 0);

        PaymentResult result = new PaymentResult();
        int activityResult;
        if (answer.equals("fail")) {
            result.setResultCode(-1);
            result.setErrorMsg("交易失败");
            activityResult = RESULT_CANCELED;
        } else if (answer.equals("unconfirmed")) {
            result.setResultCode(1);
            activityResult = RESULT_OK;
        } else {
            result.setResultCode(0);
            result.setTradeSn("T" + System.currentTimeMillis());
            activityResult = RESULT_OK;
        }

        if (activityResult == RESULT_OK && getIntent().hasExtra("payData")) {
            SdkThirdPartyPayment record = new SdkThirdPartyPayment();
            record.setPayUid(result.tradeSn() != null ? result.tradeSn() : "T" + System.currentTimeMillis());
            result.getThirdPartyPayments().add(record);
        }

        Intent data = new Intent();
        data.putExtra("payResultData", result);
        data.putExtra("operation", operation);
        setResult(activityResult, data);
        finish();
    }
}
