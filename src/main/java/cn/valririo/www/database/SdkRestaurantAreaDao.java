/*
 * Creates the restaurantArea table and reads its rows as SdkRestaurantArea objects for a caller's
 * WHERE clause, through a lazily created single instance.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkRestaurantArea;
import java.util.ArrayList;

/**
 * Restaurant areas with their tables (table restaurantArea). sdkRestaurantTables holds the tables as JSON text.
 */
public class SdkRestaurantAreaDao extends BaseDao {
    private static SdkRestaurantAreaDao instance;

    private SdkRestaurantAreaDao() {
        tableName = "restaurantArea";
    }

    /**
     * The first call creates the instance; later calls return that same one.
     */
    public static synchronized SdkRestaurantAreaDao getInstance() {
        if (instance == null) {
            instance = new SdkRestaurantAreaDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // An area's tables live inside its row rather than in a table of their own, so changing
        // one table means rewriting the area's whole sdkRestaurantTables text.
        database.execSQL("CREATE TABLE IF NOT EXISTS restaurantArea ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "name varchar(64),"
                + "areaType INTEGER,"
                + "sdkRestaurantTables TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SdkRestaurantArea> query(String selection, String[] selectionArgs) {
        return queryRows(SdkRestaurantArea.class, selection, selectionArgs);
    }
}
