package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 3: its tables get the current schema. */
public class UpgradeToVersion3 extends SchemaUpgrade {
    public UpgradeToVersion3(int version) {
        super("UpgradeToVersion3", version);
    }
}
