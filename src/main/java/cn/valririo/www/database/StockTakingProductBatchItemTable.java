/*
 * Keeps stock-taking batch records for products, each with old and new stock and an operateType,
 * behind a lazily created singleton. Rows are added one by one or in lists, optionally stamping an
 * operateType onto each item first, and clear empties the table. query maps rows back to
 * SyncStockTakingProductBatchItem by column position. queryPlanItems and queryBatchSummary group
 * rows per product and batch, join the product's base unit, and sum newStock across rows of the
 * same batch. queryPlanItems also joins productBatch for the current stock. The plan batch stock
 * item table joins this table by productUid and productBatchNo to net entered stock against
 * newStock.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingProductBatchItem;
import cn.valririo.www.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点商品批次记录
 *
 */
public class StockTakingProductBatchItemTable extends BaseDao {
    private static StockTakingProductBatchItemTable instance = null;

    private StockTakingProductBatchItemTable() {
        this.tableName = "StockTakingProductBatchItem";
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static StockTakingProductBatchItemTable getInstance() {
        if (instance == null) {
            instance = new StockTakingProductBatchItemTable();
        }

        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The unique key includes operateType, so the same product batch may hold one row per
        // operateType. A repeat of the same triple conflicts instead of adding a row.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`userId` INTEGER,"
                + "`stockTakingId` BIGINT(19) NOT NULL,"
                + "`stockTakingItemId` BIGINT(19) NOT NULL,"
                + "`productUid` BIGINT(19) NOT NULL,"
                + "`productBatchNo` varchar(32) NOT NULL,"
                + "`oldStock` decimal(11,3) NOT NULL,"
                + "`newStock` decimal(11,3) NOT NULL,"
                + "`takingStock` decimal(11,3) DEFAULT NULL,"
                + "`takingStockUnitUid` BIGINT(19) DEFAULT NULL,"
                + "`operateType` int(5) DEFAULT NULL,"
                + "UNIQUE(productUid, productBatchNo, operateType)"
                + ");");
        return true;
    }

    /**
     * oldStock and newStock are converted without a null check to match their NOT NULL columns.
     * takingStock is stored as NULL when absent; takingStockUnitUid and operateType are put as
     * they are.
     */
    public synchronized void insert(SyncStockTakingProductBatchItem stockTakingProductBatchItem) {
        ContentValues cv = new ContentValues();
        cv.put("stockTakingId", stockTakingProductBatchItem.getStockTakingId());
        cv.put("stockTakingItemId", stockTakingProductBatchItem.getStockTakingItemId());
        cv.put("productUid", stockTakingProductBatchItem.getProductUid());
        cv.put("productBatchNo", stockTakingProductBatchItem.getProductBatchNo());
        cv.put("oldStock", NumberUtils.toDbString(stockTakingProductBatchItem.getOldStock()));
        cv.put("newStock", NumberUtils.toDbString(stockTakingProductBatchItem.getNewStock()));
        cv.put("takingStock", stockTakingProductBatchItem.getTakingStock() != null ?
                NumberUtils.toDbString(stockTakingProductBatchItem.getTakingStock()) : null);
        cv.put("takingStockUnitUid", stockTakingProductBatchItem.getTakingStockUnitUid());
        cv.put("operateType", stockTakingProductBatchItem.getOperateType());
        database.insert(tableName, null, cv);
    }

    /**
     * Inserts one by one under this lock; an empty list inserts nothing.
     */
    public synchronized void insertAll(List<SyncStockTakingProductBatchItem> productBatchItems) {
        for (SyncStockTakingProductBatchItem productBatchItem : productBatchItems) {
            insert(productBatchItem);
        }
    }


    /**
     * Overwrites operateType on the caller's own objects before inserting, so the passed list
     * keeps the new value after the call.
     */
    public synchronized void insertAllWithOperateType(List<SyncStockTakingProductBatchItem> dbItems, int operateType) {
        for (SyncStockTakingProductBatchItem batchItem : dbItems) {
            batchItem.setOperateType(operateType);
            insert(batchItem);
        }
    }

    /**
     * Deletes all rows when the table exists and otherwise creates it, so after the call the table
     * exists and is empty.
     */
    public synchronized void clear() {
        if (DatabaseHelper.tableExists(tableName)) {
            database.delete(this.tableName, null, null);
        } else {
            createTable();
        }
    }

    public ArrayList<SyncStockTakingProductBatchItem> query(String selection, String[] selectionArgs) {
        ArrayList<SyncStockTakingProductBatchItem> result = new ArrayList<>();
        // Column indexes follow the table's creation order, from stockTakingId at 2 to operateType
        // at 10. Nullable columns are guarded with isNull so that they map to null.
        Cursor cursor = database.query(tableName, null, selection,
                selectionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SyncStockTakingProductBatchItem stockTakingProductBatchItem = new SyncStockTakingProductBatchItem();
                    stockTakingProductBatchItem.setStockTakingId(cursor.getLong(2));
                    stockTakingProductBatchItem.setStockTakingItemId(cursor.getLong(3));
                    stockTakingProductBatchItem.setProductUid(cursor.getLong(4));
                    stockTakingProductBatchItem.setProductBatchNo(cursor.getString(5));
                    stockTakingProductBatchItem.setOldStock(NumberUtils.parseOrZero(cursor.getString(6)));
                    stockTakingProductBatchItem.setNewStock(NumberUtils.parseOrZero(cursor.getString(7)));
                    stockTakingProductBatchItem.setTakingStock(cursor.isNull(8) ? null : NumberUtils.parseOrZero(cursor.getString(8)));
                    stockTakingProductBatchItem.setTakingStockUnitUid(cursor.isNull(9) ? null : cursor.getLong(9));
                    stockTakingProductBatchItem.setOperateType(cursor.isNull(10) ? null : cursor.getInt(10));
                    result.add(stockTakingProductBatchItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }

    public ArrayList<SyncStockTakingPlanProductBatchStockItem> queryPlanItems(String selection, String[] selectionArgs) {
        ArrayList<SyncStockTakingPlanProductBatchStockItem> result = new ArrayList<>();
        // Grouping by product and batch collapses the rows of different operateTypes into one
        // item. totalNewStock sums their newStock; for example, rows with 3 and 2 give 5.
        // Non-aggregated pbi.* values come from one row of each group. The LEFT JOINs keep batches
        // that have no productBatch row or no base unit.
        Cursor cursor = database.query(tableName + " pbi LEFT JOIN productBatch pb ON (pbi.productUid=pb.productUid AND pbi.productBatchNo=pb.batchNo) LEFT JOIN productUnitExchange ex ON (pbi.productUid=ex.productUid AND ex.isBase=1)" +
                        " LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid"
                , new String[]{"pbi.*", "SUM(newStock) AS totalNewStock", "pu.uid AS productUnitUid", "currentStock"}, selection,
                selectionArgs, "pbi.productUid, productBatchNo", null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SyncStockTakingPlanProductBatchStockItem stockTakingPlanProductBatchItem = new SyncStockTakingPlanProductBatchStockItem();
                    stockTakingPlanProductBatchItem.setStockTakingPlanUid(cursor.getLong(2));
                    stockTakingPlanProductBatchItem.setId(cursor.getLong(3));
                    stockTakingPlanProductBatchItem.setProductUid(cursor.getLong(4));
                    stockTakingPlanProductBatchItem.setProductBatchNo(cursor.getString(5));
                    // oldStock, newStock and the unit are read by column name because they follow
                    // pbi.* in the projection. The other fields are read by fixed positions inside
                    // pbi.*.
                    stockTakingPlanProductBatchItem.setOldStock(NumberUtils.parseOrZero(cursor.getString(cursor.getColumnIndex("currentStock"))));
                    stockTakingPlanProductBatchItem.setNewStock(NumberUtils.parseOrZero(cursor.getString(cursor.getColumnIndex("totalNewStock"))));
                    stockTakingPlanProductBatchItem.setTakingStock(NumberUtils.parseOrZero(cursor.getString(7)));
                    stockTakingPlanProductBatchItem.setTakingStockUnitUid(cursor.getLong(cursor.getColumnIndex("productUnitUid")));
                    result.add(stockTakingPlanProductBatchItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }


    /**
     * Returns an open cursor that the caller must close. The product uid is aliased as _id, the
     * column name Android's CursorAdapter requires. Both branches group by product and batch and
     * attach the base unit's name.
     */
    public Cursor queryBatchSummary(long productUid, boolean isSummary) {
        if (isSummary) {
            // With isSummary, newStock and operateType come from one row of each batch group
            // without summing, and groups are ordered by pbi.id.
            return database.query(tableName + " pbi LEFT JOIN productUnitExchange ex ON (pbi.productUid=ex.productUid AND ex.isBase=1)" +
                            " LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid"
                    , new String[]{"productBatchNo", "newStock AS takingStock", "pu.name AS productUnitName", "pbi.productUid AS _id", "operateType"}, "pbi.productUid=?", new String[]{productUid + ""}
                    , "pbi.productUid, productBatchNo", null, "pbi.id");
        } else {
            // Without isSummary, newStock is summed over all rows of a batch; for example, rows
            // with 3 and 2 report 5. No ORDER BY is given, so row order is left to SQLite.
            return database.query(tableName + " pbi LEFT JOIN productUnitExchange ex ON (pbi.productUid=ex.productUid AND ex.isBase=1)" +
                    " LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid", new String[]{"productBatchNo", "SUM(newStock) AS takingStock", "pu.name AS productUnitName", "pbi.productUid AS _id", "operateType"}, "pbi.productUid=?",
                    new String[]{productUid + ""}, "pbi.productUid, productBatchNo", null, null);
        }
    }
}
