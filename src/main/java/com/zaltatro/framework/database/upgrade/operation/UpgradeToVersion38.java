package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 38: its tables get the current schema. */
public class UpgradeToVersion38 extends SchemaUpgrade {
    public UpgradeToVersion38(int version) {
        super("UpgradeToVersion38", version);
    }
}
