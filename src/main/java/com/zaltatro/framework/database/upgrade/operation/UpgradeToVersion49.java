package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 49: its tables get the current schema. */
public class UpgradeToVersion49 extends SchemaUpgrade {
    public UpgradeToVersion49(int version) {
        super("UpgradeToVersion49", version);
    }
}
