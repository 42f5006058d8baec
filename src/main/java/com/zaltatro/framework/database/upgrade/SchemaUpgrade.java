package com.zaltatro.framework.database.upgrade;

import android.content.Context;
import android.database.Cursor;

import com.zaltatro.framework.database.DatabaseHelperV7;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A step migration of the v7 database: it brings the tables it names (all tables when it names
 * none) of an existing install to the shape that DatabaseHelperV7.onDbCreate gives a new one. A
 * missing table or index is created with its statement, a missing column is added with its type
 * and default. The reference schema is built once per process in an in-memory database.
 */
public class SchemaUpgrade extends VersionedMigration {
    /** table name: its CREATE statement and its columns (name: type and default clause) */
    private static Map<String, String> referenceTables;
    private static Map<String, Map<String, String>> referenceColumns;
    private static List<String[]> referenceIndexes;

    private final String[] tables;

    public SchemaUpgrade(String id, int version, String... tables) {
        super(id, version);
        this.tables = tables;
    }

    public static SchemaUpgrade forTable(String id, int version, String table) {
        return new SchemaUpgrade(id, version, table);
    }

    @Override
    public void onUpgrade(Context context, DatabaseWrapper db) {
        loadReference(context);
        List<String> names = new ArrayList<String>();
        if (tables == null || tables.length == 0) {
            names.addAll(referenceTables.keySet());
        } else {
            for (String table : tables) {
                names.add(table);
            }
        }
        for (String table : names) {
            String createSql = referenceTables.get(table);
            if (createSql == null) {
                continue;
            }
            Map<String, String> existing = columnsOf(db, table);
            if (existing.isEmpty()) {
                db.execSQL(createSql);
                continue;
            }
            for (Map.Entry<String, String> column : referenceColumns.get(table).entrySet()) {
                if (!existing.containsKey(column.getKey().toLowerCase())) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column.getKey() + column.getValue());
                }
            }
        }
        for (String[] index : referenceIndexes) {
            if (names.contains(index[0])) {
                db.execSQL(index[1].replaceFirst("(?i)^CREATE (UNIQUE )?INDEX ", "CREATE $1INDEX IF NOT EXISTS "));
            }
        }
    }

    private static synchronized void loadReference(Context context) {
        if (referenceTables != null) {
            return;
        }
        DatabaseWrapper memory = DatabaseWrapper.openDatabase(":memory:", null, DatabaseWrapper.getDefaultOpenFlags(), null);
        try {
            DatabaseHelperV7.getHelper(context).createSchema(memory);
            Map<String, String> tableSql = new LinkedHashMap<String, String>();
            List<String[]> indexes = new ArrayList<String[]>();
            Cursor c = memory.rawQuery("SELECT type, name, tbl_name, sql FROM sqlite_master WHERE sql IS NOT NULL"
                    + " AND name NOT LIKE 'sqlite_%'", null);
            try {
                while (c.moveToNext()) {
                    if ("table".equals(c.getString(0))) {
                        tableSql.put(c.getString(1), c.getString(3));
                    } else if ("index".equals(c.getString(0))) {
                        indexes.add(new String[]{c.getString(2), c.getString(3)});
                    }
                }
            } finally {
                c.close();
            }
            Map<String, Map<String, String>> columns = new HashMap<String, Map<String, String>>();
            for (String table : tableSql.keySet()) {
                Map<String, String> definitions = new LinkedHashMap<String, String>();
                Cursor info = memory.rawQuery("PRAGMA table_info(" + table + ")", null);
                try {
                    while (info.moveToNext()) {
                        String type = info.getString(info.getColumnIndex("type"));
                        String dflt = info.getString(info.getColumnIndex("dflt_value"));
                        definitions.put(info.getString(info.getColumnIndex("name")),
                                (type == null || type.isEmpty() ? "" : " " + type) + (dflt == null ? "" : " DEFAULT " + dflt));
                    }
                } finally {
                    info.close();
                }
                columns.put(table, definitions);
            }
            referenceColumns = columns;
            referenceIndexes = indexes;
            referenceTables = tableSql;
        } finally {
            memory.close();
        }
    }

    /** The table's column names in lower case; empty when the table is missing. */
    private static Map<String, String> columnsOf(DatabaseWrapper db, String table) {
        Map<String, String> names = new HashMap<String, String>();
        Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (info.moveToNext()) {
                String name = info.getString(info.getColumnIndex("name"));
                names.put(name.toLowerCase(), name);
            }
        } finally {
            info.close();
        }
        return names;
    }
}
