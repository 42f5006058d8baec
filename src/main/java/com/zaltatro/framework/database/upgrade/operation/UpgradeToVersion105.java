package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 105: its tables get the current schema. */
public class UpgradeToVersion105 extends SchemaUpgrade {
    public UpgradeToVersion105(int version) {
        super("UpgradeToVersion105", version);
    }
}
