package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 4: its tables get the current schema. */
public class UpgradeToVersion4 extends SchemaUpgrade {
    public UpgradeToVersion4(int version) {
        super("UpgradeToVersion4", version);
    }
}
