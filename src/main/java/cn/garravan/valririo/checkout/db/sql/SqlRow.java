package cn.garravan.valririo.checkout.db.sql;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One row of a SqlResultSet. Column names are matched without regard to case.
 */
public class SqlRow {
    private Map<String, SqlField> fields = new LinkedHashMap<String, SqlField>();

    public void putField(String columnName, String value) {
        fields.put(columnName.toLowerCase(Locale.ROOT), new SqlField(value));
    }

    /**
     * A column the row does not have reads as a null field.
     */
    public SqlField getField(String columnName) {
        SqlField field = fields.get(columnName.toLowerCase(Locale.ROOT));
        return field != null ? field : new SqlField(null);
    }
}
