/*
 * Stores the checkout pay methods and reads them back in their stored order. insertAll writes each
 * config's list position into order_, and query sorts by order_ and copies it back onto each
 * config. The table has no unique key, so replacing the list takes deleteAllData first, or the old
 * rows stay beside the new ones.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;
import cn.valririo.www.vo.SdkPaymentConfig;
import java.util.ArrayList;
import java.util.List;

/**
 * The pay methods shown at checkout, in the order the user chose (table paymentConfig).
 */
public class PaymentConfigManager extends BaseDao {
    private static PaymentConfigManager instance;

    private PaymentConfigManager() {
        tableName = "paymentConfig";
    }

    public static synchronized PaymentConfigManager getInstance() {
        if (instance == null) {
            instance = new PaymentConfigManager();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // ORDER is an SQL keyword, hence the column name order_.
        database.execSQL("CREATE TABLE IF NOT EXISTS paymentConfig ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "code varchar(64),"
                + "name varchar(64),"
                + "enable INTEGER,"
                + "order_ INTEGER);");
        return true;
    }

    public ArrayList<SdkPaymentConfig> query(String selection, String[] selectionArgs) {
        ArrayList<SdkPaymentConfig> configs = new ArrayList<>();
        // Null columns selects all of them, sorted by order_ ascending.
        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, "order_");
        try {
            while (cursor.moveToNext()) {
                SdkPaymentConfig config = readRow(cursor, SdkPaymentConfig.class);
                config.setOrder(cursor.getInt(cursor.getColumnIndex("order_")));
                configs.add(config);
            }
        } finally {
            cursor.close();
        }
        return configs;
    }

    public synchronized void deleteAllData() {
        deleteRows(null, null);
    }

    /** Stores the configs in list order. */
    public synchronized void insertAll(List<SdkPaymentConfig> configs) {
        // If an insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // the whole list.
        database.beginTransaction();
        try {
            for (int i = 0; i < configs.size(); i++) {
                ContentValues values = toValues(configs.get(i), columnsOf(tableName));
                // Set after toValues so the list position wins: a list of cash then card stores 0
                // and 1, and query returns cash first.
                values.put("order_", i);
                database.insert(tableName, null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
