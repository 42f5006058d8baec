/*
 * Opens the chat message database file and creates two tables in it. The fxmsg table holds
 * messages, with one row per msgid, myuid and tag. The senderinfo table holds one row per uid.
 * FxChatMessageProvider and FxMessageContentProvider both obtain the same instance through
 * getInstance and read or write through getWritableDb or getReadableDb. Those two methods fall
 * back to opening the file directly when the helper's own open throws. The schema version is 1 and
 * upgrades only log, so the table definitions in onCreate and onDowngrade are kept identical by
 * hand.
 */
package com.zaltatro.fanxing.database;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.SqlMonitor;
import com.zaltatro.framework.database.wrapper.DatabaseAccessor;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class FxChatDbHelper extends DatabaseAccessor {
    private static final String DATABASE_NAME = "fxchatmsg.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * A lazily created single instance, so every caller shares one helper and one open database.
     */
    private static volatile FxChatDbHelper instance;

    private FxChatDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, SqlMonitor.getDefault());
    }

    /**
     * The whole method is synchronized, so concurrent first calls build only one helper. The
     * context from the first call is kept, and contexts passed on later calls are ignored.
     */
    public synchronized static FxChatDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FxChatDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(DatabaseWrapper wrapper) {
        // Because of the UNIQUE clauses, SQLite rejects a second row with the same msgid, myuid
        // and tag, or a second sender with the same uid, rather than storing a duplicate.
        wrapper.execSQL("CREATE TABLE IF NOT EXISTS fxmsg (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER NOT NULL ,tag TEXT NOT NULL ,msgid INTEGER NOT NULL ,message TEXT NOT NULL,addtime INTEGER NOT NULL,myuid INTEGER NOT NULL, islast INTEGER NOT NULL, type INTEGER NOT NULL, sendstate INTEGER NOT NULL, isdelete INTEGER NOT NULL, isMsgDone INTEGER NOT NULL, showType INTERGER NOT NULL, msgtype INTERGER NOT NULL, fxChatType INTERGER DEFAULT 0, fxMsgType INTERGER DEFAULT 0, requestId TEXT, UNIQUE(msgid, myuid, tag));");
        wrapper.execSQL("CREATE TABLE IF NOT EXISTS senderinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER NOT NULL ,richlevel INTEGER NOT NULL ,startlevel INTEGER NOT NULL ,logo TEXT NOT NULL ,nickname TEXT NOT NULL ,UNIQUE(uid));");
    }

    /**
     * Any exception from the helper's own open is swallowed. The fallback opens the file at the
     * database path taken from KGCommonApplication's context, not from the context given to
     * getInstance.
     */
    public DatabaseWrapper getWritableDb() {
        try{
            return super.getWritableDatabase();
        }catch(Exception e){
        }
        return DatabaseWrapper.openDatabase(KGCommonApplication.getContext().getDatabasePath(DATABASE_NAME).getPath(), null, 0x10, SqlMonitor.getDefault());
    }

    /**
     * Uses the same fallback as getWritableDb and differs only in the flag value passed to
     * openDatabase.
     */
    public DatabaseWrapper getReadableDb() {
        try {
            return super.getReadableDatabase();
        } catch (Exception e) {
        }
        return DatabaseWrapper.openDatabase(KGCommonApplication.getContext().getDatabasePath(DATABASE_NAME).getPath(), null, 0x11, SqlMonitor.getDefault());
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        // No migration steps run here, so existing tables are left exactly as they are and the
        // call only logs the two versions.
        DebugLog.i("FxChatDatabaseHelper", String.format("onUpgrade, oldVersion = %s, newVersion = %s", oldVersion, newVersion));
    }

    @Override
    public void onDowngrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        DebugLog.d("FxChatDatabaseHelper", String.format("onDowngrade, oldVersion = %s, newVersion = %s", oldVersion, newVersion));
        // Only a downgrade from a version above 1 to version 1 rebuilds anything. Both tables are
        // dropped, so every stored message and sender row is lost, and then they are recreated
        // with the onCreate schema. Any other pair of versions leaves the file untouched.
        if (oldVersion > 1) {
            if (newVersion == 1) {
                db.execSQL("DROP TABLE IF EXISTS fxmsg");
                db.execSQL("CREATE TABLE IF NOT EXISTS fxmsg (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER NOT NULL ,tag TEXT NOT NULL ,msgid INTEGER NOT NULL ,message TEXT NOT NULL,addtime INTEGER NOT NULL,myuid INTEGER NOT NULL, islast INTEGER NOT NULL, type INTEGER NOT NULL, sendstate INTEGER NOT NULL, isdelete INTEGER NOT NULL, isMsgDone INTEGER NOT NULL, showType INTERGER NOT NULL, msgtype INTERGER NOT NULL, fxChatType INTERGER DEFAULT 0, fxMsgType INTERGER DEFAULT 0, requestId TEXT, UNIQUE(msgid, myuid, tag));");
                db.execSQL("DROP TABLE IF EXISTS senderinfo");
                db.execSQL("CREATE TABLE IF NOT EXISTS senderinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER NOT NULL ,richlevel INTEGER NOT NULL ,startlevel INTEGER NOT NULL ,logo TEXT NOT NULL ,nickname TEXT NOT NULL ,UNIQUE(uid));");
            }
        }
    }
}
