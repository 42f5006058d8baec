// Stand-in for the quality plugin's loader, an outside plugin that can't be had: no plugin is present, so every load reports not ready.
package com.zaltatro.android.ksplugin.loader;

import android.content.Context;

import com.zaltatro.android.ksplugin.horn.LoadReport;

public class QualityLoader {

    private final Context context;

    public QualityLoader(Context context) {
        this.context = context;
    }

    /** Loads the plugin resource under the key; with no plugin the report stays not ready (state 0, no callbacks). */
    public LoadReport load(String key) {
        LoadReport report = new LoadReport();
        report.reset();
        return report;
    }
}
