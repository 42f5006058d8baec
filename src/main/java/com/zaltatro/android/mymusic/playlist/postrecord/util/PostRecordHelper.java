/*
 * Static helpers for the post-record screen: two entry points open PostRecordFragment once a
 * fragment and a valid user are present, one check decides whether a PlaylistInfo may be
 * submitted, and two pairs of methods manage on/off flags. Each pair reads and writes its own
 * preference string, which holds a JSON object mapping keys to booleans. Any key that has not been
 * turned off counts as on, and only the turn-off methods write.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.mymusic.playlist.postrecord.fragment.PostRecordFragment;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PlaylistInfo;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRecordHelper {
    /**
     * Uses the same guards and bundle as openRecord, but navigates through startFragmentFromRecent
     * instead of startFragment.
     */
    public static void openRecordFromRecent(View view, DelegateFragment delegateFragment, String entrance) {
        if (delegateFragment == null) {
            return;
        }

        if (!UserPrefs.hasValidUser()) {
            return;
        }

        ViewClickUtils.preventQuickClick(view, 400);
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_DATA_FROM", entrance);
        delegateFragment.startFragmentFromRecent(PostRecordFragment.class, bundle);
    }

    /**
     * Returns silently, without navigating, when the fragment is null or UserPrefs reports no
     * valid user. Otherwise the caller's from string is passed to PostRecordFragment under the
     * BUNDLE_DATA_FROM key.
     */
    public static void openRecord(View view, DelegateFragment delegateFragment, String from) {
        if (delegateFragment == null) {
            return;
        }

        if (!UserPrefs.hasValidUser()) {
            return;
        }

        ViewClickUtils.preventQuickClick(view, 400);
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_DATA_FROM", from);
        delegateFragment.startFragment(PostRecordFragment.class, bundle);
    }

    /**
     * 指定的歌单是否ok
     */
    public static boolean isRecordSubmittable(PlaylistInfo gid) {
        if (gid == null) {
            return false;
        }

        // Null info is never submittable. Otherwise either condition is enough: a collection id
        // for which GlobalIdUtils.isType2 holds, or a source of 5.
        return GlobalIdUtils.isType2(gid.globalCollectionId) || gid.source == 5;
    }

    /**
     * Reads the flag for key from the stored JSON. With {"a":false}, key a gives false and key b
     * gives true, because optBoolean defaults to true. An empty key gives false and an empty
     * stored string gives true. A stored string that fails to parse gives false for every key.
     */
    public static boolean isSwitchOn(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        String data = SettingPreferences.getInstance().getPostPlaylistFailedDialogShow();
        if (TextUtils.isEmpty(data)) {
            return true;
        } else {
            try {
                JSONObject json = new JSONObject(data);
                return json.optBoolean(key, true);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Sets key to false in the same stored JSON and writes the whole object back, so other keys
     * are kept. If the stored string fails to parse, the exception is caught and nothing is saved,
     * leaving the old string in place.
     */
    public static void turnSwitchOff(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String data = SettingPreferences.getInstance().getPostPlaylistFailedDialogShow();
        try {
            JSONObject json;
            if (TextUtils.isEmpty(data)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(data);
            }
            json.put(key, false);
            SettingPreferences.getInstance().setPostPlaylistFailedDialogShow(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same rules as isSwitchOn, but reads the separate
     * getPostRecordPlaylistFailedDialogShow preference, so keys in one pair never affect the
     * other.
     */
    public static boolean isProtectedSwitchOn(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        String data = SettingPreferences.getInstance().getPostRecordPlaylistFailedDialogShow();
        if (TextUtils.isEmpty(data)) {
            return true;
        } else {
            try {
                JSONObject json = new JSONObject(data);
                return json.optBoolean(key, true);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Counterpart of turnSwitchOff for the preference that isProtectedSwitchOn reads.
     */
    public static void turnProtectedSwitchOff(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String data = SettingPreferences.getInstance().getPostRecordPlaylistFailedDialogShow();
        try {
            JSONObject json;
            if (TextUtils.isEmpty(data)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(data);
            }
            json.put(key, false);
            SettingPreferences.getInstance().setPostRecordPlaylistFailedDialogShow(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
