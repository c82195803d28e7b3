/*
 * Keeps product brands in the SQLite table productBrand, one row per uid, behind one lazily
 * created shared instance. Besides a plain filtered list, it finds a product's brand by looking up
 * productcommonattribute.brandUid.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.SdkProductBrand;
import java.util.ArrayList;

/**
 * Product brands (table productBrand); a product names its brand in productcommonattribute.brandUid.
 */
public class ProductBrandDao extends BaseDao {
    private static ProductBrandDao instance;

    private ProductBrandDao() {
        tableName = "productBrand";
    }

    public static synchronized ProductBrandDao getInstance() {
        if (instance == null) {
            instance = new ProductBrandDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS productBrand ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "name varchar(64),"
                + "enable INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SdkProductBrand> queryList(String selection, String[] selectionArgs) {
        return queryRows(SdkProductBrand.class, selection, selectionArgs);
    }

    /** The brand of the product, or null when it has none. */
    public SdkProductBrand queryByProductUid(long productUid) {
        // The subquery yields the product's brandUid, so product 42 with brandUid 7 matches the
        // brand row with uid 7; with no attribute row or a NULL brandUid, uid=NULL matches nothing
        // and the method returns null.
        ArrayList<SdkProductBrand> brands = queryRows(SdkProductBrand.class,
                "uid=(SELECT brandUid FROM productcommonattribute WHERE productUid=?)", new String[]{productUid + ""});
        return brands.isEmpty() ? null : brands.get(0);
    }
}
