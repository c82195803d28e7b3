/*
 * Creates the promotionComboGroup table and reads its rows as SdkPromotionComboGroup objects,
 * filling in a group's promotion rule from PromotionRuleDao only when the row itself yielded none.
 * Each such fill-in costs one extra query per group row.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionRule;
import java.util.ArrayList;
import java.util.List;

/**
 * Combo groups of the combo promotions (table promotionComboGroup). sdkPromotionRule holds the server's
 * nested rule as JSON text. SellingManager reads the columns up to defaultImagePath by position.
 */
public class PromotionComboGroupManager extends BaseDao {
    private static PromotionComboGroupManager instance;

    private PromotionComboGroupManager() {
        tableName = "promotionComboGroup";
    }

    public static synchronized PromotionComboGroupManager getInstance() {
        if (instance == null) {
            instance = new PromotionComboGroupManager();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Because some readers go by column position, new columns belong after defaultImagePath or
        // the positions shift; IF NOT EXISTS also means an installed table keeps its old column
        // order.
        database.execSQL("CREATE TABLE IF NOT EXISTS promotionComboGroup ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "promotionRuleUid BIGINT(19),"
                + "comboName varchar(64),"
                + "comboPrice decimal(10,5),"
                + "showInCategory INTEGER,"
                + "defaultImagePath TEXT,"
                + "comboPriceMax decimal(10,5),"
                + "sdkPromotionRule TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * The groups; a group whose row holds no nested rule gets the rule of its promotionRuleUid from
     * the local promotionrule table.
     */
    public ArrayList<SdkPromotionComboGroup> query(String selection, String[] selectionArgs) {
        ArrayList<SdkPromotionComboGroup> groups = new ArrayList<>();
        // Reads through DatabaseHelper instead of the database field, with a null projection so
        // every column reaches readRow.
        Cursor cursor = DatabaseHelper.getDatabase().query(tableName, null, selection, selectionArgs, null, null, null);
        try {
            int ruleColumn = cursor.getColumnIndex("promotionRuleUid");
            while (cursor.moveToNext()) {
                SdkPromotionComboGroup group = readRow(cursor, SdkPromotionComboGroup.class);
                // The rule held in the row takes precedence; the lookup by promotionRuleUid runs
                // only when readRow left it null, the first match wins, and the rule stays null if
                // none exists.
                if (group.getSdkPromotionRule() == null) {
                    List<SdkPromotionRule> rules = PromotionRuleDao.getInstance().query("uid=?", new String[]{cursor.getString(ruleColumn)});
                    if (!rules.isEmpty()) {
                        group.setSdkPromotionRule(rules.get(0));
                    }
                }
                groups.add(group);
            }
        } finally {
            cursor.close();
        }
        return groups;
    }
}
