package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.android_phone_pos.activity.checkout.HangCheckoutBase;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.SimpleWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.main.listener.ProductActionListener;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.BarcodeParser;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.checkout.handler.WeighingResetHandler;
import cn.valririo.www.customer.OrderHelper;
import cn.valririo.www.database.CashierDataDao;
import cn.valririo.www.database.CheckHistoryDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.SelfOrderRepository;
import cn.valririo.www.hardware.receipt.CashierTask;
import cn.valririo.www.hardware.receipt.ShiftReportPrint;
import cn.valririo.www.http.ExecutorHolder;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.NotifyEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.prefs.SettingsStore;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.takeout.TakeOutPollingManager;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.ProductConverter;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import com.squareup.otto.Subscribe;
import hardware.printer.PrinterRegistry;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class MainActivity extends HangCheckoutBase {
    private CategoryAdapter categoryAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private Cursor productCursor;
    private CursorMode cursorMode;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    private String logoutDatetime;
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.ntf_msg_tv)
    AutofitTextView ntfMsgTv;
    @Bind(R.id.self_order_ntf_ll)
    LinearLayout selfOrderNtfLl;
    @Bind(R.id.self_order_ntf_msg_tv)
    AutofitTextView selfOrderNtfMsgTv;
    @Bind(R.id.serving_qty_tv)
    TextView servingQtyTv;
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;
    ProductDb productDataSource;

    class FlowInState extends ModeState {
        FlowInState() {
            super();
        }

        @Override
        public void enter() {
            RamStatic.shared.sellMode = 9;

            super.enter();

            titleTv.setText(R.string.flow_in_btn);
            discardListBtn.setText(getString(R.string.flow_in_list));
            updateDiscardSummary();
        }
    }

    class HangAddState extends BaseModeState {
        HangAddState() {
            super();
        }

        @Override
        public void enter() {
            super.enter();
            leftIv.setImageResource(R.drawable.white_back);
            RamStatic.shared.sellMode = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hangTv.setVisibility(View.GONE);

            checkoutTv.setText(R.string.hang_add);
        }
    }


    /**
     * After the base handling, shows a "name +1" message only when the add came from a scan. The
     * flag is then cleared so that later manual picks are not announced.
     */
    private class ProductAddListener extends WeighingResetHandler {
        @Override
        public void apply(Product product) {
            super.apply(product);
            if (pendingScanAdd) {
                sendMessage(product.getSdkProduct().getName() + " +1");
                pendingScanAdd = false;
            }
        }
    }

    /**
     * Only type 0 is handled here. It refreshes the kitchen "served" banner and the count badge
     * from GeTuiPushService.servedItems on the UI thread.
     */
    @Subscribe
    public void onNotifyEvent(NotifyEvent event) {
        int type = event.getType();

        if (type == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int size = GeTuiPushService.servedItems.size();

                    // With exactly one served item, the banner shows its number and name. With
                    // several, it shows only the count. With none, the banner text is left as it
                    // was and the banner is hidden.
                    if (size == 1) {
                        SdkKitchenProductItem productItem = GeTuiPushService.servedItems.get(0);
                        String msg = productItem.getNumberName() + "  " + getString(R.string.kitchenServed) + "\n" + productItem.getName();
                        ntfMsgTv.setText(msg);
                    } else if (size > 1) {
                        ntfMsgTv.setText(getString(R.string.ntf_kitchen_serve, size));
                    }

                    if (size > 0) {
                        // The kitchen banner and the takeout banner share the space, so showing
                        // one hides the other.
                        ntfLl.setVisibility(View.VISIBLE);
                        takeoutNtfLl.setVisibility(View.GONE);
                    } else {
                        ntfLl.setVisibility(View.GONE);
                    }


                    // The badge is hidden at zero rather than showing "0".
                    if (size == 0) {
                        servingQtyTv.setVisibility(View.GONE);
                    } else {
                        servingQtyTv.setText(size + "");
                        servingQtyTv.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onSericeInitedOK(InitEvent event) {
        Logger.log("DDDDDDDDD onSericeInitedOK");
        int type = event.getType();
        // Printers are registered only for init type 0.
        if (type == 0) {
            PrinterRegistry.registerPrinters();
        }
        if (type == 1) {
            event.getStatus();
        }
    }

    @Subscribe
    @Override
    public void onHangEvent(final HangEvent event){
        super.onHangEvent(event);
    }


    /**
     * The shift report is printed only for printer modes 0, 1 and 4, and only if the logged-in
     * cashier holds the given permission. Company "ump" gets a ShiftReportPrint instead of a
     * CashierTask.
     */
    private void logoutCashier() {
        if (SettingsLoader.printerMode == 0 || SettingsLoader.printerMode == 1 || SettingsLoader.printerMode == 4) {
            if (RamStatic.cashierData.getLoginCashier().hasAuth(1382324675028873891L)) {
                if (SettingsLoader.company.equals("ump")) {
                    ShiftReportPrint shiftReportPrint = new ShiftReportPrint(RamStatic.cashierData);
                    PrintService.getInstance().enqueue(shiftReportPrint);
                } else {
                    CashierTask cashierTask = new CashierTask(RamStatic.cashierData);
                    PrintService.getInstance().enqueue(cashierTask);
                }
            }
        }

        // Polling stops and the stored login is cleared before the login screen starts, so nothing
        // runs or auto-logs-in under the old cashier. Extra "from" = 1 tells the login screen
        // where it was opened from.
        SettingsLoader.stopPollingServices();

        SettingsStore.saveLastLogin(null);
        SettingsStore.clearLoginInfo();

        RamStatic.sessionData.clear();
        RamStatic.cashierData.setLoginDatetime("");

        Intent intent = new Intent(this, CashierLoginActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);

        this.finish();
        RamStatic.loggedIn = false;
    }

    @Subscribe
    @Override
    public void onLoadingEvent(LoadingEvent event) {
        super.onLoadingEvent(event);
        Logger.log(event);
        String tag = event.getTag();
        // Only tags this screen registered are handled. For a "handover" tag, callback code 1
        // saves the cashier data with flag 1 and code 4 saves it with flag 0. Both then log out.
        if (handlerTags.contains(tag)) {
            int callBackCode = event.getCallBackCode();
            if (tag.contains("handover")) {
                if (callBackCode == 1) {
                    long cashierDataId = CashierDataDao.getInstance().findCashierDataId(1, logoutDatetime);
                    // A negative id means no cashier record matched logoutDatetime. Logout still
                    // goes ahead without saving.
                    if (cashierDataId > -1) {
                        CashierData.saveCashierData(cashierDataId, 1);
                    }
                    logoutCashier();
                }

                if (callBackCode == 4) {
                    long cashierDataId = CashierDataDao.getInstance().findCashierDataId(1, logoutDatetime);
                    if (cashierDataId > -1) {
                        CashierData.saveCashierData(cashierDataId, 0);
                    }
                    logoutCashier();
                }
            }
        }
    }

    @Override
    public void reloadCheckout() {
        resetCheckoutState();
        // Outside sell mode 1, a tap on the back icon is simulated to leave the current mode after
        // the reset.
        if (RamStatic.shared.sellMode != 1) {
            leftIv.performClick();
        }
    }

    @Bind(R.id.ctg_ls)
    ListView ctgLs;

    private PopupWindow popupWindow;
    private ProductActionListener currentState;

    private int hangPosition;

    private long selectedCategoryUid;
    private boolean pendingScanAdd;
    private boolean needsRefresh;
    private long lastActiveMillis;

    public void refreshCategoryList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any open popup is closed before the categories are reloaded and a new adapter is
                // built.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                RamStatic.shared.loadCategories();
                categoryAdapter = new CategoryAdapter(MainActivity.this);
                // In sell mode 3, the list is refreshed in place when the stock limit is on.
                // Otherwise the mode is left via onTitleLeftClick. Sell mode 8 is always left.
                // Nothing happens in either mode unless the screen is resumed.
                if (RamStatic.shared.sellMode == 3) {
                    if (resumed) {
                        if (RamStatic.shared.stockLimitEnabled) {
                            sendCode(R.string.check_zero_ctg_or_product_is_updated);
                            ctgLs.setAdapter(categoryAdapter);
                            refreshProductList();
                        } else {
                            sendCode(R.string.check_ctg_or_product_is_updated);
                            onTitleLeftClick(null);
                        }
                    }
                } else if (RamStatic.shared.sellMode == 8) {
                    if (resumed) {
                        sendCode(RamStatic.shared.stockLimitEnabled ?
                                R.string.check_zero_ctg_or_product_is_updated :
                                R.string.check_ctg_or_product_is_updated);
                        onTitleLeftClick(null);
                    }
                } else {
                    ctgLs.setAdapter(categoryAdapter);
                    // Clicking position 0 selects the first category so the product list is
                    // filled. An empty category list skips this.
                    if (categoryAdapter.getCount() > 0) {
                        ctgLs.performItemClick(null, 0, 0);
                    }

                    refreshSellViews();
                }
            }
        });
    }

    private void onSyncFlush() {
        Logger.log("syncFlusher");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendCode(R.string.main_update_warning);
                refreshCategoryList();
            }
        });
    }

    @Subscribe
    public void onRefreshEvent(final RefreshEvent event) {
        final int type = event.getType();
        Logger.log("onRefreshEvent type = " + type);

        //如果当前已经finish，就不处理了
        if (isFinishing()) {
            return;
        }

        // Data-change events are throttled against lastActiveMillis. needsRefresh is set even when
        // the screen is not resumed.
        if (type == 12
                || type == 10
                || type == 11
                || type == 16
                || type == 17
                || type == 22) {
            Logger.log("onRefreshEvent currentFragment = " + currentFragment + ", isActive = " + resumed);
            needsRefresh = true;
            if (resumed) {
                long now = System.currentTimeMillis();
                // If more than 120000 ms (2 minutes) have passed, the refresh runs now. Otherwise
                // it is scheduled for the remainder: last activity 30000 ms ago gives a delay of
                // 120000 - 30000 = 90000 ms.
                if (now - lastActiveMillis > 120000) {
                    onSyncFlush();
                } else {
                    scheduleIdleLogout((int) (120000 - (now - lastActiveMillis)));
                }
            }
        } else if (type == 37) {
            playDingdongSound();

            takeoutNtfMsgTv.setText(getString(R.string.order_cancel_deliver));
            takeoutNtfLl.setVisibility(RamStatic.isNotifyHidden() ? View.GONE : View.VISIBLE);
            ntfLl.setVisibility(View.GONE);
        } else if (type == 38) {
            final String content = event.getContent();
            // The event content is matched as logisticsOrderUid. Only the first stored order is
            // set to state 2 and passed to the takeout polling manager. No match does nothing.
            List<ProductOrderAndItems> dbPoaiList = OrderDataManager.getInstance().query("logisticsOrderUid=?",
                    new String[]{"" + content}, 1);
            if (ListUtil.isNotEmpty(dbPoaiList)) {
                ProductOrderAndItems poai = dbPoaiList.get(0);
                poai.setState(2);
                ArrayList<ProductOrderAndItems> poaiList = new ArrayList<>();
                poaiList.add(poai);
                TakeOutPollingManager.getInstance().updateOrderStates(poaiList);
            }
        } else if (type == 39) {
            if (resumed) {
                pickShunFengCargoType(event.getContent());
            }
        } else if (type == 40) {
            if (resumed) {
                showDeliverTypeDialog(event.getContent());
            }
        } else if (type == 43) {
            Intent data = event.getData();
            // Pack id defaults to 2 when the event carries no intent or no "id" extra.
            showPackInfoDialog(data != null ? data.getIntExtra("id", 2) : 2,
                    event.getContent());
        } else if (type == 32 && RamStatic.isSelfServiceOrderEnabled()) {
            List<SyncSelfServiceOrder> syncSelfServiceOrders = event.getSyncSelfServiceOrders();
            // Orders without a restaurant table name are removed before counting. If none remain,
            // no sound or banner is shown.
            Iterator<SyncSelfServiceOrder> iterator = syncSelfServiceOrders.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getRestaurantTableName() == null) {
                    iterator.remove();
                }
            }

            if (ListUtil.isNotEmpty(syncSelfServiceOrders)) {
                playSyncSound(hangPosition);

                if (SettingsStore.isAutoHangSelfOrder()) {
                    // Auto-hang syncs the orders on the executor thread, then posts the banner
                    // update back to the UI thread.
                    ExecutorHolder.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            OrderHelper.syncSelfServiceOrders(event.getSyncSelfServiceOrders());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    selfOrderNtfMsgTv.setText(getString(R.string.self_order_new_auto_hang));
                                    selfOrderNtfLl.setVisibility(RamStatic.isNotifyHidden() ? View.GONE : View.VISIBLE);
                                }
                            });
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The manual path shows the count of all stored self-service orders
                            // that have a table name, not only the ones in this event.
                            ArrayList<SyncSelfServiceOrder> ssoAllList = SelfOrderRepository.getInstance().query("restaurantTableName IS NOT NULL", null);
                            selfOrderNtfMsgTv.setText(getString(R.string.self_order_count_un_handler, ssoAllList.size()));
                            selfOrderNtfLl.setVisibility(RamStatic.isNotifyHidden() ? View.GONE : View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void onInputEvent(final InputEvent event) {
        if (event.getType() == 0 && resumed) {
            final String barcode = event.getData();
            if (StringUtils.isNotEmpty(barcode)) {
                // The product search runs on the thread that delivered the event. The cursor is
                // only read inside the UI-thread runnable.
                final Cursor productCursor = productDataSource.searchProductsCursorByCategory(StringUtils.normalize(barcode),
                        1, selectedCategoryUid, RamStatic.shared.sellMode);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A null cursor falls back to scale-barcode parsing alone.
                        if (productCursor == null) {
                            handleLocalBarcode(barcode);
                            return;
                        } else if (productCursor.getCount() == 0) {  // 没有搜索到商品
                            // With no product found, a scale barcode is tried before anything
                            // else. If the parser took it, nothing more happens here.
                            if (handleLocalBarcode(barcode)) {
                                return;
                            }

                            KeyboardUtil.hideKeyboard();
                            // -999 stands for "all categories". When a single category is
                            // selected, a hit in another category gets a message instead of the
                            // add-product prompt.
                            if (selectedCategoryUid != -999L) {
                                Cursor cursor = productDataSource.searchProductsCursorByCategory(barcode,
                                        1, -999L, RamStatic.shared.sellMode);
                                if (cursor != null) {
                                    if (cursor.getCount() > 0) {     // 其他分类中有该商品，则提醒
                                        sendCode(R.string.product_under_other_category);
                                        cursor.close();
                                        return;
                                    }
                                    cursor.close();
                                }
                            }
                            if (!SettingsLoader.isShowProductCode) {     // 无录入权限
                                sendCode(R.string.store_has_no_add_product_auth);
                                return;
                            }
                            final SimpleWarningDialog confirmDialog = SimpleWarningDialog.newInstance(getString(R.string.barcode_product_not_found,
                                    barcode));
                            confirmDialog.setCancelText(getString(R.string.skip));
                            confirmDialog.setOkText(getString(R.string.menu_product_add));
                            confirmDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onResult(Intent data) {
                                    // Adding a product needs this permission. Without it, an
                                    // AuthDialog lets another cashier authorize, and cancelling
                                    // does nothing.
                                    if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                                        forwardInput(event);
                                    } else {
                                        AuthDialog authFragment = AuthDialog.newInstance(1393235727077015344L);
                                        authFragment.setCallback(new AuthDialog.AuthCallback() {

                                            @Override
                                            public void onAuthorized(SdkCashier cashier) {
                                                forwardInput(event);
                                            }

                                            @Override
                                            public void onCancel() {

                                            }

                                        });
                                        authFragment.showFromActivity(MainActivity.this);
                                    }
                                }

                                @Override
                                public void onCancelled() {

                                }

                                @Override
                                public void onDismissed() {
                                }
                            });

                            confirmDialog.showFromActivity(MainActivity.this);
                        } else if (productCursor.getCount() == 1) {  // 只搜索到一条商品
                            // The flag is set before the pick so ProductAddListener announces the
                            // scanned add.
                            pendingScanAdd = true;
                            productCursor.moveToFirst();
                            Product product = productDataSource.readDisplayProduct(productCursor);
                            currentState.onProductPicked(product);
                        } else {  // 搜素到多条商品
                            pendingScanAdd = true;
                            // Several matches open the picker with the barcode and the current
                            // category.
                            Intent intent = new Intent(MainActivity.this, PopProductSelectActivity.class);
                            intent.putExtra("preBarcode", barcode);
                            intent.putExtra("searchType", 1);
                            intent.putExtra("categoryUid", selectedCategoryUid);
                            ActivityLauncher.openPopProductSelect(MainActivity.this, intent);
                        }

                        productCursor.close();
                    }
                });
            }
        }
    }

    private BarcodeParser.ParsedBarcode barcodeResult;

    /**
     * Returns true whenever the scale barcode yielded a cursor, whether a product was picked or
     * the picker was opened. Returns false outside the current sell mode, when parsing fails, when
     * there is no cursor, or when the product cannot be built.
     */
    public boolean handleLocalBarcode(String barcode) {
        if (!SellingManager.isCurrentSellMode()) {
            return false;
        }
        barcodeResult = BarcodeParser.parseScaleBarcode(barcode, MainActivity.this);

        if (barcodeResult != null) {
            Cursor productCursor = barcodeResult.productCursor;
            if (productCursor != null) {
                if (productCursor.getCount() == 1) {
                    pendingScanAdd = true;

                    productCursor.moveToFirst();
                    final Product product = ProductConverter.createProduct(ProductDb.getInstance().readProduct(productCursor),
                            barcodeResult.weight, barcodeResult.count);

                    // The parsed result is cleared once its weight and count are used. In the
                    // multi-match branch it is kept.
                    barcodeResult = null;
                    if (product == null) {
                        return false;
                    }
                    currentState.onProductPicked(product);
                } else {
                    pendingScanAdd = true;
                    Intent intent = new Intent(MainActivity.this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", barcodeResult.barcode);
                    intent.putExtra("searchType", 1);
                    ActivityLauncher.openPopProductSelect(MainActivity.this, intent);
                }

                return true;
            }
        }

        return false;
    }

    private void forwardInput(InputEvent event) {
        ActivityLauncher.openProductAdd(this, event.getData());
    }

    /**
     * -999 checks every top-level category and its direct children. Any other uid checks only that
     * category.
     */
    private void checkCategoryOrAll(final long categoryUid) {
        if (categoryUid == -999L) {
            for (SdkCategoryOption c1 : RamStatic.categoryOptions) {
                long uid = c1.getSdkCategory().getUid();
                checkCategory(uid);
                List<SdkCategoryOption> children = RamStatic.childCategoryOptions.get(uid);
                if (ListUtil.isNotEmpty(children)) {
                    for (SdkCategoryOption c2 : children) {
                        checkCategory(c2.getSdkCategory().getUid());
                    }
                }
            }

        } else {
            checkCategory(categoryUid);
        }
    }

    private void checkCategory(long uid) {
        // Counts check rows for the category that belong to no plan and no participant. With none,
        // the category's check is reset. Otherwise a history entry is saved.
        String where = "syncUid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ";
        long count = DatabaseHelper.queryCount("product_check", where, new String[]{"" + uid});
        if (count == 0) {
            resetCategoryCheck(uid);
        } else {
            saveCheckHistory(uid);
        }
    }

    private void saveCheckHistory(long uid) {
        SdkProductCheckHistory ch = new SdkProductCheckHistory();
        ch.setCategoryUid(uid);
        ch.setDatetime(DateUtils.getDateTimeString());
        ch.setState(0);

        CheckHistoryDao.getInstance().save(ch);

        // Replaces the entry indexOf matches instead of adding another, so the in-memory list
        // holds one entry per match.
        int index = RamStatic.checkHistories.indexOf(ch);
        if (index == -1) {
            RamStatic.checkHistories.add(ch);
        } else {
            RamStatic.checkHistories.set(index, ch);
        }
    }

    private void resetCategoryCheck(long categoryUid) {
        ProductCheckDao.getInstance();
        // In cursor mode, only rows with planUid and participantUid of -1 are deleted, whatever
        // the category.
        if (currentState == cursorMode) {
            ProductCheckDao.getInstance().delete("planUid=-1 AND participantUid=-1", new String[]{});
        } else if (categoryUid != -999L) {
            ProductCheckDao.getInstance().delete("syncUid=? AND planUid ISNULL AND participantUid ISNULL", new String[]{categoryUid + ""});
            boolean changedCtg = false;
            // The first history entry for the category decides the outcome. If its state is 1, the
            // history is kept. Otherwise it is deleted from the database and from memory.
            for (SdkProductCheckHistory check : RamStatic.checkHistories) {
                if (check.getCategoryUid() == categoryUid) {
                    if (check.getState() == 1) {
                        changedCtg = true;
                    }
                    break;
                }
            }
            if (!changedCtg) {
                SdkProductCheckHistory ch = new SdkProductCheckHistory();
                ch.setCategoryUid(categoryUid);
                CheckHistoryDao.getInstance().delete(ch);
                RamStatic.checkHistories.remove(ch);
            }
        } else {
            // For all categories, every unplanned check row is deleted and the history table is
            // dropped and recreated empty.
            ProductCheckDao.getInstance().delete("planUid ISNULL AND participantUid ISNULL", new String[]{});
            DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS checkHistory");
            CheckHistoryDao.getInstance().createTable();
        }
    }

    private void loadCheckProducts(List<SdkProductCK> checkList) {
        // funProducts is rebuilt from the saved checks, carrying over the updated stock and unit
        // of each.
        RamStatic.shared.funProducts.clear();
        for (SdkProductCK ck : checkList) {
            Product p = new Product(ck.getSdkProduct(), ck.getUpdateStock());
            p.setProductUnitName(ck.getUpdateUnitName());
            p.setProductUnitUid(ck.getProductUnitUid());
            RamStatic.shared.funProducts.add(p);
        }

        checkProductAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
    }

    private void showLastCheckDialog(final long categoryUid) {
        Logger.log("getLastCheck categoryUid = " + categoryUid);
        ProductCheckDao checkDao = ProductCheckDao.getInstance();
        final List<SdkProductCK> checkList;
        // Both -999 and 0 load saved checks across all categories.
        if (categoryUid == -999L || categoryUid == 0) {
            checkList = checkDao.queryAllChecks("planUid ISNULL AND participantUid ISNULL", null);
        } else {
            checkList = checkDao.queryAllChecks("syncUid=? AND planUid ISNULL AND participantUid ISNULL", new String[]{"" + categoryUid});
        }

        Logger.log("getLastCheck funPLUs = " + RamStatic.shared.funProducts);
        // The dialog appears only when unfinished checks exist. It cannot be closed without
        // choosing: continue reloads them, reset clears them and reloads the category cursor.
        if (checkList.size() > 0) {
            WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.has_check_history);
            dialog.setSingleButton(false);
            dialog.setOkText(getString(R.string.continue_last_check));
            dialog.setCloseVisible(false);
            dialog.setDismissible(false);
            dialog.setCancelText(getString(R.string.reset_last_check));
            dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onCancelled() {
                    resetCategoryCheck(categoryUid);
                    loadCategoryCursor();
                    checkProductAdapter.changeCursor(productCursor);
                    categoryAdapter.notifyDataSetChanged();
                }

                @Override
                public void onResult(Intent data) {
                    loadCheckProducts(checkList);
                }

                @Override
                public void onDismissed() {
                    resetCategoryCheck(categoryUid);
                }
            });
            dialog.showFromActivity(this);
        }
    }

}
