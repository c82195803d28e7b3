/*
 * Keeps clothing details such as material, origin and standard per product in the SQLite table
 * productAttributeForClothing. A single lazily created instance builds the table in createTable
 * and reads matching rows through the inherited queryRows.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkProductAttributeForClothing;
import java.util.ArrayList;

/**
 * Clothing details of products for the labels (table productAttributeForClothing).
 */
public class ProductAttributeForClothingDao extends BaseDao {
    private static ProductAttributeForClothingDao instance;

    private ProductAttributeForClothingDao() {
        tableName = "productAttributeForClothing";
    }

    public static synchronized ProductAttributeForClothingDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributeForClothingDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Only uid is unique, not productUid, so a selection on one product can return more than
        // one row.
        database.execSQL("CREATE TABLE IF NOT EXISTS productAttributeForClothing ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "productUid BIGINT(19),"
                + "material varchar(64),"
                + "originalPlace varchar(64),"
                + "performStandard varchar(64),"
                + "sTC varchar(64),"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * The ? placeholders in selection are filled from selectionArgs in order.
     */
    public ArrayList<SdkProductAttributeForClothing> query(String selection, String[] selectionArgs) {
        return queryRows(SdkProductAttributeForClothing.class, selection, selectionArgs);
    }
}
