/*
 * Shows one category's products, passed in the intent, so the operator can toggle them into the
 * shared produce list. ProduceSelectHelper does the list setup and the toggling. OK only returns
 * RESULT_OK, because the selection itself already lives in RamStatic.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProducerCtgProductActivity extends BaseActivity {
    /**
     * Intent extra keys: the category name used as the title, and the serializable product list.
     */
    public static String EXTRA_CTG_NAME = "ctgName";
    public static String EXTRA_PRODUCTS = "products";

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.product_lv)
    ListView productLv;
    @Bind(R.id.ok_tv)
    TextView okTv;
    private List<SdkProduct> sdkProducts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_ctg_product);
        ButterKnife.bind(this);
        titleTv.setText(getIntent().getStringExtra(EXTRA_CTG_NAME));
    }


    @Override
    protected boolean shouldInit() {
        // The list comes from the serializable extra and replaces the empty initial list. The
        // helper then edits the shared list directly on each tap.
        sdkProducts = (List<SdkProduct>) getIntent().getSerializableExtra(EXTRA_PRODUCTS);

        ProduceSelectHelper produceSelectHelper = new ProduceSelectHelper(activeInstance, productLv, sdkProducts);
        produceSelectHelper.setupList();
        return super.shouldInit();
    }

    @OnClick(R.id.ok_tv)
    public void onViewClicked() {
        // The result carries no data; the caller reads the selection from the shared produce list.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
