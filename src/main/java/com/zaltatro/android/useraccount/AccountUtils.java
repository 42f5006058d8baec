package com.zaltatro.android.useraccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.api.UserInfoLoader;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.widget.BindMobileTipsDialog;
import com.zaltatro.common.useraccount.widget.BindOptionListener;
import com.zaltatro.common.userinfo.BindPhoneChecker;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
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

    private static final String WEB_LOGIN_PREFS = "web_login_accounts";

    /**
     * A web page finished a sign-in for another part (fromPage): its result and token are kept
     * under that part's name, and the account is read again after a success.
     */
    public static void updateLoginState(boolean loggedIn, String token, String fromPage) {
        Context context = KGCommonApplication.getContext();
        if (context == null) {
            return;
        }
        context.getSharedPreferences(WEB_LOGIN_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("logged_in_" + fromPage, loggedIn)
                .putString("token_" + fromPage, loggedIn ? token : null)
                .apply();
        if (loggedIn) {
            refreshUserInfo(true);
        }
    }

    /** Keeps the id of the account last signed in through a web page for the part fromPage; an empty id is not kept. */
    public static void saveLastAccount(String userId, String fromPage) {
        Context context = KGCommonApplication.getContext();
        if (context == null || userId == null || userId.length() == 0) {
            return;
        }
        context.getSharedPreferences(WEB_LOGIN_PREFS, Context.MODE_PRIVATE).edit()
                .putString("last_account_" + fromPage, userId).apply();
    }

    /** The request the phone-binding page is opened with, so that its return is recognised. */
    private static final int REQUEST_BIND_PHONE = 0x6b01;

    private BindMobileTipsDialog bindDialog;

    /**
     * Asks the signed-in user to bind a phone when the account has none (BindPhoneChecker): a dialog
     * whose phone option opens the phone-binding page. fromMain: asked by the main screen itself.
     */
    public void checkBindPhone(final Activity activity, boolean fromMain) {
        if (activity == null || activity.isFinishing() || !BindPhoneChecker.needBindPhone()) {
            return;
        }
        if (bindDialog != null && bindDialog.isShowing()) {
            return;
        }
        bindDialog = new BindMobileTipsDialog(activity, null, new BindOptionListener() {
            @Override
            public void onOptionClick(Dialog dialog, View anchor) {
                dialog.dismiss();
                activity.startActivityForResult(new Intent(activity, SetOrBindPhoneActivity.class), REQUEST_BIND_PHONE);
            }
        }, null, null);
        bindDialog.showSafely();
    }

    /** Back from the phone-binding page: the account is read again, since a phone may be bound now. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_BIND_PHONE) {
            refreshUserInfo(true);
        }
    }

    /** The screen that asked is going away: its dialog goes with it. */
    public void release() {
        if (bindDialog != null && bindDialog.isShowing()) {
            bindDialog.dismiss();
        }
        bindDialog = null;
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
