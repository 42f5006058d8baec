package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** The step that takes an existing v7 database to version 5: its tables get the current schema. */
public class UpgradeToVersion5 extends SchemaUpgrade {
    public UpgradeToVersion5(int version) {
        super("UpgradeToVersion5", version);
    }

    /** The second step to version 138 (beside the user-info one). */
    public static TableMigration toVersion138(int version) {
        return new SchemaUpgrade("UpgradeToVersion5.toVersion138", version);
    }
}
