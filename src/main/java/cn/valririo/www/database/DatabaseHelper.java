package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.http.FirstApiSync;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Opens the local database once and creates every table through each DAO's own createTable. The
 * handle is never closed, so the handles the DAOs keep stay valid across a reset.
 */
public class DatabaseHelper {

    private static final String DATABASE_NAME = "pos.db";

    /** Suffix of the copy that startTableSync keeps until endTableSync. */
    private static final String SYNC_BACKUP_SUFFIX = "_syncBackup";

    private static SQLiteDatabase database;

    /** Sync entity classes waiting for the next FirstApiSync.sync (manual sync, upgrade). */
    public static final List<Class> syncClasses = new ArrayList<>();

    /** Tables between startTableSync and endTableSync. */
    public static final Set<String> syncingTables = new HashSet<>();

    /** Time of the last completed sync; 0 makes the next sync start from the beginning. */
    public static long lastSyncTime;

    /** Whether the last manual sync failed. */
    private static boolean syncFailed;

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            File file = RequestQueue.getContext().getDatabasePath(DATABASE_NAME);
            file.getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(file.getPath(), null);
            createTables();
        }
        return database;
    }

    /** Creates every table that does not exist yet, e.g. after resetDatabase. */
    public static synchronized void initDatabase() {
        getDatabase();
        createTables();
    }

    /** Drops every table; initDatabase creates them again. */
    public static synchronized void resetDatabase() {
        for (String table : listTables()) {
            getDatabase().execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
        syncingTables.clear();
        BaseDao.forgetColumns();
    }

    /** Empties every table of the signed-in account; the tables stay. */
    public static synchronized void clearAccountTables() {
        for (String table : listTables()) {
            clearTable(table);
        }
    }

    public static void clearTable(String table) {
        getDatabase().delete(table, null, null);
    }

    public static boolean tableExists(String table) {
        Cursor cursor = getDatabase().rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** Number of rows of table (or join) that match selection; a null or empty selection counts all. */
    public static long countRows(String table, String selection, String[] selectionArgs) {
        String sql = "SELECT COUNT(*) FROM " + table + (selection == null || selection.isEmpty() ? "" : " WHERE " + selection);
        Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Tickets saved locally and not yet uploaded: sentState 1 (new) or 5 (changed after upload). */
    public static long getUnuploadedTicketCount() {
        return countRows("ticket", "sentState IN (1,5)", null);
    }

    /**
     * Keeps a copy of the table's rows until endTableSync, so rollbackTableSync can put them back
     * after a failed sync.
     */
    public static synchronized void startTableSync(String table) {
        SQLiteDatabase db = getDatabase();
        db.execSQL("DROP TABLE IF EXISTS `" + table + SYNC_BACKUP_SUFFIX + "`");
        db.execSQL("CREATE TABLE `" + table + SYNC_BACKUP_SUFFIX + "` AS SELECT * FROM `" + table + "`");
        syncingTables.add(table);
    }

    /** Puts back the rows kept by startTableSync. */
    public static synchronized void rollbackTableSync(String table) {
        if (!tableExists(table + SYNC_BACKUP_SUFFIX)) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            db.execSQL("INSERT INTO `" + table + "` SELECT * FROM `" + table + SYNC_BACKUP_SUFFIX + "`");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Ends the table's sync and drops the copy kept by startTableSync. */
    public static synchronized void endTableSync(String table) {
        getDatabase().execSQL("DROP TABLE IF EXISTS `" + table + SYNC_BACKUP_SUFFIX + "`");
        syncingTables.remove(table);
    }

    /** Marks the tables of the chosen sync classes as syncing. */
    public static synchronized void prepareManualSync() {
        syncingTables.addAll(FirstApiSync.getTables(syncClasses));
    }

    /** Downloads the chosen classes again, replacing their rows; the result comes as ProgressEvent. */
    public static void startManualSync() {
        FirstApiSync.sync(null, true, new ArrayList<>(syncClasses));
    }

    /** After a successful manual sync: the chosen classes are done and the sync time is now. */
    public static synchronized void finishManualSync() {
        syncClasses.clear();
        lastSyncTime = System.currentTimeMillis();
    }

    public static void setVersion(int version) {
        getDatabase().setVersion(version);
    }

    public static void setSyncFailed(boolean failed) {
        syncFailed = failed;
    }

    private static List<String> listTables() {
        List<String> tables = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name<>'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tables;
    }

    /** Runs every DAO's own CREATE TABLE IF NOT EXISTS. */
    private static void createTables() {
        // These four tables are also in the promotion engine's schema; the app's wider column set
        // has to be created before the engine's statements run (CustomerPassProductDao runs some).
        PassProductCostDao.getInstance().createTable();
        PromotionComboGroupDao.getInstance().createTable();
        PromotionComboGroupManager.getInstance().createTable();
        CustomerPointExchangeAmountDao.getInstance().createTable();
        ProductDb.getInstance().createTables();
        AiCalculateRodsDao.getInstance().createTable();
        CaseProductItemDao.getInstance().createTable();
        CashierDao.getInstance().createTable();
        CashierDataDao.getInstance().createTable();
        CategoryDao.getInstance().createTable();
        ChargeRuleDao.getInstance().createTable();
        ChargeRuleGiftDao.getInstance().createTable();
        CheckHistoryDao.getInstance().createTable();
        CreateCouponDao.getInstance().createTable();
        CustomerCache.getInstance().createTable();
        CustomerPassProductDao.getInstance().createTable();
        CustomerTagDao.getInstance().createTable();
        CustomerTagManager.getInstance().createTable();
        DataManager.getInstance().createTable();
        DbHelper.getInstance().createTable();
        DiscardReasonDao.getInstance().createTable();
        GiftPackageDao.getInstance().createTable();
        GuiderDao.getInstance().createTable();
        UserTicketTagDao.getInstance().createTable();
        HangOrderItemDao.getInstance().createTable();
        HangReceiptStore.getInstance().createTable();
        IBoxPayConfigDao.getInstance().createTable();
        IncomeExpenseRecordDao.getInstance().createTable();
        IncomeExpenseStyleDao.getInstance().createTable();
        LabelPrintTemplateDao.getInstance().createTable();
        LabelPrinterDbManager.getInstance().createTable();
        LocalDatabase.getInstance().createTable();
        LogisticsOrderDistributionInfoDao.getInstance().createTable();
        MsgStatusDao.getInstance().createTable();
        NeedAllocationOrderDao.getInstance().createTable();
        NeedAllocationOrderItemDao.getInstance().createTable();
        NotificationDao.getInstance().createTable();
        NutrientDao.getInstance().createTable();
        OrderDataManager.getInstance().createTable();
        PackageLabelModeDao.getInstance().createTable();
        ParticipantStockTakingDao.getInstance().createTable();
        PassProductPromotionDb.getInstance().createTable();
        PaymentConfigManager.getInstance().createTable();
        PointExchangeRuleDao.getInstance().createTable();
        ProducerRepository.getInstance().createTable();
        ProductAttributeDao.getInstance().createTable();
        ProductAttributeDao2.getInstance().createTable();
        ProductAttributeForClothingDao.getInstance().createTable();
        ProductAttributePackageDao.getInstance().createTable();
        ProductBrandDao.getInstance().createTable();
        ProductCkDao.getInstance().createTable();
        ProductColorSizeBaseDao.getInstance().createTable();
        ProductColorSizeDao.getInstance().createTable();
        ProductColorSizeGroupDao.getInstance().createTable();
        ProductCommonAttributeDao.getInstance().createTable();
        ProductCustomerPriceDao.getInstance().createTable();
        ProductDao.getInstance().createTable();
        ProductExtBarcodeDao.getInstance().createTable();
        ProductImageDao.getInstance().createTable();
        ProductReminderDao.getInstance().createTable();
        ProductTagMappingDao.getInstance().createTable();
        ProductUnitExchangeDb.getInstance().createTable();
        PromotionCouponDao.getInstance().createTable();
        PromotionRuleDao.getInstance().createTable();
        RecommendationCriteriaDao.getInstance().createTable();
        RecommendationProductDao.getInstance().createTable();
        RecommendationRuleDao.getInstance().createTable();
        SdkRestaurantAreaDao.getInstance().createTable();
        SdkUsbInfoDao.getInstance().createTable();
        SecondScreenADDao.getInstance().createTable();
        SelfOrderRepository.getInstance().createTable();
        SelfServiceOrderItemAttributeSqlDao.getInstance().createTable();
        SelfServiceOrderItemSqlDao.getInstance().createTable();
        ShopDataManager.getInstance().createTable();
        ShoppingCardBasisDao.getInstance().createTable();
        ShoppingCardDao.getInstance().createTable();
        StockTakingCheckDao.getInstance().createTable();
        StockTakingPlanProductBatchAdjustStockItemTable.getInstance().createTable();
        StockTakingPlanProductBatchStockItemTable.getInstance().createTable();
        StockTakingProductBatchItemTable.getInstance().createTable();
        StoreCommitmentTable.getInstance().createTable();
        StoreInfoTable.getInstance().createTable();
        SupplierTable.getInstance().createTable();
        SyncCustomerManagementDao.getInstance().createTable();
        SyncDao.getInstance().createTable();
        TempParticipantStockTakingDao.getInstance().createTable();
        TempProductDao.getInstance().createTable();
        TempStockTakingAdjustDao.getInstance().createTable();
        TempSummaryStockTakingDao.getInstance().createTable();
        ThirdPartyPaymentDao.getInstance().createTable();
        TicketDao.getInstance().createTable();
        TicketExtDao.getInstance().createTable();
        TicketItemDao.getInstance().createTable();
        TicketUsedCouponDao.getInstance().createTable();
        UnpackRecordDao.getInstance().createTable();
        UserConfigDao.getInstance().createTable();
        UserCustomerAttributeDao.getInstance().createTable();
        UserFixedPayMethodDao.getInstance().createTable();
        UserOptionDao.getInstance().createTable();
        UserOptionExtDao.getInstance().createTable();
        // The promotion engine reads the same database; the tables only it reads are created by it.
        cn.garravan.valririo.checkout.db.promotion.BaseDao.initialize(database);
    }
}
