package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 26: its tables get the current schema. */
public class UpgradeToVersion26 extends SchemaUpgrade {
    public UpgradeToVersion26(int version) {
        super("UpgradeToVersion26", version);
    }
}
