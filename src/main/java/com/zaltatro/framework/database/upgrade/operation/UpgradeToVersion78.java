package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 78: its tables get the current schema. */
public class UpgradeToVersion78 extends SchemaUpgrade {
    public UpgradeToVersion78(int version) {
        super("UpgradeToVersion78", version);
    }
}
