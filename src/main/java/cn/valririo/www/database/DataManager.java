package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;
import cn.garravan.valririo.sync.entity.SyncUserPrinter;
import cn.valririo.www.mo.LocalUserPrinter;
import java.util.ArrayList;

/**
 * Where each kitchen printer synced from the server is reached on this device (table localUserPrinter,
 * one row per printer uid; syncUserPrinter holds the printer as JSON text).
 */
public class DataManager extends BaseDao {
    private static DataManager instance;

    private DataManager() {
        tableName = "localUserPrinter";
    }

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS localUserPrinter ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "syncUserPrinter TEXT,"
                + "ip varchar(64),"
                + "deviceType INTEGER,"
                + "UNIQUE(uid));");
        // The kitchen printers set up in the back office, filled by the sync.
        database.execSQL("CREATE TABLE IF NOT EXISTS userPrinter ("
                + "uid BIGINT(19) PRIMARY KEY,"
                + "name varchar(64));");
        return true;
    }

    /** The synced kitchen printers, in uid order, each with the address stored for it on this device. */
    public synchronized ArrayList<LocalUserPrinter> queryUserPrinters() {
        ArrayList<LocalUserPrinter> printers = new ArrayList<>();
        Cursor cursor = database.query("userPrinter", null, null, null, null, null, "uid");
        try {
            while (cursor.moveToNext()) {
                SyncUserPrinter synced = readRow(cursor, SyncUserPrinter.class);
                ArrayList<LocalUserPrinter> local = queryRows(LocalUserPrinter.class, "uid=?", new String[]{String.valueOf(synced.getUid())});
                LocalUserPrinter printer = local.isEmpty() ? new LocalUserPrinter() : local.get(0);
                printer.setSyncUserPrinter(synced);
                printers.add(printer);
            }
        } finally {
            cursor.close();
        }
        return printers;
    }

    /** Stores the printer; a row for the same printer is replaced. */
    public synchronized void save(LocalUserPrinter userPrinter) {
        ContentValues values = toValues(userPrinter, columnsOf(tableName));
        values.put("uid", userPrinter.getSyncUserPrinter().getUid());
        database.replace(tableName, null, values);
    }
}
