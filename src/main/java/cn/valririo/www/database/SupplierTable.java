/*
 * Creates the supplier table and reads suppliers back as SdkSupplier objects through a lazily
 * created singleton. query maps each row by column position. findByUid is built on query and
 * returns the first match or null. Since uid is UNIQUE, at most one row can match a uid.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkSupplier;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Table supplier
 */

public class SupplierTable {
    private SQLiteDatabase database;
    private static SupplierTable instance = null;

    private SupplierTable() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static SupplierTable getInstance() {
        if (instance == null) {
            instance = new SupplierTable();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // enable defaults to 1 when an insert omits it. The UNIQUE(uid) constraint makes a second
        // row with the same uid conflict.
        database.execSQL("CREATE TABLE IF NOT EXISTS supplier("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "name TEXT,"
                + "linkman TEXT,"
                + "gender TEXT,"
                + "tel TEXT,"
                + "email TEXT,"
                + "address TEXT,"
                + "remarks TEXT,"
                + "enable INTEGER DEFAULT 1,"
                + "createdDatetime TEXT,"
                + "updatedDatetime TEXT,"
                + "UNIQUE(uid)" + ");");
        return true;
    }

    /**
     * Reads every column in table order, so indexes depend on the column order in createTable. A
     * null selection returns all suppliers, and no match returns an empty list.
     */
    public List<SdkSupplier> query(String selection, String[] selectionArgs) {
        List<SdkSupplier> result = new ArrayList<>();
        Cursor cursor = this.database.query("supplier", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(1);
                    String name = cursor.getString(2);
                    String linkman = cursor.getString(3);
                    String gender = cursor.getString(4);
                    String email = cursor.getString(6);
                    String address = cursor.getString(7);
                    String remarks = cursor.getString(8);
                    int enable = cursor.getInt(9);
                    String createdDatetime = cursor.getString(10);
                    String updatedDatetime = cursor.getString(11);
                    SdkSupplier supplier = new SdkSupplier(uid);
                    supplier.setName(name);
                    supplier.setLinkman(linkman);
                    supplier.setGender(gender);
                    supplier.setEmail(email);
                    supplier.setAddress(address);
                    supplier.setRemarks(remarks);
                    supplier.setEnable(enable);
                    supplier.setCreatedDatetime(createdDatetime);
                    supplier.setUpdatedDatetime(updatedDatetime);

                    result.add(supplier);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }


    /**
     * Binds the uid as its decimal string, for example 42 becomes "42". It returns null when
     * nothing matches, so callers must check for null before using the result.
     */
    public SdkSupplier findByUid(long supplierUid) {
        List<SdkSupplier> suppliers = query("uid=?", new String[]{supplierUid + ""});
        if (suppliers.size() > 0) {
            return suppliers.get(0);
        } else {
            return null;
        }
    }
}
