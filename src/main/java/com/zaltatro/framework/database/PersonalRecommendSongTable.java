/*
 * Declares the personalrecommendsong table of song records, its content URIs, and its migrations.
 * CreateTable builds the whole table in onCreate. The three add*Column factories return
 * AddColumnMigration objects for source, ztcmark and singerinfos. Each of those objects gets the
 * table name, the column name and an ALTER statement whose column type matches CreateTable, so
 * fresh and upgraded tables end up with the same column types.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.upgrade.migration.AddColumnMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * 个性推荐歌曲表
 */
public class PersonalRecommendSongTable implements DatabaseContract, ProviderContract.ProviderColumns {

	public static final String className = DatabaseProvider.class.getName();

	public static final Uri baseUri = Uri.parse("content://" + showIncomeTag + "/" + "personalrecommendsong");

	public static final Uri classUri = Uri.withAppendedPath(baseUri, className);

	public static final Uri aliasUri = Uri.withAppendedPath(localIconView, className);

	public static final Uri historyUri = Uri.withAppendedPath(mvIconView, className);
	
    /**
     * A migration subclass instead of a factory method: callers construct it with the version, and
     * the constructor fixes the identifier string.
     */
    public static class CreateTable extends VersionedMigration {

        public CreateTable(int version) {
            super("b4590cde-6b0a-11e8-83c3-3417ebe12e16", version);
        }

        @Override
        public void onCreate(Context context, DatabaseWrapper db) {
            StringBuilder sb = new StringBuilder();
            // IF NOT EXISTS lets onCreate run without error on a database that already has the
            // table. An existing table keeps its current columns unchanged.
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append("personalrecommendsong");
            sb.append(" (");
            sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            sb.append("songid INTEGER,");
            sb.append("audioid INTEGER,");
            sb.append("albumid TEXT ,");
            sb.append("albumaudioid INTEGER,");
            sb.append("addtime INTEGER,");
            // Bitrate, sizes, duration, upload type and charge default to 0, so rows inserted
            // without them read 0 rather than NULL.
            sb.append("bitrate INTEGER DEFAULT 0,");
            sb.append("filesize INTEGER DEFAULT 0,");
            sb.append("filesize320 INTEGER DEFAULT 0,");
            sb.append("sqfilesize INTEGER DEFAULT 0,");
            sb.append("duration INTEGER DEFAULT 0,");
            sb.append("uploadtype INTEGER DEFAULT 0,");
            sb.append("musiccharge INTEGER DEFAULT 0,");
            sb.append("songname TEXT,");
            sb.append("singername TEXT,");
            sb.append("filename TEXT,");
            sb.append("hash TEXT,");
            sb.append("cover TEXT,");
            sb.append("hash320 TEXT,");
            sb.append("sqhash TEXT,");
            // source, ztcmark and singerinfos are also added by the add*Column migrations below,
            // for tables that lack them.
            sb.append("source TEXT,");
            sb.append("ext1 TEXT,");
            sb.append("ext2 TEXT,");
            sb.append("ext3 TEXT,");
            sb.append("ztcmark TEXT,");
            sb.append("singerinfos TEXT,");
            sb.append("trans_param TEXT,");
            sb.append("remark TEXT");
            sb.append(")");
            db.execSQL(sb.toString());
        }
    }

    public static TableMigration addSourceColumn(int version) {
        // Passes the identifier, version, table, column and ALTER text to AddColumnMigration as
        // given. SQLite fails ADD COLUMN on a column that already exists, and tables built by
        // CreateTable already have source.
        return new AddColumnMigration(
                "8ca707e1-1b28-11ea-84c3-e0d55e1fd70f",
                version,
                "personalrecommendsong",
                "source", "ALTER TABLE personalrecommendsong ADD COLUMN source TEXT");
    }
    public static TableMigration addZtcmarkColumn(int version) {
        return new AddColumnMigration(
                "81732cde-8794-11ea-a49b-e454e89e693c",
                version,
                "personalrecommendsong",
                "ztcmark", "ALTER TABLE personalrecommendsong ADD COLUMN ztcmark TEXT");
    }
    public static TableMigration addSingerInfosColumn(int version) {
        return new AddColumnMigration(
                "8f7145b0-c822-11ea-88b2-e454e89e693c",
                version,
                "personalrecommendsong",
                "singerinfos", "ALTER TABLE personalrecommendsong ADD COLUMN singerinfos TEXT");
    }

}
