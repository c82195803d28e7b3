package cn.valririo.www.database;

import cn.valririo.www.vo.SdkUserLabelPrinter;
import java.util.ArrayList;

/**
 * Network label printers and their addresses on this device (table userLabelPrinter, one row per
 * printer uid; syncUserPrinter holds the printer as JSON text).
 */
public class LabelPrinterDbManager extends BaseDao {
    private static LabelPrinterDbManager instance;

    private LabelPrinterDbManager() {
        tableName = "userLabelPrinter";
    }

    public static synchronized LabelPrinterDbManager getInstance() {
        if (instance == null) {
            instance = new LabelPrinterDbManager();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS userLabelPrinter ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "name varchar(64),"
                + "address varchar(64),"
                + "deviceType INTEGER,"
                + "syncUserPrinter TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    /** Stores the printer; a row for the same printer is replaced. */
    public synchronized void update(SdkUserLabelPrinter printer) {
        insertRow(printer);
    }
}
