package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductBatch;

import java.util.ArrayList;

/**
 * Product batches of the shop (table productBatch), filled by the master-data sync and read by the
 * batch pickers of the stock-taking screens.
 */
public class ShopDataManager extends BaseDao {
    private static ShopDataManager instance;

    /** Base unit of the batch's product, for the unit name shown next to a count. */
    private static final String BASE_UNIT_JOIN = " LEFT JOIN productUnitExchange ex ON (pb.productUid=ex.productUid AND ex.isBase=1)"
            + " LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid";

    /** The participant's own count of each batch. */
    private static final String COUNT_JOIN = " LEFT JOIN StockTakingPlanProductBatchStockItem bsi"
            + " ON (bsi.productUid=pb.productUid AND bsi.productBatchNo=pb.batchNo AND bsi.participantUid=?)";

    /** The plan's summed count of each batch, as loaded for recheck and adjustment. */
    private static final String SUMMARY_JOIN = " LEFT JOIN (SELECT productUid, productBatchNo, SUM(newStock) AS summaryStock"
            + " FROM StockTakingProductBatchItem GROUP BY productUid, productBatchNo) pbi"
            + " ON (pbi.productUid=pb.productUid AND pbi.productBatchNo=pb.batchNo)";

    private ShopDataManager() {
        tableName = "productBatch";
    }

    public static synchronized ShopDataManager getInstance() {
        if (instance == null) {
            instance = new ShopDataManager();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS productBatch ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "productUid BIGINT(19),"
                + "batchNo varchar(32),"
                + "productionDate DATETIME,"
                + "expiryDate DATETIME,"
                + "currentStock decimal(11,3),"
                + "enabled TINYINT(2),"
                + "createdDateTime DATETIME,"
                + "updatedDateTime DATETIME,"
                + "UNIQUE(uid));");
        database.execSQL("CREATE INDEX IF NOT EXISTS `productBatchProductUidIdx` ON `productBatch` (`productUid`, `batchNo`);");
        return true;
    }

    public synchronized void clear() {
        database.delete(tableName, null, null);
    }

    public ArrayList<SyncProductBatch> queryProductBatches(String selection, String[] selectionArgs) {
        return queryRows(SyncProductBatch.class, selection, selectionArgs);
    }

    /**
     * The enabled batches of a product for the add picker, by position: 0 uid, 1 batchNo,
     * 2 productionDate, 3 expiryDate, 4 counted stock, 5 its unit uid, 6 adjusted stock, 7 its unit
     * uid, 8 batch stock, 9 base unit name, 10 adjustType. From source 1 (recheck) the counted
     * stock is the plan's summary and the participant's own row is the adjusted stock; otherwise
     * the participant's own row is the counted stock and there is no adjusted stock.
     */
    public Cursor queryProductBatches(long productUid, long participantUid, int sourceFrom) {
        String[] columns;
        if (sourceFrom == 1) {
            columns = new String[]{"pb.uid AS _id", "pb.batchNo", "pb.productionDate", "pb.expiryDate",
                    "pbi.summaryStock AS takingStock", "NULL AS takingStockUnitUid",
                    "bsi.takingStock AS newStock", "bsi.takingStockUnitUid AS newStockUnitUid",
                    "pb.currentStock AS oldStock", "pu.name AS unitName", "bsi.adjustType"};
        } else {
            columns = new String[]{"pb.uid AS _id", "pb.batchNo", "pb.productionDate", "pb.expiryDate",
                    "bsi.takingStock", "bsi.takingStockUnitUid",
                    "NULL AS newStock", "NULL AS newStockUnitUid",
                    "pb.currentStock AS oldStock", "pu.name AS unitName", "bsi.adjustType"};
        }
        return database.query("productBatch pb" + COUNT_JOIN + SUMMARY_JOIN + BASE_UNIT_JOIN, columns,
                "pb.productUid=? AND pb.enabled=1", new String[]{participantUid + "", productUid + ""},
                null, null, "pb.id");
    }

    /**
     * The enabled batches of a product for the edit picker, by position: 0 uid, 1 batchNo,
     * 2 productionDate, 3 expiryDate, 4 stock before counting (from source 1 the plan's summary
     * when there is one), 5 unit uid of that stock, 6 the participant's count, 7 its unit uid,
     * 8 the count again as the preset of the editor, 9 base unit name.
     */
    public Cursor getProductBatchCursor(long productUid, long participantUid, int fromSource) {
        String currentStock = fromSource == 1 ? "IFNULL(pbi.summaryStock, pb.currentStock)" : "pb.currentStock";
        return database.query("productBatch pb" + COUNT_JOIN + SUMMARY_JOIN + BASE_UNIT_JOIN,
                new String[]{"pb.uid AS _id", "pb.batchNo", "pb.productionDate", "pb.expiryDate",
                        currentStock + " AS currentStock", "NULL AS currentStockUnitUid",
                        "bsi.takingStock", "bsi.takingStockUnitUid", "bsi.takingStock AS newStock",
                        "pu.name AS unitName"},
                "pb.productUid=? AND pb.enabled=1", new String[]{participantUid + "", productUid + ""},
                null, null, "pb.id");
    }
}
