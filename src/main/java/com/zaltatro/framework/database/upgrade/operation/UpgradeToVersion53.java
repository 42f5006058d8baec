package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 53: its tables get the current schema. */
public class UpgradeToVersion53 extends SchemaUpgrade {
    public UpgradeToVersion53(int version) {
        super("UpgradeToVersion53", version);
    }
}
