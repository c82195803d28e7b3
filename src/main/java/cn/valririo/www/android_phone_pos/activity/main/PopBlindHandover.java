/*
 * Collects an amount through an on-screen number pad and returns it to the activity that started
 * this screen. onCreate binds the views, shows the currency symbol, adds a NumberKeyboardFragment
 * to the keyboard container and points it at the amount text view. The fragment's key listener
 * reads that text, reports input_first when it is empty, and otherwise parses and normalizes it.
 * It then finishes with RESULT_OK and an "amount" extra. A parse failure reports money_error and
 * leaves the screen open, while cancel finishes with RESULT_CANCELED and no data.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;

import java.math.BigDecimal;

/**
 * 盲交接金额输入
 */
public class PopBlindHandover extends BaseSlideActivity {
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.symbol_tv)
    TextView symbolTv;
    @Bind(R.id.price_ll)
    LinearLayout priceLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_blind_handover_new);
        // Binding must come after setContentView so the @Bind views exist; every line below reads
        // those fields.
        ButterKnife.bind(this);
        registerBus();

        symbolTv.setText(CurrencyConfig.currencySymbol);
        priceLl.setSelected(true);
        amountTv.setActivated(true);
        NumberKeyboardFragment keyboardFragment = NumberKeyboardFragment.newInstance();
        // The fragment is added with its class name as tag. The listener and input view are set
        // directly on the instance, so they do not wait for this transaction to run.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String tag) {
                // The tag argument is not read; any key action this listener receives is handled
                // as a confirm of the current text.
                String amountStr = amountTv.getText().toString();
                if (StringUtils.isNullOrEmpty(amountStr)) {
                    sendCode(R.string.input_first);
                } else {
                    try {
                        // new BigDecimal throws NumberFormatException on text such as "." or
                        // "1.2.3", which lands in the catch below. Text such as "12.50" parses and
                        // passes through NumberUtils.normalize before being returned.
                        BigDecimal amount = NumberUtils.normalize(new BigDecimal(amountStr));
                        Intent intent = new Intent();
                        // BigDecimal is Serializable, so the value travels in the result intent
                        // and is read back under the key "amount".
                        intent.putExtra("amount", amount);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendCode(R.string.money_error);
                    }
                }
            }
        });
        keyboardFragment.setInputView(amountTv);
    }


    /**
     * Cancel returns RESULT_CANCELED with no intent, so the caller gets no amount.
     */
    @OnClick(R.id.cancel_btn)
    public void onClick() {
        setResult(Activity.RESULT_CANCELED);
        this.finish();
    }
}
