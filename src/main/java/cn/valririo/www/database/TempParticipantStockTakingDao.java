/*
 * Stores stock-taking rows that participants submitted, received through sync, in the local table
 * tempParticipantStockTaking and reads them back joined with product data. One shared instance
 * holds a database handle, and createTable refreshes that handle, so it runs before the inserts.
 * insertItems writes each row and then its batch rows through ParticipantStockTakingDao, all
 * inside one transaction on this handle. countByCategory returns a plain count. The two query
 * methods return open cursors with matching column names, and the caller must close them.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanStockItem;

import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

/**
 * 临时盘点数据(参与者)
 *
 */
public class TempParticipantStockTakingDao {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent callers share one
     * instance.
     */
    private static TempParticipantStockTakingDao instance;

    /**
     * Taken when the instance is constructed; createTable assigns it again so later calls use
     * DatabaseHelper's current database.
     */
    private SQLiteDatabase db = DatabaseHelper.getDatabase();

    private TempParticipantStockTakingDao() {
    }

    public static synchronized TempParticipantStockTakingDao getInstance() {
        if (instance == null) {
            instance = new TempParticipantStockTakingDao();
        }
        return instance;
    }

    /**
     * Always returns true. Because of IF NOT EXISTS, repeated calls keep the existing data. The
     * UNIQUE key allows one row per plan, participant and product.
     */
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS tempParticipantStockTaking (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "stockTakingPlanUid BIGINT(19)," +
                "participantUid BIGINT(19)," +
                "baseUnitStock decimal(10,5)," +
                "submitTime CHAR(19)," +
                "productUid BIGINT(19)," +
                "takingStock decimal(10,5)," +
                "takingStockUnitUid BIGINT(19)," +
                "UNIQUE(stockTakingPlanUid,participantUid,productUid)" +
                ");";

        db.execSQL(sql);
        // The productUid index serves the joins with product and the NOT IN subquery in
        // queryUnplannedProducts.
        db.execSQL("CREATE INDEX IF NOT EXISTS `tpsProductUidIdx` ON `tempParticipantStockTaking` (`productUid`);");
        return true;
    }

    /**
     * Decimals are stored as strings made by NumberUtils.formatDefault, and the submit time is
     * stored as formatted text. A row that repeats an existing plan, participant and product
     * triple conflicts with the UNIQUE key and is not stored.
     */
    public synchronized void insertItem(SyncStockTakingPlanStockItem item) {
        ContentValues cv = new ContentValues();
        cv.put("userId", item.getUserId());
        cv.put("stockTakingPlanUid", item.getStockTakingPlanUid());
        cv.put("participantUid", item.getParticipantUid());
        cv.put("baseUnitStock", NumberUtils.formatDefault(item.getBaseUnitStock()));
        cv.put("submitTime", DateUtils.formatDateDefault(item.getSubmitTime()));
        cv.put("productUid", item.getProductUid());
        cv.put("takingStock", NumberUtils.formatDefault(item.getTakingStock()));
        cv.put("takingStockUnitUid", item.getTakingStockUnitUid());

        db.insert("tempParticipantStockTaking", null, cv);
    }

    /**
     * Each item's batch rows are inserted right after the item, so the item rows and batch rows
     * are committed together when setTransactionSuccessful and endTransaction run.
     */
    public synchronized void insertItems(SyncStockTakingPlanStockItem[] items) {
        db.beginTransaction();

        for (SyncStockTakingPlanStockItem item : items) {
            insertItem(item);

            List<SyncStockTakingPlanProductBatchStockItem> batchStockTakingItems = item.getBatchStockTakingItems();
            if (ListUtil.isNotEmpty(batchStockTakingItems)) {
                ParticipantStockTakingDao.getInstance().insertAll(batchStockTakingItems);
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Counts joined rows, so a counted row whose productUid has no matching product is not
     * included.
     */
    public int countByCategory(long categoryUid) {
        Cursor cursor;
        // -999 表示全部类别
        if (categoryUid == -999L) {
            // For the all-category case the filter still excludes products whose categoryUid is 0.
            cursor = db.query(
                    "tempParticipantStockTaking pst JOIN product p ON pst.productUid=p.uid",
                    new String[]{
                            "p.uid _id"
                    },
                    " p.categoryUid<>? ",
                    new String[]{"0"},
                    null,
                    null,
                    null,
                    null
            );
        } else {
            cursor = db.query(
                    "tempParticipantStockTaking pst JOIN product p ON pst.productUid=p.uid",
                    new String[]{
                            "p.uid _id"
                    },
                    " p.categoryUid=? ",
                    new String[]{String.valueOf(categoryUid)},
                    null,
                    null,
                    null,
                    null
            );
        }

        // Each returned row is one counted row joined to its product, so this is the number of
        // matching counted rows.
        int result = cursor.getCount();

        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * 获取类别下临时盘点商品列表
     *
     * @param categoryUids 类别ID数组
     * @return Cursor
     */
    public Cursor queryByCategories(List<Long> categoryUids) {
        // Builds a quoted, comma-separated id list; for example [3, 7] becomes '3','7'. With an
        // empty list the clause becomes IN (), which matches no rows.
        StringBuilder sb = new StringBuilder(64);
        for (long identity : categoryUids) {
            sb.append("'");
            sb.append(identity);
            sb.append("',");
        }
        // Drops the trailing comma left by the loop.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        // The batch LEFT JOIN can give several rows per product. GROUP BY pst.productUid folds
        // them into one row, so batchNo comes from only one of those batches. The join on
        // ex.isBase=1 supplies the name of the base unit. The NULL columns give this cursor the
        // same column names as queryUnplannedProducts.
        return db.query(
                "tempParticipantStockTaking pst JOIN product p ON pst.productUid=p.uid LEFT JOIN productUnit pu ON pst.takingStockUnitUid=pu.uid LEFT JOIN tempParticipantBatchStockItem bsi ON pst.productUid=bsi.productUid " +
                        " LEFT JOIN productUnitExchange ex ON (pst.productUid=ex.productUid AND ex.isBase=1) LEFT JOIN productUnit pu2 ON pu2.uid=ex.productUnitUid",
                new String[]{
                        "NULL AS planUid",
                        "NULL AS participantUid",
                        "p.uid uid",
                        "barcode",
                        "p.name name",
                        "pst.takingStock AS updateStock",
                        "NULL AS remarks",
                        "pst.takingStockUnitUid AS productUnitUid",
                        "pu.name AS productUnitName",
                        "p.uid _id",
                        "p.stock AS oldStock",
                        "attribute1",
                        "attribute2",
                        "productBatchNo AS batchNo",
                        "pu2.name AS baseUnitName",
                        "pst.baseUnitStock AS realStock",
                        "attribute4"},
                " p.categoryUid IN (" + sb + ")",
                null,
                "pst.productUid",
                null,
                "pst.id ASC",
                null);
    }

    /**
     * 获取未盘点商品
     *
     * @param categoryUids 类别UID数组
     */
    public Cursor queryUnplannedProducts(List<Long> categoryUids) {
        // Same id-list construction as in queryByCategories; an empty list matches nothing.
        StringBuilder sb = new StringBuilder(64);
        for (long identity : categoryUids) {
            sb.append("'");
            sb.append(identity);
            sb.append("',");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        // Lists enabled products in the given categories that have no row in
        // tempParticipantStockTaking, so the stock and unit columns are NULL.
        return db.query(
                "product",
                new String[]{
                        "NULL AS planUid",
                        "NULL AS participantUid",
                        "product.uid uid",
                        "barcode",
                        "name",
                        "NULL AS updateStock",
                        "NULL AS remarks",
                        "NULL AS productUnitUid",
                        "NULL AS productUnitName",
                        "product.uid _id",
                        "attribute1",
                        "attribute2",
                        "attribute4"},
                "product.enable=1 AND product.categoryUid IN (" + sb + ")  AND product.uid NOT IN (SELECT productUid FROM tempParticipantStockTaking)",
                null,
                null,
                null,
                null,
                null);
    }
}
