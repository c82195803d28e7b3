/*
 * Collects a number on an on-screen keypad and returns it to the calling activity as the "markNo"
 * result extra. The digit keys edit inputBuffer, capped at nine characters, and every change
 * rewrites hysEt from that buffer, so the buffer and the shown text stay equal. The touch listener
 * consumes touches on hysEt, so the EditText's own touch handling never runs and input comes only
 * from the keypad. The pay key returns the typed text and the auto key returns "A" plus a shared
 * counter, both with RESULT_OK; back returns RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.CheckoutSession;

/**
 * 桌号输入
 */

public class HysTableNoInputActivity extends BaseSlideActivity {

    @Bind(R.id.hys_et)
    EditText hysEt;
    @Bind(R.id.iv_clear)
    ImageView ivClear;
    @Bind(R.id.key_one)
    TextView keyOne;
    @Bind(R.id.key_two)
    TextView keyTwo;
    @Bind(R.id.key_three)
    TextView keyThree;
    @Bind(R.id.key_four)
    TextView keyFour;
    @Bind(R.id.key_five)
    TextView keyFive;
    @Bind(R.id.key_six)
    TextView keySix;
    @Bind(R.id.key_seven)
    TextView keySeven;
    @Bind(R.id.key_eight)
    TextView keyEight;
    @Bind(R.id.key_nine)
    TextView keyNine;
    @Bind(R.id.key_zero)
    TextView keyZero;
    @Bind(R.id.key_delete)
    TextView keyDelete;
    @Bind(R.id.tv_pay)
    TextView tvPay;
    @Bind(R.id.key_pay)
    RelativeLayout keyPay;
    @Bind(R.id.ll_keyboard)
    LinearLayout llKeyboard;
    @Bind(R.id.tv_back)
    TextView tvBack;
    @Bind(R.id.auto_no_tv)
    TextView autoNoTv;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    /**
     * Holds the digits typed so far; appendDigit, deleteLastDigit and the clear case are the only
     * writers, and each one copies the result into hysEt.
     */
    private StringBuffer inputBuffer = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_no_input);
        ButterKnife.bind(this);

        // Consumes every touch on the field so the EditText's default handling does not run; the
        // field still gains focus and a cursor.
        hysEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hysEt.requestFocus();
                // Pins the cursor to the end so it always sits after the last keypad digit.
                hysEt.setSelection(hysEt.getText().length());

                // Returning true marks the touch as consumed, which is what keeps the EditText's
                // own touch behaviour from running.
                return true;
            }
        });
        hysEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text; INVISIBLE rather than GONE keeps
                // its space so the layout does not shift.
                if (s.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is reapplied on every resume, but only when the function mode is 4.
        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Appends only while the buffer holds fewer than nine characters, e.g. "12345678" plus 9 gives
     * "123456789", after which further digits are ignored. setText resets the cursor, so
     * setSelection moves it back to the end.
     */
    private void appendDigit(int digit) {
        if (inputBuffer != null && inputBuffer.length() < 9) {
            inputBuffer.append(digit);
            hysEt.setText(inputBuffer.toString());
            hysEt.setSelection(inputBuffer.length());
        }
    }

    /**
     * Removes the last character, e.g. "123" becomes "12"; on an empty buffer it does nothing.
     */
    private void deleteLastDigit() {
        if (inputBuffer != null && inputBuffer.length() > 0) {
            inputBuffer.deleteCharAt(inputBuffer.length() - 1);
            hysEt.setText(inputBuffer.toString());
            hysEt.setSelection(inputBuffer.length());
        }
    }

    /**
     * The single click target for all fifteen clickable views; the view's id picks the action, and
     * the pay, back and auto cases close the screen with a result.
     */
    @OnClick({R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four, R.id.key_five, R.id.key_six, R.id.key_seven,
            R.id.key_eight, R.id.key_nine, R.id.key_zero, R.id.key_delete, R.id.key_pay, R.id.auto_no_tv, R.id.tv_back, R.id.iv_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.key_one:
                appendDigit(1);
                break;
            case R.id.key_two:
                appendDigit(2);
                break;
            case R.id.key_three:
                appendDigit(3);
                break;
            case R.id.key_four:
                appendDigit(4);
                break;
            case R.id.key_five:
                appendDigit(5);
                break;
            case R.id.key_six:
                appendDigit(6);

                break;
            case R.id.key_seven:
                appendDigit(7);
                break;
            case R.id.key_eight:
                appendDigit(8);

                break;
            case R.id.key_nine:
                appendDigit(9);
                break;
            case R.id.key_zero:
                appendDigit(0);
                break;
            case R.id.key_delete:
                deleteLastDigit();
                break;
            case R.id.key_pay:
                // Reads the EditText rather than inputBuffer; both hold the same digits because
                // every edit path writes the buffer into the field.
                String tableNo = hysEt.getText().toString();
                // With no digits entered, the screen shows the hys_mark_no_empty message through
                // sendCode and stays open without setting a result.
                if(TextUtils.isEmpty(tableNo)){
                    sendCode(R.string.hys_mark_no_empty);
                    return;
                }
                Intent intent = new Intent();
                // The caller reads the entered number under the "markNo" key.
                intent.putExtra("markNo", tableNo);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.auto_no_tv:
                // The static counter is incremented before use and survives this activity, e.g. if
                // it was 5 the result is "A6" and the next auto press gives "A7".
                CheckoutSession.sequenceNo++;
                Intent autoNoIntent = new Intent();
                autoNoIntent.putExtra("markNo", "A" + CheckoutSession.sequenceNo);
                setResult(RESULT_OK, autoNoIntent);
                finish();
                break;
            case R.id.iv_clear:
                // Empties the buffer and the field together; when already empty, nothing changes.
                if (inputBuffer != null && inputBuffer.length() > 0) {
                    inputBuffer.delete(0, inputBuffer.length());
                    hysEt.setText(inputBuffer.toString());
                    hysEt.setSelection(inputBuffer.length());
                }
                break;
        }
    }
}
