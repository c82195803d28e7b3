/*
 * Stores reorder cycles in days, tied to products by productUid, in the productReminder table
 * behind a lazily created single instance; findByProductUid is the only lookup it adds to the
 * inherited row reading.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncProductReminder;
import java.util.ArrayList;

/**
 * How many days after a sale each product is to be bought again (table productReminder).
 */
public class ProductReminderDao extends BaseDao {
    private static ProductReminderDao instance;

    private ProductReminderDao() {
        tableName = "productReminder";
    }

    public static synchronized ProductReminderDao getInstance() {
        if (instance == null) {
            instance = new ProductReminderDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE applies to uid, not productUid, so nothing here stops two reminders from naming
        // one product.
        database.execSQL("CREATE TABLE IF NOT EXISTS productReminder ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "productUid BIGINT(19),"
                + "cycleDays INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    /** The product's reminder, or null when it has none. */
    public SyncProductReminder findByProductUid(long productUid) {
        // The uid goes in as a bound string argument; when several rows share the product, the
        // first row that queryRows returns wins.
        ArrayList<SyncProductReminder> reminders = queryRows(SyncProductReminder.class, "productUid=?", new String[]{productUid + ""});
        return reminders.isEmpty() ? null : reminders.get(0);
    }
}
