package cn.valririo.www.database;

import cn.valririo.www.mo.TicketCustomer;

import java.util.ArrayList;

/**
 * The customer of each web order, by the order's number sn (table ticketCustomer). sdkCustomer
 * holds the customer as JSON text.
 */
public class CustomerCache extends BaseDao {
    private static CustomerCache instance;

    private CustomerCache() {
        tableName = "ticketCustomer";
    }

    public static synchronized CustomerCache getInstance() {
        if (instance == null) {
            instance = new CustomerCache();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS ticketCustomer ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sn varchar(64),"
                + "sdkCustomer TEXT,"
                + "UNIQUE(sn));");
        return true;
    }

    public ArrayList<TicketCustomer> query(String selection, String[] selectionArgs) {
        return queryRows(TicketCustomer.class, selection, selectionArgs);
    }

    /** Stores the order's customer; a customer already stored for the same sn is replaced. */
    public synchronized void saveCustomer(TicketCustomer ticketCustomer) {
        insertRow(ticketCustomer);
    }

    public synchronized void delete(TicketCustomer ticketCustomer) {
        deleteRows("sn=?", new String[]{ticketCustomer.getSn()});
    }
}
