package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 189: its tables get the current schema. */
public class UpgradeToVersion189 extends SchemaUpgrade {
    public UpgradeToVersion189(int version) {
        super("UpgradeToVersion189", version);
    }
}
