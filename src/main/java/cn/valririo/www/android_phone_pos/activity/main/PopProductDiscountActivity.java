/*
 * Shows a pop-up where the cashier sets a manual discount on one product, either as a percentage
 * or as a final price, typed on an on-screen number keyboard into whichever field has focus. The
 * product arrives as an Intent extra. Two text watchers keep the fields in step by working out the
 * other value from the sell price, and discountType and onClick decide which field the keyboard
 * edits. On any keyboard action, the discount is checked against the logged-in cashier's
 * lowest-discount and lowest-price limits. Breaking either limit opens an authorization dialog,
 * and the approving cashier's limits then replace the current ones before the check runs again.
 * When the checks pass, the product with its new discount and type goes back as the result.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

/**
 * 商品折扣弹出框
 */

public class PopProductDiscountActivity extends BaseSlideActivity {


    /**
     * Filled by the generated ViewBinder when ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.price_after_discount_tv)
    TextView priceAfterDiscountTv;
    @Bind(R.id.price_after_discount_ll)
    LinearLayout priceAfterDiscountLl;
    @Bind(R.id.discount_percent_tv)
    TextView discountPercentTv;
    @Bind(R.id.discount_percent_ll)
    LinearLayout discountPercentLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.price_symbol_tv)
    TextView priceSymbolTv;
    @Bind(R.id.discount_symbol_tv)
    TextView discountSymbolTv;
    @Bind(R.id.original_price_tv)
    TextView originalPriceTv;
    @Bind(R.id.price_ll)
    LinearLayout priceLl;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;

    private Product product;
    private NumberKeyboardFragment keyboardFragment;
    private SdkProduct sdkProduct;
    /**
     * Discount as a percentage of the sell price, where 100 means no discount. onCreate replaces
     * the starting value with the product's saved manual discount.
     */
    private BigDecimal discount = NumberUtils.HUNDRED;
    /**
     * Smallest percentage allowed without authorization. When it is null, the percentage check is
     * skipped.
     */
    private Integer lowestDiscount;
    /**
     * Limit on the amount taken off, which is the original amount minus the price after discount.
     * It is checked only when it is above zero.
     */
    private BigDecimal lowestPrice;
    // 0=折扣，1=最终售价，这个是用来选择聚焦在哪个上面
    private int discountType;
    private boolean enabled2 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21 on.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ViewHelper.getColor(R.color.transparent));
        }

        setContentView(R.layout.dialog_product_discount);
        ButterKnife.bind(this);

        registerBus();

        product = (Product) getIntent().getSerializableExtra("product");

        // The early return keeps the rest of onCreate from using a null product.
        if (product == null) {
            sendCode(R.string.product_not_exist);
            finish();
            return;
        }

        discount = product.getManualDiscount();

        sdkProduct = product.getSdkProduct();

        discountType = product.getManualDiacountType();

        // This watcher acts only while the keyboard is editing the price field. setDiscount also
        // writes this field's text, and without the check that write would feed back into the
        // discount. keyboardFragment is assigned before refreshPrices first sets any text.
        priceAfterDiscountTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (keyboardFragment.getInputView() == priceAfterDiscountTv) {
                    setPrice(NumberUtils.parseOrZero(editable.toString()));
                }
            }
        });

        discountPercentTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 最终售价流程下，不做修改。
                if (keyboardFragment.getInputView() == discountPercentTv) {
                    String discountStr = editable.toString();

                    // A cleared field counts as 100, meaning no discount, instead of a zero
                    // discount.
                    if (StringUtils.isNullOrEmpty(discountStr)) {
                        discount = NumberUtils.HUNDRED;
                    } else {
                        discount = NumberUtils.parseOrZero(discountStr);
                    }

                    discount = NumberUtils.normalize(discount);

                    setDiscount(discount);
                }
            }
        });

        // The keyboard is added into keyboard_fl. The listener below handles every action string
        // it reports, not only "OK".
        keyboardFragment = NumberKeyboardFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String action) {
                Logger.debug("PopProductDiscountActivity onAction discount = " + discount);

                // 判断这次折扣是否还在授权人的最低折扣内
                if (lowestDiscount != null && new BigDecimal(lowestDiscount).compareTo(discount) > 0) {
                    sendMessage("" + getString(R.string.lowest_discount_warning, lowestDiscount + "", NumberUtils.formatDefault(discount)));

                    AuthDialog authDialog = AuthDialog.newInstance(222222L);
                    authDialog.setThresholdAmount(discount);
                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier authCashier) {
                            // The authorizing cashier's limit replaces the current one, and the
                            // whole check is re-run. If the discount is still below the new limit,
                            // the dialog appears again.
                            lowestDiscount = authCashier.getLowestDiscount();
                            onKeyAction("OK");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialog.showFromActivity(PopProductDiscountActivity.this);
                    return;
                }

                if(lowestPrice != null && lowestPrice.compareTo(BigDecimal.ZERO) > 0) {
                    // The amount off is read from the displayed price text. Example: original
                    // amount 50 and price 30 give 20 off, and a lowestPrice of 10 is less than 20,
                    // so authorization is required.
                    BigDecimal priceAfterDiscount = NumberUtils.parseOrZero(priceAfterDiscountTv.getText().toString());
                    BigDecimal discountPrice = product.getOriginalAmount().subtract(priceAfterDiscount);

                    if (lowestPrice.compareTo(discountPrice) < 0) {
                        sendMessage("" + getString(R.string.lowest_price_warning, lowestPrice.toString(), NumberUtils.formatDefault(discountPrice)));

                        AuthDialog authDialog = AuthDialog.newInstance(222223L);
                        authDialog.setThresholdAmount(discountPrice);
                        authDialog.setCallback(new AuthDialog.AuthCallback() {
                            @Override
                            public void onAuthorized(SdkCashier authCashier) {
                                lowestPrice = authCashier.getLowestPrice();
                                onKeyAction("OK");
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                        authDialog.showFromActivity(PopProductDiscountActivity.this);
                        return;
                    }
                }


                // The product is only changed once both checks pass, so cancelling leaves it
                // untouched.
                Intent data = new Intent();
                product.setManualDiacountType(discountType);
                product.setManualDiscount(discount);

                data.putExtra("product", product);
                setResult(RESULT_OK, data);

                finish();
            }
        });

        originalPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(product.getSdkProduct().getSellPrice()));
        priceSymbolTv.setText(CurrencyConfig.currencySymbol);
        refreshPrices();


        // Limits come from the logged-in cashier held in RamStatic.
        lowestDiscount = RamStatic.cashierData.getLoginCashier().getLowestDiscount();
        // 商品已有折扣低于最低折扣时，以已有折扣为准
        if (lowestDiscount != null && new BigDecimal(lowestDiscount).compareTo(discount) > 0) {
            // An existing discount deeper than the limit lowers the limit just below it, so it
            // passes the check. Example: discount 75.3 gives 74.8, and intValue truncates that to
            // 74, which is not greater than 75.3.
            lowestDiscount = discount.subtract(new BigDecimal("0.5")).intValue();
        }

        lowestPrice = RamStatic.cashierData.getLoginCashier().getLowestPrice();
    }

    private void refreshPrices() {
        // The price is the sell price times the product's saved discount, divided by 100 at 9
        // decimal places, rounding half up. Example: 20 × 85 / 100 = 17. This method runs right
        // after discount is read from the product, so both fields start from the same value.
        BigDecimal priceAfterDiscountValue = sdkProduct.getSellPrice().multiply(product.getManualDiscount()).divide(NumberUtils.HUNDRED, 9, BigDecimal.ROUND_HALF_UP);
        priceAfterDiscountTv.setText(NumberUtils.formatDefault(priceAfterDiscountValue));
        discountPercentTv.setText(NumberUtils.formatDefault(NumberUtils.normalize(discount)));
    }


    @Override
    protected boolean shouldInit() {
        // performClick goes through onClick, so it sets the highlight, discountType and the
        // keyboard's input view together. Focus therefore opens on the field type that was saved.
        if (discountType == 1) {
            priceAfterDiscountLl.performClick();
        } else {
            discountPercentLl.performClick();
        }
        return super.shouldInit();
    }

    @OnClick({R.id.cancel_btn, R.id.discount_percent_ll, R.id.price_after_discount_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            // Returns RESULT_CANCELED with no data, so the caller keeps the product as it was.
            case R.id.cancel_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.discount_percent_ll:
                // The activated state marks the focused field and its symbol. The keyboard input
                // view set below decides which text watcher reacts.
                priceAfterDiscountTv.setActivated(false);
                priceSymbolTv.setActivated(false);
                discountPercentTv.setActivated(true);
                discountSymbolTv.setActivated(true);
                discountType = 0;
                keyboardFragment.setInputView(discountPercentTv);
                break;
            case R.id.price_after_discount_ll:
                discountPercentTv.setActivated(false);
                discountSymbolTv.setActivated(false);
                priceAfterDiscountTv.setActivated(true);
                priceSymbolTv.setActivated(true);
                discountType = 1;
                keyboardFragment.setInputView(priceAfterDiscountTv);
                break;
        }
    }


    /**
     * 原始价格加上删除线
     */
    private void updateStrikeThrough(BigDecimal discount) {
        // setFlags replaces every paint flag, not just strike-through. compareTo treats 100.00 as
        // equal to 100, so a scale difference does not strike the price.
        Logger.debug("setOriginalPriceLine discount = " + discount);
        if (discount.compareTo(NumberUtils.HUNDRED) != 0) {
            originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            originalPriceTv.getPaint().setFlags(0);
        }
    }

    /**
     * 设置折后价格
     */
    private void setPrice(BigDecimal price) {
        // Reverses setDiscount. Example: price 17 with sell price 20 gives 17 × 100 / 20 =
        // 85.000000000. A zero sell price makes the BigDecimal divide throw ArithmeticException.
        discount = price.multiply(NumberUtils.HUNDRED).divide(product.getSdkProduct().getSellPrice(), 9, BigDecimal.ROUND_HALF_UP);
        discountPercentTv.setText(NumberUtils.formatDefault(NumberUtils.normalize(discount)));
        updateStrikeThrough(discount);
    }


    /**
     * 设置折扣
     */
    private void setDiscount(BigDecimal discount) {
        // The parameter hides the field, but the text watcher passes the field's value, so both
        // are the same here. Example: sell price 20 at 85 gives 17.
        BigDecimal priceAfterDiscountValue = product.getSdkProduct().getSellPrice().multiply(discount).divide(NumberUtils.HUNDRED, 9, BigDecimal.ROUND_HALF_UP);
        priceAfterDiscountTv.setText(NumberUtils.formatDefault(priceAfterDiscountValue));
        updateStrikeThrough(discount);
    }
}
