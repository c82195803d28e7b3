package cn.valririo.www.database;

import cn.valririo.www.vo.SdkPromotionCoupon;
import java.util.ArrayList;

/**
 * Promotion coupons (table promotionCoupon, shared with the promotion engine).
 */
public class PromotionCouponDao extends BaseDao {
    private static PromotionCouponDao instance;

    private PromotionCouponDao() {
        tableName = "promotionCoupon";
    }

    public static synchronized PromotionCouponDao getInstance() {
        if (instance == null) {
            instance = new PromotionCouponDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The promotion engine reads this table too; its schema is the engine's.
        for (String sql : cn.garravan.valririo.checkout.db.promotion.PromotionCouponDao.CREATE_TABLES) {
            database.execSQL(sql);
        }
        return true;
    }

    public ArrayList<SdkPromotionCoupon> query(String selection, String[] selectionArgs) {
        return queryRows(SdkPromotionCoupon.class, selection, selectionArgs);
    }
}
