/*
 * Fetches the items of one product selection rule from PromotionProductSelectionRuleItem. Each row
 * becomes a ProductScopeItem with its entity type, entity key, include type, rule uid and own uid.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.ProductScopeItem;

import java.util.ArrayList;
import java.util.List;

public class SelectionRuleItemQuery extends BaseDao {
    public List<ProductScopeItem> queryItemsBySelectionRule(Long ruleUid) {
        List<ProductScopeItem> items = new ArrayList<ProductScopeItem>();

        // Null is checked before 0 because comparing the Long with 0 unboxes it, which would throw
        // on null. Both cases give an empty list and run no query.
        if (ruleUid == null || ruleUid == 0) {
            return items;
        }

        // The uid is bound as a string argument rather than joined into the SQL text.
        Cursor cursor = getDatabase().rawQuery(
                "select * from PromotionProductSelectionRuleItem where productSelectionRuleUid = ?",
                new String[]{Long.toString(ruleUid)});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ProductScopeItem item = new ProductScopeItem();
                    item.setEntityKey(getLongColumn(cursor, "EntityKey"));
                    item.setEntityType(getStringColumn(cursor, "EntityType"));
                    item.setIncludeType(getIntColumn(cursor, "IncludeType"));
                    item.setRuleUid(getLongColumn(cursor, "productSelectionRuleUid"));
                    item.setUid(getLongColumn(cursor, "uid"));
                    items.add(item);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed after the last row; a null cursor leaves the list empty.
            cursor.close();
        }

        return items;
    }

    /**
     * Schema of the table this DAO reads; DatabaseHelper creates it when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS PromotionProductSelectionRuleItem (uid INTEGER PRIMARY KEY, userId INTEGER, productSelectionRuleUid INTEGER, EntityType TEXT, EntityKey INTEGER, IncludeType INTEGER)"
    };
}
