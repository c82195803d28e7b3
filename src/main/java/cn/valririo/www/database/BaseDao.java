package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.util.JsonUtil;

import com.google.gson.Gson;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the DAOs that keep their table name in a field. Each subclass creates its own table in
 * createTable. A row is read into an entity, and an entity written into a row, by matching each
 * column to the entity field of the same name; columns without a field and fields without a
 * column are left alone. Lists and nested objects are kept as JSON text.
 */
public abstract class BaseDao {

    private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** The app's Gson, which reads and writes dates as DATETIME_PATTERN. */
    private static final Gson GSON = JsonUtil.getInstance();

    private static final Map<String, List<String>> TABLE_COLUMNS = new HashMap<>();

    private static final Map<Class<?>, Map<String, Field>> CLASS_FIELDS = new HashMap<>();

    protected SQLiteDatabase database = DatabaseHelper.getDatabase();

    protected String tableName;

    public abstract boolean createTable();

    /** Rows of this DAO's table that match selection (null for all), in rowid order. */
    protected <T> ArrayList<T> queryRows(Class<T> type, String selection, String[] selectionArgs) {
        return queryRows(tableName, type, selection, selectionArgs);
    }

    /** Rows of the table that match selection (null for all), in rowid order. */
    protected <T> ArrayList<T> queryRows(String table, Class<T> type, String selection, String[] selectionArgs) {
        ArrayList<T> rows = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getDatabase().query(table, null, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                rows.add(readRow(cursor, type));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** Inserts the entity; a row with the same unique key is replaced. Returns the rowid. */
    protected long insertRow(Object entity) {
        return DatabaseHelper.getDatabase().replace(tableName, null, toValues(entity, columnsOf(tableName)));
    }

    protected int updateRow(Object entity, String whereClause, String[] whereArgs) {
        return DatabaseHelper.getDatabase().update(tableName, toValues(entity, columnsOf(tableName)), whereClause, whereArgs);
    }

    protected int deleteRows(String whereClause, String[] whereArgs) {
        return DatabaseHelper.getDatabase().delete(tableName, whereClause, whereArgs);
    }

    /** Column names of a table, in table order. */
    public static synchronized List<String> columnsOf(String table) {
        List<String> columns = TABLE_COLUMNS.get(table);
        if (columns == null || columns.isEmpty()) {
            columns = new ArrayList<>();
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery("PRAGMA table_info(`" + table + "`)", null);
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(nameIndex));
                }
            } finally {
                cursor.close();
            }
            TABLE_COLUMNS.put(table, columns);
        }
        return columns;
    }

    /** Forgets the cached column lists, after tables were dropped or created again. */
    static synchronized void forgetColumns() {
        TABLE_COLUMNS.clear();
    }

    /** The entity's fields that have a column of the same name, as values for insert/update. */
    public static ContentValues toValues(Object entity, Collection<String> columns) {
        ContentValues values = new ContentValues();
        Map<String, Field> fields = fieldsOf(entity.getClass());
        for (String column : columns) {
            Field field = fields.get(column.toLowerCase(Locale.ROOT));
            if (field == null) {
                continue;
            }
            Object value;
            try {
                value = field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // An entity not stored yet has no id; the table then numbers the row itself.
            if ("id".equalsIgnoreCase(column) && (value == null || (value instanceof Number && ((Number) value).longValue() == 0))) {
                continue;
            }
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof BigDecimal) {
                values.put(column, ((BigDecimal) value).toPlainString());
            } else if (value instanceof Long || value instanceof Integer || value instanceof Short
                    || value instanceof Byte) {
                values.put(column, ((Number) value).longValue());
            } else if (value instanceof Double || value instanceof Float) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Date) {
                values.put(column, new SimpleDateFormat(DATETIME_PATTERN, Locale.ROOT).format((Date) value));
            } else if (value instanceof Enum) {
                values.put(column, ((Enum<?>) value).name());
            } else {
                values.put(column, GSON.toJson(value, field.getGenericType()));
            }
        }
        return values;
    }

    /** Reads the cursor's current row into a new entity of the given class. */
    public static <T> T readRow(Cursor cursor, Class<T> type) {
        // Gson builds the instance, also for classes without a no-argument constructor.
        T entity = GSON.fromJson("{}", type);
        Map<String, Field> fields = fieldsOf(type);
        String[] columns = cursor.getColumnNames();
        for (int i = 0; i < columns.length; i++) {
            Field field = fields.get(columns[i].toLowerCase(Locale.ROOT));
            if (field == null) {
                continue;
            }
            try {
                field.set(entity, readValue(cursor, i, field));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return entity;
    }

    private static Object readValue(Cursor cursor, int index, Field field) {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                return null;
            }
            return type == boolean.class ? (Object) false : GSON.fromJson("0", type);
        }
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == boolean.class || type == Boolean.class) {
            String text = cursor.getString(index);
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        } else if (type == BigDecimal.class) {
            return new BigDecimal(cursor.getString(index));
        } else if (Date.class.isAssignableFrom(type)) {
            String text = cursor.getString(index);
            try {
                // Date-only text is read as the start of that day.
                Date date = new SimpleDateFormat(text.length() > 10 ? DATETIME_PATTERN : "yyyy-MM-dd", Locale.ROOT).parse(text);
                return type == Timestamp.class ? new Timestamp(date.getTime()) : date;
            } catch (ParseException e) {
                return null;
            }
        } else if (type.isEnum()) {
            return GSON.fromJson(GSON.toJson(cursor.getString(index)), type);
        }
        return GSON.fromJson(cursor.getString(index), field.getGenericType());
    }

    private static synchronized Map<String, Field> fieldsOf(Class<?> type) {
        Map<String, Field> fields = CLASS_FIELDS.get(type);
        if (fields == null) {
            fields = new HashMap<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    String key = field.getName().toLowerCase(Locale.ROOT);
                    if (!fields.containsKey(key)) {
                        field.setAccessible(true);
                        fields.put(key, field);
                    }
                }
            }
            CLASS_FIELDS.put(type, fields);
        }
        return fields;
    }
}
