package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 106: its tables get the current schema. */
public class UpgradeToVersion106 extends SchemaUpgrade {
    public UpgradeToVersion106(int version) {
        super("UpgradeToVersion106", version);
    }
}
