/*
 * Runs the song share panel. Channel handlers report a trace entity, call fillSongInfo to copy
 * comment or countersign data into the shared song, and then pass the item's ShareParams to a
 * channel callback or a link request. getShareResult builds a link request from a string template
 * and sends it through ShareSender; on status 2 it retries with data matched from local music and
 * writes the matched values back into shareData. onInitState must run before any sharing, because
 * it starts the avatar load and creates the countersignHelper that fillSongInfo reads. A tapped
 * item can wait in pendingItem while the avatar loads, and a mission grid built by
 * setupMissionView can be hidden by ShareStateReceiver once the user has VIP or trial status.
 */
package com.zaltatro.framework.share.action;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.dialog.confirmdialog.ShareMissionDialog;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.albumsquare.square.content.inter.AlbumContentCallback;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.AlbumTypeChecker;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.ksplugin.DisplayIntervalUtil;
import com.zaltatro.android.mymusic.localmusic.match.LocalMusicMatcher;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.share.adapter.ShareMissionAdapter;
import com.zaltatro.android.share.countersign.error.CountersignErrors;
import com.zaltatro.android.share.countersign.helper.CountersignHelper;
import com.zaltatro.android.share.countersign.request.CountersignRequest;
import com.zaltatro.android.share.entity.ShareMissionEntity;
import com.zaltatro.android.share.entity.ShareMissionItemEntity;
import com.zaltatro.android.userCenter.ShareFriendListFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.sharev2.model.ShareParams;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.framework.common.utils.AvatarLoader;
import com.zaltatro.framework.database.song.SongDbHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.common.ShareChannelFilter;
import com.zaltatro.framework.share.common.ShortUrlFactory;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.link.ShareSender;
import com.zaltatro.framework.share.link.ShareSender.ShareSendResult;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceShareEntity;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiReportTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiShareEntity;
import com.sina.weibo.sdk.WbSdk;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 歌曲分享面板
 */
public class SongSharePanel<T extends ShareSong> extends ShareDelegate<ShareSong> {
    /**
     * Built from shareData in initHelper. Each channel attaches it, or calls begin for Weibo,
     * before sharing, and onCancel resets it. Its getShareId is passed to the Weibo share.
     */
    private LyricShareLoader helper;

    /**
     * Only unregistered in onShareFinished, and only when it is non-null.
     */
    private ShareStateReceiver stateReceiver;

    /**
     * Turns true only in startThirdPartyApm, once the avatar path points at an existing file.
     */
    private boolean avatarReady = false;
    /**
     * Set together with pendingItem in onCancel when a tap arrives while the avatar is still
     * loading. startThirdPartyApm reads it to share the parked item.
     */
    private boolean pendingShare = false;
    private ShareItem pendingItem;

    /**
     * True from the start of loadAvatar until startThirdPartyApm runs, either directly or from the
     * loader callback.
     */
    private boolean avatarLoading = false;

    /**
     * When true, getShareItems runs ShareChannelFilter over the base item list.
     */
    private boolean showMission = true;
    /**
     * When false, getShareItems removes the first item whose type is 6. When true, the list is
     * left as filtered.
     */
    private boolean removeMissionItem = true;

    /**
     * Stays null until onInitState. fillSongInfo reads it whenever no cached template exists and
     * commentSource is empty.
     */
    private CountersignHelper countersignHelper = null;

    /**
     * Created lazily on the first tap of a mission day that does not open a web page, then reused
     * for later taps.
     */
    ShareMissionDialog confirmDialog;

    public SongSharePanel(ShareSong shareSong, HashMap<String, Object> hashMap) {
        super(shareSong, hashMap);
        initHelper();
    }

    public SongSharePanel(ShareSong shareSong) {
        this(shareSong, null);
    }


    /**
     * Delegates to the two-argument constructor, so helper already exists when shareTarget and
     * resultHandled are set. Together these two fields let shareToWeibo hand the share back to a
     * web page.
     */
    public SongSharePanel(ShareSong shareSong, boolean resultHandled, WebViewBridge shareTarget) {
        this(shareSong, null);
        this.shareTarget = shareTarget;
        this.resultHandled = resultHandled;
    }

    private void initHelper() {
        helper = new LyricShareLoader<>(shareData);
    }

    public void setShowMission(boolean showMission) {
        this.showMission = showMission;
    }

    @Override
    public void onInitState(Bundle savedInstanceState) {
        super.onInitState(savedInstanceState);
        loadAvatar();
        // Unchecked cast. The helper is built even when shareData is null, but load is called only
        // when shareData is null or has no commentSource.
        countersignHelper = new CountersignHelper((T) shareData);
        if (shareData == null || TextUtils.isEmpty(((T) shareData).commentSource)) {
            countersignHelper.load();
        }
    }

    private void loadAvatar() {
        avatarLoading = true;

        // A non-null return from load means the avatar is available at once, so startThirdPartyApm
        // runs right away. Otherwise the callback runs it later.
        if (new AvatarLoader(context).load(shareData.trueDuration, true, true,
                shareData.hashValue, ((T) shareData).fileName,
                new AsyncImageLoader.ImageLoadCallback() {
                    @Override
                    public void imageLoaded(Bitmap img, String avatarUrl) {
                        if (DebugLog.enabled) {
                            DebugLog.logDebug(tag, "get avatar url:" + avatarUrl);
                        }

                        // The callback's avatarUrl is only logged. The path that gets checked is
                        // rebuilt from hash, file name and mixId, so both branches check the same
                        // path.
                        String oldUrl = AvatarLoader.buildAvatarUrl(shareData.hashValue, ((T) shareData).fileName, ((T) shareData).mixId);
                        startThirdPartyApm(oldUrl);
                    }
                }, 0) != null) {
            startThirdPartyApm(AvatarLoader.buildAvatarUrl(shareData.hashValue, ((T) shareData).fileName, ((T) shareData).mixId));
        }
    }

    private void startThirdPartyApm(String avatarUrl) {
        avatarLoading = false;

        // Needs a non-empty path that exists on disk and a panel not yet marked ready. Once
        // avatarReady is true, later calls skip this block, so a parked item is shared only from
        // the first call that finds the file.
        if (!TextUtils.isEmpty(avatarUrl) && !avatarReady && FileUtils2.exists(avatarUrl)) {
            avatarReady = true;

            if (pendingShare) {
                sharePendingItem(pendingItem);
            }
        }
    }

    @Override
    public void onShareFinished() {
        super.onShareFinished();

        if (this.stateReceiver != null) {
            BroadcastHelper.unregister(this.stateReceiver);
        }
    }

    @Override
    public boolean onCancel(ShareItem item) {
        // Resets the lyric helper before any channel logic so state from an earlier tap does not
        // carry over.
        helper.reset();

        if (avatarLoading) {
            // Parks the item so startThirdPartyApm can share it once the avatar file exists, then
            // blocks the calling thread for one second.
            pendingShare = true;
            this.pendingItem = item;

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                DebugLog.logError(e);
            }

        }

        // The panel trace is sent only when at least one of clear voice, the Wyf effect or dynamic
        // bass is enabled.
        if (AudioEffectPreferences.getInstance().isClearVoice() || AudioEffectPreferences.getInstance().isWyfEffectEnable() || AudioEffectPreferences.getInstance().isDynamicBass()) {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.SHARE_PANEL).setSource("分享弹窗-点击任一分享渠道"));
        }

        // An empty album id and the value "0" are both stored as the empty string, so later link
        // templates get "" for either case.
        if (TextUtils.isEmpty(shareData.albumId) || "0".equals(shareData.albumId)) {
            shareData.albumId = "";
        }

        return false;
    }


    @Override
    protected boolean canShare(ShareItem item, boolean multi) {
        //上报
        boolean timelineShare = !multi;
        // multi=false is reported as a timeline share and multi=true as a friend share. The same
        // flag is passed to helper.attach and to the share call.
        EasyTraceShareEntity entity = new EasyTraceShareEntity(shareData.source, timelineShare ? "微信朋友圈" : "微信好友", 1, shareData.trackName);
        entity.setHash(shareData.hashValue);
        entity.setAlbumName(shareData.albumName);
        entity.setBitrate(shareData.bitrate);
        entity.setSubtitle(shareData.shareSubtitle);
        entity.setDuration(shareData.trueDuration);
        entity.setOffline(shareData.isOffline);
        BackgroundServiceUtil.trace(new ShareTraceTask(context, entity));

        helper.attach(timelineShare, getWxApi());
        fillSongInfo();
        // For deleted songs a link is fetched first. Status 0 shares, status 2 shows the
        // cannot-share toast, and status 1 or 3 shows the network toast. Non-deleted songs share
        // directly through the overload with a trailing null.
        if (shareData.isDeleted) {
            ShareSendResult result = getWechatResult();
            if (result != null && result.status == 0) {
                getWxApi().setShowResult(true).share(item.shareParams, context, timelineShare, shareData);
            } else if (result.status == 2) {
                ToastUtils.show(KGCommonApplication.getContext(), com.zaltatro.common.R.string.share_song_cannot_share);
            } else if (result.status == 1 || result.status == 3) {
                ToastUtils.show(getActivity(), "网络问题请稍后再试");
            }
        } else {
            getWxApi().setShowResult(true).share(item.shareParams, context, timelineShare, shareData, null);
        }

        return super.canShare(item, multi);
    }

    @Override
    public boolean shareToWeibo(ShareItem item) {
        // When the panel came from a web page that handles results and the Weibo SDK supports
        // multiple images, the page's multiCallBack('weibo') is invoked and the dialog dismissed.
        // This skips tracing, helper.begin and the native share.
        if (resultHandled && shareTarget != null && WbSdk.supportMultiImage(context)) {
            shareTarget.loadUrl("javascript:multiCallBack('weibo')");
            dialog.dismiss();
            return super.shareToWeibo(item);
        }
        helper.begin();

        //上报
        EasyTraceShareEntity entity = new EasyTraceShareEntity(shareData.source, "新浪微博", 1, shareData.trackName);
        entity.setHash(shareData.hashValue);
        entity.setAlbumName(shareData.albumName);
        entity.setBitrate(shareData.bitrate);
        entity.setSubtitle(shareData.shareSubtitle);
        entity.setDuration(shareData.trueDuration);
        entity.setOffline(shareData.isOffline);
        BackgroundServiceUtil.trace(new ShareTraceTask(context, entity));

        // Songs known only by a local audio id (not -1) get their hash from the song database
        // before sharing.
        if (TextUtils.isEmpty(shareData.hashValue) && shareData.audioId != -1) {
            String hash = SongDbHelper.queryHash(context.getApplicationContext(), shareData.audioId);
            shareData.hashValue = hash;
        }
        fillSongInfo();
        getWeiboCallback().setShowLoading(true).share(item.shareParams, context, shareData, null, helper.getShareId());

        return super.shareToWeibo(item);
    }

    @Override
    public boolean shareToQq(ShareItem item) {
        // Unlike WeChat and Weibo, QQ and Qzone send no trace entity here. They only attach the
        // helper to their callback and fill the song info.
        helper.attach(getQqCallback());
        fillSongInfo();
        getQqCallback().setShowResult(true).share(item.shareParams, shareData);

        return super.shareToQq(item);
    }

    @Override
    public boolean shareToQzone(ShareItem item) {
        helper.attach(getExtraCallback());
        fillSongInfo();
        getExtraCallback().setShowResult(true).share(item.shareParams, shareData);

        return super.shareToQzone(item);
    }

    @Override
    public boolean copyLink(ShareItem item) {
        //上报
        EasyTraceShareEntity entity = new EasyTraceShareEntity(shareData.source, "复制链接", 1, shareData.trackName);
        entity.setHash(shareData.hashValue);
        entity.setAlbumName(shareData.albumName);
        entity.setBitrate(shareData.bitrate);
        entity.setSubtitle(shareData.shareSubtitle);
        entity.setDuration(shareData.trueDuration);
        entity.setOffline(shareData.isOffline);
        BackgroundServiceUtil.trace(new ShareTraceTask(context, entity));

        fillSongInfo();
        // The "link" app id goes into the link template. This call can rewrite hashValue,
        // artistName and fileName when it falls back to local-music matching.
        ShareSendResult result = getShareResult("link");

        // A link is copied only for status 0 with a non-empty link. Status 2 shows the
        // cannot-share toast, and status 1 or 3 shows the network toast.
        if (result != null && result.status == 0 && !TextUtils.isEmpty(result.link)) {
            ClipboardManager clipboardManager = (ClipboardManager) KGCommonApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData;
            // The artist name is included in the copied text only when it is non-empty and differs
            // from string resource cw0.
            if (!TextUtils.isEmpty(shareData.artistName) && !getResources().getString(com.zaltatro.android.remix.R.string.cw0).equals(shareData.artistName)) {
                clipData = ClipData.newPlainText("link", String.format("分享%s的单曲《%s》%s（@悦听）", shareData.artistName, shareData.trackName, result.link));
            } else {
                clipData = ClipData.newPlainText("link", String.format("分享单曲《%s》%s（@悦听）", shareData.trackName, result.link));
            }
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.show(KGCommonApplication.getContext(), "复制链接成功");
            // KPI report with mode 1 and action 10. The sort index is added only for local songs.
            KpiShareEntity kpiEntity = new KpiShareEntity();
            kpiEntity.setHash(shareData.hashValue);
            kpiEntity.setMode(1);
            kpiEntity.setAction(10);
            kpiEntity.setFileName(shareData.fileName);
            if (shareData.isLocal) {
                kpiEntity.setSortIndex(shareData.sortIndex);
            }
            StatisticsManager.submit(new KpiReportTask(context, kpiEntity));
        } else if (result.status == 2) {
            ToastUtils.show(KGCommonApplication.getContext(), com.zaltatro.common.R.string.share_song_cannot_share);
        } else if (result.status == 1 || result.status == 3) {
            ToastUtils.show(getActivity(), "网络问题请稍后再试");
        }

        return super.copyLink(item);
    }

    @Override
    public boolean shareToOther(ShareItem item) {
        //上报
        EasyTraceShareEntity entity = new EasyTraceShareEntity(shareData.source, "其他", 1, shareData.trackName);
        entity.setHash(shareData.hashValue);
        entity.setBitrate(shareData.bitrate);
        entity.setAlbumName(shareData.albumName);
        entity.setSubtitle(shareData.shareSubtitle);
        entity.setDuration(shareData.trueDuration);
        entity.setOffline(shareData.isOffline);
        BackgroundServiceUtil.trace(new ShareTraceTask(context, entity));
        // Reports KPI action 7 through traceStatistics, in addition to the trace entity above.
        traceStatistics(7);

        ShareParams shareParams = item.shareParams;
        fillSongInfo();
        try {
            // inProgress is set before the short-url request and cleared only when it throws. The
            // failure toasts are posted to the UI thread.
            shareParams.inProgress = true;
            ShortUrlFactory.shareWithShortUrl(getActivity(),
                    new CountersignRequest(shareData.hashValue, shareData.fileName, shareData, shareData.mixId).setSubtitle(shareData.shareSubtitle).setListenCount(shareData.listenCount)
                            .setShareCount(shareData.shareCount).setDownloadCount(shareData.downloadCount));
        } catch (Exception e) {
            shareParams.inProgress = false;
            // CountersignErrors.NotAvailable gets resource c1l. Any other exception gets the
            // generic not-available message.
            if (e instanceof CountersignErrors.NotAvailable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getActivity(), com.zaltatro.android.remix.R.string.c1l);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getActivity(), com.zaltatro.common.R.string.share_this_song_is_not_available_so_far);
                    }
                });
            }
        }

        return super.shareToOther(item);
    }

    @Override
    public boolean shareToKugouFriend(final ShareItem item) {
        //上报
        EasyTraceShareEntity entity = new EasyTraceShareEntity(shareData.source, "悦听好友", 1, shareData.trackName);
        entity.setHash(shareData.hashValue);
        entity.setBitrate(shareData.bitrate);
        entity.setAlbumName(shareData.albumName);
        entity.setSubtitle(shareData.shareSubtitle);
        entity.setDuration(shareData.trueDuration);
        entity.setOffline(shareData.isOffline);
        BackgroundServiceUtil.trace(new ShareTraceTask(context, entity));

        //判断登录，若未登录，跳转登录界面
        if (!UserPrefs.hasValidUser()) {
            LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {

                @Override
                public void onLoginSuccess(FrameworkActivity frameworkActivity) {
                    shareItem(item, true);
                    LoginCallbackManager.getInstance().clear();
                }

                @Override
                public void onRegisterSuccess(FrameworkActivity frameworkActivity) {
                    shareItem(item, true);
                    LoginCallbackManager.getInstance().clear();
                }

                @Override
                public void onCancel(FrameworkActivity frameworkActivity) {
                    LoginCallbackManager.getInstance().clear();
                }
            });
            KGSystemUtil.startLoginFragment(getFragment(), true, "分享");
        } else {
            shareItem(item, false);
        }
        return super.shareToKugouFriend(item);
    }

    /**
     * beforeLogined=true runs doShare and fillSongInfo inside an RxJava action scheduled with
     * Schedulers.io(). Otherwise both run on the caller's thread. doShare makes the network
     * request through getWechatResult.
     */
    public void shareItem(final ShareItem item, boolean beforeLogined) {
        if (beforeLogined) {
            rx.e_2.a(item).a(Schedulers.io()).b(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    shareAndFill((ShareItem) o);
                }

                public void shareAndFill(ShareItem item) {
                    doShare(item);
                    fillSongInfo();
                }
            });
        } else {
            doShare(item);
            fillSongInfo();
        }
    }

    /**
     * Sends KPI action 8, then passes the song and the base delegate's multi-select state to the
     * friend list. loadingShown, songIds and shareKey are cleared after they are copied into the
     * bundle, so a later call starts empty.
     */
    private void goToFriendList() {
        KpiShareEntity kpiEntity = new KpiShareEntity();
        kpiEntity.setHash(shareData.hashValue);
        kpiEntity.setMode(1);
        kpiEntity.setAction(8);
        kpiEntity.setFileName(shareData.fileName);
        StatisticsManager.submit(new KpiReportTask(context, kpiEntity));

        Bundle bd = new Bundle();
        bd.putParcelable("song", (Parcelable) shareData);
        bd.putInt("shareType", 1);
        bd.putInt("shareFormType", 0);
        // The base flag loadingShown is passed to the friend list as multiMode.
        bd.putBoolean("multiMode", loadingShown);
        bd.putSerializable("selectedUsers", songIds);
        bd.putString("inputContent", shareKey);

        loadingShown = false;
        songIds = null;
        shareKey = null;
        FragmentLauncher.start(ShareFriendListFragment.class, bd);
        finishShare();
    }

    @Override
    protected List<ShareItem> getShareItems() {
        List<ShareItem> list = super.getShareItems();

        if (showMission) {
            ShareChannelFilter.filter(list, false);
        }

        if (!removeMissionItem) {
            int len = list.size();
            // Removes at most one item. The break also keeps the index valid after remove shortens
            // the list.
            for (int i = 0; i < len; i++) {
                if (list.get(i).getType() == 6) {
                    list.remove(i);
                    break;
                }
            }
        }

        return list;
    }

    /**
     * 获取微信分享链接结果
     */
    protected ShareSendResult getWechatResult() {
        return getShareResult("wechat");
    }

    /**
     * 获取指定渠道的分享链接结果
     */
    protected ShareSendResult getShareResult(String appId) {
        // Same database hash fill as in shareToWeibo, so the link template never gets an empty
        // hash while an audio id other than -1 exists.
        if (TextUtils.isEmpty(shareData.hashValue) && shareData.audioId != -1) {
            String hash = SongDbHelper.queryHash(context.getApplicationContext(), shareData.audioId);
            shareData.hashValue = hash;
        }

        // The template gets the URL-encoded file name, hash, duration, the given app id and album
        // id, and the extra parameter is appended afterwards. For example, copyLink passes "link"
        // and doShare passes "wechat" as the app id.
        String hashvalue = AlbumTypeChecker.appendParam(getResources().getString(com.zaltatro.common.R.string.share_weixin_link,
                EncodeUtils.urlEncode(shareData.fileName), shareData.hashValue, shareData.duration, appId, shareData.albumId), shareData.extraParam);

        ShareSender sender = new ShareSender();
        // ShareSender.send gets the built URL, the hash and the current user id. Its status drives
        // every caller's branch: 0 success, 2 cannot share, 1 or 3 network toast.
        ShareSendResult result = sender.send(hashvalue, shareData.hashValue, CurrentUserIdProvider.get());
        // 状态为2时，用本地歌曲的信息重新获取链接
        if (result.status == 2) {
            LocalMusic music = new LocalMusic();
            music.setFileName(shareData.fileName);
            music.setHash(shareData.hashValue);
            music = new LocalMusicMatcher().match(music);
            // Only a match with a non-empty hash triggers the retry. The match's hash, artist and
            // file name overwrite shareData, so later channels and fillSongInfo see the matched
            // song.
            if (!TextUtils.isEmpty(music.getHash())) {
                shareData.hashValue = music.getHash();
                shareData.artistName = music.getArtistName();
                shareData.fileName = music.getFileName();
                // The retry always uses "qq_client" as the app id and skips appendParam, whatever
                // app id the first request used.
                String replaceUrl = getResources().getString(com.zaltatro.common.R.string.share_weixin_link,
                        EncodeUtils.urlEncode(shareData.fileName), shareData.hashValue, shareData.duration, "qq_client", shareData.albumId);
                result = sender.send(replaceUrl, music.getHash(), CurrentUserIdProvider.get());
            }
        }
        return result;
    }

    protected void doShare(ShareItem item) {
        ShareParams shareParams = item.shareParams;

        // Cleared first so that every non-success path leaves the share marked as not in progress.
        // Only status 0 sets it back to true after shareIfMission.
        shareParams.inProgress = false;

        ShareSendResult result = getWechatResult();

        if (result.status == 0) {
            shareIfMission(item);
            shareParams.inProgress = true;
        } else if (result.status == 2) {
            // Status 2 is handed to the base handler as message 1 instead of a toast here.
            getHandler().sendEmptyMessage(1);
        } else {
            showToast("网络问题请稍后再试");
        }
    }


    private void shareIfMission(ShareItem item) {
        // Only item type 8 leads to the friend list. Other items end here without further action.
        if (item.getType() == 8) {
            goToFriendList();
        }
    }

    private static class ShareStateReceiver extends BroadcastReceiver {

        /**
         * Weak references keep the receiver from holding the panel or activity alive. onReceive
         * does nothing once either has been cleared or the activity is finishing.
         */
        private WeakReference<SongSharePanel> presenter;
        private WeakReference<AbsFrameworkActivity> activityRef;

        @Override
        public void onReceive(Context context, Intent intent) {
            AbsFrameworkActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final SongSharePanel panel = presenter.get();
            if (panel == null) {
                return;
            }

            final String action = intent.getAction();
            // Reacts only to music-package state changes, VIP state changes and successful
            // purchases. Other actions are ignored.
            if ("com.zaltatro.android.action.music_package_state_change".equals(action) ||
                    "com.zaltatro.android.action.vip_state_change".equals(action) ||
                    "com.zaltatro.android.action.buy_music_success".equals(action)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread. If the user now has VIP or a trial, the
                        // mission view is hidden and the current display interval is saved to
                        // preferences.
                        if (UserPrefs.hasVipOrTrial()) {
                            panel.hideMissionView();

                            PreferenceManager2.getInstance().setDisplayInterval(DisplayIntervalUtil.getInterval());
                        }
                    }
                });
            }
        }
    }

    /**
     * Value holder returned by CommentUtils.getShareTemplate. fillSongInfo copies link into
     * commentId and status into mediaType.
     */
    public static class ShareLinkResult {
        public String link;
        public int status;
        public String text;

        public ShareLinkResult(String link, int status, String text) {
            this.link = link;
            this.status = status;
            this.text = text;
        }
    }

    private void hideMissionView() {
        // View dxa may be missing from the dialog, so it is null-checked. missionTipView is hidden
        // without a check.
        View missionView = dialog.findViewById(com.zaltatro.android.remix.R.id.dxa);
        if (missionView != null) {
            missionView.setVisibility(View.GONE);
        }
        missionTipView.setVisibility(View.GONE);
    }

    private void fillSongInfo() {
        // Needs a non-empty hash. A cached template wins. Otherwise commentSource is taken from
        // countersignHelper only when still empty, so an existing source is never overwritten.
        // That path requires onInitState to have created the helper.
        if (shareData != null && !TextUtils.isEmpty(shareData.hashValue)) {
            ShareLinkResult oldShareCountersignResult = CommentUtils.getShareTemplate(shareData.hashValue);
            if (oldShareCountersignResult != null) {
                shareData.commentId = oldShareCountersignResult.link;
                shareData.mediaType = oldShareCountersignResult.status;
            } else {
                if (TextUtils.isEmpty(shareData.commentSource)) {
                    shareData.commentSource = countersignHelper.getCommentSource();
                }
            }
        }
    }

    /**
     * Shared KPI reporter with mode 1 and the given action. The sort index is set only for local
     * songs.
     */
    protected void traceStatistics(int action) {
        KpiShareEntity kpiEntity = new KpiShareEntity();
        kpiEntity.setHash(shareData.hashValue);
        kpiEntity.setMode(1);
        kpiEntity.setAction(action);
        kpiEntity.setFileName(shareData.fileName);
        if (shareData.isLocal)
            kpiEntity.setSortIndex(shareData.sortIndex);
        StatisticsManager.submit(new KpiReportTask(context, kpiEntity));
    }

    /**
     * Adds a freshly inflated mission layout each time it runs, but only when both missionEntity
     * and missionContainer are set.
     */
    private Runnable missionRunnable = new Runnable() {
        @Override
        public void run() {
            if (missionEntity != null && missionContainer != null) {
                View mission = LayoutInflater.from(getActivity()).inflate(com.zaltatro.common.R.layout.comm_share_mission_layout, null, false);
                setupMissionView(missionEntity, mission);
                missionContainer.addView(mission);
            }
        }
    };

    ShareMissionEntity missionEntity;

    private void setupMissionView(final ShareMissionEntity entity, final View missionLayout) {
        // Default spans fit one row of seven cells: six cells of 3 plus a seventh of 5 gives 18 +
        // 5 = 23.
        int spanSize = 3;

        int footerSpanSize = 5;
        int totalSpanSize = 23;
        // 共7项且第7项状态为2时，每项各占一格
        if (entity != null && entity.getData() != null && !entity.getData().isEmpty() && entity.getData().size() == 7
                && entity.getData().get(6).getStatus() == 2) {
            footerSpanSize = 1;
            spanSize = 1;
            totalSpanSize = 7;
        }

        RecyclerView recyclerView = (RecyclerView) missionLayout.findViewById(com.zaltatro.common.R.id.recycler_view);
        ImageView iv = (ImageView) missionLayout.findViewById(com.zaltatro.common.R.id.close_iv);
        TextView tv = (TextView) missionLayout.findViewById(com.zaltatro.common.R.id.share_day_tv);
        ImageView questiion = (ImageView) missionLayout.findViewById(com.zaltatro.common.R.id.share_mission_question);

        List<ShareMissionItemEntity> dataList = entity.getData();

        // todayIndex is the index of the first item marked today, plus one if that day is signed.
        // For example, today at index 2 and signed gives 3, unsigned gives 2. If no item is today,
        // it stays 0.
        int todayIndex = 0;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isToday()) {
                todayIndex = dataList.get(i).isSigned() ? i + 1 : i;
                break;
            }
        }

        // todayIndex fills the day-count placeholder of the tips string.
        tv.setText(getActivity().getString(com.zaltatro.common.R.string.share_mission_panel_day_tips, todayIndex));
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Click tracking failures are swallowed so the dismiss still runs.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ex) {
                    // 忽略点击埋点的异常
                }
                dismiss(v);
            }

            public void dismiss(View view) {
                // Saves the mission-dismissed preference for the valid user id, then removes only
                // this layout from missionContainer.
                PreferenceManager2.getInstance().setMissionDismissed(false, UserPrefs.getValidUserId());
                missionContainer.removeView(missionLayout);
            }
        });

        questiion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ex) {
                    // 忽略点击埋点的异常
                }
                openRulePage(v);
            }

            // Opens the fixed rule page and closes the share dialog.
            public void openRulePage(View view) {
                openWebPage("https://activity.musicshare.example/vo-activity/86def320-c70a-11ea-ae00-8d3efe239595/rule.html");
                getDialog().dismiss();
            }
        });
        // Copied into finals so the anonymous SpanSizeLookup can read them.
        final int finalSpanSize = spanSize;
        final int finalFooterSpan = footerSpanSize;

        // Vertical, non-reversed grid with vertical scrolling turned off, so all cells stay within
        // the panel's height.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), totalSpanSize,
                1, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 6, the seventh cell, takes the footer span. Every other position takes
                // the regular span.
                if (position == 6) {
                    return finalFooterSpan;
                }
                return finalSpanSize;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created only for a non-empty list. With an empty list the RecyclerView
        // keeps no adapter.
        if (entity.getData() != null && entity.getData().size() > 0) {
            ShareMissionAdapter adapter = new ShareMissionAdapter(entity.getData());
            adapter.setClickListener(new AlbumContentCallback() {
                @Override
                public void onItemClick(int position) {
                    ShareMissionItemEntity day = entity.getData().get(position);
                    // A signed day with status 1, a lottery and a non-empty URL opens that URL
                    // after network checks. Any other day shows the confirm dialog with an image.
                    if (day.isSigned() && day.getStatus() == 1 && day.getLottery() != null
                            && day.getUrl() != null && !TextUtils.isEmpty(day.getUrl())) {
                        // Without an available network a warning toast is shown and nothing opens.
                        // Without network readiness the network settings are shown instead.
                        if ( !DisplayUtils.isNetworkAvailable(getActivity())) {
                            ToastUtils.showWarning(getActivity(), com.zaltatro.android.remix.R.string.c2a);
                            return;
                        }
                        if (!UserPrefs.isNetworkReady()) {
                            DisplayUtils.showNetworkSettings(getActivity());
                            return;
                        }

                        openWebPage(day.getUrl());
                        getDialog().dismiss();
                    } else {
                        if (confirmDialog == null) {
                            confirmDialog = new ShareMissionDialog(getActivity());
                        }
                        // The image URL comes from remote config, with a built-in default when the
                        // config value is empty. Glide loads it into a ShareMissionImageTarget
                        // bound to the confirm dialog.
                        String imageUrl = ConfigManager.getInstance().getString(ConfigKeys.SHARE_MISSION_IMAGE);
                        imageUrl = TextUtils.isEmpty(imageUrl) ? "https://img.musicshare.example/e48a4f7650f6adfcfee7e3b51da2a04c.png" : imageUrl;
                        com.bumptech.glide.g_2.b(getActivity())
                                .a(imageUrl)
                                .j()
                                .a(new ShareMissionDialog.ShareMissionImageTarget(confirmDialog));
                    }
                }
            });

            recyclerView.setAdapter(adapter);
        }
    }

    private void openWebPage(String url) {
        // Opens the URL in a web fragment with title menu, menu and playing bar all turned off.
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        FragmentLauncher.start(KGFelxoWebFragment.class, bundle);
    }
}
