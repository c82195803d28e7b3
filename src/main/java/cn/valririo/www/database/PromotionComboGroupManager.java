package cn.valririo.www.database;

import cn.valririo.www.vo.SdkPromotionComboGroup;
import java.util.ArrayList;

/**
 * Combo groups of the combo promotions (table promotionComboGroup). sdkPromotionRule holds the server's
 * nested rule as JSON text.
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
        database.execSQL("CREATE TABLE IF NOT EXISTS promotionComboGroup ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "promotionRuleUid BIGINT(19),"
                + "comboName varchar(64),"
                + "comboPrice decimal(10,5),"
                + "comboPriceMax decimal(10,5),"
                + "defaultImagePath TEXT,"
                + "showInCategory INTEGER,"
                + "sdkPromotionRule TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SdkPromotionComboGroup> query(String selection, String[] selectionArgs) {
        return queryRows(SdkPromotionComboGroup.class, selection, selectionArgs);
    }
}
