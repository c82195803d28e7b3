/*
 * Keeps color and size base entries in productColorSizeBase and turns its rows into
 * SdkProductColorSize objects, through one shared instance created on first use. insert takes sync
 * entities and skips any whose name is already stored, so names written through it stay unique.
 * query reads every column by position. ProductColorSizeDao joins on this table by name to fill in
 * the user id.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.garravan.valririo.sync.entity.SyncProductColorSizeBase;
import cn.valririo.www.vo.SdkProductColorSize;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProductColorSizeBaseDao {
    private SQLiteDatabase database;

    private static ProductColorSizeBaseDao instance;

    private ProductColorSizeBaseDao() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * The instance, and with it the database handle, is created on the first call.
     */
    public static ProductColorSizeBaseDao getInstance() {
        if (instance == null) {
            instance = new ProductColorSizeBaseDao();
        }

        return instance;
    }


    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so insert leaves it out and SQLite
        // assigns the next rowid. type defaults to 1 when a row gives no value.
        String createTableSql = "CREATE TABLE IF NOT EXISTS productColorSizeBase (" +
                "id INTEGER PRIMARY KEY," +
                "userId INTEGER," +
                "name TEXT," +
                "pinyin TEXT," +
                "type INTEGER DEFAULT 1," +
                "number NVARCHAR" +
                ");";

        database.execSQL(createTableSql);


        return true;
    }


    public synchronized void insert(SyncProductColorSizeBase productColorSizeBase) {
        // The name lookup is what prevents duplicates, because the table has no UNIQUE constraint.
        // The "" + prefix turns a null name into the text "null" for the bind.
        List<SdkProductColorSize> queryList = query("name=?", new String[]{"" + productColorSizeBase.getName()});
        if (queryList.size() > 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("userId", productColorSizeBase.getUserId());
        cv.put("name", productColorSizeBase.getName());
        cv.put("pinyin", productColorSizeBase.getPinyin());
        cv.put("type", productColorSizeBase.getType());
        cv.put("number", productColorSizeBase.getNumber());

        database.insert("productColorSizeBase", null, cv);

    }


    public List<SdkProductColorSize> query(String searchKeywords, String[] values) {
        List<SdkProductColorSize> productColorSizes = new ArrayList<SdkProductColorSize>();
        // With no column list, indexes 0 to 5 follow the CREATE TABLE order: id, userId, name,
        // pinyin, type, number.
        Cursor cursor = database.query("productColorSizeBase", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    int userID = cursor.getInt(1);
                    String name = cursor.getString(2);
                    String pinyin = cursor.getString(3);
                    int type = cursor.getInt(4);
                    String number = cursor.getString(5);
                    SdkProductColorSize productColorSize = new SdkProductColorSize();
                    productColorSize.setId(id);
                    productColorSize.setUserId(userID);
                    productColorSize.setName(name);
                    productColorSize.setPinyin(pinyin);
                    productColorSize.setType(type);
                    productColorSize.setNumber(number);
                    productColorSizes.add(productColorSize);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return productColorSizes;
    }

}
