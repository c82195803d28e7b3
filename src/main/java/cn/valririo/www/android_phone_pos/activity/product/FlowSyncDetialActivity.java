/*
 * Shows one stock transfer document received through the launching intent and lists its product
 * lines, which are loaded from the local ProductCkDao. The cashier can confirm or refuse the
 * document, after optionally editing quantities or checking the goods by barcode scan. Edited
 * values live in updateQtys and giftQtys, which share productCks' indices; the summary, the
 * adapter, the confirm request and the print job all read these lists. Confirming or refusing runs
 * as authorization when needed, then a dialog or the remark screen, then a server status query,
 * then sendConfirm. onHttpRespond routes each reply by its request tag and may chain a
 * stockflows/in request for variances.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockFlow;
import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.MessageDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductCkDao;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.hardware.device.StubValueSource;
import cn.valririo.www.hardware.receipt.SyncCashierPrintJob;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.StockFlowsInItem;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkUser;
import cn.refactor.library.SmoothCheckBox;

import com.squareup.otto.Subscribe;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 入库/出库
 */

public class FlowSyncDetialActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_bar)
    RelativeLayout titleBar;
    @Bind(R.id.state_iv)
    ImageView stateIv;
    @Bind(R.id.name_from_to)
    TextView nameFromTo;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.agree_tv)
    TextView agreeTv;
    @Bind(R.id.refuse_tv)
    TextView refuseTv;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.remark_dv)
    View remarkDv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.kuan_cnt_tv)
    TextView kuanCntTv;
    @Bind(R.id.jian_cnt_tv)
    TextView jianCntTv;
    @Bind(R.id.summary_tv)
    TextView summaryTv;
    /**
     * Barcodes reach this field from the camera callback and from InputEvent; its text watcher
     * matches the code against the lines and then clears the field.
     */
    @Bind(R.id.barcode_et)
    TextView barcodeEt;
    /**
     * The camera scanner view; shouldInit sizes its decode frame from scan_rect_iv.
     */
    @Bind(R.id.barcode_v)
    CompoundBarcodeView barcodeV;
    @Bind(R.id.barcode_rl)
    RelativeLayout barcodeRl;
    @Bind(R.id.scan_rect_iv)
    ImageView scan_rect_iv;
    public final String TAG = this.getClass().getSimpleName();
    /**
     * Kept in a field so the print menu item can dismiss the popup after printing.
     */
    private PopupWindow actionPopup;
    private SdkSync sdkSync;
    /**
     * Set from a permission check in onCreate; when false, prices and the amount show as "***".
     */
    private boolean summaryVisible;
    /**
     * Read from the first product line only, and null when the document has no lines. Null turns
     * off row editing. 0 sends variances together with the confirm request, and 1 sends them
     * afterwards through stockflows/in.
     */
    private Integer varianceConfirmation;
    /**
     * Same order as productCks; each entry starts as the line's update stock and is replaced when
     * that row is edited.
     */
    private List<BigDecimal> updateQtys;
    /**
     * Same order as productCks; each entry starts as the line's gift quantity and can only be
     * lowered by an edit.
     */
    private List<BigDecimal> giftQtys;
    private ProductAdapter adapter;
    private List<SdkProductCK> productCks;
    private LoadingDialog loadingDialog;
    /**
     * 1 means confirm and 2 means refuse. It is set before any dialog opens, so the request and
     * the reply handler both store this state.
     */
    private int pendingConfirmed = 0;
    /**
     * Taken from the checkbox in the confirm dialog; only a successful confirm (state 1) prints.
     */
    private boolean printAfterConfirm = false;
    /**
     * Kept across openings of the remark screen, so text typed before a cancel is offered again.
     */
    String remark = "";
    /**
     * The row whose edit screen is open; the result for request code 22 is applied to this row.
     */
    private int selectedPosition;
    /**
     * Maps a row index to its display text, the quantity followed by the unit, e.g. 8 with unit
     * "box" gives "8box". Its size is the edited-row count in the inbound confirm message.
     */
    private Map<Integer, String> qtyEdits = new HashMap<>();
    private Map<Integer, String> giftEdits = new HashMap<>();
    private ProductCkDao productCkDao;
    /**
     * A timestamp id created once per activity and sent as "uid" with every stockflows/in request.
     */
    private long uid;

    /**
     * Fills the header, remark and summary from the document and builds the list. When no document
     * is passed, only the views are bound and nothing is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_sync_detial);
        ButterKnife.bind(this);
        registerBus();
        focusParam = 1;
        // Users without this permission see "***" for prices and the total.
        summaryVisible = RamStatic.hasAuth(1376879633495704861L);
        productCkDao = ProductCkDao.getInstance();
        Intent intent = getIntent();
        // The document arrives as a Serializable stored under "sdkSync" inside the "mybundle"
        // bundle extra.
        Bundle bundle = intent.getBundleExtra("mybundle");
        sdkSync = (SdkSync) bundle.getSerializable("sdkSync");
        if (sdkSync != null) {
            // Lines are matched by the document uid, which is passed as a string argument.
            productCks = productCkDao.query("syncUid=?", new String[]{sdkSync.getUid() + ""});
            // Only the first line's variance flag is read. With no lines it stays null, and the
            // rows then show stored values without edit controls.
            if (productCks.size() > 0) {
                varianceConfirmation = productCks.get(0).getVarianceConfirmation();
            } else {
                varianceConfirmation = null;
            }
            Logger.info("varianceConfirmation = " + varianceConfirmation);

            updateConfirmButton(sdkSync);
            // Type 12 is shown as inbound, from the sender's company to our shop; every other type
            // is shown as outbound, from our shop to that company.
            if (sdkSync.getSyncTypeNumber() == 12) {
                stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_in_icon));
                titleTv.setText(DateUtils.formatFlowTitle(sdkSync.getDatetime()) + " " + getString(R.string.product_flow_in));
                nameFromTo.setText(sdkSync.getFromSdkUser().getCompany() + " —> " + getString(R.string.product_flow_our_shop));
                agreeTv.setText(R.string.product_flow_in);
            } else {
                stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_out_icon));
                titleTv.setText(DateUtils.formatFlowTitle(sdkSync.getDatetime()) + " " + getString(R.string.product_flow_out));
                nameFromTo.setText(getString(R.string.product_flow_our_shop) + " —> " + sdkSync.getFromSdkUser().getCompany());
                agreeTv.setText(R.string.product_flow_out);
            }

            if (StringUtils.isNotEmpty(sdkSync.getRemarks())) {
                remarkTv.setText(sdkSync.getRemarks());
                remarkDv.setVisibility(View.VISIBLE);
                remarkLl.setVisibility(View.VISIBLE);
            } else {
                remarkDv.setVisibility(View.GONE);
                remarkLl.setVisibility(View.GONE);
            }

            // The working copies start equal to the stored values, so an untouched row compares
            // equal to its update stock in sendConfirm and adds no variance.
            updateQtys = new ArrayList<>(productCks.size());
            giftQtys = new ArrayList<>(productCks.size());
            for (SdkProductCK ck : productCks) {
                updateQtys.add(ck.getUpdateStock());
                giftQtys.add(ck.getGiftQuantity());
            }

            updateSummary(updateQtys);
            adapter = new ProductAdapter(productCks);
            productLs.setAdapter(adapter);
            // Must run after the adapter is set, because it ends with
            // adapter.notifyDataSetChanged.
            setupBarcodeScan();
        }
        uid = NumberUtils.generateTimestampId();
    }

    /**
     * Makes the camera decode frame 4 pixels smaller than the scan_rect_iv image in each
     * dimension, e.g. 300x200 gives 296x196.
     */
    @Override
    protected boolean shouldInit() {
        barcodeV.getBarcodeView().setFramingRectSize(new Size(scan_rect_iv.getWidth() - 4, scan_rect_iv.getHeight() - 4));
        return super.shouldInit();
    }

    /**
     * Fills the kinds, pieces and amount views. An unsent document with a variance flag sums the
     * given edited list. A sent document, or one with no flag, sums actual quantities when a flag
     * exists and the document isn't refused. Otherwise it sums the given list with no amount.
     * Example: quantities 3, 0 and 2 with buy prices 5 and 4 on the non-zero lines give kinds 2,
     * pieces 5 and amount 23.
     */
    private void updateSummary(List<BigDecimal> qtyList) {
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        int totalKinds = productCks.size();
        int zeroCount = 0;
        if (sdkSync.getHasSent() == 0 && varianceConfirmation != null) {
            int size = qtyList.size();
            for (int i = 0; i < size; i++) {
                BigDecimal d = qtyList.get(i);
                qty = qty.add(d);

                if (d.compareTo(BigDecimal.ZERO) == 0) {
                    zeroCount++;
                } else {
                    amount = amount.add(productCks.get(i).getSdkProduct().getBuyPrice().multiply(d));
                }
            }
        } else {
            // In this branch qtyList is ignored and the stored actual quantities are counted
            // instead.
            if (varianceConfirmation != null && sdkSync.getConfirmed() != 2) {
                for (SdkProductCK p : productCks) {
                    qty = qty.add(p.getActualQuantity());
                    if (p.getActualQuantity().compareTo(BigDecimal.ZERO) == 0) {
                        zeroCount++;
                    } else {
                        amount = amount.add(p.getSdkProduct().getBuyPrice().multiply(p.getActualQuantity()));
                    }
                }
            } else {
                // Here amount stays zero and no zero lines are counted, so kinds equals the number
                // of lines.
                for (BigDecimal d : qtyList) {
                    qty = qty.add(d);
                }
            }
        }

        // Kinds is the number of lines minus the lines whose quantity is zero.
        kuanCntTv.setText(totalKinds - zeroCount + "");
        jianCntTv.setText(NumberUtils.formatDefault(qty));
        summaryTv.setText(summaryVisible ? CurrencyConfig.currencySymbol + NumberUtils.formatDefault(amount) : "***");
    }

    /**
     * Agree passes through the scan-check gate in onAgreeClicked; refuse goes straight to
     * confirmOrRefuse with action 2.
     */
    @OnClick({R.id.agree_tv, R.id.refuse_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.agree_tv:
                onAgreeClicked();
                break;
            case R.id.refuse_tv:
                confirmOrRefuse(2);
                break;
            default:
        }
    }

    /**
     * Only an unhandled document (confirmed 0) keeps agree clickable; otherwise the button is
     * disabled and faded to half opacity.
     */
    private void updateConfirmButton(SdkSync sdkSync) {
        if (sdkSync.getConfirmed() != 0) {
            agreeTv.setEnabled(false);
            agreeTv.setAlpha(0.5f);
        } else {
            agreeTv.setEnabled(true);
            agreeTv.setAlpha(1f);
        }
    }

    /**
     * Action 1 confirms and action 2 refuses. A document that is already handled only gets a
     * message. An inbound document needs a permission; without it an authorization dialog runs
     * first, and cancelling that dialog does nothing.
     */
    private void confirmOrRefuse(final int action) {
        if (sdkSync != null) {
            pendingConfirmed = action;
            if (sdkSync.getConfirmed() == 0) {
                if (sdkSync.getSyncTypeNumber() == 12 && !RamStatic.cashierData.getLoginCashier().hasAuth(1356752396878970742L)) {
                    //入库
                    AuthDialog dialog = AuthDialog.newInstance(1356752396878970742L);
                    dialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier authCashier) {
                            // After another cashier authorizes, the same action continues exactly
                            // as if the logged-in cashier had the permission.
                            if (action == 1) {
                                showConfirmDialog(sdkSync);
                            } else if (action == 2) {
                                openRefuseRemark();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.showFromActivity(this);
                    return;
                }

                if (action == 1) {
                    showConfirmDialog(sdkSync);
                } else if (action == 2) {
                    openRefuseRemark();
                }
            } else {
                sendCode(R.string.order_already_done);
            }
        } else {
            sendCode(R.string.not_select_order);
        }


    }

    /**
     * Opens the remark screen pre-filled with the last remark; onActivityResult reads the result
     * under request code 107.
     */
    private void openRefuseRemark() {
        Intent intent = new Intent(this, CommRemarkInputActivity.class);
        intent.putExtra("title", getResources().getString(R.string.product_flow_refuse_title));
        intent.putExtra("remark", remark);
        ActivityLauncher.startForResult107(this, intent);
    }

    /**
     * Asks the cashier to confirm and offers a print checkbox. For an inbound document with edits,
     * the message includes the line count and the edited count, e.g. 10 and 2. On OK it first
     * checks the server state rather than confirming directly.
     */
    private void showConfirmDialog(final SdkSync sdkSync) {
        // Reset so a box checked in an earlier, cancelled dialog does not carry over.
        printAfterConfirm = false;
        String msg;
        if (sdkSync.getSyncTypeNumber() == 12) {
            if (qtyEdits.size() > 0) {
                msg = getString(R.string.product_flow_change_confirm_new, productCks.size(), qtyEdits.size());
            } else {
                msg = getString(R.string.product_flow_in_confirm);
            }
        } else {
            msg = getString(R.string.product_flow_out_confirm);
        }
        MessageDialogFragment fragment = MessageDialogFragment.newInstanceWithMessage(msg);
        fragment.setCheckBoxText(getString(R.string.web_order_print));
        fragment.setCheckBoxChecked(false);
        fragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                printAfterConfirm = data.getBooleanExtra("cbChecked", false);
                queryFlowStatus(sdkSync);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onDismissed() {

            }
        });
        fragment.showFromActivity(this);
    }

    /**
     * In scan-check mode, goes through the lines in order. A line with a zero count stops with a
     * message. The first line whose count differs from update stock plus gift ends the loop and
     * brings up a warning before confirming; e.g. update 10 with gift 2 needs a count of 12.
     */
    private void onAgreeClicked() {
        if (sdkSync != null) {
            if (SettingsStore.isScanCheck()) {
                boolean isConsistent = true;
                for (SdkProductCK ck : productCks) {
                    if (ck.getActualQuantity().compareTo(BigDecimal.ZERO) == 0) {
                        sendCode(R.string.flow_in_check_commit);
                        return;
                    }
                    if (ck.getActualQuantity().compareTo(ck.getUpdateStock().add(giftOrZero(ck.getGiftQuantity()))) != 0) {
                        isConsistent = false;
                        break;
                    }
                }
                if (!isConsistent) {
                    String checkString = getString(R.string.check_and_confirm_the_purchase);
                    String checkConfirm = getString(R.string.flow_in_confirm);
                    // Type 13 uses the outbound wording; other types keep the inbound wording.
                    if (sdkSync.getSyncTypeNumber() == 13) {
                        checkString = getString(R.string.check_and_confirm_flow_out);
                        checkConfirm = getString(R.string.flow_out_confirm);
                    }
                    WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(checkString);
                    warningDialog.setCancelText(getString(R.string.back_to_check));
                    warningDialog.setOkText(checkConfirm);
                    // With accurate check on, the OK button is disabled, so the only way out of
                    // the warning is back to checking.
                    if (SettingsStore.isAccurateCheck()) {
                        warningDialog.setOkEnabled(false);
                    }
                    warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            confirmOrRefuse(1);
                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
                    warningDialog.showFromActivity(this);
                } else {
                    confirmOrRefuse(1);
                }
            } else {
                confirmOrRefuse(1);
            }
        } else {
            sendCode(R.string.not_select_order);
        }
    }

    /**
     * Sends the confirm or refuse state on a clone, so the local document keeps its state until
     * the server accepts. With flag 0 and a confirm, it also sends one variance item per changed
     * line. Example in scan mode: update 10, gift 2 and a count of 11 give actual 9, and 9 differs
     * from 10, so the line is sent.
     */
    private void sendConfirm(SdkSync sync) {
        try {
            SdkSync targetSync = (SdkSync) sync.clone();
            // The clone's json is cleared before it is put in the request.
            targetSync.setJson(null);
            targetSync.setConfirmed(pendingConfirmed);
            String url = HttpConfig.buildUrl("auth/pad/sync/update/confirmed/");
            Map<String, Object> request = new HashMap(HttpConfig.defaultParams);
            List<StockVarianceItem> sdkStockFlowVariances = new ArrayList<>(productCks.size());
            request.put("sdkSync", targetSync);
            if (varianceConfirmation != null && varianceConfirmation == 0 && pendingConfirmed == 1) {
                for (int i = 0; i < productCks.size(); i++) {
                    boolean hasStockVariance = false;
                    SdkProductCK ck = productCks.get(i);
                    StockVarianceItem svi = new StockVarianceItem();

                    // A changed quantity adds the product uid. The edited quantity is added only
                    // outside scan mode; scan mode sets it from the count below.
                    if (ck.getUpdateStock().compareTo(updateQtys.get(i)) != 0) {
                        svi.setProductUid(ck.getSdkProduct().getUid());
                        if (!SettingsStore.isScanCheck()) {
                            svi.setActualQuantity(updateQtys.get(i));
                        }
                        hasStockVariance = true;
                    }
                    // A line with a gift always sends the edited gift. If its quantity is
                    // unchanged, the product uid is set here, and outside scan mode the update
                    // stock is sent as the actual quantity.
                    if (giftQtys.get(i) != null && hasGiftQuantity(ck)) {
                        svi.setActualGiftQuantity(giftQtys.get(i));
                        if (ck.getUpdateStock().compareTo(updateQtys.get(i)) == 0) {
                            svi.setProductUid(ck.getSdkProduct().getUid());
                            if (!SettingsStore.isScanCheck()) {
                                svi.setActualQuantity(ck.getUpdateStock());
                            }
                        }
                        hasStockVariance = true;
                    }

                    // In scan mode, the scanned count less the gift is the actual quantity whenever
                    // it differs from the update stock.
                    if (SettingsStore.isScanCheck() && ck.getUpdateStock().compareTo(scannedLessGift(ck, giftQtys.get(i))) != 0) {
                        svi.setProductUid(ck.getSdkProduct().getUid());
                        svi.setActualQuantity(scannedLessGift(ck, giftQtys.get(i)));
                        hasStockVariance = true;
                    }

                    if (hasStockVariance) {
                        sdkStockFlowVariances.add(svi);
                    }
                }
                request.put("sdkStockFlowVariances", sdkStockFlowVariances);
            }

            // The tag contains "sync-confirm", which onHttpRespond matches with contains.
            // Registering it with addHandlerTag lets the reply through the tag filter.
            String singleTag = tag + "sync-confirm";
            ApiRequest apiRequest = new ApiRequest(url, request, null, singleTag);
            RequestQueue.getRequestQueue().add(apiRequest);

            addHandlerTag(singleTag);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            hideLoading();
        }

    }

    /**
     * Posts variance lines to stockflows/in on behalf of the logged-in cashier. The reply carries
     * the "flow-out" tag, which onHttpRespond matches exactly.
     */
    private void sendStockFlowIn(BigDecimal paid, boolean confirmationRequired, List<StockFlowsInItem> stockFlowsInItems, SyncUser toSdkUser) {
        String url = HttpConfig.buildUrl("auth/pad/stockflows/in/");
        Map<String, Object> request = new HashMap(HttpConfig.defaultParams);
        request.put("paid", paid);
        request.put("confirmationRequired", confirmationRequired);
        request.put("stockFlowsInItems", stockFlowsInItems);
        request.put("toSdkUser", toSdkUser);
        request.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        request.put("uid", uid);

        String singleTag = tag + "flow-out";
        ApiRequest apiRequest = new ApiRequest(url, request, null, singleTag);
        RequestQueue.getRequestQueue().add(apiRequest);

        addHandlerTag(singleTag);
    }

    /**
     * Asks the server for the stock flow linked to this document, parsed as SyncStockFlow. The
     * getFlowStatus reply decides whether sendConfirm runs or the server's state is adopted. The
     * loading dialog carries the same tag as the LoadingEvents posted after confirming.
     */
    private void queryFlowStatus(SdkSync sync) {
        long syncUid = sync.getUid();
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockFlow/queryStockFlowBySyncUid");
        Map<String, Object> request = new HashMap(HttpConfig.defaultParams);
        request.put("syncUid", syncUid);

        String singleTag = tag + "getFlowStatus";
        ApiRequest apiRequest = new ApiRequest(url, request, SyncStockFlow.class, singleTag);
        RequestQueue.getRequestQueue().add(apiRequest);

        addHandlerTag(singleTag);
        loadingDialog = LoadingDialog.newInstanceWithMsg(tag + "sync-confirm", ViewHelper.getString(R.string.flow_ing));
        loadingDialog.showFromActivity(this);
    }

    /**
     * Ignores replies whose tag this activity did not register, and hides the loading view before
     * handling the rest. On success, it handles three tags: sync-confirm stores the new state,
     * flow-out reports the variance post, and getFlowStatus decides whether to confirm.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String responseTag = apiRespondData.getTag();

        if (!handlerTags.contains(responseTag)) {
            return;
        }

        hideLoading();
        if (apiRespondData.isSuccess()) {
            if (responseTag.contains("sync-confirm")) {
                // The pending state is applied only now, after the server has accepted it.
                sdkSync.setConfirmed(pendingConfirmed);
                if (sdkSync.getConfirmed() == 1) {
                    for (int i = 0; i < productCks.size(); i++) {
                        SdkProductCK p = productCks.get(i);
                        // Outside scan mode the edited quantity becomes the actual quantity; in
                        // scan mode the scanned count already there is kept.
                        if (!SettingsStore.isScanCheck()) {
                            p.setActualQuantity(updateQtys.get(i));
                        }
                        p.setActualGiftQuantity(giftQtys.get(i));
                        productCkDao.update(p);
                    }
                }

                // Marking the document sent switches the rows and the summary to their read-only
                // form.
                sdkSync.setHasSent(1);
                SyncDao.getInstance().update(sdkSync);
                // The reminder (the menu badge's count) counts the documents still waiting.
                RamStatic.messageCounter.setmMsgFlowSyncCount(SyncDao.getInstance().count("confirmed=?", new String[]{"0"}));

                updateConfirmButton(sdkSync);
                refreshScanner();
                // A new adapter redraws every row in the sent state, without edit controls.
                adapter = new ProductAdapter(productCks);
                productLs.setAdapter(adapter);

                if (sdkSync.getConfirmed() == 1 && printAfterConfirm) {
                    printFlow();
                }

                String confirmMsg = ViewHelper.getString(pendingConfirmed == 1 ? R.string.confirm_ok : R.string.reject_ok);


                //确认后，varianceConfirmation为1时，有差异的商品通过stockflows/in接口提交
                if (pendingConfirmed == 1 && (varianceConfirmation != null && varianceConfirmation == 1)) {
                    List<StockFlowsInItem> stockFlowsInItems = new ArrayList<>();
                    for (int i = 0; i < productCks.size(); i++) {
                        SdkProductCK ck = productCks.get(i);
                        boolean hasStockVariance = false;
                        BigDecimal loss = null;
                        if (SettingsStore.isScanCheck()) {
                            // Loss is update stock minus actual, the scanned count less the gift.
                            // Update 10 with actual 8 gives 2,
                            // and actual 12 gives -2.
                            if (ck.getUpdateStock().compareTo(scannedLessGift(ck, giftQtys.get(i))) == 0) {
                                hasStockVariance = false;
                            } else {
                                hasStockVariance = true;
                                loss = ck.getUpdateStock().subtract(scannedLessGift(ck, giftQtys.get(i)));
                            }
                        } else if (ck.getUpdateStock().compareTo(updateQtys.get(i)) == 0) {
                            hasStockVariance = false;
                        } else {
                            hasStockVariance = true;
                            loss = ck.getUpdateStock().subtract(updateQtys.get(i));
                        }

                        if (hasStockVariance) {
                            SdkProduct sdkProduct = ck.getSdkProduct();
                            SdkSupplier supplier = sdkProduct.getSdkSupplier();
                            stockFlowsInItems.add(new StockFlowsInItem(sdkProduct.getUid(), sdkProduct.getName(),
                                    sdkProduct.getSdkCategory().getUid(), loss, ck.getSdkProduct().getBuyPrice(),
                                    supplier == null ? 0 : supplier.getUid(), supplier == null ? null : supplier.getName(),
                                    sdkProduct.getBarcode(), sdkProduct.getSellPrice()));
                        }
                    }
                    if (stockFlowsInItems.size() == 0) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(responseTag);
                        event.setStatus(1);
                        event.setMsg(confirmMsg);
                        BusProvider.getInstance().post(event);
                    } else {
                        // The recipient sent with the variance post is built from the sender's
                        // account, phone, address, company, email and industry.
                        SdkUser fromSdkUser = sdkSync.getFromSdkUser();
                        SyncUser toSdkUser = new SyncUser();
                        toSdkUser.setAccount(fromSdkUser.getAccount());
                        toSdkUser.setTel(fromSdkUser.getTel());
                        toSdkUser.setAddress(fromSdkUser.getAddress());
                        toSdkUser.setCompany(fromSdkUser.getCompany());
                        toSdkUser.setEmail(fromSdkUser.getEmail());
                        toSdkUser.setIndustry(fromSdkUser.getIndustry());
                        sendStockFlowIn(null, true, stockFlowsInItems, toSdkUser);
                    }
                } else {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(responseTag);
                    event.setStatus(1);
                    event.setMsg(confirmMsg);
                    BusProvider.getInstance().post(event);
                }
            }

            // A successful variance post is reported under the sync-confirm tag, so it goes to the
            // same loading view as the confirm.
            if (responseTag.equals(tag + "flow-out")) {
                if (apiRespondData.isSuccess()) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(tag + "sync-confirm");
                    event.setStatus(1);
                    event.setMsg(ViewHelper.getString(R.string.flow_operate_success));
                    BusProvider.getInstance().post(event);
                } else {
                    sendMessage(apiRespondData.getAllErrorMessage());
                }

                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
            }

            if (responseTag.equals(tag + "getFlowStatus")) {
                SyncStockFlow stockFlow = (SyncStockFlow) apiRespondData.getResult();
                if (stockFlow != null) {
                    Integer confirmed = stockFlow.getConfirmed();
                    // A missing state or 0 means the document is still open on the server, so this
                    // device's confirm or refuse is sent.
                    if (confirmed == null) {
                        sendConfirm(sdkSync);
                    } else if (confirmed == 0) {
                        sendConfirm(sdkSync);
                    } else {
                        // The server already handled the document. Server state 1 becomes local 1,
                        // and both 2 and 3 become local 2 with different titles; any other value
                        // leaves the title null.
                        String title = null;
                        loadingDialog.dismissAllowingStateLoss();
                        switch (confirmed) {
                            case 1:
                                title = getString(R.string.stock_sync_ok);
                                sdkSync.setConfirmed(1);
                                break;
                            case 2:
                                title = getString(R.string.stock_sync_refuse);
                                sdkSync.setConfirmed(2);
                                break;
                            case 3:
                                title = getString(R.string.stock_sync_accept_refuse);
                                sdkSync.setConfirmed(2);
                                break;
                            default:
                        }
                        sdkSync.setHasSent(1);
                        updateConfirmButton(sdkSync);

                        // The local record is saved and the badge count refreshed only while the
                        // screen is resumed; otherwise only a message is shown.
                        if (resumed) {
                            SyncDao.getInstance().update(sdkSync);
                            RamStatic.messageCounter.setmMsgFlowSyncCount(SyncDao.getInstance().count("confirmed=?", new String[]{"0"}));
                            WarningDialog dialog = WarningDialog.newInstanceWithMessage(title);
                            dialog.setSingleButton(true);
                            dialog.showFromActivity(this);
                        } else {
                            sendMessage(title);
                        }
                    }

                } else {
                    loadingDialog.dismissAllowingStateLoss();
                    if (resumed) {
                        SyncDao.getInstance().update(sdkSync);
                        WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.http_error_flow);
                        dialog.setSingleButton(true);
                        dialog.showFromActivity(this);
                    } else {
                        sendCode(R.string.http_error_flow);
                    }

                }

            }
        } else {
            // A transport failure shows the network warning. A server-side error is posted as a
            // status 2 LoadingEvent carrying the server's message.
            if (apiRespondData.getVolleyError() != null) {
                loadingDialog.dismissAllowingStateLoss();
                if (resumed) {
                    NetWarningDialog.newInstance().showFromActivity(this);
                } else {
                    sendCode(R.string.net_error_warning);
                }
            } else {
                LoadingEvent event = new LoadingEvent();
                event.setTag(tag + "sync-confirm");
                event.setStatus(2);
                event.setMsg(apiRespondData.getAllErrorMessage());
                BusProvider.getInstance().post(event);
            }
        }
    }

    /**
     * Handles three request codes: 107 is the refuse remark, 22 is a row edit, and 217 confirms
     * taking one scanned item off a row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 107) {//拒绝单的备注
            if (resultCode == RESULT_OK) {
                remark = data.getStringExtra("remark");
                // The remark is set on the local document before the status check. sendConfirm
                // sends a copy with the refused state, and a server state that is already set
                // replaces it.
                sdkSync.setRemarks(remark);
                queryFlowStatus(sdkSync);
            } else if (resultCode == RESULT_CANCELED && data != null) {
                // On cancel the typed remark is still kept, so it is offered the next time the
                // screen opens.
                remark = data.getStringExtra("remark");
            }
        } else if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                BigDecimal giftQty = NumberUtils.parseOrZero(data.getStringExtra("giftQty"));
                BigDecimal qty = product.getQty();
                BigDecimal originQty = productCks.get(selectedPosition).getUpdateStock();
                if (qty.compareTo(originQty) != 0)  {
                    String unit = "";
                    if (!StringUtils.isNullOrEmpty(productCks.get(selectedPosition).getUpdateUnitName())) {
                        unit = productCks.get(selectedPosition).getUpdateUnitName();
                    }
                    updateQtys.set(selectedPosition, qty);
                    qtyEdits.put(selectedPosition, qty + unit);
                } else {
                    if (qty.compareTo(originQty) == 0) {
                        updateQtys.set(selectedPosition, originQty);
                        qtyEdits.remove(selectedPosition);
                    }
                }
                updateSummary(updateQtys);
                // The gift quantity can only be lowered. With an original of 5, entering 3 keeps
                // 3, entering 5 clears the mark, and entering 7 shows the maximum and resets to 5
                // without changing giftEdits.
                if (hasGiftQuantity(productCks.get(selectedPosition))) {
                    BigDecimal originGiftQty = productCks.get(selectedPosition).getGiftQuantity();
                    if (giftQty.compareTo(originGiftQty) < 0) {
                        String unit = "";
                        if (!StringUtils.isNullOrEmpty(productCks.get(selectedPosition).getUpdateUnitName())) {
                            unit = productCks.get(selectedPosition).getUpdateUnitName();
                        }
                        giftQtys.set(selectedPosition, giftQty);
                        giftEdits.put(selectedPosition, giftQty + unit);
                    } else {
                        if (giftQty.compareTo(originGiftQty) == 0) {
                            giftQtys.set(selectedPosition, originGiftQty);
                            giftEdits.remove(selectedPosition);
                        } else {
                            sendMessage(getString(R.string.max_gift_qty, NumberUtils.formatDefault(originGiftQty)));
                            giftQtys.set(selectedPosition, originGiftQty);
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 217) {
            if (resultCode == RESULT_OK) {
                int positon = data.getIntExtra("position", -1);
                if (positon >= 0) {
                    SdkProductCK ck = productCks.get(positon);
                    if (ck.getActualQuantity() != null && ck.getActualQuantity().compareTo(BigDecimal.ZERO) > 0) {
                        ck.setActualQuantity(ck.getActualQuantity().subtract(BigDecimal.ONE));
                        ProductCkDao.getInstance().update(ck);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * True only for a non-null gift quantity above zero; rows without one hide the gift area.
     */
    private boolean hasGiftQuantity(SdkProductCK productCK) {
        return productCK.getGiftQuantity() != null && productCK.getGiftQuantity().compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * A missing gift quantity counts as zero.
     */
    private BigDecimal giftOrZero(BigDecimal gift) {
        return gift == null ? BigDecimal.ZERO : gift;
    }

    /**
     * In scan mode the actual quantity is the scanned count less the entered gift quantity.
     */
    private BigDecimal scannedLessGift(SdkProductCK ck, BigDecimal gift) {
        return ck.getActualQuantity().subtract(giftOrZero(gift));
    }

    /**
     * Wraps text in a grey font tag, which Html.fromHtml renders as grey.
     */
    private String grayHtml(String text) {
        return "<font color=\"#666666\">" + text + "</font>";
    }

    /**
     * Renders the lines from the list passed in. Which controls appear, and what they show,
     * depends on the activity's document state, edit maps and scan settings.
     */
    class ProductAdapter extends BaseAdapter {
        private List<SdkProductCK> productCks;

        public ProductAdapter(List<SdkProductCK> productCks) {
            this.productCks = productCks;
        }

        @Override
        public int getCount() {
            return productCks.size();
        }

        @Override
        public Object getItem(int position) {
            return productCks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when it is given.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_flow_sync_detial, null);
            }
            ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ProductViewHolder(convertView);
            }

            final SdkProductCK productCk = productCks.get(position);
            String attributes = "";

            attributes = SellingManager.getProductAttributeText(productCk.getSdkProduct(), true);
            if (!TextUtils.isEmpty(attributes)) {
                attributes = grayHtml("<br/>" + attributes);
            }
            // When attributes exist, they appear on a second, grey line under the product name.
            holder.nameTv.setText(Html.fromHtml(productCk.getSdkProduct().getName() + attributes));

            String unit = "";

            if (!StringUtils.isNullOrEmpty(productCk.getUpdateUnitName())) {
                unit = productCk.getUpdateUnitName();
            }

            // Listeners and the background are reset first, because a recycled view can still
            // carry the ones set for another row.
            holder.qtyLl.setOnClickListener(null);
            holder.qtyCheckLl.setOnClickListener(null);
            convertView.setBackgroundColor(Color.TRANSPARENT);
            // Only types 12 and 13 show gift, edit and scan-check details; other types show only
            // the update stock.
            if (sdkSync.getSyncTypeNumber() == 12 || sdkSync.getSyncTypeNumber() == 13) {
                // Unsent with a variance flag: rows show the edited text or the stored value. The
                // edit icon turns red when either the quantity or the gift was edited.
                if (sdkSync.getHasSent() == 0 && varianceConfirmation != null) {
                    if (hasGiftQuantity(productCk)) {
                        if (giftEdits.get(position) != null) {
                            holder.giftTv.setText(giftEdits.get(position));
                        } else {
                            holder.giftTv.setText(productCk.getGiftQuantity() + unit);
                        }
                    }
                    if (qtyEdits.get(position) != null) {
                        holder.qtyTv.setText(qtyEdits.get(position));
                    } else {
                        holder.qtyTv.setText(productCk.getUpdateStock() + unit);
                    }
                    holder.editIv.setVisibility(View.VISIBLE);
                    if (qtyEdits.get(position) == null && giftEdits.get(position) == null) {
                        holder.editIv.setImageResource(R.drawable.flow_write_gray);
                    } else {
                        holder.editIv.setImageResource(R.drawable.flow_write_red);
                    }

                    holder.qtyLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPosition = position;
                            // The edit screen starts from the current edited quantity and gift,
                            // not the stored ones; the result returns under request code 22.
                            Product product = new Product(productCk.getSdkProduct(), updateQtys.get(position));

                            Intent intent = new Intent(FlowSyncDetialActivity.this, PopProductCheckActivity.class);
                            intent.putExtra("tag_from", "FlowSyncDetialActivity");
                            intent.putExtra("product", product);
                            intent.putExtra("gift", hasGiftQuantity(productCk));
                            intent.putExtra("giftQty", "" + giftQtys.get(position));
                            ActivityLauncher.startForResult22(FlowSyncDetialActivity.this, intent);
                        }
                    });
                } else {
                    holder.editIv.setVisibility(View.GONE);
                    // A handled document with a flag that is not refused shows the actual against
                    // the update stock, e.g. "8box/10box".
                    if (varianceConfirmation != null && sdkSync.getConfirmed() != 2) {
                        holder.qtyTv.setText(NumberUtils.formatDefault(productCk.getActualQuantity()) + unit + "/" + NumberUtils.formatDefault(productCk.getUpdateStock()) + unit);
                        holder.giftTv.setText(productCk.getGiftQuantity() + unit + "/" + NumberUtils.formatDefault(productCk.getGiftQuantity()) + unit);
                    } else {
                        holder.qtyTv.setText(productCk.getUpdateStock() + unit);
                        holder.giftTv.setText(productCk.getGiftQuantity() + unit);
                    }
                }
                if (hasGiftQuantity(productCk)) {
                    holder.giftLl.setVisibility(View.VISIBLE);
                } else {
                    holder.giftLl.setVisibility(View.GONE);
                }

                // In scan-check mode, a missing count is set to zero in memory. The count view is
                // activated when the count equals update stock plus gift, e.g. 10 plus 2 equals
                // 12.
                if (SettingsStore.isScanCheck()) {
                    holder.qtyCheckLl.setVisibility(View.VISIBLE);
                    if (productCk.getActualQuantity() == null) {
                        productCk.setActualQuantity(BigDecimal.ZERO);
                    }
                    holder.qtyCheckTv.setText(productCk.getActualQuantity() + unit);
                    if (productCk.getActualQuantity().compareTo(productCk.getUpdateStock().add(giftOrZero(productCk.getGiftQuantity()))) == 0) {
                        holder.qtyCheckTv.setActivated(true);
                    } else {
                        holder.qtyCheckTv.setActivated(false);
                    }
                    // The row matched by the last scan is shaded.
                    if (highlightPosition > -1 && highlightPosition == position) {
                        convertView.setBackgroundColor(getResources().getColor(R.color.main_product_press));
                    }
                    // Taking a scanned item off is offered only while the document is unsent, and
                    // only for a count above zero; the confirm result returns under request code
                    // 217.
                    if (sdkSync.getHasSent() == 0) {
                        holder.qtyCheckLl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (productCk.getActualQuantity() != null && productCk.getActualQuantity().compareTo(BigDecimal.ZERO) <= 0) {
                                    sendCode(R.string.flow_no_check_count);
                                } else {
                                    ActivityLauncher.openCommConfirm(activeInstance, productCk.getSdkProduct().getName(), getString(R.string.flow_in_check_qty_subtract), position);
                                }
                            }
                        });
                    }
                } else {
                    holder.qtyCheckLl.setVisibility(View.GONE);
                }
            } else {
                holder.qtyTv.setText(productCk.getUpdateStock() + unit);
                holder.giftLl.setVisibility(View.GONE);
            }

            if (summaryVisible) {
                holder.buyPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(productCk.getSdkProduct().getBuyPrice()));
            } else {
                holder.buyPriceTv.setText("***");
            }

            if (sdkSync.getSyncTypeNumber() == 12) {
                holder.flowStrTv.setText(R.string.product_flow_in);
            } else {
                holder.flowStrTv.setText(R.string.product_flow_out);
            }


            return convertView;
        }

        /**
         * Holds the row's child views, looked up once per holder.
         */
        class ProductViewHolder {
            TextView nameTv;
            TextView qtyTv;
            TextView buyPriceTv;
            TextView flowStrTv;
            TextView flowCheckStrTv;
            TextView qtyCheckTv;
            LinearLayout giftLl;
            TextView giftTv;
            ImageView editIv;
            LinearLayout qtyLl;
            LinearLayout qtyCheckLl;

            ProductViewHolder(View convertView) {
                nameTv = convertView.findViewById(R.id.name_tv);
                qtyTv = convertView.findViewById(R.id.qty_tv);
                buyPriceTv = convertView.findViewById(R.id.buy_price_tv);
                flowStrTv = convertView.findViewById(R.id.flow_str_tv);
                flowCheckStrTv = convertView.findViewById(R.id.flow_check_str_tv);
                qtyCheckTv = convertView.findViewById(R.id.qty_check_tv);
                giftLl = convertView.findViewById(R.id.gift_ll);
                giftTv = convertView.findViewById(R.id.gift_tv);
                editIv = convertView.findViewById(R.id.edit_iv);
                qtyLl = convertView.findViewById(R.id.qty_ll);
                qtyCheckLl = convertView.findViewById(R.id.qty_check_ll);
            }
        }
    }

    @Override
    public void onTitleRightClick(View v) {
        showMenuPopup();
    }

    /**
     * Shows the title-bar menu with print, scan-check and accurate-check items. For a handled
     * document, the two check options are hidden and refuse is disabled. Closing the menu restores
     * the window opacity and reapplies the scan setup, so a changed setting takes effect.
     */
    private void showMenuPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        final View down_menu_view = layoutInflater
                .inflate(R.layout.pop_flow_sync_menu, rootView, false);
        final LinearLayout scan_check_ll = down_menu_view.findViewById(R.id.scan_check_ll);
        final SmoothCheckBox scan_check_cb = down_menu_view.findViewById(R.id.scan_check_cb);
        final TextView print_tv = down_menu_view.findViewById(R.id.print_tv);
        final View scan_check_dv = down_menu_view.findViewById(R.id.scan_check_dv);
        final LinearLayout accurate_check_ll = down_menu_view.findViewById(R.id.accurate_check_ll);
        final SmoothCheckBox accurate_check_cb = down_menu_view.findViewById(R.id.accurate_check_cb);
        if (sdkSync.getSyncTypeNumber() == 12) {
            print_tv.setText(R.string.print_flow_in);
        } else {
            print_tv.setText(R.string.print_flow_out);
        }

        //已处理的单据不显示扫码验货选项
        if (sdkSync.getConfirmed() != 0) {
            scan_check_ll.setVisibility(View.GONE);
            scan_check_dv.setVisibility(View.GONE);
            accurate_check_ll.setVisibility(View.GONE);
        }
        scan_check_cb.setChecked(SettingsStore.isScanCheck());
        accurate_check_cb.setChecked(SettingsStore.isAccurateCheck());
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.scan_check_cb:
                    case R.id.scan_check_ll:
                        // Turning scan check on or off also sets accurate check to the same value;
                        // accurate check alone can still be changed separately.
                        scan_check_cb.setChecked(!scan_check_cb.isChecked());
                        SettingsStore.setScanCheck(scan_check_cb.isChecked());
                        accurate_check_cb.setChecked(scan_check_cb.isChecked());
                        SettingsStore.setAccurateCheck(scan_check_cb.isChecked());
                        break;
                    case R.id.accurate_check_cb:
                    case R.id.accurate_check_ll:
                        accurate_check_cb.setChecked(!accurate_check_cb.isChecked());
                        SettingsStore.setAccurateCheck(accurate_check_cb.isChecked());
                        break;
                    case R.id.print_tv:
                        // Prints the current edited quantities, whether or not the document has
                        // been confirmed.
                        printFlow();
                        actionPopup.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        scan_check_ll.setOnClickListener(onClickListener);
        scan_check_cb.setOnClickListener(onClickListener);
        accurate_check_ll.setOnClickListener(onClickListener);
        accurate_check_cb.setOnClickListener(onClickListener);
        print_tv.setOnClickListener(onClickListener);

        //已处理的单据不能再拒绝
        if (sdkSync.getConfirmed() != 0) {
            refuseTv.setEnabled(false);
        }

        actionPopup = new PopupWindow(down_menu_view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        actionPopup.setBackgroundDrawable(new ColorDrawable(0));
        actionPopup.setOutsideTouchable(true);
        actionPopup.setFocusable(true);


        // Shown just below the right title icon, shifted 10 pixels left and 25 pixels up.
        actionPopup.showAsDropDown(rightIv, -10, -25);
        setWindowAlpha(0.7f);
        actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
                setupBarcodeScan();
            }
        });
    }

    /**
     * In scan-check mode, starts the scanner and focuses the barcode field so key input lands
     * there, then adds a watcher that counts each matching barcode. Otherwise it clears the
     * highlight, pauses the camera and hides the scan area. Either way the list is redrawn for the
     * new mode.
     */
    private void setupBarcodeScan() {
        if (SettingsStore.isScanCheck()) {
            refreshScanner();
            keyFocusEnabled = true;
            barcodeEt.requestFocus();
            barcodeEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String barcode = barcodeEt.getText().toString();
                    // Clearing the field further down triggers this watcher again; the empty check
                    // ends that second call.
                    if (TextUtils.isEmpty(barcode)) {
                        return;
                    }

                    boolean found = false;
                    for (int i = 0; i < productCks.size(); i++) {
                        SdkProductCK ck = productCks.get(i);
                        // Only the first line whose barcode equals the trimmed input is counted.
                        // Its count goes up by one and is saved at once, and the list scrolls to
                        // that line.
                        if (ck != null && ck.getSdkProduct().getBarcode().equals(barcode.trim())) {
                            found = true;
                            BigDecimal actualQty = ck.getActualQuantity() == null ? BigDecimal.ZERO : ck.getActualQuantity();
                            ck.setActualQuantity(actualQty.add(BigDecimal.ONE));
                            ProductCkDao.getInstance().update(ck);
                            highlightPosition = i;
                            adapter.notifyDataSetChanged();
                            productLs.setSelection(i);
                            break;
                        }
                    }
                    barcodeEt.setText("");
                    // An unknown code gives error feedback and a dialog showing the code that was
                    // read.
                    if (!found) {
                        KeyboardUtil.playErrorFeedback();

                        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstanceWithMessage(barcode + "\n" + getString(R.string.product_not_exist));
                        dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(Intent data) {

                            }

                            @Override
                            public void onCancelled() {

                            }

                            @Override
                            public void onDismissed() {

                            }
                        });
                        dialogFragment.showFromActivity(activeInstance);

                    }

                }
            });
        } else {
            highlightPosition = -1;
            keyFocusEnabled = false;
            barcodeV.pause();
            barcodeRl.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * One entry in the sdkStockFlowVariances list of the confirm request. Fields left unset stay 0
     * or null.
     */
    class StockVarianceItem {
        private long productUid;
        private BigDecimal actualQuantity;
        private BigDecimal actualGiftQuantity;

        public void setActualQuantity(BigDecimal actualQuantity) {
            this.actualQuantity = actualQuantity;
        }

        public void setProductUid(long productUid) {
            this.productUid = productUid;
        }

        public void setActualGiftQuantity(BigDecimal actualGiftQuantity) {
            this.actualGiftQuantity = actualGiftQuantity;
        }
    }

    /**
     * Index of the row matched by the last scan; -1 means no row is shaded.
     */
    private int highlightPosition = -1;

    // 有外接扫码设备时不使用摄像头扫码
    private void refreshScanner() {

        // An external scanner is assumed when a value source exists and is not the stub; a handled
        // document needs no scanning.
        boolean external = RamStatic.valueSource != null && !(RamStatic.valueSource instanceof StubValueSource);
        boolean check = sdkSync.getConfirmed() != 0;
        if (external) {
            barcodeV.pause();
            barcodeRl.setVisibility(View.GONE);
            if (check) {
                barcodeEt.setVisibility(View.GONE);
            }
        } else {
            if (check) {
                barcodeRl.setVisibility(View.GONE);
            } else {
                barcodeRl.setVisibility(View.VISIBLE);
                // With more than one camera, camera 0 is requested. A running preview is paused
                // first so the new settings are applied.
                if (KeyboardUtil.getCameraCount() > 1) {
                    CameraSettings settings = barcodeV.getBarcodeView().getCameraSettings();
                    if (settings.getRequestedCameraId() != 0) {
                        settings.setRequestedCameraId(0);
                    }
                    if (barcodeV.getBarcodeView().isPreviewActive()) {
                        barcodeV.pause();
                    }
                    barcodeV.getBarcodeView().setCameraSettings(settings);
                }
                barcodeV.decodeContinuous(scanCallback);
                // The beep manager is created once and reused by the scan callback.
                if (beepManager == null) {
                    beepManager = new BeepManager(activeInstance);
                }
                barcodeV.resume();
            }
        }
    }

    private BeepManager beepManager = null;

    /**
     * Puts each decoded code into barcodeEt, so camera scans follow the same watcher path as typed
     * or external input.
     */
    private BarcodeCallback scanCallback = new BarcodeCallback() {
        private long lastScanTime = 0;

        @Override
        public void barcodeResult(BarcodeResult barcodeResult) {
            long now = System.currentTimeMillis();
            // Results within 1000 ms of the last accepted one are dropped, so a barcode held in
            // view counts once.
            if (now - lastScanTime <= 1000) return;
            lastScanTime = now;
            barcodeV.pause();
            if (beepManager != null) {
                beepManager.playBeepSoundAndVibrate();
            }
            String keyword = barcodeResult.getText().trim();
            Logger.debug("dev", "keyCOde === $keyword");
            if (!TextUtils.isEmpty(keyword)) {
                barcodeEt.setText(keyword);
            }

            // Scanning resumes after one second, and only while the activity is active and the
            // scan area is visible.
            barcodeV.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActive() && barcodeV != null && barcodeRl.getVisibility() == View.VISIBLE) {
                        barcodeV.resume();
                    }
                }
            }, 1000);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> list) {

        }
    };

    /**
     * The camera resumes only in scan-check mode and only while the scan area is shown.
     */
    @Override
    protected void onResume() {
        if (SettingsStore.isScanCheck() && barcodeV != null && barcodeRl.getVisibility() == View.VISIBLE) {
            barcodeV.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (barcodeV != null) {
            barcodeV.pause();
        }
        super.onPause();
    }

    /**
     * Barcodes of type 0 from the event bus are accepted only while resumed, and then go through
     * the same watcher path as camera scans.
     */
    @Subscribe
    public void onInputEvent(InputEvent event) {
        String barCode = event.getData();
        if (resumed && event.getType() == 0 && !StringUtils.isNullOrEmpty(barCode)) {
            barcodeEt.setText(barCode);
        }
    }


    /**
     * Queues a print job built from copies of the lines. Outside scan mode the edited quantity is
     * printed as the actual quantity; the edited gift is always printed. Working on copies keeps
     * the stored lines unchanged.
     */
    private void printFlow() {
        if (sdkSync != null) {

            ArrayList<SdkProductCK> list = new ArrayList<>(productCks.size());
            for (int i = 0; i < productCks.size(); i++) {
                SdkProductCK original = productCks.get(i);
                SdkProductCK ck = original.deepCopy();
                if (!SettingsStore.isScanCheck()) {
                    ck.setActualQuantity(updateQtys.get(i));
                }
                ck.setActualGiftQuantity(giftQtys.get(i));
                list.add(ck);
            }
            SyncCashierPrintJob job = new SyncCashierPrintJob(sdkSync, list);
            PrintService.getInstance().addPrintJob(job);
        } else {
            sendCode(R.string.not_select_order);
        }

    }
}
