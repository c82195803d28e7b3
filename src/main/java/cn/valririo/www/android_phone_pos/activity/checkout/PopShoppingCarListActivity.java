/*
 * Shows the current sale's cart as a pop-up with its total and count, then closes with a result
 * the opening activity reads. Cart data is read from RamStatic.shared, and a type-19 RefreshEvent
 * rebuilds the list and both labels. In function mode 4 the checkout button starts
 * PopHysPayQrcodeActivity under request code 1065. onActivityResult closes the pop-up with
 * RESULT_OK after a successful payment, or keeps it open after a failed one.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;

import com.squareup.otto.Subscribe;

public class PopShoppingCarListActivity extends BaseSlideActivity {
    @Bind(R.id.empty_ll)
    LinearLayout emptyLl;
    @Bind(R.id.clear_tv)
    TextView clearTv;
    @Bind(R.id.all_qty_tv)
    TextView allQtyTv;
    @Bind(R.id.data_ls)
    ListView dataLs;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.checkout_btn)
    TextView checkoutBtn;
    @Bind(R.id.ll_checkout_btn)
    LinearLayout llCheckoutBtn;
    @Bind(R.id.rl_bottom)
    RelativeLayout rlBottom;
    /**
     * Replaced with a fresh instance on each type-19 RefreshEvent.
     */
    private ProductGroupAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_car_list);
        ButterKnife.bind(this);
        registerBus();

        adapter = new ProductGroupAdapter(this);
        dataLs.setAdapter(adapter);

        // Symbol and amount share one label here, and allQtyTv shows sellingData.paidAmount.
        amountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(RamStatic.shared.sellingData.amount));
        allQtyTv.setText(NumberUtils.formatDefault(RamStatic.shared.sellingData.paidAmount));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1065:
                // A successful payment ends the pop-up with RESULT_OK; a cancelled one only shows
                // the pay-fail message and leaves the cart open for another try, and any other
                // code does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    sendCode(R.string.customer_pay_success);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    sendCode(R.string.pay_fail);
                }
                break;
        }
    }

    @Subscribe
    public void onCaculateEvent(RefreshEvent event) {
        if (event.getType() == 19) {
            Logger.debug("onCaculateEvent show");
            adapter = new ProductGroupAdapter(this);
            dataLs.setAdapter(adapter);
            amountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(RamStatic.shared.sellingData.amount));

            allQtyTv.setText(NumberUtils.formatDefault(RamStatic.shared.sellingData.paidAmount));
        }
    }

    @OnClick({R.id.empty_ll, R.id.ll_checkout_btn, R.id.rl_bottom, R.id.clear_tv})
    public void onClick(View view) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.empty_ll:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.clear_tv:
                // This screen does not change the cart; the distinct result code lets the opening
                // activity tell a clear request apart from a cancel.
                setResult(Activity.RESULT_FIRST_USER);
                finish();
                break;
            case R.id.ll_checkout_btn:
                // An empty resultPlus list stops checkout with the car_empty message.
                if (!ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    sendCode(R.string.car_empty);
                    break;
                }

                // Only function mode 4 continues to payment. In other modes this button does
                // nothing after the empty-cart check.
                if (SettingsLoader.funMode == 4) {
                    // Payment needs at least one of: a pay method, a custom pay method, or auto
                    // label printing. With no methods of either kind and printing off,
                    // hys_no_payments is shown.
                    if (!(RamStatic.payMethods.size() != 0 || SettingsLoader.isAutoLabelPrint || RamStatic.customPayMethods.size() != 0)) {
                        sendCode(R.string.hys_no_payments);
                        break;
                    }

                    Intent intent = new Intent(PopShoppingCarListActivity.this, PopHysPayQrcodeActivity.class);

                    startPayActivity(intent);
                }
                break;
            case R.id.rl_bottom:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    private void startPayActivity(Intent intent) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }


        // A new external order id is generated before every payment launch, so each attempt
        // carries its own id.
        RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
        startActivityForResult(intent, 1065);//请求进入支付
    }
}
