package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 75: its tables get the current schema. */
public class UpgradeToVersion75 extends SchemaUpgrade {
    public UpgradeToVersion75(int version) {
        super("UpgradeToVersion75", version);
    }
}
