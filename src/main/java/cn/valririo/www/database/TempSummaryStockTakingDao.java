/*
 * Maintains tempSummaryStockTaking, one summary stock-taking row per product, together with its
 * batch rows in StockTakingProductBatchItemTable. insertItems fills both tables in one
 * transaction. applyAdjusts replaces the rows of the products it names, and clear empties both
 * tables. The read methods join the rows with product, the product's base unit and its batches.
 * Through them callers compare book stock (oldStock) with counted stock (newStock), count or sum
 * those stocks, find enabled products with no summary row, and page rows into SdkProductCK
 * objects.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingItemAdjust;
import cn.garravan.valririo.sync.entity.SyncStockTakingProductBatchItem;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 汇总盘点数据表
 *
 */
public class TempSummaryStockTakingDao {
    private static TempSummaryStockTakingDao instance;

    private SQLiteDatabase db = DatabaseHelper.getDatabase();

    private TempSummaryStockTakingDao() {
    }

    public static synchronized TempSummaryStockTakingDao getInstance() {
        if (instance == null) {
            instance = new TempSummaryStockTakingDao();
        }
        return instance;
    }

    /**
     * Always returns true. _id is the generated key and id holds the sync item's own id.
     * UNIQUE(productUid) keeps one row per product.
     */
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS tempSummaryStockTaking (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id INTEGER," +
                "userId INTEGER," +
                "stockTakingId INTEGER," +
                "productUid BIGINT(19)," +
                "oldStock decimal(10,5)," +
                "newStock decimal(10,5)," +
                "buyPrice decimal(10,5)," +
                "sellPrice decimal(10,5)," +
                "losePrice decimal(10,5)," +
                "takingStock decimal(10,5)," +
                "takingStockUnitUid BIGINT(19)," +
                "UNIQUE(productUid)" +
                ");";

        db.execSQL(sql);
        return true;
    }

    /**
     * Decimals are written as strings made by NumberUtils.formatDefault. A second item for a
     * product that already has a row conflicts with UNIQUE(productUid) and is not stored.
     */
    public synchronized void insertItem(SyncStockTakingItem item) {
        ContentValues cv = new ContentValues();
        cv.put("id", item.getId());
        cv.put("userId", item.getUserId());
        cv.put("stockTakingId", item.getStockTakingId());
        cv.put("productUid", item.getProductUid());
        cv.put("oldStock", NumberUtils.formatDefault(item.getOldStock()));
        cv.put("newStock", NumberUtils.formatDefault(item.getNewStock()));
        cv.put("buyPrice", NumberUtils.formatDefault(item.getBuyPrice()));
        cv.put("sellPrice", NumberUtils.formatDefault(item.getSellPrice()));
        cv.put("losePrice", NumberUtils.formatDefault(item.getLosePrice()));
        cv.put("takingStock", NumberUtils.formatDefault(item.getTakingStock()));
        cv.put("takingStockUnitUid", item.getTakingStockUnitUid());

        db.insert("tempSummaryStockTaking", null, cv);
    }

    /**
     * Each item's batch rows are inserted right after the item, and everything is committed
     * together when setTransactionSuccessful and endTransaction run.
     */
    public synchronized void insertItems(SyncStockTakingItem[] items) {
        db.beginTransaction();

        for (SyncStockTakingItem item : items) {
            insertItem(item);

            List<SyncStockTakingProductBatchItem> stockTakingProductBatchItems = item.getProductBatchStockTakings();
            if (ListUtil.isNotEmpty(stockTakingProductBatchItems)) {
                StockTakingProductBatchItemTable.getInstance().insertAll(stockTakingProductBatchItems);
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // 清除tempSummaryStockTaking及相应的批次数据
    public synchronized void clear() {
        // If the table is missing it is created instead, so callers can call clear before
        // createTable. The batch table is cleared in both cases.
        if (DatabaseHelper.tableExists("tempSummaryStockTaking")) {
            db.delete("tempSummaryStockTaking", null, null);
        } else {
            createTable();
        }

        StockTakingProductBatchItemTable.getInstance().clear();
    }

    /**
     * Reads every column of the matching rows into SyncStockTakingItem objects. A null selection
     * returns all rows.
     */
    public ArrayList<SyncStockTakingItem> queryItems(String selection, String[] selectionArgs) {
        ArrayList<SyncStockTakingItem> result = new ArrayList<>();
        SyncStockTakingItem item;

        Cursor cursor = db.query(
                "tempSummaryStockTaking",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    item = new SyncStockTakingItem();

                    // Columns are read by position in CREATE TABLE order, with index 0 (_id)
                    // skipped. Inserting a column into the table definition would shift every
                    // index below it.
                    item.setId(cursor.getInt(1));
                    item.setUserId(cursor.getInt(2));
                    item.setStockTakingId(cursor.getInt(3));
                    item.setProductUid(cursor.getLong(4));
                    // Decimals are stored as text and parsed back with NumberUtils.parseOrZero.
                    item.setOldStock(NumberUtils.parseOrZero(cursor.getString(5)));
                    item.setNewStock(NumberUtils.parseOrZero(cursor.getString(6)));
                    item.setBuyPrice(NumberUtils.parseOrZero(cursor.getString(7)));
                    item.setSellPrice(NumberUtils.parseOrZero(cursor.getString(8)));
                    item.setLosePrice(NumberUtils.parseOrZero(cursor.getString(9)));
                    item.setTakingStock(NumberUtils.parseOrZero(cursor.getString(10)));
                    item.setTakingStockUnitUid(cursor.getLong(11));

                    result.add(item);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return result;
    }

    /**
     * 按原库存与实际库存的对比查询
     *
     * @param compareType 0：原库存=实际库存，1：原库存<>实际库存，2：不比较，3：原库存<实际库存，4：原库存>实际库存。
     * @param categoryUid 类别，-999 表示全部。
     * @return 查询结果
     */
    public Cursor queryByStockCompare(int compareType, long... categoryUid) {
        // Builds a filter such as product.categoryUid IN ('3','7'). A null or empty argument, or
        // one whose first value is -999, leaves it empty, which means all categories.
        StringBuilder options = new StringBuilder(256);
        if (categoryUid != null && categoryUid.length > 0 && categoryUid[0] != -999L) {
            options.append(" product.categoryUid IN (");
            for (long identity : categoryUid) {
                options.append("'");
                options.append(identity);
                options.append("',");
            }
            options.deleteCharAt(options.length() - 1);
            options.append(")");
        }

        Cursor cursor;
        // Type 2 applies no stock comparison. The batch LEFT JOIN can give several rows per
        // product, and GROUP BY sst.productUid folds them into one row per product.
        if (compareType == 2) {
            cursor = db.query(
                    "tempSummaryStockTaking sst JOIN product product ON sst.productUid=product.uid LEFT JOIN productUnitExchange ex ON (sst.productUid=ex.productUid AND ex.isBase=1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid LEFT JOIN StockTakingProductBatchItem pbi ON sst.productUid=pbi.productUid ",
                    new String[]{
                            "product.*, product.uid _id",
                            "sst.newStock AS realStock",
                            "sst.newStock updateStock",
                            "NULL AS remarks",
                            "pu.uid productUnitUid",
                            "pu.name productUnitName",
                            "sst.oldStock",
                            "productBatchNo AS batchNo",
                            "attribute1",
                            "attribute2",
                            "attribute4"},
                    options.toString(),
                    null,
                    "sst.productUid",
                    null,
                    "sst.id ASC",
                    null);
        } else {
            // 字段名以表名加别名方式
            String op = "=";
            // Any code not listed here, for example 5, keeps the initial "=" and behaves like type
            // 0.
            switch (compareType) {
                case 0:
                    op = "=";
                    break;
                case 1:
                    op = "<>";
                    break;
                case 3:
                    op = "<";
                    break;
                case 4:
                    op = ">";
                    break;
                default:
                    break;
            }
            // realStock is the alias of sst.newStock. With type 3, for example, a row with
            // oldStock 10 and newStock 12 matches. The category filter is joined with AND only
            // when it is non-empty.
            cursor = db.query(
                    "tempSummaryStockTaking sst JOIN product ON sst.productUid=product.uid " +
                            "LEFT JOIN productUnitExchange ex ON (sst.productUid=ex.productUid AND ex.isBase=1) " +
                            "LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid " +
                            "LEFT JOIN StockTakingProductBatchItem pbi ON sst.productUid=pbi.productUid ",
                    new String[]{
                            "product.*, product.uid AS _id",
                            "sst.newStock AS realStock",
                            "sst.newStock updateStock",
                            "NULL AS remarks",
                            "pu.uid productUnitUid",
                            "pu.name productUnitName",
                            "sst.oldStock",
                            "productBatchNo AS batchNo",
                            "product.attribute1",
                            "product.attribute2",
                            "product.attribute4"},
                    " sst.oldStock " + op + " realStock" + (options.length() == 0 ? "" : " AND " + options),
                    null,
                    "sst.productUid",
                    null,
                    "sst.id ASC",
                    null);
        }

        return cursor;
    }

    /**
     * 统计实际库存和账面库存
     *
     * @param tableName 从哪张表取值
     * @param uids      类别uid，默认全部
     * @return [实际库存合计, 账面库存合计]
     */
    public BigDecimal[] sumStocks(String tableName, Long... uids) {
        // Builds the same category filter as queryByStockCompare; -999 or no values means all
        // categories.
        StringBuilder options = new StringBuilder(256);
        if (uids != null && uids.length > 0 && uids[0] != -999L) {
            options.append(" product.categoryUid IN (");
            for (long identity : uids) {
                options.append("'");
                options.append(identity);
                options.append("',");
            }
            options.deleteCharAt(options.length() - 1);
            options.append(")");
        }

        // Enabled products only. The condition is prefixed with "and" only when a category filter
        // already exists.
        if (TextUtils.isEmpty(options.toString())) {
            options.append(" product.enable = 1");
        } else {
            options.append(" and product.enable = 1");
        }

        // The stock column is chosen by table name: newStock for tempSummaryStockTakingAdjust,
        // baseUnitStock for any other table.
        String stockColumn = "baseUnitStock";
        if (tableName.equals("tempSummaryStockTakingAdjust")) {
            stockColumn = "newStock";
        }
        // The LEFT JOIN keeps products with no counted row, so their stock counts toward
        // sumAllStock but adds nothing to sumRealStock. For example, product A with stock 5
        // counted as 4 and uncounted product B with stock 3 give [4, 8].
        Cursor cursor = db.query(
                "product product LEFT JOIN " + tableName + " sst ON sst.productUid=product.uid",
                new String[]{"SUM(sst." + stockColumn + ") as sumRealStock", "SUM(product.stock) AS sumAllStock"},
                options.toString(),
                null,
                null,
                null,
                null,
                null);

        BigDecimal sumAllStock = BigDecimal.ZERO;
        BigDecimal sumRealStock = BigDecimal.ZERO;
        if (cursor != null) {
            // SUM without GROUP BY always returns exactly one row, so moveToFirst lands on it.
            cursor.moveToFirst();

            int sell_idx = cursor.getColumnIndex("sumAllStock");
            if (sell_idx > -1) {
                sumAllStock = NumberUtils.parseOrZero(cursor.getString(sell_idx));
            }

            int rele_idx = cursor.getColumnIndex("sumRealStock");
            if (rele_idx != -1) {
                sumRealStock = NumberUtils.parseOrZero(cursor.getString(rele_idx));
            }
            cursor.close();
        }
        // The counted total comes first and the book total second.
        return new BigDecimal[]{sumRealStock, sumAllStock};
    }

    public long countByStockCompare(int compareType, long... suid) {
        // Because queryByStockCompare groups by product, the row count equals the number of
        // matching products.
        Cursor cursor = queryByStockCompare(compareType, suid);
        int result = cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public long countByCompareType(int compareType) {
        // The null varargs array makes queryByStockCompare skip the category filter, so all
        // categories are counted.
        return countByStockCompare(compareType, null);
    }

    /**
     * uids must not be null. An empty list adds no category filter, so all categories are
     * searched. Ids are written unquoted here, for example IN(3,7).
     */
    public Cursor queryUncountedProducts(List<Long> uids, boolean isHideZeroStock) {
        StringBuilder options = new StringBuilder(256);
        // 类别
        if (uids.size() > 0) {
            options.append(" AND product.categoryUid IN(");
            for (long identity : uids) {
                options.append(identity).append(",");
            }
            options.deleteCharAt(options.length() - 1);
            options.append(") ");
        }

        String hideZeroStockCondition = isHideZeroStock ? "AND product.stock > 0" : "";
        // The inner join with category drops products whose categoryUid has no category row.
        // isHideZeroStock also drops products with stock of 0 or below.
        return db.query("product JOIN category ON product.categoryUid=category.uid ",
                new String[]{"product.*, product.uid _id"},
                "product.enable=1 " + hideZeroStockCondition + "  " + (options.length() > 0 ? options.toString() : "") +
                        "AND product.uid NOT IN (SELECT productUid FROM " + "tempSummaryStockTaking" + ")",
                null, null, null, null, null);
    }

    /**
     * The limit "fromIndex,count" uses SQLite's LIMIT offset,count form. For example, fromIndex 20
     * and count 10 returns the 21st to 30th joined rows.
     */
    public List<SdkProductCK> queryPagedProducts(long count, long fromIndex) {
        List<SdkProductCK> result = new LinkedList<>();
        Product product;
        SdkProductCK sdkProductCK;
        Cursor cursor = db.query("tempSummaryStockTaking sst JOIN product product ON sst.productUid=product.uid LEFT JOIN productUnitExchange ex ON (sst.productUid=ex.productUid AND ex.isBase=1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid",
                new String[]{
                        "product.*, product.uid _id",
                        "sst.newStock updateStock",
                        "NULL AS remarks",
                        "pu.uid productUnitUid",
                        "pu.name productUnitName"
                },
                null,
                null,
                null,
                null,
                null,
                String.valueOf(fromIndex) + "," + String.valueOf(count));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // ProductDb builds the product from the joined row. The fields below then
                    // replace its quantity, unit and remarks with the summary values before it is
                    // converted to SdkProductCK.
                    product = ProductDb.getInstance().readDisplayProduct(cursor);
                    product.setQty(NumberUtils.parseOrZero(cursor.getString(cursor.getColumnIndex("updateStock"))));
                    product.setProductUnitName(cursor.getString(cursor.getColumnIndex("productUnitName")));
                    product.setProductUnitUid(cursor.getLong(cursor.getColumnIndex("productUnitUid")));
                    product.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                    sdkProductCK = product.productConvert2Ck(null, null);
                    result.add(sdkProductCK);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return result;
    }

    public void applyAdjusts(SyncStockTakingItemAdjust[] stockTakingItemAdjustArray) {
        // A null or empty array returns without touching the table.
        if (stockTakingItemAdjustArray == null || stockTakingItemAdjustArray.length == 0) {
            return;
        }

        // Builds a parenthesised, unquoted uid list such as (11,12). The capacity of 10001 is only
        // an initial size, and the builder grows as needed.
        StringBuilder sb = new StringBuilder(10001);
        sb.append("(");
        for (SyncStockTakingItemAdjust stockTakingItemAdjust : stockTakingItemAdjustArray) {
            sb.append(stockTakingItemAdjust.getProductUid());
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");

        // The existing rows for these products are deleted first, so the inserts below replace
        // them without conflicting with UNIQUE(productUid).
        db.delete("tempSummaryStockTaking", "productUid IN " + sb, null);

        db.beginTransaction();

        // The adjusted rows leave id and userId unset. Stocks are formatted with formatDefault and
        // prices with toDbString.
        for (SyncStockTakingItemAdjust stockTakingItemAdjust : stockTakingItemAdjustArray) {
            ContentValues cv = new ContentValues();
            cv.put("stockTakingId", stockTakingItemAdjust.getStockTakingId());
            cv.put("productUid", stockTakingItemAdjust.getProductUid());
            cv.put("oldStock", NumberUtils.formatDefault(stockTakingItemAdjust.getOldStock()));
            cv.put("newStock", NumberUtils.formatDefault(stockTakingItemAdjust.getNewStock()));
            cv.put("buyPrice", NumberUtils.toDbString(stockTakingItemAdjust.getBuyPrice()));
            cv.put("sellPrice", NumberUtils.toDbString(stockTakingItemAdjust.getSellPrice()));
            cv.put("losePrice", NumberUtils.toDbString(stockTakingItemAdjust.getLosePrice()));
            cv.put("takingStock", NumberUtils.formatDefault(stockTakingItemAdjust.getTakingStock()));
            cv.put("takingStockUnitUid", stockTakingItemAdjust.getTakingStockUnitUid());

            db.insert("tempSummaryStockTaking", null, cv);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
