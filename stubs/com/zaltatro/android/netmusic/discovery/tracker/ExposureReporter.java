// Stand-in for the ad service's exposure report, which this build doesn't rebuild: an ad that came into view is reported nowhere.
package com.zaltatro.android.netmusic.discovery.tracker;

/** Reports that an ad came into view. */
public class ExposureReporter {

    public void post(ExposureEvent event) {
    }
}
