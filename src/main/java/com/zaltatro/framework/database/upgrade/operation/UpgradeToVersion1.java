package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 1: its tables get the current schema. */
public class UpgradeToVersion1 extends SchemaUpgrade {
    public UpgradeToVersion1(int version) {
        super("UpgradeToVersion1", version);
    }
}
