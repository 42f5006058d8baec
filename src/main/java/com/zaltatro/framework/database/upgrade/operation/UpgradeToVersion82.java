package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 82: its tables get the current schema. */
public class UpgradeToVersion82 extends SchemaUpgrade {
    public UpgradeToVersion82(int version) {
        super("UpgradeToVersion82", version);
    }
}
