/*
 * Keeps product attributes, each under a package given by packageUid, in the SQLite table
 * productattribute. One lazily created shared instance names the table. createTable builds the
 * table and sets the database, and query reads matching rows through the inherited queryRows.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkProductAttribute;
import java.util.ArrayList;

/**
 * Product attributes (tags, tastes) grouped in attribute packages (table productattribute).
 */
public class ProductAttributeDao extends BaseDao {
    private static ProductAttributeDao instance;

    private ProductAttributeDao() {
        tableName = "productattribute";
    }

    public static synchronized ProductAttributeDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributeDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) keeps one row per attribute uid; attributeValue and originalAttributeValue
        // are separate columns, so both values are kept side by side.
        database.execSQL("CREATE TABLE IF NOT EXISTS productattribute ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "packageUid BIGINT(19),"
                + "attributeGroup varchar(64),"
                + "attributeName varchar(64),"
                + "attributeValue varchar(64),"
                + "originalAttributeValue varchar(64),"
                + "sortValue INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SdkProductAttribute> query(String selection, String[] selectionArgs) {
        return queryRows(SdkProductAttribute.class, selection, selectionArgs);
    }
}
