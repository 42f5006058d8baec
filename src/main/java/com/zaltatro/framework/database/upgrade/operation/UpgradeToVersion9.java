package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 9: its tables get the current schema. */
public class UpgradeToVersion9 extends SchemaUpgrade {
    public UpgradeToVersion9(int version) {
        super("UpgradeToVersion9", version);
    }
}
