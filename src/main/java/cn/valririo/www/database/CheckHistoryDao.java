/*
 * Stores and reads check-history records in the checkHistory table, keyed by category uid, through
 * one lazily created shared instance. The instance takes its database handle from DatabaseHelper
 * when it is built, and again whenever createTable runs. Every write first looks the category up
 * with query. As a result, insert does nothing for a category already stored, and update and
 * delete do nothing for one that is absent. save chooses insert or update from that same lookup.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.SdkProductCheckHistory;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CheckHistoryDao {
    /**
     * createTable replaces this handle, so later reads and writes use whatever database
     * DatabaseHelper returns at that moment.
     */
    private SQLiteDatabase database;

    private static CheckHistoryDao instance;

    private CheckHistoryDao() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized CheckHistoryDao getInstance() {
        if (instance == null) {
            instance = new CheckHistoryDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String createTableSql = "CREATE TABLE IF NOT EXISTS checkHistory (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "categoryUid INTEGER," +
                "datetime TEXT," +
                "state INTEGER," +
                "UNIQUE(categoryUid));";

        // IF NOT EXISTS lets this run on every start without touching existing rows.
        // UNIQUE(categoryUid) backs up the lookup in insert. The method returns true whenever
        // execSQL completes; a failing statement throws instead.
        database.execSQL(createTableSql);

        return true;
    }

    public synchronized void insert(SdkProductCheckHistory sdkProductCheckHistory) {
        // The uid is bound as its decimal text, e.g. 42 becomes "42". SQLite applies the INTEGER
        // column's numeric affinity to the bound value, so it compares equal to the stored 42.
        List<SdkProductCheckHistory> queryList = query("categoryUid=?", new String[]{"" + sdkProductCheckHistory.getCategoryUid()});
        if (queryList.size() > 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("categoryUid", sdkProductCheckHistory.getCategoryUid());
        cv.put("datetime", sdkProductCheckHistory.getDatetime());
        cv.put("state", sdkProductCheckHistory.getState());
        database.insert("checkHistory", null, cv);
    }

    public synchronized void delete(SdkProductCheckHistory sdkProductCheckHistory) {
        List<SdkProductCheckHistory> queryList = query("categoryUid=?", new String[]{"" + sdkProductCheckHistory.getCategoryUid()});
        if (queryList.size() == 0) {
            return;
        }
        database.delete("checkHistory", "categoryUid=?", new String[]{"" + sdkProductCheckHistory.getCategoryUid()});
    }

    public synchronized void update(SdkProductCheckHistory sdkProductCheckHistory) {
        List<SdkProductCheckHistory> queryList = query("categoryUid=?", new String[]{"" + sdkProductCheckHistory.getCategoryUid()});
        if (queryList.size() == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("categoryUid", sdkProductCheckHistory.getCategoryUid());
        cv.put("datetime", sdkProductCheckHistory.getDatetime());
        cv.put("state", sdkProductCheckHistory.getState());

        database.update("checkHistory", cv, "categoryUid=?", new String[]{"" + sdkProductCheckHistory.getCategoryUid()});
    }

    public ArrayList<SdkProductCheckHistory> query(String searchKeywords, String[] values) {
        ArrayList<SdkProductCheckHistory> sdkProductCheckHistorys = new ArrayList<SdkProductCheckHistory>();
        // A null column list returns all columns in CREATE TABLE order. Index 0 is the id, which
        // is not read, and indexes 1 to 3 are categoryUid, datetime and state.
        Cursor cursor = database.query("checkHistory", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long categoryUid = cursor.getLong(1);
                    String datetime = cursor.getString(2);
                    int state = cursor.getInt(3);
                    SdkProductCheckHistory sdkProductCheckHistory = new SdkProductCheckHistory();
                    sdkProductCheckHistory.setCategoryUid(categoryUid);
                    sdkProductCheckHistory.setDatetime(datetime);
                    sdkProductCheckHistory.setState(state);
                    sdkProductCheckHistorys.add(sdkProductCheckHistory);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return sdkProductCheckHistorys;
    }

    /**
     * This method is not synchronized itself, so its lookup and the one repeated inside insert or
     * update run as separate steps.
     */
    public void save(SdkProductCheckHistory sdkProductCheckHistory) {

        List<SdkProductCheckHistory> searchList = query("categoryUid=?", new String[]{"" + sdkProductCheckHistory.getCategoryUid()});
        if (searchList.size() == 0) {
            insert(sdkProductCheckHistory);
        } else {
            update(sdkProductCheckHistory);
        }
    }

}
