package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 60: its tables get the current schema. */
public class UpgradeToVersion60 extends SchemaUpgrade {
    public UpgradeToVersion60(int version) {
        super("UpgradeToVersion60", version);
    }
}
