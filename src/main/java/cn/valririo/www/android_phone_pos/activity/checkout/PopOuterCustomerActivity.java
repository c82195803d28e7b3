/*
 * Lets the cashier pick an outside member by phone number. The number typed on an embedded numeric
 * keyboard is sent as a "tel" query, and the reply comes back through the event bus to
 * onHttpRespond. The first matching customer is shown and held in outerCustomer. The keyboard's OK
 * key searches while no customer is held, and once one is held it returns that customer as the
 * "OUT_CUSTOMER" result extra. Editing the number after a match drops the held customer, so a
 * stale match is not returned.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.OuterCustomer;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择外部会员
 */

public class PopOuterCustomerActivity extends BaseSlideActivity {

    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.tel_tv)
    TextView telTv;
    @Bind(R.id.mark_no_ll)
    LinearLayout markNoLl;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.num_tv)
    TextView numTv;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.clear_iv)
    ImageView clearIv;

    private NumberKeyboardFragment keyboardFragment;
    /**
     * Customer currently chosen: null means the OK key searches, and non-null means it confirms.
     */
    private OuterCustomer outerCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_outer_customer);
        ButterKnife.bind(this);
        // Registers for the bus before any query can be sent, so the @Subscribe handler
        // onHttpRespond can receive the reply.
        registerBus();

        outerCustomer = (OuterCustomer) getIntent().getSerializableExtra("OUT_CUSTOMER");
        // Prefills from the customer passed in by the caller before the TextWatcher is attached,
        // so setting the phone text here does not trip the watcher and discard that customer.
        showCustomerInfo(true);

        telTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the number invalidates a matched customer: the name and number
                // fields are blanked and the OK key becomes a search key again.
                if (outerCustomer != null) {
                    outerCustomer = null;
                    showCustomerInfo(false);
                    keyboardFragment.setOkText(R.string.key_search);
                }
            }
        });

        keyboardFragment = NumberKeyboardFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setInputView(telTv);
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String cmd) {
                // With no customer held, OK searches by the typed number, or asks for input first
                // when the field is empty.
                if (outerCustomer == null) {
                    if (telTv.length() > 0) {
                        queryCustomerByTel(telTv.getText().toString());
                    } else {
                        sendCode(R.string.input_first);
                    }
                } else {
                    // When the activity was started with a customer, shouldInit hides clearIv, so
                    // confirming returns RESULT_OK with no OUT_CUSTOMER extra; otherwise the held
                    // customer is put in the result.
                    if (clearIv.getVisibility() == View.GONE) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);

                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("OUT_CUSTOMER", outerCustomer);
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected boolean shouldInit() {
        // With a customer passed in, the keyboard is disabled, set to mode 5 and the clear icon is
        // hidden; without one the keyboard uses mode 1.
        if (outerCustomer != null) {
            keyboardFragment.disableKeyboard();
            keyboardFragment.setMode(5);
            clearIv.setVisibility(View.GONE);
        } else {
            keyboardFragment.setMode(1);
        }
        return super.shouldInit();
    }

    /**
     * When setTel is false the typed number is left as it is, because rewriting it would fire the
     * TextWatcher and discard the customer just found.
     */
    private void showCustomerInfo(boolean setTel) {
        if (outerCustomer != null) {
            if (setTel) {
                telTv.setText(outerCustomer.getMobile());
            }

            nameTv.setText(outerCustomer.getFullName());
            numTv.setText(outerCustomer.getCode());
        } else {
            nameTv.setText("");
            numTv.setText("");
        }
    }

    @OnClick({R.id.cancel_btn, R.id.clear_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                doExit();
                break;
            case R.id.clear_iv:
                // Clears the keyboard input and drops the held customer, so the next OK press
                // searches again.
                keyboardFragment.clear();
                outerCustomer = null;
                break;
        }
    }

    /**
     * Static and fire-and-forget: the request is tagged "getOuterCustomer" and its result arrives
     * only through onHttpRespond, never as a return value.
     */
    public static void queryCustomerByTel(String tel) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "valririo-ext/mall/pos/mallCustomer/queryCustomer");
        // Copies the shared default params so that adding "tel" does not change
        // HttpConfig.defaultParams.
        Map<String, String> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("tel", tel);
        ApiRequest customerRequest = new ApiRequest(url, params, OuterCustomer[].class, "getOuterCustomer");
        customerRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(customerRequest);
    }

    @Subscribe
    public void onHttpRespond(final ApiRespondData respondData) {
        String tag = respondData.getTag();

        switch (tag) {
            case "getOuterCustomer":
                if (respondData.isSuccess()) {
                    OuterCustomer[] data = (OuterCustomer[]) respondData.getResult();

                    // Only the first customer in the reply is used. A null or empty array shows
                    // the not-exist message and leaves the OK key in search mode.
                    if(data == null || data.length == 0){
                        sendCode(R.string.hys_customer_not_exist);
                    }else {
                        outerCustomer = data[0];
                        showCustomerInfo(false);
                        keyboardFragment.setOkText(R.string.key_choose);
                    }
                } else {
                    sendMessage(respondData.getAllErrorMessage());
                }
                break;// getOuterCustomer
        }
    }
}
