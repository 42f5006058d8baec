package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The step that takes an existing v7 database to version 79: its tables get the current schema. */
public class UpgradeToVersion79 extends SchemaUpgrade {
    public UpgradeToVersion79(int version) {
        super("UpgradeToVersion79", version);
    }
}
