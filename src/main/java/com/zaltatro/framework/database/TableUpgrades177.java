package com.zaltatro.framework.database;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Step migrations of the v7 database: each brings the tables of an existing install to the current schema. */
public class TableUpgrades177 {
    public static TableMigration toVersion177(int version) {
        return new SchemaUpgrade("TableUpgrades177.toVersion177", version);
    }

    public static class Upgrade extends SchemaUpgrade {
        public Upgrade(int version) {
            super("TableUpgrades177.Upgrade", version);
        }
    }
}
