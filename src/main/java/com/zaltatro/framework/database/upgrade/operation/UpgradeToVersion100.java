package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 100: its tables get the current schema. */
public class UpgradeToVersion100 extends SchemaUpgrade {
    public UpgradeToVersion100(int version) {
        super("UpgradeToVersion100", version);
    }
}
