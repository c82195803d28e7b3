/*
 * Creates the nutrient table, one row per nutrient uid holding its name, unit and standard
 * quantity; only table creation is defined here.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class NutrientDao {
    private static NutrientDao dao;
    private SQLiteDatabase database;

    private NutrientDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static NutrientDao getInstance() {
        if (dao == null) {
            dao = new NutrientDao();
        }

        return dao;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) rejects a second row for the same nutrient uid, and standardQuantity is
        // stored as decimal(10,5).
        String sql = "CREATE TABLE IF NOT EXISTS nutrient (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "name TEXT," +
                "unitName TEXT," +
                "standardQuantity decimal(10,5)," +
                "UNIQUE(uid));";

        database.execSQL(sql);

        return true;
    }
}
