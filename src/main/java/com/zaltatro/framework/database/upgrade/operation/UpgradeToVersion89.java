package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 89: its tables get the current schema. */
public class UpgradeToVersion89 extends SchemaUpgrade {
    public UpgradeToVersion89(int version) {
        super("UpgradeToVersion89", version);
    }
}
