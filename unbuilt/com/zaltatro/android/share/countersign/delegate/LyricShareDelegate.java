/*
 * Drives the song share panel: it adds a row of creative cards to the base share dialog, including
 * a lyric-effect video, a music album, a lyric poster and, when allowed, a vertical MV clip share.
 * It also wires the share-channel callbacks to the share mission and daily task, and handles the
 * collect, delete-cache and add-to-playlist buttons. createContentView builds rootView and the
 * inflated card view, and initShareModules then binds the cards and attaches them once through
 * addContentToContainer. Async work (plugin load, material fetch, support check, lyric config, MV
 * segment load) reports back through callbacks. Each callback checks the shared destroyed,
 * resumed, materialReady and pendingLyricVideo flags. onViewCreated, onResumeShare, onPauseShare
 * and onDestroyShare register, resume, pause and release the players, receivers and subscriptions.
 */
package com.zaltatro.android.share.countersign.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.zaltatro.android.rx.RequestSubscriber;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.fanxing.classify.convert.ClickThrottle;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.lyrics_video.LyricsAlbumActivity;
import com.zaltatro.android.app.lyrics_video.LyricsVideoConfig;
import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.android.app.lyrics_video.LyricVideoLyricHelper;
import com.zaltatro.android.app.lyrics_video.LyricsVideoJumper;
import com.zaltatro.android.app.lyrics_video.SongElementLoader;
import com.zaltatro.android.app.lyrics_video.LyricInfoHolder;
import com.zaltatro.android.app.lyrics_video.anim.TextAnimationListener;
import com.zaltatro.android.app.lyrics_video.effectvideo.LyricEffectVideoActivity;
import com.zaltatro.android.app.lyrics_video.effectvideo.LyricMaterialHelper;
import com.zaltatro.android.app.lyrics_video.player.VideoTextureView;
import com.zaltatro.android.app.lyrics_video.LyricsAlbumView;
import com.zaltatro.android.app.lyrics_video.view.AmazingTextView;
import com.zaltatro.android.app.lyrics_video.view.RoundCornerLayout;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.ccplayview.DelegatingPlayCallback;
import com.zaltatro.android.app.player.shortvideo.ccplayview.SvCCPlayView;
import com.zaltatro.android.app.player.shortvideo.ccplayview.SvLoopPlayerManager;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.delegate2.ShortVideoDelegate;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.minigame.share.DailyTaskHelper;
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.app.remixflutter.view.dialog.AddToPlaylistSheet;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.common.entity.CacheEntry;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.AlbumTypeChecker;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiczone.util.MZPerCheckableView;
import com.zaltatro.android.netmusic.bills.singer.musician.task.TaskTipManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.user.ShareConfig;
import com.zaltatro.android.share.ccvideo.CCVideoShareActivity;
import com.zaltatro.android.share.ccvideo.export.CcVideoPaths;
import com.zaltatro.android.share.ccvideo.export.CcVideoShareHelper;
import com.zaltatro.android.share.ccvideo.export.SegmentShareCache;
import com.zaltatro.android.share.ccvideo.export.ShareStatsReporter;
import com.zaltatro.android.share.countersign.event.CountersignDismissEvent;
import com.zaltatro.android.share.countersign.event.CountersignRefreshEvent;
import com.zaltatro.android.share.countersign.helper.CountersignHelper;
import com.zaltatro.android.share.countersign.helper.PicGenerator;
import com.zaltatro.android.share.countersign.view.LyricPosterView;
import com.zaltatro.android.shortvideo.SvPluginUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.playlist.ShareDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.listener.DownloadStateListener;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.crash.util.ZipUtil;
import com.zaltatro.datacollect.DataReporter;
import com.zaltatro.fanxing.core.common.utils.FxToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.SingerShareDao;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.share.common.ShareActivityFinisher;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.qq.ShareCallback;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.avatar.task.event.AvatarDisplayEvent;
import com.zaltatro.framework.avatar.task.event.AvatarTaskDoneEvent;
import com.zaltatro.fanxing.shortvideo.player.event.WXShareCompleteEvent;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.ktv.framework.util.KtvLoginChecker;
import com.zaltatro.lyricvideoeffect.ILyricVideoView;
import com.zaltatro.shortvideo.rx.manager.SubscriptionManager;
import com.zaltatro.shortvideorecord.config.ShortVideoSettings;
import com.zaltatro.android.voicehelper.command.PlaybackHelper;
import com.sina.weibo.sdk.share.WbShareCallback;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Relies on inherited state such as originSong, extras, activity, dialog and adapter along with
 * its own fields, and implements OnClickListener so that a single handler serves every card and
 * button wired below.
 */
public class LyricShareDelegate extends ItemInfo implements View.OnClickListener {

    private View shareHeaderView;
    private RoundCornerLayout cardContainer;
    private ImageView coverBackground;
    private AmazingTextView titleText;
    private ImageView coverImage;
    private RoundCornerLayout lyricContainer;
    private View placeholderView, newTagView;
    private CommonLoadingView loadingView;
    private LinearLayout lyricEmptyView;
    private TextView errorText;
    protected LyricSharePanel sharePanel;
    /**
     * Receives the loaded lyric in the panel's onLyricLoaded callback and is later handed to
     * SongElementLoader.loadLyrics in loadLyricConfig.
     */
    private LyricInfoHolder materialHelper = new LyricInfoHolder();
    private LyricInfo lyricInfo;
    private ILyricVideoView lyricVideoView;
    /**
     * Null until effectVideoHelper reports success; loadLyricConfig in mode 1 stops early while it
     * is null, and otherwise serializes it to JSON for the effect activity.
     */
    private List<LyricsVideoProtocol.MaterialInfo> materials;
    /**
     * Decides whether the title view currently shows the artist name (true) or the track name
     * (false); the title's end-of-animation runnable flips it.
     */
    private boolean showingAltTitle;
    private Subscription avatarSubscription, liveSubscription;

    /**
     * Guards addContentToContainer so contentView is added to rootView only once, however many of
     * its three callers run.
     */
    protected boolean contentAdded;

    /**
     * Set once the share panel reports onLoadFinished.
     */
    protected boolean contentReady;

    /**
     * False until the share panel delivers a lyric while online; the lyric-video card ignores
     * clicks until then, and onViewCreated resets it.
     */
    protected boolean videoEnabled;
    private VideoTextureView bgVideo;
    View rootView;
    View contentView;
    private SongElementLoader lyricEffectLoader;
    private ViewFlipper generateFlipper;
    private ShareConfig shareConfig;
    private CountersignHelper countersignHelper;
    protected PicGenerator ccShareHelper;

    private CcVideoShareHelper ccVideoHelper;
    private SvLoopPlayerManager ccPlayerManager;
    private ViewFlipper ccFlipper;
    private View ccLoadingMask, noCcView, ccTipView, ccHintView;
    private Subscription ccVideoSubscription, ccShareSubscription;
    private MZPerCheckableView checkableView;
    private TextView collectText;
    private ShortVideoDelegate playerHelper;
    private KGMusicWrapper currentMusic;

    /**
     * Read by the MV player's canAutoPlay, so the clip only starts by itself while the panel is
     * between onResumeShare and onPauseShare.
     */
    private boolean resumed;

    /**
     * Preference key for how many MV clip shares were launched; the hint view is hidden once the
     * stored count passes 2.
     */
    private final String prefKey = "sp_cc_new_flag";
    /**
     * Local copy of the stored launch count, capped at 3 by launchCcShare.
     */
    private int ccShareCount;
    /**
     * Volatile, so a write on one thread is seen by a read on another; materialReady becomes true
     * when effect materials arrive, and pendingLyricVideo records a lyric-video click that came in
     * before the plugin or materials were ready.
     */
    private volatile boolean waitForSongCache, materialReady = false, pendingLyricVideo = false;

    private ShareSong shareSong;
    /**
     * Set in onDestroyShare and checked by the async callbacks so that none of them touches views
     * or starts screens after teardown; onViewCreated clears it.
     */
    private boolean destroyed;
    /**
     * Loads the effect materials; fetchMaterials is only called after the short-video plugin
     * reports ready, and a load error leaves materialReady false.
     */
    private LyricMaterialHelper effectVideoHelper = new LyricMaterialHelper(new LyricMaterialHelper.LoadCallback() {

        @Override
        public void onError(String msg) {
        }

        @Override
        public void onSuccess(List<LyricsVideoProtocol.MaterialInfo> list) {
            // A result that arrives after onDestroyShare is dropped, so no view is created on a
            // torn-down panel.
            if (destroyed) return;
            materialReady = true;
            materials = list;
            // If the user already tapped the lyric-video card, the tap is replayed now instead of
            // only showing the preview; for example, plugin ready, materials still downloading,
            // user taps, then this callback starts the effect flow directly.
            if (pendingLyricVideo) {
                pendingLyricVideo = false;
                startLyricEffect();
            } else {
                setupLyricEffectView(materials);
            }
        }
    });

    /**
     * Sets up the helpers before any view exists and stores two flags in SegmentShareCache, which
     * the MV clip share flow can later read: whether the song is long audio, and a mission-expose
     * flag that starts false.
     */
    public LyricShareDelegate(ShareSong song, HashMap<String, Object> map, Object data) {
        super(song, map, data);
        setFullMode(false);

        shareSong = song;

        countersignHelper = new CountersignHelper();
        countersignHelper.setShareSong(song);
        ccShareHelper = new PicGenerator();
        // Turns off the base class's default toast so this delegate reports results with its own
        // messages.
        banDefaultToast = true;
        ccVideoHelper = new CcVideoShareHelper();
        SegmentShareCache.putObject("key_is_long_audio", AlbumTypeChecker.isLongAudio(song.recognizeHash));
        SegmentShareCache.putObject("key_is_mission_expose", false);
    }

    /**
     * Registers the local receiver for cache-complete, login, logout and cloud-collect actions;
     * onViewCreated calls it and onDestroyShare unregisters it, so the two must stay paired.
     */
    protected void registerCompleteReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.cache_complete");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.cloud_music_delete_success");
        filter.addAction("android.intent.action.cloudmusic.modify.success");
        BroadcastHelper.registerLocalReceiver(completeReceiver, filter);
    }

    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cache-complete action is only considered while waitForSongCache is set, and
            // onViewCreated resets that flag to false.
            if ("com.zaltatro.android.action.cache_complete".equals(intent.getAction()) && waitForSongCache) {
                Log.d("callback_check", "onReceive:ACTION_CACHE_COMPLETE mWaitForSongCache:" + waitForSongCache + " hash:" + intent.getStringExtra("hash") + " song hash:" + originSong.hashValue);
                if (destroyed)
                    requestVideoGeneration(2);
            }
            if (intent.getAction() != null) {
                // A cloud-collect success is traced with source "3" and the song's mix id and
                // hash, in addition to the type mapping below.
                if (intent.getAction().equals("android.intent.action.cloudmusic.success")) {
                    RemixTraceTask task = new RemixTraceTask(RemixStatEvent.SONG_COLLECT_SUCCESS);
                    task.source = "3";
                    task.mixsongid = String.valueOf(originSong.mixId);
                    task.hash = originSong.hashValue;
                    DataReporter.reportTrace(task);
                }
                // Maps each account or cloud action to a code from 0 to 4; any other action keeps
                // -1 and schedules nothing.
                int type = -1;
                switch (intent.getAction()) {
                    case "com.zaltatro.android.user_logout":
                        type = 0;
                        break;
                    case "com.zaltatro.android.user_login_success":
                        type = 1;
                        break;
                    case "android.intent.action.cloudmusic.success":
                        type = 2;
                        break;
                    case "com.zaltatro.android.cloud_music_delete_success":
                        type = 3;
                        break;
                    case "android.intent.action.cloudmusic.modify.success":
                        type = 4;
                        break;
                }

                if (type == 0 || type == 1 ||
                        type == 2 || type == 3 || type == 4) {
                    ThreadUtils.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 200);
                }
            }
        }
    };

    @Override
    protected List<ShareItem> getShareItems() {
        List<ShareItem> shareItems = super.getShareItems();
        return shareItems;
    }

    /**
     * Opens the musical-dynamic entry for the song before the base class handles the item click.
     */
    @Override
    public boolean onShareItemClick(ShareItem shareItem) {
        MusicCircleHelper.openMusicalDynamicFromSong(originSong);
        return super.onShareItemClick(shareItem);
    }

    /**
     * shareMode becomes 2 whenever createContentView has bound checkableView, even though
     * bindCheckableView hides that view. Every selection also records the song share.
     */
    @Override
    public boolean onShareItemSelected(ShareItem shareItem) {
        if (checkableView != null) {
            originSong.shareMode = 2;
        }
        reportSongShare();
        // Type 0 clears the deleted flag and returns without finishing the share activity. Type 8
        // marks a note share, then falls through like every other type to finish the share
        // activity before delegating.
        if (shareItem.getType() == 0) {
            originSong.isDeleted = false;
            return super.onShareItemSelected(shareItem);
        } else if (shareItem.getType() == 8) {
            noteShareClicked = true;
        }
        ShareActivityFinisher.finish(activity);
        return super.onShareItemSelected(shareItem);
    }

    @Override
    protected boolean onShareItemFinished(ShareItem item, boolean success) {
        // The share mission and the daily task are only credited for a share that succeeded and is
        // not long audio.
        if (getShareState().isShared()
                && getShareState().isSucceeded()
                && !AlbumTypeChecker.isLongAudio(originSong.recognizeHash)) {
            ShareUtils.signShareMission();
            DailyTaskHelper.fetchDogTask(2, null);
        }
        return super.onShareItemFinished(item, success);
    }

    @Override
    public boolean onQqShareClick(ShareItem shareItem) {
        // For long audio no callback is attached, so a QQ success credits nothing here.
        if (!AlbumTypeChecker.isLongAudio(originSong.recognizeHash)) {
            getQqShareHandler().setCallback(shareCallback);
        }
        return super.onQqShareClick(shareItem);
    }

    @Override
    public boolean onQzoneShareClick(ShareItem shareItem) {
        if (!AlbumTypeChecker.isLongAudio(originSong.recognizeHash)) {
            getQzoneShareHandler().setCallback(shareCallback);
        }
        return super.onQzoneShareClick(shareItem);
    }

    @Override
    public boolean onOtherShareClick(ShareItem shareItem) {
        // Other channels give no result callback here, so the mission is credited as soon as the
        // channel is chosen, again except for long audio.
        if (!AlbumTypeChecker.isLongAudio(originSong.recognizeHash)) {
            ShareUtils.signShareMission();
            DailyTaskHelper.fetchDogTask(2, null);
        }
        return super.onOtherShareClick(shareItem);
    }

    @Override
    protected void onSinaShareCallback(Intent data, WbShareCallback mShareCallBack) {
        // The base handler runs first; the mission is then credited only when the Weibo response
        // code in the extras is 0, while codes 1 (cancel) and 2 (fail) are only logged.
        super.onSinaShareCallback(data, mShareCallBack);
        if (getWeiboShareHandler() == null || data == null) {
            return;
        }
        if (data.getExtras().getInt("_weibo_resp_errcode") == 0) {
            if (DebugLog.isEnabled()) {
                DebugLog.logD("sharelog", "onShareSinaCallBack: 分享成功");
            }
            ShareUtils.signShareMission();
            DailyTaskHelper.fetchDogTask(2, null);
        } else if (data.getExtras().getInt("_weibo_resp_errcode") == 1) {
            if (DebugLog.isEnabled()) {
                DebugLog.logD("sharelog", "onShareSinaCallBack: 分享取消");
            }
        } else if (data.getExtras().getInt("_weibo_resp_errcode") == 2) {
            if (DebugLog.isEnabled()) {
                DebugLog.logD("sharelog", "onShareSinaCallBack: 分享失败");
            }
        }
    }

    /**
     * Shared by the QQ and Qzone handlers; only onSuccess credits the mission and the daily task,
     * while cancel and fail do nothing.
     */
    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onSuccess() {
            if (DebugLog.isEnabled()) {
                DebugLog.logD("sharelog", "QQResponseCallback: 分享成功");
            }
            ShareUtils.signShareMission();
            DailyTaskHelper.fetchDogTask(2, null);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFail() {

        }
    };

    /**
     * Local mirror of the favorite state; refreshCollectState reads it from FavTagHelper, and
     * toggleLikeSong flips it without reading it again.
     */
    private boolean collected = false;

    /**
     * Records the share in SingerShareDao and TaskTipManager using file name, hash and mix id;
     * called on every share selection and on every click routed through handleClick.
     */
    private void reportSongShare() {
        if (originSong == null) {
            return;
        }
        SingerShareDao.syncInBackground(originSong.fileName, originSong.hashValue, originSong.mixId);
        TaskTipManager.setShareInfo(originSong.fileName, originSong.hashValue, originSong.mixId);
    }

    @Override
    protected View decorateContentView() {
        // setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded by 5dp while the bottom stays square; the bold-line
        // skin color is scaled to 0.8 alpha.
        View contentView = super.decorateContentView();
        final int radius = DisplayUtils.dip2px(5.0f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        gradientDrawable.setColor(CommentSkinColors.getSkinColorAlphaScaled(SkinColorType.BOLD_LINE, 0.8));
        contentView.setBackgroundDrawable(gradientDrawable);
        return contentView;
    }

    @Override
    protected View createContentView() {
        // The steps depend on their order: layoutShareCards needs contentView inflated first, and
        // the base buttons must exist in rootView before listeners are attached. contentView is
        // only inflated here; addContentToContainer attaches it later.
        rootView = createRootView(shareSong);
        refreshCollectState();
        bindCheckableView(rootView);
        contentView = LayoutInflater.from(activity).inflate(R.layout.i1, null);

        layoutShareCards();

        buyBtnBackground.setOnClickListener(this);
        songBuyBtn.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        rootView.findViewById(com.zaltatro.common.R.id.remix_player_delete_ll).setOnClickListener(this);
        rootView.findViewById(com.zaltatro.common.R.id.remix_player_add_to_playlist_ll).setOnClickListener(this);
        rootView.findViewById(com.zaltatro.common.R.id.remix_player_play_next_ll).setOnClickListener(this);
        return rootView;
    }

    /**
     * Swaps the collect icon and label between the collected and not-collected states; it only
     * checks buyBtnBackground for null, so songBuyBtn is expected to exist whenever that view
     * does.
     */
    private void updateCollectState(boolean collected) {
        if (buyBtnBackground != null) {
            buyBtnBackground.setImageResource(collected ? R.drawable.fdg : R.drawable.fdm);
            songBuyBtn.setText(collected ? "已收藏歌曲" : "收藏歌曲");
        }
    }

    private void refreshCollectState() {
        boolean collected = FavTagHelper.isFavorite(shareSong.hashValue, shareSong.mixId);
        this.collected = collected;
        updateCollectState(collected);
    }

    /**
     * All conditions must hold: server flag sv_cc_video_share_enable equal to 1, short-video mode
     * supported, and the panel opened from the player. In the foreground process the play content
     * mode must be 1 or 2; elsewhere PlayerSettings.channelMode must be Normal or Radio.
     */
    private boolean canShowCcVideoShare() {
        final boolean enabled = (ShortVideoSettings.getInt("sv_cc_video_share_enable", 0) == 1);
        return (enabled &&
                ContributeBtnManager.isSupportSvMode() &&
                isShareFromPlayer() &&
                (KGApplication.isForeProcess() ?
                        ((PlaybackServiceUtil.getPlayContentMode() == 1) ||
                                (PlaybackServiceUtil.getPlayContentMode() == 2)) :
                        ("Normal".equals(PlayerSettings.channelMode) ||
                                "Radio".equals(PlayerSettings.channelMode))));
    }

    /**
     * Sizes the card row in one of two ways, depending on whether the MV clip card is shown; with
     * no contentView it does nothing.
     */
    private void layoutShareCards() {
        if (contentView == null) {
            return;
        }
        View vCardA = contentView.findViewById(R.id.f9g);
        View vCardB = contentView.findViewById(R.id.f9h);
        TextView vTagNew = (TextView) contentView.findViewById(R.id.f9n);
        View vCardC = contentView.findViewById(R.id.f9o);
        View vCardD = contentView.findViewById(R.id.f9p);
        View vCcShare = contentView.findViewById(R.id.f9x);
        vCcShare.setOnClickListener(this);
        View vCardE = contentView.findViewById(R.id.f9y);
        View vCardF = contentView.findViewById(R.id.f9u);
        View vCardG = contentView.findViewById(R.id.f9v);

        // With MV share enabled, the MV card gets visible and its player and subscription are set
        // up before the sizes are applied.
        if (canShowCcVideoShare()) {
            vCcShare.setVisibility(View.VISIBLE);
            bindCcVideoViews(contentView);
            // layout for cc enabled
            final int padding = DisplayUtils.dip2px(12.0f);
            final int padding1 = DisplayUtils.dip2px(10.0f);
            // Screen width minus two outer and two inner paddings; for example, if dip2px gives 36
            // and 30 px on a 1080 px screen, w = 1080 - 72 - 60 = 948.
            final int w = (DisplayUtils.getScreenWidth(KGApplication.getContext()) - padding * 2 - padding1 * 2);
            // Each card is w / 2.7 wide and keeps a 123:168 aspect; with w = 948, wu = 351 and hu
            // = (int)(351 * 168 / 123) = 479.
            final int wu = (int) (w / 2.7f);
            int hu = (int) (wu * 168f / 123f);

            ViewUtils.setSize(vCardB, wu, hu);
            ViewUtils.setSize(vCardD, wu, hu);
            ViewUtils.setSize(vCardE, wu, hu);
            ViewUtils.setSize(vCardG, wu, hu);

            ViewUtils.setSize(vCardA, wu, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewUtils.setSize(vCardC, wu, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewUtils.setSize(vCcShare, wu, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewUtils.setSize(vCardF, wu, ViewGroup.LayoutParams.WRAP_CONTENT);

            ViewUtils.setMargins(vCardA, 12, 0, 0, 0);
            ViewUtils.setMargins(vCardC, 10, 0, 0, 0);
            ViewUtils.setMargins(vCardF, 10, 0, 10, 0);
            ViewUtils.setMargins(vCcShare, 0, 0, 12, 0);
        } else {
            vCcShare.setVisibility(View.GONE);
            // Without MV share, three cards split the width evenly; for example, if dip2px gives
            // 39 and 27 px on a 1080 px screen, w = (1080 - 78 - 54) / 3 = 316 and h = (int)(316 *
            // 146 / 110) = 419.
            final int padding = DisplayUtils.dip2px(13.0f);
            final int padding1 = DisplayUtils.dip2px(9.0f);
            int w = (DisplayUtils.getScreenWidth(KGApplication.getContext()) - padding * 2 - padding1 * 2) / 3;
            int h = (int) (w * 146f / 110f);

            ViewUtils.setSize(vCardB, w, h);
            ViewUtils.setSize(vCardD, w, h);
            ViewUtils.setSize(vCardG, w, h);

            ViewUtils.setSize(vCardA, w, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewUtils.setSize(vCardC, w, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewUtils.setSize(vCardF, w, ViewGroup.LayoutParams.WRAP_CONTENT);

            ViewUtils.setMargins(vCardA, 13, 0, 0, 0);
            ViewUtils.setMargins(vCardC, 9, 0, 9, 0);
            ViewUtils.setMargins(vCardF, 0, 0, 13, 0);

            // update tag style
            vTagNew.setTextSize(7);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vTagNew.getLayoutParams();
            lp.leftMargin = DisplayUtil.dip2px(getContext(), -10.0f);
            lp.width = DisplayUtil.dip2px(getContext(), 23.0f);
            lp.height = DisplayUtil.dip2px(getContext(), 11.0f);

            vTagNew.setLayoutParams(lp);
        }
    }

    /**
     * Binds the MV card and asks CcVideoShareHelper for a segment at the current playback
     * position. A non-null result loads the player and keeps the loading mask until the play view
     * is ready; null swaps in the no-MV view. Exposure is reported once up front and once more
     * with the outcome.
     */
    private void bindCcVideoViews(View contentView) {
        ccPlayerManager = (SvLoopPlayerManager) contentView.findViewById(R.id.f9z);
        ccShareCount = PreferenceUtils.getInt(KGCommonApplication.getContext(), prefKey, 0);
        ccHintView = contentView.findViewById(R.id.f_6);
        // After more than two launched MV shares (count 3), the hint view stays invisible.
        if (ccShareCount > 2) {
            ccHintView.setVisibility(View.INVISIBLE);
        }
        ccLoadingMask = contentView.findViewById(R.id.f_0);
        noCcView = contentView.findViewById(R.id.f_1);
        ccTipView = contentView.findViewById(R.id.f_3);
        collectText = (TextView) contentView.findViewById(R.id.f_5);
        ccFlipper = (ViewFlipper) contentView.findViewById(R.id.f_2);
        if (originSong != null) {
            ((TextView) contentView.findViewById(R.id.f_4)).setText(originSong.trackName);
        }

        currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper();

        ShareStatsReporter.reportShareExposure(null, currentMusic, getCurrentChunkId(), true, false);
        ccVideoSubscription = ccVideoHelper.getSegmentInfo(PlaybackServiceUtil.getCurKGMusicWrapper(), PlaybackServiceUtil.getCurrentPosition(), getCcVideoItem())
                .a(AndroidSchedulers.mainThread())
                .b(new Action1<SvCCSegmentVideoInfo>() {
                    @Override
                    public void call(SvCCSegmentVideoInfo info) {
                        if (info != null) {
                            ccFlipper.setVisibility(View.VISIBLE);
                            ccFlipper.setDisplayedChild(0);
                            ccPlayerManager.setDataSource(info);
                            // Start time and segment duration are cast to int before being passed
                            // as the loop range.
                            ccPlayerManager.setSegmentRange((int) info.getS_time(), (int) info.getSegmentDuration());
                            ccPlayerManager.setSvCCPlayCallback(
                                    new DelegatingPlayCallback<SvCCSegmentVideoInfo>() {
                                        @Override
                                        public boolean canAutoPlay() {
                                            // Autoplay follows the resumed flag, so a segment that
                                            // loads while the panel is paused waits for
                                            // onResumeShare.
                                            return resumed;
                                        }

                                        @Override
                                        public void onPlayViewReady(SvCCPlayView<SvCCSegmentVideoInfo> viewPort) {
                                            super.onPlayViewReady(viewPort);
                                            // Hiding the mask is posted to the player view's
                                            // queue, so it runs on the UI thread after the current
                                            // layout pass.
                                            ccPlayerManager.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ccLoadingMask.setVisibility(View.INVISIBLE);
                                                }
                                            });
                                        }
                                    }
                            );
                            ccPlayerManager.prepareAsync(true);

                            ShareStatsReporter.reportShareExposure(info, currentMusic, getCurrentChunkId(), false, true);

                        } else {
                            ccFlipper.setVisibility(View.GONE);
                            noCcView.setVisibility(View.VISIBLE);
                            ccPlayerManager.setVisibility(View.INVISIBLE);
                            collectText.setTextColor(activity.getResources().getColor(com.zaltatro.common.R.color.color_848484));

                            ShareStatsReporter.reportShareExposure(info, currentMusic, getCurrentChunkId(), false, false);
                        }
                    }
                });
        currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
    }

    /**
     * Returns the SvCCVideo passed in the extras under ShareCCVideoItem, or null when it is
     * missing or has another type.
     */
    private SvCCVideo getCcVideoItem() {
        if (extras != null && extras.get("ShareCCVideoItem") instanceof SvCCVideo) {
            return (SvCCVideo) extras.get("ShareCCVideoItem");
        }
        return null;
    }

    /**
     * False unless extras carry a Boolean ShareFromPlayer; canShowCcVideoShare requires it to be
     * true.
     */
    private boolean isShareFromPlayer() {
        if (extras != null && extras.get("ShareFromPlayer") instanceof Boolean) {
            return (Boolean) extras.get("ShareFromPlayer");
        }
        return false;
    }

    /**
     * Always uses the first segment, not the current index; returns an empty string when there are
     * no segments or the first one is invalid.
     */
    private String getCurrentChunkId() {
        ArrayList<SvCCSegmentVideoInfo> segments = ccVideoHelper.getSegmentInfos();
        if (segments == null || segments.isEmpty()) {
            return "";
        }
        SvCCSegmentVideoInfo segment = segments.get(0);
        if (!segment.isValid()) {
            return "";
        }
        return segment.getChunId();
    }

    /**
     * Keeps the checkable view bound but hidden; onShareItemSelected reads it only for being
     * non-null.
     */
    private void bindCheckableView(View view) {
        checkableView = (MZPerCheckableView) view.findViewById(com.zaltatro.common.R.id.mzpcv_checkable);
        checkableView.setVisibility(View.GONE);
    }

    @Override
    protected void initShareModules() {
        super.initShareModules();
        // The countersign config loads asynchronously; when it arrives it is stored for later
        // refresh events and applied to the share privacy item.
        countersignHelper.load(activity, null, new CountersignHelper.Callback() {
            @Override
            public void onLoaded(ShareConfig countersign) {
                shareConfig = countersign;
                applyShareConfig(countersign);
            }
        });
        // initViews reads contentView, so createContentView must have run before this method.
        initViews();
        addContentToContainer();
    }

    /**
     * Binds the preview views, starts the title animation, and creates the share panel whose
     * listener drives the lyric-video, loading and poster states; prepare() is called only after
     * every listener is attached.
     */
    private void initViews() {
        generateFlipper = (ViewFlipper) contentView.findViewById(R.id.f9r);
        // preview views
        LyricPosterView presenter = (LyricPosterView) contentView.findViewById(R.id.f9v);
        TextView hintText = (TextView) contentView.findViewById(R.id.f9w);
        View generateBtn = contentView.findViewById(R.id.f9o);
        cardContainer = (RoundCornerLayout) contentView.findViewById(R.id.f9p);
        coverBackground = (ImageView) contentView.findViewById(R.id.f9q);
        titleText = (AmazingTextView) contentView.findViewById(R.id.f9s);
        shareHeaderView = contentView.findViewById(R.id.elj);

        View countersignBtn = contentView.findViewById(R.id.f9g);
        lyricContainer = (RoundCornerLayout) contentView.findViewById(R.id.f9h);
        coverImage = (ImageView) contentView.findViewById(R.id.f9i);
        placeholderView = contentView.findViewById(R.id.f9j);
        loadingView = (CommonLoadingView) contentView.findViewById(R.id.f9k);
        newTagView = contentView.findViewById(R.id.f9n);
        lyricEmptyView = (LinearLayout) contentView.findViewById(R.id.f9l);
        errorText = (TextView) contentView.findViewById(R.id.f9m);
        countersignBtn.setOnClickListener(this);

        showNewTagIfNeeded();
        setupTitleText();

        View selectBtn = contentView.findViewById(R.id.f9u);

        sharePanel = new LyricSharePanel(activity, originSong, presenter, hintText, new LyricSharePanel.PanelListener() {
            @Override
            public void onLyricLoaded(LyricInfo info) {
                // Offline, the lyric is discarded, so videoEnabled stays false and the lyric-video
                // card keeps ignoring clicks.
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showNetworkErrorToast(getContext());
                    return;
                }
                lyricInfo = info;
                videoEnabled = true;
                materialHelper.setLyricInfo2(info);
                // The effect plugin is only loaded on API 21 or higher; materials are fetched once
                // the plugin reports ready, so on older systems materialReady never becomes true.
                if (Build.VERSION.SDK_INT >= 21) {
                    SvPluginUtil.getInstance().loadPlugin(new SvPluginUtil.PluginLoadCallback() {
                        @Override
                        public void onPrepared() {
                            if (DebugLog.DEBUG) {
                                DebugLog.logD(TAG, "SVPluginUtil-->onPluginComplete: ");
                            }
                        }

                        @Override
                        public void onReady() {
                            if (DebugLog.DEBUG) {
                                DebugLog.logD(TAG, "SVPluginUtil-->onSoLoadComplete: ");
                            }
                            effectVideoHelper.fetchMaterials();
                        }

                        @Override
                        public void onError(String msg) {
                            if (DebugLog.DEBUG) {
                                DebugLog.logE(TAG, "SVPluginUtil-->onFailed: msg=" + msg);
                            }
                        }
                    });
                }
                addContentToContainer();
            }

            @Override
            public void onLoadFinished() {
                contentReady = true;
                addContentToContainer();
            }

            @Override
            public void onPosterStart() {
                if (activity != null) {
                    activity.showProgressDialog(false);
                }
            }

            @Override
            public void onPosterResult(int state, boolean success) {
                if (activity != null) {
                    activity.dismissProgressDialog();
                }
                // Only state 0 is handled: success refreshes the panel and closes the dialog,
                // failure shows an unsupported-song toast.
                if (state == 0) {
                    if (success) {
                        sharePanel.refresh();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        ToastUtils.show(activity, "该歌曲暂不支持制作歌词海报");
                    }
                }
            }
        });

        selectBtn.setOnClickListener(this);
        generateBtn.setOnClickListener(this);
        sharePanel.prepare();
    }

    /**
     * The new tag shows while the stored count is 0, 1 or 2; startLyricEffect adds one per start,
     * so after three lyric-video starts the tag stays hidden.
     */
    private void showNewTagIfNeeded() {
        final SharedPreferences sharedPreferences = KGCommonApplication.getContext().getSharedPreferences("lyrics_video", 0);
        final int count = sharedPreferences.getInt("lyrics_effect_new_tag_count", 0);
        if (count > 2) return;
        newTagView.setVisibility(View.VISIBLE);
    }

    /**
     * The title alternates between track and artist name: each time the text animation ends, the
     * runnable flips showingAltTitle, sets the other text and restarts the animation.
     */
    private void setupTitleText() {
        final String title = originSong.trackName;
        final String altTitle = originSong.artistName;
        showingAltTitle = false;
        titleText.setText(title);
        titleText.setAnimation(new TextAnimationListener());
        titleText.setEndRunnable(new Runnable() {
            @Override
            public void run() {
                showingAltTitle = !showingAltTitle;
                titleText.setText(showingAltTitle ? altTitle : title);
                titleText.startAnimation();
            }
        });
    }

    /**
     * Safe to call from initShareModules, onLyricLoaded and onLoadFinished, because only the first
     * call adds the view; rootView must be a ViewGroup for the cast below.
     */
    private void addContentToContainer() {
        if (contentAdded) {
            return;
        }
        contentAdded = true;
        if (dialog != null) {// 分割线高度改成0.5dp
            View view = dialog.findViewById(R.id.b63);
            if (view != null) {
                ViewUtils.setSize(view, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(0.5f));
            }
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup) rootView).addView(contentView, lp);
    }

    /**
     * Hides the loading view and, given a lyric, creates the effect view through reflection from
     * the first material's mode and directory, where the path is effectMaterialDir/id/. It also
     * loads that material's cover. An empty or null list shows the empty state instead.
     */
    private void setupLyricEffectView(List<LyricsVideoProtocol.MaterialInfo> materials) {
        loadingView.setVisibility(View.GONE);

        final LyricInfo info = lyricInfo;

        boolean hadLoad = SvPluginUtil.getInstance().isPluginReady();
        if (hadLoad && DebugLog.DEBUG) {
            DebugLog.logD(TAG, "setupLyricEffectView: hadLoad");
        }

        if (info != null) {
            //显示歌词特效
            boolean isShow = materials != null && materials.size() > 0;
            if (isShow) {
                try {
                    lyricVideoView = (ILyricVideoView) Class.forName("com.zaltatro.lyricvideoeffect.LyricVideoImplViewWrapper").
                            getConstructor(Context.class).newInstance(getContext());
                    String root = LyricsVideoPaths.effectMaterialDir + File.separator +
                            materials.get(0).id + File.separator;
                    lyricVideoView.setLyricEffectAndPlay(materials.get(0).mode,
                            root, info.lyricData);
                    // The cover and placeholder stay visible until the effect view reports its
                    // first rendered frame.
                    lyricVideoView.setOnRenderStartListener(new ILyricVideoView.OnLVRenderStartListener() {
                        @Override
                        public void onRenderStart() {
                            coverImage.setVisibility(View.GONE);
                            placeholderView.setVisibility(View.GONE);
                        }
                    });
                    // Inserted at index 0, so the effect view sits below the container's other
                    // children.
                    lyricContainer.addView(lyricVideoView.getView(), 0);
                    com.bumptech.glide.g_2.a(getActivity()).a(materials.get(0).cover).c().a(coverImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                lyricEmptyView.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.GONE);
                errorText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
            }
        }
    }

    /**
     * A WeChat share completion credits the share mission and daily task, as the other channels
     * do.
     */
    public void onEventMainThread(WXShareCompleteEvent event) {
        if (event != null) {
            ShareUtils.signShareMission();
            DailyTaskHelper.fetchDogTask(2, null);
        }
    }

    public void onEventMainThread(CountersignDismissEvent event) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Reapplies the last stored countersign config; if it has not loaded yet, the null config sets
     * the privacy position to 0.
     */
    public void onEventMainThread(CountersignRefreshEvent event) {
        if (event != null) {
            applyShareConfig(shareConfig);
        }
    }

    public void onEventMainThread(AvatarDisplayEvent event) {
        if (DebugLog.DEBUG) {
            DebugLog.logD("avatarlog", "FullAvatarDisplayEvent " + event.getUserId());
        }
        // Only reacts while the dialog is showing and the event's user id equals
        // originSong.fileName; a panel that is not ready yet is reset and started again.
        if (dialog != null && dialog.isShowing() && TextUtils.equals(event.getUserId(), originSong.fileName)) {
            if (sharePanel != null && !sharePanel.isReady()) {
                sharePanel.reset();
                sharePanel.start();
            }
        }
    }

    public void onEventMainThread(AvatarTaskDoneEvent event) {
        if (DebugLog.DEBUG) {
            DebugLog.logD("avatarlog", "FullAvatarTaskDoneEvent " + event.getUserId());
        }
        if (dialog != null && dialog.isShowing() && TextUtils.equals(event.getUserId(), originSong.fileName)) {
            if (sharePanel != null && !sharePanel.isReady()) {
                sharePanel.reset();
                sharePanel.start();
            }
        }
    }

    @Override
    protected ShareDialog createPlaylistDialog() {
        // Stores the base dialog in the inherited dialog field, hides two of its views and darkens
        // its background to #363636.
        dialog = super.createPlaylistDialog();
        dialog.findViewById(R.id.yt).setVisibility(View.GONE);
        dialog.findViewById(R.id.dxa).setVisibility(View.GONE);
        dialog.findViewById(R.id.b1s).setBackgroundColor(Color.parseColor("#363636"));
        return dialog;

    }

    /**
     * Routes every click wired by this delegate by view id, recording the song share first.
     */
    public void handleClick(final View clicked) {
        reportSongShare();
        switch (clicked.getId()) {
            case R.id.f9g:
                // The lyric-video card checks in order: lyric loaded, online, a one-second
                // throttle, API 21, a lyric present, and supported lyric words. If the plugin or
                // materials are not ready, pendingLyricVideo is set so the materials callback
                // starts the flow later.
                if (!videoEnabled) return;
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showNetworkErrorToast(getContext());
                    return;
                }
                if (!ClickThrottle.allowClickAfter1s()) return;
                if (Build.VERSION.SDK_INT < 21) {
                    ToastUtils.show(getContext(), "安卓 5.0 以下系统不支持该功能");
                    return;
                }
                if (lyricInfo == null) {
                    ToastUtils.show(getContext(), "该歌曲暂不支持制作视频");
                    return;
                }
                if (this.lyricInfo != null && this.lyricInfo.lyricData != null && LyricsAlbumView.isUnsupported(this.lyricInfo.lyricData.getWords())) {
                    ToastUtils.show(getContext(), "该歌曲暂不支持制作视频");
                    return;
                }
                if (!SvPluginUtil.getInstance().isPluginReady()) {
                    pendingLyricVideo = true;
                    ToastUtils.show(getContext(), "插件加载中，请稍后");
                    return;
                }

                // When the plugin is ready but materials are still downloading, the loading view
                // is shown and the tap waits in pendingLyricVideo.
                if (!materialReady) {
                    pendingLyricVideo = true;
                    loadingView.setVisibility(View.VISIBLE);
                    ToastUtils.show(getContext(), "正在下载素材中");
                    return;
                }

                StatisticsReporter.onEvent(new StatisticsEvent(getActivity(), EasyTraceKeys.LYRIC_VIDEO_CLICK));
                startLyricEffect();
                break;
            case R.id.f9o:
                StatisticsReporter.onEvent(EasyTraceEvent.MUSIC_ALBUM_CLICK);

                // The MV-share click event is logged with position "1" for this card and "3" for
                // the poster card, and "2" or "1" for long or normal audio.
                if (canShowCcVideoShare()) {
                    UmsAgent.onEventWithThreeParams(activity, "fx_sv_songplay_cc_share_click", "", (PlayerSettings.isLongAudio() ? "2" : "1"), "", "1");
                }

                if (Build.VERSION.SDK_INT < 21) {
                    ToastUtils.show(getContext(), "安卓 5.0 以下系统不支持该功能");
                    return;
                }
                // The music album (mode 2) only starts when the MUSIC_ALBUM_SWITCH config is "1".
                if ("1".equals(ConfigManager.getInstance().getString(ConfigKeys.MUSIC_ALBUM_SWITCH))) {
                    requestVideoGeneration(2);
                } else {
                    ToastUtils.show(getContext(), "音乐影集功能正在优化，敬请期待");
                }

                break;
            case R.id.f9u:
                openLyricPoster();

                if (canShowCcVideoShare()) {
                    UmsAgent.onEventWithThreeParams(activity, "fx_sv_songplay_cc_share_click", "", (PlayerSettings.isLongAudio() ? "2" : "1"), "", "3");
                }

                break;
            case R.id.f9x:
                if (!ClickThrottle.allowClickAfter1s()) {
                    return;
                }
                startCcVideoShare();
                break;
            case com.zaltatro.common.R.id.remix_player_like:
            case com.zaltatro.common.R.id.share_collect_song_tv: {
                // The favorite state is read before toggling, so b is the state before the click:
                // true means this click uncollects.
                boolean b = FavTagHelper.isFavorite(originSong.hashValue, originSong.mixId);
                toggleLikeSong();
                if (b) {
                    onSongUncollected();
                    TraceReporter.reportSource(RemixStatEvent.SONG_LIST_COLLECT_CANCEL_CLICK, "3");
                } else {
                    TraceReporter.reportSource(RemixStatEvent.SONG_LIST_COLLECT_ICON_CLICK, "3");
                }
                break;
            }
            // Removes the matching cache entry, then closes the dialog.
            case com.zaltatro.common.R.id.remix_player_delete_ll: {
                deleteLocalSong();
                dismissDialog();
            }
            break;
            case com.zaltatro.common.R.id.remix_player_add_to_playlist_ll:
                TraceReporter.reportMixSong(RemixStatEvent.PLAY_SHARE_DIALOG_ADD_SONG_LIST_CLICK,
                        shareSong.mixId + "", shareSong.hashValue, shareSong.audioId + "");
                // Adding to a playlist needs a login; otherwise the login page opens and the
                // dialog closes.
                if (!UserPrefs.isLogin()) {
                    NavigationUtils.startLoginFragment(getContext(), "播放");
                    dismissDialog();
                } else {
                    KGMusic music = KGMusic.fromShareSong(shareSong);
                    new AddToPlaylistSheet(getActivity(), music).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks for the first cache entry whose song key equals originSong.playCount and deletes only
     * that one.
     */
    private void deleteLocalSong() {
        List<CacheEntry> cacheEntries = DownloadCacheDao.getAll();
        for (CacheEntry cacheEntry : cacheEntries) {
            if (cacheEntry.getSongKey() == originSong.playCount) {
                //取消下载
                DownloadCacheDao.delete(cacheEntry.getId());
                break;
            }
        }
    }

    /**
     * Ignores rapid repeat clicks and sends logged-out users to login. It toggles the favorite
     * through FavTagHelper using the top fragment's page key and the current source tag, then
     * flips the local flag instead of reading the state again.
     */
    private void toggleLikeSong() {
        if (com.zaltatro.android.app.remixflutter.bridge2.ClickThrottle.isRapidClick()) {
            return;
        }
        if (!UserPrefs.isLogin()) {
            NavigationUtils.startLoginFragment(getContext(), "播放");
            dismissDialog();
            return;
        }
        KGMusic music = KGMusic.fromShareSong(shareSong);

        FavTagHelper.FavTagInfo tag = new FavTagHelper.FavTagInfo(FragmentLauncher.getTopFragment().getPageKey(), music, "d", PlaybackHelper.getSourceTag());
        FavTagHelper.getInstance().toggleFav(tag.getPageKey(), tag.getMusic(), tag.getType(), tag.getSource());

        collected = !collected;
        updateCollectState(collected);
    }

    private void startLyricEffect() {
        // LYRIC_VIDEO_SWITCH defaults to 1, so the feature is on unless the config sets another
        // value.
        final boolean enable = ConfigManager.getInstance().getInt(ConfigKeys.LYRIC_VIDEO_SWITCH, 1) == 1;

        if (enable) {
            final SharedPreferences sharedPreferences = KGCommonApplication.getContext().getSharedPreferences("lyrics_video", 0);
            final int count = sharedPreferences.getInt("lyrics_effect_new_tag_count", 0);
            // The counter has no upper bound; showNewTagIfNeeded only checks whether it has passed
            // 2.
            sharedPreferences.edit().putInt("lyrics_effect_new_tag_count", count + 1).apply();
            requestVideoGeneration(1);
        } else {
            ToastUtils.show(getContext(), "歌词视频功能正在优化，敬请期待");
        }
    }

    /**
     * Reports the click, checks the network, and prepares the share source. It then launches the
     * MV share screen, or explains why it cannot start.
     */
    private void startCcVideoShare() {
        ArrayList<SvCCSegmentVideoInfo> segments = ccVideoHelper.getSegmentInfos();
        if (segments != null && !segments.isEmpty()) {
            final int segmentIndex = ccVideoHelper.getCurrentIndex();
            // The clicked segment is reported only when the current index is within the list;
            // otherwise null is reported.
            ShareStatsReporter.reportShareClick(segmentIndex > -1 && segmentIndex < ccVideoHelper.getSegmentInfos().size() ? ccVideoHelper.getSegmentInfos().get(ccVideoHelper.getCurrentIndex()) : null, currentMusic, getCurrentChunkId());
        }

        if (!KtvLoginChecker.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(activity, "请检查网络连接");
            return;
        }

        if (currentMusic != null &&
                originSong != null &&
                ccVideoHelper.getSegmentInfos() != null &&
                !ccVideoHelper.getSegmentInfos().isEmpty()) {
            // Requires the current music, the song and at least one segment; while the helper is
            // still preparing, the user is asked to wait.
            if (ccVideoHelper.isPreparing()) {
                ToastUtils.show(activity, "正在加载音乐，请稍后");
                return;
            }
            // The current time in milliseconds serves as the session key; it names the
            // CcVideoPaths and later keys the cached segments and song for the share activity.
            final String sessionKey = "" + System.currentTimeMillis();
            CcVideoPaths paths = new CcVideoPaths(sessionKey);

            ccFlipper.setVisibility(View.VISIBLE);
            // Child 1 of the flipper stays shown while prepareShare runs; the result switches back
            // to child 0.
            ccFlipper.setDisplayedChild(1);

            ccShareSubscription = ccVideoHelper.prepareShare(activity, currentMusic, originSong, paths)
                    .a(AndroidSchedulers.mainThread())
                    .b(new Action1<String>() {
                        @Override
                        public void call(String srcPath) {
                            ccFlipper.setDisplayedChild(0);
                            if (!UserPrefs.isVerticalMvSupported()) {
                                ToastUtils.show(activity, "暂不支持竖屏MV分享");
                            } else if (!currentMusic.isListenPart() && TextUtils.isEmpty(srcPath)) {
                                ToastUtils.show(activity, "暂不支持竖屏MV分享");
                            } else {
                                launchCcShare(srcPath, ccVideoHelper.isSongDownloaded(), currentMusic.isListenPart(), sessionKey);
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
        } else {
            // With no segments, the toast distinguishes still loading from no MV available, and
            // only the second case reports a load failure.
            if (ccVideoHelper.isLoading()) {
                ToastUtils.show(activity, "正在加载，请稍后重试");
            } else {
                ToastUtils.show(activity, "暂时没有竖屏MV，无法分享");

                ShareStatsReporter.reportShareLoadFail(currentMusic);
            }
        }
    }

    /**
     * Needs a valid first segment; its chunk and video ids are written into originSong.shareText
     * and shareLink. Segments and song are cached under the session key, and the share activity
     * starts with request code 300 and the current and target indices.
     */
    private void launchCcShare(String srcPath, boolean downloadFee, boolean listenPart, String sessionKey) {
        ArrayList<SvCCSegmentVideoInfo> segmentInfos = ccVideoHelper.getSegmentInfos();
        if (segmentInfos != null && !segmentInfos.isEmpty()) {
            SvCCSegmentVideoInfo segmentVideoInfo = segmentInfos.get(0);
            if (!segmentVideoInfo.isValid()){
                return;
            }
            originSong.shareText = segmentVideoInfo.getChunId();
            originSong.shareLink = segmentVideoInfo.getVideo_id();
            SegmentShareCache.putSegments(sessionKey, segmentInfos);
            SegmentShareCache.putShareSong(sessionKey, originSong);

            Intent intent = new Intent(getContext(), CCVideoShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key_cc_session_key", sessionKey);
            bundle.putInt("key_cc_segment_index", ccVideoHelper.getCurrentIndex());
            bundle.putInt("key_cc_climax_index", ccVideoHelper.getTargetIndex());
            bundle.putString("key_cc_music_path", srcPath);
            bundle.putBoolean("key_cc_music_download_fee", downloadFee);
            bundle.putBoolean("key_cc_music_listen_part", listenPart);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 300);

            // The stored count stops at 3; for example, going from 2 to 3 saves 3 and hides the
            // hint.
            if (ccShareCount < 3) {
                ccShareCount += 1;
                PreferenceUtils.putInt(KGCommonApplication.getContext(), prefKey, ccShareCount);
            }
            if (ccShareCount > 2) {
                ccHintView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; the dialog closes only when the request-300 MV share asks for
        // it through close_parent.
        if (resultCode == -1 && requestCode == 300
                && data != null && data.getBooleanExtra("close_parent", false)) {
            dismissDialog();
        }
    }

    /**
     * Mode 1 is the lyric-effect video and mode 2 the music album. After teardown or a failed
     * environment check nothing happens; otherwise storage read and write permissions are
     * requested, and a denial only shows a toast.
     */
    private void requestVideoGeneration(final int mode) {
        if (destroyed) {
            return;
        }

        if (!LyricsVideoJumper.checkEnvironment(getActivity())) return;

        KGPermission.with(getActivity()).runtime().permission(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"
        ).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                FxToastUtils.showTextWithDuration(getActivity(), "没有存储权限", 0);
            }
        }).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                prepareVideoGeneration(mode);
            }
        }).start();
    }

    /**
     * Shows the progress state for the mode, checks on the io scheduler whether the song supports
     * video generation, and handles the answer on the main thread. Unsupported songs restore the
     * UI and show a mode-specific toast.
     */
    private void prepareVideoGeneration(final int mode) {
        if (mode == 2) {
            generateFlipper.setDisplayedChild(1);
        } else if (mode == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        rx.e_2.a(originSong).d(new Func1<ShareSong, Boolean>() {
            @Override
            public Boolean call(ShareSong song) {
                return LyricsVideoJumper.isSupported(song.hashValue, song.mixId);
            }
        }).b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .b(new RequestSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            loadLyricConfig(mode);
                        } else {
                            if (mode == 2) {
                                ToastUtils.show(getActivity(), "该歌曲暂不支持制作音乐影集");
                                generateFlipper.setDisplayedChild(0);
                            } else if (mode == 1) {
                                ToastUtils.show(getActivity(), "该歌曲暂不支持制作视频");
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Loads the song's lyric video config and opens the album activity (mode 2) or the effect
     * video activity (mode 1) on the main thread; a teardown that happens first stops it here or
     * in the posted runnable.
     */
    private void loadLyricConfig(final int mode) {
        if (destroyed) {
            return;
        }
        lyricEffectLoader = new SongElementLoader(originSong, null, new SongElementLoader.LoaderCallback() {
            @Override
            public void onProgress(ShareSong song, float progress) {
            }

            @Override
            public void onLyricsReady(final LyricsVideoConfig config) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) return;
                        generateFlipper.setDisplayedChild(0);
                        // A cover URL ending in "flac" is refused with an unsupported-format toast
                        // before either activity starts.
                        boolean isFlac = config.getCoverUrl().endsWith("flac");
                        if (isFlac) {
                            ToastUtils.show(getActivity(), "暂不支持该音频格式");
                        } else {
                            if (mode == 2) {
                                LyricsAlbumActivity.start(getActivity(), config);
                            } else if (mode == 1) {
                                if (materials == null) {
                                    return;
                                }
                                LyricVideoLyricHelper lyricHelper = new LyricVideoLyricHelper(getActivity());
                                lyricHelper.loadLyric(config.getName());
                                // Mode 1 loads the lyric by the config name and starts the effect
                                // activity only when the name is non-empty and lyric data was
                                // found.
                                if (!TextUtils.isEmpty(config.getName()) && lyricHelper.getLyricData() != null) {
                                    LyricEffectVideoActivity.start(getActivity(), config, new Gson().toJson(materials));
                                } else {
                                    ToastUtils.show(getActivity(), "该歌曲暂不支持制作视频");
                                }
                            }
                        }
                    }
                });

                // This dismissal runs in the callback itself right after posting, not inside the
                // runnable, so the dialog can close before the activity starts.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        lyricEffectLoader.loadLyrics(true, materialHelper);
    }

    /**
     * Logs a poster click with album id and hash, then opens the poster panel only when both the
     * network check and the online check pass.
     */
    private void openLyricPoster() {
        if (originSong != null) {
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                    EasyTraceEvent.LYRIC_POSTER_CLICK).setExtra("scid_albumid", String.valueOf(originSong.getAlbumId())).setSh(originSong.hashValue).setSvar1("分享面板"));
        }

        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkErrorToast(getContext());
            return;
        }

        if (sharePanel != null) {
            sharePanel.open(0);
        }
    }

    @Override
    public void onViewCreated(Bundle b) {
        super.onViewCreated(b);
        // The registration check keeps repeated view creation from registering this delegate twice
        // on EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ensureLyricResources();
        // Resets the per-session flags before registering the receiver, so earlier state cannot
        // leak into this view.
        waitForSongCache = false;
        videoEnabled = false;
        destroyed = false;
        registerCompleteReceiver();
    }

    @Override
    public void onResumeShare() {
        super.onResumeShare();
        // Marking resumed before startPlay lets canAutoPlay agree with the playback that starts
        // here; an exposure trace is reported on each resume.
        resumed = true;
        if (ccPlayerManager != null) {
            ccPlayerManager.setPause(false);
            ccPlayerManager.startPlay();
        }

        if (lyricVideoView != null) {
            lyricVideoView.start();
        }
        TraceReporter.reportMixSong(RemixStatEvent.PLAY_SHARE_DIALOG_EXPOSE,
                shareSong.mixId + "", shareSong.hashValue, shareSong.audioId + "");
    }

    /**
     * Makes the default lyric-video resources available. Without storage permission, or with the
     * directory already present, it does nothing. A downloaded zip is unzipped in the background;
     * otherwise the zip URL is requested, downloaded, and unzipped when the download succeeds.
     */
    private void ensureLyricResources() {
        final boolean hasPermissions = KGPermission.hasPermissions(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        if (!hasPermissions) return;
        final File root = new File(LyricsVideoPaths.defaultResDir);
        if (root.exists()) {
            return;
        }

        final KGFile zipFile = DownloadManager2.getFileByKey(LyricsVideoProtocol.zipKey);
        if (zipFile != null && !TextUtils.isEmpty(zipFile.getFilePath())) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZipUtil.unzip(new File(zipFile.getFilePath()), LyricsVideoPaths.defaultResDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed unzip deletes the partial directory, so a later call finds no
                        // directory and tries again.
                        FileUtils2.deleteFile(LyricsVideoPaths.defaultResDir, 0);
                    }
                }
            });
            return;
        }

        Subscription subscription = LyricsVideoProtocol.requestResource().b(Schedulers.io()).a(Schedulers.io())
                .b(new RequestSubscriber<LyricsVideoProtocol.CommonResult>() {
                    @Override
                    public void onNext(final LyricsVideoProtocol.CommonResult result) {
                        // The URL becomes the static zipKey, so a later call can find the
                        // downloaded file through DownloadManager2.getFileByKey and skip the
                        // request.
                        LyricsVideoProtocol.zipKey = result.data;

                        KGFile zipFile = new KGFile();
                        zipFile.setDownloadUrl(result.data);
                        zipFile.setFileKey(result.data);
                        zipFile.setSavePath(LyricsVideoPaths.defaultResZipPath);
                        DownloadManager2.download(zipFile, LyricsVideoProtocol.downloadSource, true, false);

                        DownloadManager2.addListener(LyricsVideoProtocol.downloadSource.getKey(),
                                new DownloadStateListener() {
                                    @Override
                                    public void onStateChanged(long taskId, final KGDownloadingInfo info, int updateFlag) throws RemoteException {
                                        // Only the success state for this exact file key triggers
                                        // unzipping; permissions are checked again because they
                                        // may have changed during the download.
                                        if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED && info.getFileKey().equals(result.data)) {
                                            // 素材包下载完成后解压
                                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    boolean hasPermissions1 = KGPermission.hasPermissions(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
                                                    if (hasPermissions1) {
                                                        try {
                                                            ZipUtil.unzip(new File(info.getFilePath()), LyricsVideoPaths.defaultResDir);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            FileUtils2.deleteFile(LyricsVideoPaths.defaultResDir, 0);
                                                        }
                                                    }
                                                }
                                            });

                                        }
                                    }

                                    @Override
                                    public void onProgressChanged(long taskId, KGDownloadingInfo info) throws RemoteException {
                                    }
                                }, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
        // Held by the shared SubscriptionManager instance, whose release in onDestroyShare also
        // ends this request.
        SubscriptionManager.getInstance().add(subscription);
    }

    @Override
    public void onPauseShare() {
        super.onPauseShare();

        // Clearing resumed stops autoplay, cancels a running lyric config load, and pauses both
        // the MV player and the effect view.
        resumed = false;
        if (lyricEffectLoader != null) {
            lyricEffectLoader.cancel();
        }

        if (ccPlayerManager != null) {
            ccPlayerManager.setPause(true);
            ccPlayerManager.pausePlayback();
        }

        if (lyricVideoView != null) {
            lyricVideoView.pause();
        }
    }


    @Override
    public void onStartPreview() {
        super.onStartPreview();

        // The thumbnail is used only when the file exists and storage permission is granted;
        // otherwise the default player background is shown. The tag records which image source was
        // used.
        final boolean thumbExists = new File(LyricsVideoPaths.defaultVideoThumbPath).exists();
        final boolean hasPermissions = KGPermission.hasPermissions(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        final boolean hasThumb = thumbExists && hasPermissions;
        final Object model = hasThumb ? LyricsVideoPaths.defaultVideoThumbPath : Integer.valueOf(R.drawable.skin_player_bg);

        com.bumptech.glide.g_2.a(getActivity()).a(model).c().a(coverBackground);
        coverBackground.setTag(hasThumb ? "thumb" : "whale");

        // With a default video file present, a looping video view is inserted below the card's
        // other children, and the cover hides on the first rendered frame.
        final boolean exists = new File(LyricsVideoPaths.defaultVideoFilePath).exists();
        if (!exists) return;

        bgVideo = new VideoTextureView(getContext());
        cardContainer.addView(bgVideo, 0);
        bgVideo.setDataSource(LyricsVideoPaths.defaultVideoFilePath);
        bgVideo.setOnRenderStartRunnable(new Runnable() {
            @Override
            public void run() {
                coverBackground.setVisibility(View.GONE);
            }
        });
        bgVideo.setScaleType(0);
        bgVideo.setLooping(true);
        bgVideo.start();
    }

    @Override
    public void releaseVideoView() {
        super.releaseVideoView();
        // Stops, detaches and releases the background video, then clears the field so a second
        // call does nothing.
        if (bgVideo != null) {
            bgVideo.stop();
            cardContainer.removeView(bgVideo);
            bgVideo.release();
            bgVideo = null;
        }
    }

    @Override
    public void onDestroyShare() {
        super.onDestroyShare();
        // destroyed is set first, so callbacks still in flight (materials, support check, lyric
        // config) return without touching views.
        destroyed = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (countersignHelper != null) {
            countersignHelper.release();
        }
        if (sharePanel != null) {
            sharePanel.release();
        }
        if (titleText != null) {
            titleText.stopAnimation();
        }
        if (playerHelper != null) {
            playerHelper.release();
        }
        if (ccPlayerManager != null) {
            ccPlayerManager.pause();
        }
        if (effectVideoHelper != null) {
            effectVideoHelper.cancel();
        }
        // 移除动态插件回调
        SvPluginUtil.getInstance().clearCallback();
        SubscriptionManager.getInstance().release();
        BroadcastHelper.unregisterLocalReceiver(completeReceiver);
        RxUtils.unsubscribeAll(avatarSubscription, liveSubscription);
        RxUtils.unsubscribeAll(ccVideoSubscription, ccShareSubscription);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resumes Flutter callbacks, then removes and releases the effect view before the base
        // dismiss logic runs.
        FlutterContainerFragment.resumeFlutterCallbacks();
        if (lyricVideoView != null) {
            lyricContainer.removeView(lyricVideoView.getView());
            lyricVideoView.release();
        }
        super.onDismiss(dialog);
    }

    /**
     * Sets the position on the first share item of type 1 and refreshes the list. Position 2 also
     * marks originSong.isDeleted; for example, pos 2 sets it true and pos 1 or 0 sets it false.
     */
    public void updateSharePrivacy(int pos) {
        if (adapter != null && CollectionUtils.isNotEmpty(adapter.items)) {
            for (ShareItem item : adapter.items) {
                if (item.getType() == 1) {
                    item.setPosition(pos);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        if (originSong != null) {
            originSong.isDeleted = (pos == 2);
        }
    }

    public void applyShareConfig(ShareConfig config) {
        // Config type 1 maps privacy mode 0 to position 2 and any other mode to 1; a null config
        // or another type gives position 0.
        if (config != null && config.type == 1) {
            updateSharePrivacy(SettingPreferences.getInstance().getSharePrivacyMode() == 0 ? 2 : 1);
        } else {
            updateSharePrivacy(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Failures in click data collection are swallowed, so the click is still handled.
        try {
            DataCollector.getInstance().onClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }
}
