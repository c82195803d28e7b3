/*
 * Lets the cashier choose how many customer points to exchange for money at checkout. Every change
 * to the point text is checked against maxPoint, written to the shared selling data as payPoint,
 * and followed by a discount recalculation. onCaculateEvent shows the resulting money from
 * RamStatic. The keyboard's OK key validates the typed amount again and returns it as the
 * "usePoint" result, while cancel returns 0.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.util.NumberUtils;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;

public class PopPointExMoneyActivity extends BaseSlideActivity {

    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.point_et)
    TextView pointEt;
    @Bind(R.id.ex_money_tv)
    TextView exMoneyTv;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.currency_tv)
    TextView currencyTv;

    /**
     * Points shown when the dialog opens. The value comes from the intent or, if that is zero,
     * from the points the discount configurator already applied.
     */
    private float usePoint;
    /**
     * Upper limit from the "maxPoint" extra. It stays 0 when the extra is missing, so any positive
     * input is then rejected.
     */
    private float maxPoint;
    private BigDecimal maxMoney;
    private BigDecimal minMoney = BigDecimal.ZERO;
    /**
     * Set just before the watcher truncates the text itself, so the callback caused by that
     * setText is skipped once.
     */
    private boolean ignoreTextChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_point_ex_money);
        ButterKnife.bind(this);
        registerBus();

        currencyTv.setText(CurrencyConfig.currencySymbol);

        usePoint = getIntent().getFloatExtra("usePoint", 0);
        BigDecimal maxPointExtra = (BigDecimal) getIntent().getSerializableExtra("maxPoint");
        if (maxPointExtra != null) {
            maxPoint = maxPointExtra.floatValue();
        }
        maxMoney = (BigDecimal) getIntent().getSerializableExtra("maxMoney");

        // Preloads only when nothing was passed in and the customer has points to spend.
        if (usePoint == 0 && maxPoint > 0) {
            usePoint = RamStatic.shared.sellingData.discountResult.getDiscountConfigurator().resolvePointResult().getAppliedCustomerPoint().floatValue();
        }

        NumberKeyboardFragment fragment = NumberKeyboardFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, fragment, fragment.getClass().getName()).commit();

        fragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String cmd) {
                float point;
                String pointEtStr = pointEt.getText().toString();
                // Unparsable text, such as an empty field, counts as 0 points.
                try {
                    point = Float.parseFloat(pointEtStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    point = 0F;
                }

                //判别合法性
                float showMaxPoint = maxPoint;
                // Three checks run in order: over the customer's maximum, over the points the
                // discount result actually applied, and a negative maxMoney. The point value is
                // returned only when all three pass. Example: with maxPoint 100, applied 80 and
                // input 90, the first check passes but the second fails, and the message shows 80.
                if (showMaxPoint < point) {
                    sendMessage(getString(R.string.beyond_customer_point, NumberUtils.formatOneDecimal(showMaxPoint)));
                } else {
                    float appliedPoint = RamStatic.shared.sellingData.discountResult.getAppliedCustomerPoint().floatValue();
                    if (appliedPoint < point) {
                        sendMessage(getString(R.string.beyond_customer_point, NumberUtils.formatOneDecimal(appliedPoint)));
                    } else {
                        if (maxMoney != null && maxMoney.compareTo(minMoney) < 0) {
                            sendMessage(getString(R.string.order_max_ex_money, NumberUtils.formatMoney(maxMoney)));
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("usePoint", point);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            }
        });
        fragment.setInputView(pointEt);

        pointEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!ignoreTextChange) {
                    String input = charSequence.toString();
                    Logger.debug("TextWatcher input = " + input);
                    BigDecimal point = NumberUtils.parseOrZero(input);

                    // Example with maxPoint 50: typing "500" shows the message and calls
                    // setText("50"). That setText calls back here with the flag set, so the else
                    // branch only resets the flag instead of checking again.
                    if (point.floatValue() > maxPoint) {
                        sendMessage(getString(R.string.beyond_customer_point, NumberUtils.formatOneDecimal(maxPoint)));
                        ignoreTextChange = true;
                        if (input.length() > 0) {
                            pointEt.setText(input.substring(0, input.length() - 1));
                        }
                    } else {
                        RamStatic.shared.sellingData.payPoint = point;
                        // A negative value turns point exchange off without recalculating. Zero or
                        // more turns it on and recalculates the discount, whose money result
                        // onCaculateEvent displays.
                        if (point.compareTo(BigDecimal.ZERO) < 0) {
                            RamStatic.shared.sellingData.usePointEx = 0;
                        } else {
                            RamStatic.shared.sellingData.usePointEx = 1;
                            RamStatic.shared.recalculateDiscount();
                        }
                    }
                } else {
                    ignoreTextChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Set after the watcher is attached so the starting value takes the same path. For
        // example, a float of 0 becomes "0.0", is stored as payPoint and triggers a recalculation.
        pointEt.setText(usePoint + "");
    }

    @OnClick(R.id.cancel_btn)
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_btn) {
            Intent intent = new Intent();
            // Cancel still reports RESULT_OK, with usePoint 0.
            intent.putExtra("usePoint", 0);
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    @Subscribe
    public void onCaculateEvent(CaculateEvent event) {
        // Refreshes the money display from appliedMoneyFromCustomerPoint each time a CaculateEvent
        // reaches this activity.
        Logger.debug("PayPointExFragment onCaculateEvent appliedMoneyFromCustomerPoint = " + RamStatic.shared.sellingData.appliedMoneyFromCustomerPoint);
        exMoneyTv.setText(NumberUtils.formatMoney(RamStatic.shared.sellingData.appliedMoneyFromCustomerPoint));
    }
}
