package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 41: its tables get the current schema. */
public class UpgradeToVersion41 extends SchemaUpgrade {
    public UpgradeToVersion41(int version) {
        super("UpgradeToVersion41", version);
    }
}
