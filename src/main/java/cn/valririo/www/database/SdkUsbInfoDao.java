/*
 * Stores locally added USB devices in the usbInfo table and lets callers list, add and remove
 * them; writes are synchronized on the single instance, so an insert and a delete do not
 * interleave.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.SdkUsbInfo;
import java.util.ArrayList;

/**
 * USB printers and devices the user has added (table usbInfo).
 */
public class SdkUsbInfoDao extends BaseDao {
    private static SdkUsbInfoDao instance;

    private SdkUsbInfoDao() {
        tableName = "usbInfo";
    }

    public static synchronized SdkUsbInfoDao getInstance() {
        if (instance == null) {
            instance = new SdkUsbInfoDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Unlike the synced tables there is no uid and no UNIQUE constraint, so inserting the same
        // device twice leaves two rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS usbInfo ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type INTEGER,"
                + "protocolType INTEGER,"
                + "extraType INTEGER,"
                + "deviceName varchar(64),"
                + "vendorId INTEGER,"
                + "productId INTEGER);");
        return true;
    }

    public ArrayList<SdkUsbInfo> query(String selection, String[] selectionArgs) {
        return queryRows(SdkUsbInfo.class, selection, selectionArgs);
    }

    public synchronized long insert(SdkUsbInfo info) {
        return insertRow(info);
    }

    /** Removes the rows of the same device: same type, vendor and product id. */
    public synchronized int delete(SdkUsbInfo info) {
        // Every duplicate row of the device goes at once, whatever its protocolType, extraType or
        // deviceName.
        return deleteRows("type=? AND vendorId=? AND productId=?",
                new String[]{info.getType() + "", info.getVendorId() + "", info.getProductId() + ""});
    }
}
