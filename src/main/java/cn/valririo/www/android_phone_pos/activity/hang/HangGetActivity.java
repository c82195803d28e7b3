/*
 * Lists hang receipts as a grid of mark numbers, narrows them by a keyword typed on an embedded
 * keyboard, and opens HangOrderDetailActivity for the tapped entry. In funMode 0 receipts are read
 * at once from HangLog; otherwise shouldInit sends a HangTicket over the socket, and onHangEvent
 * reloads when the answer arrives on the bus. allReceipts holds the full query result and
 * shownReceipts the filtered list that MarkNoAdapter reads, so each change to shownReceipts is
 * followed by notifying or replacing the adapter. Results from the detail screen are passed back
 * to the caller, trigger a reload, or refresh the sale state.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.manager.HangLog;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.service.net.SocketSender;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HangGetActivity extends BaseActivity {
    /**
     * Filtered view of allReceipts read directly by MarkNoAdapter; it stays null until
     * loadReceipts first runs.
     */
    private ArrayList<HangReceipt> shownReceipts;
    private List<HangReceipt> allReceipts;
    /**
     * Debounce timer for the keyword search; a cancelled java.util.Timer cannot schedule again,
     * which is why a new one is created after each cancel.
     */
    private Timer searchTimer;
    private HangReceipt selectedReceipt;
    private MarkNoAdapter markNoAdapter;
    /**
     * Set when the detail screen reports a change in host mode, so the reload waits for onResume.
     */
    private boolean pendingReload = false;
    private NumberKeyboardFragment numberKeyboard;

    @Bind(R.id.keyword_et)
    TextView keywordEt;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.mark_no_gv)
    GridView markNoGv;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hang_get);
        ButterKnife.bind(this);
        registerBus();

        // Created before the TextWatcher is added, because afterTextChanged cancels this timer on
        // every change.
        searchTimer = new Timer("timer-search");
        numberKeyboard = new NumberKeyboardFragment();
        numberKeyboard.setInputType(InputType.TYPE_CLASS_TEXT);
        getFragmentManager()
                .beginTransaction()
                .add(R.id.keyboard_fl, numberKeyboard, numberKeyboard.getClass().getName())
                .commit();
        // The keyboard writes into keywordEt; a key action filters at once, skipping the 500 ms
        // delay.
        numberKeyboard.setInputView(keywordEt);
        numberKeyboard.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String action) {
                filterReceipts();
            }
        });

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearIv.setVisibility(View.VISIBLE);
                } else {
                    clearIv.setVisibility(View.INVISIBLE);
                }

                // restart the delayed search on every change
                searchTimer.cancel();
                // Example: typing "a" and then "b" 200 ms later cancels the first task, so
                // filterReceipts runs once, about 500 ms after "b".
                searchTimer = new Timer("timer-search");
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Timer tasks run on the timer's own thread, so the filter and adapter
                        // swap are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filterReceipts();
                            }
                        });
                    }
                }, 500);
            }
        });

        markNoGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                openReceiptDetail(position);
            }
        });
    }

    /**
     * Queries HangLog with a null argument, resets shownReceipts to the full set and installs a
     * new adapter; text still in keywordEt is not applied until the next filter run.
     */
    private void loadReceipts() {
        allReceipts = HangLog.queryHangReceipts(null);
        shownReceipts = new ArrayList<>(allReceipts);
        markNoAdapter = new MarkNoAdapter();
        markNoGv.setAdapter(markNoAdapter);
    }

    /**
     * Also called again from onResume and onActivityResult to reload. In host mode the in-memory
     * RamStatic.hangReceipts is emptied first, and the loading indicator stays up until
     * onHangEvent hides it.
     */
    @Override
    protected boolean shouldInit() {
        if (SettingsLoader.funMode == 0) {
            loadReceipts();
        } else {
            // request the hang receipts from the host
            RamStatic.hangReceipts.clear();
            HangTicket hangTicket = new HangTicket();
            hangTicket.setAccount(RamStatic.loginAccount.getAccount());
            // Asks for type 1 with mark number "0" for the logged-in account; onHangEvent treats a
            // type 1 reply as the answer to this request.
            hangTicket.setType(1);
            hangTicket.setMarkNO("0");
            hangTicket.setSdkSocketOrder(null);
            SocketSender.send(hangTicket);
            showLoadingRes(R.string.get_host_hang);
        }

        return super.shouldInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before shouldInit, so one pending request leads to one reload.
        if (pendingReload) {
            pendingReload = false;
            shouldInit();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps a scheduled search from touching views after the activity is
        // destroyed.
        searchTimer.cancel();
        super.onDestroy();
    }

    @OnClick({R.id.clear_iv})
    public void onClick(View view) {
        // Clears the keyword through the keyboard fragment and refills the shown list from
        // RamStatic.hangReceipts; the null check covers a click before any adapter exists.
        if (view.getId() == R.id.clear_iv) {
            numberKeyboard.clear();
            shownReceipts.clear();
            shownReceipts.addAll(RamStatic.hangReceipts);
            if (markNoAdapter != null) {
                markNoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onHangEvent(final HangEvent hangEvent) {
        Logger.debug("HangGetActivity onHangEvent type = " + hangEvent.getType() + ", msg = " + hangEvent.getMsg());
        if (isFinishing() || !resumed) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity may start finishing between posting and
                // running.
                if (isFinishing()) {
                    return;
                }
                int type = hangEvent.getType();

                // In funMode 0 only types 0 and 5 reload the list, and type 5 also shows a message
                // through sendCode first.
                if (SettingsLoader.funMode == 0) {
                    if (type == 0) {
                        loadReceipts();
                    } else if (type == 5) {
                        sendCode(R.string.client_del_order);
                        loadReceipts();
                    }
                } else {
                    // In host mode every reply hides the loading indicator shown by shouldInit
                    // before its result is examined.
                    hideLoading();
                    // With result 112233, type 1 reloads and type 4 reloads only when
                    // deleteReceiptUids is non-empty; the other types change nothing.
                    if (hangEvent.getResult() == 112233) {
                        if (type == 1) {
                            sendCode(R.string.get_host_hang_success);
                            loadReceipts();
                        } else if (type == 0) {
                        } else if (type == 2) {
                        } else if (type == 3) {
                        } else if (type == 4) {
                            if (ListUtil.isNotEmpty(hangEvent.getDeleteReceiptUids())) {
                                loadReceipts();
                            }
                        } else if (type == 5) {
                        }
                    } else {
                        // Any other result: a type 1 failure shows a single-button dialog whose
                        // every callback dismisses it and finishes, so the screen always closes;
                        // types 3 and 4 show the message and leave the screen open.
                        if (type == 1) {
                            WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(hangEvent.getMsg());
                            warningDialog.setSingleButton(true);
                            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onCancelled() {
                                    warningDialog.dismiss();
                                    finish();
                                }

                                @Override
                                public void onResult(Intent data) {
                                    warningDialog.dismiss();
                                    finish();
                                }

                                @Override
                                public void onDismissed() {
                                    warningDialog.dismiss();
                                    finish();
                                }
                            });
                            warningDialog.showFromActivity(HangGetActivity.this);
                        } else if (type == 0) {
                        } else if (type == 2) {
                        } else if (type == 3) {
                            WarningDialog.newInstanceWithMessage(hangEvent.getMsg()).showFromActivity(HangGetActivity.this);
                        } else if (type == 4) {
                            WarningDialog.newInstanceWithMessage(hangEvent.getMsg()).showFromActivity(HangGetActivity.this);
                        } else if (type == 5) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads shownReceipts at each call rather than a copy, so the grid shows the list as it stands
     * at the next layout or notify, and uses the position as the item id.
     */
    class MarkNoAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MarkNoAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return shownReceipts.size();
        }

        @Override
        public Object getItem(int position) {
            return shownReceipts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_mark_no, parent, false);
            }
            // The row layout's root view is cast to TextView, so adapter_mark_no must have a
            // TextView as its root.
            TextView markNoTv = (TextView) convertView;
            markNoTv.setText(shownReceipts.get(position).getMarkNO());
            return convertView;
        }
    }

    /**
     * Matches the trimmed, lower-cased keyword as a substring of each lower-cased mark number.
     * Example: " A1 " becomes "a1", which matches "A12" and "BA1" but not "A2"; an empty keyword
     * shows all receipts.
     */
    private void filterReceipts() {
        shownReceipts.clear();
        String filter = keywordEt.getText().toString().trim().toLowerCase();
        if (filter.length() > 0) {
            for (HangReceipt hangReceipt : allReceipts) {
                if (hangReceipt.getMarkNO().toLowerCase().contains(filter)) {
                    shownReceipts.add(hangReceipt);
                }
            }
        } else {
            shownReceipts.addAll(allReceipts);
        }
        markNoAdapter = new MarkNoAdapter();
        markNoGv.setAdapter(markNoAdapter);
    }

    private void openReceiptDetail(int position) {
        Intent intent = new Intent(this, HangOrderDetailActivity.class);
        // position indexes shownReceipts, so the receipt and index sent are those of the filtered
        // list, not of allReceipts.
        selectedReceipt = shownReceipts.get(position);
        intent.putExtra("hangTable", selectedReceipt);
        intent.putExtra("hangReceiptIndex", position);
        ActivityLauncher.startForResult52(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Only request code 52 is handled; other request codes and unlisted result codes leave the
        // screen as it is.
        switch (requestCode) {
            case 52:
                // Results 440, 441 and 443 are passed on to this activity's caller and close it;
                // only 440 forwards the data intent.
                if (resultCode == 440) {
                    setResult(440, data);
                    finish();
                } else if (resultCode == 441) {
                    setResult(441);
                    finish();
                } else if (resultCode == 443) {
                    setResult(443);
                    finish();
                } else if (resultCode == 442) {
                    // Result 442 reloads at once in funMode 0; in host mode the reload waits for
                    // onResume through pendingReload.
                    if (SettingsLoader.funMode == 0) {
                        shouldInit();
                    } else {
                        pendingReload = true;
                    }
                } else if (resultCode == 0) {
                    // Result 0 marks the shared state initialized, posts a CaculateEvent with an
                    // empty product list and redraws the grid.
                    RamStatic.shared.initialized = true;
                    ArrayList<Product> sellingProducts = new ArrayList<>(10);
                    CaculateEvent caculateEvent = new CaculateEvent(sellingProducts);
                    BusProvider.getInstance().post(caculateEvent);
                    markNoAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
