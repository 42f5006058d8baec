package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 30: its tables get the current schema. */
public class UpgradeToVersion30 extends SchemaUpgrade {
    public UpgradeToVersion30(int version) {
        super("UpgradeToVersion30", version);
    }
}
