/*
 * Numeric keypad fragment for checkout. Every key press, and a long press on delete, becomes an
 * InputEvent of type 4 posted on the shared bus, so subscribers receive "0"–"9", "00", ".", "DEL",
 * "ALL_DEL" or "OK" as strings instead of reading the buttons. newInstance stores an optional
 * confirm label in the arguments, and onCreateView applies it after binding the views.
 * disableKeypad and enableKeypad switch between an input state and a finished state. onDestroyView
 * re-enables the keypad before unbinding, because both methods need the bound fields.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

public class CheckoutKeyboardFragment extends BaseFragment {
    /**
     * The two containers are never read for input; they are only enabled and disabled together
     * with the keys.
     */
    @Bind(R.id.num_pad_ll)
    LinearLayout numPadLl;
    @Bind(R.id.keyboard_bg_ll)
    LinearLayout keyboardBg;
    @Bind(R.id.num_1)
    Button num1;
    @Bind(R.id.num_4)
    Button num4;
    @Bind(R.id.num_7)
    Button num7;
    @Bind(R.id.num_00)
    Button num00;
    @Bind(R.id.num_2)
    Button num2;
    @Bind(R.id.num_5)
    Button num5;
    @Bind(R.id.num_8)
    Button num8;
    @Bind(R.id.num_0)
    Button num0;
    @Bind(R.id.num_3)
    Button num3;
    @Bind(R.id.num_6)
    Button num6;
    @Bind(R.id.num_9)
    Button num9;
    @Bind(R.id.num_dot)
    Button numDot;
    @Bind(R.id.num_del)
    ImageButton numDel;
    @Bind(R.id.ok_btn)
    Button okBtn;


    /**
     * Android recreates fragments through this no-argument constructor, so the confirm text
     * travels in the arguments bundle set by newInstance.
     */
    public CheckoutKeyboardFragment() {
        // Required empty public constructor
    }

    public static final CheckoutKeyboardFragment newInstance(String okConfirm) {
        CheckoutKeyboardFragment fragment = new CheckoutKeyboardFragment();
        Bundle args = new Bundle();
        // The "confirm_text" key must match the one read in onCreateView; a null okConfirm is
        // stored as is and later skipped.
        args.putString("confirm_text", okConfirm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView comes from BaseFragment; attachToRoot is false because the fragment framework
        // attaches the view itself.
        rootView = inflater.inflate(R.layout.checkout_keyboard, container, false);
        // Binding must come before the code below, which uses okBtn and numDel.
        ButterKnife.bind(this, rootView);


        if (getArguments() != null) {
            String okConfirm = getArguments().getString("confirm_text");
            // A null or empty label is skipped, so the layout's own OK text stays.
            if (!TextUtils.isEmpty(okConfirm)) {
                okBtn.setText(okConfirm);
            }
        }

        // Returning true from onLongClick keeps Android from also firing the normal click, so a
        // long press posts only "ALL_DEL" and not "DEL" as well.
        numDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                InputEvent inputEvent = new InputEvent();
                inputEvent.setType(4);
                // "ALL_DEL" differs from the short press's "DEL", so listeners can tell a long
                // press apart.
                inputEvent.setData("ALL_DEL");
                BusProvider.getInstance().post(inputEvent);

                return true;
            }
        });

        // onCreateView runs on the main thread, where runOnUiThread executes the Runnable at once;
        // it makes the delete icon's drawable fully opaque (255 of 255).
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                numDel.getDrawable().setAlpha(255);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // enableKeypad must run before ButterKnife.unbind, since it dereferences fields that
        // unbind sets to null.
        enableKeypad();
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * 禁用小键盘
     */
    public void disableKeypad() {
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
        // Delete is also dimmed to 30% view opacity; enableKeypad restores it to 1.
        numDel.setAlpha(0.3f);

        // OK stays enabled and only becomes activated with the key_finish label, so its clicks
        // still post "OK" while the digits are blocked.
        okBtn.setActivated(true);
        okBtn.setText(R.string.key_finish);
    }

    /**
     * 开启小键盘
     */
    public void enableKeypad() {
        // Mirrors disableKeypad step for step; a key added to one must also be added to the other.
        keyboardBg.setEnabled(true);
        numPadLl.setEnabled(true);
        num1.setEnabled(true);
        num4.setEnabled(true);
        num7.setEnabled(true);
        num00.setEnabled(true);
        num2.setEnabled(true);
        num5.setEnabled(true);
        num8.setEnabled(true);
        num0.setEnabled(true);
        num3.setEnabled(true);
        num6.setEnabled(true);
        num9.setEnabled(true);
        numDot.setEnabled(true);
        numDel.setEnabled(true);
        numDel.setAlpha(1f);

        okBtn.setActivated(false);
        okBtn.setText(R.string.key_confirm);
    }

    @OnClick({R.id.num_1, R.id.num_4, R.id.num_7, R.id.num_00, R.id.num_2, R.id.num_5,
            R.id.num_8, R.id.num_0, R.id.num_3, R.id.num_6, R.id.num_9, R.id.num_dot, R.id.num_del, R.id.ok_btn})
    public void onClick(View view) {
        // Uses type 4, the same as the long-press handler, so listeners filter on type and use the
        // data string to tell keys apart.
        InputEvent inputEvent = new InputEvent();
        inputEvent.setType(4);
        // An id missing from this switch would post an event with no data; the annotation lists
        // exactly the fourteen ids handled here.
        switch (view.getId()) {
            case R.id.num_1:
                inputEvent.setData("1");
                break;
            case R.id.num_4:
                inputEvent.setData("4");
                break;
            case R.id.num_7:
                inputEvent.setData("7");
                break;
            case R.id.num_00:
                inputEvent.setData("00");
                break;
            case R.id.num_2:
                inputEvent.setData("2");
                break;
            case R.id.num_5:
                inputEvent.setData("5");
                break;
            case R.id.num_8:
                inputEvent.setData("8");
                break;
            case R.id.num_0:
                inputEvent.setData("0");
                break;
            case R.id.num_3:
                inputEvent.setData("3");
                break;
            case R.id.num_6:
                inputEvent.setData("6");
                break;
            case R.id.num_9:
                inputEvent.setData("9");
                break;
            case R.id.num_dot:
                inputEvent.setData(".");
                break;
            case R.id.num_del:
                inputEvent.setData("DEL");
                break;
            case R.id.ok_btn:
                inputEvent.setData("OK");
                break;
        }

        // Posts for every handled click, OK included; the fragment keeps no input itself.
        BusProvider.getInstance().post(inputEvent);
    }
}
