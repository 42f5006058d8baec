package com.zaltatro.framework.database.longaudio;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Step migrations of the v7 database: each brings the tables of an existing install to the current schema. */
public class TableUpgrades144 {
    public static TableMigration toVersion144(int version) {
        return new SchemaUpgrade("TableUpgrades144.toVersion144", version);
    }

    public static TableMigration toVersion205(int version) {
        return new SchemaUpgrade("TableUpgrades144.toVersion205", version);
    }
}
