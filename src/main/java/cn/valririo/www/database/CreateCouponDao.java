/*
 * Keeps issued coupons in the createCoupon table: insert stores one, query reads them back as
 * SdkCreateCoupon objects, and each row carries its sendState.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.SdkCreateCoupon;
import java.util.ArrayList;

/**
 * Coupons issued at checkout, kept until sent to the server (table createCoupon).
 */
public class CreateCouponDao extends BaseDao {
    private static CreateCouponDao instance;

    private CreateCouponDao() {
        tableName = "createCoupon";
    }

    public static synchronized CreateCouponDao getInstance() {
        if (instance == null) {
            instance = new CreateCouponDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(code) makes the coupon code the key, so a second insert with the same code
        // replaces the earlier row instead of adding one.
        database.execSQL("CREATE TABLE IF NOT EXISTS createCoupon ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ticketUid BIGINT(19),"
                + "customerUid BIGINT(19),"
                + "promotionCouponUid BIGINT(19),"
                + "code varchar(64),"
                + "sendState INTEGER,"
                + "UNIQUE(code));");
        return true;
    }

    public ArrayList<SdkCreateCoupon> query(String selection, String[] selectionArgs) {
        return queryRows(SdkCreateCoupon.class, selection, selectionArgs);
    }

    public synchronized long insert(SdkCreateCoupon coupon) {
        // An id of 0 or null is left out so that the table numbers the row itself, and the new
        // rowid is returned.
        return insertRow(coupon);
    }
}
