package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 8: its tables get the current schema. */
public class UpgradeToVersion8 extends SchemaUpgrade {
    public UpgradeToVersion8(int version) {
        super("UpgradeToVersion8", version);
    }
}
