// Stand-in for Realm, the chat store's database, under the names the app calls: an in-memory
// replacement with a table for each model class, transactions that are undone when they fail, and
// copyToRealmOrUpdate keyed on the "_id" primary key.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import io.realm.internal.OsSharedRealm;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

public class Realm extends BaseRealm {
    public interface Transaction {
        void execute(Realm realm);
    }

    public static Context applicationContext;
    // the tables, by class name
    public static final Map<String, Table> tables = new LinkedHashMap<>();

    public final RealmSchema schema = new RealmSchema(this);

    public Realm() {
        sharedRealm = new OsSharedRealm(this);
    }

    // an empty database
    public static synchronized void init(Context context, String userAgent) {
        applicationContext = context.getApplicationContext();
        synchronized (tables) {
            // Clears every table, where the library's init keeps stored data.
            tables.clear();
        }
    }

    public static Realm getDefaultInstance() {
        // A new instance each call; the library caches one per thread and throws before init.
        return new Realm();
    }

    public Table table(Class<?> type) {
        while (type.getSuperclass() != RealmObject.class) {
            type = type.getSuperclass();
        }
        synchronized (tables) {
            Table table = tables.get(type.getSimpleName());
            if (table == null) {
                table = new Table(type);
                tables.put(table.name, table);
            }
            return table;
        }
    }

    public Table table(String className) {
        for (Class<?> model : DefaultRealmModuleMediator.MODELS) {
            if (model.getSimpleName().equals(className)) {
                return table(model);
            }
        }
        throw new IllegalArgumentException("Class '" + className + "' is not part of the schema");
    }

    public <E> E get(Class<E> type, long key) {
        return configuration.schemaMediator.newInstance(type, this, new UncheckedRow(table(type), key));
    }

    public void executeTransaction(Transaction transaction) {
        // Nesting is allowed here; the library throws IllegalStateException when a write
        // transaction is already open.
        synchronized (tables) {
            Map<Table, Map<Long, Object[]>> before = new HashMap<>();
            for (Table table : tables.values()) {
                Map<Long, Object[]> rows = new LinkedHashMap<>();
                for (Map.Entry<Long, Object[]> row : table.rows.entrySet()) {
                    rows.put(row.getKey(), row.getValue().clone());
                }
                before.put(table, rows);
            }
            try {
                transaction.execute(this);
                OsSharedRealm.version++;
            } catch (RuntimeException | Error e) {
                for (Table table : tables.values()) {
                    table.rows.clear();
                    if (before.containsKey(table)) {
                        table.rows.putAll(before.get(table));
                    }
                }
                throw e;
            }
        }
    }

    public <E> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copyOrUpdate(object, true, new HashMap<>(), EnumSet.noneOf(ImportFlag.class)));
        }
        return managed;
    }

    // the object's values in the row with its primary key, or in a new row
    @SuppressWarnings("unchecked")
    public <E> E copyOrUpdate(E object, boolean update, Map<?, ?> cache, Set<ImportFlag> flags) {
        // Only a closed realm is checked; the library also requires an open write transaction.
        checkIfValid();
        Table table = table(object.getClass());
        Object[] values = new Object[table.fields.size()];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = table.fields.get(i).get(object);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Without an "_id" column each call adds a row; the library rejects a class with no
        // primary key.
        int primaryKey = table.columns.indexOf("_id");
        long key = 0;
        for (Map.Entry<Long, Object[]> row : table.rows.entrySet()) {
            if (primaryKey >= 0 && Objects.equals(values[primaryKey], row.getValue()[primaryKey])) {
                key = row.getKey();
            }
        }
        if (key == 0) {
            key = table.nextKey++;
        } else if (!update) {
            throw new IllegalArgumentException("Primary key value already exists: " + values[primaryKey]);
        }
        table.rows.put(key, values);
        return (E) get(table.modelClass, key);
    }
}
