package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 190: its tables get the current schema. */
public class UpgradeToVersion190 extends SchemaUpgrade {
    public UpgradeToVersion190(int version) {
        super("UpgradeToVersion190", version);
    }
}
