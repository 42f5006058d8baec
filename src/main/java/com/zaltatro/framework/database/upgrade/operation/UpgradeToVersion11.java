package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 11: its tables get the current schema. */
public class UpgradeToVersion11 extends SchemaUpgrade {
    public UpgradeToVersion11(int version) {
        super("UpgradeToVersion11", version);
    }
}
