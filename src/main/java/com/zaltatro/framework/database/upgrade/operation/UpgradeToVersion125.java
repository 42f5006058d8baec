package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 125: its tables get the current schema. */
public class UpgradeToVersion125 extends SchemaUpgrade {
    public UpgradeToVersion125(int version) {
        super("UpgradeToVersion125", version);
    }
}
