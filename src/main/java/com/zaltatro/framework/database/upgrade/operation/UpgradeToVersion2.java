package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 2: its tables get the current schema. */
public class UpgradeToVersion2 extends SchemaUpgrade {
    public UpgradeToVersion2(int version) {
        super("UpgradeToVersion2", version);
    }
}
