/*
 * Downloads the chosen server tables page by page, one table after another, and stores each page
 * in the local SQLite table of the same name. sync turns a list of synced classes into a table
 * list without repeats and starts an instance. The instance registers on the event bus, sends one
 * page request and waits for the answer event whose tag carries its own prefix. Each answer is
 * written on the shared executor, which then moves the cursor (table index and page start) and
 * sends the next request, so each instance has only one page in flight. When the tables run out or
 * a page fails, finish unregisters, reloads some in-memory copies on success, and posts the final
 * progress.
 */
package cn.valririo.www.http;

import android.content.ContentValues;

import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncChargeRuleGiftItem;
import cn.garravan.valririo.sync.entity.SyncCustomerManagement;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule;
import cn.garravan.valririo.sync.entity.SyncCustomerPointRule;
import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.garravan.valririo.sync.entity.SyncCustomerTagGroup;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.garravan.valririo.sync.entity.SyncIBoxPayConfig;
import cn.garravan.valririo.sync.entity.SyncLabelPrintingTemplate;
import cn.garravan.valririo.sync.entity.SyncNotification;
import cn.garravan.valririo.sync.entity.SyncPassProduct;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductBatch;
import cn.garravan.valririo.sync.entity.SyncProductColorSizeBase;
import cn.garravan.valririo.sync.entity.SyncProductColorSizeGroup;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.garravan.valririo.sync.entity.SyncProductReminder;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncProductUnitExchange;
import cn.garravan.valririo.sync.entity.SyncPromotionCoupon;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.garravan.valririo.sync.entity.SyncPromotionRule;
import cn.garravan.valririo.sync.entity.SyncRestaurantArea;
import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.garravan.valririo.sync.entity.SyncShoppingCardBasis;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.garravan.valririo.sync.entity.SyncUserConfig;
import cn.garravan.valririo.sync.entity.SyncUserCustomerAttribute;
import cn.garravan.valririo.sync.entity.SyncUserFixedPayMethod;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import cn.garravan.valririo.sync.entity.SyncUserPrinter;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.BaseDao;
import cn.valririo.www.database.DataManager;
import cn.valririo.www.database.ProductAttributePackageDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.HangReceiptStore;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.SdkRestaurantAreaDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkGiftPackage;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProducer;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttributeForClothing;
import cn.valririo.www.vo.SdkProductTagMapping;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRecommenDationRule;
import cn.valririo.www.vo.SdkSupplier;
import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The master-data sync after sign-in (and the manual sync): each synced table is fetched from the
 * server in pages and written to the local table of the same name. Progress is posted as
 * ProgressEvent: 0 to 99 while tables arrive, 100 when every table is written, -1 on failure.
 */
public class FirstApiSync {

    /** Server path that answers one page of a table's rows: {table, limitStart, limitSize}. */
    private static final String SYNC_PATH = "pos/v1/sync/queryTable";

    /**
     * A page that returns exactly this many rows makes the next request continue the same table at
     * limitStart plus this; a shorter page, including an empty one, ends the table.
     */
    private static final int PAGE_SIZE = 1000;

    /**
     * Each run's tag adds a nanoTime stamp to this prefix, and each request's tag then adds the
     * table name.
     */
    private static final String TAG = "FirstApiSync-";

    /** Synced class → the local tables filled for it. */
    private static final Map<Class, String[]> TABLES = new LinkedHashMap<>();

    /**
     * These three lists, in this order, form the class list when sync is given null, and getTables
     * keeps that order, so product tables are fetched first and user tables last.
     */
    private static final List<Class> PRODUCT_CLASSES = Arrays.<Class>asList(
            SdkCategory.class, SdkCategoryOption.class, SdkProduct.class, SyncProductUnit.class,
            SyncProductUnitExchange.class, SyncProductBatch.class, SyncProductCommonAttribute.class,
            SyncProductCustomerPrice.class, SyncProductColorSizeBase.class, SyncProductColorSizeGroup.class,
            SyncProductAttributePackage.class, SdkProductAttribute.class, SdkProductTagMapping.class,
            SyncProductReminder.class, SyncCate.class, SdkCaseProductItemForRetail.class, SdkProductBrand.class,
            SdkProductAttributeForClothing.class, SdkSupplier.class, SyncDiscardReason.class);

    private static final List<Class> PROMOTION_CLASSES = Arrays.<Class>asList(
            SyncPromotionRule.class, SyncPromotionCoupon.class, SdkPromotionComboGroup.class,
            SdkPromotionCombo.class, SyncPromotionOptionPackage.class, SyncPassProduct.class,
            SyncCustomerPointRule.class, SyncCustomerPointExchangeRule.class,
            SyncCustomerPointExchangeAmount.class, SyncShoppingCardRule.class, SyncShoppingCardBasis.class,
            SyncChargeRuleGiftItem.class, SdkGiftPackage.class, SdkRecommenDationRule.class);

    private static final List<Class> USER_CLASSES = Arrays.<Class>asList(
            SdkCashier.class, SdkGuider.class, SyncUserOption.class, SyncUserOptionExt.class,
            SyncUserConfig.class, SyncUserCustomerAttribute.class, SyncUserFixedPayMethod.class,
            SyncLabelPrintingTemplate.class, SyncRestaurantArea.class, SyncCustomerTag.class,
            SyncCustomerTagGroup.class, SyncCustomerManagement.class, SyncApiConfig.class,
            SyncIBoxPayConfig.class, SyncNotification.class, SdkSyncIncomeExpenseStyle.class, SdkProducer.class,
            SyncUserPrinter.class, SyncUserTicketTagGroup.class, SyncUserTicketTag.class, SyncSecondScreenAD.class);

    static {
        // The order of this linked map does not decide the fetch order; getTables walks the
        // caller's class list and only looks the names up here.
        TABLES.put(SdkCategory.class, new String[]{"category"});
        TABLES.put(SdkCategoryOption.class, new String[]{"categoryOption"});
        // One class can fill several tables, and each is fetched by its own name. Only the table
        // named product is decoded into SdkProduct objects; the other two arrive as plain JSON
        // rows.
        TABLES.put(SdkProduct.class, new String[]{"product", "productoption", "productextbarcodes"});
        TABLES.put(SyncProductUnit.class, new String[]{"productUnit"});
        TABLES.put(SyncProductUnitExchange.class, new String[]{"productUnitExchange"});
        TABLES.put(SyncProductBatch.class, new String[]{"productBatch"});
        TABLES.put(SyncProductCommonAttribute.class, new String[]{"productcommonattribute"});
        TABLES.put(SyncProductCustomerPrice.class, new String[]{"productcustomerprice"});
        TABLES.put(SyncProductColorSizeBase.class, new String[]{"productColorSizeBase"});
        TABLES.put(SyncProductColorSizeGroup.class, new String[]{"productColorSizeGroup", "productColorSize"});
        TABLES.put(SyncProductAttributePackage.class, new String[]{"productAttributePackage"});
        TABLES.put(SdkProductAttribute.class, new String[]{"productattribute", "productattributemapping"});
        TABLES.put(SdkProductTagMapping.class, new String[]{"productTag", "productTagMapping"});
        TABLES.put(SyncProductReminder.class, new String[]{"productReminder"});
        TABLES.put(SyncCate.class, new String[]{"productCate"});
        TABLES.put(SdkCaseProductItemForRetail.class, new String[]{"caseProductItem"});
        TABLES.put(SdkProductBrand.class, new String[]{"productBrand"});
        TABLES.put(SdkProductAttributeForClothing.class, new String[]{"productAttributeForClothing"});
        TABLES.put(SdkSupplier.class, new String[]{"supplier"});
        TABLES.put(SyncDiscardReason.class, new String[]{"discardReason"});

        // Each table here is its own paged request and is written as generic JSON rows.
        TABLES.put(SyncPromotionRule.class, new String[]{"promotionrule", "promotionCashBack", "promotiongift",
                "promotionproductdiscount", "promotionproductredemption", "promotionproductredemptiongroup",
                "promotionproductredemptionnew", "PromotionGradientDiscount", "promotionGradientDiscountItem",
                "promotionsecondproducthalfpricegroup", "promotionsecondproducthalfprice",
                "promotionrulecustomercategory", "PromotionProductSelectionRuleItem", "scenemarketingrule",
                "scenemarketingproductselectionruleitem", "cashcouponrule"});
        TABLES.put(SyncPromotionCoupon.class, new String[]{"promotionCoupon"});
        TABLES.put(SdkPromotionComboGroup.class, new String[]{"promotionComboGroup"});
        TABLES.put(SdkPromotionCombo.class, new String[]{"promotioncombo"});
        TABLES.put(SyncPromotionOptionPackage.class, new String[]{"promotionoptionpackage"});
        TABLES.put(SyncPassProduct.class, new String[]{"passproduct", "passProductPromotion"});
        // Table names keep their mixed case as given; they are sent to the server and used for the
        // local table and column lookup exactly as written.
        TABLES.put(SyncCustomerPointRule.class, new String[]{"customerpointrule", "CategoryPointRule",
                "CustomerPointExchangeProduct", "pointexchangerule", "customercategorypointmultiple",
                "customerdayrule", "categorymultiplerule"});
        TABLES.put(SyncCustomerPointExchangeRule.class, new String[]{"CustomerPointExchangeRule"});
        TABLES.put(SyncCustomerPointExchangeAmount.class, new String[]{"CustomerPointExchangeAmount"});
        TABLES.put(SyncShoppingCardRule.class, new String[]{"shoppingcardrule"});
        TABLES.put(SyncShoppingCardBasis.class, new String[]{"shoppingcardbasis"});
        TABLES.put(SyncChargeRuleGiftItem.class, new String[]{"chargerule", "chargeRuleGiftItem"});
        TABLES.put(SdkGiftPackage.class, new String[]{"giftPackage"});
        TABLES.put(SdkRecommenDationRule.class, new String[]{"recommendationRule", "recommendationProduct",
                "recommendationCriteria"});

        TABLES.put(SdkCashier.class, new String[]{"cashier"});
        TABLES.put(SdkGuider.class, new String[]{"guider"});
        TABLES.put(SyncUserOption.class, new String[]{"userOption"});
        TABLES.put(SyncUserOptionExt.class, new String[]{"userOptionExt"});
        TABLES.put(SyncUserConfig.class, new String[]{"userconfig"});
        TABLES.put(SyncUserCustomerAttribute.class, new String[]{"UserCustomerAttribute"});
        TABLES.put(SyncUserFixedPayMethod.class, new String[]{"userFixedPayMethod"});
        TABLES.put(SyncLabelPrintingTemplate.class, new String[]{"labelPrintTemplate"});
        TABLES.put(SyncRestaurantArea.class, new String[]{"restaurantArea"});
        TABLES.put(SyncCustomerTag.class, new String[]{"customertag"});
        TABLES.put(SyncCustomerTagGroup.class, new String[]{"customertaggroup"});
        TABLES.put(SyncCustomerManagement.class, new String[]{"customerManagement"});
        TABLES.put(SyncApiConfig.class, new String[]{"apiConfig"});
        TABLES.put(SyncIBoxPayConfig.class, new String[]{"iboxPayConfig"});
        TABLES.put(SyncNotification.class, new String[]{"notification"});
        TABLES.put(SdkSyncIncomeExpenseStyle.class, new String[]{"incomeExpenseStyle"});
        TABLES.put(SdkProducer.class, new String[]{"producer"});
        TABLES.put(SyncUserPrinter.class, new String[]{"userPrinter"});
        TABLES.put(SyncUserTicketTagGroup.class, new String[]{"userTicketTagGroup"});
        TABLES.put(SyncUserTicketTag.class, new String[]{"userTicketTag"});
        TABLES.put(SyncSecondScreenAD.class, new String[]{"secondScreenAD"});
    }

    /**
     * Returned without copying; since the lists come from Arrays.asList, add and remove throw
     * UnsupportedOperationException.
     */
    public static List<Class> getProductClasses() {
        return PRODUCT_CLASSES;
    }

    public static List<Class> getPromotionClasses() {
        return PROMOTION_CLASSES;
    }

    public static List<Class> getUserClasses() {
        return USER_CLASSES;
    }

    /** The local tables that the given synced classes fill. */
    public static List<String> getTables(List<? extends Class> classes) {
        // A linked set keeps first-seen order and drops repeats, so a class listed twice, or two
        // classes sharing a table, fetch that table once; classes with no entry in TABLES add
        // nothing. Example: [SdkProduct, SdkCategory, SdkProduct] gives product, productoption,
        // productextbarcodes, category.
        Set<String> tables = new LinkedHashSet<>();
        for (Class c : classes) {
            String[] names = TABLES.get(c);
            if (names != null) {
                tables.addAll(Arrays.asList(names));
            }
        }
        return new ArrayList<>(tables);
    }

    /**
     * Fetches the tables of the given classes (null: every synced class) and writes them locally.
     * With clearTables each table is emptied before its first page is written. The account's name
     * is sent with every request; null sends the signed-in account's default parameters only.
     * Returns at once; the outcome arrives as ProgressEvent.
     */
    public static void sync(ValririoAccount account, boolean clearTables, List<? extends Class> classes) {
        // A null list means every synced class; an empty list yields no tables, so the run posts 0
        // and then 100 at once, without sending any request.
        List<Class> all = new ArrayList<>();
        if (classes == null) {
            all.addAll(PRODUCT_CLASSES);
            all.addAll(PROMOTION_CLASSES);
            all.addAll(USER_CLASSES);
        } else {
            all.addAll(classes);
        }
        // Copied so that the account name and the per-page keys never touch the shared default
        // parameters; each page copies this map again.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        if (account != null) {
            params.put("account", account.getAccount());
        }
        new FirstApiSync(getTables(all), clearTables, params).start();
    }

    private final List<String> tables;
    private final boolean clearTables;
    private final Map<String, Object> params;
    /**
     * The nanoTime stamp gives each run its own tag, so when two runs share the bus, each takes
     * only the answers to its own requests.
     */
    private final String tag = TAG + System.nanoTime() + "-";
    /**
     * The run's cursor: tableIndex points into tables and pageStart is the row offset within that
     * table; both move only after a page is written.
     */
    private int tableIndex;
    private int pageStart;

    private FirstApiSync(List<String> tables, boolean clearTables, Map<String, Object> params) {
        this.tables = tables;
        this.clearTables = clearTables;
        this.params = params;
    }

    private void start() {
        // Registered before the first request goes out, so the instance is listening before any
        // answer can arrive.
        BusProvider.getInstance().register(this);
        postProgress(0);
        requestPage();
    }

    /** Asks for the next page of the current table, or finishes when every table is written. */
    private void requestPage() {
        // Reached at the start when there are no tables, and after the last table's final short
        // page.
        if (tableIndex >= tables.size()) {
            finish(100);
            return;
        }
        String table = tables.get(tableIndex);
        Map<String, Object> pageParams = new HashMap<>(params);
        pageParams.put("table", table);
        // Example: for a table of 2500 rows the requests carry limitStart 0, 1000 and 2000; the
        // last returns 500 rows, which ends the table.
        pageParams.put("limitStart", pageStart);
        pageParams.put("limitSize", PAGE_SIZE);
        // The result class decides how the answer is parsed: product rows go straight to ProductDb
        // as SdkProduct objects, and every other table comes back as raw JSON objects that are
        // mapped column by column.
        Class resultClass = "product".equals(table) ? SdkProduct[].class : JsonObject[].class;
        ApiRequest request = new ApiRequest<>(HttpConfig.buildUrl(HttpConfig.apiRoot, SYNC_PATH), pageParams,
                resultClass, tag + table);
        RequestQueue.getRequestQueue().add(request);
    }

    @Subscribe
    public void onHttpRespond(final ApiRespondData data) {
        // Answers that belong to other runs or other requests on the bus are ignored.
        if (data.getTag() == null || !data.getTag().startsWith(tag)) {
            return;
        }
        // One failed page ends the whole run with -1; tables already written stay as they are, and
        // the remaining tables are not fetched.
        if (!data.isSuccess()) {
            Logger.debug("FirstApiSync failed: " + data.getTag() + " " + data.getAllErrorMessage());
            finish(-1);
            return;
        }
        // Rows are written off the main thread, which delivers the answers.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null result counts as zero rows, which ends the current table like any
                    // short page.
                    Object[] rows = (Object[]) data.getResult();
                    int count = rows == null ? 0 : rows.length;
                    writePage(tables.get(tableIndex), rows);
                    if (count == PAGE_SIZE) {
                        pageStart += PAGE_SIZE;
                    } else {
                        tableIndex++;
                        pageStart = 0;
                        // Progress counts whole tables. Example with 3 tables: 33 after the first
                        // and 66 after the second; the third would give 100 but is held at 99, so
                        // only finish posts 100, after the caches are reloaded.
                        postProgress(Math.min(99, tableIndex * 100 / tables.size()));
                    }
                    // The next request goes out only after this page is written, so one run never
                    // writes two pages at the same time.
                    requestPage();
                } catch (RuntimeException e) {
                    Logger.debug("FirstApiSync write failed: " + e);
                    finish(-1);
                }
            }
        });
    }

    private void writePage(String table, Object[] rows) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if ("product".equals(table)) {
            // Clearing happens only with the table's first page, so later pages add to the table
            // instead of wiping the earlier ones.
            if (clearTables && pageStart == 0) {
                db.delete(table, null, null);
            }
            if (rows != null && rows.length > 0) {
                // The product table is cleared and filled through ProductDb, outside this method's
                // own transaction.
                ProductDb.getInstance().insertProducts((SdkProduct[]) rows, 0, true);
            }
            return;
        }
        // Only the local table's columns are stored; server fields without a matching column are
        // dropped.
        List<String> columns = BaseDao.columnsOf(table);
        // The whole page, including the clearing done on the first page, commits or rolls back as
        // one.
        db.beginTransaction();
        try {
            if (clearTables && pageStart == 0) {
                db.delete(table, null, null);
            }
            if (rows != null) {
                for (Object row : rows) {
                    ContentValues values = toValues((JsonObject) row, columns);
                    // A row with none of the table's columns has nothing to store.
                    if (values.size() > 0) {
                        // replace inserts the row, or overwrites an existing row that has the same
                        // unique key, so a sync without clearing does not duplicate rows in tables
                        // that have such a key.
                        db.replace(table, null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The row's fields that have a column of the same name; objects and lists are kept as JSON. */
    private static ContentValues toValues(JsonObject row, List<String> columns) {
        // Example with columns id, enable, ext, name and row {"id":5,"enable":true,"ext":{"a":1}}:
        // id gets "5", enable gets 1, ext gets the text {"a":1}, and name is left out because the
        // row lacks it, so that column gets its default.
        ContentValues values = new ContentValues();
        for (String column : columns) {
            if (!row.has(column)) {
                continue;
            }
            JsonElement value = row.get(column);
            if (value.isJsonNull()) {
                // An explicit JSON null stores NULL, unlike a missing field, which is not set at
                // all.
                values.putNull(column);
            } else if (value.isJsonPrimitive()) {
                if (value.getAsJsonPrimitive().isBoolean()) {
                    // Booleans become 1 or 0; numbers and strings are both put as text, and SQLite
                    // converts them by the column's type.
                    values.put(column, value.getAsBoolean() ? 1 : 0);
                } else {
                    values.put(column, value.getAsString());
                }
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    private void finish(int progress) {
        // Unregistered first, so no further answers reach this run, whether it ends in success or
        // failure; each cache below is reloaded only on 100, and only when the run included the
        // table it reads.
        BusProvider.getInstance().unregister(this);
        // The kitchen printers are kept in memory; a sync that brought them in reloads them.
        if (progress == 100 && tables.contains("userPrinter")) {
            RamStatic.userPrinters = DataManager.getInstance().queryUserPrinters();
        }
        // And the products' tag packages (a product with a package of type 3 or more opens the tag choice).
        if (progress == 100 && tables.contains("productAttributePackage")) {
            RamStatic.productAttributePackages = ProductAttributePackageDao.getInstance().queryPackages(null, null);
        }
        // So are the shop's options (tax and service fee rates, order rounding) that every sale's
        // discount calculation reads.
        if (progress == 100 && tables.contains("userOption")) {
            SettingsLoader.loadTicketTemplates();
            RamStatic.applyUserOptions(RamStatic.userOption);
        }
        // And the restaurant areas with their tables that sales are hung on, with the hung orders.
        if (progress == 100 && tables.contains("restaurantArea")) {
            RamStatic.sdkRestaurantAreas = SdkRestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});
            // Hung receipts are loaded only when at least one area of type 0, or without a type,
            // exists.
            if (RamStatic.sdkRestaurantAreas.size() > 0) {
                HangReceiptStore.getInstance().loadHangReceipts();
            }
        }
        // And the damage/loss reasons offered when stock is written off.
        if (progress == 100 && tables.contains("discardReason")) {
            RamStatic.syncDiscardReasons = cn.valririo.www.database.DiscardReasonDao.getInstance().query("enable=?", new String[]{"1"});
        }
        // Posted last, so a listener that sees 100 already finds the reloaded in-memory copies.
        postProgress(progress);
    }

    private static void postProgress(int progress) {
        // Posted on the calling thread: the caller of sync for the first 0, the thread delivering
        // a failed answer for -1, and the executor for progress after a written page.
        ProgressEvent event = new ProgressEvent();
        event.setProgress(progress);
        BusProvider.getInstance().post(event);
    }
}
