/*
 * Offers three supplier modes, none, single and multi, coded 0, 1 and 2, and acts on a tap
 * according to the fromMain extra. With fromMain 1 it opens the next screen and stays open itself.
 * With any other value it closes and returns the chosen code under typeSupplier.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class FlowSupplierSettingActivity extends BaseActivity {
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;

    /**
     * Defaults to 1 when the extra is absent.
     */
    private int fromMain = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_supplier_setting);
        ButterKnife.bind(this);

        titleTv.setText(R.string.flow_supplier_setting);
        if (getIntent() != null) {
            fromMain = getIntent().getIntExtra("fromMain", 1);
        }
    }

    @OnClick({R.id.supplier_none_ll, R.id.supplier_single_ll, R.id.supplier_multi_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.supplier_none_ll:
                if (fromMain == 1) {
                    ActivityLauncher.openFlowListNew(this, 0, null);
                } else {
                    finishWithType(0);
                }
                break;

            case R.id.supplier_single_ll:
                if (fromMain == 1) {
                    // Single mode needs a supplier first, so it opens the select screen and passes
                    // fromMain on; that screen then opens the flow list with type 1 itself.
                    ActivityLauncher.openFlowSupplierSelect(this, fromMain);
                } else {
                    finishWithType(1);
                }
                break;

            case R.id.supplier_multi_ll:
                if (fromMain == 1) {
                    ActivityLauncher.openFlowListNew(this, 2, null);
                } else {
                    finishWithType(2);
                }
                break;
        }
    }

    /**
     * Returns RESULT_OK with the mode code in the typeSupplier extra, then closes.
     */
    private void finishWithType(int type) {
        Intent i = new Intent();
        i.putExtra("typeSupplier", type);
        setResult(RESULT_OK, i);
        finish();
    }
}
