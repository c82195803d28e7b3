/*
 * Creates the labelPrintTemplate table and reads label printing templates back as
 * SdkLabelPrintingTemplate objects ordered by row id. updateDefault first looks a template up
 * through queryTemplates by uid and, if it is stored, writes only its isDefault flag.
 * queryTemplates reads columns by position, so it depends on the column order set in createTable.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 标签打印模板的DAO
 */
public class LabelPrintTemplateDao {

    private SQLiteDatabase database;
    private static LabelPrintTemplateDao dao;

    private LabelPrintTemplateDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static LabelPrintTemplateDao getInstance() {
        if (dao == null) {
            dao = new LabelPrintTemplateDao();
        }

        return dao;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) allows one row per template uid, and isDefault starts at 0 when no value is
        // given.
        String createSql = "CREATE TABLE IF NOT EXISTS labelPrintTemplate(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userId INTEGER," +
                "uid INTEGER," +
                "labelType INTEGER," +
                "specType INTEGER," +
                "title TEXT," +
                "template TEXT," +
                "isDefault INTEGER DEFAULT 0," +
                "specTypeValue VARCHAR(50)," +
                "templateJson VARCHAR," +
                "UNIQUE(uid));";

        database.execSQL(createSql);

        return true;
    }

    /**
     * 更新模板当前是否是启用状态
     */
    public synchronized void updateDefault(SdkLabelPrintingTemplate template) {
        // The lookup only decides whether the uid is stored; for an unknown template the method
        // returns without writing.
        ArrayList<SdkLabelPrintingTemplate> areas = queryTemplates("uid=?", new String[]{template.getUid() + ""});

        if (areas.size() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        // Only isDefault changes; the title, template body and other columns keep their stored
        // values.
        values.put("isDefault", template.getIsDefault());
        database.update("labelPrintTemplate", values, "uid=?", new String[]{template.getUid() + ""});
    }

    /**
     * list 查询
     */
    public ArrayList<SdkLabelPrintingTemplate> queryTemplates(String selection, String[] selectionArgs) {
        // Returns templates in ascending id order, which is insertion order for this AUTOINCREMENT
        // key; a null selection returns all rows and no match gives an empty list.
        ArrayList<SdkLabelPrintingTemplate> list = new ArrayList<>();
        Cursor cursor = database.query("labelPrintTemplate", null, selection, selectionArgs, null, null, "id ASC");

        if (cursor != null) {
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Indexes 0 to 9 follow the createTable column order from id to templateJson,
                    // so the two must change together.
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    int type = cursor.getInt(3);
                    int sT = cursor.getInt(4);
                    String title = cursor.getString(5);
                    String template = cursor.getString(6);
                    int isDefault = cursor.getInt(7);
                    String specTypeValue = cursor.getString(8);
                    String templateJson = cursor.getString(9);

                    SdkLabelPrintingTemplate printingTemplate = new SdkLabelPrintingTemplate();
                    printingTemplate.setId(id);
                    printingTemplate.setUserId(userId);
                    printingTemplate.setUid(uid);
                    printingTemplate.setLabelType(type);
                    printingTemplate.setSpecType(sT);
                    printingTemplate.setTitle(title);
                    printingTemplate.setTemplate(template);
                    printingTemplate.setIsDefault(isDefault);
                    printingTemplate.setSpecTypeValue(specTypeValue);
                    printingTemplate.setTemplateJson(templateJson);

                    list.add(printingTemplate);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return list;
    }

}
