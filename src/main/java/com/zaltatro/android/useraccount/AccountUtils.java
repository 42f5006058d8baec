package com.zaltatro.android.useraccount;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.api.UserInfoLoader;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.util.List;

/**
 * Brings the signed-in user's account data up to date from the account server (after a payment,
 * a reward or a gift changed it), and drops the kept third-party sign-in grants. Nothing is
 * fetched without a signed-in user; an answer for another user, or a failed one, is not saved.
 */
public class AccountUtils {

    private static final String THIRD_PARTY_PREFS = "third_party_accounts";

    /** Fetches the account and saves it: fully (name, phone, avatars too) when full, else only the VIP part. */
    public static void refreshAccount(boolean full) {
        refreshAccount(full, null);
    }

    /**
     * As {@link #refreshAccount(boolean)}, run on the calling thread; the saved record is added
     * to results when given.
     */
    public static void refreshAccount(boolean full, List<UserData> results) {
        UserData data = fetchCurrentUser();
        if (data == null) {
            return;
        }
        if (full) {
            UserPrefs.saveFullUserData(data);
        } else {
            UserPrefs.savePartialUserData(data);
        }
        if (results != null) {
            results.add(data);
        }
    }

    /** Refreshes the account off the calling thread; full as in {@link #refreshAccount(boolean)}. */
    public static void refreshUserInfo(final boolean full) {
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                refreshAccount(full, null);
            }
        });
    }

    /** Forgets the QQ and WeChat grants kept for the third-party sign-ins. */
    public static void clearConnection(Context context) {
        context.getApplicationContext().getSharedPreferences(THIRD_PARTY_PREFS, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }

    private static UserData fetchCurrentUser() {
        long userId = UserPrefs.getValidUserId();
        if (userId <= 0) {
            return null;
        }
        UserData data = new UserInfoLoader().fetchUserInfo(KGCommonApplication.getContext(), userId,
                UserPrefs.getToken());
        if (data == null || data.getUserId() != userId) {
            return null;
        }
        return data;
    }
}
