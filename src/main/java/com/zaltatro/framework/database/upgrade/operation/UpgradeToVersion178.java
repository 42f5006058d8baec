package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 178: its tables get the current schema. */
public class UpgradeToVersion178 extends SchemaUpgrade {
    public UpgradeToVersion178(int version) {
        super("UpgradeToVersion178", version);
    }
}
