/*
 * Shows the value left on a pass product and collects an optional guider, an optional remark and a
 * print choice, then returns them as extras with RESULT_OK. onCreate works out the remaining
 * balance from the "passProduct" extra. onClick starts the guider and remark screens.
 * onActivityResult stores what those screens return in sdkGuider and remark, and the OK button
 * reads those fields.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkGuider;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PopBackPassProductActivity extends BaseSlideActivity {
    @Bind(R.id.close_ib)
    ImageButton closeIb;

    @Bind(R.id.symbol_tv)
    TextView symbolTv;
    @Bind(R.id.remain_balance_tv)
    TextView remainBalanceTv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.print_cb)
    CheckBox printCb;
    @Bind(R.id.print_ll)
    LinearLayout printLl;
    @Bind(R.id.ok_btn)
    TextView okBtn;

    /**
     * Required intent extra. onCreate reads its price and counts right away.
     */
    private PassProduct passProduct;
    /**
     * Set only by the guider picker's result. It stays null until a guider is chosen.
     */
    private SdkGuider sdkGuider;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_back_pass_product);

        ButterKnife.bind(this);

        passProduct = (PassProduct) getIntent().getSerializableExtra("passProduct");
        symbolTv.setText(CurrencyConfig.currencySymbol);
        // The remaining value is the price times the fraction of uses left, at scale 9 and rounded
        // half up. For example, price 100, 3 of 10 uses left gives 100 × 3 / 10 = 30.000000000. If
        // times is 0, divide throws an ArithmeticException.
        BigDecimal remain = passProduct.getPrice().multiply(new BigDecimal(passProduct.getAvailableTimes())).divide(new BigDecimal(passProduct.getTimes()), 9, RoundingMode.HALF_UP);
        remainBalanceTv.setText(NumberUtils.formatDefault(remain));
    }

    @OnClick({R.id.close_ib, R.id.remark_ll, R.id.guider_ll, R.id.print_ll, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib://关闭
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.remark_ll://添加备注
                ActivityLauncher.openRemarkInput(this, remark);
                break;
            case R.id.guider_ll://选择导购员
                Intent intent = new Intent(this, GuiderChooseActivity.class);
                // The current guider is passed in so the picker can open with it selected. The
                // flag asks for a single choice.
                intent.putExtra("singleGuider", sdkGuider);
                intent.putExtra("singleSelect", true);
                ActivityLauncher.startForResult41(this, intent);
                break;
            case R.id.print_ll://是否打印
                // Tapping anywhere on the print row toggles the checkbox as if the box itself were
                // tapped.
                printCb.performClick();
                break;
            case R.id.ok_btn://确认
                Intent data = new Intent();
                // The guider extra is added only when a guider was chosen. The remark is always
                // added and may be null.
                if (sdkGuider != null) {
                    data.putExtra("singleGuider", sdkGuider);
                }
                data.putExtra("remark", remark);
                data.putExtra("have2Print", printCb.isChecked());
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 41) {// 导购员选择返回
            if (resultCode == RESULT_OK) {
                sdkGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
                // A guider that is null or has uid 0 clears the name shown, but the object
                // returned is still kept in sdkGuider.
                if (sdkGuider != null && sdkGuider.getUid() != 0) {
                    guiderTv.setText(sdkGuider.getName());
                } else {
                    guiderTv.setText("");
                }
            }
        } else if (requestCode == 42) {// 备注输入返回
            if (resultCode == RESULT_OK) {
                // The remark shown and the one returned on OK come from this same field.
                remark = data.getStringExtra("remark");
                remarkTv.setText(remark);
            }
        }
    }
}
