/*
 * Stores synced notifications in the notification table, lists those still to be printed and
 * records their handling status. database is assigned only in createTable, so createTable must run
 * before getUnprintedNotifications or updateStatus. markHandled sets status 2, which is exactly
 * the value the print query excludes, so a handled notification is no longer returned.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.garravan.valririo.sync.entity.SyncNotification;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 通知数据处理
 */
public class NotificationDao {

    private static NotificationDao dao;
    private SQLiteDatabase database;


    private NotificationDao() {
    }

    public static NotificationDao getInstance() {
        if (dao == null) {
            dao = new NotificationDao();
        }

        return dao;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) keeps one row per notification uid; status and clientPrintNotify default to
        // 0.
        String createSql = "CREATE TABLE IF NOT EXISTS notification ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`userId` INT(10),"
                + "`uid` BIGINT(19) NOT NULL,"
                + "`title` TEXT,"
                + "`message` TEXT,"
                + "`createdDatetime` CHAR(19),"
                + "`endDatetime` CHAR(19),"
                + "`clientPrintNotify` TINNY(4) DEFAULT '0',"
                + "`status` TINNY(4) NOT NULL DEFAULT '0',"
                + "UNIQUE(uid));";

        database.execSQL(createSql);
        return true;
    }

    /**
     * 获取未被打印过的通知，上限10条（clientPrintNotify=1并且status!=2）
     *
     * @return SyncNotification lists
     */
    public ArrayList<SyncNotification> getUnprintedNotifications() {
        ArrayList<SyncNotification> notifications = new ArrayList<SyncNotification>();
        // Rows come newest first by _id, capped at 10, and status is compared through a bound
        // argument.
        Cursor cursor = database.query("notification", null, "clientPrintNotify=1 AND " +
                        "status<>?",
                new String[]{"2"}, null, null, "_id DESC", "10");

        if (cursor != null) {

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Indexes 1 to 7 follow the createTable order; _id and status are not read,
                    // and each returned object gets id 0 rather than its row id.
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String title = cursor.getString(3);
                    String message = cursor.getString(4);
                    String createdDatetime = cursor.getString(5);
                    String endDatetime = cursor.getString(6);
                    short clientPrintNotify = cursor.getShort(7);

                    SyncNotification notification = new SyncNotification();
                    notification.setId(0L);
                    notification.setUserId(userId);
                    notification.setUid(uid);
                    notification.setTitle(title);
                    notification.setMessage(message);
                    notification.setCreatedDatetime(createdDatetime);
                    notification.setEndDatetime(endDatetime);
                    notification.setClientPrintNotify(clientPrintNotify);
                    notifications.add(notification);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return notifications;
    }

    public synchronized void updateStatus(long uid, int status) {
        ContentValues values = new ContentValues();
        // uid is written back with the same value it is matched on, so only status actually
        // changes; an unknown uid updates no row.
        values.put("uid", uid);
        values.put("status", status);

        database.update("notification", values, "uid=?", new String[]{uid + ""});
    }

    // 状态2：已处理
    public synchronized void markHandled(long uid) {
        updateStatus(uid, 2);
    }

}
