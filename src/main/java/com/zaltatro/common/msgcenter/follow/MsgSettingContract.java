/*
 * Content URIs for msg_setting, the table MsgSettingDao reads and writes, and the migration that
 * adds its group notify flag column.
 */
package com.zaltatro.common.msgcenter.follow;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.filemanager.FileContentProvider;
import com.zaltatro.framework.database.upgrade.migration.AddColumnMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/**
 * 消息设置表，按用户和标签保存设置状态
 */
public class MsgSettingContract implements BaseColumns, DatabaseContract {
    public static final String pathSegment = FileContentProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://" + DatabaseContract.showIncomeTag + "/msg_setting");
    public static final Uri contentUriDir = Uri.withAppendedPath(contentUri, pathSegment);
    public static final Uri remoteContentUri = Uri.withAppendedPath(localIconView, pathSegment);

    /**
     * The added column is nullable with no default, so rows that existed before this step hold
     * NULL until setNotifyFlag, insertGfmSetting or updateAllNotifyFlag writes a value.
     * MsgSettingDao.readSettings looks the column up by name, so it depends on this step having
     * run.
     */
    public static final TableMigration createTable(int version) {
        return new AddColumnMigration("02dcfd8c-349c-11e7-a24f-f48e38a6dce6",
                version, "msg_setting", "group_msg_notify_flag",
                "ALTER TABLE msg_setting ADD COLUMN group_msg_notify_flag INTEGER ");
    }
}
