package cn.valririo.www.android_phone_pos.activity.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.otto.InputEvent;

import com.squareup.otto.Subscribe;

/**
 * Waits for the customer's card to be read, by the card reader or by a reader that types the
 * number as keys, and returns the number as "card_no" with RESULT_OK. Back cancels.
 */
public class SwipingCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are read by BaseActivity: the card reader starts in onResume, and key input is
        // collected into one value that is posted on Enter.
        cardReaderEnabled = true;
        keyFocusEnabled = true;
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }

        TextView hintTv = new TextView(this);
        hintTv.setGravity(Gravity.CENTER);
        hintTv.setText(R.string.do_not_remove_the_card);
        setContentView(hintTv);
        registerBus();
    }

    /**
     * Types 0, 1 and 5 carry a whole value, as for the member card search; single keys are
     * ignored.
     */
    @Subscribe
    public void onInputEvent(InputEvent inputEvent) {
        if (!resumed || isFinishing()) {
            return;
        }

        int type = inputEvent.getType();
        String cardNo = inputEvent.getData();
        if ((type == 0 || type == 1 || type == 5) && !TextUtils.isEmpty(cardNo)) {
            Intent data = new Intent();
            data.putExtra("card_no", cardNo.trim());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
