/*
 * Loads the scene marketing rules that are enabled and whose start and end window contains a given
 * moment, then attaches to each rule its product selection items from a second table.
 * findSceneMarketingRules runs the rule query first, then calls findProductSelectionItems and
 * links items to rules by rule uid in memory. Both queries go through BaseDao's getDatabase and
 * its typed column getters, and each cursor is closed in a finally block once read.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.ProductScopeRecord;
import cn.garravan.valririo.checkout.promotion.TimeSchedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SceneMarketingRuleLoader extends BaseDao{
    /**
     * Returns the rules in descending marketingType order, or an empty list when nothing matches
     * or no cursor comes back. Both window bounds are inclusive, so a rule whose end equals
     * discountDate still matches.
     */
    public List<TimeSchedule> findSceneMarketingRules(Date discountDate){
        List<TimeSchedule> rules = new ArrayList<TimeSchedule>();

        // The moment is written as fixed-width, zero-padded text so that SQLite's string
        // comparison against the TEXT start and end columns follows chronological order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        String dis = sdf.format(discountDate);

        String sql = "select * from scenemarketingrule r where r.enable = 1 and r.startdatetime <= ? and r.enddatetime >= ? ORDER BY marketingType DESC";

        Cursor cursor;

        cursor = getDatabase().rawQuery(sql, new String[]{dis,dis});
        if (cursor != null)
        {
            try{
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast())
                    {
                        TimeSchedule rule = new TimeSchedule();
                        // Only uid, exclusion times, cron expression and user id are copied from
                        // each row; the other columns are not read.
                        rule.setUid(getLongColumn(cursor,"uid"));
                        rule.setExcludeDateTime(getStringColumn(cursor,"ExcludeDateTime"));
                        rule.setCronExpression(getStringColumn(cursor,"CronExpression"));
                        rule.setUserId(getIntColumn(cursor,"userId"));
                        rules.add(rule);

                        cursor.moveToNext();
                    }
                }
            }finally{
                cursor.close();
            }
        }

        // Items whose ruleUid matches no loaded rule are dropped, and a rule can collect any
        // number of items; the nested loop makes items × rules comparisons.
        List<ProductScopeRecord> items = findProductSelectionItems(discountDate);
        for (ProductScopeRecord record : items) {
            for (TimeSchedule rule : rules) {
                if(record.getRuleUid() == rule.getUid()){
                    rule.getScheduleItems().add(record);
                }
            }
        }

        return rules;
    }

    /**
     * Reads every row of the item table unfiltered and maps each one to a ProductScopeRecord; an
     * empty table gives an empty list.
     */
    private List<ProductScopeRecord> findProductSelectionItems(Date discountDate){
        String sql = "select * from scenemarketingproductselectionruleitem";
        Cursor cursor;

        cursor = getDatabase().rawQuery(sql, null);
        ProductScopeRecord item;
        List<ProductScopeRecord> items = new ArrayList<ProductScopeRecord>();
        if (cursor != null)
        {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        item = new ProductScopeRecord();
                        item.setEntityKey(getLongColumn(cursor, "EntityKey"));
                        item.setEntityType(getStringColumn(cursor, "EntityType"));
                        item.setIncludeType(getIntColumn(cursor, "IncludeType"));
                        item.setRuleUid(getLongColumn(cursor, "ruleUid"));
                        item.setUid(getLongColumn(cursor, "uid"));

                        items.add(item);

                        cursor.moveToNext();
                    }
                }
            }finally{
                cursor.close();
            }
        }

        return items;
    }

    /**
     * Schema of the tables this DAO reads; DatabaseHelper creates them when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS scenemarketingrule (uid INTEGER PRIMARY KEY, userId INTEGER, enable INTEGER, startDatetime TEXT, endDatetime TEXT, marketingType INTEGER, ExcludeDateTime TEXT, CronExpression TEXT)",
            "CREATE TABLE IF NOT EXISTS scenemarketingproductselectionruleitem (uid INTEGER PRIMARY KEY, userId INTEGER, ruleUid INTEGER, EntityType TEXT, EntityKey INTEGER, IncludeType INTEGER)"
    };
}
