package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 66: its tables get the current schema. */
public class UpgradeToVersion66 extends SchemaUpgrade {
    public UpgradeToVersion66(int version) {
        super("UpgradeToVersion66", version);
    }
}
