package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 48: its tables get the current schema. */
public class UpgradeToVersion48 extends SchemaUpgrade {
    public UpgradeToVersion48(int version) {
        super("UpgradeToVersion48", version);
    }
}
