package com.zaltatro.android.userCenter.invite;

import android.text.TextUtils;

import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.request.UserFollowManager;

/**
 * Follows several users at once, from the contacts page ("follow all"): each id is followed in
 * turn with the contact-recommendation source (6), and the result tells how many succeeded and
 * which failed. Blocking; call it off the main thread.
 */
public class BatchFollowProtocol {
    /** The follow source of friends found in the phone's contacts. */
    static final int SOURCE_CONTACTS = 6;

    /** The outcome of a batch: successful when at least one follow went through. */
    public static class FollowBatchResult {
        public int successCount;
        public int failCount;
        /** The ids that could not be followed, comma-separated ("" when none). */
        public String failedIds = "";

        public boolean isSuccess() {
            return successCount > 0;
        }
    }

    /** ids: the user ids, comma-separated ("11,13"); blanks and non-numbers are skipped. */
    public FollowBatchResult follow(String ids) {
        FollowBatchResult result = new FollowBatchResult();
        if (TextUtils.isEmpty(ids)) {
            return result;
        }
        StringBuilder failed = new StringBuilder();
        UserFollowManager manager = new UserFollowManager();
        for (String part : ids.split(",")) {
            long userId;
            try {
                userId = Long.parseLong(part.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            FollowResult2 single = manager.follow(SOURCE_CONTACTS, userId);
            if (single != null && single.isSuccess()) {
                result.successCount++;
            } else {
                result.failCount++;
                if (failed.length() > 0) {
                    failed.append(',');
                }
                failed.append(userId);
            }
        }
        result.failedIds = failed.toString();
        return result;
    }
}
