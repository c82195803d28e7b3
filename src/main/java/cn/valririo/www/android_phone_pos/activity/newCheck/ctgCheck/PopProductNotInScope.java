/*
 * Shows a popup with the barcode, name and category name of the product passed in the "product"
 * extra, and closes when OK is tapped.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.mo.Product;

import deadline.statebutton.StateButton;

public class PopProductNotInScope extends BaseSlideActivity {
    @Bind(R.id.barcode_tv)
    TextView barcodeTv;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.category_tv)
    TextView categoryTv;
    @Bind(R.id.ok_btn)
    StateButton okBtn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_ctg_check_product_not_include);
        ButterKnife.bind(this);

        // The extra must hold a Product whose SDK product and that product's category are both
        // set, because each is read without a null check.
        Product product = (Product) getIntent().getSerializableExtra("product");

        barcodeTv.setText(product.getSdkProduct().getBarcode());
        nameTv.setText(product.getSdkProduct().getName());
        categoryTv.setText(product.getSdkProduct().getSdkCategory().getName());
    }

    @OnClick(R.id.ok_btn)
    public void onViewClicked() {
        // OK only exits through the base class and sets no result.
        doExit();
    }
}
