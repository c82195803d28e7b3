/*
 * Keeps the attribute packages, each with a type, a discount flag and a sort value, in the SQLite
 * table productAttributePackage, behind one lazily created shared instance. createTable builds the
 * table and sets the database that the inherited queryRows then reads.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import java.util.ArrayList;

/**
 * Attribute packages (groups of product attributes) (table productAttributePackage).
 */
public class ProductAttributePackageDao extends BaseDao {
    private static ProductAttributePackageDao instance;

    private ProductAttributePackageDao() {
        tableName = "productAttributePackage";
    }

    public static synchronized ProductAttributePackageDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributePackageDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS productAttributePackage ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "packageName varchar(64),"
                + "packageType INTEGER,"
                + "enjoyDiscount INTEGER,"
                + "sortValue INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * Rows come back in no set order; sortValue is only a column, so sorting by it is left to the
     * caller.
     */
    public ArrayList<SyncProductAttributePackage> queryPackages(String selection, String[] selectionArgs) {
        return queryRows(SyncProductAttributePackage.class, selection, selectionArgs);
    }
}
