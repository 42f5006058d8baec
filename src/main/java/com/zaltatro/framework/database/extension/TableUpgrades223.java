package com.zaltatro.framework.database.extension;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Step migrations of the v7 database: each brings the tables of an existing install to the current schema. */
public class TableUpgrades223 {
    public static TableMigration toVersion223(int version) {
        return new SchemaUpgrade("TableUpgrades223.toVersion223", version);
    }
}
