/*
 * Serves requests that web pages send in as JSON text. decodeField turns a Base64 field into a
 * JSON reply. handle and handleCommand parse a command and dispatch on its "type", either to the
 * comment page or to the player's video view. Either command path may finish the hosting activity
 * when it is not a MediaActivity before it navigates. openTaskCenter separately opens the
 * task-center page through VipJumpUtils and falls back to a built-in link when config has none.
 * All methods are static and keep no state.
 */
package com.zaltatro.android.app.flexowebview.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.specialradio.SpecialRadioManager;

import org.json.JSONException;
import org.json.JSONObject;

public class H5CommandHandler {

    /**
     * Reads the Base64 text under "decodeData" in the params JSON and decodes it with
     * base64Decode. It returns the JSON text of an object holding the decoded string under
     * "encodeData". Params that are not valid JSON give null.
     */
    public static String decodeField(String params) {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject(params);
            String base64 = jsonObject.optString("decodeData");
            String reuslt = base64Decode(base64);
            JSONObject res = new JSONObject();
            res.put("encodeData", reuslt);
            json = res.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Decodes with Base64.DEFAULT and builds the String with the platform default charset. Input
     * that Base64 rejects with IllegalArgumentException is logged and gives null.
     */
    public static String base64Decode(String str) {
        byte[] bt = null;
        try {
            bt = Base64.decode(str.getBytes(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            DebugLog.logError(e);
        } finally {
            if (bt != null) {
                return new String(bt);
            }
        }
        return null;
    }

    /** The web page's command (type and its fields in params), run for the page's fragment; it answers nothing. */
    public static String handle(DelegateFragment fragment, com.tencent.smtt.sdk.WebView webView, String params) {
        handleCommand(params, fragment);
        return "";
    }

    /**
     * Only the "jumpCommentPage" and "showPlayerFragmentVideo" types act. Any other or missing
     * type does nothing, and invalid JSON is only printed.
     */
    public static void handleCommand(String params, DelegateFragment fragment) {
        try {
            JSONObject json = new JSONObject(params);
            String cmd = json.optString("type");
            switch (cmd) {
                case "jumpCommentPage":
                    openCommentPage(fragment, json);
                    break;
                case "showPlayerFragmentVideo":
                    showPlayerVideo(fragment);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The link comes from ConfigManager, and an empty config value falls back to the built-in
     * page. The intent carries the flag_new_instance extra, and VipJumpUtils opens the page with
     * its title shown and source 5.
     */
    public static void openTaskCenter(Context context) {
        String taskCenterLink = ConfigManager.getInstance().getString(ConfigKeys.TASK_CENTER_URL);
        if (TextUtils.isEmpty(taskCenterLink)) {
            taskCenterLink = "https://h5.musicapp.example/apps/vo-activity/36f7ed50-91d9-11ea-9011-5bb56fcd9380/index.html";
        }
        Intent h5Intent = new Intent();
        h5Intent.putExtra("flag_new_instance", true);
        VipJumpUtils.create()
                .setIntent(h5Intent)
                .setJumpUrl(taskCenterLink)
                .setJumpTitle("任务中心")
                .setShowTitle(true)
                .setSource(5)
                .jump(context);
    }

    /**
     * Closes a non-media host activity first, then passes the command's "param" object to
     * CommentUtils.playAlbumFromJson with a fixed source label.
     */
    private static void openCommentPage(DelegateFragment fragment, JSONObject json) {
        finishNonMediaActivity(fragment);
        CommentUtils.playAlbumFromJson(json.optJSONObject("param"), "h5命令号");
    }

    /**
     * Refuses with a toast while an ad plays, then while the current song is a fee song or running
     * mode is on, then when no song is loaded. Because the checks run in that order, the ad
     * message wins when several apply.
     */
    private static void showPlayerVideo(final DelegateFragment fragment) {
        // The fragment must still be attached to an activity, because getActivity() is used to
        // reach the UI thread.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PlaybackServiceUtil.isPlayingAd()) {
                    ToastUtils.show(KGApplication.getContext(), "广告期间不支持播放，请稍后再试！");
                    return;
                }
                if (PlayerUtils.isCurrentSongFee() || PlaybackServiceUtil.isRuningMode()) {
                    ToastUtils.show(KGApplication.getContext(), "当前模式不支持播放竖屏MV");
                    return;
                }
                if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
                    ToastUtils.show(KGApplication.getContext(), "请先播放一首歌曲哦！");
                } else {
                    // Leaves special radio mode before the player opens its video view.
                    SpecialRadioManager.getInstance().exitRadio();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showPlayerFragmentVideo", true);
                    // With a pager delegate, the player is shown in place with the
                    // showPlayerFragmentVideo flag. Without a delegate, a non-media host activity
                    // is finished and PlayerFragment is started with the same bundle. A
                    // MediaActivity host gets neither.
                    ViewPagerFrameworkDelegate delegate = fragment.getDelegate();
                    if (delegate != null) {
                        delegate.showPlayerWithArgs(true, bundle);
                    } else {
                        if (fragment.getActivity() != null && !(fragment.getActivity() instanceof MediaActivity)) {
                            fragment.getActivity().finish();
                            FragmentLauncher.startFragment(PlayerFragment.class, bundle, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Finishes the host activity unless it is a MediaActivity; a fragment with no activity is left
     * alone.
     */
    private static void finishNonMediaActivity(DelegateFragment fragment) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (!(fragment.getActivity() instanceof MediaActivity)) {
            fragment.getActivity().finish();
        }
    }
}
