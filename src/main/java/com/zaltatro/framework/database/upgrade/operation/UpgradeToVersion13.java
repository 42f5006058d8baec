package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 13: its tables get the current schema. */
public class UpgradeToVersion13 extends SchemaUpgrade {
    public UpgradeToVersion13(int version) {
        super("UpgradeToVersion13", version);
    }
}
