package com.zaltatro.framework.database;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Step migrations of the v7 database: each brings the tables of an existing install to the current schema. */
public class TableUpgrades40 {
    public static TableMigration toVersion40(int version) {
        return new SchemaUpgrade("TableUpgrades40.toVersion40", version);
    }

    public static TableMigration toVersion116(int version) {
        return new SchemaUpgrade("TableUpgrades40.toVersion116", version);
    }

    public static TableMigration toVersion186(int version) {
        return new SchemaUpgrade("TableUpgrades40.toVersion186", version);
    }
}
