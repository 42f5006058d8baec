package com.zaltatro.framework.database.legacy;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Step migrations of the v7 database: each brings the tables of an existing install to the current schema. */
public class TableUpgrades54 {
    public static TableMigration toVersion54(int version) {
        return new SchemaUpgrade("TableUpgrades54.toVersion54", version);
    }
}
