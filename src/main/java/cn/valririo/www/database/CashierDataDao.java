package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.util.JsonUtil;

import java.util.ArrayList;

/**
 * The cashiers' shifts (table handover): one row from login (action 0) to handover (action 1),
 * with the shift's takings in cashierData as JSON text. status 1 means the handover was done with
 * the server, 0 that it still has to be sent.
 */
public class CashierDataDao extends BaseDao {
    private static CashierDataDao instance;

    private CashierDataDao() {
        tableName = "handover";
    }

    public static synchronized CashierDataDao getInstance() {
        if (instance == null) {
            instance = new CashierDataDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS handover ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "cashierUid BIGINT(19),"
                + "action TINYINT(2),"
                + "status TINYINT(2),"
                + "startDatetime CHAR(19),"
                + "endDatetime CHAR(19),"
                + "cashierData TEXT);");
        return true;
    }

    public ArrayList<SdkHandover> query(String selection, String[] selectionArgs) {
        return queryRows(SdkHandover.class, selection, selectionArgs);
    }

    /** The cashier's latest shift, or null when the cashier has none. */
    public SdkHandover queryByCashierUid(long cashierUid) {
        Cursor cursor = database.query(tableName, null, "cashierUid=?", new String[]{cashierUid + ""},
                null, null, "id DESC", "1");
        try {
            return cursor.moveToFirst() ? readRow(cursor, SdkHandover.class) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Action 0 opens a shift for the logged-in cashier at datetime and returns its id. Action 1
     * closes the current shift (RamStatic.sdkHandover) at datetime and returns its id, or -1 when
     * no shift is open.
     */
    public synchronized long saveHandover(int action, String datetime) {
        ContentValues values = new ContentValues();
        values.put("action", action);
        if (action == 0) {
            values.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
            values.put("status", 0);
            values.put("startDatetime", datetime);
            return database.insert(tableName, null, values);
        }
        if (RamStatic.sdkHandover == null) {
            return -1;
        }
        values.put("endDatetime", datetime);
        long id = RamStatic.sdkHandover.getId();
        return database.update(tableName, values, "id=?", new String[]{id + ""}) > 0 ? id : -1;
    }

    public synchronized void saveCashierData(long id, CashierData cashierData) {
        ContentValues values = new ContentValues();
        values.put("cashierData", JsonUtil.getInstance().toJson(cashierData));
        database.update(tableName, values, "id=?", new String[]{id + ""});
    }

    public synchronized void saveCashierData(long id, int online, CashierData cashierData) {
        ContentValues values = new ContentValues();
        values.put("status", online);
        values.put("cashierData", JsonUtil.getInstance().toJson(cashierData));
        database.update(tableName, values, "id=?", new String[]{id + ""});
    }
}
