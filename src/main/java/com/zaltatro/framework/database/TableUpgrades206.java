package com.zaltatro.framework.database;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;

/** Step migrations of the v7 database: each brings the tables of an existing install to the current schema. */
public class TableUpgrades206 {
    public static class Upgrade extends SchemaUpgrade {
        public Upgrade(int version) {
            super("TableUpgrades206.Upgrade", version);
        }
    }
}
