package com.zaltatro.framework.database.longaudio;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Step migrations of the v7 database: each brings the tables of an existing install to the current schema. */
public class TableUpgrades145 {
    public static TableMigration toVersion145(int version) {
        return new SchemaUpgrade("TableUpgrades145.toVersion145", version);
    }

    public static TableMigration toVersion169(int version) {
        return new SchemaUpgrade("TableUpgrades145.toVersion169", version);
    }
}
