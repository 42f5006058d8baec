package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 17: its tables get the current schema. */
public class UpgradeToVersion17 extends SchemaUpgrade {
    public UpgradeToVersion17(int version) {
        super("UpgradeToVersion17", version);
    }
}
