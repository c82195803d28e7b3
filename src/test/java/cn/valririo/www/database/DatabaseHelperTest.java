/*
 * Checks that the schema the app opens at start holds every table the first sync writes and every
 * table any DAO in this package creates. Table names are snapshotted once. Then, for each concrete
 * class here with a public no-argument createTable or createTables, the database is reset, the
 * method is run on getInstance(), and each table it made must be in the snapshot. The finally
 * block rebuilds the start-up database for later tests.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import cn.valririo.www.host.HostRule;
import cn.valririo.www.http.FirstApiSync;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The local database as the app opens it at start (the settings loaded by the Application read it). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    @Rule
    public HostRule host = new HostRule();

    private static Set<String> tables() {
        Set<String> names = new TreeSet<>();
        // Names are lowercased, because SQLite table names ignore case while the sync and DAO
        // names mix it.
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext()) names.add(c.getString(0).toLowerCase());
        }
        return names;
    }

    @Test
    public void everyDaoTableAndSyncTableIsThere() throws Exception {
        Set<String> atStart = tables();
        List<Class> synced = new ArrayList<>(FirstApiSync.getProductClasses());
        synced.addAll(FirstApiSync.getPromotionClasses());
        synced.addAll(FirstApiSync.getUserClasses());
        for (String table : FirstApiSync.getTables(synced)) {
            assertTrue("synced table " + table, atStart.contains(table.toLowerCase()));
        }
        // Each DAO alone on an empty database: the tables it creates must all be there at start.
        String pkg = DatabaseHelper.class.getPackage().getName();
        // Classes are found by listing the directory that holds DatabaseHelper.class, which needs
        // the classes to be loaded from a directory.
        File[] files = new File(DatabaseHelper.class.getResource("DatabaseHelper.class").getPath()).getParentFile().listFiles();
        int daos = 0;
        try {
            for (File f : files) {
                // Names with "$" are nested or anonymous classes and are skipped.
                if (!f.getName().endsWith(".class") || f.getName().contains("$")) continue;
                Class<?> c = Class.forName(pkg + "." + f.getName().replace(".class", ""));
                Method create = null;
                for (Method m : c.getMethods()) {
                    if (m.getParameterCount() == 0 && (m.getName().equals("createTable") || m.getName().equals("createTables"))) create = m;
                }
                if (create == null || java.lang.reflect.Modifier.isAbstract(c.getModifiers())) continue;
                // Each DAO runs on an empty database, so every table listed afterwards is one that
                // DAO created.
                DatabaseHelper.resetDatabase();
                create.invoke(c.getMethod("getInstance").invoke(null));
                for (String table : tables()) {
                    if (!table.startsWith("sqlite_") && !table.equals("android_metadata")) {
                        assertTrue(c.getSimpleName() + " creates " + table, atStart.contains(table));
                    }
                }
                daos++;
            }
        } finally {
            // This runs even when an assertion fails, leaving the start-up schema in place.
            DatabaseHelper.resetDatabase();
            DatabaseHelper.initDatabase();
        }
        // Requiring more than 90 DAOs keeps the test from passing when the scan finds too few
        // classes.
        assertTrue("DAOs found: " + daos, daos > 90);
    }
}
