/*
 * Loads every customer-category link of the promotion rules from promotionrulecustomercategory.
 * Each row becomes a CustomerCategoryPromotion holding its own uid, the rule uid and the customer
 * category uid. The database handle and the column readers come from BaseDao, and CREATE_TABLES
 * gives the table's schema.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.CustomerCategoryPromotion;

import java.util.ArrayList;
import java.util.List;

public class CustomerCategoryRuleQuery extends BaseDao {
    /**
     * No filter is applied, so rows for every userId come back. The list is empty when the cursor
     * is null or has no rows.
     */
    public List<CustomerCategoryPromotion> queryCustomerCategories() {
        List<CustomerCategoryPromotion> result = new ArrayList<CustomerCategoryPromotion>();

        Cursor cursor = getDatabase().rawQuery(
                "select * from promotionrulecustomercategory", null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CustomerCategoryPromotion p = new CustomerCategoryPromotion();

                    p.setCustomerCategoryUid(getLongColumn(cursor,
                            "CustomerCategoryUid"));
                    p.setUid(getLongColumn(cursor, "uid"));
                    p.setPromotionRuleUid(getLongColumn(cursor, "ruleUid"));

                    result.add(p);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Schema of the table this DAO reads; DatabaseHelper creates it when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS promotionrulecustomercategory (uid INTEGER PRIMARY KEY, userId INTEGER, ruleUid INTEGER, customerCategoryUid INTEGER)"
    };
}
