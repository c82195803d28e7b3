/*
 * Stores each participant's per-batch stock entries for a stock-taking plan. It writes and reads
 * them as SyncStockTakingPlanProductBatchStockItem objects through one lazily created singleton.
 * Rows are keyed by plan, participant, product and batch number; replace deletes by that key and
 * then inserts. queryByProductUid joins the StockTakingProductBatchItem table and
 * productUnitExchange to net the entered stock against recorded batch stock. The two sum methods
 * aggregate baseUnitStock for one plan, participant and product. Every reader maps cursor columns
 * by position through cursorToItem, so the table's column order and the projections must stay
 * aligned.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 盘点计划商品批次信息项
 */
public class StockTakingPlanProductBatchStockItemTable extends BaseDao {
    private static StockTakingPlanProductBatchStockItemTable instance = null;

    private StockTakingPlanProductBatchStockItemTable() {
        this.tableName = "StockTakingPlanProductBatchStockItem";
        database = DatabaseHelper.getDatabase();
    }

    /**
     * Synchronized so that threads calling it at the same time for the first time all get the same
     * single instance.
     */
    public synchronized static StockTakingPlanProductBatchStockItemTable getInstance() {
        if (instance == null) {
            instance = new StockTakingPlanProductBatchStockItemTable();
        }

        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The four-column UNIQUE key allows one row per batch for each plan and participant. A
        // second insert with the same key hits this constraint, which is why replace deletes
        // first.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`userId` INTEGER,"
                + "`stockTakingPlanUid` BIGINT(19) NOT NULL,"
                + "`participantUid` BIGINT(19) NOT NULL,"
                + "`productUid` BIGINT(19) NOT NULL,"
                + "`productBatchNo` varchar(32) NOT NULL,"
                + "`baseUnitStock` decimal(11,3) NOT NULL,"
                + "`takingStock` decimal(11,3) DEFAULT NULL,"
                + "`takingStockUnitUid` BIGINT(19) DEFAULT NULL,"
                + "`submitTime` DATETIME DEFAULT NULL,"
                + "`adjustType` INT(10) DEFAULT NULL,"
                + "`oldStock` decimal(11,3) DEFAULT NULL,"
                + "`newStock` decimal(11,3) DEFAULT NULL,"
                + "`preNewStock` decimal(11,3) DEFAULT NULL,"
                + "UNIQUE(stockTakingPlanUid, participantUid, productUid, productBatchNo)"
                + ");");
        return true;
    }

    /**
     * Decimal columns are written as strings through NumberUtils.toDbString. baseUnitStock and
     * takingStock are converted without a null check; the three adjustment stocks and submitTime
     * are stored as SQL NULL when absent. No id or userId is set, so id comes from AUTOINCREMENT
     * and userId stays NULL.
     */
    public synchronized void insert(SyncStockTakingPlanProductBatchStockItem stockItem) {
        ContentValues cv = new ContentValues();

        cv.put("stockTakingPlanUid", stockItem.getStockTakingPlanUid());
        cv.put("participantUid", stockItem.getParticipantUid());
        cv.put("productUid", stockItem.getProductUid());
        cv.put("productBatchNo", stockItem.getProductBatchNo());
        cv.put("baseUnitStock", NumberUtils.toDbString(stockItem.getBaseUnitStock()));
        cv.put("takingStock", NumberUtils.toDbString(stockItem.getTakingStock()));
        cv.put("takingStockUnitUid", stockItem.getTakingStockUnitUid());
        cv.put("submitTime", stockItem.getSubmitTime() == null ? null : DateUtils.formatDateDefault(stockItem.getSubmitTime()));
        cv.put("adjustType", stockItem.getAdjustType());
        cv.put("oldStock", stockItem.getOldStock() == null ? null : NumberUtils.toDbString(stockItem.getOldStock()));
        cv.put("newStock", stockItem.getNewStock() == null ? null : NumberUtils.toDbString(stockItem.getNewStock()));
        cv.put("preNewStock", stockItem.getPreNewStock() == null ? null : NumberUtils.toDbString(stockItem.getPreNewStock()));

        database.insert(tableName, null, cv);
    }

    /**
     * Deletes by the same four values that form the UNIQUE key, so it removes at most one row. The
     * numeric keys are bound as their decimal strings.
     */
    public synchronized void delete(SyncStockTakingPlanProductBatchStockItem stockItem) {
        database.delete(this.tableName, "stockTakingPlanUid=? AND participantUid=? AND productUid=? AND productBatchNo=?",
                new String[] {stockItem.getStockTakingPlanUid() + "", stockItem.getParticipantUid() + ""
                        , stockItem.getProductUid() + "", stockItem.getProductBatchNo()});
    }

    /**
     * Deletes by any caller-supplied condition; with a null selection every row of the table is
     * removed.
     */
    public synchronized void delete(String selection, String[] selectionArgs) {
        database.delete(this.tableName, selection, selectionArgs);
    }

    /**
     * Reads all columns in table order and maps each row with cursorToItem. A null selection
     * returns every row, and an empty result gives an empty list, never null.
     */
    public ArrayList<SyncStockTakingPlanProductBatchStockItem> query(String selection, String[] selectionArgs) {
        ArrayList<SyncStockTakingPlanProductBatchStockItem> result = new ArrayList<>();
        Cursor cursor = database.query(tableName, null, selection,
                selectionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result.add(cursorToItem(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }

    public ArrayList<SyncStockTakingPlanProductBatchStockItem> queryByProductUid(long productUid) {
        ArrayList<SyncStockTakingPlanProductBatchStockItem> result = new ArrayList<>();
        // takingStock is reduced by the batch's recorded newStock, converted by unit exchange when the units differ
        Cursor cursor = database.query(tableName + " bsi LEFT JOIN StockTakingProductBatchItem pbi ON bsi.productUid = pbi.productUid AND bsi.productBatchNo = pbi.productBatchNo LEFT JOIN productUnitExchange ex ON (bsi.productUid=ex.productUid AND bsi.takingStockUnitUid=ex.productUnitUid) LEFT JOIN productUnitExchange ex2 ON (pbi.productUid=ex2.productUid AND pbi.takingStockUnitUid=ex2.productUnitUid) LEFT JOIN productUnitExchange ex3 ON (bsi.productUid=ex3.productUid AND ex3.isBase=1)"
                , new String[] {"bsi.id", "bsi.userId", "bsi.stockTakingPlanUid", "bsi.participantUid", "bsi.productUid", "bsi.productBatchNo", "bsi.baseUnitStock", "CASE" +
                " WHEN bsi.takingStockUnitUid=pbi.takingStockUnitUid THEN (bsi.takingStock - (CASE WHEN pbi.newStock IS NULL THEN 0 ELSE pbi.newStock END))" +
                " ELSE (bsi.takingStock * (CASE WHEN ex.exchangeQuantity ISNULL THEN 1 ELSE ex.exchangeQuantity END) - (CASE WHEN pbi.newStock IS NULL THEN 0 ELSE pbi.newStock END) * (CASE WHEN ex2.exchangeQuantity ISNULL THEN 1 ELSE ex2.exchangeQuantity END))" +
                " END", "CASE WHEN (bsi.takingStockUnitUid IS NOT NULL AND bsi.takingStockUnitUid=pbi.takingStockUnitUid) THEN bsi.takingStockUnitUid ELSE ex3.productUnitUid END", "bsi.submitTime", "bsi.adjustType", "bsi.oldStock", "bsi.newStock", "bsi.preNewStock"}
                , "bsi.productUid=?",
                new String[]{productUid + ""}, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result.add(cursorToItem(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Reads by fixed index starting at 2, skipping id and userId. Any projection passed here must
     * keep the table's column order. Nullable columns are checked with isNull first so that they
     * stay null instead of becoming 0.
     */
    public SyncStockTakingPlanProductBatchStockItem cursorToItem(Cursor cursor) {
        SyncStockTakingPlanProductBatchStockItem stockItem = new SyncStockTakingPlanProductBatchStockItem();
        stockItem.setStockTakingPlanUid(cursor.getLong(2));
        stockItem.setParticipantUid(cursor.getLong(3));
        stockItem.setProductUid(cursor.getLong(4));
        stockItem.setProductBatchNo(cursor.getString(5));
        stockItem.setBaseUnitStock(NumberUtils.parseOrZero(cursor.getString(6)));
        stockItem.setTakingStock(cursor.isNull(7) ? null : NumberUtils.parseOrZero(cursor.getString(7)));
        stockItem.setTakingStockUnitUid(cursor.isNull(8) ? null : cursor.getLong(8));
        stockItem.setSubmitTime(cursor.isNull(9) ? null : DateUtils.parseDateTime(cursor.getString(9)));
        stockItem.setAdjustType(cursor.isNull(10) ? null : cursor.getInt(10));
        stockItem.setOldStock(cursor.isNull(11) ? null : NumberUtils.parseOrZero(cursor.getString(11)));
        stockItem.setNewStock(cursor.isNull(12) ? null : NumberUtils.parseOrZero(cursor.getString(12)));
        stockItem.setPreNewStock(cursor.isNull(13) ? null : NumberUtils.parseOrZero(cursor.getString(13)));
        return stockItem;
    }

    /**
     * 用于判断该商品是否有录入数
     */
    public BigDecimal sumBaseUnitStock(long stockTakingPlanUid, long participantUid, long productUid) {
        // SQL SUM over zero matching rows yields NULL, so this returns null when the product has
        // no entries for that plan and participant. Otherwise it returns the total, which may be
        // zero.
        com.tencent.wcdb.Cursor cursor = database.query(this.tableName, new String[]{"sum(baseUnitStock)"}, "stockTakingPlanUid=? AND participantUid=? AND productUid=?",
                new String[]{stockTakingPlanUid + "", participantUid + ""
                        , productUid + ""}, null, null, null);

        BigDecimal result = null;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast() && !cursor.isNull(0)) {
                    result = NumberUtils.parseOrZero(cursor.getString(0));
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 获取商品在每一个批次录入之和
     */
    public BigDecimal sumTotalStock(long stockTakingPlanUid, long participantUid, long productUid) {
        // Returns null when there are no entries for this plan, participant and product, and the
        // second query is then skipped. Otherwise the entered total is extended by batches that
        // have no entry.
        com.tencent.wcdb.Cursor cursor = database.query(tableName + " bsi ", new String[]{"SUM(bsi.baseUnitStock)"}, "bsi.stockTakingPlanUid=? AND bsi.participantUid=? AND bsi.productUid=?",
                new String[]{stockTakingPlanUid + "", participantUid + ""
                        , productUid + ""}, null, null, null);

        BigDecimal result = null;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast() && !cursor.isNull(0)) {
                    result = NumberUtils.parseOrZero(cursor.getString(0));
                }
            }
            cursor.close();
        }

        if (result != null) {
            // Adds the recorded newStock of this product's batches that do not appear in this
            // table for the product, matched across any plan or participant. Example: entered
            // batches sum to 5 + 3 = 8 and an unentered batch has newStock 2, so the result is 10.
            // If every batch is entered, the SUM is NULL and 8 stays.
            com.tencent.wcdb.Cursor unenteredBatchCursor = database.query("StockTakingProductBatchItem pbi ", new String[]{"SUM(pbi.newStock)"}, "pbi.productUid = ? AND productBatchNo NOT IN (SELECT productBatchNo FROM " +
                            tableName + " bsi WHERE bsi.productUid=?)",
                    new String[]{productUid + "", productUid + ""}, null, null, null);

            if (unenteredBatchCursor != null) {
                if (unenteredBatchCursor.getCount() > 0) {
                    unenteredBatchCursor.moveToFirst();
                    if (!unenteredBatchCursor.isAfterLast() && !unenteredBatchCursor.isNull(0)) {
                        result = result.add(NumberUtils.parseOrZero(unenteredBatchCursor.getString(0)));
                    }
                }
                unenteredBatchCursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes by the unique key and then inserts, so an existing row for the same plan,
     * participant, product and batch is overwritten. Both steps run under this instance's lock.
     */
    public synchronized void replace(SyncStockTakingPlanProductBatchStockItem stockItem) {
        delete(stockItem);
        insert(stockItem);
    }
}
