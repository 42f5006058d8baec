/*
 * Routes mini-app stack actions to pages and flows. dispatchAction reads a start type and a params
 * string from the launch bundle and looks up the stack's delegate for the task type. It then calls
 * one of the open helpers or a framework navigator. Most helpers parse params as a JSON object,
 * copy its fields into a new argument bundle under the keys the target page reads, and start that
 * page from the delegate's current fragment. A malformed JSON string is only logged, so nothing
 * opens.
 */
package com.zaltatro.android.app.miniapp.main.stack;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.WebViewUtils;
import com.zaltatro.android.app.miniapp.proxy.MiniAppTaskEvent;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.miniapp.utils.UserProfileOpener;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.ChildMVPlaybackFragment;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.mv.MVDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.utils.ChildModeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniAppJumper {

    /**
     * One dialog is shared by all calls. It is reused while onSuccess gets the same context and
     * is recreated for a different one.
     */
    private static KGProgressDialog progressDialog;

    /**
     * Context the shared dialog was built with. onSuccess compares it by reference to decide
     * whether progressDialog can be reused.
     */
    private static Context progressDialogContext;

    /**
     * Returns silently when no delegate is registered for taskType. Start types without a case
     * here, such as 12 or -1, also do nothing.
     */
    public static void dispatchAction(int taskType, Bundle bundle) {
        int startType = bundle.getInt("start_type");
        String params = bundle.getString("params");
        final ViewPagerFrameworkDelegate delegate = FragmentLauncher.getDelegate(taskType);
        if (delegate == null) return;
        switch (startType) {
            case 1: {
                // Without a connection, ensureNetwork shows a toast and posts a MiniAppTaskEvent,
                // and the profile is not opened.
                if (ensureNetwork(taskType)) {
                    openAuthorProfile(delegate.getActivity(), params);
                }
                break;
            }
            case 2: {
                NavigationUtils.startSearchFragment(delegate.getCurrentFragment(), "/每日推荐/搜索");
                break;
            }
            case 3: {
                // The three web cases pass only params, the URL string, to the web helpers, with
                // null for the fragment and activity.
                WebViewUtils.openWebWithFragment((DelegateFragment) null, (Activity) null, params);
                break;
            }
            case 4: {
                WebViewUtils.openWebWithUrl(null, null, params);
                break;
            }
            case 5: {
                WebViewUtils.openWebWithActivity(null, null, params);
                break;
            }
            case 6: {
                openTagDetail(delegate.getCurrentFragment(), params);
                break;
            }
            case 7: {
                openMvList(delegate.getCurrentFragment(), params);
                break;
            }
            case 8: {
                openRankingList(delegate.getCurrentFragment(), params);
                break;
            }
            case 9: {
                openMvPlaylist(delegate.getCurrentFragment(), params);
                break;
            }
            case 10: {
                Bundle argument = new Bundle();
                // The web fragment is told not to show the playing bar.
                argument.putString("web_url", params);
                argument.putBoolean("felxo_fragment_has_playing_bar", false);
                delegate.getCurrentFragment().startFragment(KGFelxoWebFragment.class, argument);
                break;
            }
            case 11: {
                // closeWebview chooses between replacing the current fragment and pushing on top
                // of it. Either way the whole incoming bundle, including start_type and params,
                // becomes the chat page's arguments.
                if (bundle.getBoolean("closeWebview")) {
                    delegate.getCurrentFragment().replaceFragment(ChatFragment.class, bundle);
                } else {
                    delegate.getCurrentFragment().startFragment(ChatFragment.class, bundle);
                }
                break;
            }
            case 13: {
                // The AppItem is expected as a parcelable under item; a missing entry passes null
                // to inviteFriends.
                AppItem item = bundle.getParcelable("item");
                GameLauncher.inviteFriends(delegate.getCurrentFragment().getContext(), item);
                break;
            }
            case 14: {
                UserProfileOpener.openCurrentUserProfile();
                break;
            }
        }
    }

    /**
     * params must hold userid. When it is absent, optLong yields the Long.MIN_VALUE sentinel and
     * the method returns before any request. Nickname and picture default to empty strings when
     * missing.
     */
    public static void openAuthorProfile(final Context context, String params) {
        try {
            JSONObject json = new JSONObject(params);
            long userId = json.optLong("userid", Long.MIN_VALUE);
            if (userId == Long.MIN_VALUE) return;
            MiniAppUtil.openGuestUserInfo(userId, json.optString("authorNickname"),
                    json.optString("authorPic"), new MiniAppUtil.UserInfoCallback() {
                        @Override
                        public void onSuccess() {
                            // A new dialog is built when none exists or when this call's context
                            // differs from the one stored, because a dialog belongs to the context
                            // it was created with. With the same context twice, the existing
                            // instance is only shown again if it is hidden.
                            if (progressDialog == null || progressDialogContext != context) {
                                progressDialog = new KGProgressDialog(context);
                                progressDialogContext = context;
                            }
                            progressDialog.setCancelable(true);
                            progressDialog.setCanceledOnTouchOutside(true);
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // Only dismisses; the dialog and its context stay in the static fields
                            // for the next call to reuse.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
        } catch (JSONException e) {
            DebugLog.e(e);
        }
    }

    public static void openTagDetail(AbsFrameworkFragment fragment, String params) {
        try {
            JSONObject json = new JSONObject(params);
            // optInt and optString never throw: each absent key becomes 0 or an empty string. For
            // example, {"tagName":"Pop"} opens the tag page with every id at 0.
            int tagId = json.optInt("tagId");
            int songTagId = json.optInt("songTagId");
            int specialTagId = json.optInt("specialTagId");
            int albumTagId = json.optInt("albumTagId");
            String bannerUrl = json.optString("bannerUrl");
            String tagName = json.optString("tagName");
            Bundle argument = new Bundle();
            argument.putString("title_key", tagName);
            argument.putInt("current_tag_id", tagId);
            argument.putString("current_banner_url", bannerUrl);
            argument.putInt("current_song_tag", songTagId);
            argument.putInt("current_special_tag", specialTagId);
            argument.putInt("current_album_tag", albumTagId);
            fragment.startFragment(TagDetailFragment.class, argument);
        } catch (JSONException e) {
            DebugLog.e(e);
        }
    }

    public static void openMvList(AbsFrameworkFragment fragment, String params) {
        try {
            JSONObject json = new JSONObject(params);
            int vid = json.optInt("mvListId");
            String title = json.optString("mvListTitle");
            Bundle argument = new Bundle();
            argument.putInt("vid", vid);
            argument.putString("title", title);
            argument.putInt("mv_page_entry_key", 1);
            // Writes into the calling fragment's own arguments, not the new page's, so those
            // arguments must be non-null.
            fragment.getArguments().putString("key_custom_identifier", "MV歌单");
            // In child mode the MV list opens in the child playback page instead of the detail
            // page, with the same arguments.
            fragment.startFragment(ChildModeUtils.isChildMode() ? ChildMVPlaybackFragment.class : MVDetailFragment.class, argument);
        } catch (JSONException e) {
            DebugLog.e(e);
        }
    }

    public static void openRankingList(AbsFrameworkFragment fragment, String params) {
        try {
            JSONObject json = new JSONObject(params);
            int rankId = json.optInt("rankId");
            int rankType = json.optInt("rankType");
            String rankName = json.optString("rankName");
            String rankBannerImg = json.optString("rankBannerImg");
            String rankImage = json.optString("rankImage");
            String rankDesc = json.optString("rankDesc");
            // JSON keys are renamed to the page's keys: rankDesc to rank_description_intro,
            // rankBannerImg to list_image_url and rankImage to detail_image_url.
            Bundle argument = new Bundle();
            argument.putString("rank_name", rankName);
            argument.putInt("rank_id", rankId);
            argument.putInt("rank_type", rankType);
            argument.putString("rank_description_intro", rankDesc);
            argument.putString("list_image_url", rankBannerImg);
            argument.putString("detail_image_url", rankImage);
            fragment.getArguments().putString("key_custom_identifier", "排行榜");
            fragment.startFragment(RankingSongListFragment.class, argument);
        } catch (JSONException e) {
            DebugLog.e(e);
        }
    }

    public static void openMvPlaylist(AbsFrameworkFragment fragment, String params) {
        try {
            JSONObject json = new JSONObject(params);
            String mvhash = json.optString("mvHash");
            String mvFileName = json.optString("mvFilename");
            String mvSinger = json.optString("mvSinger");
            String mvThumbnail = json.optString("mvImgUrl");
            String featureMv = json.optString("mv_special_id");
            // Source path for the download, built from the tracer with an empty segment followed
            // by MV.
            String path = SourcePathTracer.getInstance().append("").append("MV").build();
            ArrayList<MV> mvList = new ArrayList<>();
            // Packs the JSON fields into a single MV using the setters as written. mvHash goes to
            // singer name, mvFilename to genre, mvImgUrl to file name, mvSinger to song name and
            // mv_special_id to album id.
            MV mv = new MV("");
            mv.setSingerName(mvhash);
            mv.setGenre(mvFileName);
            mv.setFileName(mvThumbnail);
            mv.setSongName(mvSinger);
            mv.setAlbumId(featureMv);
            mvList.add(mv);
            MvBatchDownloader batchDownloader = new MvBatchDownloader(fragment);
            // The one-item list is passed with both int arguments at 0.
            batchDownloader.download(mvList, path, 0, 0);
        } catch (JSONException e) {
            DebugLog.e(e);
        }
    }

    /**
     * Returns true when the application context reports a network. Otherwise it shows the
     * no-network toast, posts a MiniAppTaskEvent carrying taskType on the default EventBus, and
     * returns false.
     */
    private static boolean ensureNetwork(int taskType) {
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showToast(KGCommonApplication.getContext(), R.string.c1l);
            EventBus.getDefault().post(new MiniAppTaskEvent(taskType));
            return false;
        }
        return true;
    }

}
