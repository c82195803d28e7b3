/*
 * Keeps the label layouts of packaged products in one SQLite table, one row per index_. A single
 * lazily created instance names the table. createTable builds the table and sets the inherited
 * database, and reads go through the inherited queryRows.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.PackageLabelMode;
import java.util.ArrayList;

/**
 * Label layouts of packaged products, by index (table packageLabelMode).
 */
public class PackageLabelModeDao extends BaseDao {
    private static PackageLabelModeDao instance;

    private PackageLabelModeDao() {
        tableName = "packageLabelMode";
    }

    public static synchronized PackageLabelModeDao getInstance() {
        if (instance == null) {
            instance = new PackageLabelModeDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // index_ carries a trailing underscore because INDEX is an SQL keyword, and UNIQUE(index_)
        // allows one layout per index.
        database.execSQL("CREATE TABLE IF NOT EXISTS packageLabelMode ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "index_ INTEGER,"
                + "name varchar(64),"
                + "content TEXT,"
                + "UNIQUE(index_));");
        return true;
    }

    public ArrayList<PackageLabelMode> queryPackageLabelModes(String selection, String[] selectionArgs) {
        return queryRows(PackageLabelMode.class, selection, selectionArgs);
    }
}
