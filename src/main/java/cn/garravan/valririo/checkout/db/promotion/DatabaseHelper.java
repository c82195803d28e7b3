/*
 * Owns the database handle that the promotion DAOs query, and prepares it. The constructor runs
 * every CREATE TABLE statement the listed DAOs export, in list order, before anything can read.
 * query runs raw SQL and copies each row into an in-memory SqlResultSet with all values as text.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import cn.garravan.valririo.checkout.db.sql.SqlResultSet;
import cn.garravan.valririo.checkout.db.sql.SqlRow;

/**
 * Holds the database the promotion DAOs read. Creating it creates every table those DAOs read
 * (each DAO carries its CREATE TABLE IF NOT EXISTS statements), so the app's sync can fill them.
 */
public class DatabaseHelper {
    private final SQLiteDatabase database;

    public DatabaseHelper(SQLiteDatabase database) {
        this.database = database;
        // A DAO whose CREATE_TABLES array is not in this list gets no table here. A failing
        // statement throws out of the constructor, so the helper is never built.
        String[][] schemas = {
                PromotionRuleDao.CREATE_TABLES, CashBackDao.CREATE_TABLES, ComboDao.CREATE_TABLES,
                CustomerCategoryRuleQuery.CREATE_TABLES, CustomerPointDao.CREATE_TABLES, PassProductDao.CREATE_TABLES,
                ProductDiscountPromotionQuery.CREATE_TABLES, ProductRedemptionPromotionQuery.CREATE_TABLES,
                RedemptionGroupPromotionQuery.CREATE_TABLES, PromotionCouponDao.CREATE_TABLES, PromotionGiftDao.CREATE_TABLES,
                PromotionGradientDao.CREATE_TABLES, SceneMarketingRuleLoader.CREATE_TABLES,
                SecondProductHalfPriceLoader.CREATE_TABLES, SelectionRuleItemQuery.CREATE_TABLES,
                ShoppingCardRuleLoader.CREATE_TABLES, CashCouponRuleDao.CREATE_TABLES, PointMultipleDao.CREATE_TABLES};
        for (String[] statements : schemas) {
            for (String statement : statements) {
                database.execSQL(statement);
            }
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Runs a query without arguments and reads every row as text.
     */
    public SqlResultSet query(String sql) {
        SqlResultSet resultSet = new SqlResultSet();
        // There are no bind arguments, so any values must already be in the SQL text.
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor == null) {
            return resultSet;
        }
        try {
            String[] columnNames = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                SqlRow row = new SqlRow();
                for (int i = 0; i < columnNames.length; i++) {
                    // SQL NULL stays null instead of being read through getString. Numeric columns
                    // come back as their text form.
                    row.putField(columnNames[i], cursor.isNull(i) ? null : cursor.getString(i));
                }
                resultSet.getRows().add(row);
            }
        } finally {
            cursor.close();
        }
        return resultSet;
    }
}
