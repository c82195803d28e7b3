/*
 * Defines and creates the storage table for stock-taking batch adjustment entries, reached through
 * a lazily created singleton. Its columns are the first ten columns of the plan batch stock item
 * table, without the adjustment columns. Its unique key is productUid plus productBatchNo only, so
 * each batch can hold one row whichever plan or participant entered it.
 */
package cn.valririo.www.database;

/**
 * 盘点计划商品批次信息项
 */
public class StockTakingPlanProductBatchAdjustStockItemTable extends BaseDao {
    private static StockTakingPlanProductBatchAdjustStockItemTable instance = null;

    private StockTakingPlanProductBatchAdjustStockItemTable() {
        this.tableName = "StockTakingPlanProductBatchAdjustStockItem";
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static StockTakingPlanProductBatchAdjustStockItemTable getInstance() {
        if (instance == null) {
            instance = new StockTakingPlanProductBatchAdjustStockItemTable();
        }

        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // IF NOT EXISTS lets this run on every start without error. It also means an existing
        // table keeps its old columns and rows, so a column changed here does not reach a table
        // that is already created.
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
                + "UNIQUE(productUid, productBatchNo)"
                + ");");
        return true;
    }
}
