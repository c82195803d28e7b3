/*
 * Creates the storeInfo table through a lazily created singleton. It holds store contact details,
 * image and evaluation URLs, and an evaluateStars value that defaults to 5. It has no unique key
 * apart from the AUTOINCREMENT id, so repeated inserts add more rows.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Table storeInfo
 */

public class StoreInfoTable {
    private SQLiteDatabase database;
    private static StoreInfoTable instance = null;

    private StoreInfoTable() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static StoreInfoTable getInstance() {
        if (instance == null) {
            instance = new StoreInfoTable();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Fetches the database handle from DatabaseHelper again before running the statement.
        // createDateTime and updateDateTime are NOT NULL, so any insert must supply both.
        database.execSQL("CREATE TABLE IF NOT EXISTS storeInfo ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`userId` INT(10),"
                + "`contacterName` varchar(64) DEFAULT NULL,"
                + "`contacterTel` varchar(32) DEFAULT NULL,"
                + "`number` varchar(64) DEFAULT NULL,"
                + "`storeOwnerPhotoUrl` varchar(256) DEFAULT NULL,"
                + "`businessScope` varchar(256) DEFAULT NULL,"
                + "`businessLicenseImageUrl` varchar(256) DEFAULT NULL,"
                + "`evaluateUrl` varchar(256) DEFAULT NULL,"
                + "`evaluateStars` int(5) DEFAULT '5',"
                + "`createDateTime` datetime NOT NULL,"
                + "`updateDateTime` datetime NOT NULL" + ");");
        return true;
    }

}
