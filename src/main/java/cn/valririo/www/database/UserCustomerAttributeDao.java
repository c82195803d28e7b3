/*
 * Reads customer attribute definitions, a key and value per uid with require, editable and group
 * flags, from UserCustomerAttribute into sync entities. The class only creates and reads the
 * table. createTable must run first so the table exists and the shared handle is current.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncUserCustomerAttribute;

import cn.valririo.www.log.Logger;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class UserCustomerAttributeDao {

    private static UserCustomerAttributeDao instance;
    private SQLiteDatabase db = DatabaseHelper.getDatabase();

    private UserCustomerAttributeDao() {
    }

    public static synchronized UserCustomerAttributeDao getInstance() {
        if (instance == null) {
            instance = new UserCustomerAttributeDao();
        }
        return instance;
    }

    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        // UNIQUE(uid) allows one row per attribute uid. The key and value are NOT NULL, with
        // length limits of 32 and 255.
        String sql = "CREATE TABLE IF NOT EXISTS UserCustomerAttribute ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19) NOT NULL,"
                + "userId INT(10),"
                + "attributeKey VARCHAR(32) NOT NULL,"
                + "attributeValue VARCHAR(255) NOT NULL,"
                + "isRequire TINYINT(4),"
                + "isEditable TINYINT(4),"
                + "groupType TINYINT(4),"
                + "UNIQUE(uid));";
        db.execSQL(sql);
        return true;
    }

    /**
     * Runs the given selection, or returns all rows when searchKeywords is null. It returns an
     * empty list, never null, when nothing matches.
     */
    public ArrayList<SyncUserCustomerAttribute> queryCustomerAttributes(String searchKeywords, String[] values) {
        ArrayList<SyncUserCustomerAttribute> userCustomerAttributes = new ArrayList<>();

        Logger.debug("GGG database = " + db + ", tbname = UserCustomerAttribute, searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor cursor = db.query("UserCustomerAttribute", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Maps columns 1 to 7 by position: uid, userId, attributeKey, attributeValue,
                    // isRequire, isEditable, groupType. Adding a column in the middle of
                    // createTable would shift these reads.
                    int i = 1;
                    long uid = cursor.getLong(i++);
                    int userId = cursor.getInt(i++);
                    String attributeKey = cursor.getString(i++);
                    String attributeValue = cursor.getString(i++);
                    // The three TINYINT flags are read as shorts to match the setter types.
                    short isRequire = cursor.getShort(i++);
                    short isEditable = cursor.getShort(i++);
                    short groupType = cursor.getShort(i);
                    //  数据拼接

                    SyncUserCustomerAttribute syncUserCustomerAttribute = new SyncUserCustomerAttribute();
                    syncUserCustomerAttribute.setUid(uid);
                    syncUserCustomerAttribute.setUserId(userId);
                    syncUserCustomerAttribute.setAttributeKey(attributeKey);
                    syncUserCustomerAttribute.setAttributeValue(attributeValue);
                    syncUserCustomerAttribute.setIsRequire(isRequire);
                    syncUserCustomerAttribute.setIsEditable(isEditable);
                    syncUserCustomerAttribute.setGroupType(groupType);

                    userCustomerAttributes.add(syncUserCustomerAttribute);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return userCustomerAttributes;
    }

}
