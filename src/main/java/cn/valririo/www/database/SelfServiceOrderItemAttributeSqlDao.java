/*
 * Stores the chosen attributes of each self-service order item, linked to the item by its local id
 * in productOrderItemId, and lists them, adds them one at a time and removes them in bulk per
 * item.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItemAttribute;
import java.util.ArrayList;

/**
 * Attributes chosen for the self-service order items (table selfServiceOrderItemAttribute).
 */
public class SelfServiceOrderItemAttributeSqlDao extends BaseDao {
    private static SelfServiceOrderItemAttributeSqlDao instance;

    private SelfServiceOrderItemAttributeSqlDao() {
        tableName = "selfServiceOrderItemAttribute";
    }

    public static synchronized SelfServiceOrderItemAttributeSqlDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderItemAttributeSqlDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // There is no uid or UNIQUE constraint: the rows are local only, and an item may carry any
        // number of attributes, duplicates included.
        database.execSQL("CREATE TABLE IF NOT EXISTS selfServiceOrderItemAttribute ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productOrderItemId INTEGER,"
                + "productAttributeUid BIGINT(19),"
                + "attributeGroup varchar(64),"
                + "attributeName varchar(64),"
                + "attributeValue varchar(64));");
        return true;
    }

    public ArrayList<SyncSelfServiceOrderItemAttribute> query(String selection, String[] selectionArgs) {
        return queryRows(SyncSelfServiceOrderItemAttribute.class, selection, selectionArgs);
    }

    public synchronized long insert(SyncSelfServiceOrderItemAttribute attribute) {
        return insertRow(attribute);
    }

    public synchronized int deleteByItemId(long itemId) {
        // Removes every attribute of the item in one statement; deleting the item itself through
        // SelfServiceOrderItemSqlDao leaves these rows, so both deletes are needed.
        return deleteRows("productOrderItemId=?", new String[]{itemId + ""});
    }
}
