package com.zaltatro.framework.database;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Step migrations of the v7 database: each brings the tables of an existing install to the current schema. */
public class TableUpgrades156 {
    public static TableMigration toVersion156(int version) {
        return new SchemaUpgrade("TableUpgrades156.toVersion156", version);
    }
}
