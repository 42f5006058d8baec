package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 36: its tables get the current schema. */
public class UpgradeToVersion36 extends SchemaUpgrade {
    public UpgradeToVersion36(int version) {
        super("UpgradeToVersion36", version);
    }
}
