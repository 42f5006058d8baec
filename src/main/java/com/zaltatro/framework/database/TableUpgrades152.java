package com.zaltatro.framework.database;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Step migrations of the v7 database: each brings the tables of an existing install to the current schema. */
public class TableUpgrades152 {
    public static TableMigration toVersion152(int version) {
        return new SchemaUpgrade("TableUpgrades152.toVersion152", version);
    }
}
