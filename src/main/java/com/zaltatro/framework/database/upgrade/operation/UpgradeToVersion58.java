package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 58: its tables get the current schema. */
public class UpgradeToVersion58 extends SchemaUpgrade {
    public UpgradeToVersion58(int version) {
        super("UpgradeToVersion58", version);
    }
}
