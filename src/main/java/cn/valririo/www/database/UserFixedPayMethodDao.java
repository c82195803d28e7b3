/*
 * Reads the fixed payment methods kept in userFixedPayMethod and turns each row into an
 * SdkCustomerPayMethod ordered by orderNum. createTable builds the schema and refreshes the shared
 * handle, so it must run before queryPayMethods. The class has no insert or update method.
 */
package cn.valririo.www.database;

import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class UserFixedPayMethodDao {

    private static UserFixedPayMethodDao instance;
    private SQLiteDatabase db = DatabaseHelper.getDatabase();

    private UserFixedPayMethodDao() {
    }

    /**
     * Built lazily, without synchronization.
     */
    public static UserFixedPayMethodDao getInstance() {
        if (instance == null) {
            instance = new UserFixedPayMethodDao();
        }
        return instance;
    }

    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        // UNIQUE(code) allows one row per payment method code. orderNum defaults to 100 and
        // useForRecharge to 0 when they are not given.
        String sql = "CREATE TABLE IF NOT EXISTS userFixedPayMethod ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT," // 自增主键
                + "userId INT(19)," // 用户Id
                + "uid INT(19),"
                + "code INTEGER NOT NULL," // 支付方式编号
                + "name TEXT NOT NULL," // 支付方式名称
                + "showInClient INTEGER, " // 是否在客户端显示 0是否，1表示显示
                + "useForRecharge INT DEFAULT '0'," // 是否属于充值方式0 否 1 是
                + "surcharge DECIMAL(10,5)," // 附加费
                + "orderNum INTEGER DEFAULT '100'," // 排序标号
                + "enable INTEGER," // 是否生效 0否，1生效
                + "datetime TEXT," // 生成时间
                + "UNIQUE(code));";
        db.execSQL(sql);
        return true;
    }

    public ArrayList<SdkCustomerPayMethod> queryPayMethods(String searchKeywords, String[] values) {
        ArrayList<SdkCustomerPayMethod> payMethods = new ArrayList<>();
        // Groups by code and sorts by orderNum ascending. Since code is unique, the grouping still
        // gives one row per method. For example, methods with orderNum 1, 100 and 5 come back in
        // the order 1, 5, 100.
        Cursor cursor = db.query("userFixedPayMethod", null, searchKeywords, values, "code", null, "orderNum ASC");

        if (cursor != null) {
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Column 0 is id. Column 1 holds userId, which is read but discarded because
                    // the result object takes no user id.
                    int i = 1;
                    cursor.getInt(i++);
                    Long uid = cursor.getLong(i++);
                    int code = cursor.getInt(i++);
                    String name = cursor.getString(i++);
                    int showInClient = cursor.getInt(i++);
                    int useForRecharge = cursor.getInt(i++);
                    // The surcharge is stored as DECIMAL and read back as text, then parsed into a
                    // BigDecimal.
                    BigDecimal surcharge = NumberUtils.parseOrZero(cursor.getString(i++));
                    int orderNum = cursor.getInt(i++);
                    int enable = cursor.getInt(i++);
                    String datetime = cursor.getString(i++);
                    // apiName has no column of its own and copies the display name.
                    String apiName = name;

                    SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
                    payMethod.setUid(uid);
                    payMethod.setCode(code);
                    payMethod.setName(name);
                    payMethod.setEnable(enable);
                    payMethod.setDatetime(datetime);
                    payMethod.setApiName(apiName);
                    payMethod.setUseForRecharge(useForRecharge);
                    payMethod.setSurcharge(surcharge);
                    payMethod.setShowInClient(showInClient);
                    payMethod.setOrderNum(orderNum);

                    payMethods.add(payMethod);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return payMethods;
    }
}
