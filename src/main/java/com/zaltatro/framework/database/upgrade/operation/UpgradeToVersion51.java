package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 51: its tables get the current schema. */
public class UpgradeToVersion51 extends SchemaUpgrade {
    public UpgradeToVersion51(int version) {
        super("UpgradeToVersion51", version);
    }
}
