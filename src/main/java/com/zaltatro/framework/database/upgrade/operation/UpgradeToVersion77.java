package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 77: its tables get the current schema. */
public class UpgradeToVersion77 extends SchemaUpgrade {
    public UpgradeToVersion77(int version) {
        super("UpgradeToVersion77", version);
    }
}
