package com.zaltatro.framework.database;

/**
 * Columns of the song table (TableNames.getName()) that callers name in their own SQL.
 */
public enum SongColumns {
    HASH(TableNames.getHashColumn());

    private final String name;

    SongColumns(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static String hashColumn() {
        return HASH.getName();
    }
}
