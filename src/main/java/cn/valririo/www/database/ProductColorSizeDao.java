/*
 * Reads the color or size entries of one type from productColorSize. Each row is enriched with the
 * user id of the same-named entry in productColorSizeBase, and rows come back sorted by
 * orderNumber ascending. createTable builds the table, and a shared lazily created instance holds
 * the database handle, which createTable refreshes from DatabaseHelper.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkProductColorSize;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductColorSizeDao {
    private SQLiteDatabase database;

    private static ProductColorSizeDao instance;

    private ProductColorSizeDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static ProductColorSizeDao getInstance() {
        if (instance == null) {
            instance = new ProductColorSizeDao();
        }

        return instance;
    }


    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String createTableSql = "CREATE TABLE IF NOT EXISTS productColorSize (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "pinyin TEXT," +
                "orderNumber INTEGER," +
                "type INTEGER DEFAULT 1," +
                "groupUid INTEGER," +
                "number NVARCHAR" +
                ");";

        database.execSQL(createTableSql);


        return true;
    }

    public ArrayList<SdkProductColorSize> queryByType(int type) {
        ArrayList<SdkProductColorSize> productColorSizes = new ArrayList<SdkProductColorSize>();
        // The left join keeps entries that have no base row with the same name. If several base
        // rows share a name, the entry appears once per match.
        String table = "productColorSize cs left join productColorSizeBase csb on cs.name=csb.name";
        // cs.* yields the seven productColorSize columns in CREATE TABLE order, from id at 0 to
        // number at 6, so csb.userId lands at index 7. The id at index 0 is not read.
        Cursor cursor = database.query(table, new String[]{"cs.*", "csb.userId"}, "cs.type=?", new String[]{"" + type}, null, null, "cs.orderNumber asc");
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(1);
                    String pinyin = cursor.getString(2);
                    // The values held in number and colorOrSize are the orderNumber and type
                    // columns; they are stored through setOrderNumber and setType.
                    int number = cursor.getInt(3);
                    int colorOrSize = cursor.getInt(4);
                    long groupUid = cursor.getLong(5);
                    String productNumber = cursor.getString(6);
                    int userId = cursor.getInt(7);
                    SdkProductColorSize productColorSize = new SdkProductColorSize();
                    productColorSize.setName(name);
                    productColorSize.setPinyin(pinyin);
                    productColorSize.setOrderNumber(number);
                    productColorSize.setType(colorOrSize);
                    productColorSize.setGroupUid(groupUid);
                    productColorSize.setNumber(productNumber);
                    productColorSize.setUserId(userId);

                    productColorSizes.add(productColorSize);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return productColorSizes;
    }


}
