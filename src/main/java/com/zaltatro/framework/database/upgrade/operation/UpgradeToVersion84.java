package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 84: its tables get the current schema. */
public class UpgradeToVersion84 extends SchemaUpgrade {
    public UpgradeToVersion84(int version) {
        super("UpgradeToVersion84", version);
    }
}
