package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 7: its tables get the current schema. */
public class UpgradeToVersion7 extends SchemaUpgrade {
    public UpgradeToVersion7(int version) {
        super("UpgradeToVersion7", version);
    }
}
