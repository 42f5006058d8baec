package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 28: its tables get the current schema. */
public class UpgradeToVersion28 extends SchemaUpgrade {
    public UpgradeToVersion28(int version) {
        super("UpgradeToVersion28", version);
    }
}
