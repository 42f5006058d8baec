package com.zaltatro.android.useraccount.model;

/**
 * The state of a face check that a page asked for (type: what it was for, e.g. 5), posted when it
 * changes. A profile field that the check let the user change goes with it; the status then names
 * the field (0 the background image, 1 and 2 the home page, 3 the cover, 4 the interests, 5 the
 * star level, 6 the occupation), which the singer pages copy into the profile they show.
 */
public class FaceAuthStatusEvent {
    private final int type;
    private int status;
    public String bgImage;
    public String homepage;
    public String altText;
    public String signText;
    public int levelValue;
    public String interestsText;
    public String occupationText;

    public FaceAuthStatusEvent(int type) {
        this.type = type;
    }

    public FaceAuthStatusEvent setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
