package com.zaltatro.framework.database;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** The apm_info table of the main database (performance records kept until they are reported). */
public class ApmInfoTable {
    public static final String TABLE_NAME = "apm_info";

    public static TableMigration toVersion50(int version) {
        return SchemaUpgrade.forTable("ApmInfoTable.toVersion50", version, TABLE_NAME);
    }
}
