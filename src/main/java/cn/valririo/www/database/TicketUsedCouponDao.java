/*
 * Records the coupons used on each ticket and reads them back, either per query or summed over a
 * date range. Both read paths map rows through cursorToCoupon, which reads columns by position.
 * The date-range query must therefore project its aggregates in the same order as the table's
 * columns. createTable must run first to create usedCoupon and to refresh the shared handle.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TicketUsedCouponDao {

    private static TicketUsedCouponDao instance;

    private SQLiteDatabase db = DatabaseHelper.getDatabase();

    /**
     * Used by every statement in the class, so the table is renamed here alone.
     */
    private String tableName = "usedCoupon";

    private TicketUsedCouponDao() {
    }

    public synchronized static TicketUsedCouponDao getInstance() {
        if (instance == null) {
            instance = new TicketUsedCouponDao();
        }
        return instance;
    }

    /**
     * 建表语句
     */
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        // One row per coupon uid, ticket and type. The same coupon can appear on a ticket once for
        // each type.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                //小票UId
                + "ticketUid BIGINT(19),"
                // 优惠券
                + "name TEXT,"
                //使用券数量
                + "count INT,"
                //付款优惠
                + "totalDiscountPrice DECIMAL(10,5),"
                // 类型
                + "type INT DEFAULT '0',"
                + "UNIQUE(uid, ticketUid, type));";
        db.execSQL(sql);

        return true;
    }

    /**
     * 插入消费优惠券信息
     */
    public synchronized void insertCoupons(List<TicketUsedCoupon> coupons) {
        // A null or empty list writes nothing.
        if (ListUtil.isNotEmpty(coupons)) {
            // One ContentValues is reused across the loop. This works because every key is put
            // again on each pass, overwriting the previous coupon's values.
            ContentValues values = new ContentValues();

            for (TicketUsedCoupon coupon : coupons) {
                values.put("uid", coupon.getUid());
                values.put("ticketUid", coupon.getTicketUid());
                values.put("name", coupon.getName());
                values.put("count", coupon.getCount());
                values.put("totalDiscountPrice", NumberUtils.toDbString(coupon.getTotalDiscountPrice()));
                values.put("type", coupon.getType());

                // Each insert runs on its own, outside any transaction. A repeat of uid, ticketUid
                // and type is not stored as a new row.
                db.insert(tableName, null, values);
            }
        }
    }

    /**
     * 查询优惠券信息
     *
     * @param searchKeywords 查询条件
     * @param values         查询值
     * @return 优惠券信息
     */
    public ArrayList<TicketUsedCoupon> queryCoupons(String searchKeywords, String[] values) {
        ArrayList<TicketUsedCoupon> coupons = new ArrayList<>();
        // A null selection returns all rows. The list is empty, never null, when nothing matches.
        Cursor cursor = db.query(tableName, null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    TicketUsedCoupon coupon = cursorToCoupon(cursor);

                    coupons.add(coupon);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return coupons;
    }

    /**
     * Reads columns 1 to 6 by position: uid, ticketUid, name, count, totalDiscountPrice, type.
     * Column 0 is skipped. Any query that feeds this method must keep that layout.
     */
    private TicketUsedCoupon cursorToCoupon(Cursor cursor) {
        int i = 1;
        long uid = cursor.getLong(i++);
        Long ticketUid = cursor.getLong(i++);
        String name = cursor.getString(i++);
        int count = cursor.getInt(i++);
        // The decimal is read as text and turned into a BigDecimal by NumberUtils.parseOrZero.
        BigDecimal paymentDiscount = NumberUtils.parseOrZero(cursor.getString(i++));
        int type = cursor.getInt(i);

        TicketUsedCoupon coupon = new TicketUsedCoupon();
        coupon.setUid(uid);
        coupon.setTicketUid(ticketUid);
        coupon.setName(name);
        coupon.setCount(count);
        coupon.setTotalDiscountPrice(paymentDiscount);
        coupon.setType(type);
        return coupon;
    }

    /**
     * 根据时间范围查询消耗的券
     *
     * @param start 开始时间
     * @param end   结束时间
     * @return 时间范围内按券汇总的使用信息
     */
    public ArrayList<TicketUsedCoupon> queryCouponsByDateRange(String start, String end) {
        // Both bounds are inclusive and compared against t.datetime, so start and end must use the
        // ticket datetime format. Rows are grouped by coupon uid and type, and count and
        // totalDiscountPrice are summed. ticketUid is NULL because one result spans many tickets.
        // The projection keeps the column order cursorToCoupon expects.
        ArrayList<TicketUsedCoupon> coupons = new ArrayList<>();
        // Suppose coupon uid 5 with type 0 is used on two tickets in range, with counts 1 and 2
        // and discounts 3.00 and 4.50. Then one row comes back with count 3 and totalDiscountPrice
        // 7.50.
        Cursor cursor = db.query(tableName + " uc JOIN ticket t ON uc.ticketUid=t.uid",
                new String[]{
                        "uc.id",
                        "uc.uid",
                        "NULL AS ticketUid",
                        "name",
                        "SUM(count)",
                        "SUM(totalDiscountPrice)",
                        "type",
                },
                "t.datetime>=? AND t.datetime<=?",
                new String[]{
                        start,
                        end,
                },
                "uc.uid, uc.type",
                null,
                null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    TicketUsedCoupon coupon = cursorToCoupon(cursor);

                    coupons.add(coupon);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return coupons;
    }
}
