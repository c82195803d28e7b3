/*
 * Shared base for the promotion DAOs. It holds one static DatabaseHelper, set through initialize
 * and read by every subclass through getDatabase. It also provides cursor helpers that find
 * columns by name without regard to case and turn text into dates, plus a builder for SQL IN
 * lists. Subclasses run raw queries on the database that getDatabase returns and map each row with
 * these helpers, so initialize must be called before any query.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public abstract class BaseDao {

    public DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    protected synchronized SQLiteDatabase getDatabase() {
        if (dbHelper == null)
            return null;
        return dbHelper.getDatabase();
    }

    /**
     * Static, so one initialize call serves every DAO instance; until that call it stays null and
     * getDatabase returns null.
     */
    protected static DatabaseHelper dbHelper;

    public static void initialize(SQLiteDatabase database) {
        // Calling initialize again replaces the helper for all DAOs at once.
        dbHelper = new DatabaseHelper(database);
    }

    protected String getStringColumn(Cursor cursor, String columnName) {
        return cursor.getString(findColumnIndex(cursor, columnName));
    }

    protected long getLongColumn(Cursor cursor, String columnName) {
        return cursor.getLong(findColumnIndex(cursor, columnName));
    }

    protected int getIntColumn(Cursor cursor, String columnName) {
        return cursor.getInt(findColumnIndex(cursor, columnName));
    }

    protected boolean isNullColumn(Cursor cursor, String columnName) {
        return cursor.isNull(findColumnIndex(cursor, columnName));
    }

    // Case-insensitive column lookup; -1 when the column is absent
    protected int findColumnIndex(Cursor cursor, String columnName) {
        // Because the match ignores case, SELECT names such as startdatetime are still found when
        // asked for as startDateTime; the first matching name wins.
        for (String s : cursor.getColumnNames()) {
            if (s.equalsIgnoreCase(columnName))
                return cursor.getColumnIndex(s);
        }
        return -1;
    }

    /**
     * Example: [3, 7, 9] first builds "(3,7,9," and then drops the trailing comma to give
     * "(3,7,9)". An empty list gives an empty string, so callers must skip the query when there
     * are no ids.
     */
    protected String toInClause(List<Long> uids) {
        StringBuilder clause = new StringBuilder();
        if (uids.size() > 0) {
            clause.append("(");
            for (int i = 0; i < uids.size(); i++) {
                clause.append(uids.get(i));
                clause.append(",");
            }
            clause.deleteCharAt(clause.length() - 1);
            clause.append(")");
        }
        return clause.toString();
    }

    /**
     * A null column gives null. Date and time ("yyyy-MM-dd HH:mm:ss"), or a date alone at
     * midnight; other text surfaces as an unchecked RuntimeException that wraps the ParseException.
     */
    protected Date getDateColumn(Cursor cursor, String columnName) {
        String dateStr = cursor.getString(findColumnIndex(cursor, columnName));
        if (dateStr == null)
            return null;
        try {
            return cn.garravan.valririo.checkout.discount4.DateFormatUtil.parseDateTime(dateStr);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as getDateColumn, but parses a time of day ("HH:mm:ss").
     */
    protected Date getDateTimeColumn(Cursor cursor, String columnName) {
        String dateStr = cursor.getString(findColumnIndex(cursor, columnName));
        if (dateStr == null)
            return null;
        try {
            return cn.garravan.valririo.checkout.discount4.DateFormatUtil.parseTime(dateStr);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }
}
