package com.zaltatro.common.apm;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;

/**
 * Reports that a page's UI has loaded: a load of the page's module that succeeded, sent through
 * the load statistics (LoadReporter) with the page as its source. Nothing is shown to the user.
 */
public class UiLoadReporter {

    private static final UiLoadReporter INSTANCE = new UiLoadReporter();

    public static UiLoadReporter getInstance() {
        return INSTANCE;
    }

    /** Starts the report of the page's load; it is timed from here. */
    public Builder with(AbsFrameworkFragment fragment) {
        return new Builder(fragment);
    }

    public static class Builder {
        private final LoadInfo.Builder builder;

        Builder(AbsFrameworkFragment fragment) {
            // no timeout: the page reports when it has loaded
            builder = LoadReporter.newBuilder().setFragmentSilent(fragment).setMaxWaitTime(-1);
        }

        /** The module (the load's type) the page's load counts for. */
        public Builder setModule(int module) {
            builder.setLoadType(module);
            return this;
        }

        public Report build() {
            return new Report(builder.build());
        }
    }

    /** One page load, ready to be reported. */
    public static class Report {
        private final LoadInfo loadInfo;

        Report(LoadInfo loadInfo) {
            this.loadInfo = loadInfo;
        }

        /** The page's UI has loaded. */
        public void report() {
            loadInfo.succeed();
        }
    }
}
