package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

/**
 * Reads the user-centre switches from the userconfig table (written by the app's sync).
 */
public class UserConfigQuery extends BaseDao {

    /**
     * The value of one switch for the account, or null when it is not set.
     */
    public String queryConfigValue(Integer userId, int configTypeNumber) {
        Cursor cursor = getDatabase().rawQuery(
                "select configValue from userconfig where userId = ? and configTypeNumber = ?",
                new String[]{String.valueOf(userId), String.valueOf(configTypeNumber)});
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
