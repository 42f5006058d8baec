/*
 * Runs table creation and schema migrations for a subclass-defined database through
 * MigrationRunner and a migrate table of id, type and time. On creation the migrate table is made,
 * the subclass builds its tables, and every migration from onRegisterOperation is passed to
 * markAsExecuted and committed, so a fresh database does not replay them. Upgrade and downgrade
 * both call migrate2 and store its outcome in mUpdateStatus. onOpen reads that status and rolls
 * the stored version back when migration failed.
 */
package com.zaltatro.framework.database;

import android.content.Context;

import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.migration.MigrationRunner;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.wrapper.DatabaseAccessor;
import com.zaltatro.framework.database.wrapper.DatabaseErrorHandler;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper.CursorFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class KGSQLiteOpenHelper extends DatabaseAccessor {
    private Context mContext;

    /**
     * Starts as the constructor's target version and is replaced by the old version in onUpgrade
     * or onDowngrade; onOpen writes it back after a failed migration.
     */
    private int mOldVersion;
    // 0: 未升级, 1: 升级成功, 2: 升级失败
    private int mUpdateStatus = 0;
    /**
     * Set false here; when true, the version callbacks skip migrate2 and onOpen runs it on every
     * open with 1024 as the old version.
     */
    private boolean mUseDefaultVersion = false;

    public KGSQLiteOpenHelper(Context context, String name,
            CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        mContext = context.getApplicationContext();
        mUseDefaultVersion = false;
        mOldVersion = version;
    }

    @Override
    public final void onCreate(DatabaseWrapper db) {

        // 创建 migrate 表
        db.execSQL("CREATE TABLE IF NOT EXISTS migrate(id VARCHAR(128) PRIMARY KEY, type INTEGER, time INTEGER);");

	    // 创建数据表
        createTables(db);

        MigrationRunner mgr = new MigrationRunner();
        mgr.markAsExecuted(onRegisterOperation());
        mgr.commit(db);
    }

    protected abstract List<TableMigration> onRegisterOperation();

    protected abstract void createTables(DatabaseWrapper db);

    @Override
    public final void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        if (!mUseDefaultVersion) {
            mUpdateStatus = migrate2(db, oldVersion) ? 1 : 2;
            mOldVersion = oldVersion;
        }
    }

    @Override
    public final void onDowngrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        if (!mUseDefaultVersion) {
            mUpdateStatus = migrate2(db, oldVersion) ? 1 : 2;
            mOldVersion = oldVersion;
        }
    }

    @Override
    public final void onOpen(DatabaseWrapper db) {
        if (mUseDefaultVersion) {
            migrate2(db, 1024);
        }
        
        if (mUpdateStatus == 2) {
            /* 数据库没能升级成功，重设数据库版本号，以便下次还有机会升级数据库 */
            db.setVersion(mOldVersion);
        }
    }

    private boolean migrate2(DatabaseWrapper db, final int oldVersion) {
        // 创建 migrate 表
        db.execSQL("CREATE TABLE IF NOT EXISTS migrate(id VARCHAR(128) PRIMARY KEY, type INTEGER, time INTEGER);");
        MigrationRunner mgr = new MigrationRunner();
        
        // With upgrades disabled no operations are added, yet execute still runs and its result
        // still decides the status.
        if (PreferenceStore.isDisableDbUpgrade()) {
            if(DebugLog.enabled){
                DebugLog.log("KGSQLiteOpenHelper", "禁止数据库升级");
            }
        } else {
	        mgr.addOperations(onRegisterOperation());
	        List<TableMigration> migrations = ignoreOperationsOnOldVersion(oldVersion);
	        // Migrations the subclass names for this old version are dropped from the run and
	        // recorded as executed instead.
	        mgr.removeOperations(migrations);
	        mgr.markAsExecuted(migrations);
        }
        boolean success = mgr.execute(mContext, db);
        return success;
    }

    /**
     * The default skips nothing; subclasses override it to return migrations that should not run
     * when coming from the given version.
     */
    protected List<TableMigration> ignoreOperationsOnOldVersion(int version) {
        return new ArrayList<TableMigration>(0);
    }

}
