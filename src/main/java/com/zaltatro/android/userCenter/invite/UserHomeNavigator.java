/*
 * Opens a user's home page, either from a user id or from a local contact record that is linked to
 * a registered user.
 */
package com.zaltatro.android.userCenter.invite;

import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.database.contact.LocalContactEntity;

public final class UserHomeNavigator {
    /**
     * The user's own id opens their own home page, and any other id opens that user's profile.
     * Errors are swallowed.
     */
    public static void openUserHome(DelegateFragment context, long userId, int source, String prefix) {
        try {
            // The user's own page gets only the prefix, while another user's profile also receives
            // the calling fragment and the source.
            if (userId == UserPrefs.getValidUserId()) {
                PendantUtils.openUserCenter(prefix, null);
            } else
                NavigationUtils.openUserProfileFrom(context, userId, source, prefix);
        } catch (Throwable ee) {
            if (DebugLog.DEBUG) {
                DebugLog.printThrowable(ee);
            }
        }
    }

    public static void openUserHomeByRecord(DelegateFragment context, LocalContactEntity record, int source, String prefix) {
        // A missing record, or a record with no linked registered user, opens nothing; otherwise
        // the linked user's id is passed on with the same source and prefix.
        if (record == null) {
            return;
        }
        ContactRegisterUserEntity user = record.getKgUser();
        if (user == null) {
            return;
        }
        openUserHome(context, user.getKgId(), source, prefix);
    }
}
