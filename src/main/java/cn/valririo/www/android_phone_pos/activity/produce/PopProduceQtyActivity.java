/*
 * Edits the production quantity of one item in RamStatic's shared produce product list. The item
 * is chosen by an index passed in the intent and shown with its name and current quantity. Input
 * goes through a number keyboard fragment that is given produceQtyTv as its input view. When the
 * keyboard reports its action, the text is parsed: a zero or negative value removes the item from
 * the shared list, and a positive one replaces its quantity. The activity then finishes with
 * RESULT_OK, while cancel finishes with RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.ProduceProductVo;

import java.math.BigDecimal;

@SuppressWarnings("unchecked")
public class PopProduceQtyActivity extends BaseSlideActivity {
    /**
     * This is the intent key for the index into RamStatic.getProduceProducts().
     */
    public static String producePositionExtra = "produceProductPosition";
    @Bind(R.id.produce_qty_tv)
    TextView produceQtyTv;
    @Bind(R.id.title_tv)
    TextView titleTv;

    private ProduceProductVo produceProductVo;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_qty_edit);
        ButterKnife.bind(this);

        // -1 marks a missing extra; any other value must be a valid index into the list, or get
        // throws.
        position = getIntent().getIntExtra(producePositionExtra, -1);
        if (position != -1) {
            produceProductVo = (ProduceProductVo) RamStatic.getProduceProducts().get(position);
        }

        if (produceProductVo != null) {
            titleTv.setText(produceProductVo.getProduct().getName());
            produceQtyTv.setText(produceProductVo.getProduceQty().toPlainString());
        }

        NumberKeyboardFragment numberKeyboardFragment = NumberKeyboardFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, numberKeyboardFragment, numberKeyboardFragment.getClass().getName()).commit();
        numberKeyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String result) {
                // The quantity is read back from the text view the keyboard was given.
                String produceQty = produceQtyTv.getText().toString();

                if (StringUtils.isNullOrEmpty(produceQty)) {
                    sendCode(R.string.input_first);
                    return;
                }

                if (produceProductVo != null) {
                    // Non-numeric text makes BigDecimal throw NumberFormatException. For example,
                    // "0" is not greater than ZERO, so the entry at position is removed and later
                    // entries shift down; "2.50" is stored as the new quantity.
                    BigDecimal qty = new BigDecimal(produceQty);
                    if (qty.compareTo(BigDecimal.ZERO) <= 0) {
                        RamStatic.getProduceProducts().remove(position);
                    } else {
                        produceProductVo.setProduceQty(qty);
                    }
                }

                // RESULT_OK is set even when no item was found for the index.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        numberKeyboardFragment.setInputView(produceQtyTv);
    }

    @OnClick(R.id.cancel_btn)
    public void onClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
