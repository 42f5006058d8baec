package com.zaltatro.framework.statistics.kpi;

/**
 * The funnel source id that a page reports for what it plays (UserPrefs' key 10082): the id that
 * the config gives the play source's path (see FunnelSourceUtil). The song's hash comes with the
 * path; the configured ids are per path, so it doesn't change the id.
 */
public final class SourceIdHelper {

    private SourceIdHelper() {
    }

    public static int getSourceIdSuffix(String sourcePath, String hash) {
        return FunnelSourceUtil.getSourceId(sourcePath);
    }
}
