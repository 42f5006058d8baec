package com.zaltatro.framework.database;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Step migrations of the v7 database: each brings the tables of an existing install to the current schema. */
public class TableUpgrades76 {
    public static TableMigration toVersion76(int version) {
        return new SchemaUpgrade("TableUpgrades76.toVersion76", version);
    }

    public static TableMigration toVersion88(int version) {
        return new SchemaUpgrade("TableUpgrades76.toVersion88", version);
    }

    public static TableMigration toVersion92(int version) {
        return new SchemaUpgrade("TableUpgrades76.toVersion92", version);
    }

    public static TableMigration toVersion96(int version) {
        return new SchemaUpgrade("TableUpgrades76.toVersion96", version);
    }
}
