/*
 * Records the amount paid for a stock-in of every product in RamStatic.shared.funProducts and
 * posts the whole stock-in to the server. onCreate embeds a number keyboard that types into
 * currentStockTv. Its action key totals buy price times quantity over the list, asks for
 * confirmation and then calls submitStockIn. submitStockIn builds one StockFlowsInItem per
 * product, posts them with the paid amount, the remark and a uid, and shows a loading dialog that
 * success and error close. On success a print job is queued and the activity finishes with
 * RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.MessageDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.hardware.receipt.StockFlowInEvent;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.StockFlowsInItem;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * 进货
 */
public class PopAdvanceCheckActivity extends BaseSlideActivity implements ApiCallback {
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.stock_tv)
    TextView stockTv;
    @Bind(R.id.current_stock_tv)
    TextView currentStockTv;
    @Bind(R.id.current_stock_ll)
    LinearLayout currentStockLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_rl)
    RelativeLayout remarkRl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    private NumberKeyboardFragment keyboardFragment;
    /**
     * Last remark returned by the remark editor, handed back to that editor as its starting text;
     * the remark that is posted is read from remarkTv instead.
     */
    String remark = "";
    private LoadingDialog loadingDialog;
    /**
     * Filled in submitStockIn from the logged-in user's company and read by success for the print
     * job. It is reset to null once the server answers with success or failure.
     */
    private String companyName;
    /**
     * Created once in onCreate and sent with every submit from this screen, so a retry after a
     * rejected request reuses the same id.
     */
    private long uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the keyboard's action key submits; the whole list in RamStatic.shared.funProducts is
        // booked in, not a single product.
        setContentView(R.layout.dialog_advance_check);
        ButterKnife.bind(this);

        keyboardFragment = NumberKeyboardFragment.newInstance();
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction mTransaction = fm.beginTransaction();
        // The keyboard lives in keyboard_fl and, through setInputView, writes its digits into
        // currentStockTv, the field later read as the paid amount.
        mTransaction.add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setInputView(currentStockTv);
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {

            @Override
            public void onKeyAction(String operator) {
                // Example: products at buy price 2.50 with qty 4 and at 10 with qty 1 give 10.00 +
                // 10 = 20.00. All values are BigDecimal, so no rounding happens in this loop.
                BigDecimal total = BigDecimal.ZERO;
                for (Product product : RamStatic.shared.funProducts) {
                    total = total.add(product.getSdkProduct().getBuyPrice().multiply(product.getQty()));
                }

                // Paid is read when the action key is pressed, not when the dialog is confirmed,
                // so the value sent is the one shown at that moment.
                final BigDecimal paid = NumberUtils.parseOrZero(currentStockTv.getText().toString());

                // The message gets the product count, the total quantity and the currency-prefixed
                // total. Without the permission checked here, *** replaces the total while the
                // count and quantity still show.
                MessageDialogFragment dialog = MessageDialogFragment.newInstanceWithMessage(RamStatic.hasAuth(1376879633495704861L) ? getString(R.string.flow_in_commit_affirm, RamStatic.shared.funProducts.size() + "", RamStatic.shared.getFunProductQty(), CurrencyConfig.currencySymbol + total) : getString(R.string.flow_in_commit_affirm, RamStatic.shared.funProducts.size() + "", RamStatic.shared.getFunProductQty(), "***"));
                dialog.setCallback(new BaseDialogFragment.DialogCallback() {

                    @Override
                    public void onResult(Intent data) {
                        // The flag sent is the inverse of a second permission check: users without
                        // that permission submit with confirmationRequired true.
                        boolean confirmationRequired = !RamStatic.hasAuth(1356752396878970742L);
                        //确认请求
                        submitStockIn(paid, confirmationRequired);
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                });

                dialog.showFromActivity(PopAdvanceCheckActivity.this);
            }

        });
        // Starts the field at "0", so pressing the action key without typing submits the text "0"
        // as the paid amount.
        currentStockTv.setText("0");
        currentStockTv.setActivated(true);

        uid = NumberUtils.generateTimestampId();
    }

    public void submitStockIn(BigDecimal paid, boolean confirmationRequired) {
        // With no user or no company, companyName keeps its current value, and the print job then
        // receives null.
        if (RamStatic.sdkUser != null && RamStatic.sdkUser.getCompany() != null) {
            companyName = RamStatic.sdkUser.getCompany();
        }

        List<StockFlowsInItem> stockFlowsInItems = new ArrayList<>();
        for (Product product : RamStatic.shared.funProducts) {
            SdkProduct sdkProduct = product.getSdkProduct();
            SdkSupplier sdkSupplier = sdkProduct.getSdkSupplier();
            // A product without a supplier is sent with supplier uid 0 and a null supplier name.
            // The category must be present, because its uid is read without a check.
            StockFlowsInItem stockFlowsInItem = new StockFlowsInItem(sdkProduct.getUid(), sdkProduct.getName(), sdkProduct.getSdkCategory().getUid(), product.getQty(), sdkProduct.getBuyPrice(), sdkSupplier == null ? 0L : sdkSupplier.getUid(), sdkSupplier == null ? null : sdkSupplier.getName(), sdkProduct.getBarcode(), sdkProduct.getSellPrice());
            stockFlowsInItem.setProductUnitUid(product.getProductUnitUid());
            stockFlowsInItem.setProductUnitName(product.getProductUnitName());
            stockFlowsInItems.add(stockFlowsInItem);
        }

        String url = HttpConfig.buildUrl("auth/pad/stockflows/in/");
        // Copying the defaults into a new HashMap keeps the per-request keys below out of
        // HttpConfig.defaultParams.
        Map<String, Object> mapData = new HashMap<>(HttpConfig.defaultParams);
        mapData.put("paid", paid);
        mapData.put("confirmationRequired", confirmationRequired);
        mapData.put("stockFlowsInItems", stockFlowsInItems);
        mapData.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        mapData.put("uid", uid);
        String temp = remarkTv.getText().toString();
        // If remarkTv still shows the add-remark placeholder, an empty remark is sent instead of
        // the placeholder wording.
        mapData.put("remark", getString(R.string.flow_in_add_reamrk).equals(temp) ? "" : temp);
        // Request type 8 is the tag that success checks before treating a response as this
        // stock-in, and this activity receives the callbacks.
        ApiClient.post(url, this, mapData, null, 8, this);
        // The loading dialog is shown right after the request is posted, and either success or
        // error closes it.
        loadingDialog = LoadingDialog.newInstance(ViewHelper.getString(R.string.flow_in_going));
        loadingDialog.showFromActivity(this);
    }

    @Override
    public void success(ApiRespondData apiRespondData) {
        if (apiRespondData.isSuccess()) {
            if (apiRespondData.getRequestType() == 8) {
                // The printed receipt uses the same funProducts list that was just submitted,
                // together with the company name captured in submitStockIn.
                StockFlowInEvent stockFlowInEvent = new StockFlowInEvent(companyName, RamStatic.shared.funProducts, "", 1);
                PrintService.getInstance().addPrintJob(stockFlowInEvent);

                sendCode(R.string.flow_in_success);
                loadingDialog.dismissAllowingStateLoss();
                companyName = null;
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            // On a server-side rejection the dialog closes and the message is shown, but the
            // screen stays open, so the user can confirm again with the same uid.
            loadingDialog.dismissAllowingStateLoss();
            companyName = null;
            sendMessage(apiRespondData.getMessage());
        }
    }

    @Override
    public void error(ApiRespondData apiRespondData) {

        // A Volley error gets a warning dialog only while the inherited resumed flag is set;
        // otherwise a short message is sent instead. Failures without a Volley error show every
        // error message the response holds.
        if (apiRespondData.getVolleyError() != null) {
            if (resumed) {
                NetWarningDialog.newInstance().showFromActivity(this);
            } else {
                sendCode(R.string.net_error_warning);
            }
        } else {
            sendMessage(getString(R.string.flow_in_failed) + apiRespondData.getAllErrorMessage());
        }
        loadingDialog.dismissAllowingStateLoss();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Immersive mode is reapplied on every resume only in function mode 4.
        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 107, the code used by startForResult107 in onClick, that
        // carry data are handled. An empty remark puts the placeholder back, and submitStockIn
        // later turns that placeholder into an empty string.
        if (requestCode == 107 && data != null) {
            remark = data.getStringExtra("remark");
            if (!TextUtils.isEmpty(remark)) {
                // The filtered text, not the raw extra, is both shown and kept in remark for the
                // next edit.
                remark = StringUtils.filterText(remark, "");
                remarkTv.setText(remark);
            } else {
                remarkTv.setText(getString(R.string.flow_in_add_reamrk));
            }
        }
    }

    @Override
    protected boolean shouldInit() {
        return super.shouldInit();
    }

    @OnClick({R.id.cancel_btn, R.id.remark_rl})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                // Cancel leaves with RESULT_CANCELED and posts nothing.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.remark_rl:
                Intent intent = new Intent(PopAdvanceCheckActivity.this, CommRemarkInputActivity.class);
                // The current remark is passed along so the editor opens with the text already
                // entered.
                intent.putExtra("title", getResources().getString(R.string.flow_out_remark_enter));
                intent.putExtra("remark", remark);
                ActivityLauncher.startForResult107(PopAdvanceCheckActivity.this, intent);
                break;
        }
    }
}
