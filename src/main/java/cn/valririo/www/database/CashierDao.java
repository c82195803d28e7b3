/*
 * Makes and reads the cashier table: getInstance hands out one lazily built DAO, createTable must
 * run before query, and query turns each matching row into an SdkCashier by column name.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkCashier;

import java.util.ArrayList;

/**
 * The shop's cashiers (table cashier), filled by the master-data sync. sdkCashierAuths holds the
 * cashier's permissions as JSON text.
 */
public class CashierDao extends BaseDao {
    private static CashierDao instance;

    private CashierDao() {
        tableName = "cashier";
    }

    public static synchronized CashierDao getInstance() {
        if (instance == null) {
            instance = new CashierDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        // The field was filled when the singleton was built; fetching the database again makes the
        // statement run on the one DatabaseHelper returns now.
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS cashier ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "jobNumber varchar(32),"
                + "name varchar(64),"
                + "password varchar(64),"
                + "tel varchar(32),"
                + "enable TINYINT(2),"
                + "lowestDiscount decimal(10,5),"
                + "lowestPrice decimal(10,5),"
                + "authBackend TINYINT(2),"
                + "authFrontend TINYINT(2),"
                + "sdkCashierAuths TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * A null selection returns every cashier, in rowid order; columns with no SdkCashier field of
     * the same name are skipped.
     */
    public ArrayList<SdkCashier> query(String selection, String[] selectionArgs) {
        return queryRows(SdkCashier.class, selection, selectionArgs);
    }
}
