package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 126: its tables get the current schema. */
public class UpgradeToVersion126 extends SchemaUpgrade {
    public UpgradeToVersion126(int version) {
        super("UpgradeToVersion126", version);
    }
}
