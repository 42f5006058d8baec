package com.zaltatro.common.fxdialog;

/**
 * The signed-in user's standing in the live module: whether they use it and how many singers they
 * follow there. The live module sets it when it loads the user; until then there is none (null).
 */
public class FxUserStatusManager {
    private static final FxUserStatusManager INSTANCE = new FxUserStatusManager();

    private volatile UserStatus userStatus;

    public static FxUserStatusManager getInstance() {
        return INSTANCE;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(UserStatus status) {
        this.userStatus = status;
    }

    /** The user's status in the live module. */
    public static class UserStatus {
        private final boolean fanxingUser;
        private final int followCount;
        private final int followStarCount;

        public UserStatus(boolean fanxingUser, int followCount, int followStarCount) {
            this.fanxingUser = fanxingUser;
            this.followCount = followCount;
            this.followStarCount = followStarCount;
        }

        public boolean isFanxingUser() {
            return fanxingUser;
        }

        /** The users followed in the live module. */
        public int getFollowCount() {
            return followCount;
        }

        /** The singers among them. */
        public int getFollowStarCount() {
            return followStarCount;
        }
    }
}
