/*
 * Controls a popup dialog that lists new songs: showNewSongPopup decides whether to fetch and show
 * it, and the other static hooks refresh it, dismiss it or navigate from it. A single static
 * FavSongDialog serves every call. It is created on the first successful fetch and reused until
 * dismissDialog clears it. showNewSongPopup checks only that no other dialog is showing; the
 * recommend-tab and orientation checks are in shouldShowPopup, for callers to run first.
 */
package com.zaltatro.android.netmusic.bills.singer.song;

import android.content.res.Configuration;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.tabting.XTingMainFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.netmusic.bills.singer.song.api.NewSongPopupApi;
import com.zaltatro.android.netmusic.bills.singer.song.dialog.FavSongDialog;
import com.zaltatro.android.netmusic.bills.singer.song.entity.NewSongResult;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.StateStore;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import rx.functions.Action1;

public class NewSongPopupHelper {

    /**
     * Built from the activity given to the first successful showNewSongPopup and reused
     * afterwards; only dismissDialog resets it to null, so the next popup gets a new instance.
     */
    private static FavSongDialog dialog;

    public static void dismissDialog() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * This hook and onPlayChanged do nothing unless the dialog exists and is showing, and neither
     * ever creates one.
     */
    public static void onFavAdded() {
        if(dialog != null && dialog.isShowing()) {
            if (DebugLog.enabled) {
                DebugLog.log("xiaoming", "fav");
            }
            dialog.reloadCounts();
        }
    }

    public static void onFavFolderClicked(String favFolderName) {
        // Only the dialog's favourites key opens the favourites screen; a null or any other name
        // is ignored.
        if (favFolderName != null && favFolderName.equals(FavSongDialog.FAV_LIST_KEY)) {
            FragmentLauncher.startFragment(FavMainFragment.class, null, true);
        }
    }

    public static void onPlayChanged() {
        if(dialog != null && dialog.isShowing()) {
            if (DebugLog.enabled) {
                DebugLog.log("xiaoming", "playChange");
            }
            dialog.refreshList();
        }
    }

    public static void showNewSongPopup(final AbsBaseActivity activity) {
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        // The popup stays off unless the config flag is present and true.
        if (!ConfigManager.getInstance().getBoolean(AppConstants.KEY_NEW_SONG_POPUP, false)) {
            return;
        }
        final long lastPopupTime = PreferenceManager2.getInstance().getPopupShownTime(String.valueOf(UserPrefs.getValidUserId()));
        // A stored time of 0 means no popup was recorded for this user, so the check passes.
        // Otherwise the popup waits 7 days (604,800,000 ms), so one shown 3 days ago returns here.
        if (lastPopupTime != 0 && System.currentTimeMillis() - lastPopupTime < 7 * 24 * 60 * 60 * 1000l) {
            return;
        }

        if (!StateStore.hasDialogShowing()) {
            NewSongPopupApi.fetchPopupSongs(new Action1<NewSongResult>() {
                @Override
                public void call(NewSongResult newSongResult) {
                    // The user is checked again because the callback runs after the fetch, when
                    // the login may have changed; a null result, a status other than 1 or an empty
                    // music list shows nothing.
                    if (UserPrefs.hasValidUser() && newSongResult != null && newSongResult.status == 1 && !CollectionUtils.isEmpty(newSongResult.musicList)) {
                        // An existing dialog is reused, so updateData replaces the list in a
                        // dialog that is already open.
                        if (dialog == null) {
                            dialog = new FavSongDialog(activity);
                        }
                        dialog.updateData(newSongResult.musicList);
                        dialog.show();
                    }
                }
            });
        } else {
            if (DebugLog.enabled) {
                DebugLog.log("xiaoming", "\u663e\u793a\u8fc7\u5f39\u7a97");
            }
        }

    }

    private static boolean isOnRecommendTab() {
        // Each step must hold in turn: the top fragment is a MainFragmentContainer, its tab is 99,
        // and its current fragment is an XTingMainFragment at position 0. Any failure falls
        // through to false.
        if (FragmentLauncher.getTopFragment() != null && FragmentLauncher.getTopFragment() instanceof MainFragmentContainer) {
            MainFragmentContainer container = ((MainFragmentContainer) FragmentLauncher.getTopFragment());
            // 99 is the home tab; position 0 of it is the recommend page
            if (container.getTab() == 99) {
                if (container.getCurrentFragment() instanceof XTingMainFragment) {
                    if (((XTingMainFragment) container.getCurrentFragment()).getCurrentPosition() == 0) {
                        return true;
                    }
                }
            }
        }
        if (DebugLog.enabled) {
            DebugLog.log("xiaoming", "\u4e0d\u662f\u9996\u9875\u63a8\u8350tab");
        }
        return false;
    }

    private static boolean isLandscape(AbsBaseActivity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * With logging enabled, isOnRecommendTab runs twice, and each run logs its own message when it
     * returns false.
     */
    public static boolean shouldShowPopup(AbsBaseActivity activity) {
        if (DebugLog.enabled) {
            DebugLog.log("xiaoming", "\u662f\u5426\u6709\u5f39\u7a97\uff1a" + StateStore.hasDialogShowing() + " ,\u662f\u5426\u9996\u9875tab\uff1a" + isOnRecommendTab() + " ," +
                    "\u662f\u5426\u6a2a\u5c4f\uff1a" + isLandscape(activity));
        }
        if (!StateStore.hasDialogShowing() && isOnRecommendTab() && !isLandscape(activity)) {
            return true;
        }
        return false;
    }
}
