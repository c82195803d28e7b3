package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.ShoppingCardRule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loads shopping card rules, each with the promotion rule that links to it.
 */
public class ShoppingCardRuleLoader extends BaseDao{
    /**
     * Only shoppingCardUid filters the rows, and null loads every card rule.
     */
    public List<ShoppingCardRule> findShoppingCardRules(Integer startUserId, Date scanDate, Long shoppingCardUid){
        String Sql = "select sr.* ";
        // Aliases keep the promotion rule columns apart from sr.* columns of the same name, such
        // as uid and name.
        Sql += ",pr.uid as promotionRuleUid,pr.useType as promotionRuleUseType,pr.name as promotionRuleName,pr.type as promotionRuleType ";
        // The left join keeps card rules with no promotion rule; their promotion fields stay
        // unset. A card rule linked to several promotion rules gives one ShoppingCardRule per
        // link, all with the same uid.
        Sql += "from shoppingcardrule sr left join promotionrule pr on sr.uid = pr.shoppingCardRuleUid ";

        String sql = Sql;
        Cursor c0;

        List<String> params = new ArrayList<String>();

        if (shoppingCardUid != null) {
            // The base query has no where clause, so the filter adds one.
            sql += "where sr.uid = ? ";

            params.add(shoppingCardUid.toString());
        }

        c0 = getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));
        List<ShoppingCardRule> rules = new ArrayList<ShoppingCardRule>();
        if (c0 != null)
        {
            if (c0.getCount() > 0)
            {
                c0.moveToFirst();

                while (!c0.isAfterLast())
                {
                    ShoppingCardRule rule = new ShoppingCardRule();
                    if(!isNullColumn(c0, "uid")){
                        rule.setUid(getLongColumn(c0, "uid"));
                    }
                    if(!isNullColumn(c0, "name")){
                        rule.setName(getStringColumn(c0, "name"));
                    }
                    if(!isNullColumn(c0, "durationInDays")){
                        rule.setDurationInDays(getIntColumn(c0, "durationInDays"));
                    }
                    if(!isNullColumn(c0, "enable")){
                        rule.setEnable(getIntColumn(c0, "enable"));
                    }
                    if(!isNullColumn(c0, "promotionRuleUid")){
                        rule.getPromotionRule().setUid(getLongColumn(c0, "promotionRuleUid"));
                    }
                    if(!isNullColumn(c0, "promotionRuleType")){
                        rule.getPromotionRule().setType(getStringColumn(c0, "promotionRuleType"));
                    }
                    if(!isNullColumn(c0, "promotionRuleName")){
                        rule.getPromotionRule().setName(getStringColumn(c0, "promotionRuleName"));
                    }
                    if(!isNullColumn(c0, "promotionRuleUseType")){
                        rule.getPromotionRule().setUseType(getIntColumn(c0, "promotionRuleUseType"));
                    }

                    rules.add(rule);

                    c0.moveToNext();
                }
            }

            c0.close();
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
