package com.zaltatro.android.kuqun;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Whether the player is in kuqun (group listening) mode, and the kuqun that plays.
 */
public class KuqunManager {
    private static final KuqunManager INSTANCE = new KuqunManager();

    private volatile boolean kuqunMode;

    public static KuqunManager getInstance() {
        return INSTANCE;
    }

    public void setKuqunMode(boolean kuqunMode) {
        this.kuqunMode = kuqunMode;
    }

    public boolean isActive() {
        return kuqunMode;
    }

    public boolean isKuqunActive() {
        return kuqunMode;
    }

    public int getKuqunId() {
        return (int) PlaybackServiceUtil.getKuqunId();
    }

    /** The id of the kuqun room that the player is in, 0 when none. */
    public int getId() {
        return getKuqunId();
    }

    public String getName() {
        return PlaybackServiceUtil.getKuqunName();
    }

    /** The name of the kuqun that plays; the same as getName. */
    public String getKuqunName() {
        return getName();
    }

    public String getUrl() {
        return PlaybackServiceUtil.getKuqunUrl();
    }

    /** The address of the kuqun that plays; the same as getUrl. */
    public String getKuqunUrl() {
        return getUrl();
    }

    /** The id of the kuqun (group) that plays, as the player service reports it; 0 when none. */
    public long getGroupId() {
        return PlaybackServiceUtil.getKuqunGroupId();
    }

    /** The player is in kuqun mode or plays a kuqun. */
    public boolean isInKuqun() {
        return kuqunMode || PlaybackServiceUtil.isKuqunPlaying();
    }

    /** The player is in a kuqun room. */
    public boolean isInKuqunRoom() {
        return getId() > 0;
    }
}
