package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 91: its tables get the current schema. */
public class UpgradeToVersion91 extends SchemaUpgrade {
    public UpgradeToVersion91(int version) {
        super("UpgradeToVersion91", version);
    }
}
