/*
 * Holds the URIs for the program_follow_list table, its creation migration and one add-column
 * migration for each later column. The create statement already includes every column those
 * migrations name, with the same defaults. A freshly created table and an upgraded one therefore
 * end up with the same columns and defaults.
 */
package com.zaltatro.framework.database.program;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.AddColumnMigration;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

public class ProgramFollowTable implements BaseColumns, DatabaseContract {
    public static final String providerName = DatabaseProvider.class.getName();
    public static final Uri followListUri = Uri.parse("content://" + authority + "/program_follow_list");
    public static final Uri followListItemUri = Uri.withAppendedPath(followListUri, providerName);
    public static final Uri followListAltUri = Uri.withAppendedPath(DatabaseContract.altBaseUri, providerName);

    public static final TableMigration createTableMigration(int version) {
        // UNIQUE(user_id,data_id) allows one row per user and data id, so inserting the same pair
        // again fails unless the insert asks for a conflict strategy. new_chapter_count defaults
        // to -1 and is_publish to 1, while special_tag and the two tab flags default to 0.
        return new CreateTableMigration("e2242c9e-1261-11e9-8219-e0d55e1f52d0", version, Collections.singletonList("CREATE TABLE IF NOT EXISTS program_follow_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER NOT NULL ,data_id INTEGER , data_name TEXT COLLATE NOCASE,cover_img_url TEXT COLLATE NOCASE,special_tag INTEGER DEFAULT 0,is_publish INTEGER DEFAULT 1,chapter_count INTEGER,new_chapter_count INTEGER DEFAULT -1,collect_time LONG , is_mine_bar_tab_click INTEGER DEFAULT 0, is_mine_subscriber_tab_click INTEGER DEFAULT 0, UNIQUE(user_id,data_id));"));
    }

    public static final TableMigration migrationAddSpecialTag(int version) {
        // Each factory passes the table name, the column name and the matching ALTER statement,
        // together with its own id string and the caller's version.
        return new AddColumnMigration("6f9fe60f-85ac-11e9-b97f-e0d55e1f52d0", version, "program_follow_list", "special_tag", "ALTER TABLE program_follow_list ADD COLUMN special_tag INTEGER DEFAULT 0 ");
    }

    public static final TableMigration migrationAddIsPublish(int version) {
        // With DEFAULT 1, rows that exist before this column is added read 1 for is_publish
        // instead of 0.
        return new AddColumnMigration("fab4dbf0-01fa-11ea-b74a-e0d55e1f52d0", version, "program_follow_list", "is_publish", "ALTER TABLE program_follow_list ADD COLUMN is_publish INTEGER DEFAULT 1 ");
    }

    public static final TableMigration migrationAddNewChapterCount(int version) {
        // Existing rows get -1 for new_chapter_count, the same default that the create statement
        // uses.
        return new AddColumnMigration("d79017ab-64db-11ea-9923-e454e8be50f4", version, "program_follow_list", "new_chapter_count", "ALTER TABLE program_follow_list ADD COLUMN new_chapter_count INTEGER DEFAULT -1 ");
    }

    public static final TableMigration migrationAddMineBarTabClick(int version) {
        return new AddColumnMigration("f29cc27e-a93a-11ea-82b9-e454e8be50f4", version, "program_follow_list", "is_mine_bar_tab_click", "ALTER TABLE program_follow_list ADD COLUMN is_mine_bar_tab_click INTEGER DEFAULT 0 ");
    }

    public static final TableMigration migrationAddMineSubscriberTabClick(int version) {
        return new AddColumnMigration("13b6a2ad-a93b-11ea-a02d-e454e8be50f4", version, "program_follow_list", "is_mine_subscriber_tab_click", "ALTER TABLE program_follow_list ADD COLUMN is_mine_subscriber_tab_click INTEGER DEFAULT 0 ");
    }
}
