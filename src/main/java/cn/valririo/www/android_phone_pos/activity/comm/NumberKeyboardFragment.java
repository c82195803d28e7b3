/*
 * A reusable on-screen number pad that edits whichever TextView the host passes to setInputView.
 * Key taps go through onClick into append, delete or clearInput, which keep inputBuffer and the
 * target view's text in step. The confirm key, the close key and, in some modes, the 00 key report
 * a string action to the KeyboardListener instead. setMode and setInputType store their value and
 * restyle the keys at once if the view already exists; otherwise onCreateView applies the stored
 * values. The first key pressed after a new target is set replaces its text rather than extending
 * it.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.StringUtils;

/**
 * 自定义数字键盘。
 */
public class NumberKeyboardFragment extends BaseFragment implements View.OnClickListener {
    private Button num1;
    private Button num2;
    private Button num3;
    private Button num4;
    private Button num5;
    private Button num6;
    private Button num7;
    private Button num8;
    private Button num9;
    private Button num0;
    private Button num00;

    private Button numDot;
    private ImageButton numDel;
    private Button addBtn;
    private Button subBtn;
    private ImageView closeBtn;

    private Button okBtn;

    private LinearLayout keyboardBg;
    private LinearLayout numPadLl;

    private View addDivider;
    private View subDivider;

    /**
     * Copied from the target view by setInputView; -1 means no length check, any other value caps
     * the length of inputBuffer in append.
     */
    private int maxLength;

    /**
     * 当前需要编辑的文本框
     */
    private TextView inputView;

    /**
     * 进入编辑文本框时要显示的数字
     */
    private String inputText;

    /**
     * 输入的类型是否限制小数点
     */
    private int inputType = 0;

    /**
     * 输入数字后要按哪个键才能做事
     */
    private int mode = 0;

    /**
     * Mirror of the target's text: append builds on it, while delete first reloads it from the
     * view, so text typed into the view directly is kept.
     */
    private StringBuffer inputBuffer = new StringBuffer(16);

    /**
     * True right after setInputView or setFirstInput(true): the next digit clears the old value
     * instead of extending it, a '+' keeps the old value, and delete wipes everything.
     */
    private boolean firstInput = true;

    /**
     * Receives "OK", "CLOSE" or "SYSTEM_KEYBOARD"; every call site checks it for null, so without
     * a listener these keys do nothing.
     */
    private KeyboardListener listener;

    public static final NumberKeyboardFragment newInstance() {
        NumberKeyboardFragment fragment = new NumberKeyboardFragment();
        return fragment;
    }

    public NumberKeyboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checkout_keyboard, container, false);
        bindViews(rootView);
        // Long-pressing delete clears the whole entry; returning true consumes the long press, so
        // the normal click does not also delete one character.
        numDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearInput();
                return true;
            }
        });

        // Only at view creation does inputType 2 reveal the minus key and its divider;
        // setInputType later toggles just the dot key.
        if (inputType == 1) {//禁用小数点
            numDot.setEnabled(false);
        } else if (inputType == 2) {//显示减号
            subBtn.setVisibility(View.VISIBLE);
            subDivider.setVisibility(View.VISIBLE);
        }

        // Re-applies the stored mode now that the buttons exist, since setMode skips all view work
        // before the view is created.
        setMode(mode);

        // Each view creation replaces the default limit of 2 with SettingsLoader.labelColumnCount,
        // so the decimal limit is settled only after onCreateView.
        maxDecimalDigits = SettingsLoader.labelColumnCount;
        return rootView;
    }

    private int pixelOffset = ViewHelper.dpToPx(20);
    private int maxDecimalDigits = 2;//小数的位数

    /**
     * Every key uses this fragment as its click listener, so onClick tells them apart by view id.
     */
    private void bindViews(View rootView) {
        num1 = rootView.findViewById(R.id.num_1);
        num2 = rootView.findViewById(R.id.num_2);
        num3 = rootView.findViewById(R.id.num_3);
        num4 = rootView.findViewById(R.id.num_4);
        num5 = rootView.findViewById(R.id.num_5);
        num6 = rootView.findViewById(R.id.num_6);
        num7 = rootView.findViewById(R.id.num_7);
        num8 = rootView.findViewById(R.id.num_8);
        num9 = rootView.findViewById(R.id.num_9);
        num0 = rootView.findViewById(R.id.num_0);
        num00 = rootView.findViewById(R.id.num_00);

        numDot = rootView.findViewById(R.id.num_dot);
        numDel = rootView.findViewById(R.id.num_del);
        addBtn = rootView.findViewById(R.id.num_add);
        subBtn = rootView.findViewById(R.id.num_sub);
        closeBtn = rootView.findViewById(R.id.num_close);

        okBtn = rootView.findViewById(R.id.ok_btn);

        keyboardBg = rootView.findViewById(R.id.keyboard_bg_ll);
        numPadLl = rootView.findViewById(R.id.num_pad_ll);

        addDivider = rootView.findViewById(R.id.dv_add);
        subDivider = rootView.findViewById(R.id.dv_sub);

        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
        num5.setOnClickListener(this);
        num6.setOnClickListener(this);
        num7.setOnClickListener(this);
        num8.setOnClickListener(this);
        num9.setOnClickListener(this);
        num0.setOnClickListener(this);
        num00.setOnClickListener(this);
        numDot.setOnClickListener(this);
        numDel.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        subBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Drops the target without touching its text; afterwards append, delete and clearInput return
     * early.
     */
    public void clearInputView() {
        this.inputView = null;
    }

    /**
     * 设置需要编辑的TextView
     *
     * @param inputView
     */
    public void setInputView(TextView inputView) {
        // Deselects the previous target so only the current one shows the selected state.
        if (this.inputView != null) {
            this.inputView.setSelected(false);
        }
        this.inputView = inputView;
        inputText = inputView.getText().toString();

        // Reloads the buffer from the new target so editing continues from its current text.
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }

        inputBuffer.append(inputView.getText().toString());
        maxLength = ViewHelper.getMaxLength(inputView);
        firstInput = true;

        inputView.requestFocus();
        inputView.setSelected(true);
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;

        // Before the view exists the value is only stored, and onCreateView reads it then.
        if (rootView != null && isAdded()) {
            if (inputType == 1) {//禁用小数点
                numDot.setEnabled(false);
            } else {
                numDot.setEnabled(true);
            }
        }
    }

    public void setMode(int mode) {
        this.mode = mode;

        // Each mode relabels the confirm key and sets the add key's visibility; modes 2, 3, 7 and
        // 8 also repurpose the 00 key through num00State. A mode not listed here changes no view.
        if (rootView != null && isAdded()) {
            if (this.mode == 1) {
                okBtn.setText(R.string.key_search);
                addBtn.setVisibility(View.GONE);
                addDivider.setVisibility(View.GONE);
            } else if (this.mode == 0) {
                okBtn.setText(R.string.key_confirm);
                addBtn.setVisibility(View.GONE);
                addDivider.setVisibility(View.GONE);
            } else if (this.mode == -1) {
                okBtn.setText(R.string.back);
                addBtn.setVisibility(View.GONE);
                addDivider.setVisibility(View.GONE);
            } else if (this.mode == 2) {
                num00.setText(getResources().getString(R.string.check_zero_recovery));
                num00.setTextSize(16f);
                okBtn.setText(R.string.key_confirm);
                addBtn.setVisibility(View.GONE);
                addDivider.setVisibility(View.GONE);
                num00State = 1;
            } else if (this.mode == 3) {
                addBtn.setVisibility(View.VISIBLE);
                addDivider.setVisibility(View.VISIBLE);
                num00.setText("C");
                num00State = 2;
            } else if (this.mode == 5) {
                okBtn.setText(R.string.key_exit);
                addBtn.setVisibility(View.GONE);
                addDivider.setVisibility(View.GONE);
            } else if (this.mode == 6) {
                okBtn.setText(R.string.key_choose);
                addBtn.setVisibility(View.GONE);
                addDivider.setVisibility(View.GONE);
            } else if (this.mode == 7) {
                //切换输入法模式
                okBtn.setText(R.string.key_confirm);
                num00.setText("输入法");
                num00.setTextSize(20f);
                addBtn.setVisibility(View.GONE);
                addDivider.setVisibility(View.GONE);
                num00State = 3;
            } else if (this.mode == 8) {
                // 核销码模式
                addBtn.setVisibility(View.VISIBLE);
                addDivider.setVisibility(View.VISIBLE);
                num00.setText("C");
                num00State = 2;
                numDot.setVisibility(View.GONE);
                closeBtn.setVisibility(View.VISIBLE);
                // 校验
                okBtn.setText(R.string.check_coupon_ver);
                addBtn.setVisibility(View.GONE);
                addDivider.setVisibility(View.GONE);
            }
        }
    }

    public TextView getInputView() {
        return inputView;
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * @param first
     */
    public void setFirstInput(boolean first) {
        firstInput = first;
    }

    /**
     * Both helpers go through onClick exactly as a tap would, so they need the buttons to be bound
     * by onCreateView first.
     */
    public void clickOkButton() {
        okBtn.performClick();
    }

    public void clickNum00Button() {
        num00.performClick();
    }

    /**
     * 禁用键盘
     */
    public void disableKeyboard() {
        // The digit, dot and delete keys are disabled and delete is dimmed, but the confirm key
        // stays enabled and is relabelled as finish, so the host can still receive "OK".
        keyboardBg.setEnabled(false);
        numPadLl.setEnabled(false);
        num1.setEnabled(false);
        num4.setEnabled(false);
        num7.setEnabled(false);
        num00.setEnabled(false);
        num2.setEnabled(false);
        num5.setEnabled(false);
        num8.setEnabled(false);
        num0.setEnabled(false);
        num3.setEnabled(false);
        num6.setEnabled(false);
        num9.setEnabled(false);

        numDot.setEnabled(false);
        numDel.setEnabled(false);
        numDel.setAlpha(0.3f);

        //确定改成完成
        okBtn.setActivated(true);
        okBtn.setText(R.string.key_finish);
    }

    /**
     * 追加字符
     *
     * @param c
     */
    private void append(char c) {
        if (inputView == null) {
            return;
        }

        // A '+' as the first key keeps the existing value, so an addition can be typed onto it.
        if (firstInput) {
            if (c != '+') {
                clearInput();
            }
            firstInput = false;
        }

        Logger.debug("inputType = " + inputType);
        Logger.debug("append c = " + c);

        // Only the operand after '+' is checked for a dot and for decimal places; split drops
        // trailing empty pieces, so "1.5+" yields one part and an empty operand, letting the
        // second number take its own dot.
        String text = inputBuffer.toString();
        if (text.contains("+")) {
            String parts[] = text.split("\\+");
            if (parts.length > 1 && !StringUtils.isNullOrEmpty(parts[1])) {
                text = parts[1];
            } else {
                text = "";
            }
        }

        //限制小数点个数
        if ((inputType == 1 || text.contains(".")) && c == '.') {
            return;
        }

        // In mode 3, '+' is refused while the buffer is empty or already holds a '+' past its
        // first character, so one addition sign can follow a first operand.
        if (mode == 3 && (inputBuffer.length() == 0 || inputBuffer.indexOf("+") > 0)) {
            if (c == '+') {//多个+
                return;
            }
        }

        // With a limit of 2, operand "12.3" (dot at index 2, length 4) gives 4-2=2, not above 2,
        // so a digit is added; "12.34" gives 3 and the next digit is dropped. A '+' skips this
        // check.
        int point = text.indexOf(".");
        if (point > -1) {//限制小数位的个数
            if (c != '+' && text.length() - point > maxDecimalDigits) {
                return;
            }
        }

        Logger.debug("maxLen = " + maxLength);
        // When the buffer is full the key is dropped silently; after an accepted key the cursor
        // moves to the end so an EditText target keeps growing at its tail.
        if (maxLength == -1 || maxLength > inputBuffer.length()) {
            inputBuffer.append(c);
            inputView.setText(inputBuffer.toString());
            if (inputView instanceof EditText && inputView.length() > 0) {
                ((EditText) inputView).setSelection(inputView.length());
            }
        }
        // Reached only when the key passed the dot, '+' and decimal checks; it removes the
        // highlight set by setInputView.
        inputView.setSelected(false);
    }

    /**
     * 删除最后一个字符
     */
    public void delete() {
        if (inputView == null) {
            return;
        }

        Logger.debug("delete isFirstInput = " + firstInput);
        // On first input, delete wipes the whole value, just as the first digit would replace it.
        if (firstInput) {
            clearInput();
            firstInput = false;
        } else {
            // The buffer is rebuilt from the view's text before the last character is removed; an
            // empty view leaves nothing to remove.
            if (inputBuffer.length() > 0) {
                inputBuffer.delete(0, inputBuffer.length());
            }
            Logger.debug("inputView.getText().toString()");
            inputBuffer.append(inputView.getText().toString());
            if (inputBuffer.length() > 0) {
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                inputView.setText(inputBuffer.toString());
                if (inputView instanceof EditText && inputView.length() > 0) {
                    ((EditText) inputView).setSelection(inputView.length());
                }
            }
        }

        inputView.setSelected(false);
    }

    /**
     * 删除全部字符
     */
    public void clearInput() {
        // Empties both buffer and view and removes the highlight; firstInput is left unchanged.
        if (inputView == null) {
            return;
        }
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }
        inputView.setText("");
        inputView.setSelected(false);
    }

    public void clear() {
        clearInput();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.num_1:
                append('1');
                break;
            case R.id.num_2:
                append('2');
                break;
            case R.id.num_3:
                append('3');
                break;
            case R.id.num_4:
                append('4');
                break;
            case R.id.num_5:
                append('5');
                break;
            case R.id.num_6:
                append('6');
                break;
            case R.id.num_7:
                append('7');
                break;
            case R.id.num_8:
                append('8');
                break;
            case R.id.num_9:
                append('9');
                break;
            case R.id.num_0:
                append('0');
                break;
            // The 00 key follows num00State as set by setMode: state 1 writes a fixed value into
            // the target and reports "OK", 2 clears, 3 asks for the system keyboard, and 0 appends
            // two zeros, each passing append's checks on its own, so with one place left only one
            // zero lands.
            case R.id.num_00:
                if (num00State == 1) {//见零回零
                    inputView.setText("999");
                    if (listener != null) {
                        listener.onKeyAction("OK");
                    }
                } else if (num00State == 2) {//清空
                    clearInput();
                } else if (num00State == 3) {//切换输入法
                    if (listener != null) {
                        listener.onKeyAction("SYSTEM_KEYBOARD");
                    }
                } else {
                    append('0');
                    append('0');
                }
                break;
            case R.id.num_dot:
                append('.');
                break;
            case R.id.num_del:
                delete();
                break;
            case R.id.num_add:
                append('+');
                break;
            case R.id.num_sub:
                append('-');
                break;
            case R.id.num_close:
                if (listener != null) {
                    listener.onKeyAction("CLOSE");
                }
                break;
            // The listener receives only the action name; the entered text has to be read from the
            // target view.
            case R.id.ok_btn:
                if (listener != null) {
                    listener.onKeyAction("OK");
                }
                break;
        }
    }

    /**
     * 00键的功能：0 输入00，1 见零回零，2 清空，3 切换输入法
     */
    private int num00State = 0;


    /**
     * Needs okBtn to be bound; the string is resolved through RequestQueue.getContext() rather
     * than through the fragment.
     */
    public void setOkText(int textId) {
        okBtn.setText(RequestQueue.getContext().getText(textId));
    }

    /**
     * Implemented by the host to react to the action strings sent from onClick.
     */
    public interface KeyboardListener {
        /**
         * Action发生时的回调
         *
         * @param action
         */
        void onKeyAction(String action);
    }
}
