/*
 * Reads per-user configuration entries, each a numbered config type with a text value, from the
 * userconfig table into SyncUserConfig objects. createTable both creates the table and refreshes
 * the shared handle, so it must run before queryUserConfigs. The class has no write method.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncUserConfig;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

/**
 * 用户中心配置接口表
 */

public class UserConfigDao {

    private static UserConfigDao instance;

    private SQLiteDatabase db = DatabaseHelper.getDatabase();

    /**
     * UNIQUE(userId, configTypeNumber) allows each user one value per config type. Both the type
     * and the value are NOT NULL.
     */
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS userconfig ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "configTypeNumber INT(5) NOT NULL,"   //用户中心配置接口索引
                + "configValue VARCHAR(50) NOT NULL,"   //用户中心配置接口索引对应的值
                + "UNIQUE(userId, configTypeNumber));";
        db.execSQL(sql);

        return true;
    }

    private UserConfigDao() {
    }

    public synchronized static UserConfigDao getInstance() {
        if (instance == null) {
            instance = new UserConfigDao();
        }
        return instance;
    }

    /**
     * 查询用户中心配置接口的配置项
     *
     * @param searchKeywords 查询条件
     * @param values         查询值
     */
    public List<SyncUserConfig> queryUserConfigs(String searchKeywords, String[] values) {
        // Returns a LinkedList. It is empty, not null, when no row matches or the selection finds
        // nothing.
        List<SyncUserConfig> userConfigs = new LinkedList<>();
        Cursor cursor = db.query("userconfig", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Skips id in column 0. Columns 1 to 3 are userId, configTypeNumber and
                    // configValue, in the order of createTable.
                    int i = 1;
                    Integer userId = cursor.getInt(i++);
                    int configTypeNumber = cursor.getInt(i++);
                    String configValue = cursor.getString(i);

                    SyncUserConfig userConfig = new SyncUserConfig();
                    userConfig.setUserId(userId);
                    userConfig.setConfigTypeNumber(configTypeNumber);
                    userConfig.setConfigValue(configValue);

                    userConfigs.add(userConfig);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return userConfigs;
    }

}
