/*
 * Reads color and size groups from productColorSizeGroup into SyncProductColorSizeGroup objects,
 * once createTable has made the table. A single lazily created instance holds the database handle,
 * which createTable refreshes from DatabaseHelper. The class has no write methods. query passes no
 * ORDER BY, so rows come in whatever order the database returns.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncProductColorSizeGroup;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductColorSizeGroupDao {
    private SQLiteDatabase database;

    private static ProductColorSizeGroupDao instance;

    private ProductColorSizeGroupDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static ProductColorSizeGroupDao getInstance() {
        if (instance == null) {
            instance = new ProductColorSizeGroupDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // uid is the INTEGER PRIMARY KEY, so it is also the rowid and must be unique for each
        // group.
        String createTableSql = "CREATE TABLE IF NOT EXISTS productColorSizeGroup (" +
                "uid INTEGER PRIMARY KEY," +
                "type INTEGER DEFAULT 1," +
                "groupName TEXT," +
                "pinyin TEXT," +
                "orderNumber INTEGER" +
                ");";

        database.execSQL(createTableSql);


        return true;
    }

    public ArrayList<SyncProductColorSizeGroup> query(String searchKeywords, String[] values) {
        ArrayList<SyncProductColorSizeGroup> productColorSizeGroups = new ArrayList<SyncProductColorSizeGroup>();
        // searchKeywords and values go straight into the WHERE clause, and a null selection
        // returns every group. Column indexes 0 to 4 follow the CREATE TABLE order.
        Cursor cursor = database.query("productColorSizeGroup", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(0);
                    int type = cursor.getInt(1);
                    String groupName = cursor.getString(2);
                    String pinyin = cursor.getString(3);
                    int orderNumber = cursor.getInt(4);
                    SyncProductColorSizeGroup productColorSizeGroup = new SyncProductColorSizeGroup();
                    productColorSizeGroup.setUid(uid);
                    productColorSizeGroup.setType(type);
                    productColorSizeGroup.setGroupName(groupName);
                    productColorSizeGroup.setPinyin(pinyin);
                    productColorSizeGroup.setOrderNumber(orderNumber);
                    productColorSizeGroups.add(productColorSizeGroup);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return productColorSizeGroups;
    }

}
