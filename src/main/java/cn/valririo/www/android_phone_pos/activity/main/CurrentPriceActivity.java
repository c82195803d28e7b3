/*
 * Lets the user enter a replacement price for one product and returns it to the calling screen.
 * The product arrives as the serializable extra "sdkProduct", and its sell price prefills both the
 * original and the editable field. A number keyboard fragment types into the price field. Its
 * action key or the OK button parses the text and finishes with RESULT_OK, carrying the product
 * and the price. Close and cancel finish with RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

public class CurrentPriceActivity extends BaseSlideActivity {

    @Bind(R.id.title_tv)
    TextView titleTv;

    @Bind(R.id.close_ib)
    ImageButton closeIb;

    @Bind(R.id.original_subtotal_tv)
    TextView originalPriceTv;

    @Bind(R.id.current_price_et)
    TextView currentPriceEt;

    @Bind(R.id.cancel_btn)
    Button cancelBtn;

    @Bind(R.id.ok_btn)
    Button okBtn;

    @Bind(R.id.current_price_ll)
    LinearLayout currentPriceLl;

    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;

    private NumberKeyboardFragment numberKeyboardFragment;
    private SdkProduct sdkProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity flags a restored instance, the screen closes instead of
        // rebuilding, so the caller receives RESULT_CANCELED.
        if (restored) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.dialog_current_price);
        ButterKnife.bind(this);
        registerBus();

        // The extra is required; without it, getName fails on null.
        sdkProduct = (SdkProduct) getIntent().getSerializableExtra("sdkProduct");
        titleTv.setText(sdkProduct.getName());
        originalPriceTv.setText(NumberUtils.formatDefault(sdkProduct.getSellPrice()));
        currentPriceEt.setText(NumberUtils.formatDefault(sdkProduct.getSellPrice()));

        // 数字键盘
        numberKeyboardFragment = NumberKeyboardFragment.newInstance();
        startFragmentInto(numberKeyboardFragment, R.id.keyboard_fl, false);
        // Any key action submits when the field has text and otherwise shows the input-first
        // prompt.
        numberKeyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String key) {
                if (currentPriceEt.length() > 0) {
                    submitPrice();
                } else {
                    sendCode(R.string.input_first);
                }
            }
        });
        numberKeyboardFragment.setInputView(currentPriceEt);
    }

    @Override
    protected boolean shouldInit() {
        // Simulates a tap on the price field before the base initialisation runs.
        currentPriceEt.performClick();

        return super.shouldInit();
    }

    /**
     * Parses the typed text as a BigDecimal, so "12.50" gives 12.50. Text that does not parse,
     * such as ".", shows the price error and keeps the dialog open.
     */
    private void submitPrice() {
        String newCnt = currentPriceEt.getText().toString();
        Logger.log("newCnt = " + newCnt);
        BigDecimal price = BigDecimal.ZERO;
        try {
            price = new BigDecimal(newCnt);
        } catch (Exception e) {
            Logger.error(e);
            sendMessage(getString(R.string.price_error));
            return;
        }
        // The result carries the product as well as the price.
        Intent intent = new Intent();
        intent.putExtra("sdkProduct", sdkProduct);
        intent.putExtra("currentPrice", price);
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick({R.id.close_ib, R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            // Close and cancel share one path and return no data.
            case R.id.cancel_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.ok_btn:
                submitPrice();
                break;
        }
    }
}
