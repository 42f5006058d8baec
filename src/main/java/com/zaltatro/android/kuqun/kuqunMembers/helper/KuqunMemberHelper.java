package com.zaltatro.android.kuqun.kuqunMembers.helper;

import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.kuqunMembers.live.MemberLiveState;

/**
 * Whether the user takes part in a kuqun as a member (member mode), and whether member features
 * are switched on.
 */
public class KuqunMemberHelper {

    private static volatile boolean memberMode;
    private static volatile boolean enabled = true;

    public static boolean isMemberMode() {
        return memberMode;
    }

    public static void setMemberMode(boolean mode) {
        memberMode = mode;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /** A member of the kuqun that runs now. */
    public static boolean isMember() {
        return enabled && memberMode;
    }

    public static boolean isKuqunMember() {
        return isMember();
    }

    public static boolean isCurrentMember() {
        return isMember() && KuqunManager.getInstance().isKuqunActive();
    }

    /** A kuqun runs, as player or as member. */
    public static boolean isKuqunActive() {
        return KuqunManager.getInstance().isKuqunActive() || isMember();
    }

    public static boolean isKuqunMode() {
        return isKuqunActive();
    }

    public static boolean isInKuqun() {
        return isKuqunActive();
    }

    /** A member whose kuqun live show plays now. */
    public static boolean isInKuqunLive() {
        return isMember() && MemberLiveState.isMemberLivePlaying();
    }
}
