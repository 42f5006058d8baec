package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 180: its tables get the current schema. */
public class UpgradeToVersion180 extends SchemaUpgrade {
    public UpgradeToVersion180(int version) {
        super("UpgradeToVersion180", version);
    }
}
