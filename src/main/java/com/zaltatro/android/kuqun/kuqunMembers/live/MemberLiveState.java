package com.zaltatro.android.kuqun.kuqunMembers.live;

/**
 * Whether a kuqun member's live show plays now.
 */
public class MemberLiveState {

    private static volatile boolean memberLivePlaying;

    public static boolean isMemberLivePlaying() {
        return memberLivePlaying;
    }

    public static void setMemberLivePlaying(boolean playing) {
        memberLivePlaying = playing;
    }
}
