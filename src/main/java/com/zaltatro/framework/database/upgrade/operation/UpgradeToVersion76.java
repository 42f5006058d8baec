package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 76: its tables get the current schema. */
public class UpgradeToVersion76 extends SchemaUpgrade {
    public UpgradeToVersion76(int version) {
        super("UpgradeToVersion76", version);
    }
}
