package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 112: its tables get the current schema. */
public class UpgradeToVersion112 extends SchemaUpgrade {
    public UpgradeToVersion112(int version) {
        super("UpgradeToVersion112", version);
    }
}
