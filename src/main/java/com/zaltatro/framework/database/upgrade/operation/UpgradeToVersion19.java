package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 19: its tables get the current schema. */
public class UpgradeToVersion19 extends SchemaUpgrade {
    public UpgradeToVersion19(int version) {
        super("UpgradeToVersion19", version);
    }
}
