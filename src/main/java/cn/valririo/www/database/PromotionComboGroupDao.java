package cn.valririo.www.database;

import cn.valririo.www.vo.SdkPromotionCombo;
import java.util.ArrayList;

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

    public ArrayList<SdkPromotionCombo> query(String selection, String[] selectionArgs) {
        return queryRows(SdkPromotionCombo.class, selection, selectionArgs);
    }
}
