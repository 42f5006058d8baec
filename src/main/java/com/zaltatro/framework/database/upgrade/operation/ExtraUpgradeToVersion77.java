package com.zaltatro.framework.database.upgrade.operation;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** The second step to version 77, run after UpgradeToVersion77: the tables get the current schema. */
public class ExtraUpgradeToVersion77 extends SchemaUpgrade {
    public ExtraUpgradeToVersion77(int version) {
        super("ExtraUpgradeToVersion77", version);
    }
}
