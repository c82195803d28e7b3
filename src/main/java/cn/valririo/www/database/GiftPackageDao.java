/*
 * Stores gift packages, with their items kept as JSON text in one column, and reads matching rows
 * back as SdkGiftPackage objects through queryRows.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkGiftPackage;
import java.util.ArrayList;

/**
 * Gift packages sold to customers (table giftPackage). giftPackageItems holds the items as JSON text.
 */
public class GiftPackageDao extends BaseDao {
    private static GiftPackageDao instance;

    private GiftPackageDao() {
        tableName = "giftPackage";
    }

    public static synchronized GiftPackageDao getInstance() {
        if (instance == null) {
            instance = new GiftPackageDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // sellPrice is decimal(10,5), which SQLite stores with numeric affinity rather than fixed
        // precision. giftPackageItems is TEXT, so a package's items are written and read as a
        // single string.
        database.execSQL("CREATE TABLE IF NOT EXISTS giftPackage ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "name varchar(64),"
                + "sellPrice decimal(10,5),"
                + "showInRShop INTEGER,"
                + "enable INTEGER,"
                + "giftPackageItems TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * Any decoding of giftPackageItems into objects happens in queryRows or SdkGiftPackage, not
     * here.
     */
    public ArrayList<SdkGiftPackage> query(String selection, String[] selectionArgs) {
        return queryRows(SdkGiftPackage.class, selection, selectionArgs);
    }
}
