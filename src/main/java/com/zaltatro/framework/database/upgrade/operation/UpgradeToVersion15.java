package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 15: its tables get the current schema. */
public class UpgradeToVersion15 extends SchemaUpgrade {
    public UpgradeToVersion15(int version) {
        super("UpgradeToVersion15", version);
    }
}
