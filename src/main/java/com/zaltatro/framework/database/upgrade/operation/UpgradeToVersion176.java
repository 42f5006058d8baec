package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 176: its tables get the current schema. */
public class UpgradeToVersion176 extends SchemaUpgrade {
    public UpgradeToVersion176(int version) {
        super("UpgradeToVersion176", version);
    }
}
