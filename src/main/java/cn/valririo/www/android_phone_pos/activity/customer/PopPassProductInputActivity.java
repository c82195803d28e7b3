/*
 * Shows a number-entry popup for how many pass product uses to give back. The guide and print rows
 * of the shared use-pass-product layout are hidden, and the title is swapped. A
 * GenNumberKeyboardFragment is added into the keyboard frame and bound to the count TextView, so
 * keys write straight into that view. Its action callback reads the view back, rejects an empty or
 * non-positive count with a message and keeps the popup open. The close button finishes with
 * RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.StringUtils;

/**
 * Asks for a number of pass product uses on the number keyboard, starting at "refundTimes" from
 * the intent. OK gives a number above zero back under "refundTimes" with RESULT_OK.
 */
public class PopPassProductInputActivity extends BaseSlideActivity {

    private TextView useTimeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_use_pass_product);

        ((TextView) findViewById(R.id.pass_product_name_tv)).setText(R.string.back_pass_product_times);
        findViewById(R.id.guider_ll).setVisibility(View.GONE);
        findViewById(R.id.print_ll).setVisibility(View.GONE);
        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling returns no Intent, so the caller gets no "refundTimes" extra in this
                // case.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        useTimeTv = findViewById(R.id.use_time_tv);
        // The extra is only the starting text, and 0 when absent. The result is parsed back from
        // this view, so keyboard edits replace it.
        useTimeTv.setText(String.valueOf(getIntent().getIntExtra("refundTimes", 0)));

        GenNumberKeyboardFragment keyboardFragment = new GenNumberKeyboardFragment();
        keyboardFragment.applyMode(9);
        keyboardFragment.setInputType(1);
        // commit() only schedules the add, so the listener and input view set just below are in
        // place before the fragment is attached on a later main-thread pass.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setActionListener(new GenNumberKeyboardFragment.ActionListener() {
            @Override
            public void onAction(String input) {
                // The count is taken from the view's text, not a stored number. For example, "3"
                // is returned as 3 with RESULT_OK, while "0" shows qty_error and the popup stays
                // open.
                String times = useTimeTv.getText().toString();
                if (StringUtils.isNullOrEmpty(times)) {
                    sendCode(R.string.input_null);
                    return;
                }
                int refundTimes = Integer.parseInt(times);
                if (refundTimes <= 0) {
                    sendCode(R.string.qty_error);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("refundTimes", refundTimes);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        keyboardFragment.setInputView(useTimeTv);
    }
}
