package com.zaltatro.framework.database;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Step migrations of the v7 database: each brings the tables of an existing install to the current schema. */
public class TableUpgrades14 {
    public static TableMigration toVersion14(int version) {
        return new SchemaUpgrade("TableUpgrades14.toVersion14", version);
    }

    public static TableMigration toVersion63(int version) {
        return new SchemaUpgrade("TableUpgrades14.toVersion63", version);
    }

    public static TableMigration toVersion103(int version) {
        return new SchemaUpgrade("TableUpgrades14.toVersion103", version);
    }

    public static TableMigration toVersion154(int version) {
        return new SchemaUpgrade("TableUpgrades14.toVersion154", version);
    }
}
