/*
 * Loads shopping card rules, each paired with the promotion rule that references it, through one
 * left-joined query. Each row becomes its own ShoppingCardRule, and a column that is SQL NULL
 * leaves the matching field at its default. An optional shopping card uid narrows the query to one
 * card rule.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.ShoppingCardRule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShoppingCardRuleLoader extends BaseDao{
    /**
     * Without shoppingCardUid every card rule is returned, whatever its enable value. A card rule
     * referenced by several promotion rules appears once per referencing rule; one with no
     * reference appears once with an empty promotion rule.
     */
    public List<ShoppingCardRule> findShoppingCardRules(Integer startUserId, Date scanDate, Long shoppingCardUid){
        String Sql = "select sr.* ";
        // The promotion rule columns are aliased so they don't clash with the card rule's own uid
        // and name from sr.*; reading "uid" and "name" below therefore gets the card rule's
        // values.
        Sql += ",pr.uid as promotionRuleUid,pr.useType as promotionRuleUseType,pr.name as promotionRuleName,pr.type as promotionRuleType ";
        Sql += "from shoppingcardrule sr left join promotionrule pr on sr.uid = pr.shoppingCardRuleUid ";

        String sql = Sql;
        Cursor cursor;

        List<String> params = new ArrayList<String>();

        if (shoppingCardUid != null) {
            sql += "where sr.uid = ? ";

            params.add(shoppingCardUid.toString());
        }

        // params is empty when no uid filter is set, so rawQuery receives an empty argument array.
        cursor = getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));
        List<ShoppingCardRule> rules = new ArrayList<ShoppingCardRule>();
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();

                while (!cursor.isAfterLast())
                {
                    ShoppingCardRule rule = new ShoppingCardRule();
                    if(!isNullColumn(cursor, "uid")){
                        rule.setUid(getLongColumn(cursor, "uid"));
                    }
                    if(!isNullColumn(cursor, "name")){
                        rule.setName(getStringColumn(cursor, "name"));
                    }
                    if(!isNullColumn(cursor, "durationInDays")){
                        rule.setDurationInDays(getIntColumn(cursor, "durationInDays"));
                    }
                    if(!isNullColumn(cursor, "enable")){
                        rule.setEnable(getIntColumn(cursor, "enable"));
                    }
                    // These values come from the joined promotion rule and are null when no
                    // promotion rule points at this card rule.
                    if(!isNullColumn(cursor, "promotionRuleUid")){
                        rule.getPromotionRule().setUid(getLongColumn(cursor, "promotionRuleUid"));
                    }
                    if(!isNullColumn(cursor, "promotionRuleType")){
                        rule.getPromotionRule().setType(getStringColumn(cursor, "promotionRuleType"));
                    }
                    if(!isNullColumn(cursor, "promotionRuleName")){
                        rule.getPromotionRule().setName(getStringColumn(cursor, "promotionRuleName"));
                    }
                    if(!isNullColumn(cursor, "promotionRuleUseType")){
                        rule.getPromotionRule().setUseType(getIntColumn(cursor, "promotionRuleUseType"));
                    }

                    rules.add(rule);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return rules;
    }

    /**
     * Schema of the table this DAO reads; DatabaseHelper creates it when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS shoppingcardrule (uid INTEGER PRIMARY KEY, userId INTEGER, name TEXT, durationInDays INTEGER, enable INTEGER)"
    };
}
