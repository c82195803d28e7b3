package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.activity.checkout.HangCheckoutBase;
import cn.valririo.www.android_phone_pos.activity.checkout.PopHysPayQrcodeActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarActivity;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.listener.ProductActionListener;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newHys.adapter.ProductCursorAdapter;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.checkout.handler.WeighingResetHandler;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.database.LocalDatabase;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Main selling screen. currentState holds one mode state at a time, and RamStatic.shared.sellType
 * decides which product adapter and queries are used.
 */
public class MainActivity extends HangCheckoutBase {
    /**
     * Sentinel category uids for the combo and pass-product lists. They are negative so they never
     * clash with real category uids.
     */
    private static final long PROMOTION_COMBO_UID = -998;
    private static final long PASS_PRODUCT_UID = -997;

    private final static String TAG_HANDOVER = "handover";
    private final static String TAG_UPDATE_STOCK = "update-stock";
    private final static String QUERY_PRODUCTS_BY_UIDS = "queryProductsByUids";

    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.car_rl)
    RelativeLayout carRl;
    @Bind(R.id.quick_qty_tv)
    TextView quickQtyTv;
    @Bind(R.id.quick_amount_tv)
    TextView quickAmountTv;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.self_order_ntf_ll)
    LinearLayout selfOrderNtfLl;

    private CategoryAdapter categoryAdapter;
    private PromotionComboAdapter primaryAdapter;
    private MainProductAdapter specialAdapter;
    private ProductCursorAdapter gridAdapter;

    private boolean needsReload;
    private int stockPageLastId;
    private long selectedCategoryUid;
    private Cursor productCursor;

    private ItemIconCallback adapterListener;
    private MainProductCursorAdapter cursorProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private DiscardProductCursorAdapter discardAdapter;
    private ItemActionListener checkClickListener;
    private ItemIconCallback specialAdapterListener;
    private ItemActionListener discardListener;
    private SdkCategoryOption selectedCategory2;

    private ProductActionListener currentState;

    private CheckoutModeState checkoutMode;
    LocalDatabase salesHelper;
    ProductDb productDataSource;
    protected int refreshMessageWhat;
    Handler refreshHandler;
    private CategoryMode categoryMode;
    private CheckZeroMode cursorMode;
    private DiscardMode checkoutMode2;
    private FlowOutState itemMode;
    private FlowInState flowInMode;

    class FlowInState extends ModeState {
        @Override
        public void enter() {
            // 流转流转入状态
            RamStatic.shared.sellType = 9;
            super.enter();
            titleTv.setText(R.string.flow_in_btn);
            discardListBtn.setText(getString(R.string.flow_in_list));
            updateDiscardSummary();
        }
    }

    class HangAddState extends CheckoutModeState {
        @Override
        public void enter() {
            super.enter();
            leftIv.setImageResource(R.drawable.white_back);
            RamStatic.shared.sellType = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hangTv.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }
    }

    private class ProductAddListener extends WeighingResetHandler {
        @Override
        public void apply(Product product) {
            super.apply(product);
            // After a scan-triggered add, "+1" is shown once and the flag is cleared so later adds
            // stay silent.
            if (pendingScanAdd) {
                sendMessage(product.getSdkProduct().getName() + " +1");
                pendingScanAdd = false;
            }
        }
    }

    private void handleActionCode(int code) {
        // Codes 1 and -1 both end the sale: 1 clears the selling data, and -1 runs the full
        // checkout reset. Unless sellType is 1, the left button is then clicked to leave the
        // current mode. 998 acts like tapping the right icon, and any other code reapplies the
        // member discount.
        if (code == 1 || code == -1) {
            if (code == 1) {
                RamStatic.shared.clearSelling(false);
                refreshAmountDisplay(false);
            } else {
                resetCheckoutState();
            }

            if (RamStatic.shared.sellType != 1) {
                leftIv.performClick();
            }
        } else if (code == 998) {
            onTitleRightClick(rightIv);
        } else {
            applyMemberDiscount();
        }
    }

    /**
     * 应用会员身份和折扣
     */
    private void applyMemberDiscount() {
        // The applied flag is set before the member check, so the discount is recalculated even
        // when nobody is logged in. In that case the customer discount is zero.
        RamStatic.shared.sellingData.memberDiscountApplied = true;
        if (RamStatic.shared.sellingData.loginMember != null) {
            rightIv.setSelected(true);
            confirmPointExProducts();

            // 获得登录会员的折扣
            SdkCustomerCategory category = RamStatic.shared.sellingData.loginMember.getSdkCustomerCategory();
            // A missing category or category uid 0 falls back to the member's own discount.
            // Otherwise the category's discount wins over the member's.
            if (category == null || category.getUid() == 0) {
                RamStatic.shared.sellingData.customerDiscount = RamStatic.shared.sellingData.loginMember.getDiscount();
            } else {
                RamStatic.shared.sellingData.customerDiscount = category.getDiscount();
            }
        } else {
            rightIv.setSelected(false);
            RamStatic.shared.sellingData.customerDiscount = BigDecimal.ZERO;
        }

        RamStatic.shared.recalculateDiscount();
    }

    private void requestStockUpdate() {
        StockTakingRequest.updateStock(tag, stockPageLastId);
        // The tag is registered so onHttpRespond accepts the stock response; the same call is
        // reused for every page.
        String handlerTag = tag + TAG_UPDATE_STOCK;
        addHandlerTag(handlerTag);
        Logger.debug("onHttpRespond 00 data = " + handlerTag);
    }

    @OnClick({
            R.id.discard_list_btn, R.id.hang_get_iv,
            R.id.hang_tv, R.id.serving_ll,
            R.id.search_iv, R.id.no_code_iv,
            R.id.checkout_tv, R.id.ntf_ll,
            R.id.rl_bottom, R.id.hys_setting,
            R.id.right_tv_clear, R.id.right_tv,
            R.id.car_rl, R.id.net_status_iv,
            R.id.shopping_card_ll, R.id.ntf_close_iv,
            R.id.ll_checkout_btn, R.id.takeout_ntf_ll,
            R.id.takeout_ntf_close_iv, R.id.scanner_iv,
            R.id.self_order_ntf_ll, R.id.self_order_ntf_close_iv
    })
    public void onClick(final View view) {
        // Clicks are dropped while the sale is being recalculated or when they come too fast, so
        // the selling data is never changed mid-calculation.
        if (SellingManager.recalculating || KeyboardUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.net_status_iv:
                ActivityLauncher.openNetWarning(this);
                break;
            case R.id.no_code_iv:
                if (!RamStatic.shared.checkManagerCannotSale()) {
                    if (RamStatic.needAuthority(1369635735297559806L)) {
                        AuthDialog authDialog = AuthDialog.newInstance(1369635735297559806L);
                        authDialog.setCallback(new AuthDialog.AuthCallback() {
                            @Override
                            public void onAuthorized(SdkCashier cashier) {
                                ActivityLauncher.openNoCodeProduct(MainActivity.this);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        authDialog.showFromActivity(this);
                    } else {
                        ActivityLauncher.openNoCodeProduct(this);
                    }
                }
                break;
            case R.id.search_iv:
                // In category and cursor modes the search is scoped to the selected category
                // (request 1003). Otherwise it uses -999 with request 1000.
                if (currentState == categoryMode || currentState == cursorMode) {
                    ActivityLauncher.openProductSearch(this, selectedCategoryUid, 1003);
                } else {
                    ActivityLauncher.openProductSearch(this, -999, 1000);
                }
                break;
            case R.id.scanner_iv:
                ActivityLauncher.openFlowTransferScanSearch(this);
                break;
            case R.id.hang_get_iv:
                // A hung order cannot be picked up while the cart still has items. Restaurant
                // areas decide which picker opens.
                if (RamStatic.shared.sellingData.resultPlus.size() > 0) {
                    sendCode(R.string.selling_warning);
                } else if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                    ActivityLauncher.openHangGet(this);
                } else {
                    ActivityLauncher.openHangTableGet(this);
                }
                break;
            case R.id.hang_tv:
                if (RamStatic.shared.sellingData.hangOrder != null) {
                    confirmHangTable();
                } else {
                    ActivityLauncher.openTableOrMarkNo(this, null);
                }
                break;
            case R.id.checkout_tv:
                // With a hung order loaded and items in the cart, checkout confirms the hung table
                // instead of paying.
                if (RamStatic.shared.sellingData.hangOrder != null && ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    confirmHangTable();
                } else if (!checkCustomerRequired()) {
                    checkoutWithCart();
                }
                break;
            case R.id.ntf_ll:
            case R.id.serving_ll:
                ActivityLauncher.openServing(this);
                ntfLl.setVisibility(View.GONE);
                break;
            case R.id.self_order_ntf_ll:
                // The notification is hidden before the skip check, so it closes even when the
                // self-order list is not opened.
                selfOrderNtfLl.setVisibility(View.GONE);

                if (SettingsStore.skipSelfOrderList()) {
                    return;
                }
                ActivityLauncher.openSelfOrderGet(activeInstance);
                break;
            case R.id.takeout_ntf_ll:
                ActivityLauncher.openTakeOut(this);
                takeoutNtfLl.setVisibility(View.GONE);
                break;
            case R.id.rl_bottom:
                if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    ActivityLauncher.openShoppingCarList(this);
                } else {
                    sendCode(R.string.car_empty);
                }
                break;
            case R.id.car_rl:
            case R.id.shopping_card_ll:
                // Confirming is delegated to the current mode state.
                currentState.confirm();
                break;
            case R.id.discard_list_btn:
                // sellType 4 and 9 both open the flow list; 7 opens the discard list, and other
                // types do nothing.
                if (RamStatic.shared.sellType == 7) {
                    ActivityLauncher.openDiscardProductList(MainActivity.this);
                } else if (RamStatic.shared.sellType == 4) {
                    ActivityLauncher.openFlowList(MainActivity.this);
                } else if (RamStatic.shared.sellType == 9) {
                    ActivityLauncher.openFlowList(MainActivity.this);
                }
                break;
            case R.id.hys_setting:
                exitCurrentMode();
                break;
            case R.id.ntf_close_iv:
                ntfLl.setVisibility(View.GONE);
                break;
            case R.id.takeout_ntf_close_iv:
                takeoutNtfLl.setVisibility(View.GONE);
                break;
            case R.id.self_order_ntf_close_iv:
                selfOrderNtfLl.setVisibility(View.GONE);
                break;
            case R.id.ll_checkout_btn: {
                // The empty-cart check comes first, so the payment-method warning is only shown
                // for a cart that has items.
                if (!ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    sendCode(R.string.car_empty);
                    return;
                }

                // 检查支付方式
                if (RamStatic.payMethods.size() == 0 && !SettingsLoader.isAutoLabelPrint && RamStatic.customPayMethods.size() == 0) {
                    sendCode(R.string.hys_no_payments);
                    return;
                }

                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                // A new external order uid is made for every payment attempt before the pay screen
                // opens with request code 1065.
                RamStatic.shared.externalOrderUid = NumberUtils.generateUid();

                Intent intent = new Intent(MainActivity.this, PopHysPayQrcodeActivity.class);

                startActivityForResult(intent, 1065);
                break;
            }
            case R.id.right_tv_clear:
                if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    resetCheckoutState();
                }
                break;
            case R.id.right_tv:
                currentState.confirm();
                break;
            default:
                break;
        }
    }

    @com.d.b.h
    public void onHttpRespond(final ApiRespondData respondData) {
        String respondTag = respondData.getTag();
        Logger.debug("respondTag = " + respondTag + ", isSuccess = " + respondData.isSuccess());
        // Only responses whose tag was registered with addHandlerTag are handled; anything else on
        // the bus is ignored.
        if (!handlerTags.contains(respondTag)) {
            return;
        }

        // needsReload is cleared for every registered response, whether it succeeded or failed.
        needsReload = false;
        // Stock responses are matched with contains, handover with equals on tag + TAG_HANDOVER,
        // and product batches with endsWith. All three suffixes are appended to the same activity
        // tag.
        if (respondTag.contains(TAG_UPDATE_STOCK)) {
            if (respondData.isSuccess()) {
                // Saving the stocks runs off the UI thread, so onStockUpdateDone has to post its
                // view work back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProductStock[] productStocks = (ProductStock[]) respondData.getResult();
                        Logger.debug("productStocks.size = " + productStocks.length);
                        salesHelper.saveStocks(productStocks);

                        // A page of exactly 1000 stocks is taken to mean more may remain, so the
                        // last id becomes the cursor for the next page. A shorter page ends
                        // paging, and the product batches are then queried in turn.
                        if (productStocks.length == 1000) {
                            stockPageLastId = productStocks[productStocks.length - 1].getId();
                            requestStockUpdate();
                        } else {
                            salesHelper.finishStockUpdate();
                            boolean isOK = StockTakingRequest.queryNextProductStockBatch(tag);
                            if (isOK) {
                                String handlerTag = tag + QUERY_PRODUCTS_BY_UIDS;
                                addHandlerTag(handlerTag);
                            } else {
                                StockTakingRequest.resetProductStockCache();
                                onStockUpdateDone();
                            }
                        }

                    }
                }).start();
            } else {
                showRespondError(respondData);
            }
        } else {
            if (respondData.isSuccess()) {
                if (respondTag.equals(tag + TAG_HANDOVER)) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(1);
                    event.setMsg(ViewHelper.getString(R.string.handover_success));

                    BusProvider.getInstance().aO(event);
                } else if (respondTag.endsWith(QUERY_PRODUCTS_BY_UIDS)) {
                    SdkProduct[] products = (SdkProduct[]) respondData.getResult();
                    ProductDb.getInstance().insertProducts(products, 0, false);
                    boolean isOK = StockTakingRequest.queryNextProductStockBatch(tag);
                    if (!isOK) {
                        StockTakingRequest.resetProductStockCache();
                        onStockUpdateDone();
                    }
                }
            } else {
                hideLoading();
                if (respondTag.equals(tag + TAG_HANDOVER)) {
                    // A handover failure with no network error means the server answered with an
                    // error (status 2, server message). A network error is reported as status 3
                    // with the offline-handover-success text.
                    if (respondData.getVolleyError() == null) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(respondTag);
                        event.setStatus(2);
                        event.setMsg(respondData.getAllErrorMessage());

                        BusProvider.getInstance().aO(event);
                    } else {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(respondTag);
                        event.setStatus(3);
                        event.setMsg(ViewHelper.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().aO(event);
                    }
                } else if (respondTag.endsWith(QUERY_PRODUCTS_BY_UIDS)) {
                    // A failed batch resets the cache so a later stock update starts the batch
                    // queue again.
                    StockTakingRequest.resetProductStockCache();
                    showRespondError(respondData);
                }
            }
        }
    }

    private void showRespondError(ApiRespondData respondData) {
        // A server-side error shows its message. A network error shows the dialog only while
        // resumed, and a short notice otherwise.
        if (respondData.getVolleyError() == null) {
            sendMessage(respondData.getAllErrorMessage());
        } else {
            // 发生网络错误
            if (resumed) {
                NetWarningDialog.newInstance().showFromActivity(this);
            } else {
                sendCode(R.string.net_error_warning);
            }
        }
    }

    private void onStockUpdateDone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshProductList();

                // hideLoading is skipped when not resumed, but the success notice and sync time
                // are still set.
                if (resumed) {
                    hideLoading();
                }
                sendCode(R.string.get_stock_ok);
                // The sync time is recorded in epoch milliseconds when the whole stock and product
                // chain finishes.
                StockTakingRequest.lastSyncId = System.currentTimeMillis();

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed with no action while finishing or when no cashier is logged in,
            // because the handover below needs the login cashier.
            if (isFinishing() || RamStatic.cashierData == null || RamStatic.cashierData.getLoginCashier() == null) {
                return true;
            }

            // From checkout mode, self-service just exits the mode. Otherwise a handover starts
            // only when exit() allows it.
            if (currentState == checkoutMode) {
                if (RamStatic.isSelfServiceMode()) {
                    exitCurrentMode();
                } else {
                    if (currentState.exit()) {
                        startHandover(RamStatic.cashierData.getLoginCashier());
                    }
                }
            } else if (currentState == categoryMode) {
                // 分类模式
                currentState.exit();
                // Leaving category mode reopens the category chooser for a new choice.
                ActivityLauncher.startForResult21(this, new Intent(this, ChooseProductCategoryActivity.class));
            } else if (currentState == cursorMode || currentState == checkoutMode2) {
                currentState.exit();
            } else if (currentState == itemMode || currentState == flowInMode) {
                currentState.exit();
            } else {
                // Any other mode goes back to checkout mode only if its exit() returns true.
                if (currentState.exit()) {
                    currentState = checkoutMode;
                    currentState.enter();
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void clearProductCursor() {
        // The adapter is detached first so the list never reads a closed cursor.
        productLs.setAdapter(null);
        if (productCursor != null) {
            if (!productCursor.isClosed()) {
                productCursor.close();
                productCursor = null;
            }
        }
    }

    private void loadCategoryCursor() {
        List<Long> categoryUids = new ArrayList<>();
        categoryUids.add(selectedCategory2.getSdkCategory().getUid());
        // Child categories are added only when the selected category has a parent uid other than
        // 0.
        if (selectedCategory2.getSdkCategory().getParentUid() != 0) {
            categoryUids.addAll(productDataSource.getAllChildCategoryUids(categoryUids.get(0)));
        }

        switch (RamStatic.shared.sellType) {
            case 3:
                // For sellType 3 the query bounds depend on the mode: null in category mode, -1
                // otherwise.
                if (currentState == categoryMode) {
                    productCursor = ProductDb.getInstance().queryPlanProducts(null, null, false, categoryUids);
                } else {
                    productCursor = ProductDb.getInstance().queryPlanProducts((long) -1, (long) -1, false, categoryUids);
                }
                break;
            case 1:
            case 2:
            case 6:
                productCursor = ProductDb.getInstance().queryProductsForCategories(categoryUids);
                break;
            default:
                productCursor = ProductDb.getInstance().queryProductsForCategoriesSimple(categoryUids);
                break;
        }

    }

    private void selectCategory(int position) {
        selectedCategory2 = RamStatic.categoryOptions.get(position);
        // The sentinel uids show in-memory lists (combo groups, pass products) instead of a
        // database cursor, and the current cursor is left as is.
        if (selectedCategory2.getSdkCategory().getUid() == PROMOTION_COMBO_UID) {
            primaryAdapter = new PromotionComboAdapter(this, RamStatic.shared.comboGroups, adapterListener);
            productLs.setAdapter(primaryAdapter);
        } else if (selectedCategory2.getSdkCategory().getUid() == PASS_PRODUCT_UID) {
            specialAdapter = new MainProductAdapter(this, RamStatic.shared.passProducts, specialAdapterListener);
            productLs.setAdapter(specialAdapter);
        } else {
            clearProductCursor();
            loadCategoryCursor();
            if (RamStatic.shared.sellType == 3) {
                // The adapter is picked by sellType; all of them share the cursor just loaded.
                checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
                checkProductAdapter.setListener(checkClickListener);
                productLs.setAdapter(checkProductAdapter);
            } else if (RamStatic.shared.sellType == 7) {
                discardAdapter = new DiscardProductCursorAdapter(this, productCursor, false);
                discardAdapter.setListener(discardListener);
                productLs.setAdapter(discardAdapter);
            } else if (RamStatic.shared.sellType == 4
                    || RamStatic.shared.sellType == 5
                    || RamStatic.shared.sellType == 9) {
                flowProductAdapter = new FlowProductCursorAdapter(this, productCursor, false);
                flowProductAdapter.setListener(discardListener);
                productLs.setAdapter(flowProductAdapter);
            } else {
                // With printerMode 4 the grid replaces the list. Each branch sets both
                // visibilities so only one view is shown.
                if (SettingsLoader.printerMode == 4) {
                    gridAdapter = new ProductCursorAdapter(this, productCursor, false);
                    gridAdapter.setListener(discardListener);
                    productGv.setAdapter(gridAdapter);

                    productGv.setVisibility(View.VISIBLE);
                    productLs.setVisibility(View.GONE);
                } else {
                    cursorProductAdapter = new MainProductCursorAdapter(this, productCursor, false);
                    cursorProductAdapter.setListener(discardListener);
                    productLs.setAdapter(cursorProductAdapter);

                    productGv.setVisibility(View.GONE);
                    productLs.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @com.d.b.h
    public void onCaculateEvent(CaculateEvent event) {
        Logger.debug("MainActivity onCaculateEvent");
        if (RamStatic.shared.sellType == 4
                || RamStatic.shared.sellType == 5
                || RamStatic.shared.sellType == 9) {
            flowProductAdapter.notifyDataSetChanged();
            categoryAdapter.notifyDataSetChanged();
            updateDiscardSummary();
        } else if (RamStatic.shared.sellType == 3) {
            // The cursor is queried again, and changeCursor swaps it in and closes the previous
            // one.
            loadCategoryCursor();
            checkProductAdapter.changeCursor(productCursor);
            categoryAdapter.notifyDataSetChanged();
        } else {
            List resultPlusTemp = null;
            if (event != null) {
                resultPlusTemp = event.getResultPlus();
            }

            Logger.debug("resultPlus = " + resultPlusTemp);
            // A null result leaves the cart untouched. The pass-product dialog and the navigation
            // below still run.
            if (resultPlusTemp != null) {
                // 已返回结果，更新数据
                RamStatic.shared.sellingData.sellingItems.clear();
                RamStatic.shared.sellingData.sellingItems.addAll(resultPlusTemp);

                RamStatic.shared.sellingData.resultPlus.clear();
                RamStatic.shared.sellingData.resultPlus.addAll(resultPlusTemp);

                amountTv.setText(NumberUtils.formatDecimal(RamStatic.shared.sellingData.amount));
                quickAmountTv.setText(NumberUtils.formatDecimal(RamStatic.shared.sellingData.amount));

                // The quantity badge and the selected cart state appear only for a total quantity
                // above zero.
                if (RamStatic.shared.sellingData.totalQty.compareTo(BigDecimal.ZERO) > 0) {
                    quickQtyTv.setText(NumberUtils.formatDecimal(RamStatic.shared.sellingData.totalQty));
                    quickQtyTv.setVisibility(View.VISIBLE);
                    carRl.setSelected(true);
                } else {
                    quickQtyTv.setVisibility(View.GONE);
                    carRl.setSelected(false);
                }

                // A refresh message is queued 500 ms later on refreshHandler.
                refreshHandler.sendEmptyMessageDelayed(refreshMessageWhat, 500);

                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(19);
                BusProvider.getInstance().aO(refreshEvent);

                categoryAdapter.notifyDataSetChanged();
                if (primaryAdapter != null) {
                    primaryAdapter.notifyDataSetChanged();
                }
                if (cursorProductAdapter != null) {
                    cursorProductAdapter.notifyDataSetChanged();
                }
                if (specialAdapter != null) {
                    specialAdapter.notifyDataSetChanged();
                }
            }

            showPassProductUseDialog();

            // The loading view is hidden and the cart opens for hang checkout only when the
            // activity is resumed and the shared state is initialized. A required customer check
            // can still stop it.
            if (resumed && RamStatic.shared.initialized) {
                hideLoading();

                if (!checkCustomerRequired()) {
                    Intent intent15 = new Intent(MainActivity.this, ShoppingCarActivity.class);
                    intent15.putExtra("hangCheckout", true);
                    ActivityLauncher.startForResult15(MainActivity.this, intent15);
                }
            }

            // 如果是开挂单模式且当前数据为空，去掉「开挂单模式」的标记
            if (RamStatic.shared.sellType == 1 && RamStatic.shared.isHangTicket) {
                if (ListUtil.isEmpty(RamStatic.shared.sellingData.sellingItems)) {
                    RamStatic.shared.isHangTicket = false;
                }
            }
        }
    }

    @com.d.b.h
    public void onCustomerEvent(CustomerEvent event) {
        int eventType = event.getType();
        // Type 7 selects the left icon, types 1 and 9 clear it, and type 15 reapplies the member
        // discount.
        if (eventType == 7) {
            leftIv.setSelected(true);
        } else if (eventType == 1 || eventType == 9) {
            leftIv.setSelected(false);
        } else if (eventType == 15) {
            applyMemberDiscount();
        }
    }
}
