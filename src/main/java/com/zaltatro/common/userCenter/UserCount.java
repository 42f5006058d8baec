/*
 * Pairs a user id with a count; both are set once in the constructor and only read afterwards.
 */
package com.zaltatro.common.userCenter;

public class UserCount {
        private long userId;
        private int count;
        public UserCount(long userId, int count) {
            this.userId = userId;
            this.count = count;
        }
        public long getUserId() {
            return userId;
        }
        public int getCount() {
            return count;
        }
}
