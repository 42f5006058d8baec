package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 45: its tables get the current schema. */
public class UpgradeToVersion45 extends SchemaUpgrade {
    public UpgradeToVersion45(int version) {
        super("UpgradeToVersion45", version);
    }
}
