/*
 * Shows a dialog-style screen for editing the quantity of one product line and returns the edited
 * product to the caller as an activity result. onCreate reads the product and its list position
 * from the starting intent, shows the current quantity and adds a number keyboard fragment that
 * types into that text. Any key action the keyboard reports closes the screen with RESULT_OK,
 * carrying the product and position. The cancel button closes it with RESULT_CANCELED and no data.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;

import java.math.BigDecimal;

public class WholeSaleInputActivity extends BaseSlideActivity {

    @Bind(R.id.qty_tv)
    TextView qtyTv;

    Product product;

    /**
     * Stays -1 when the starting intent has no "position" extra, and is sent back unchanged in the
     * result.
     */
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wholesale_input);
        ButterKnife.bind(this);
        product = (Product) getIntent().getSerializableExtra("product");
        position = getIntent().getIntExtra("position", -1);

        // With no product there is nothing to edit, so the screen reports this and closes, and
        // return skips the keyboard setup.
        if (product == null) {
            sendCode(R.string.product_not_exist);
            finish();
            return;
        }

        qtyTv.setText(NumberUtils.formatDefault(product.getQty()));


        NumberKeyboardFragment numberKeyboardFragment = NumberKeyboardFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, numberKeyboardFragment, numberKeyboardFragment.getClass().getName()).commit();
        numberKeyboardFragment.setInputView(qtyTv);
        numberKeyboardFragment.setInputType(0);
        numberKeyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String action) {
                String qtyStr = qtyTv.getText().toString();

                // Empty text keeps the screen open and asks for input.
                if (StringUtils.isNullOrEmpty(qtyStr)) {
                    sendCode(R.string.input_first);
                    return;
                }

                Intent intent = new Intent();
                BigDecimal qty = NumberUtils.parseOrZero(qtyStr);
                // The quantity goes into the product read from the intent, and that whole product
                // is returned with the position read in onCreate.
                product.setQty(qty);

                Logger.debug("PopCheckInputFragment qty = " + qty);

                intent.putExtra("product", product);
                intent.putExtra("position", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @OnClick(R.id.cancel_btn)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }
}
