/*
 * Creates the unit table and the per-product unit-conversion table together and reads conversion
 * rows as SyncProductUnitExchange objects through a lazily created single instance; tableName
 * names only productUnitExchange, so queryExchanges reads that table alone.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncProductUnitExchange;

import java.util.ArrayList;

/**
 * Units of measure (table productUnit) and how many base units one unit of a product holds (table
 * productUnitExchange; the product's base unit has isBase=1).
 */
public class ProductUnitExchangeDb extends BaseDao {
    private static ProductUnitExchangeDb instance;

    private ProductUnitExchangeDb() {
        tableName = "productUnitExchange";
    }

    public static synchronized ProductUnitExchangeDb getInstance() {
        if (instance == null) {
            instance = new ProductUnitExchangeDb();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Units are keyed by uid, which productUnitExchange.productUnitUid points to; no foreign
        // key enforces that link, so the two statements can run in either order.
        database.execSQL("CREATE TABLE IF NOT EXISTS productUnit ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "name varchar(32),"
                + "enable TINYINT(2),"
                + "UNIQUE(uid));");
        database.execSQL("CREATE TABLE IF NOT EXISTS productUnitExchange ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "productUid BIGINT(19),"
                + "productUnitUid BIGINT(19),"
                + "exchangeQuantity decimal(10,5),"
                + "isBase TINYINT(2),"
                + "enable TINYINT(2),"
                + "UNIQUE(uid));");
        // Indexes productUid so per-product lookups, such as the base-unit join on productUid and
        // isBase, avoid scanning the whole table; IF NOT EXISTS keeps repeated runs harmless.
        database.execSQL("CREATE INDEX IF NOT EXISTS `productUnitExchangeProductUidIdx` ON `productUnitExchange` (`productUid`);");
        return true;
    }

    public ArrayList<SyncProductUnitExchange> queryExchanges(String selection, String[] selectionArgs) {
        return queryRows(SyncProductUnitExchange.class, selection, selectionArgs);
    }
}
