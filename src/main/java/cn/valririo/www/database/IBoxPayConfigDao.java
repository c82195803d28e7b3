/*
 * Keeps payment-configuration rows keyed by userId in the iboxPayConfig table. saveConfig is the
 * entry point: it looks up rows by userId and passes the config to insertConfig or updateConfig.
 * Each of those repeats the lookup and does nothing if its case no longer holds. queryConfigs
 * turns rows back into SyncIBoxPayConfig objects by column position, and all methods share the
 * handle that createTable refreshes.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncIBoxPayConfig;
import cn.valririo.www.log.Logger;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class IBoxPayConfigDao {

    private SQLiteDatabase database;
    private static IBoxPayConfigDao dao;

    private IBoxPayConfigDao() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static IBoxPayConfigDao getInstance() {
        if (dao == null) {
            dao = new IBoxPayConfigDao();
        }

        return dao;
    }

    /**
     * Column order is the order queryConfigs reads by position: id first, then userId to md5.
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS iboxPayConfig ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "appCode varchar(64),"
                + "tpfUrl varchar(256),"
                + "apiKey varchar(256),"
                + "md5key varchar(256),"
                + "callbackUrl varchar(256),"
                + "merchantNo varchar(64),"
                + "md5 varchar(256));");
        return true;
    }


    /**
     * Writes all eight config fields as a new row; callers normally reach it through saveConfig.
     */
    public synchronized void insertConfig(SyncIBoxPayConfig config) {
        // The table has no unique constraint on userId, so this check is what keeps a second row
        // for the same user from being added here; an existing row makes the insert a silent
        // no-op.
        ArrayList<SyncIBoxPayConfig> configs = queryConfigs("userId=?", new String[]{config.getUserId() + ""});
        if (configs.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("userId", config.getUserId());
        values.put("appCode", config.getAppCode());
        values.put("tpfUrl", config.getTpfUrl());
        values.put("apiKey", config.getApiKey());
        values.put("md5key", config.getMd5key());
        values.put("callbackUrl", config.getCallbackUrl());
        values.put("merchantNo", config.getMerchantNo());
        values.put("md5", config.getMd5());
        // The row id that insert returns is ignored, so the caller is not told whether a row was
        // added.
        database.insert("iboxPayConfig", null, values);
    }

    public synchronized void updateConfig(SyncIBoxPayConfig config) {
        ArrayList<SyncIBoxPayConfig> configs = queryConfigs("userId=?", new String[]{config.getUserId() + ""});

        // With no row for this user, the update is skipped rather than turned into an insert.
        if (configs.size() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("userId", config.getUserId());
        values.put("appCode", config.getAppCode());
        values.put("tpfUrl", config.getTpfUrl());
        values.put("apiKey", config.getApiKey());
        values.put("md5key", config.getMd5key());
        values.put("callbackUrl", config.getCallbackUrl());
        values.put("merchantNo", config.getMerchantNo());
        values.put("md5", config.getMd5());
        // Every row with this userId is overwritten, including userId itself, which gets the same
        // value.
        database.update("iboxPayConfig", values, "userId=?", new String[]{config.getUserId() + ""});
    }


    /**
     * A null selection returns every stored config, and no match gives an empty list; unlike the
     * writers, this method is not synchronized.
     */
    public ArrayList<SyncIBoxPayConfig> queryConfigs(String selection, String[] values) {
        ArrayList<SyncIBoxPayConfig> list = new ArrayList<SyncIBoxPayConfig>();
        Logger.debug("GGG database = " + database + ", tbname = iboxPayConfig, searchKeywords = " + selection + ", values = " + values);
        Cursor cursor = database.query("iboxPayConfig", null, selection, values, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index 0 is never read, so the returned configs carry no row id.
                    int userId = cursor.getInt(1);
                    String appCode = cursor.getString(2);
                    String tpfUrl = cursor.getString(3);
                    String apiKey = cursor.getString(4);
                    String md5key = cursor.getString(5);
                    String calbackUrl = cursor.getString(6);
                    String merchantNo = cursor.getString(7);
                    String md5 = cursor.getString(8);

                    SyncIBoxPayConfig config = new SyncIBoxPayConfig();
                    config.setUserId(userId);
                    config.setAppCode(appCode);
                    config.setTpfUrl(tpfUrl);
                    config.setApiKey(apiKey);
                    config.setMd5key(md5key);
                    config.setCallbackUrl(calbackUrl);
                    config.setMerchantNo(merchantNo);
                    config.setMd5(md5);

                    list.add(config);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return list;

    }

    /**
     * 存储
     * 先根据配置的用户主键查询是否存在该用户的数据,如果不存在新增,否则更新
     */
    public synchronized void saveConfig(SyncIBoxPayConfig config) {
        // The lookup here holds the same lock as insert and update, so its result cannot go stale
        // before they run. Insert and update each check again as well.
        ArrayList<SyncIBoxPayConfig> list = queryConfigs("userId=?", new String[]{config.getUserId() + ""});
        if (list.size() == 0) {
            insertConfig(config);
        } else {
            updateConfig(config);
        }
    }

}
