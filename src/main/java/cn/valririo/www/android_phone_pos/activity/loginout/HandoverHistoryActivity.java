/*
 * Lets a cashier sign in with a job number and password, then lists that cashier's past handover
 * records and reprints the chosen ones. The login form and the history list are two layouts on one
 * screen. A login with the needed permission and at least one record hides the form and shows the
 * list. Tapping rows toggles them in selectedHandovers, which the adapter reads to mark rows and
 * the print button walks to queue one print job per record. The login and print buttons start
 * disabled and are enabled only while both fields hold text, or while at least one row is
 * selected.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.ListDividerDecoration;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.CashierDataDao;
import cn.valririo.www.hardware.receipt.CashierTask;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkCashier;

import com.andreabaccega.widget.FormEditText;

import deadline.statebutton.StateButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 交班历史记录
 */

public class HandoverHistoryActivity extends BaseActivity {
    @Bind(R.id.account_tv)
    FormEditText accountTv;
    @Bind(R.id.account_clear_iv)
    ImageView accountClearIv;
    @Bind(R.id.password_tv)
    FormEditText passwordTv;
    @Bind(R.id.password_clear_iv)
    ImageView passwordClearIv;
    @Bind(R.id.login_main_pb)
    ProgressBar loginMainPb;
    @Bind(R.id.login_sub_pb)
    ProgressBar loginSubPb;
    @Bind(R.id.login_btn)
    RelativeLayout loginBtn;
    @Bind(R.id.cashier_login_ll)
    LinearLayout cashierLoginLl;
    @Bind(R.id.handover_list)
    RecyclerView handoverList;
    @Bind(R.id.print_btn)
    StateButton printBtn;
    @Bind(R.id.handover_history_ll)
    LinearLayout handoverHistoryLl;

    /**
     * Replaced on each successful login lookup. The item click listener indexes into it by adapter
     * position, so it must be the same list the current adapter was built from.
     */
    private List<SdkHandover> handovers;
    private HandoverHistoryAdapter adapter;
    private CashierDataDao cashierDataDao = CashierDataDao.getInstance();
    // 选择的SdkHandover列表
    private List<SdkHandover> selectedHandovers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_handover_history);
        ButterKnife.bind(this);
        registerBus();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        handoverList.setLayoutManager(manager);
        // Vertical list with a divider between rows.
        handoverList.addItemDecoration(new ListDividerDecoration(1, ViewHelper.getDimen(R.dimen.main_product_padding)));

        accountTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable mEdit) {
                // INVISIBLE hides the clear icon but keeps its space, so the field's width does
                // not jump as text appears and disappears.
                if (mEdit.length() > 0) {
                    accountClearIv.setVisibility(View.VISIBLE);
                } else {
                    accountClearIv.setVisibility(View.INVISIBLE);
                }
                // Each watcher also checks the other field, because either field can be the last
                // one edited. For example, account "12" with an empty password keeps login
                // disabled until a password character is typed.
                if (mEdit.length() > 0 && passwordTv.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });
        passwordTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable mEdit) {
                if (mEdit.length() > 0) {
                    passwordClearIv.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIv.setVisibility(View.INVISIBLE);
                }
                if (mEdit.length() > 0 && accountTv.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });
        passwordTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware key sends both a down and an up event. Only the down event, or an IME
                // action with no event, goes on, so one press submits once.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                // Enter on a hardware keyboard arrives as IME_ACTION_UNSPECIFIED. So both Enter
                // and the soft keyboard's Done submit through performClick, taking the same path
                // as tapping login.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    loginBtn.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Both fields start empty, and the watchers only run on a change, so the initial states
        // are set here.
        loginBtn.setEnabled(false);
        // setRawInputType brings up a numeric keyboard for the job number without changing how the
        // text is displayed.
        accountTv.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        printBtn.setEnabled(false);
    }

    @OnClick({R.id.account_clear_iv, R.id.password_clear_iv, R.id.login_btn, R.id.print_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_clear_iv:
                // Clearing the text fires the watcher, which hides this icon and disables login.
                accountTv.setText("");
                accountTv.requestFocus();

                break;
            case R.id.password_clear_iv:
                passwordTv.setText("");
                passwordTv.requestFocus();

                break;
            case R.id.login_btn:
                String account = accountTv.getText().toString();
                String password = passwordTv.getText().toString();
                try {
                    // If hashing fails, the error is only logged and password keeps the typed
                    // text, so the query still has a value for both slots.
                    password = Encryptor.md5(password);
                } catch (Exception e) {
                    Logger.error(e);
                }
                // Matches an enabled cashier whose stored password equals either the hash or the
                // typed text, so the login succeeds in either case. If several rows match, only
                // the first is used.
                ArrayList<SdkCashier> cashiers = CashierDao.getInstance().query("jobNumber=? AND (password=? OR password=?) AND enable=?", new String[]{account, password, passwordTv.getText().toString(), "1"});
                if (cashiers.size() > 0) {
                    SdkCashier cashier = cashiers.get(0);
                    // Viewing history needs at least one of two permissions. A cashier with
                    // neither gets a message and stays on the login form.
                    if (!cashier.hasAuth(1369619075620681065L) && !cashier.hasAuth(1382324675028873891L)) {
                        sendCode(R.string.cashier_has_auth_to_check_history);
                    } else {
                        KeyboardUtil.hideKeyboard(accountTv);
                        // Lists only this cashier's records with action "1". An empty result shows
                        // a message and leaves the login form visible.
                        handovers = cashierDataDao.query("cashierUid=? AND action=?", new String[]{cashier.getUid() + "", "1"});
                        if (handovers.size() == 0) {
                            sendCode(R.string.cashier_has_not_history_handover);
                        } else {
                            // Each successful login builds a new adapter over the list just
                            // queried and swaps the visible layout from the login form to the
                            // history list.
                            adapter = new HandoverHistoryAdapter(handovers, handoverList);
                            adapter.setOnItemClickListener(itemClickListener);
                            handoverList.setAdapter(adapter);
                            cashierLoginLl.setVisibility(View.GONE);
                            handoverHistoryLl.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    sendCode(R.string.cashier_login_error);
                }
                break;
            case R.id.print_btn:
                // The print button is enabled only while something is selected, but an empty
                // selection is still answered with a message here.
                if (selectedHandovers.size() == 0) {
                    sendCode(R.string.not_select_order);
                } else {
                    CashierTask cashierTask;
                    CashierData cashierData;
                    // Each selected record's cashier data gets the handover's start and end times
                    // as its login and logout times before a print task is built. Jobs are queued
                    // in the order the rows were tapped.
                    for (SdkHandover sdkHandover : selectedHandovers) {
                        cashierData = sdkHandover.getCashierData();
                        cashierData.setLoginDatetime(sdkHandover.getStartDatetime());
                        cashierData.setLogoutDatetime(sdkHandover.getEndDatetime());
                        cashierTask = new CashierTask(cashierData);
                        cashierTask.setAutoPrint(true);

                        PrintService.getInstance().addPrintJob(cashierTask);
                    }
                }
                break;
        }
    }

    /**
     * Toggles the tapped record's membership and redraws only that row, so bindHolder updates its
     * activated state. contains and remove rely on SdkHandover's equals.
     */
    private BaseRecyclerViewAdapter.OnItemClickListener itemClickListener = new BaseRecyclerViewAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            SdkHandover sdkHandover = handovers.get(position);
            if (selectedHandovers.contains(sdkHandover)) {
                selectedHandovers.remove(sdkHandover);
            } else {
                selectedHandovers.add(sdkHandover);
            }

            adapter.notifyItemChanged(position);

            if (selectedHandovers.size() > 0) {
                printBtn.setEnabled(true);
            } else {
                printBtn.setEnabled(false);
            }
        }
    };

    /**
     * Renders each handover as one row of a single view type, marking rows that are in
     * selectedHandovers.
     */
    class HandoverHistoryAdapter extends BaseRecyclerViewAdapter<SdkHandover> {

        public HandoverHistoryAdapter(List<SdkHandover> mDataList, RecyclerView recyclerView) {
            super(mDataList, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(HandoverHistoryActivity.this).inflate(R.layout.adapter_history_handover, parent, false);
            return new HandoverHistoryAdapter.Holder(view);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof Holder) {
                ((Holder) holder).bindData(mDataList.get(position));
                // Activated is set on every bind, selected or not. A recycled holder otherwise
                // keeps the state of the row it showed last.
                if (selectedHandovers.contains(mDataList.get(position))) {
                    holder.itemView.setActivated(true);
                } else {
                    holder.itemView.setActivated(false);
                }
            }
        }

        @Override
        public int getViewType(int position) {
            return 0;
        }

        class Holder extends RecyclerView.ViewHolder {
            @Bind(R.id.datetime_tv)
            TextView datetimeTv;
            @Bind(R.id.check_iv)
            ImageView checkIv;

            public Holder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void bindData(SdkHandover handover) {
                // Shows the start and end times joined by " -- ".
                datetimeTv.setText(handover.getStartDatetime() + " -- " + handover.getEndDatetime());
            }
        }
    }

}
