package com.zaltatro.framework.database.media;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Step migrations of the v7 database: each brings the tables of an existing install to the current schema. */
public class TableUpgrades153 {
    public static TableMigration toVersion153(int version) {
        return new SchemaUpgrade("TableUpgrades153.toVersion153", version);
    }

    public static TableMigration toVersion174(int version) {
        return new SchemaUpgrade("TableUpgrades153.toVersion174", version);
    }

    public static TableMigration toVersion175(int version) {
        return new SchemaUpgrade("TableUpgrades153.toVersion175", version);
    }
}
