/*
 * Keeps two tables, userTicketTag and userTicketTagGroup, where each tag row carries the groupUid
 * of its group. createTable has to make both tables before either query runs. queryTags reads the
 * instance's own table, and queryGroups names the group table explicitly; both return sync
 * entities.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup;

import java.util.ArrayList;

/**
 * The shop's ticket tags (table userTicketTag) and their groups (table userTicketTagGroup), filled
 * by the master-data sync.
 */
public class UserTicketTagDao extends BaseDao {
    private static UserTicketTagDao instance;

    private UserTicketTagDao() {
        tableName = "userTicketTag";
    }

    public static synchronized UserTicketTagDao getInstance() {
        if (instance == null) {
            instance = new UserTicketTagDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // groupUid is a plain column with no foreign key, so a tag can point at a group uid that
        // has no row.
        database.execSQL("CREATE TABLE IF NOT EXISTS userTicketTag ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "groupUid BIGINT(19),"
                + "name varchar(64),"
                + "UNIQUE(uid));");
        database.execSQL("CREATE TABLE IF NOT EXISTS userTicketTagGroup ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "name varchar(64),"
                + "isRequired INTEGER,"
                + "groupType INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SyncUserTicketTag> queryTags() {
        return queryRows(SyncUserTicketTag.class, null, null);
    }

    public ArrayList<SyncUserTicketTagGroup> queryGroups() {
        // The table is passed by name because tableName is userTicketTag. Neither query passes a
        // selection or arguments.
        return queryRows("userTicketTagGroup", SyncUserTicketTagGroup.class, null, null);
    }
}
