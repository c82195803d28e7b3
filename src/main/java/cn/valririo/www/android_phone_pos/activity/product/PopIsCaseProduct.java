/*
 * Popup that reads a Product from the "product" extra and puts its name into the title. It also
 * lists the names of that product's case products on one comma-separated line. The OK button
 * closes it through doExit.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import deadline.statebutton.StateButton;

import java.util.List;

/**
 * 商品是整箱 的弹框
 */

public class PopIsCaseProduct extends BaseSlideActivity {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.info_tv)
    TextView infoTv;
    @Bind(R.id.ok_btn)
    StateButton okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_is_case_product);
        ButterKnife.bind(this);

        Product product = (Product) getIntent().getSerializableExtra("product");
        SdkProduct sdkProduct = product.getSdkProduct();
        titleTv.setText(this.getString(R.string.is_case_product_title, sdkProduct.getName()));

        List<Product> caseProducts = sdkProduct.getCaseProducts();

        StringBuilder sb = new StringBuilder(64);
        for (Product cp : caseProducts) {
            sb.append(cp.getSdkProduct().getName()).append(", ");
        }
        // Names are joined as "A, B, " and the two deletes strip the trailing comma and space,
        // giving "A, B". With no case products the builder stays empty, and this length check
        // skips the deletes.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }
        infoTv.setText(sb.toString());
    }

    @OnClick(R.id.ok_btn)
    public void onViewClicked() {
        doExit();
    }
}
