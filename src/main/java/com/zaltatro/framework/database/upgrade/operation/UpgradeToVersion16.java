package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 16: its tables get the current schema. */
public class UpgradeToVersion16 extends SchemaUpgrade {
    public UpgradeToVersion16(int version) {
        super("UpgradeToVersion16", version);
    }
}
