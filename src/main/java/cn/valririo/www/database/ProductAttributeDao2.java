/*
 * Links products to attributes in the SQLite table productattributemapping, one row per link. One
 * lazily created shared instance builds the table in createTable and reads it through the
 * inherited queryRows.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkProductAttributeMapping;
import java.util.ArrayList;

/**
 * Which product has which attribute (table productattributemapping).
 */
public class ProductAttributeDao2 extends BaseDao {
    private static ProductAttributeDao2 instance;

    private ProductAttributeDao2() {
        tableName = "productattributemapping";
    }

    public static synchronized ProductAttributeDao2 getInstance() {
        if (instance == null) {
            instance = new ProductAttributeDao2();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Only uid is unique, so one product and attribute pair can appear in several rows with
        // different uids.
        database.execSQL("CREATE TABLE IF NOT EXISTS productattributemapping ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "productUid BIGINT(19),"
                + "productAttributeUid BIGINT(19),"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SdkProductAttributeMapping> query(String selection, String[] selectionArgs) {
        return queryRows(SdkProductAttributeMapping.class, selection, selectionArgs);
    }
}
