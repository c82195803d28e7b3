/*
 * Creates the storeCommitment table through a lazily created singleton. Each commitment has a
 * title, content, signature and status, which defaults to 1. uid is unique, so one uid maps to one
 * row. Time columns are stored as fixed-width text.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Table storeCommitment
 */

public class StoreCommitmentTable {
    private SQLiteDatabase database;
    private static StoreCommitmentTable instance = null;

    private StoreCommitmentTable() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static StoreCommitmentTable getInstance() {
        if (instance == null) {
            instance = new StoreCommitmentTable();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Fetches the database handle from DatabaseHelper again instead of using only the one from
        // construction. IF NOT EXISTS leaves an existing table and its rows unchanged.
        database.execSQL("CREATE TABLE IF NOT EXISTS storeCommitment ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`userId` INT(10),"
                + "`uid` BIGINT(20) NOT NULL,"
                + "`title` VARCHAR(255) NOT NULL,"
                + "`content` VARCHAR(255) NOT NULL,"
                + "`signature` VARCHAR(255) NOT NULL,"
                + "`commitmentTime` CHAR(21) DEFAULT NULL,"
                + "`datetime` CHAR(21) NOT NULL,"
                + "`status` INT(11) NOT NULL DEFAULT '1',"
                + "UNIQUE(uid)" + ");");
        return true;
    }

}
