/*
 * Keeps a local record of third-party payments, keyed in practice by sn plus payUid, with two
 * reserve fields and a status. insertPayment and updatePayment each call queryPayments first. An
 * insert goes ahead only when no row with that sn and payUid exists, and an update only when one
 * does. Both writers are synchronized on the singleton, so the check and the write are not
 * interleaved with the other writer.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.SdkThirdPartyPayment;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ThirdPartyPaymentDao {

    private static ThirdPartyPaymentDao instance;
    /**
     * Replaced by createTable. Calls made before createTable use the handle captured at
     * construction.
     */
    private SQLiteDatabase db = DatabaseHelper.getDatabase();

    private ThirdPartyPaymentDao() {
    }

    public static synchronized ThirdPartyPaymentDao getInstance() {
        if (instance == null) {
            instance = new ThirdPartyPaymentDao();
        }
        return instance;
    }

    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        // The unique key covers four columns. The writers below only check sn and payUid, a
        // narrower key.
        String sql = "CREATE TABLE IF NOT EXISTS thirdPartyPayment ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sn TEXT,"
                + "payUid TEXT,"
                + "reserve1 TEXT DEFAULT '',"
                + "reserve2 TEXT DEFAULT '',"
                + "status INTEGER DEFAULT '0',"
                + "UNIQUE(sn, payUid, reserve1, reserve2));";
        db.execSQL(sql);
        return true;
    }

    /**
     * Skips the insert when any row already has this sn and payUid, so the first record wins. Use
     * updatePayment to change it. A null sn or payUid is matched as the text "null" because of the
     * string concatenation.
     */
    public synchronized void insertPayment(SdkThirdPartyPayment payment) {
        ArrayList<SdkThirdPartyPayment> payments = queryPayments("sn=? AND payUid=?", new String[]{payment.getSn() + "", payment.getPayUid() + ""});
        if (payments.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();

        values.put("sn", payment.getSn());
        values.put("payUid", payment.getPayUid());
        values.put("reserve1", payment.getReserve1());
        values.put("reserve2", payment.getReserve2());
        values.put("status", payment.getStatus());

        db.insert("thirdPartyPayment", null, values);
    }

    /**
     * Rewrites all five columns of the rows that match sn and payUid. When no such row exists it
     * does nothing rather than inserting.
     */
    public synchronized void updatePayment(SdkThirdPartyPayment payment) {
        ArrayList<SdkThirdPartyPayment> payments = queryPayments("sn=? AND payUid=?", new String[]{payment.getSn() + "", payment.getPayUid() + ""});
        if (payments.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();

        values.put("sn", payment.getSn());
        values.put("payUid", payment.getPayUid());
        values.put("reserve1", payment.getReserve1());
        values.put("reserve2", payment.getReserve2());
        values.put("status", payment.getStatus());

        db.update("thirdPartyPayment", values, "sn=? AND payUid=?", new String[]{payment.getSn() + "", payment.getPayUid() + ""});
    }

    /**
     * Runs the given selection, or returns all rows when searchKeywords is null, and maps each row
     * to a payment. It returns an empty list, never null, when nothing matches.
     */
    public ArrayList<SdkThirdPartyPayment> queryPayments(String searchKeywords, String[] values) {
        ArrayList<SdkThirdPartyPayment> payments = new ArrayList<>();

        Logger.debug("GGG database = " + db + ", tbname = thirdPartyPayment, searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor cursor = db.query("thirdPartyPayment", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Reads by position from 1, skipping id. The order sn, payUid, reserve1,
                    // reserve2, status must match the column order in createTable.
                    int i = 1;
                    String sn = cursor.getString(i++);
                    String payUid = cursor.getString(i++);
                    String reserve1 = cursor.getString(i++);
                    String reserve2 = cursor.getString(i++);
                    int status = cursor.getInt(i++);

                    SdkThirdPartyPayment payment = new SdkThirdPartyPayment();
                    payment.setSn(sn);
                    payment.setPayUid(payUid);
                    payment.setReserve1(reserve1);
                    payment.setReserve2(reserve2);
                    payment.setStatus(status);

                    payments.add(payment);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return payments;
    }

}
