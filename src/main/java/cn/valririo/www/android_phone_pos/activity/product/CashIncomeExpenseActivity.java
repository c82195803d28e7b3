/*
 * Records a cash income or expense entry. The user picks expense or income and types the amount
 * and print count on an embedded numeric keyboard, whose key presses arrive as InputEvents on the
 * event bus. A project comes back from a selector screen through onActivityResult, and a remark is
 * typed into its own field. submitRecord reads these views into fields and posts them to the
 * server; onHttpRespond, matched by request tag, then queues receipts, stores the record locally
 * and passes the amount to the cashier data. A LoadingEvent carrying callback code 1 closes the
 * screen.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.IncomeExpenseRecordDao;
import cn.valririo.www.database.IncomeExpenseStyleDao;
import cn.valririo.www.hardware.receipt.CashInOutPrint;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.CashIncomeExpenseRecord;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * 现金收支的Activity
 */
public class CashIncomeExpenseActivity extends BaseActivity {

    /**
     * Assigned by CashIncomeExpenseActivity$$ViewBinder when ButterKnife.bind runs in onCreate,
     * and nulled again by its unbind.
     */
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.expense_tv)
    TextView expenseTv;
    @Bind(R.id.expense_indicator)
    View expenseIndicator;
    @Bind(R.id.income_tv)
    TextView incomeTv;
    @Bind(R.id.income_indicator)
    View incomeIndicator;
    @Bind(R.id.money_tv)
    TextView moneyTv;
    @Bind(R.id.project_tv)
    TextView projectTv;
    @Bind(R.id.project_arrow)
    ImageView projectArrow;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.remark_tv)
    EditText remarkTv;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;

    /**
     * Embedded numeric keyboard placed in keyboard_fl; its keys reach this activity only as bus
     * events handled by onKeyboardEvent.
     */
    private CheckoutKeyboardFragment keyboardFragment;

    /**
     * Which field the keyboard and the OK key currently act on, one of the four mode constants
     * below. It starts at 0, so the amount field receives keys first.
     */
    private int inputType;
    private final int modeMoney = 0;
    private final int modeProject = 1;
    private final int modePrint = 2;
    private final int modeRemark = 3;
    /**
     * amount, remark, printCount, styleContent and recordDatetime are filled by submitRecord and
     * read again in onHttpRespond. The receipt and the local record therefore use the values of
     * the most recent submission.
     */
    private BigDecimal amount;
    /**
     * Starts true to match the expense tab shown by updateTypeIndicator(true) in onCreate; it
     * decides the sign of the submitted amount.
     */
    private boolean isExpense = true;
    private String remark = "";
    private int printCount = 0;
    private String styleContent = "";

    /**
     * Null until a project returns from the selector; its uid is then sent as typeUid, otherwise 0
     * is sent.
     */
    private SdkSyncIncomeExpenseStyle selectedStyle;
    private List<SdkSyncIncomeExpenseStyle> incomeExpenseStyles;
    private LoadingDialog loadingDialog;
    private String recordDatetime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_income_expense);
        ButterKnife.bind(this);
        // The @Subscribe handlers below receive keyboard, HTTP and loading events only after this
        // activity is registered on the bus.
        registerBus();

        titleTv.setText(R.string.cash_income_expense);

        // Selected means replace mode: the first key typed replaces the field's content instead of
        // appending to it (see onKeyboardEvent).
        moneyTv.setSelected(true);

        // The keyboard's confirm key is labelled next because OK advances to the next field
        // through switchInputType.
        keyboardFragment = CheckoutKeyboardFragment.newInstance(getString(R.string.next));
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();

        updateTypeIndicator(true);

        // Only enabled styles (enable = 1) are loaded. With none, the project field shows a none
        // message.
        incomeExpenseStyles = IncomeExpenseStyleDao.getInstance().query("enable=?", new String[]{"1"});
        if (incomeExpenseStyles.size() == 0) {
            projectTv.setText(R.string.cash_income_expense_none);
        }
    }

    @OnClick({R.id.expense_tv, R.id.income_tv, R.id.money_tv, R.id.project_arrow, R.id.print_tv, R.id.commit_btn, R.id.remark_tv})
    public void onClick(View view) {
        // All clickable views share this handler. The money and print cases also swap which of the
        // two fields is in replace mode.
        switch (view.getId()) {
            case R.id.expense_tv:
                updateTypeIndicator(true);
                isExpense = true;
                break;

            case R.id.income_tv:
                updateTypeIndicator(false);
                isExpense = false;
                break;

            case R.id.money_tv:
                inputType = modeMoney;
                moneyTv.setSelected(true);
                printTv.setSelected(false);
                break;

            case R.id.print_tv:
                inputType = modePrint;
                printTv.setSelected(true);
                moneyTv.setSelected(false);
                break;

            // Entering project or remark mode sends later keyboard input to the amount field,
            // because only print mode redirects it.
            case R.id.project_arrow:
                inputType = modeProject;
                ActivityLauncher.openIncomeExpenseSelector(this, selectedStyle);
                break;
            case R.id.remark_tv:
                inputType = modeRemark;
                break;

            case R.id.commit_btn:
                submitRecord();
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        // 4: key input from the numeric keyboard
        if (event.getType() == 4) {
            String input = event.getData();
            // The amount field is the default target, and only print mode redirects keys to the
            // print count field. In project or remark mode, keys therefore still edit the amount.
            TextView targetTv = moneyTv;
            if (inputType == modeMoney) {
                targetTv = moneyTv;
            } else if (inputType == modePrint) {
                targetTv = printTv;
            }

            // OK never edits text. It advances to the next field in the money, project, print,
            // remark cycle.
            if (input.equals("OK")) {
                switchInputType();
            } else {
                if (input.equals("DEL")) {
                    if (targetTv.length() > 0) {
                        targetTv.setText(targetTv.getText().subSequence(0, targetTv.length() - 1));
                    }
                } else if (input.equals("ALL_DEL")) {
                    targetTv.setText("");
                } else {
                    // The print count is a whole number, so a decimal point is ignored there; this
                    // keeps the print field holding digits for Integer.parseInt in submitRecord.
                    if (inputType == modePrint && input.equals(".")) {
                        return;
                    }

                    String newNum = targetTv.getText() + input;

                    // Example: the amount shows 12 and is selected. Typing 5 yields 5 rather than
                    // 125, and the field leaves replace mode so the next key appends.
                    if (targetTv.isSelected()) {
                        // 强制选中时
                        newNum = input;
                        targetTv.setSelected(false);
                    }

                    // Only the amount field tracks activation, which is on exactly when the new
                    // text is non-zero.
                    if (targetTv != moneyTv) {
                        // the print count does not change the money field's state
                    } else if (newNum.contains(".")) {
                        // A lone . or other unparseable text leaves value at 0. So . and 0.0
                        // deactivate the field, while 0.5 activates it.
                        float value = 0;
                        try {
                            value = Float.parseFloat(newNum);
                        } catch (NumberFormatException e) {
                            // incomplete number such as "."
                        }
                        if (value == 0) {
                            moneyTv.setActivated(false);
                        } else {
                            moneyTv.setActivated(true);
                        }
                    } else {
                        // For digit-only text, 000 gives signum 0 and stays inactive, while 007
                        // activates the field.
                        if (new BigDecimal(newNum).signum() == 0) {
                            moneyTv.setActivated(false);
                        } else {
                            moneyTv.setActivated(true);
                        }
                    }
                    targetTv.setText(newNum);
                }
            }
        }
    }

    /**
     * Activates the chosen tab label and shows its indicator, and deactivates and hides the other
     * side. Callers set isExpense separately.
     */
    private void updateTypeIndicator(boolean isExpense) {
        if (isExpense) {
            expenseTv.setActivated(true);
            expenseIndicator.setVisibility(View.VISIBLE);
            incomeTv.setActivated(false);
            incomeIndicator.setVisibility(View.GONE);
        } else {
            expenseTv.setActivated(false);
            expenseIndicator.setVisibility(View.GONE);
            incomeTv.setActivated(true);
            incomeIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 119 that carries a non-null selectedStyle extra
        // changes the chosen project. Any other result leaves the previous choice.
        if (requestCode == 119) {
            if (resultCode == RESULT_OK) {
                SdkSyncIncomeExpenseStyle style = (SdkSyncIncomeExpenseStyle) data.getSerializableExtra("selectedStyle");
                if (style != null) {
                    selectedStyle = style;
                    projectTv.setText(selectedStyle.getContent());
                }
            }
        }
    }

    private void submitRecord() {
        // A null or zero amount stops the submission with a prompt to enter cash.
        amount = NumberUtils.parseOrZero(moneyTv.getText().toString());
        if (amount == null) {
            sendCode(R.string.input_cash);
            return;
        } else {
            if (amount.compareTo(BigDecimal.ZERO) == 0) {
                sendCode(R.string.input_cash);
                return;
            }
        }

        // Expenses are sent as negative amounts, so 50 becomes -50, while income keeps its sign.
        // The signed value is also what is printed, stored locally and passed to the cashier data.
        if (isExpense) {
            amount = BigDecimal.ZERO.subtract(amount);
        }

        final SdkCashier loginCashier = RamStatic.cashierData.getLoginCashier();
        // Without a logged-in cashier nothing is sent and no loading dialog appears.
        if (loginCashier == null) {
            return;
        }

        long incomeExpensesStyle = 0;
        if (selectedStyle != null) {
            incomeExpensesStyle = selectedStyle.getUid();
            // styleContent holds the label for the printed receipt and is only overwritten when a
            // style has been chosen.
            styleContent = selectedStyle.getContent();
        }

        remark = remarkTv.getText().toString();

        if (TextUtils.isEmpty(printTv.getText())) {
            printCount = 0;
        } else {
            // An empty print field means no receipts. Otherwise the typed digits give the number
            // of copies queued after success.
            printCount = Integer.parseInt(printTv.getText().toString());
        }

        recordDatetime = DateUtils.getDateTimeString();

        String tagAddCashRecord = "add_cash_record";

        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/incomeExpenses/addRecord");
        Map<String, Object> map = new HashMap<>(HttpConfig.defaultParams);
        map.put("cashierUid", loginCashier.getUid());
        map.put("amount", amount);
        map.put("datetime", recordDatetime);
        map.put("remark", remark);
        map.put("payMethodCode", 1);
        map.put("typeUid", incomeExpensesStyle);

        // This activity's tag plus a fixed suffix. The same string is registered with
        // addHandlerTag so onHttpRespond accepts the reply, and it names the loading dialog,
        // matching the tag on the LoadingEvents posted later.
        String tagRequest = tag + tagAddCashRecord;

        ApiRequest request = new ApiRequest(url, map, null, tagRequest);
        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(tagRequest);

        loadingDialog = LoadingDialog.newInstanceWithMsg(tagRequest, ViewHelper.getString(R.string.cash_income_expense_requesting));
        loadingDialog.showFromActivity(this);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        Logger.debug("respondTag = " + respondTag + ", isSuccess = " + apiRespondData.isSuccess());
        if (!handlerTags.contains(respondTag)) {
            // 不是本页面的请求
            return;
        }

        if (apiRespondData.isSuccess()) {
            // On success, status 1 with the success message is posted under the request tag. Then
            // one print job per requested copy is queued, each built from the same saved fields.
            if (respondTag.equals(tag + "add_cash_record")) {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(respondTag);
                loadingEvent.setStatus(1);
                loadingEvent.setMsg(ViewHelper.getString(R.string.cash_income_expense_success));
                BusProvider.getInstance().post(loadingEvent);

                // print
                if (printCount > 0) {
                    for (int i = 0; i < printCount; i++) {
                        CashInOutPrint cashInOutPrint = new CashInOutPrint(recordDatetime, styleContent, amount, remark);
                        PrintService.getInstance().addPrintJob(cashInOutPrint);
                    }
                }

                // The record is stored locally with payment code 1, the same code sent to the
                // server. The signed amount is then handed to the cashier data.
                CashIncomeExpenseRecord incomeExpenseRecord = new CashIncomeExpenseRecord(RamStatic.cashierData.getLoginCashier().getUid(),
                        amount, 1, recordDatetime, remark, selectedStyle == null ? 0 : selectedStyle.getUid());
                IncomeExpenseRecordDao.getInstance().insert(incomeExpenseRecord);
                RamStatic.cashierData.saveIncomeExpenseAmount(amount);
            }
        } else {
            // A failure without a Volley error carries server messages, which go to the dialog as
            // status 2. With a Volley error, the dialog is dismissed here and a network warning
            // shown instead.
            if (apiRespondData.getVolleyError() == null) {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(respondTag);
                loadingEvent.setStatus(2);
                loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                BusProvider.getInstance().post(loadingEvent);
            } else {
                loadingDialog.dismissAllowingStateLoss();
                sendCode(R.string.net_error_warning);
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String tag = loadingEvent.getTag();
        // The tag is matched by substring, so any LoadingEvent whose tag contains the request
        // suffix qualifies. Callback code 1 closes the screen.
        if (tag.contains("add_cash_record")) {
            if (loadingEvent.getCallBackCode() == 1) {
                finish();
            }
        }
    }

    /**
     * Advances inputType one step in the cycle money, project, print, remark and back to money.
     * Each step does what entering that field needs: opening the selector, putting a field in
     * replace mode, or moving the cursor to the remark's end and showing the soft keyboard.
     */
    public void switchInputType() {
        switch (inputType) {
            case modeMoney:
                inputType = modeProject;
                ActivityLauncher.openIncomeExpenseSelector(this, selectedStyle);
                break;
            case modeProject:
                inputType = modePrint;
                printTv.setSelected(true);
                moneyTv.setSelected(false);
                break;
            case modePrint:
                inputType = modeRemark;
                String cont = remarkTv.getText().toString();
                if (!TextUtils.isEmpty(cont) && cont.length() > 0) {
                    remarkTv.setSelection(cont.length());
                }
                KeyboardUtil.showKeyboard(remarkTv);
                break;
            case modeRemark:
                inputType = modeMoney;
                moneyTv.setSelected(true);
                printTv.setSelected(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.log("dev", ">>>>>>>>>>>>>onDestroy????");
        // Hides the soft keyboard that switchInputType may have opened for the remark field,
        // before the activity is torn down.
        KeyboardUtil.hideKeyboard(remarkTv);
        super.onDestroy();
    }

}
