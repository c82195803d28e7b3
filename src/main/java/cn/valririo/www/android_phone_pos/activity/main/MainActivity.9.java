package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.checkout.HangCheckoutBase;
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductStockHelper;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHelper;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.ModeState;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.Globals;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.LocalDatabase;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.sale.handler.ProductAddHandler;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class MainActivity extends HangCheckoutBase {


    @Bind(R.id.all_qty_tv)
    TextView qtyTv;
    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.right_tv_clear)
    TextView rightTvClear;
    @Bind(R.id.checkout_tv)
    TextView checkoutTv;
    @Bind(R.id.main_car_iv)
    ImageView mainCarIv;
    @Bind(R.id.hang_tv)
    TextView hangTv;
    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    @Bind(R.id.search_iv)
    ImageView searchIv;
    @Bind(R.id.no_code_iv)
    ImageView noCodeIv;

    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;

    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;
    @Bind(R.id.discard_list_btn)
    TextView discardListBtn;

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;

    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;
    @Bind(R.id.car_rl)
    RelativeLayout carRl;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.quick_checkout_rl)
    RelativeLayout quickCheckoutRl;


    private ModeState currentState;
    /**
     * Set while a scanned product is being added. ScanAddHandler shows the "+1" hint once and
     * clears it.
     */
    private boolean pendingScanAdd;

    private CategoryAdapter categoryAdapter;
    private DiscardProductCursorAdapter discardAdapter;
    private ItemActionListener discardListener;

    private HangAddState hangAddMode;

    private long selectedCategoryUid;

    private SdkCategoryOption selectedCategory2;
    private Cursor productCursor;

    LocalDatabase salesHelper;

    private ProductActionHelper cartManager;


    class FlowInState extends BaseFlowState {
        FlowInState() {
            super();
        }

        @Override
        public void enter() {
            // The mode is set before BaseFlowState.enter runs. The title and list-button label are
            // set after it, so they replace whatever it set.
            Globals.shared.currentMode = 9;
            super.enter();
            titleTv.setText(R.string.flow_in_btn);
            discardListBtn.setText(getString(R.string.flow_in_list));
            updateDiscardSummary();
        }
    }

    class DiscardMode implements ModeState {

        @Override
        public void enter() {
            Globals.shared.currentMode = 7;

            leftIv.setImageResource(R.drawable.white_back);

            titleTv.setText(R.string.menu_discard);

            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            rightIv.setVisibility(View.GONE);
            quickCheckoutRl.setVisibility(View.GONE);

            discardBottomLl.setVisibility(View.VISIBLE);
            // The summary starts at zero, and the list button stays disabled until the summary is
            // updated.
            setDiscardLabels(0, BigDecimal.ZERO, BigDecimal.ZERO);
            discardListBtn.setEnabled(false);
            discardListBtn.setText(getString(R.string.discard_list));

            Globals.shared.reset();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            // If the first category option has uid -998, selection starts at the second entry, and
            // only when the adapter holds more than one. With no category options at all, the
            // product list is bound straight to the current cursor.
            if (Globals.categoryOptions.size() > 0) {
                if (Globals.categoryOptions.get(0).getSdkCategory().getUid() == -998) {
                    if (categoryAdapter.getCount() > 1) {
                        ctgLs.performItemClick(null, 1, 0);
                    }
                } else {
                    ctgLs.performItemClick(null, 0, 0);
                }
            } else {
                discardAdapter = new DiscardProductCursorAdapter(MainActivity.this, productCursor, false);
                discardAdapter.setItemActionListener(discardListener);
                productLs.setAdapter(discardAdapter);
            }

            productLs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The row id is taken as the product uid. Only enabled products are found, and
                    // any other id reports "product not found".
                    SdkProduct sdkProduct = ProductDb.getInstance().getEnabledProductByUid(id);
                    if (sdkProduct != null) {
                        int inRemoveIndex = -1;

                        for (int ri = 0; ri < Globals.shared.selectedProducts.size(); ri++) {
                            Product inProduct = Globals.shared.selectedProducts.get(ri);

                            if (inProduct.getSdkProduct().equals(sdkProduct)) {
                                inRemoveIndex = ri;
                                break;
                            }
                        }

                        // Only products already in the discard selection ask for confirmation.
                        // Long-pressing any other product does nothing.
                        if (inRemoveIndex > -1) {
                            WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.discard_delete_warning);
                            // The index is captured when the dialog opens and is removed only if
                            // the user confirms.
                            final int removeIndex = inRemoveIndex;
                            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onResult(Intent data) {
                                    Globals.shared.selectedProducts.remove(removeIndex);
                                    categoryAdapter.notifyDataSetChanged();
                                    discardAdapter.notifyDataSetChanged();
                                    updateDiscardSummary();
                                }

                                @Override
                                public void onCancelled() {

                                }

                                @Override
                                public void onDismissed() {

                                }
                            });
                            warningDialog.showFromActivity(MainActivity.this);
                        }
                    } else {
                        System.out.println("long click product not found: " + id);
                        sendCode(R.string.product_not_found);
                    }
                    // Always returns true, so a long press is consumed and never also triggers a
                    // normal item click.
                    return true;
                }
            });
        }

        @Override
        public boolean exit() {
            // Returns true straight away whatever the user chooses. The switch back to category
            // mode happens only in onResult, when the user confirms.
            WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.check_discard_exit);
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    resetToCategoryMode();
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onDismissed() {

                }
            });
            warningDialog.showFromActivity(MainActivity.this);

            return true;
        }

        @Override
        public void onProductPicked(Product product) {
            // An already-selected entry for the same product replaces the picked one, so the
            // discard screen receives the existing entry and its quantity rather than a new
            // product.
            for (Product p : Globals.shared.selectedProducts) {
                if (p.getSdkProduct().equals(product.getSdkProduct())) {
                    product = p;
                    break;
                }
            }

            ActivityLauncher.openProductDiscard(MainActivity.this, product);
        }

        @Override
        public void confirm() {

        }
    }

    class CheckZeroMode extends CategoryMode {

        CheckZeroMode() {
            super();
        }

        @Override
        public void enter() {
            Globals.shared.currentMode = 3;
            Globals.shared.checkZero = true;

            // A lastSyncId of 0 starts a fresh load: local check data is dropped and stock is
            // requested again. Any other value keeps the existing rows.
            if (StockTakingRequest.lastSyncId == 0) {
                // The loading indicator is posted to the list's queue, so it shows after the
                // current UI pass rather than inside it.
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDefault();
                    }
                });

                // The product uid cursor is closed before the table is cleared and before the new
                // request is sent.
                StockTakingRequest.closeProductUidCursor();
                salesHelper.clearTable();

                requestStockUpdate();
            }

            // Shared state is reset before CategoryMode.enter runs. That call sets currentMode to
            // 3 again, and the title is overwritten afterwards.
            Globals.shared.reset();
            super.enter();
            titleTv.setText(R.string.menu_product_check_zero);
        }

        @Override
        public boolean exit() {
            confirmExitCheck();

            return true;
        }

        @Override
        public void confirm() {
            // syncUid is -999 while the top-level category list is showing, otherwise the uid of
            // the selected second-level category. The same rule is used in CategoryMode.confirm
            // and exit.
            long syncUid = ctgLl.getVisibility() == View.VISIBLE ? -999 : selectedCategory2.getSdkCategory().getUid();
            StockTakingCheckDao stockTakingCheckDao = StockTakingCheckDao.getInstance();
            // The -1, -1 pair matches the planUid and participantUid that onProductPicked filters
            // on, so only check-zero records are counted.
            int checkCount = stockTakingCheckDao.countChecks(syncUid, (long) -1, (long) -1, 2);

            if (checkCount > 0) {
                ActivityLauncher.openCheckZeroProductList(MainActivity.this);

            } else {
                sendCode(R.string.check_zero_car_empty);
            }
        }

        @Override
        public void onProductPicked(Product product) {
            SdkProduct sdkProduct = product.getSdkProduct();
            // Case products (isCaseProduct == 1) go to their own screen and skip the check-record
            // lookup.
            if (sdkProduct.getIsCaseProduct() == 1) {
                // 整件商品
                ActivityLauncher.openIsCaseProduct(MainActivity.this, product);
                return;
            }

            StockTakingCheckDao stockTakingCheckDao = StockTakingCheckDao.getInstance();
            // Check-zero records are the ones stored with planUid and participantUid of -1, while
            // CategoryMode reads rows where both are null or 0, so the two modes never see each
            // other's counts. The product's own category uid is used as the syncUid.
            List<SdkProductCK> checks = stockTakingCheckDao.queryAllChecks("syncUid=? AND uid=? AND planUid=-1 AND participantUid=-1 ", new String[]{sdkProduct.getSdkCategory().getUid() + "", sdkProduct.getUid() + ""});
            openProductCheck(product, checks);
        }
    }

    class CategoryMode implements ModeState {


        @Override
        public void enter() {
            Globals.shared.currentMode = 3;

            titleBar.setBackgroundColor(ViewHelper.getColor(R.color.colorCheckProduct));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ViewHelper.getColor(R.color.colorCheckProduct));
                getWindow().setNavigationBarColor(ViewHelper.getColor(R.color.colorCheckProduct));
            }

            titleTv.setText(R.string.menu_product_check);

            leftIv.setImageResource(R.drawable.white_back);
            rightIv.setVisibility(View.GONE);
            titleBarLeftDv.setVisibility(View.GONE);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setClickable(true);

            quickCheckoutRl.setVisibility(View.GONE);
            hangGetIv.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            searchIv.setVisibility(View.VISIBLE);
            servingLl.setVisibility(View.GONE);

            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);
            refreshProductList();
        }

        @Override
        public boolean exit() {
            // The category uid is reset to -999 before the checks are finalised. The selection is
            // cleared only after checkCategoryOrAll has run.
            selectedCategoryUid = -999;
            if (ctgLl.getVisibility() == View.VISIBLE) {
                checkCategoryOrAll(-999);
            } else {
                checkCategoryOrAll(selectedCategory2.getSdkCategory().getUid());
            }

            Globals.shared.selectedProducts.clear();

            return true;
        }

        @Override
        public void onProductPicked(Product product) {
            SdkProduct sdkProduct = product.getSdkProduct();
            // Case products (isCaseProduct == 1) go to their own screen and skip the check-record
            // lookup and the +1 counting.
            if (sdkProduct.getIsCaseProduct() == 1) {
                // 整件商品
                ActivityLauncher.openIsCaseProduct(MainActivity.this, product);
                return;
            }

            // 查看已有盘点记录
            StockTakingCheckDao stockTakingCheckDao = StockTakingCheckDao.getInstance();
            List<SdkProductCK> checks = stockTakingCheckDao.queryAllChecks("syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{sdkProduct.getSdkCategory().getUid() + "", sdkProduct.getUid() + ""});

            // checkMode 0 opens the check screen. With checkMode 1 each pick adds one to the first
            // existing record, for example an updateStock of 4 gives a qty of 5, and with no
            // record the qty is 1. Any other value does nothing.
            if (SettingsLoader.checkMode == 0) {
                openProductCheck(product, checks);
            } else if (SettingsLoader.checkMode == 1) {
                sendMessage(product.getSdkProduct().getName() + " +1");

                if (ListUtil.isNotEmpty(checks)) {
                    product.setQty(checks.get(0).getUpdateStock().add(BigDecimal.ONE));
                } else {
                    product.setQty(BigDecimal.ONE);
                }

                Globals.shared.updateProduct(product);

                onCaculateEvent(null);
            }
        }

        @Override
        public void confirm() {
            long syncUid = ctgLl.getVisibility() == View.VISIBLE ? -999 : selectedCategory2.getSdkCategory().getUid();
            StockTakingCheckDao stockTakingCheckDao = StockTakingCheckDao.getInstance();
            // Passing null, null counts only ordinary checks, not the -1/-1 records that belong to
            // check-zero.
            int checkCount = stockTakingCheckDao.countChecks(syncUid, null, null, 2);

            if (checkCount > 0) {
                ActivityLauncher.openCheckProductList(MainActivity.this, syncUid);
            } else {
                sendCode(R.string.check_car_empty);
            }
        }
    }

    class RefundMode extends BaseModeState {

        RefundMode() {
            super();
        }

        @Override
        public void enter() {
            // This does not call BaseModeState.enter. It sets its own colours and mode 2, then
            // reuses resetMainView. hangTv is hidden after that call so the refund layout keeps it
            // hidden.
            Globals.shared.currentMode = 2;
            titleBar.setBackgroundColor(ViewHelper.getColor(R.color.colorRefund));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ViewHelper.getColor(R.color.colorRefund));
                getWindow().setNavigationBarColor(ViewHelper.getColor(R.color.colorRefund));
            }

            titleTv.setText(R.string.menu_product_back);

            checkoutTv.setText(R.string.back_product_btn);

            leftIv.setImageResource(R.drawable.white_back);

            mainCarIv.setImageResource(R.drawable.main_car_refund);

            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            resetMainView();

            hangTv.setVisibility(View.GONE);
        }


    }

    class BaseModeState implements ModeState {

        @Override
        public void enter() {
            Globals.shared.currentMode = 1;

            titleBar.setBackgroundColor(ViewHelper.getColor(deadline.statebutton.R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ViewHelper.getColor(deadline.statebutton.R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(ViewHelper.getColor(deadline.statebutton.R.color.colorPrimaryDark));
            }

            titleTv.setText("");

            leftIv.setImageResource(R.drawable.main_menu);
            mainCarIv.setImageResource(R.drawable.main_car);
            hangGetIv.setVisibility(View.VISIBLE);
            // With printerMode 0 or batch printing, the button acts as quick checkout and the
            // serving area is hidden. Otherwise the serving area shows and the button hangs the
            // order.
            if (SettingsLoader.printerMode == 0 || SettingsLoader.isBatchPrint) {
                servingLl.setVisibility(View.GONE);
                hangTv.setVisibility(View.VISIBLE);
                checkoutTv.setText(R.string.quick_checkout);
            } else {
                servingLl.setVisibility(View.VISIBLE);
                hangTv.setVisibility(View.GONE);
                checkoutTv.setText(R.string.hang);
            }

            // The menu is not opened while currentState is hangAddMode.
            if (Globals.shouldShowMenu() && currentState != hangAddMode) {
                ActivityLauncher.openMenu(MainActivity.this);
            }

            resetMainView();
        }

        protected void resetMainView() {
            titleBarLeftDv.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.GONE);
            rightIv.setVisibility(View.VISIBLE);
            quickCheckoutRl.setVisibility(View.VISIBLE);
            noCodeIv.setVisibility(View.VISIBLE);
            searchIv.setVisibility(View.VISIBLE);
            rightIv.setVisibility(View.VISIBLE);
            leftIv.setVisibility(View.VISIBLE);
            carRl.setEnabled(true);


            Globals.shared.reset();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            // The category list is made visible again here, because the -999 branches elsewhere
            // treat a visible list as "no second-level category selected".
            if (ctgLl.getVisibility() == View.GONE) {
                ctgLl.setVisibility(View.VISIBLE);
            }


            if (Globals.categoryOptions.size() > 0) {
                // The first click is posted so it runs after the new adapter has been attached,
                // not during this call.
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        ctgLs.performItemClick(null, 0, 0);
                    }
                });
            }
        }

        @Override
        public boolean exit() {
            // Leaving is refused while the cart (resultPlus) has items. A false return keeps the
            // current mode.
            if (Globals.shared.sellingData.resultPlus.size() > 0) {
                sendCode(R.string.selling_warning);
                return false;
            }

            return true;
        }

        @Override
        public void onProductPicked(Product product) {
            // When stock is short, the case-product helper checks whether one unit can still be
            // supplied. The product is added only through its callback, and a false result reports
            // insufficient stock.
            if (Globals.shared.isStockEnough(product)) {
                cartManager.processProduct(product);
            } else {
                // The keyboard is hidden before the stock helper runs.
                KeyboardUtil.hide();
                CaseProductStockHelper checker = new CaseProductStockHelper(MainActivity.this, new CaseProductStockHelper.ProductReadyListener() {
                    @Override
                    public void onProductReady(Product product) {
                        cartManager.processProduct(product);
                    }
                });
                boolean hasStock = checker.checkCaseProductStock(product, BigDecimal.ONE);
                if (!hasStock) {
                    sendCode(R.string.stock_not_enough);
                }
            }
        }

        @Override
        public void confirm() {
            // Ignored while the activity is not resumed, so the cart list is never opened from a
            // paused screen.
            if (resumed) {
                if (ListUtil.isNotEmpty(Globals.shared.sellingData.resultPlus)) {
                    ActivityLauncher.openQuickShoppingCarList(MainActivity.this);
                } else {
                    sendCode(R.string.car_empty);
                }
            }
        }

    }

    class HysMode extends BaseModeState {

        HysMode() {
            super();
        }

        @Override
        public void enter() {
            // Base setup runs first, and this method then hides or replaces parts of it.
            // currentMode is set to 1 again after super.enter.
            super.enter();

            Globals.shared.currentMode = 1;
            titleTv.setText(R.string.fun_hys);

            servingLl.setVisibility(View.GONE);
            hangGetIv.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            searchIv.setVisibility(View.GONE);
            rightIv.setVisibility(View.INVISIBLE);
            rightTvClear.setVisibility(View.VISIBLE);
            qtyAmountTv.setText(CurrencyConfig.currencySymbol + "0.00");
            qtyTv.setVisibility(View.GONE);

            RelativeLayout.LayoutParams titleBarLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            titleBarLp.height = ViewHelper.getDimen(R.dimen.hye_title_bar_height);
            titleBar.setLayoutParams(titleBarLp);
        }

        @Override
        public boolean exit() {
            // The title bar height is applied before the cart check, so it changes even when exit
            // is refused.
            RelativeLayout.LayoutParams titleBarLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            titleBarLp.height = ViewHelper.getDimen(R.dimen.hye_title_bar_height);
            titleBar.setLayoutParams(titleBarLp);

            if (Globals.shared.sellingData.resultPlus.size() > 0) {
                sendCode(R.string.selling_warning);
                return false;
            }

            return true;
        }

    }

    class HangAddState extends BaseModeState {

        HangAddState() {
            super();
        }

        @Override
        public void enter() {
            // super.enter sets mode 1 and the default labels. They are overridden here with mode 6
            // and the hang-add texts.
            super.enter();

            leftIv.setImageResource(R.drawable.white_back);

            Globals.shared.currentMode = 6;
            titleTv.setText(R.string.hang_add);

            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hangTv.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }

    }

    // Shows a "+1" hint once after a product is added while a scan add is pending
    private class ScanAddHandler extends ProductAddHandler {

        @Override
        public void onProductAdded(Product product) {
            super.onProductAdded(product);
            // The flag is cleared on first use, so each pending scan produces exactly one hint
            // even if several products are added.
            if (pendingScanAdd) {
                sendMessage(product.getSdkProduct().getName() + " +1");
                pendingScanAdd = false;
            }
        }

    }


}
