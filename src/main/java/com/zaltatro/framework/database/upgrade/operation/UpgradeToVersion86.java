package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 86: its tables get the current schema. */
public class UpgradeToVersion86 extends SchemaUpgrade {
    public UpgradeToVersion86(int version) {
        super("UpgradeToVersion86", version);
    }
}
