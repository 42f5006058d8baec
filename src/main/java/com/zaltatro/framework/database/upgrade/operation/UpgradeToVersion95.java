package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 95: its tables get the current schema. */
public class UpgradeToVersion95 extends SchemaUpgrade {
    public UpgradeToVersion95(int version) {
        super("UpgradeToVersion95", version);
    }
}
