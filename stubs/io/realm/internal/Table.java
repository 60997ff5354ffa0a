// Part of the in-memory stand-in for Realm: a model class's table. Its columns are the model's
// fields in order (a column key is the index), its rows are keyed by object key, and "_id" is the
// primary key where the model has one.
package io.realm.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Table {
    public final String name;
    public final Class<?> modelClass;
    public final List<Field> fields = new ArrayList<>();
    public final List<String> columns = new ArrayList<>();
    public final Map<Long, Object[]> rows = new LinkedHashMap<>();
    public long nextKey = 1;
    public final long nativeTableRefPtr;
    // the NativeContext
    public final Object context = null;

    public Table(Class<?> modelClass) {
        this.modelClass = modelClass;
        this.name = modelClass.getSimpleName();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
                columns.add(field.getName());
            }
        }
        nativeTableRefPtr = Handles.put(this);
    }

    public String getName() {
        return name;
    }

    public long columnKey(String column) {
        return columns.indexOf(column);
    }

    // a new query on this table, as a handle onto its conditions
    public long nativeWhere(long tablePtr) {
        return Handles.put(new TableQuery.Conditions((Table) Handles.get(tablePtr)));
    }

    public void setNull(long column, long key, boolean isDefault) {
        rows.get(key)[(int) column] = null;
    }

    public void setString(long column, long key, String value, boolean isDefault) {
        rows.get(key)[(int) column] = value;
    }

    public void setLong(long column, long key, long value, boolean isDefault) {
        rows.get(key)[(int) column] = value;
    }
}
