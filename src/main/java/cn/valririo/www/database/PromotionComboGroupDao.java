/*
 * Creates the promotioncombo table and reads its rows as SdkPromotionCombo objects, attaching to
 * each the promotion rule and the combo group whose uids the row stores. Both attachments come
 * from the other DAOs, queried once per row while the combo cursor is still open.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionRule;
import java.util.ArrayList;
import java.util.List;

/**
 * The products of each combo group (table promotioncombo). sdkProduct and syncPromotionOptionPackage hold
 * the server's nested objects as JSON text.
 */
public class PromotionComboGroupDao extends BaseDao {
    private static PromotionComboGroupDao instance;

    private PromotionComboGroupDao() {
        tableName = "promotioncombo";
    }

    public static synchronized PromotionComboGroupDao getInstance() {
        if (instance == null) {
            instance = new PromotionComboGroupDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS promotioncombo ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "promotionRuleUid BIGINT(19),"
                + "promotionComboGroupUid BIGINT(19),"
                + "productUid BIGINT(19),"
                + "productQuantity decimal(10,5),"
                + "additionMoney decimal(10,5),"
                + "promotionOptionPackageUid BIGINT(19),"
                + "remarks TEXT,"
                + "sdkProduct TEXT,"
                + "syncPromotionOptionPackage TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * The combo's products, each with its combo group and the group's promotion rule, found in the
     * local promotionComboGroup and promotionrule tables by the row's promotionComboGroupUid and
     * promotionRuleUid.
     */
    public ArrayList<SdkPromotionCombo> query(String selection, String[] selectionArgs) {
        ArrayList<SdkPromotionCombo> combos = new ArrayList<>();
        // Opens the database through DatabaseHelper rather than the database field, so this read
        // does not depend on createTable having run on this instance; the null projection returns
        // every column for readRow.
        Cursor cursor = DatabaseHelper.getDatabase().query(tableName, null, selection, selectionArgs, null, null, null);
        try {
            // Column indexes are resolved once before the loop; getColumnIndex gives -1 when a
            // column is missing.
            int groupColumn = cursor.getColumnIndex("promotionComboGroupUid");
            int ruleColumn = cursor.getColumnIndex("promotionRuleUid");
            while (cursor.moveToNext()) {
                SdkPromotionCombo combo = readRow(cursor, SdkPromotionCombo.class);
                // Only the first matching rule is used; with none, the combo keeps whatever rule
                // readRow left on it.
                List<SdkPromotionRule> rules = PromotionRuleDao.getInstance().query("uid=?", new String[]{cursor.getString(ruleColumn)});
                if (!rules.isEmpty()) {
                    combo.setSdkPromotionRule(rules.get(0));
                }
                // The group goes through PromotionComboGroupManager.query, which may in turn look
                // up the group's own rule, so one combo row can cost up to three extra queries.
                List<SdkPromotionComboGroup> groups = PromotionComboGroupManager.getInstance().query("uid=?", new String[]{cursor.getString(groupColumn)});
                if (!groups.isEmpty()) {
                    combo.setSdkPromotionComboGroup(groups.get(0));
                }
                combos.add(combo);
            }
        } finally {
            cursor.close();
        }
        return combos;
    }
}
