package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;

import java.util.List;

/**
 * 临时盘点批次数据(参与者): the batch counts of one participant, loaded from the server together
 * with tempParticipantStockTaking (table tempParticipantBatchStockItem).
 */
public class ParticipantStockTakingDao extends BaseDao {
    private static ParticipantStockTakingDao instance;

    private ParticipantStockTakingDao() {
        tableName = "tempParticipantBatchStockItem";
    }

    public static synchronized ParticipantStockTakingDao getInstance() {
        if (instance == null) {
            instance = new ParticipantStockTakingDao();
        }
        return instance;
    }

    /** Same columns as StockTakingPlanProductBatchStockItem, one row per batch of a participant. */
    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS tempParticipantBatchStockItem ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`userId` INTEGER,"
                + "`stockTakingPlanUid` BIGINT(19),"
                + "`participantUid` BIGINT(19),"
                + "`productUid` BIGINT(19),"
                + "`productBatchNo` varchar(32),"
                + "`baseUnitStock` decimal(11,3),"
                + "`takingStock` decimal(11,3),"
                + "`takingStockUnitUid` BIGINT(19),"
                + "`submitTime` DATETIME,"
                + "`adjustType` INT(10),"
                + "`oldStock` decimal(11,3),"
                + "`newStock` decimal(11,3),"
                + "`preNewStock` decimal(11,3),"
                + "UNIQUE(stockTakingPlanUid, participantUid, productUid, productBatchNo));");
        database.execSQL("CREATE INDEX IF NOT EXISTS `tpbsiProductUidIdx` ON `tempParticipantBatchStockItem` (`productUid`);");
        return true;
    }

    public synchronized void clear() {
        database.delete(tableName, null, null);
    }

    /** Writes the rows; a row with the same plan, participant, product and batch is replaced. */
    public synchronized void insertAll(List<SyncStockTakingPlanProductBatchStockItem> items) {
        database.beginTransaction();
        try {
            for (SyncStockTakingPlanProductBatchStockItem item : items) {
                insertRow(item);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The product's batches, by position: 0 batch number, 1 counted quantity, 2 unit name,
     * 3 product uid as _id, 4 adjustType. The caller closes the cursor.
     */
    public Cursor getBatchCursor(long productUid) {
        return database.query(tableName + " bsi LEFT JOIN productUnit pu ON pu.uid=bsi.takingStockUnitUid",
                new String[]{"productBatchNo", "takingStock", "pu.name AS productUnitName", "bsi.productUid AS _id", "adjustType"},
                "bsi.productUid=?", new String[]{productUid + ""}, null, null, "bsi.id");
    }
}
