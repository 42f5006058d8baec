package com.zaltatro.common.business.unicom.entity;

/** The carrier's promotion for a phone number that just ordered the plan, if it has one. */
public class ActivityInfo {
    private String activityKey;

    public boolean hasActivity() {
        return activityKey != null && activityKey.length() > 0;
    }

    public String getActivityKey() {
        return activityKey;
    }
}
