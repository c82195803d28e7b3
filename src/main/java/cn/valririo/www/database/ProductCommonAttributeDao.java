/*
 * Creates productcommonattribute, which holds per-product attributes such as reward points,
 * timing, brand and PLU code, and reads its rows into SyncProductCommonAttribute objects. A single
 * instance, made on the first getInstance call, holds the database handle, which createTable
 * refreshes. query logs its arguments, runs the caller's WHERE clause and copies a subset of the
 * columns into each result. The commission, appointment, batch and stock-deduction columns are
 * stored but not read here.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 产品公用属性表
 */
public class ProductCommonAttributeDao {

    private SQLiteDatabase database;

    private static ProductCommonAttributeDao instance;

    private ProductCommonAttributeDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized ProductCommonAttributeDao getInstance() {
        if (instance == null) {
            instance = new ProductCommonAttributeDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(productUid) allows one attribute row per product. SQLite accepts type names such
        // as INT(10), BIGINT(19) and DECIMAL(10,2): it gives them integer or numeric affinity and
        // ignores the sizes.
        String createTableSql = "CREATE TABLE IF NOT EXISTS productcommonattribute (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10) NOT NULL," +
                "productUid BIGINT(19) NOT NULL," +
                "commissionType INT(2) NULL DEFAULT NULL," +
                "commissionValue DECIMAL(10,2) NULL DEFAULT NULL," +
                "rewardPoint DECIMAL(10,2) NULL DEFAULT NULL," +
                "canAppointed INT(2) NULL DEFAULT NULL," +
                "isTiming INT(2) NULL DEFAULT NULL," +
                "minutesForSalePrice INT(10) NULL DEFAULT NULL," +
                "atLeastMinutes INT(10) NULL DEFAULT NULL," +
                "enableBatch INT(2) NULL DEFAULT NULL," +
                "stockDeductionType INT(2) NULL DEFAULT NULL," +
                "rewardPointType DECIMAL(10,2) NULL DEFAULT NULL," +
                "brandUid BIGINT(19) NULL DEFAULT NULL," +
                "pluCode VARCHAR(16) DEFAULT NULL," +
                "UNIQUE(productUid)" +
                ");";
        database.execSQL(createTableSql);
        return true;
    }


    public ArrayList<SyncProductCommonAttribute> query(String searchKeywords, String[] values) {
        ArrayList<SyncProductCommonAttribute> syncProductCommonAttributes = new ArrayList<>();
        // values is an array, so string concatenation logs the array's identity text, not its
        // elements.
        Logger.log("GGG database = " + database + ", tbname = productcommonattribute, searchKeywords = " + searchKeywords + ", values = " + values);
        // A null column list returns all fifteen columns in CREATE TABLE order. The indexes read
        // below line up with it: 1 userId, 2 productUid, 5 rewardPoint, 7 isTiming, 8
        // minutesForSalePrice, 9 atLeastMinutes, 12 rewardPointType, 13 brandUid and 14 pluCode.
        Cursor cursor = database.query("productcommonattribute", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long productUid = cursor.getLong(2);
                    // The decimal columns are read as text and converted. Unlike the
                    // customer-price lookup, a NULL is passed straight to NumberUtils.parseOrZero
                    // without a check.
                    String rewardPointStr = cursor.getString(5);
                    BigDecimal rewardPoint = NumberUtils.parseOrZero(rewardPointStr);
                    int isTiming = cursor.getInt(7);
                    int minutesForSalePrice = cursor.getInt(8);
                    int atLeastMinutes = cursor.getInt(9);
                    String rewardPointTypeStr = cursor.getString(12);
                    BigDecimal rewardPointType = NumberUtils.parseOrZero(rewardPointTypeStr);
                    long brandUid = cursor.getLong(13);
                    String pluCode = cursor.getString(14);
                    SyncProductCommonAttribute syncProductCommonAttribute = new SyncProductCommonAttribute();
                    syncProductCommonAttribute.setUserId(userId);
                    syncProductCommonAttribute.setProductUid(productUid);
                    syncProductCommonAttribute.setRewardPoint(rewardPoint);
                    syncProductCommonAttribute.setIsTiming(isTiming);
                    syncProductCommonAttribute.setMinutesForSalePrice(minutesForSalePrice);
                    syncProductCommonAttribute.setAtLeastMinutes(atLeastMinutes);
                    syncProductCommonAttribute.setRewardPointType(rewardPointType);
                    syncProductCommonAttribute.setBrandUid(brandUid);
                    syncProductCommonAttribute.setPluCode(pluCode);
                    syncProductCommonAttributes.add(syncProductCommonAttribute);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return syncProductCommonAttributes;
    }
}
