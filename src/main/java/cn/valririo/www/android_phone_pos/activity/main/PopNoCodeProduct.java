/*
 * Lets the user type a price for an item without a barcode and returns it as a product. onCreate
 * sets up the same number-pad flow as the amount screen, with the price text as the pad's input
 * view. On a key action, empty text reports input_first and a zero price reports
 * no_code_product_not_free; both keep the screen open. Otherwise a new SdkProduct carrying that
 * price is wrapped in a Product, flagged as no-code, and returned under "product" with RESULT_OK.
 * Any exception while building it reports price_error, and cancel returns RESULT_CANCELED.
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
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

/**
 * 无码商品，输入价格即可
 */
public class PopNoCodeProduct extends BaseSlideActivity {
    @Bind(R.id.price_tv)
    TextView priceTv;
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
        setContentView(R.layout.activity_no_code_product);
        ButterKnife.bind(this);
        registerBus();

        symbolTv.setText(CurrencyConfig.currencySymbol);
        priceLl.setSelected(true);
        priceTv.setActivated(true);
        NumberKeyboardFragment keyboardFragment = NumberKeyboardFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String tag) {
                String priceStr = priceTv.getText().toString();
                if (StringUtils.isNullOrEmpty(priceStr)) {
                    sendCode(R.string.input_first);
                } else {
                    try {
                        BigDecimal price = NumberUtils.parseOrZero(priceStr);
                        // compareTo ignores scale, so "0", "0.0" and "0.00" are all rejected here
                        // as free items.
                        if (price.compareTo(BigDecimal.ZERO) == 0) {
                            sendCode(R.string.no_code_product_not_free);
                            return;
                        }

                        // The product id comes from NumberUtils.generateTimestampId instead of a
                        // catalog entry.
                        SdkProduct p = new SdkProduct(NumberUtils.generateTimestampId());
                        p.setName(getString(R.string.no_code_product));
                        // One entered price fills all three price fields, e.g. 9.90 becomes sell
                        // price, second sell price and buy price alike.
                        p.setSellPrice(price);
                        p.setSellPrice2(price);
                        p.setBuyPrice(price);
                        // An empty barcode, a points flag of 0 and a stock of one fill the
                        // remaining fields for this ad-hoc item.
                        p.setBarcode("");
                        p.setIsPoint(0);
                        p.setStock(BigDecimal.ONE);
                        // The SdkProduct is wrapped with BigDecimal.ONE as the second argument,
                        // and the no-code flag set next marks the result for the receiver.
                        Product product = new Product(p, BigDecimal.ONE);
                        product.setIsNoCode(true);
                        Intent intent = new Intent();
                        intent.putExtra("product", product);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        // Errors from building the product or the result, not only from parsing,
                        // end here and leave the screen open.
                        e.printStackTrace();
                        sendCode(R.string.price_error);
                    }
                }
            }
        });
        keyboardFragment.setInputView(priceTv);
    }


    /**
     * Cancel returns RESULT_CANCELED with no intent, so no product reaches the caller.
     */
    @OnClick(R.id.cancel_btn)
    public void onClick() {
        setResult(Activity.RESULT_CANCELED);
        this.finish();
    }
}
