package com.zaltatro.framework.database;

import android.content.Context;

import com.zaltatro.framework.database.wrapper.DatabaseHelperWrapper;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * Base of the v7 helper: a new database gets its whole schema from onDbCreate, an existing one the
 * migrations that the subclass registers.
 */
public abstract class KGDatabaseHelperV7Base extends DatabaseHelperWrapper {

    protected KGDatabaseHelperV7Base(Context context, String name, DatabaseWrapper.CursorFactory factory, int version) {
        super(context, name, factory, version, null);
    }

    @Override
    protected final void createTables(DatabaseWrapper db) {
        onDbCreate(db);
    }

    protected abstract void onDbCreate(DatabaseWrapper db);

    /** Builds on the given database the schema that a new one gets (the step migrations' reference). */
    public void createSchema(DatabaseWrapper db) {
        onDbCreate(db);
    }
}
