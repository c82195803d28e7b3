/*
 * Lists the stock-taking rows queued for a zero-out and lets the user abandon them or upload them
 * to the server in 500-item batches. shouldInit opens the database cursor behind the list, and
 * releaseCursor must run before a new cursor is opened or the screen is torn down. Confirming
 * calls submitStockTaking, which reads the batch at the current offset and posts it. Each
 * successful reply updates local stock, queues a product list print job, then either submits the
 * next batch or posts a finished loading event. sdkStockTakingItems and offset carry state from
 * each request to its reply.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.DoubleButtonWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.hardware.receipt.ProductListUpdateEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CallActivityFinishEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkStockTaking;
import cn.valririo.www.vo.SdkStockTakingItem;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 一键清零
 */
public class CheckZeroProductListActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.revoke_tv)
    TextView revokeTv;
    @Bind(R.id.title_bar)
    RelativeLayout titleBar;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.ok_btn)
    TextView okBtn;
    @Bind(R.id.bottom_ll)
    LinearLayout bottomLl;
    @Bind(R.id.check_zero_num)
    TextView checkZeroNum;

    private StockTakingCheckDao stockTakingDb = StockTakingCheckDao.getInstance();

    private boolean remarkFlag;
    private String remark = "沽清";
    /**
     * Set once in onCreate from the cashier's auth; it decides whether rows reveal the original
     * stock or mask it.
     */
    private boolean showStock = false;
    /**
     * With -999, both batch queries take the branch that matches every row whose syncUid is not 0.
     * Any other value matches only rows whose syncUid equals it.
     */
    private long categoryUid = -999;
    /**
     * Row offset of the next 500-item batch; it advances by 500 only after a full batch succeeds.
     */
    private int offset = 0;

    // Dyn
    private List<SdkStockTakingItem> sdkStockTakingItems;
    // Adapter
    private ProductCheckCursorAdapter adapter;
    /**
     * Owned by this activity: opened in shouldInit and closed in releaseCursor. It is also handed
     * to updateStockFromCursor after each successful upload.
     */
    private Cursor cursor;
    // Other
    private LoadingDialog loadingDialog;
    private ProductDb productHelper = ProductDb.getInstance();

    /**
     * Detaches the adapter before closing so the list never reads rows from a closed cursor.
     * Calling it again after the cursor is closed only clears the adapter.
     */
    private void releaseCursor() {
        productLs.setAdapter(null);

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_zero_list);
        ButterKnife.bind(this);
        registerBus();

        // Counts the same rows the list cursor queries (same category and the -1, -1, 2 arguments)
        // to fill the header total.
        long checkZeroSize = StockTakingCheckDao.getInstance().countChecks(categoryUid, -1L, -1L, 2);
        checkZeroNum.setText(getString(R.string.check_zero_num, checkZeroSize + ""));

        // Read only once here, so rights changed while the screen is open do not affect how rows
        // are drawn.
        showStock = RamStatic.hasAuth(1369619075620456481L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is reapplied on every resume, but only when the function mode setting is
        // 4.
        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode();
        }
    }

    @Override
    protected boolean shouldInit() {
        // Any earlier cursor is released first, so running init again does not leave the previous
        // one open.
        releaseCursor();
        cursor = stockTakingDb.queryCheckCursor(categoryUid, -1L, -1L, 2);
        adapter = new ProductCheckCursorAdapter(this, cursor, false);
        productLs.setAdapter(adapter);

        return super.shouldInit();
    }

    @Override
    protected void onDestroy() {
        releaseCursor();
        super.onDestroy();
    }

    public boolean submitStockTaking() {
        // Both queries take 500 rows starting at offset, filtered to rows whose planUid and
        // participantUid are -1. Only the syncUid test depends on categoryUid.
        if (categoryUid != -999) {
            sdkStockTakingItems = stockTakingDb.queryTakingItemsWithBase("syncUid=?  AND planUid=-1 AND participantUid=-1 ", new String[]{categoryUid + ""}, 500, offset);
        } else {
            sdkStockTakingItems = stockTakingDb.queryTakingItemsWithBase("syncUid<>?  AND planUid=-1 AND participantUid=-1 ", new String[]{"0"}, 500, offset);
        }

        // An empty batch sends nothing. The confirm handler then shows no loading dialog, and the
        // reply handler treats it as the end of the upload.
        if (ListUtil.isEmpty(sdkStockTakingItems)) {
            return false;
        }

        SdkStockTaking sdkStockTaking = new SdkStockTaking();
        sdkStockTaking.setCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        sdkStockTaking.setSdkStockTakingItems(sdkStockTakingItems);

        if (remarkFlag) {
            sdkStockTaking.setRemark("沽清");
        } else {
            sdkStockTaking.setRemark(remark);
        }

        // The request is only queued here and its result arrives later in onHttpRespond. That
        // handler needs sdkStockTakingItems still set so it can size the batch.
        postStockTaking(sdkStockTaking);

        return true;
    }

    public void postStockTaking(SdkStockTaking sdkStockTaking) {
        String tag = HttpConfig.buildUrl("auth/pad/stocktaking/add/");
        // Copies the shared default parameters so that adding sdkStockTaking does not change them
        // for other requests.
        Map<String, Object> paramMap = new HashMap<>(HttpConfig.defaultParams);
        paramMap.put("sdkStockTaking", sdkStockTaking);
        // Every batch uses this same reply tag. It also equals the loading dialog tag built in
        // onClick, so replies and loading events from this screen share one tag.
        String respondTag = this.tag + "product-check";
        ApiRequest request = new ApiRequest(tag, paramMap, null, respondTag);

        RequestQueue.getRequestQueue().add(request);
        // Registering the tag is what lets onHttpRespond accept the reply; replies carrying
        // unregistered tags are ignored.
        addHandlerTag(respondTag);
    }

    private void postLoadingEvent(String respondTag) {
        // Status 1 carries a finish message chosen by whether stock limits are enabled, under the
        // same tag as the request.
        String msg = getString(RamStatic.shared.stockLimitEnabled ? R.string.checked_zero_finish : R.string.checked_finish);
        LoadingEvent event = new LoadingEvent();
        event.setTag(respondTag);
        event.setStatus(1);
        event.setMsg(msg);
        BusProvider.getInstance().post(event);
        Logger.debug("BusProvider post " + respondTag);

    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        Logger.debug("respondTag = " + respondTag + ", isSuccess = " + apiRespondData.isSuccess());
        // Replies meant for other screens arrive on the same bus and are dropped here.
        if (!handlerTags.contains(respondTag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            // The batch size is captured before the field is cleared, because it decides below
            // whether more batches may remain.
            int itemSize = sdkStockTakingItems.size();
            sdkStockTakingItems = null;

            // 更新productList
            List<Product> lastProducts = new LinkedList<>();
            // Reloads the products for the same 500-row window just uploaded, and sends them to
            // the print service with the stock-limit flag.
            if (categoryUid != -999) {
                lastProducts = stockTakingDb.queryProducts("syncUid=?  AND planUid=-1 AND participantUid=-1 ", new String[]{categoryUid + ""}, 500, offset);
            } else {
                lastProducts = stockTakingDb.queryProducts("syncUid<>?  AND planUid=-1 AND participantUid=-1 ", new String[]{"0"}, 500, offset);
            }

            ProductListUpdateEvent productListUpdateEvent = new ProductListUpdateEvent(lastProducts, RamStatic.shared.stockLimitEnabled);
            PrintService.getInstance().addPrintJob(productListUpdateEvent);

            // Local product stock is updated from the list cursor after each successful batch.
            ProductDb.getInstance().updateStockFromCursor(cursor);

            // A batch shorter than 500 means the end was reached. Example: 1200 items upload as
            // 500, 500 and 200, and the third reply (200 < 500) posts the finish event. With
            // exactly 500 items, the second call finds nothing and returns false, and the finish
            // event is posted then.
            if (itemSize < 500) {
                postLoadingEvent(respondTag);
            } else {
                offset += 500;

                if (!submitStockTaking()) {
                    postLoadingEvent(respondTag);
                }
            }
        } else {
            // With no network error, the server answered with errors, so a status 2 loading event
            // carries its messages. With a network error, the dialog is dismissed and the network
            // warning appears only while the activity is resumed.
            if (apiRespondData.getVolleyError() == null) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(2);
                event.setMsg(apiRespondData.getAllErrorMessage());
                BusProvider.getInstance().post(event);
            } else {
                loadingDialog.dismissAllowingStateLoss();
                if (resumed)
                    NetWarningDialog.newInstance().showFromActivity(this);
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // Callback code 1 closes the screen with RESULT_OK; any other code leaves it open.
        if (event.getCallBackCode() == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Subscribe
    public void onCallActivityFinishEvent(CallActivityFinishEvent event) {
        if (event.getType() == "CheckZeroProductListActivity") {
            // Result code 1 is also what revoke returns, which keeps it apart from the RESULT_OK
            // of a finished upload.
            setResult(1);
            finish();
        }
    }

    @OnClick({R.id.revoke_tv, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.revoke_tv:
                // Revoke closes the screen only after the user confirms; cancelling or dismissing
                // the dialog keeps it open.
                DoubleButtonWarningDialog warningDialog = DoubleButtonWarningDialog.newInstanceByMsgResId(R.string.check_zero_revoke_notice);
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        setResult(1);
                        finish();
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
                warningDialog.showFromActivity(this);
                break;
            case R.id.ok_btn:
                Logger.debug("CheckProductListActivity ok_btn");
                DoubleButtonWarningDialog doubleButtonWarningDialog = DoubleButtonWarningDialog.newInstanceByMsgResId(R.string.check_zero_ok_notice);
                doubleButtonWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        // The loading dialog appears only after a first batch was actually posted.
                        // With nothing to upload, the tap does nothing further.
                        if (!submitStockTaking()) {
                            return;
                        }
                        String loadMsg = ViewHelper.getString(RamStatic.shared.stockLimitEnabled ? R.string.check_zero_ing : R.string.check_ing);
                        loadingDialog = LoadingDialog.newInstanceWithMsg(tag + "product-check", loadMsg);
                        loadingDialog.showFromActivity(CheckZeroProductListActivity.this);
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
                doubleButtonWarningDialog.showFromActivity(this);
                break;
        }
    }

    /**
     * Backs the list with the stock-taking cursor. Each row is inflated once with a holder stored
     * in its tag, then rebound as the cursor moves.
     */
    class ProductCheckCursorAdapter extends CursorAdapter {
        @SuppressWarnings("deprecation")
        public ProductCheckCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.adapter_check_list, parent,
                    false);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // When the updateStock column is present and not null, it supplies the new quantity
            // along with the row's unit name, unit uid and remarks. Otherwise qty is cleared to
            // null.
            Product product = productHelper.readDisplayProduct(cursor);

            int realStockIndex = cursor.getColumnIndex("updateStock");
            if (realStockIndex > -1 && !cursor.isNull(realStockIndex)) {
                product.setQty(NumberUtils.parseOrZero(cursor.getString(realStockIndex)));
                product.setProductUnitName(cursor.getString(cursor.getColumnIndex("productUnitName")));
                product.setProductUnitUid(cursor.getLong(cursor.getColumnIndex("productUnitUid")));
                product.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                Logger.debug("realStock = " + cursor.getString(cursor.getColumnIndex("realStock")));
            } else {
                product.setQty(null);
            }

            ViewHolder viewHolder = (ViewHolder) view.getTag();

            // Rebinding is skipped only when the holder already holds this exact Product instance.
            if (viewHolder.product != product) {
                viewHolder.bindProduct(product);
            }
        }

        class ViewHolder {

            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.original_stock_tv)
            TextView originalStockTv;
            @Bind(R.id.stock_tv)
            TextView stockTv;

            Product product;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindProduct(Product product) {
                SdkProduct sdkProduct = product.getSdkProduct();
                nameTv.setText(sdkProduct.getName());

                BigDecimal stock = sdkProduct.getStock();
                BigDecimal qty = product.getQty();
                String productUnitName = product.getProductUnitName();
                // A missing unit name becomes an empty string, so the new stock text gets no unit
                // suffix rather than the word null.
                productUnitName = productUnitName == null ? "" : productUnitName;
                SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                String stockUnitName = "";
                if (baseUnit != null) {
                    stockUnitName = baseUnit.getSyncProductUnit().getName();
                }

                // 根据权限显示/隐藏 原始库存
                if (showStock) {
                    // Unit names are appended only when stock limits are off. Blue marks a new
                    // quantity above the original stock, and red marks anything else, including a
                    // null quantity. For example, stock 5 with qty 8 is blue, and with qty 3 it is
                    // red. The color is set only when both showStock and stock limits are on.
                    originalStockTv.setText(getString(R.string.adapter_stock, NumberUtils.formatDefault(stock) + (RamStatic.shared.stockLimitEnabled ? "" : stockUnitName)));
                    if (RamStatic.shared.stockLimitEnabled) {
                        if (qty != null && stock.compareTo(qty) < 0) {
                            stockTv.setTextColor(Color.parseColor("#0099CB"));
                        } else {
                            stockTv.setTextColor(Color.parseColor("#FF5556"));
                        }
                    }
                } else {
                    originalStockTv.setText(getString(R.string.adapter_stock, "***"));
                }
                // The original value always gets the del_line background, whether it is shown or
                // masked.
                originalStockTv.setBackgroundResource(R.drawable.del_line);

                stockTv.setText(getString(R.string.adapter_stock, NumberUtils.formatDefault(qty) + (RamStatic.shared.stockLimitEnabled ? "" : productUnitName)));

                // Remembering the product lets bindView skip a later rebind of the same instance.
                this.product = product;
            }
        }
    }


}
