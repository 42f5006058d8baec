package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 123: its tables get the current schema. */
public class UpgradeToVersion123 extends SchemaUpgrade {
    public UpgradeToVersion123(int version) {
        super("UpgradeToVersion123", version);
    }
}
