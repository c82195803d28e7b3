/*
 * Lets the user set a gift quantity for a product in a sliding popup and hands the updated product
 * back. onCreate reads the Product extra, shows its name and current quantity, and attaches a
 * NumberKeyboardFragment bound to giftQtyTv. Any key action parses that text into the product's
 * quantity and finishes with RESULT_OK, returning the product as the "product" extra. The close
 * button finishes with RESULT_CANCELED and no data.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

import me.grantland.widget.AutofitTextView;

public class PopProductGiftActivity extends BaseSlideActivity {
    private NumberKeyboardFragment keyboardFragment;

    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.gift_qty_tv)
    TextView giftQtyTv;
    @Bind(R.id.gift_qty_ll)
    LinearLayout giftQtyLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    private Product product;
    private SdkProduct sdkProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_product_gift);
        ButterKnife.bind(this);

        product = (Product) getIntent().getSerializableExtra("product");

        // A missing extra ends the activity at once. The return stops fillViews and the keyboard
        // setup from dereferencing null.
        if (product == null) {
            sendCode(R.string.product_not_exist);
            finish();
            return;
        }

        sdkProduct = product.getSdkProduct();

        fillViews();

        keyboardFragment = NumberKeyboardFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setInputView(giftQtyTv);
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String key) {
                Intent intent = new Intent();

                String discardQtyStr = giftQtyTv.getText().toString();
                BigDecimal discardQty = NumberUtils.parseOrZero(discardQtyStr);
                product.setQty(discardQty);

                intent.putExtra("product", product);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Shows the formatted current quantity, or "0" when the product has none. giftQtyTv is set
     * activated either way.
     */
    private void fillViews() {
        String name = sdkProduct.getName();

        nameTv.setText(name);

        if (null != product.getQty()) {
            giftQtyTv.setText(NumberUtils.formatDefault(product.getQty()));
        } else {
            giftQtyTv.setText("0");
        }
        giftQtyTv.setActivated(true);
    }


    @Override
    protected boolean shouldInit() {
        // Clicks giftQtyTv before deferring to the base class, whose answer is returned unchanged.
        giftQtyTv.performClick();
        return super.shouldInit();
    }

    @OnClick({R.id.close_ib, R.id.gift_qty_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                setResult(Activity.RESULT_CANCELED);
                finish();

                break;

            case R.id.gift_qty_ll:
                // Only marks the row selected. The keyboard already writes into giftQtyTv.
                giftQtyLl.setSelected(true);
                break;
        }
    }
}
