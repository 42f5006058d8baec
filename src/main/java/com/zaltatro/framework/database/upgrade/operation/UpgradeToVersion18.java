package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 18: its tables get the current schema. */
public class UpgradeToVersion18 extends SchemaUpgrade {
    public UpgradeToVersion18(int version) {
        super("UpgradeToVersion18", version);
    }
}
