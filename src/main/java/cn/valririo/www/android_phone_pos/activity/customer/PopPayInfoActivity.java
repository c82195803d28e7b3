/*
 * Confirms a customer payment: onCreate reads the amount, print flag, guider selection mode, type
 * and any earlier guiders from the launching intent, then picks a default payment method. Taps
 * open the method and guider pickers, and onActivityResult writes their answers back into the same
 * fields the labels show. Request code 40 carries a new method and 41 carries guiders, in single
 * or multi mode to match singleSelect. OK returns method, guider(s) and the print choice with
 * RESULT_OK, while close returns RESULT_CANCELED with no data.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PopPayInfoActivity extends BaseSlideActivity {

    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.pay_type_ll)
    LinearLayout payTypeLl;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.print_cb)
    CheckBox printCb;
    @Bind(R.id.ok_tv)
    TextView okTv;
    @Bind(R.id.pay_type_tv)
    TextView payTypeTv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.print_ll)
    LinearLayout printLl;
    @Bind(R.id.current_symbol_tv)
    TextView current_symbol_tv;
    @Bind(R.id.amount_tv)
    TextView amount_tv;

    /**
     * 单选模式
     */
    private boolean singleSelect = true;
    /**
     * 服务员对象
     */
    private SdkGuider sdkGuider;

    /**
     * 多选模式服务员
     */
    private List<SdkGuider> sdkGuiders;

    /**
     * Initial checkbox state, taken from "have2Print" with a default of true; the returned flag is
     * read back from the checkbox, not from this field.
     */
    private boolean shouldPrint;
    /**
     * 儲值金额
     */
    private BigDecimal amount;

    /**
     * Stays null when fillPayMethods offers nothing; OK and the method row both refuse to proceed
     * while it is null.
     */
    private SdkCustomerPayMethod sdkCustomerPayMethod = null;

    /**
     * Read from the "type" extra; choosePayMethod passes withoutTicket as false only when it is 1,
     * and the method picker receives it unchanged.
     */
    private int type;

    /**
     * 是否可以选择去总部还是去门店
     */
    private Integer customerRechargeToHeadquarter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_confirm_new);
        ButterKnife.bind(this);

        // 储值部分
        customerRechargeToHeadquarter = RamStatic.userOption.getCustomerRechargeToHeadquarter();
        // Defaults apply when extras are absent: print on, single selection, type 0.
        shouldPrint = getIntent().getBooleanExtra("have2Print", true);
        // The caller must supply "amount"; it is formatted for display, compared with zero in
        // choosePayMethod and passed to the method picker.
        amount = (BigDecimal) getIntent().getSerializableExtra("amount");
        singleSelect = getIntent().getBooleanExtra("singleSelect", true);
        type = getIntent().getIntExtra("type", 0);
        printCb.setChecked(shouldPrint);
        // Preselects guiders from a previous confirmation; in single mode only the first element
        // is kept.
        ArrayList<SdkGuider> lastGuiders = (ArrayList<SdkGuider>) getIntent().getSerializableExtra("lastGuiders");
        if (ListUtil.isNotEmpty(lastGuiders)) {
            if (singleSelect) {
                sdkGuider = lastGuiders.get(0);
                refreshSingleGuider();
            } else {
                sdkGuiders = lastGuiders;
                refreshMultiGuiders();
            }
        }
        current_symbol_tv.setText(CurrencyConfig.currencySymbol);
        amount_tv.setText(NumberUtils.formatMoney(amount));
        Logger.debug("customerRechargeToHeadquarter = " + customerRechargeToHeadquarter);
        // Must run after amount and type are read, because both feed fillPayMethods.
        choosePayMethod();
        if (sdkCustomerPayMethod != null) {
            payTypeTv.setText(sdkCustomerPayMethod.getDisplayName());
        } else {
            payTypeTv.setText(R.string.payment_not_support);
        }
    }

    @OnClick({R.id.close_ib, R.id.pay_type_ll, R.id.guider_ll, R.id.ok_tv, R.id.print_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                // Cancels with no data, so the caller keeps its previous method and guider
                // choices.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.pay_type_ll:
                if (sdkCustomerPayMethod != null) {
                    // Passes the current method so the picker can start from it; the new choice
                    // comes back under request code 40.
                    ActivityLauncher.openPayTypeChoose(this, amount, sdkCustomerPayMethod, this.type);
                } else {
                    sendCode(R.string.payment_null_toast);
                    payTypeTv.setText(R.string.payment_not_support);
                }
                break;
            case R.id.guider_ll:
                Intent intent4Guide = new Intent(this, GuiderChooseActivity.class);
                // In single mode the current guider is passed only if one was chosen; in multi
                // mode the list is passed even when it is still null.
                if (singleSelect) {
                    if (sdkGuider != null) {
                        intent4Guide.putExtra("singleGuider", sdkGuider);
                    }
                } else {
                    intent4Guide.putExtra("sdkGuiders", (Serializable) sdkGuiders);
                }
                intent4Guide.putExtra("singleSelect", singleSelect);
                ActivityLauncher.startForResult41(this, intent4Guide);
                break;
            case R.id.ok_tv:
                // The returned extras are "payType", then "singleGuider" or "sdkGuiders" depending
                // on mode, then "have2Print" from the checkbox, which the user may have changed
                // since onCreate.
                if (sdkCustomerPayMethod != null) {
                    Intent intent = new Intent();
                    intent.putExtra("payType", sdkCustomerPayMethod);
                    if (singleSelect) {
                        intent.putExtra("singleGuider", sdkGuider);
                    } else {
                        intent.putExtra("sdkGuiders", (Serializable) sdkGuiders);
                    }
                    intent.putExtra("have2Print", printCb.isChecked());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    sendCode(R.string.payment_null_toast);
                }
                break;
            case R.id.print_ll:
                // Makes the whole print row act as the checkbox, toggling it exactly as a direct
                // tap would.
                printCb.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Picks the default method, which is the first one RamStatic.fillPayMethods offers. For a
     * negative amount, the method with code 1 is preferred when it is offered. The field stays
     * null when nothing is offered.
     */
    private void choosePayMethod() {
        List<SdkCustomerPayMethod> tmpList = new ArrayList<>(10);
        // Methods are filled into a fresh list on each call, so nothing carries over from an
        // earlier fill.
        boolean withoutTicket = type != 1;
        RamStatic.fillPayMethods(amount, tmpList, withoutTicket);
        if (tmpList.size() > 0) {
            sdkCustomerPayMethod = tmpList.get(0);
            // Example: amount -5.00 with offered codes [3, 1] selects code 1; amount 5.00 with the
            // same list keeps code 3, the first one.
            if (amount.compareTo(BigDecimal.ZERO) < 0) {
                for (SdkCustomerPayMethod payMethod : tmpList) {
                    if (payMethod.getCode().intValue() == 1) {
                        sdkCustomerPayMethod = payMethod;
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK, such as a back press in the picker, leaves the current
        // method and guiders as they were.
        if (requestCode == 40) {
            if (resultCode == RESULT_OK) {
                sdkCustomerPayMethod = (SdkCustomerPayMethod) intent.getSerializableExtra("payType");
                payTypeTv.setText(sdkCustomerPayMethod.getDisplayName());
            }
        } else if (requestCode == 41) {
            if (resultCode == RESULT_OK) {
                if (singleSelect) {
                    sdkGuider = (SdkGuider) intent.getSerializableExtra("singleGuider");
                    refreshSingleGuider();
                } else {
                    sdkGuiders = (List<SdkGuider>) intent.getSerializableExtra("sdkGuiders");
                    refreshMultiGuiders();
                }
            }
        }
    }

    private void refreshSingleGuider() {
        // A guider with uid 0 is shown the same as no guider: empty text in the normal typeface,
        // while a real choice is shown in bold.
        if (sdkGuider != null && sdkGuider.getUid() != 0) {
            guiderTv.setText(sdkGuider.getName());
            guiderTv.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            guiderTv.setText("");
            guiderTv.setTypeface(Typeface.DEFAULT);
        }
    }

    private void refreshMultiGuiders() {
        if (ListUtil.isNotEmpty(sdkGuiders)) {
            StringBuilder sb = new StringBuilder(32);
            for (SdkGuider guider : sdkGuiders) {
                sb.append(guider.getName());
                sb.append(", ");
            }

            // Removes the trailing ", " left by the loop; for guiders A and B the builder holds
            // "A, B, " and becomes "A, B". The list is non-empty here, so at least two characters
            // exist to delete.
            sb.delete(sb.length() - 2, sb.length());
            guiderTv.setText(sb.toString());
            guiderTv.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            guiderTv.setText("");
            guiderTv.setTypeface(Typeface.DEFAULT);
        }
    }
}
