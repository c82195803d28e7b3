/*
 * Holds stock-taking adjustments in a temporary summary table with one row per product, and reads
 * them back joined with product data. insertAdjusts writes a batch in one transaction and hands
 * each adjustment's batch items to StockTakingProductBatchItemTable. countByCategory and
 * queryByCategoryUids read these rows joined to product. queryByCategoryUids also joins unit and
 * batch tables to build the cursor that the stock-taking screens read. createTable must run before
 * any insert or query, because the table is created only there. All methods share the single db
 * handle held by the singleton.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncStockTakingItemAdjust;
import cn.garravan.valririo.sync.entity.SyncStockTakingProductBatchItem;

import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

public class TempStockTakingAdjustDao {

    private static TempStockTakingAdjustDao instance;

    /**
     * Captured when the singleton is built; createTable replaces it, so the methods called after
     * createTable use the current database.
     */
    private SQLiteDatabase db = DatabaseHelper.getDatabase();

    private TempStockTakingAdjustDao() {
    }

    public synchronized static TempStockTakingAdjustDao getInstance() {
        if (instance == null) {
            instance = new TempStockTakingAdjustDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Re-reads the handle from DatabaseHelper so this call and every later one use the
        // current database, not the one captured when the singleton was built.
        db = DatabaseHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS tempSummaryStockTakingAdjust ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," // 自增ID
                + "id INTEGER,"
                + "userId INTEGER,"
                + "stockTakingId INTEGER,"
                + "productUid BIGINT(19),"
                + "oldStock decimal(10,5),"
                + "newStock decimal(10,5),"
                + "buyPrice decimal(10,5),"
                + "sellPrice decimal(10,5),"
                + "losePrice decimal(10,5),"
                + "takingStock decimal(10,5),"
                + "takingStockUnitUid BIGINT(19),"
                + "adjustType TINYINT(8),"
                + "baseUnitStockSummary decimal(10,5),"
                + "UNIQUE(productUid));";
        db.execSQL(sql);

        return true;
    }


    /**
     * Converts one adjustment into a row. The decimal fields are formatted as strings through
     * NumberUtils. UNIQUE(productUid) stops a second adjustment for the same product from being
     * stored as a new row.
     */
    public synchronized void insertAdjust(SyncStockTakingItemAdjust adjust) {
        ContentValues values = new ContentValues();
        values.put("id", adjust.getId());
        values.put("userId", adjust.getUserId());
        values.put("stockTakingId", adjust.getStockTakingId());
        values.put("productUid", adjust.getProductUid());
        values.put("oldStock", NumberUtils.formatDefault(adjust.getOldStock()));
        values.put("newStock", NumberUtils.formatDefault(adjust.getNewStock()));
        values.put("buyPrice", NumberUtils.formatDefault(adjust.getBuyPrice()));
        values.put("sellPrice", NumberUtils.formatDefault(adjust.getSellPrice()));
        values.put("losePrice", NumberUtils.formatDefault(adjust.getLosePrice()));
        values.put("takingStock", NumberUtils.formatDefault(adjust.getTakingStock()));
        values.put("takingStockUnitUid", adjust.getTakingStockUnitUid());
        values.put("adjustType", adjust.getAdjustType());
        // baseUnitStockSummary goes through toDbString, unlike the other decimals. It is the value
        // that queryByCategoryUids returns as oldStock.
        values.put("baseUnitStockSummary", NumberUtils.toDbString(adjust.getBaseUnitStockSummary()));

        db.insert("tempSummaryStockTakingAdjust", null, values);
    }

    /**
     * Writes the whole array inside one transaction. Each adjustment's non-empty batch-item list
     * is written with the fixed operate type -22. A null or empty array still opens and commits an
     * empty transaction.
     */
    public synchronized void insertAdjusts(SyncStockTakingItemAdjust[] adjusts) {
        db.beginTransaction();

        for (SyncStockTakingItemAdjust adjust : adjusts) {
            insertAdjust(adjust);

            //临时表
            List<SyncStockTakingProductBatchItem> productBatchStockTakings = adjust.getProductBatchStockTakings();
            if (ListUtil.isNotEmpty(productBatchStockTakings)) {
                StockTakingProductBatchItemTable.getInstance().insertAllWithOperateType(productBatchStockTakings, -22);
            }
        }


        // The transaction must be marked successful before endTransaction, or the inserts are
        // rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Counts the adjustment rows whose product falls in the given category. The value -999 counts
     * every row whose product category is not 0. For example, countByCategory(-999) skips products
     * with categoryUid 0, and countByCategory(5) counts only the rows of category 5.
     */
    public int countByCategory(long categoryUid) {
        Cursor cursor;
        // -999 表示全部分类
        if (categoryUid == -999L) {
            cursor = db.query("tempSummaryStockTakingAdjust ssta JOIN product p ON ssta.productUid=p.uid",
                    new String[]{
                            "p.uid _id",
                    },
                    " p.categoryUid<>? ",
                    new String[]{
                            0 + "",
                    },
                    null,
                    null,
                    null,
                    null);
        } else {
            cursor = db.query("tempSummaryStockTakingAdjust ssta JOIN product p ON ssta.productUid=p.uid",
                    new String[]{
                            "p.uid _id",
                    },
                    " p.categoryUid=? ",
                    new String[]{
                            categoryUid + "",
                    },
                    null,
                    null,
                    null,
                    null);
        }

        // Each joined row is one adjustment, so the cursor's row count is the result. No aggregate
        // is needed.
        int count = cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }

        return count;
    }

    /**
     * Returns an open cursor that the caller must close. It holds one row per adjusted product in
     * the given categories, ordered by ssta.id ascending.
     */
    public Cursor queryByCategoryUids(List<Long> categoryUids) {
        StringBuilder categoryUidsBuilder = new StringBuilder(64);
        // Builds a quoted, comma-separated IN list. For example, [3, 7] becomes '3','7',.
        for (long uid : categoryUids) {
            categoryUidsBuilder.append("'");
            categoryUidsBuilder.append(uid);
            categoryUidsBuilder.append("',");
        }
        // Removes the trailing comma, so '3','7', becomes '3','7'. An empty list leaves the
        // builder empty and yields IN ( ), which matches no row.
        if (categoryUidsBuilder.length() > 0) {
            categoryUidsBuilder.deleteCharAt(categoryUidsBuilder.length() - 1);
        }

        // Unit and batch tables are LEFT JOINed, so a product without a base unit or batch row
        // still appears with NULL in those columns. Grouping by ssta.productUid folds several
        // batch rows into one row per product. oldStock is NULL when adjustType is 1, and
        // otherwise it is baseUnitStockSummary. The constant NULL columns supply planUid,
        // participantUid and remarks, which have no value here.
        return db
                .query("tempSummaryStockTakingAdjust ssta JOIN product p ON ssta.productUid=p.uid LEFT JOIN productUnitExchange ex ON (ssta.productUid=ex.productUid AND ex.isBase=1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid LEFT JOIN StockTakingProductBatchItem pbi ON ssta.productUid=pbi.productUid ",
                        new String[]{
                                "NULL AS planUid",
                                "NULL AS participantUid",
                                "p.uid uid",
                                "barcode",
                                "p.name name",
                                "ssta.newStock updateStock",
                                "NULL AS remarks",
                                "ssta.takingStockUnitUid productUnitUid",
                                "pu.name productUnitName",
                                "p.uid _id",
                                "CASE adjustType WHEN 1 THEN NULL ELSE baseUnitStockSummary END AS oldStock",
                                "attribute1",
                                "attribute2",
                                "ssta.newStock AS realStock",
                                "pu.name AS baseUnitName",
                                "productBatchNo AS batchNo",
                                "attribute1",
                                "attribute2",
                                "attribute4",
                        },
                        " p.categoryUid IN ( "
                                + categoryUidsBuilder
                                + " )",
                        null, "ssta.productUid", null, "ssta.id ASC", null);

    }
}
