package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 80: its tables get the current schema. */
public class UpgradeToVersion80 extends SchemaUpgrade {
    public UpgradeToVersion80(int version) {
        super("UpgradeToVersion80", version);
    }
}
