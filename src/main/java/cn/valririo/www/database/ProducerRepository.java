/*
 * Keeps the producers in the SQLite table producer, one row per uid, behind one lazily created
 * shared instance whose createTable builds the table and sets the database.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkProducer;
import java.util.ArrayList;

/**
 * The people who produce (process) products (table producer).
 */
public class ProducerRepository extends BaseDao {
    private static ProducerRepository instance;

    private ProducerRepository() {
        tableName = "producer";
    }

    public static synchronized ProducerRepository getInstance() {
        if (instance == null) {
            instance = new ProducerRepository();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS producer ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "name varchar(64),"
                + "number varchar(64),"
                + "enable INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * With no selection, every producer comes back, including disabled ones (enable not 1), in no
     * set order.
     */
    public ArrayList<SdkProducer> queryProducers() {
        return queryRows(SdkProducer.class, null, null);
    }
}
