package cn.valririo.www.database;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * The parts of a product_check query, kept so the same tables, selection and arguments can be run
 * again with other columns.
 */
public class CheckQueryBuilder {
    private String tables;
    private String[] columns;
    private String selection;
    private String[] selectionArgs;

    public void setTables(String tables) {
        this.tables = tables;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    public Cursor query(SQLiteDatabase db) {
        return db.query(tables, columns, selection, selectionArgs, null, null, null);
    }
}
