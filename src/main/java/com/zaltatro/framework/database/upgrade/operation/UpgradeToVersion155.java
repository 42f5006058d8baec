package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 155: its tables get the current schema. */
public class UpgradeToVersion155 extends SchemaUpgrade {
    public UpgradeToVersion155(int version) {
        super("UpgradeToVersion155", version);
    }
}
