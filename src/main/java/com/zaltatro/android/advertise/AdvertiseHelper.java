package com.zaltatro.android.advertise;

/**
 * Reports what the user did with an ad the app shows itself, through the ad's own tracking link.
 */
public class AdvertiseHelper {

    /** Calls the ad's tracking link once it was shown; an empty link is skipped. */
    public static void reportExpose(String trackUrl) {
        AdvertiseUtils.send(trackUrl);
    }
}
