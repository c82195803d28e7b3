/*
 * Stores one extra ticket field, an invoice number, per ticket uid, and looks it up again.
 * insertTicketExt checks through queryTicketExts that no row exists before inserting.
 * findByTicketUid is the direct single-ticket lookup. createTable refreshes the db handle that the
 * other methods use.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.mo.TicketExt;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 小票扩展字段信息表，用来存储一些小票字段
 */

public class TicketExtDao {

    /**
     * Built lazily, without synchronization in getInstance.
     */
    private static TicketExtDao instance;
    private SQLiteDatabase db = DatabaseHelper.getDatabase();

    private TicketExtDao() {

    }

    public static TicketExtDao getInstance() {
        if (instance == null) {
            instance = new TicketExtDao();
        }
        return instance;
    }

    /**
     * 建表语句
     */
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS ticketExt ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ticketUid INTEGER,"
                + "fjInvoiceNo VARCHAR(50),"
                + "UNIQUE(ticketUid));";
        db.execSQL(sql);
        return true;
    }

    /**
     * 插入小票扩展信息
     */
    public synchronized void insertTicketExt(TicketExt ticketExt) {
        //  判断数据库中是否已经有该条数据
        ArrayList<TicketExt> ticketExts = queryTicketExts("ticketUid=?", new String[]{ticketExt.getTicketUid() + ""});
        // A ticket that already has a row is left unchanged, so the first invoice number stored
        // wins. The class has no update method.
        if (ticketExts.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();

        values.put("ticketUid", ticketExt.getTicketUid());
        values.put("fjInvoiceNo", ticketExt.getFjInvoiceNo());

        db.insert("ticketExt", null, values);
    }

    /**
     * 查询小票扩展信息
     */
    public ArrayList<TicketExt> queryTicketExts(String searchKeywords, String[] values) {
        ArrayList<TicketExt> ticketExts = new ArrayList<>();
        // A null selection returns every row. The result list is empty, never null, when nothing
        // matches.
        Cursor cursor = db.query("ticketExt", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Column 0 is id. Columns 1 and 2 are ticketUid and fjInvoiceNo, in table
                    // order.
                    int i = 1;
                    long ticketUid = cursor.getLong(i++);
                    String fjInvoiceNo = cursor.getString(i); //发票号

                    TicketExt ticketExt = new TicketExt();

                    ticketExt.setTicketUid(ticketUid);
                    ticketExt.setFjInvoiceNo(fjInvoiceNo);

                    ticketExts.add(ticketExt);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return ticketExts;
    }

    /**
     * Returns null when the ticket has no row. UNIQUE(ticketUid) allows at most one match. The
     * loop keeps the last row it reads.
     */
    public TicketExt findByTicketUid(long ticketUid) {
        Cursor cursor = db.query("ticketExt", null, "ticketUid=?", new String[]{ticketUid + ""}, null, null, null);
        TicketExt ticketExt = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Only column 2, fjInvoiceNo, is read. ticketUid comes from the argument
                    // because the query already matched it.
                    int i = 2;
                    String fjInvoiceNo = cursor.getString(i); //发票号

                    ticketExt = new TicketExt();
                    ticketExt.setTicketUid(ticketUid);
                    ticketExt.setFjInvoiceNo(fjInvoiceNo);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return ticketExt;
    }
}
