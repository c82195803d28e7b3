/*
 * Adds products to the current stock-taking plan, starting from a scanned barcode or from the
 * results of screens it launches. A barcode lookup with one match goes to addProductToPlan, which
 * may first show an earlier count. It then goes to handleProductWithBatch, which sends products
 * with enabled batches to a batch selector and all others to addProductToCheck. addProductToCheck
 * either stores a check record with the quantity raised by one or opens the multi-check screen.
 * onActivityResult stores what those screens return and reports it through onProductAdded, an
 * empty hook for subclasses. currentProduct and skipBatchSelect carry state across the has-checked
 * screen round trip.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import cn.garravan.valririo.sync.entity.SyncProductBatch;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingProductBatchItem;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingCommitHelper;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.database.StockTakingPlanProductBatchStockItemTable;
import cn.valririo.www.database.StockTakingProductBatchItemTable;
import cn.valririo.www.database.TempSummaryStockTakingDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.UnitConverter;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class StockTakingActivity extends BaseActivity {

    /**
     * Product held across a launched screen: addProductToPlan sets it before opening the
     * has-checked screen, and the result for request code 137 replaces it, passes it on and resets
     * it to null.
     */
    protected Product currentProduct;
    /**
     * Saved by addProductToPlan so that the request-code 137 result can hand the same batch-select
     * choice to handleProductWithBatch.
     */
    protected boolean skipBatchSelect;

    protected StockTakingCheckDao productCkDao = StockTakingCheckDao.getInstance();
    protected TempSummaryStockTakingDao stockTakingDao = TempSummaryStockTakingDao.getInstance();

    /**
     * Chooses between paths throughout this class; only the value 1 consults the checked-stock
     * cache and earlier summary items and sets adjust types.
     */
    public int stockTakingMode;

    /**
     * Dispatches on request code, and acts only on RESULT_OK. Code 8 adds the chosen product
     * without skipping batch selection. The multi-check code stores either a batch stock item or a
     * plain check record. Code 137 resumes batch handling for the returned product. Codes 238 and
     * 239 rebuild the product and report it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                addProductToPlan(sdkProduct, false);
            }
        } else if (requestCode == PopMultiCheckActivity.Companion.getRequestCode()) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                // The extra named productBatchUid carries a whole batch object; when it is null,
                // the count is stored as a plain check record in the else branch.
                SyncProductBatch productBatch = (SyncProductBatch) data.getSerializableExtra("productBatchUid");
                if (productBatch != null) {
                    SyncStockTakingPlanProductBatchStockItem item = new SyncStockTakingPlanProductBatchStockItem();
                    item.setStockTakingPlanUid(StockTakingSession.plan.getUid());
                    item.setParticipantUid(StockTakingSession.getParticipantUid());
                    item.setProductUid(product.getSdkProduct().getUid());
                    item.setProductBatchNo(productBatch.getBatchNo());
                    item.setTakingStock(product.getQty());
                    item.setTakingStockUnitUid(product.getProductUnitUid());
                    // Converts the counted quantity from the chosen unit into the base unit of the
                    // batch's product.
                    BigDecimal baseUnitStock = UnitConverter.applyUnitExchange(productBatch.getProductUid(),
                            item.getTakingStockUnitUid(), item.getTakingStock());
                    item.setBaseUnitStock(baseUnitStock);
                    // In mode 1, the old stock comes from an earlier batch item's newStock when
                    // one exists for this product and batch number, with adjust type 2. Otherwise
                    // it comes from the batch's current stock, with adjust type 1. Other modes use
                    // the current stock and set no adjust type.
                    if (stockTakingMode == 1) {
                        List<SyncStockTakingProductBatchItem> newStockItems = StockTakingProductBatchItemTable.getInstance()
                                .query("productUid=? AND productBatchNo=?",
                                        new String[]{productBatch.getProductUid() + "", productBatch.getBatchNo()});
                        if (ListUtil.isNotEmpty(newStockItems)) {
                            item.setOldStock(newStockItems.get(0).getNewStock());
                            item.setAdjustType(2);
                        } else {
                            item.setOldStock(productBatch.getCurrentStock());
                            item.setAdjustType(1);
                        }
                    } else {
                        item.setOldStock(productBatch.getCurrentStock());
                    }
                    StockTakingPlanProductBatchStockItemTable.getInstance().replace(item);

                    StockTakingCommitHelper.buildProduct(product.getSdkProduct(), stockTakingMode);
                } else {
                    // Without a batch, the product becomes a check record tied to the session plan
                    // and participant.
                    final SdkProductCK sdk = product.productConvert2Ck(StockTakingSession.plan.getUid(),
                            StockTakingSession.getParticipantUid());
                    productCkDao.replace(sdk);
                }

                // Passes true only on this path; the other callers of onProductAdded pass false.
                onProductAdded(product, true);
            }
        } else if (requestCode == 137) {
            if (resultCode == RESULT_OK) {
                // The returned product is used for this one call and then reset to null, so a
                // later result cannot pick it up.
                currentProduct = (Product) data.getSerializableExtra("product");
                handleProductWithBatch(currentProduct.getSdkProduct(), skipBatchSelect);
                currentProduct = null;
            }
        }

        // This is a separate if, not part of the chain above, so codes 238 and 239 are checked
        // after it. A null product from buildProduct is not reported.
        if (requestCode == 238
                || requestCode == 239) {
            if (resultCode == RESULT_OK) {
                Product product = StockTakingCommitHelper.buildProduct(
                        (SdkProduct) data.getSerializableExtra("sdkProduct"),
                        stockTakingMode);
                if (product != null) {
                    onProductAdded(product, false);
                }
            }
        }
    }

    /**
     * 根据条码添加产品到盘点计划
     */
    public void handleBarcode(String barcode) {
        // A null or empty barcode does nothing, and a null cursor returns silently.
        if (TextUtils.isEmpty(barcode)) {
            return;
        }

        ProductDb productDb = ProductDb.getInstance();
        // The row count decides the path. Zero rows show the not-found dialog with error feedback,
        // one row is handled directly, and more rows open the product picker.
        Cursor cursor = productDb.searchProductsCursorDefault(barcode, 1, RamStatic.shared.sellMode);
        if (null == cursor) {
            return;
        }

        if (cursor.getCount() == 0) {
            showProductNotFound(barcode);
            KeyboardUtil.playErrorFeedback();
        } else {
            KeyboardUtil.notifySearchSuccess();

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                Product product = productDb.readDisplayProduct(cursor);
                // Case products go to their own screen and are not added. The cursor is closed
                // here because this early return skips the final close.
                if (product.getSdkProduct().getIsCaseProduct() == 1) {
                    ActivityLauncher.openIsCaseProduct(this, product);
                    cursor.close();
                    return;
                }

                // Only products inside the session scope are added, with batch selection not
                // skipped.
                if (StockTakingSession.isProductInScope(product)) {
                    addProductToPlan(product.getSdkProduct(), false);
                } else {
                    ActivityLauncher.openProductNotInScope(this, product);
                }
            } else {
                Intent i = new Intent(this, PopProductSelectActivity.class);
                i.putExtra("searchType", 1);
                i.putExtra("preBarcode", barcode);
                // For plan types other than 1, the picker also receives the session's selected
                // categories.
                if (StockTakingSession.plan.getPlanType() != 1) {
                    i.putExtra("categories", (Serializable) StockTakingSession.selectedCategoryOptions);
                }
                i.putExtra("target", 2);
                ActivityLauncher.openPopProductSelect((Context) this, i);
            }
        }
        // Closes the cursor on every path that reaches the end.
        cursor.close();
    }

    /**
     * Offers to add an unknown barcode as a new product. resumed is cleared once the dialog is
     * shown, and each dialog outcome sets it back to true. Confirming opens product add directly
     * if the login cashier passes hasAuth for the given code; otherwise an AuthDialog must succeed
     * first, and cancelling it does nothing.
     */
    protected void showProductNotFound(final String barcode) {
        WarningDialog dialog = WarningDialog.newInstanceWithMessage(
                getString(R.string.barcode_product_not_found, barcode));
        dialog.setCancelText(getString(R.string.skip));
        dialog.setOkText(getString(R.string.menu_product_add));
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                resumed = true;

                if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                    openAddProduct(barcode);
                } else {
                    AuthDialog ad = AuthDialog.newInstance(1393235727077015344L);
                    ad.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier cashier) {
                            openAddProduct(barcode);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    ad.showFromActivity(StockTakingActivity.this);
                }
            }

            @Override
            public void onCancelled() {
                resumed = true;
            }

            @Override
            public void onDismissed() {
                resumed = true;
            }
        });
        dialog.showFromActivity(this);
        resumed = false;
    }

    /**
     * Opens the product-add screen with the barcode; both confirm paths in showProductNotFound
     * call it.
     */
    protected void openAddProduct(String barcode) {
        ActivityLauncher.openProductAdd(this, barcode);
    }

    /**
     * Empty hook run after a product is counted; isFromMultiCheck is true only from the
     * multi-check result.
     */
    protected void onProductAdded(Product product, boolean isFromMultiCheck) {

    }

    /**
     * In mode 1 with no cached checked stock, an earlier count is looked up first. It searches for
     * a check record for this plan, participant and product, then for a summary item for the
     * product. A match becomes currentProduct and the has-checked screen opens, with the flag
     * saved for the 137 result. Every other case continues in handleProductWithBatch.
     */
    public void addProductToPlan(SdkProduct product, boolean skipBatchSelect) {
        if (stockTakingMode == 1) {
            BigDecimal checkStock = PopProductHasChecked.checkedStockCache.get(product.getUid());

            if (checkStock == null) {
                List<SdkProductCK> oldStockTaking = productCkDao.queryAllChecks(
                        "planUid=? AND participantUid=? AND uid=?",
                        new String[]{StockTakingSession.plan.getUid() + "", StockTakingSession.getParticipantUid() + "", product.getUid() + ""});

                if (ListUtil.isNotEmpty(oldStockTaking)) {
                    SdkProductCK productCk = oldStockTaking.get(0);
                    currentProduct = productCk.convertToProduct();
                    this.skipBatchSelect = skipBatchSelect;
                    ActivityLauncher.openProductHasChecked(this, currentProduct);
                } else {
                    List<SyncStockTakingItem> oldStockTakingItems = stockTakingDao.queryItems("productUid=?",
                            new String[]{product.getUid() + ""});

                    if (ListUtil.isNotEmpty(oldStockTakingItems)) {
                        SyncStockTakingItem oldStockTakingItem = oldStockTakingItems.get(0);
                        // Uses the summary item's newStock as the quantity. A unit uid that is
                        // non-null and nonzero is applied, and its name is looked up in
                        // RamStatic.productUnits; the name stays unset if no uid matches.
                        currentProduct = new Product(product, oldStockTakingItem.getNewStock());

                        Long unitUid = oldStockTakingItem.getTakingStockUnitUid();
                        if (unitUid != null && unitUid != 0) {
                            currentProduct.setProductUnitUid(unitUid);
                            for (SyncProductUnit u : RamStatic.productUnits) {
                                if (unitUid.longValue() == u.getUid()) {
                                    currentProduct.setProductUnitName(u.getName());
                                    break;
                                }
                            }
                        }
                        this.skipBatchSelect = skipBatchSelect;
                        ActivityLauncher.openProductHasChecked(this, currentProduct);
                    } else {
                        handleProductWithBatch(product, skipBatchSelect);
                    }
                }
            } else {
                handleProductWithBatch(product, skipBatchSelect);
            }
        } else {
            handleProductWithBatch(product, skipBatchSelect);
        }
    }

    /**
     * Any count above zero means batch handling; zero sends the product to addProductToCheck. The
     * count joins common-attribute rows flagged enableBatch=1 with enabled batch rows of this
     * product.
     */
    public void handleProductWithBatch(SdkProduct product, boolean skipBatchSelect) {
        // Count the enabled batches of this product when batch management is on
        String from = "productcommonattribute pca JOIN productBatch pb ON (pca.productUid=pb.productUid AND pb.enabled=1)";
        long enableBatch = DatabaseHelper.countRows(from, "pca.productUid=? AND pca.enableBatch=1", new String[]{product.getUid() + ""});
        if (enableBatch > 0) {
            // A cached checked stock overrides the product's stock before either selector opens.
            BigDecimal checkStock = PopProductHasChecked.checkedStockCache.get(product.getUid());
            if (checkStock != null) {
                product.setStock(checkStock);
            }

            // Uses the add selector when batch selection is not skipped and checkMode is nonzero;
            // otherwise it uses the edit selector.
            if (!skipBatchSelect && SettingsLoader.checkMode != 0) {
                ActivityLauncher.openBatchAddSelector(this, product, stockTakingMode);
            } else {
                ActivityLauncher.openBatchEditSelector(this, product, stockTakingMode);
            }
        } else {
            addProductToCheck(product, skipBatchSelect);
        }
    }


    /**
     * Splits on the same condition as handleProductWithBatch. The add path looks up an earlier
     * count, raises it by one, stores the record at once and reports it. The other path only
     * prepares a product and opens the multi-check screen.
     */
    public void addProductToCheck(SdkProduct product, boolean skipBatchSelect) {
        Product p = new Product(product, null);

        if (!skipBatchSelect && SettingsLoader.checkMode != 0) {
            List<SdkProductCK> oldStockTaking = productCkDao.queryAllChecks(
                    "planUid=? AND participantUid=? AND uid=?",
                    new String[]{StockTakingSession.plan.getUid() + "", StockTakingSession.getParticipantUid() + "", product.getUid() + ""});

            boolean fromDb = false;
            if (ListUtil.isNotEmpty(oldStockTaking)) {
                SdkProductCK productCk = oldStockTaking.get(0);
                // A stored check record comes first: its quantity plus one, so 3 becomes 4.
                p = productCk.convertToProduct();

                p.setQty(p.getQty().add(BigDecimal.ONE));
                fromDb = true;
            }


            // With no stored record in mode 1, a cached checked stock seeds the count as the cache
            // plus one, so a cache of 5 gives 6. Adjust type is 2 if any summary item exists for
            // the product and 1 otherwise, even when the cache is empty.
            if (stockTakingMode == 1 && !fromDb) {
                BigDecimal checkStock = PopProductHasChecked.checkedStockCache.get(product.getUid());
                if (checkStock != null) {
                    product.setStock(checkStock);
                    p = new Product(product, checkStock.add(BigDecimal.ONE));
                    fromDb = true;
                }

                List<SyncStockTakingItem> oldStockTaking2 = stockTakingDao.queryItems(
                        "productUid=?",
                        new String[]{product.getUid() + ""});
                if (ListUtil.isNotEmpty(oldStockTaking2)) {
                    p.setAdjustType(2);
                } else {
                    p.setAdjustType(1);
                }
            }

            // When nothing earlier is found, this first scan counts as 1.
            if (!fromDb) {
                p.setQty(BigDecimal.ONE);
            }
            // A missing or zero unit falls back to the product's base unit, but only when that
            // unit has a sync unit.
            if (p.getProductUnitUid() == null || p.getProductUnitUid() == 0) {
                SdkProductUnit baseUnit = product.getBaseUnit();
                if (baseUnit != null && baseUnit.getSyncProductUnit() != null) {
                    p.setProductUnitUid(baseUnit.getSyncProductUnit().getUid());
                    p.setProductUnitName(baseUnit.getSyncProductUnit().getName());
                }
            }

            // The record is stored under the session plan and participant before onProductAdded
            // receives false.
            final SdkProductCK sdk = p.productConvert2Ck(StockTakingSession.plan.getUid(),
                    StockTakingSession.getParticipantUid());
            productCkDao.replace(sdk);

            onProductAdded(p, false);
        } else {
            // Here the quantity is not raised. The multi-check screen gets one of three products:
            // the stored record; in mode 1, a product seeded with the cached stock; or the product
            // built with a null second argument.
            List<SdkProductCK> oldStockTaking = productCkDao.queryAllChecks(
                    "planUid=? AND participantUid=? AND uid=?",
                    new String[]{StockTakingSession.plan.getUid() + "", StockTakingSession.getParticipantUid() + "", product.getUid() + ""});

            if (ListUtil.isNotEmpty(oldStockTaking)) {
                SdkProductCK productCk = oldStockTaking.get(0);
                p = productCk.convertToProduct();
            } else {
                if (stockTakingMode == 1) {
                    BigDecimal checkStock = PopProductHasChecked.checkedStockCache.get(product.getUid());
                    if (checkStock != null) {
                        product.setStock(checkStock);
                        p = new Product(product, checkStock);
                    }

                    List<SyncStockTakingItem> oldStockTaking2 = stockTakingDao.queryItems(
                            "productUid=?",
                            new String[]{product.getUid() + ""});
                    if (ListUtil.isNotEmpty(oldStockTaking2)) {
                        p.setAdjustType(2);
                    } else {
                        p.setAdjustType(1);
                    }
                }
            }
            ActivityLauncher.openMultiCheckSimple(this, p, stockTakingMode);
        }


    }

}
