/*
 * Shows a full-screen preview for sharing a song's video segments, with a clip page and a poster
 * page in a swipeable pager. The song and segment list come from SegmentShareCache under the
 * session key in the arguments. The chosen segment index, display mode and save state live here
 * and reach the child page fragments through loops over pageFragments. Tapping a share target
 * either renders a poster image through ShareImageBuilder or exports merged video through
 * CcVideoShareExporter, and performShare then dispatches by item type to the matching sender. A
 * network and play-state receiver is registered on resume and dropped on pause, and the cache
 * entries and subscriptions are freed once the activity finishes.
 */
package com.zaltatro.android.share.ccvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.chat.ChatCCVideoData;
import com.zaltatro.android.app.fanxing.classify.convert.ClickThrottle;
import com.zaltatro.android.app.msgchat.bean.CCVideoInfo;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.fragment.ShortVideoBaseFragment;
import com.zaltatro.android.app.player.shortvideo.report.VideoTypeHelper;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.AlbumTypeChecker;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.localmusic.match.LocalMusicMatcher;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.netmusic.discovery.dailybills.MiniAppStackManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.remix.wxapi.WXEntryActivity;
import com.zaltatro.android.share.ccvideo.adapter.CCVideoSegmentAdapter;
import com.zaltatro.android.share.ccvideo.entity.AuthorInfo;
import com.zaltatro.android.share.ccvideo.model.SegmentIndex;
import com.zaltatro.android.share.ccvideo.export.CcVideoShareExporter;
import com.zaltatro.android.share.ccvideo.export.DialogHelper;
import com.zaltatro.android.share.ccvideo.export.SegmentShareCache;
import com.zaltatro.android.share.ccvideo.export.ShareImageBuilder;
import com.zaltatro.android.share.ccvideo.export.ShareStatsReporter;
import com.zaltatro.android.userCenter.ShareFriendListFragment;
import com.zaltatro.android.wxapi.WeiXinShareHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.share.ShareTextBuilder;
import com.zaltatro.common.share.model.ShareDialog;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.share.ui.ShareItemAdapter2;
import com.zaltatro.common.sharev2.model.ShareParams;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.AppInstallChecker;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.fanxing.shortvideo.musiccollection.BackPressHandler;
import com.zaltatro.fanxing.util.FanxingUtils;
import com.zaltatro.framework.database.song.SongDbHelper;
import com.zaltatro.framework.share.action.ShareRequest;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.qq.ImageShareHelper;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareToQQ;
import com.zaltatro.framework.share.link.ShareSender;
import com.zaltatro.svplayer.api.MediaDownload;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own pager, tab and swipe listener, so both tab taps and page swipes feed
 * selectPage and onPageSelected. As BackPressHandler it lets the host route back presses into
 * onBackPressed.
 */
@FragmentId(id = 742344759)
public class CCShareVideoFragment extends ShortVideoBaseFragment implements View.OnClickListener,
        ViewPager.PageChangeListener, SwipeTabView.OnTabSelectedListener, SwipeViewPage.PageScrollListener,
        BackPressHandler {
    /**
     * Used only by the debug log lines in performShare.
     */
    public final String logTag = "CCShareVideoFragment";

    /**
     * These values are passed as currentShareMode to the download statistics. shareToTarget picks
     * SAVE_MODE for type 14, which exports every segment, and SHARE_MODE for any other item, which
     * exports one segment.
     */
    private static int SAVE_MODE = 2;
    private static int SHARE_MODE = 1;
    private int displayMode = 1;// 1 表示展现片段，2表示展现海报
    private SwipeTabView tabView;
    private SwipeViewPage viewPager;
    /**
     * saving is true from enterSaveMode until one of the two resets, and while it is set close and
     * back open the cancel dialog. tipShown stops the poster tip from being shown twice in one
     * fragment instance. hiding blocks repeated back presses while the share panel slides out.
     */
    private boolean saving = false, tipShown = false, hiding = false;
    protected ShareItemAdapter2 shareItemAdapter;
    protected RecyclerView shareItemRecycler;
    private CCVideoSegmentAdapter segmentAdapter;
    private RecyclerView segmentRecycler;
    /**
     * Private "ccshare" preferences that hold how many times the poster tip bubble was shown and
     * when it was last shown.
     */
    private SharedPreferences prefs;
    private View qqTipLayout;

    // 保存的片段列表
    private ArrayList<SvCCSegmentVideoInfo> segmentList;
    /**
     * Filled from SegmentShareCache in readArguments. buildShareLink may overwrite its hash,
     * artist and file name after a local match, and every later share reads the new values.
     */
    private ShareSong shareSong;
    //传递过来的音乐路径
    private String musicPath;
    //选择的片段index
    private int segmentIndex;
    //最佳片段index
    private int climaxIndex;
    /**
     * Created lazily by getShareManager. getShareCallback reads this field directly, so it can
     * test for a helper without creating the manager.
     */
    protected ShareRequest shareManager;
    private Subscription tipSubscription, tipHideSubscription, sharePrepareSubscription;

    // 是否有音乐下载的权限
    private boolean musicDownloadFee;
    /**
     * Wall-clock millis stored when the export reports ready. The download result reports send the
     * current time minus this value as the duration.
     */
    private long shareStartTime;
    /**
     * Set in shareToTarget before the export starts, so the export callbacks and the cancel dialog
     * report the mode of the running task.
     */
    private int currentShareMode;
    /**
     * Built by initPages: the clip page followed by the poster page, or only the poster page when
     * listenPartOnly is true. Code that casts index 0 to CCSharePlayFragment needs the two-page
     * layout.
     */
    private Fragment[] pageFragments;
    /**
     * Prevents netReceiver from being registered or unregistered twice across resume and pause
     * cycles.
     */
    private boolean receiverRegistered;
    /**
     * Last known connectivity. The receiver notifies the pages only when a broadcast changes this
     * value.
     */
    private boolean networkAvailable;
    /**
     * Kept so that a finished export can dismiss a cancel prompt that may still be on screen.
     */
    private Dialog downloadCancelDialog;

    // 是否仅拿到切片的权限
    private boolean listenPartOnly;
    //标识取唯一的分享session的key
    private String sessionKey;
    /**
     * Stays null until the lookup in onCreate delivers a non-null result. Poster rendering passes
     * it on as it is.
     */
    private AuthorInfo authorInfo;

    /**
     * Created once in registerNetworkReceiver and reused for every later registration.
     */
    private BroadcastReceiver netReceiver;
    private TextView shareTitleText;
    private View tipBubble, tipLayout;

    /**
     * Exports and merges segment videos for sharing or saving. shareToTarget resets its start time
     * and, for single segments, its user fields before each export.
     */
    private CcVideoShareExporter shareSegmentHelper;
    /**
     * Builds poster images, loads both QR codes up front and fetches author info. It is released
     * in releaseResources.
     */
    private ShareImageBuilder ccShareSession;
    /**
     * bottomPanel is the share panel that holds the segment list. Its visibility decides how the
     * close button, back and the save panel react to input.
     */
    private View savePanel, segmentPanel, bottomPanel;
    private View shareCancelView, wechatShareView;
    private ImageView closeButton;
    private TextView saveHintText;

    /**
     * readArguments has to run first, because the image builder, the exporter, getElapsedDuration
     * and getSegment all read the session fields it fills. After that, both QR codes start loading
     * and the current network state and the preferences are captured.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        ccShareSession = new ShareImageBuilder(activity, shareSong, 1);
        ccShareSession.loadMiniProQrCode();
        ccShareSession.loadLinkQrCode();
        shareSegmentHelper = new CcVideoShareExporter(activity, musicPath, shareSong, sessionKey);
        // The start offset of the selected segment within the full sequence, computed by
        // getElapsedDuration.
        shareSegmentHelper.setStartTime(getElapsedDuration());
        networkAvailable = DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext());
        prefs = KGCommonApplication.getContext().getSharedPreferences("ccshare", Context.MODE_PRIVATE);

        SvCCSegmentVideoInfo svCCSegmentVideoInfo = getSegment(segmentIndex);

        // Author info is looked up only for segments that VideoTypeHelper classes as MV or long
        // video. For other segments authorInfo stays null.
        if (svCCSegmentVideoInfo != null && VideoTypeHelper.isMvOrLongType(svCCSegmentVideoInfo.getDataType())) {
            String chunId = svCCSegmentVideoInfo.getChunId();
            // Data type 2 maps to flag 1 and every other type maps to flag 2. The mix id is an
            // empty string when there is no song.
            int flag = svCCSegmentVideoInfo.getDataType() == 2 ? 1 : 2;
            String mixid = shareSong != null ? "" + shareSong.mixId : "";
            // The result is observed on the main thread because applyAuthor touches the page
            // fragments and the exporter.
            ccShareSession.fetchAuthorInfo(chunId, mixid, flag).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AuthorInfo>() {
                        @Override
                        public void call(AuthorInfo authorInfo) {
                            applyAuthor(authorInfo);
                        }

                        // A null result leaves authorInfo, the pages and the exporter unchanged.
                        private void applyAuthor(AuthorInfo authorInfo) {
                            if (authorInfo != null) {
                                CCShareVideoFragment.this.authorInfo = authorInfo;
                                notifyAuthorInfo(authorInfo);
                                shareSegmentHelper.setAuthorInfo(authorInfo);
                            }
                        }
                    });
        }
    }

    /**
     * Pushes the author into every page. Each page type has its own setter, and pages of any other
     * type are skipped.
     */
    private void notifyAuthorInfo(AuthorInfo authorInfo) {
        for (int i = 0; i < pageFragments.length; i++) {
            if (pageFragments[i] instanceof CCSharePlayFragment) {
                ((CCSharePlayFragment) pageFragments[i]).setAuthorInfo(authorInfo);
            } else if (pageFragments[i] instanceof CCShareImageFragment) {
                ((CCShareImageFragment) pageFragments[i]).setAuthorInfo(authorInfo);
            }
        }
    }

    /**
     * 更新网络状态
     */
    private void updateNetworkState(boolean isAvailable) {
        // Play pages get resumeLoopIfNeeded and poster pages get onSelectedChanged, both with the
        // new availability.
        for (int i = 0; i < pageFragments.length; i++) {
            if (pageFragments[i] instanceof CCSharePlayFragment) {
                ((CCSharePlayFragment) pageFragments[i]).resumeLoopIfNeeded(isAvailable);
            } else if (pageFragments[i] instanceof CCShareImageFragment) {
                ((CCShareImageFragment) pageFragments[i]).onSelectedChanged(isAvailable);
            }
        }
    }

    /**
     * 更新片段和index
     */
    private void updateSegmentState(SvCCSegmentVideoInfo segmentVideoInfo, int pos) {
        // Only pages that match the current mode are updated: poster pages in image mode and play
        // pages otherwise. The page of the other mode is not told about the new segment.
        for (int i = 0; i < pageFragments.length; i++) {
            if (isImageMode()) {
                if (pageFragments[i] instanceof CCShareImageFragment) {
                    ((CCShareImageFragment) pageFragments[i]).onSegmentSelected(segmentVideoInfo, pos);
                }
            } else {
                if (pageFragments[i] instanceof CCSharePlayFragment) {
                    ((CCSharePlayFragment) pageFragments[i]).tryPlaySegment(segmentVideoInfo, pos);
                }
            }
        }
    }

    /**
     * Commits the segment highlighted in the share panel. It reads the adapter selection, passes
     * it to the page of the current mode and, in clip mode, stores it in segmentIndex. The panel
     * then slides away through showBottomPanel.
     */
    private void selectSegment() {
        int index = segmentAdapter.getSelectedPosition();

        for (int i = 0; i < pageFragments.length; i++) {
            if (isImageMode()) {
                if (pageFragments[i] instanceof CCShareImageFragment) {
                    ((CCShareImageFragment) pageFragments[i]).setCurrentIndex(index);
                }
            } else {
                if (pageFragments[i] instanceof CCSharePlayFragment) {
                    ((CCSharePlayFragment) pageFragments[i]).selectSegmentIndex(index);

                    // Reports 2 when the user picked a different segment and 3 when confirming the
                    // same one, both against the old index. For example, with segmentIndex 1 and
                    // selection 3, action 2 is reported for segment 1 and segmentIndex then
                    // becomes 3.
                    if (segmentIndex != index) {
                        ShareStatsReporter.reportPreviewActionClick(2, segmentIndex, climaxIndex, getSegment(segmentIndex),
                                shareSong);
                    } else {
                        ShareStatsReporter.reportPreviewActionClick(3, segmentIndex, climaxIndex, getSegment(segmentIndex),
                                shareSong);
                    }
                    // Only clip mode writes segmentIndex. In image mode the poster page keeps its
                    // own index, which getImageSegmentIndex reads back.
                    segmentIndex = index;
                }
            }
        }
        showBottomPanel();
    }

    /**
     * Runs when the share panel is dismissed without confirming. It passes the adapter selection
     * to the change handler of the current page but never writes segmentIndex. In clip mode it
     * reports action 1 for the segment that is still current.
     */
    private void selectSegmentForSave() {
        int index = segmentAdapter.getSelectedPosition();

        for (int i = 0; i < pageFragments.length; i++) {
            if (isImageMode()) {
                if (pageFragments[i] instanceof CCShareImageFragment) {
                    ((CCShareImageFragment) pageFragments[i]).onIndexChanged(index);
                }
            } else {
                if (pageFragments[i] instanceof CCSharePlayFragment) {
                    ((CCSharePlayFragment) pageFragments[i]).onSegmentChanged(index);
                    ShareStatsReporter.reportPreviewActionClick(1, segmentIndex, climaxIndex, getSegment(segmentIndex),
                            shareSong);
                }
            }
        }
        showBottomPanel();
    }

    /**
     * Segments and the song come from SegmentShareCache under the session key, not from the bundle
     * itself. With no arguments every field keeps its default, including displayMode 1.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            sessionKey = args.getString("key_cc_session_key");
            shareSong = SegmentShareCache.getShareSong(sessionKey);
            segmentList = SegmentShareCache.getSegments(sessionKey);
            segmentIndex = args.getInt("key_cc_segment_index");
            climaxIndex = args.getInt("key_cc_climax_index");
            musicPath = args.getString("key_cc_music_path");
            musicDownloadFee = args.getBoolean("key_cc_music_download_fee");
            listenPartOnly = args.getBoolean("key_cc_music_listen_part");
            // listenPartOnly allows only the poster page, so the mode starts at 2. Otherwise it
            // starts at 1, which matches the first tab.
            displayMode = listenPartOnly ? 2 : 1;
        }
    }

    /**
     * Cleanup runs only when the activity is finishing. A pause caused by switching to another app
     * leaves the cache and any running export in place.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null && getActivity().isFinishing()) {
            releaseResources();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cj5, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * True only when MediaDownload knows a finished file path for the segment URL and that file
     * still exists. In clip mode such segments play without the network checks.
     */
    private boolean isSegmentDownloaded(SvCCSegmentVideoInfo info) {
        String path = MediaDownload.getDownloadFinishFilePath(info.getUrl());
        return path != null && FileUtils2.exists(path);
    }

    /**
     * Highlights pos in the adapter before updating the pages, so the list and the preview show
     * the same segment.
     */
    private void playSegment(SvCCSegmentVideoInfo segment, int pos) {
        segmentAdapter.setSelectedPosition(pos);
        updateSegmentState(segment, pos);
    }

    /**
     * Wires views and listeners, builds the tabs and the pages, and sets up the segment strip and
     * the share target strip. The pages are created before the segment adapter, so the adapter
     * callbacks always find pageFragments set.
     */
    private void initViews(View root) {
        DisplayUtils.fitStatusBar(root.findViewById(R.id.ejf), getActivity(), true);

        closeButton = (ImageView) root.findViewById(R.id.m8s);
        closeButton.setOnClickListener(this);

        savePanel = root.findViewById(R.id.m8v);
        savePanel.setOnClickListener(this);
        tabView = (SwipeTabView) root.findViewById(R.id.dt6);
        tipLayout = root.findViewById(R.id.m8r);
        viewPager = (SwipeViewPage) root.findViewById(R.id.dsl);
        saveHintText = (TextView) root.findViewById(R.id.m8w);

        shareCancelView = root.findViewById(R.id.m8z);
        shareCancelView.setOnClickListener(this);
        wechatShareView = root.findViewById(R.id.m91);
        wechatShareView.setOnClickListener(this);

        tipBubble = root.findViewById(R.id.m8t);
        tipBubble.setOnClickListener(this);
        qqTipLayout = root.findViewById(R.id.m8u);
        shareTitleText = (TextView) root.findViewById(R.id.m90);

        List<String> tabName = new ArrayList<>();
        // The clip tab is left out when only partial listening is allowed. This matches initPages,
        // which then builds only the poster page, so tab positions and page positions stay
        // aligned.
        if (!listenPartOnly) {
            tabName.add("MV片段");
        }
        tabName.add("MV海报");
        tabView.setTabArray(tabName);
        tabView.setBackgroundColor(activity.getResources().getColor(R.color.a44));
        tabView.setTabItemColor(
                DisplayUtil.createColorStateList(
                        getActivity().getResources().getColor(com.zaltatro.common.R.color.white_30alpha),
                        getActivity().getResources().getColor(R.color.a63)));
        tabView.setTabItemSize(16);
        tabView.setIndicatorPaddingBottom(0);
        // With a single tab the indicator is hidden. Otherwise it is shown 10 dp wide in the share
        // indicator color.
        if (listenPartOnly) {
            tabView.setHideIndicator(true);
        } else {
            tabView.setHideIndicator(false);
            tabView.setTabIndicatorColor(
                    activity.getResources().getColor(com.zaltatro.common.R.color.cc_share_tab_indicate));
            tabView.setIndicatorWidth(DisplayUtil.dpToPx(activity, 10));
        }
        tabView.setBottomLineVisible(false);
        tabView.setOnTabSelectedListener(this);
        viewPager.setSwipeListener(this);
        viewPager.setOnPageChangeListener(this);
        initPages();

        bottomPanel = root.findViewById(R.id.m8x);
        bottomPanel.setOnClickListener(this);
        segmentRecycler = (RecyclerView) root.findViewById(R.id.m8y);

        // In poster mode a tap only needs the network. In clip mode taps are throttled, a
        // downloaded segment plays at once, and any other segment needs the network and possibly a
        // mobile-data confirmation before it plays.
        segmentAdapter = new CCVideoSegmentAdapter(activity, segmentIndex, climaxIndex,
                new CCVideoSegmentAdapter.ItemClickListener() {
                    @Override
                    public void onSegmentClick(final SvCCSegmentVideoInfo segment, final int pos) {
                        if (isImageMode()) {
                            if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                                ToastUtils.show(getContext(), com.zaltatro.common.R.string.fx_no_network_tips);
                                return;
                            }

                            playSegment(segment, pos);
                        } else {
                            // Drops a tap that comes within 1 s of the last allowed tap, so rapid
                            // taps do not start several loads.
                            if (!ClickThrottle.allowClickAfter1s())
                                return;
                            if (isSegmentDownloaded(segment)) {
                                playSegment(segment, pos);
                            } else {
                                if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                                    ToastUtils.show(getContext(), com.zaltatro.common.R.string.fx_no_network_tips);
                                    return;
                                }
                                // Confirmation has two levels. This dialog comes first; when an
                                // option is chosen and confirmation is still required, a second
                                // dialog with a continue button plays the segment. Choosing ok or
                                // cancel only closes the dialog.
                                if (com.zaltatro.common.utils.DisplayUtils.needMobileNetworkConfirm(getActivity())) {
                                    FanxingUtils.showMobileNetDialog(getActivity(),
                                            new CommonDialog.DialogClickListener() {
                                        @Override
                                        public void onOKClick() {
                                            FanxingUtils.dismissMobileNetDialog();
                                        }

                                        @Override
                                        public void onOptionClick(int optionIndex) {
                                            FanxingUtils.dismissMobileNetDialog();
                                            if (DisplayUtils.needMobileNetworkConfirm(getContext())) {
                                                DisplayUtils.showMobileNetworkDialog(getContext(), "继续浏览",
                                                        new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            // Errors from click tracking are swallowed so they
                                                            // can never stop playback.
                                                            DataCollector.getInstance().trackClick(v);
                                                        } catch (Throwable e) {
                                                        }
                                                        playSegment(segment, pos);
                                                    }
                                                });
                                            } else {
                                                playSegment(segment, pos);
                                            }
                                        }

                                        @Override
                                        public void onCancelClick() {
                                            FanxingUtils.dismissMobileNetDialog();
                                        }
                                    });
                                } else {
                                    // Even without the first dialog, the second confirmation can
                                    // still be required before playback starts.
                                    if (DisplayUtils.needMobileNetworkConfirm(getContext())) {
                                        DisplayUtils.showMobileNetworkDialog(getContext(), "继续浏览", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    DataCollector.getInstance().trackClick(v);
                                                } catch (Throwable e) {
                                                }
                                                playSegment(segment, pos);
                                            }
                                        });
                                    } else {
                                        playSegment(segment, pos);
                                    }
                                }
                            }
                        }
                    }
                });

        segmentAdapter.replaceSegments(segmentList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false);
        // For three segments, item 0 gets 20 dp on the left, item 1 gets 14 dp on the left, and
        // item 2 gets 14 dp on the left and 20 dp on the right. A single item gets only the 20 dp
        // left edge, because the first branch wins.
        final int innerGutterX = DisplayUtils.dp2px(14);
        final int edgeGutterX = DisplayUtils.dp2px(20);
        segmentRecycler.setAdapter(segmentAdapter);
        segmentRecycler.setLayoutManager(layoutManager);
        segmentRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, child, parent, state);
                final int position = parent.getChildAdapterPosition(child);
                if (position == 0) {
                    outRect.left = edgeGutterX;
                } else if (position == segmentAdapter.getItemCount() - 1) {
                    outRect.left = innerGutterX;
                    outRect.right = edgeGutterX;
                } else {
                    outRect.left = innerGutterX;
                }
            }
        });
        segmentPanel = root.findViewById(R.id.m8q);
        // Screens taller than 2200 px get a 166 dp segment panel and a 155 dp share panel. Smaller
        // screens get 145 dp for both.
        if (DisplayUtils.getScreenHeight(KGCommonApplication.getContext()) > 2200) {
            segmentPanel.getLayoutParams().height = DisplayUtils.dp2px(166);
            bottomPanel.getLayoutParams().height = DisplayUtils.dp2px(155);
        } else {
            segmentPanel.getLayoutParams().height = DisplayUtils.dp2px(145);
            bottomPanel.getLayoutParams().height = DisplayUtils.dp2px(145);
        }

        shareItemRecycler = (RecyclerView) root.findViewById(R.id.dh8);
        final LinearLayoutManager itemLayoutManager =
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        shareItemRecycler.setLayoutManager(itemLayoutManager);
        shareItemRecycler.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        // The share items are built once here. A tap reaches onShareItemSelected with the adapter
        // position.
        shareItemAdapter = new ShareItemAdapter2(activity, buildShareItems(musicDownloadFee),
                new ShareItemAdapter2.OnGridItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        onShareItemSelected(position);
                    }
                });
        shareItemAdapter.setItemSpacing(activity.getResources().getColor(R.color.a6i));
        shareItemAdapter.setBottomMarginEnabled(false);
        shareItemAdapter.setTextTopMargin(DisplayUtils.dip2px(getContext(), 8));
        shareItemRecycler.setAdapter(shareItemAdapter);
        // The first share item is indented 7 dp and each later item is spaced 5 dp from the one
        // before.
        shareItemRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, child, parent, state);
                if (parent.getChildAdapterPosition(child) == 0) {
                    outRect.left = DisplayUtils.dp2px(7);
                } else {
                    outRect.left = DisplayUtils.dp2px(5);
                }
            }
        });
    }

    /**
     * Shows the poster tip at most once per fragment instance and only in poster mode. It is shown
     * at most 3 times overall, and only when more than 3 days have passed since the last showing.
     * It appears 2 s after scheduling and hides itself 5 s later, and both timers are stored so
     * hideTip can cancel them.
     */
    private void showTipIfNeeded() {
        if (tipShown || displayMode != 2)
            return;
        final int showCount = prefs.getInt("pref_show_tip_count", 0);
        if (showCount >= 3)
            return;
        long lastShow = prefs.getLong("pref_last_show_tip_count", 0);
        final long now = System.currentTimeMillis();
        // 3 * 24 * 3600 * 1000 is 259,200,000 ms, which fits in an int. When nothing has been
        // stored, lastShow defaults to 0 and the check passes.
        if (now - lastShow > 3 * 24 * 3600 * 1000) {
            // Cancels any pending show, so repeated resumes keep at most one timer scheduled.
            SubscriptionUtils.unsubscribe(tipSubscription);
            // show tip
            tipSubscription = Observable.timer(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    tipShown = true;
                    int left;
                    // With one tab the tip is centred on screen, for example (1080 - 400) / 2 =
                    // 340 px. With two tabs it sits three quarters across the tab view from its
                    // left margin, minus 5 dp. For example, a 0 margin and a 400 px width give 300
                    // px minus 5 dp, which is the middle of the second tab.
                    if (listenPartOnly) {
                        int width = qqTipLayout.getMeasuredWidth();
                        left = (DisplayUtils.getScreenWidth(KGCommonApplication.getContext()) - width) / 2;
                    } else {
                        left = ((RelativeLayout.LayoutParams) tabView.getLayoutParams()).leftMargin
                                + tabView.getMeasuredWidth() * 3 / 4 - DisplayUtils.dp2px(5);
                    }
                    ((LinearLayout.LayoutParams) qqTipLayout.getLayoutParams()).leftMargin = left;
                    qqTipLayout.requestLayout();
                    tipBubble.setVisibility(View.VISIBLE);
                    // The count and the time are stored only when the tip actually shows, so a
                    // timer cancelled before firing does not use up a showing.
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putLong("pref_last_show_tip_count", now);
                    edit.putInt("pref_show_tip_count", showCount + 1);
                    edit.apply();

                    SubscriptionUtils.unsubscribe(tipHideSubscription);
                    tipHideSubscription = Observable.timer(5, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    tipBubble.setVisibility(View.GONE);
                                }
                            });
                }
            });
        }
    }

    /**
     * Cancels both tip timers and hides the bubble. tipShown is left unchanged, so a tip that
     * already showed is not scheduled again in this fragment.
     */
    private void hideTip() {
        // cancel show
        SubscriptionUtils.unsubscribe(tipSubscription);

        // cancel hide
        SubscriptionUtils.unsubscribe(tipHideSubscription);

        tipBubble.setVisibility(View.GONE);
    }

    /**
     * The page order must match the tab order built in initViews: clip then poster, or poster
     * alone.
     */
    private void initPages() {
        if (!listenPartOnly) {
            pageFragments = new Fragment[2];
            pageFragments[0] = new CCSharePlayFragment();
            pageFragments[1] = new CCShareImageFragment();
        } else {
            pageFragments = new Fragment[1];
            // set image tab
            pageFragments[0] = new CCShareImageFragment();
        }

        // Using the child fragment manager ties the pages to this fragment's lifecycle.
        viewPager.setAdapter(new ShareFragmentPagerAdapter(getChildFragmentManager(), pageFragments));
    }

    /**
     * Tracking is wrapped so that any error it raises never blocks the click.
     */
    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        handleClick(view);
    }

    /**
     * Routes by view id: the close button, cancelling the share panel, confirming it, a tap on the
     * save panel, and the tip bubble.
     */
    public void handleClick(View view) {
        // Close is ignored while the share panel is up. During an export it asks before
        // cancelling; otherwise it reports close and back and finishes the activity.
        if (view.getId() == R.id.m8s) {
            if (bottomPanel.getVisibility() == View.VISIBLE)
                return;
            if (saving) {
                showCancelDownloadDialog();
            } else {
                // 统计关闭
                ShareStatsReporter.reportPreviewClose(2, segmentIndex, climaxIndex, getSegment(segmentIndex),
                        shareSong);
                ShareStatsReporter.reportPreviewBack(segmentIndex, climaxIndex, listenPartOnly, getSegment(segmentIndex),
                        shareSong);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else if (view.getId() == R.id.m8z) {
            // Dismisses the share panel without committing the selection.
            selectSegmentForSave();
        } else if (view.getId() == R.id.m91) {
            // Confirms the selection made in the share panel.
            selectSegment();
        } else if (view.getId() == R.id.m8v) {
            //如果不是分享状态, 则不处理
            if (bottomPanel.getVisibility() != View.VISIBLE) {
                return;
            }
            selectSegment();
        } else if (view.getId() == R.id.m8t) {
            // Closing the bubble by hand also cancels its pending auto-hide.
            tipBubble.setVisibility(View.GONE);
            // cancel hide
            SubscriptionUtils.unsubscribe(tipHideSubscription);
        }
    }

    /**
     * The positive button keeps the download running and reports prompt result 2. The negative
     * button cancels the export through resetSaveState, then reports download result 1 with the
     * elapsed time and prompt result 1.
     */
    private void showCancelDownloadDialog() {
        // 弹出取消对话框
        ShareStatsReporter.reportPanelClose(segmentIndex, climaxIndex, getSegment(segmentIndex), shareSong);
        downloadCancelDialog = DialogHelper.showDefaultDialog(activity, "还在下载，确定要取消吗？", "我再想想", "取消下载",
                new DialogHelper.DialogClickListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        ShareStatsReporter.reportDownloadPrompt(2, segmentIndex, climaxIndex,
                                getSegment(segmentIndex), shareSong);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        // 重置保存状态
                        resetSaveState();
                        // 统计取消下载
                        ShareStatsReporter.reportDownloadResult(1,
                                System.currentTimeMillis() - shareStartTime,
                                currentShareMode, segmentIndex, climaxIndex,
                                getSegment(segmentIndex),
                                shareSong);
                        ShareStatsReporter.reportDownloadPrompt(1, segmentIndex, climaxIndex,
                                getSegment(segmentIndex), shareSong);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Does nothing when no prompt has been shown yet.
     */
    private void dismissDownloadDialog() {
        if (downloadCancelDialog != null) {
            downloadCancelDialog.dismiss();
        }
    }

    /**
     * Leaves share-panel mode. It hides the save panel, shows the tip area, re-enables swiping and
     * slides bottomPanel out. The panel becomes INVISIBLE and hiding is cleared only when the
     * animation ends, so back presses during the slide are ignored.
     */
    private void showBottomPanel() {
        savePanel.setVisibility(View.GONE);
        tipLayout.setVisibility(View.VISIBLE);
        viewPager.enableSwipe();
        Animation animation = AnimationUtils.loadAnimation(activity, com.zaltatro.common.R.anim.bottomdialog_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // ignore
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomPanel.setVisibility(View.INVISIBLE);
                hiding = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //ignore
            }
        });
        bottomPanel.startAnimation(animation);
        // The segment panel reappears at once, under the share panel that is still sliding out.
        segmentPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Enters share-panel mode at position pos. It scrolls to and selects that segment, sets the
     * badge and the title by mode, shows savePanel, hides the tip area and locks swiping so the
     * page cannot change while the user chooses.
     */
    private void showSharePanel(int pos) {
        segmentRecycler.scrollToPosition(pos);
        if (isImageMode()) {
            segmentAdapter.setShowBadge(false);
            shareTitleText.setText("选择图片分享");
        } else {
            segmentAdapter.setShowBadge(true);
            shareTitleText.setText("选择片段分享");
        }
        savePanel.setVisibility(View.VISIBLE);
        segmentAdapter.setSelectedPosition(pos);
        tipLayout.setVisibility(View.INVISIBLE);
        viewPager.disableSwipe();
        Animation animation = AnimationUtils.loadAnimation(activity, com.zaltatro.common.R.anim.bottomdialog_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The panel is made visible when the slide-in starts, so the visibility checks in
                // close and back see share-panel mode at once.
                bottomPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // ignore
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //ignore
            }
        });
        bottomPanel.startAnimation(animation);
        segmentPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Keeps the tab indicator in step with the drag position.
        if (tabView != null) {
            tabView.scrollIndicator(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The mode follows the page: 0 is clip and 1 is poster. With only one page the method
        // returns early and the mode stays at 2 from readArguments.
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        if (listenPartOnly) {
            return;
        }
        if (position == 0) {
            displayMode = 1;
        } else if (position == 1) {
            displayMode = 2;
        }
    }

    /**
     * This is the tab-selection path. Unlike onPageSelected, it also hides the poster tip on the
     * clip page and tries to show it on the poster page.
     */
    public void selectPage(int position, boolean fromScroll) {
        if (tabView != null) {
            tabView.setCurrentItem(position);
        }
        if (listenPartOnly) {
            return;
        }
        if (position == 0) {
            displayMode = 1;
            hideTip();
        } else if (position == 1) {
            displayMode = 2;
            showTipIfNeeded();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

        /**
         * Always allows swiping between tabs.
         */
        public boolean isTabSwipeDisabled() {
        return false;
    }

    @Override
    public void onTabReselected(int position) {
    }

    /**
     * Page tracking is wrapped so that its errors never block the tab change.
     */
    @Override
    public void onTabSelected(int position, boolean b) {
        try {
            DataCollector.getInstance().trackPage((Object) this);
        } catch (Throwable e) {
        }
        selectPage(position, b);
    }

    /**
     * Opens the share panel at the index carried by the event, unless the activity is gone or
     * finishing. In image mode it hides the tip and reports an image-entrance click; in clip mode
     * it reports preview close 1.
     */
    public void onEventMainThread(SegmentIndex event) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // 展示分享面板
        showSharePanel(event.index);

        if (isImageMode()) {
            hideTip();
            // 统计点击
            ShareStatsReporter.reportImgEntranceClick(getSegment(segmentIndex));
        } else {
            ShareStatsReporter.reportPreviewClose(1, segmentIndex, climaxIndex, getSegment(segmentIndex), shareSong);
        }
    }

    /**
     * Sums the durations of all segments before segmentIndex, which gives the start of the
     * selected segment in the full sequence. For example, durations 10, 12 and 15 with
     * segmentIndex 2 give 22. A null list or an out-of-range index gives 0.
     */
    private int getElapsedDuration() {
        int duration = 0;
        if (segmentList == null || segmentIndex < 0 || segmentIndex > (segmentList.size() - 1)) {
            return 0;
        }
        for (int i = 0; i < segmentList.size(); i++) {
            if (i < segmentIndex) {
                duration += segmentList.get(i).getSegmentDuration();
            }
        }
        return duration;
    }

    /**
     * Bounds-checked lookup that returns null for a null list or an index outside 0 to size - 1.
     */
    private SvCCSegmentVideoInfo getSegment(int index) {
        if (segmentList == null || index < 0 || index >= segmentList.size()) {
            return null;
        }
        return segmentList.get(index);
    }

    /**
     * Checks connectivity, the item and whether the target app is installed, stopping with a toast
     * or silently on failure. In image mode, every item except type 14 renders the poster behind a
     * progress dialog. Clip mode and type 14 go to shareToTarget.
     */
    protected void onShareItemSelected(final int position) {
        if (!DisplayUtils.isNetworkConnected(activity)) {
            ToastUtils.showRes(activity, R.string.c2a);
            return;
        }
        final ShareItem shareItem = shareItemAdapter.getItem(position);
        if (shareItem == null)
            return;

        if (!checkShareAppInstalled(shareItem.getType())) {
            return;
        }

        if (isImageMode()) {
            // Type 14 takes the video export path even when the poster page is showing.
            if (shareItem.getType() != 14) {
                ((AbsFrameworkActivity) activity).showProgressDialog(381736261, 43);
                // The poster uses the image page's current index, because image-mode selection
                // never writes segmentIndex. The statistics still report segmentIndex.
                final int index = getImageSegmentIndex();
                // Stored so that releaseResources can cancel it. map runs after the image is
                // built. performShare gets an empty path because image shares read the fixed file
                // StoragePaths.ccVideoShareImage.
                sharePrepareSubscription = ccShareSession
                        .createShareImageWithAuthor(shareItem.getType(), getSegment(index).getPlayCover(), authorInfo)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Boolean, Boolean>() {
                            @Override
                            public Boolean call(Boolean succeed) {
                                if (succeed) {
                                    ShareStatsReporter.reportShareItemSuccess(shareItem.getType(), segmentIndex, climaxIndex,
                                            getSegment(segmentIndex), shareSong);

                                    return performShare(shareItem, "");
                                } else {
                                    ToastUtils.showText(activity, "分享失败");
                                }
                                return false;
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean b) {
                                onShareFinished(b);
                            }

                            // Closes the progress dialog on the main thread, and finishes the
                            // activity only when the share returned true.
                            public void onShareFinished(Boolean succeed) {
                                ((AbsFrameworkActivity) activity).dismissProgressDialog();
                                if (succeed) {
                                    finishWithResult(null);
                                }
                            }
                        });
            } else {
                shareToTarget(shareItem);
            }
        } else {
            shareToTarget(shareItem);
        }
    }

    /**
     * Returns the current index of the first poster page, or 0 when there is no poster page.
     */
    private int getImageSegmentIndex() {

        for (int i = 0; i < pageFragments.length; i++) {
            if (pageFragments[i] instanceof CCShareImageFragment) {
                int current = ((CCShareImageFragment) pageFragments[i]).getCurrentIndex();
                return current;
            }
        }
        return 0;
    }

    /**
     * Chooses which segments to export and how. It exports and then shares when the merged file is
     * missing, and shares the existing file otherwise.
     */
    private void shareToTarget(final ShareItem shareItem) {
        final int type = shareItem.getType();
        final List<SvCCSegmentVideoInfo> list = new ArrayList<>();
        // Type 14 saves every segment as one file from time 0. Other types export only the
        // selected segment, starting at its offset in the sequence and tagged with its uploader's
        // id and name.
        if (type == 14) {
            list.addAll(segmentList);
            currentShareMode = SAVE_MODE;
            shareSegmentHelper.setStartTime(0);
        } else {
            list.add(segmentList.get(segmentIndex));
            currentShareMode = SHARE_MODE;
            shareSegmentHelper.setStartTime(getElapsedDuration());

            SvCCSegmentVideoInfo info = getSegment(segmentIndex);
            if (info != null) {
                shareSegmentHelper.setKugouId("" + info.getCurPlayVideoInfo().userid);
                shareSegmentHelper.setNickName(info.getCurPlayVideoInfo().getUserName());
            }
        }

        // 判断是否已有
        final String shareUrl = shareSegmentHelper.getMergedVideoPath(list);
        // The export runs when the file is missing, and always for type 14. After the mobile-data
        // checks, startShareTask runs and this method returns.
        if (!FileUtils2.exists(shareUrl) || type == 14) {
            ShareStatsReporter.reportShareItemClick(shareItem.getType(), segmentIndex, climaxIndex,
                    getSegment(segmentIndex), shareSong);
            if (com.zaltatro.common.utils.DisplayUtils.needMobileNetworkConfirm(getActivity())) {
                FanxingUtils.showMobileNetDialog(getActivity(), new CommonDialog.DialogClickListener() {
                    @Override
                    public void onOKClick() {
                        FanxingUtils.dismissMobileNetDialog();
                    }

                    @Override
                    public void onOptionClick(int optionIndex) {
                        FanxingUtils.dismissMobileNetDialog();
                        if (DisplayUtils.needMobileNetworkConfirm(getContext())) {
                            DisplayUtils.showMobileNetworkDialog(getContext(), "继续浏览", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        DataCollector.getInstance().trackClick(v);
                                    } catch (Throwable e) {
                                    }
                                    startShareTask(list, shareItem, type);
                                }
                            });
                        } else {
                            startShareTask(list, shareItem, type);
                        }
                    }

                    @Override
                    public void onCancelClick() {
                        FanxingUtils.dismissMobileNetDialog();
                    }
                });
            } else {
                if (DisplayUtils.needMobileNetworkConfirm(getContext())) {
                    DisplayUtils.showMobileNetworkDialog(getContext(), "继续浏览", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {
                            }
                            startShareTask(list, shareItem, type);
                        }
                    });
                } else {
                    startShareTask(list, shareItem, type);
                }
            }
            return;
        }

        // The file already exists. Types 1, 3 and 5 share it at once. Other types show a hint to
        // pick the video from the album and share after a 2 s timer held in protectedSubscription.
        if (shareItem.getType() != 1 &&
                shareItem.getType() != 3 &&
                shareItem.getType() != 5) {
            // 跳转的延迟方式处理
            ToastUtils.showMessage(activity, "将跳转到" + shareItem.getName() + "，从相册选择视频分享");
            protectedSubscription = Observable.timer(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            onDelayedShare(aLong);
                        }

                        private void onDelayedShare(Long aLong) {
                            performShare(shareItem, shareUrl);
                            // 分享统计
                            ShareStatsReporter.reportAllVideoShareSuccess(type, segmentIndex, climaxIndex,
                                    getSegment(segmentIndex), shareSong);
                        }
                    });
        } else {
            // 分享并统计
            performShare(shareItem, shareUrl);
            ShareStatsReporter.reportAllVideoShareSuccess(type, segmentIndex, climaxIndex, getSegment(segmentIndex),
                    shareSong);
        }

        // On the existing-file path, the click is reported after the share has been started.
        ShareStatsReporter.reportShareItemClick(shareItem.getType(), segmentIndex, climaxIndex,
                getSegment(segmentIndex), shareSong);
    }

    /**
     * Runs the export for list. Its callbacks switch the UI into save mode, show progress and, on
     * success, share or save according to shareType.
     */
    private void startShareTask(final List<SvCCSegmentVideoInfo> list, final ShareItem shareItem,
                                final int shareType) {
        shareSegmentHelper.export(list, new CcVideoShareExporter.ExportCallback() {
            @Override
            public void onReady() {
                // Save-mode UI and timing start only when the exporter reports ready, not when the
                // task is requested.
                enterSaveMode(shareItem);
                //统计
                shareStartTime = System.currentTimeMillis();
                // 统计开始下载
                ShareStatsReporter.reportDownloadExposure(currentShareMode, getSegment(segmentIndex));
            }

            @Override
            public void onProgress3(final int progress) {
                // Progress and result callbacks move to the UI thread before they touch any views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateShareProgress(progress, shareItem);
                    }
                });
            }

            @Override
            public void onSuccess3(final String path) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Type 14 only shows a success toast here.
                        if (shareType == 14) {
                            ToastUtils.show(getContext(), "下载成功");
                        } else {
                            // Removes a cancel prompt that may still be open.
                            dismissDownloadDialog();
                            // Types 1, 3 and 5 pass the file to the target at once. Other types
                            // show an album hint and open the target 2 s later.
                            if (shareItem.getType() == 1 ||
                                    shareItem.getType() == 3 ||
                                    shareItem.getType() == 5) {
                                performShare(shareItem, path);
                                resetAfterShare(true, "");
                                ShareStatsReporter.setTimingPaused(true);
                                // 分享统计
                                ShareStatsReporter.reportAllVideoShareSuccess(shareType, segmentIndex, climaxIndex,
                                        getSegment(segmentIndex), shareSong);
                            } else {
                                ToastUtils.showMessage(getContext(), "已保存，从相册选择视频分享");
                                protectedSubscription = Observable.timer(2, TimeUnit.SECONDS)
                                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                                            @Override
                                            public void call(Long aLong) {
                                                finishSaveAfterDelay(aLong);
                                            }

                                            private void finishSaveAfterDelay(Long aLong) {
                                                performShare(shareItem, path);
                                                // 重置保存状态
                                                resetAfterShare(true, "");
                                                ShareStatsReporter.setTimingPaused(true);
                                                // 分享统计
                                                ShareStatsReporter.reportAllVideoShareSuccess(shareType, segmentIndex,
                                                        climaxIndex, getSegment(segmentIndex), shareSong);
                                            }
                                        });
                            }
                        }

                        // 统计下载完成
                        ShareStatsReporter.reportDownloadResult(2,
                                System.currentTimeMillis() - shareStartTime,
                                currentShareMode,
                                segmentIndex, climaxIndex,
                                getSegment(segmentIndex),
                                shareSong);
                    }
                });
            }

            @Override
            public void onError(final int error, final String msg) {
                // Restores the UI and shows msg as a toast when it is not empty. The exporter
                // itself is not cancelled here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 重置并提示错误信息
                        resetAfterShare(false, msg);
                    }
                });

            }
        });
    }

    /**
     * return true if the app has been installed and able to share.
     */
    private boolean checkShareAppInstalled(int shareType) {
        // Type 5 needs the Weibo client, types 1 and 0 need WeChat, and types 3 and 4 need one of
        // the packages that isQqInstalled checks. Every other type passes. Each failure shows an
        // install hint and returns false.
        if (shareType == 5) {
            if (!ShareTextBuilder.isWeiboAvailable(activity)) {
                ToastUtils.showMessage(KGCommonApplication.getContext(), "请安装微博客户端");
                return false;
            }
        } else if (shareType == 1 || shareType == 0) {
            if (!getWeixinApi().isWxInstalled()) {
                ToastUtils.showMessage(KGCommonApplication.getContext(), "请安装微信客户端");
                return false;
            }
        } else if (shareType == 3 || shareType == 4) {
            if (!isQqInstalled(activity)) {
                ToastUtils.showMessage(KGCommonApplication.getContext(), "请安装QQ客户端");
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the 2 s delayed-share timer. A newer timer replaces the reference, and
     * releaseResources unsubscribes whichever timer is stored last.
     */
    private Subscription protectedSubscription;

    /**
     * Sends the video file straight to the chat app's share screen through an explicit ACTION_SEND
     * component. An empty path does nothing, and any launch failure shows a failure toast.
     */
    public void shareToWeChat(String shareUrl) {
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File shareFile = new File(shareUrl);
                uri = KGPermission.getFileUri(getActivity(), shareFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(shareUrl));
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("video/*");
            getActivity().startActivity(intent);
        } catch (Exception ex) {
            ToastUtils.show(getActivity(), "分享失败");
        }
    }

    /**
     * Only opens the app and passes no content. It does nothing when the activity is gone or
     * finishing, or when the app is not installed.
     */
    private void openWeChat() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (AppInstallChecker.isInstalled(activity, "com.tencent.mm")) {
            DisplayUtils.launchWeixin(activity);
        }
    }

    /**
     * Requires pageFragments[0] to be the play page, which initPages creates only when
     * listenPartOnly is false.
     */
    private void updateShareProgress(int progress, ShareItem item) {
        ((CCSharePlayFragment) pageFragments[0]).updateSaveProgress(progress);
    }

    /**
     * Leaves save mode after an export has ended. Unlike resetSaveState it does not cancel the
     * exporter, and it tells the play page whether the export succeeded.
     */
    private void resetAfterShare(boolean succeed, String msg) {
        saving = false;
        closeButton.setImageResource(R.drawable.eae);
        ((CCSharePlayFragment) pageFragments[0]).onSaveCancelled(succeed);
        saveHintText.setVisibility(View.INVISIBLE);
        segmentPanel.setVisibility(View.VISIBLE);
        tabView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(getContext(), msg);
        }
        viewPager.enableSwipe();
    }

    /**
     * The cancel path. It stops the exporter, hides the progress on the play page, and restores
     * the close icon, the panels, the tabs and swiping.
     */
    public void resetSaveState() {
        saving = false;
        if (shareSegmentHelper != null) {
            shareSegmentHelper.cancel();
        }
        closeButton.setImageResource(R.drawable.eae);
        ((CCSharePlayFragment) pageFragments[0]).hideSaveProgress();
        saveHintText.setVisibility(View.INVISIBLE);
        segmentPanel.setVisibility(View.VISIBLE);
        tabView.setVisibility(View.VISIBLE);
        viewPager.enableSwipe();
    }

    /**
     * Puts the screen into save mode. It swaps the close icon, hides the tabs and the segment
     * panel, starts progress on the play page, shows a hint naming the target app, and locks
     * swiping.
     */
    private void enterSaveMode(ShareItem item) {
        saving = true;
        closeButton.setImageResource(R.drawable.c6g);
        tabView.setVisibility(View.INVISIBLE);
        segmentPanel.setVisibility(View.INVISIBLE);
        ((CCSharePlayFragment) pageFragments[0]).startSaving(item);
        saveHintText.setVisibility(View.VISIBLE);
        saveHintText.setText("保存视频后\n将跳转到" + item.getName() + "，分享视频");
        // Progress is shown on the play page, so in poster mode the pager jumps to page 0 without
        // animation.
        if (displayMode != 1) {
            viewPager.scrollToPage(0, false);
        }
        viewPager.disableSwipe();
        hideTip();
    }

    private boolean isImageMode() {
        return displayMode == 2;
    }

    /**
     * Puts the song into the share params, then dispatches by type: 1 and 0 go to the two WeChat
     * targets, 5 to Weibo, 3 and 4 to QQ and Qzone, 8 to the login-gated chat share, and 14
     * rebuilds the item list. It returns the sender's result, which stays false for any other
     * type.
     */
    private boolean performShare(ShareItem shareItem, String path) {
        shareItem.shareParams.song = shareSong;
        onShareItemPrepare(shareItem);

        if (DebugLog.isDebug) {
            DebugLog.logD(logTag, getClass().getSimpleName() + "onShareItemClick start->" + shareItem.getType());
        }

        boolean result = false;
        switch (shareItem.getType()) {
            case 1:
                result = shareToWeChatFriend(shareItem, path);
                break;
            case 0:
                result = shareToWeChatMoments(shareItem);
                break;
            case 5:
                // This cast requires the host activity to be CCVideoShareActivity. The Weibo share
                // is skipped when that activity reports a recent share.
                if (((CCVideoShareActivity) activity).wasRecentlyShared()) {
                    break;
                }
                if (ShareTextBuilder.isWeiboAvailable(getActivity())) {
                    result = shareToWeibo(shareItem, path);
                }
                break;
            case 3:
                result = shareToQQFriend(shareItem, path);
                break;
            case 4:
                result = shareToQZone(shareItem);
                break;
            case 8:
                result = shareWithLogin(shareItem);
                break;
            case 14:
                // 刷新分享项
                shareItemAdapter.setItems(buildShareItems(false));
                shareItemAdapter.notifyDataSetChanged();
                break;
        }

        onShareEnd(shareItem);

        if (DebugLog.isDebug) {
            DebugLog.logD(logTag, getClass().getSimpleName() + "onShareItemClick end->" + shareItem.getType());
        }

        onShareStart(shareItem);
        return result;
    }

    private void onShareEnd(ShareItem shareItem) {

    }

    private void onShareStart(ShareItem shareItem) {

    }

    private void onShareItemPrepare(ShareItem shareItem) {

    }

    /**
     * In image mode it registers a result listener with WXEntryActivity before sending the poster
     * file; errCode 0 shows success and reports the share. The last argument is false here and
     * true in shareToWeChatMoments. Clip mode sends the video file instead.
     */
    private boolean shareToWeChatFriend(final ShareItem shareItem, String path) {
        if (isImageMode()) {
            final int[] size = ccShareSession.getImageSize();
            WXEntryActivity.setShareListener(new WXEntryActivity.ShareResultListener() {
                @Override
                public void onShareResult(int errCode) {
                    if (errCode == 0) {
                        ToastUtils.showMessage(KGCommonApplication.getContext(), "分享成功");

                        ShareStatsReporter.setTimingPaused(true);

                        ShareStatsReporter.reportShareItemSuccess(shareItem.getType(), segmentIndex, climaxIndex,
                                getSegment(segmentIndex), shareSong);
                    }
                }
            });
            getWeixinApi().shareImageWithTitle(StoragePaths.ccVideoShareImage, activity, shareSong.hashValue, size,
                    false);
        } else {
            shareToWeChat(path);
        }
        return false;
    }

    /**
     * Builds the share link for the channel "wechat".
     */
    protected ShareSender.ShareSendResult buildWechatShareInfo() {
        return buildShareLink("wechat");
    }

    /**
     * Builds a song link for channel and registers it through ShareSender, returning the sender's
     * status. It may change shareSong as a side effect.
     */
    protected ShareSender.ShareSendResult buildShareLink(String channel) {
        // A missing hash is filled from the song database, but only when audioId is not -1.
        if (TextUtils.isEmpty(shareSong.hashValue) && shareSong.audioId != -1) {
            shareSong.hashValue = SongDbHelper.getHash(activity.getApplicationContext(), shareSong.audioId);
        }

        String shareUrl = AlbumTypeChecker.wrapLink(activity.getResources().getString(
                com.zaltatro.common.R.string.share_weixin_link,
                EncodeUtils.encode(shareSong.fileName), shareSong.hashValue,
                shareSong.duration, channel,
                shareSong.albumId), shareSong.recognizeHash);

        ShareSender shareSender = new ShareSender();
        ShareSender.ShareSendResult result =
                shareSender.send(shareUrl, shareSong.hashValue, CurrentUserIdProvider.getUserId());

        //--------检查共享地址是否可用----------
        if (result.status == 2) {
            //检查本地是否有
            LocalMusic mLocalMusic = new LocalMusic();
            mLocalMusic.setFileName(shareSong.fileName);
            mLocalMusic.setHashValue(shareSong.hashValue);
            // 匹配最优音乐
            LocalMusic matchLocalInfo = new LocalMusicMatcher().match(mLocalMusic);
            // Status 2, which doShare treats as a song that cannot be shared, triggers a local
            // library match. When the match has a hash, the song fields are overwritten and a new
            // link for channel qq_client is sent without the AlbumTypeChecker wrapping. Otherwise
            // the first result stands.
            if (!TextUtils.isEmpty(matchLocalInfo.getHashValue())) {

                shareSong.hashValue = matchLocalInfo.getHashValue();
                shareSong.artistName = matchLocalInfo.getArtistName();
                shareSong.fileName = matchLocalInfo.getFileName();

                // 重新生成链接
                String shareUrlQQ = activity.getResources().getString(com.zaltatro.common.R.string.share_weixin_link,
                        EncodeUtils.encode(shareSong.fileName), shareSong.hashValue,
                        shareSong.duration, "qq_client",
                        shareSong.albumId);

                // 重新读取分享地址
                result =
                        shareSender.send(shareUrlQQ, matchLocalInfo.getHashValue(),
                                CurrentUserIdProvider.getUserId());
            }
        }

        return result;
    }

    /**
     * Image mode works like shareToWeChatFriend but passes true. Clip mode only opens the app.
     */
    private boolean shareToWeChatMoments(final ShareItem shareItem) {
        if (isImageMode()) {
            final int[] size = ccShareSession.getImageSize();
            WXEntryActivity.setShareListener(new WXEntryActivity.ShareResultListener() {
                @Override
                public void onShareResult(int errCode) {
                    if (errCode == 0) {
                        ToastUtils.showMessage(KGCommonApplication.getContext(), "分享成功");

                        ShareStatsReporter.setTimingPaused(true);

                        ShareStatsReporter.reportShareItemSuccess(shareItem.getType(), segmentIndex, climaxIndex,
                                getSegment(segmentIndex), shareSong);
                    }
                }
            });
            getWeixinApi().shareImageWithTitle(StoragePaths.ccVideoShareImage, activity, shareSong.hashValue, size,
                    true);
        } else {
            openWeChat();
        }
        return false;
    }

    /**
     * Sends the poster file in image mode or the video at path in clip mode, with empty text in
     * both cases.
     */
    private boolean shareToWeibo(ShareItem shareItem, String path) {
        if (isImageMode()) {
            getWeiboShareHelper().shareImage(StoragePaths.ccVideoShareImage, "");
        } else {
            getWeiboShareHelper().shareVideo(path, "");
        }
        return false;
    }

    /**
     * True if either of the two listed packages is installed.
     */
    public static boolean isQqInstalled(Context context) {
        return AppInstallChecker.isInstalled(context, "com.tencent.mobileqq")
                || AppInstallChecker.isInstalled(context, "com.tencent.tim");
    }

    /**
     * Uses the same URI handling as shareToWeChat, but targets the QQ JumpActivity and sets the
     * video type before the stream.
     */
    public void shareToQQClient(String shareUrl) {
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/*");

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File shareFile = new File(shareUrl);
                uri = KGPermission.getFileUri(getActivity(), shareFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(shareUrl));
            }

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            getActivity().startActivity(intent);
        } catch (Exception ex) {
            ToastUtils.show(getActivity(), "分享失败");
        }
    }

    /**
     * When the app is installed, it opens it through its launch intent and only logs any failure.
     * Otherwise it shows a one-button message dialog asking the user to install it, which an
     * outside tap does not dismiss.
     */
    private void openQqOrHint() {
        if (isQqInstalled(activity)) {
            try {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog =
                new com.zaltatro.common.dialog8.popdialogs.MessageDialog(activity);
        dialog.setTitle("提示");
        dialog.setNegativeHint("确定");
        dialog.setMessage("请安装QQ后使用");
        dialog.setButtonMode(0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * In image mode, success is reported before the poster is sent, since there is no result
     * callback here. Clip mode sends the video file.
     */
    private boolean shareToQQFriend(ShareItem shareItem, String path) {
        if (isImageMode()) {
            ShareToQQ qqApi = getQQShareApi();
            ShareStatsReporter.setTimingPaused(true);
            ShareStatsReporter.reportShareItemSuccess(shareItem.getType(), segmentIndex, climaxIndex,
                    getSegment(segmentIndex), shareSong);
            qqApi.shareImage(StoragePaths.ccVideoShareImage);
        } else {
            shareToQQClient(path);
        }
        return false;
    }

    /**
     * In image mode it shares the session link together with the poster file. Clip mode only opens
     * the app, or shows the install hint.
     */
    private boolean shareToQZone(ShareItem shareItem) {
        if (isImageMode()) {
            QQShareSender qzoneApi = getQzoneShareApi();
            ShareStatsReporter.setTimingPaused(true);
            ShareStatsReporter.reportShareItemSuccess(shareItem.getType(), segmentIndex, climaxIndex,
                    getSegment(segmentIndex), shareSong);
            qzoneApi.shareToQzone(ccShareSession.getShareLink(), StoragePaths.ccVideoShareImage);
        } else {
            openQqOrHint();
        }
        return false;
    }

    /**
     * When the user is logged out, it registers a one-shot login callback and opens login; login
     * or registration then shares, while cancelling only clears the callbacks. When logged in, it
     * shares at once.
     */
    private boolean shareWithLogin(final ShareItem shareItem) {
        if (!UserPrefs.isLogin()) {
            // 未登录则先登录，登录后再分享
            LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                @Override
                public void onLoginSuccess(FrameworkActivity activity) {
                    shareAfterAuth(shareItem, true);
                    LoginCallbackManager.getInstance().clearCallback();
                    MiniAppStackManager.getInstance().setLoginSuccessAction(null);
                }

                @Override
                public void onRegisterSuccess(FrameworkActivity activity) {
                    shareAfterAuth(shareItem, true);
                    LoginCallbackManager.getInstance().clearCallback();
                    MiniAppStackManager.getInstance().setLoginSuccessAction(null);
                }

                @Override
                public void onCancel(FrameworkActivity activity) {
                    LoginCallbackManager.getInstance().clearCallback();
                    MiniAppStackManager.getInstance().setLoginSuccessAction(null);
                }
            });
            KGSystemUtil.startLoginFragment(getActivity(), true, "分享");
        } else {
            shareAfterAuth(shareItem, false);
        }
        return false;
    }

    /**
     * With shouldDelay the share runs on the io scheduler, as after a login. Without it, doShare
     * runs on the caller's thread.
     */
    public void shareAfterAuth(final ShareItem item, boolean shouldDelay) {
        if (shouldDelay) {
            Observable.just(item)
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<ShareItem>() {
                        @Override
                        public void call(ShareItem shareItem) {
                            doShareItem(shareItem);
                        }

                        private void doShareItem(ShareItem shareItem) {
                            doShare(shareItem);
                        }
                    });
        } else {
            doShare(item);
        }
    }

    /**
     * Clears shared, then registers the link. Status 0 sends the chat message and sets shared;
     * status 2 shows the cannot-share toast; any other status shows a network toast. Toasts go
     * through showToast because this can run off the main thread.
     */
    protected void doShare(ShareItem shareItem) {
        ShareParams shareParams = shareItem.shareParams;
        shareParams.shared = false;

        ShareSender.ShareSendResult result = buildWechatShareInfo();
        if (result.status == 0) {
            shareAsChatMessage();
            shareParams.shared = true;
        } else if (result.status == 2) {
            showToast(activity.getString(com.zaltatro.common.R.string.share_song_cannot_share));
        } else {
            showToast("网络问题请稍后再试");
        }
    }

    /**
     * Collects up to the first 3 segment covers and skips empty ones. For example, five segments
     * whose second cover is empty give the covers of segments 1 and 3.
     */
    private void shareAsChatMessage() {
        List<String> picList = new ArrayList<>();
        // 添加封面图
        if (segmentList != null && !segmentList.isEmpty()) {
            int min = Math.min(3, segmentList.size());
            for (int i = 0; i < min; i++) {
                String coverUrl = segmentList.get(i).getPlayCover();
                if (!TextUtils.isEmpty(coverUrl)) {
                    picList.add(coverUrl);
                }
            }
        }

        ChatCCVideoData data = new ChatCCVideoData();
        data.msgtype = 277;
        data.alert = "[分享竖屏MV]";
        data.data = new CCVideoInfo("" + shareSong.mixId, shareSong.shareText, shareSong.shareLink,
                shareSong.hashValue, shareSong.artistName, shareSong.trackName, picList);

        Bundle bundle = new Bundle();
        bundle.putParcelable("ccVideoData", data);
        bundle.putInt("shareType", 8);
        bundle.putInt("shareFormType", 0);
        bundle.putBoolean("multiMode", true);
        // Opens the friend list with multi-select on and share type 8, then finishes this screen,
        // handing close_parent true back to the caller.
        FragmentLauncher.startFragment(ShareFriendListFragment.class, bundle);

        Intent intent = new Intent();
        intent.putExtra("close_parent", true);
        finishWithResult(intent);
    }

    /**
     * Empty messages are dropped. Others are posted to the UI thread, so it can be called from
     * worker threads.
     */
    protected void showToast(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showMessage(activity, msg);
                }
            });
        }
    }

    public ImageShareHelper getWeiboShareHelper() {
        return getShareManager().getImageShareHelper();
    }

    public WeiXinShareHelper getWeixinApi() {
        return getShareManager().getWeiXinShareHelper();
    }

    public ShareToQQ getQQShareApi() {
        return getShareManager().getShareToQQ();
    }

    protected QQShareSender getQzoneShareApi() {
        return getShareManager().getQQShareSender();
    }

    /**
     * Creates the manager on first use. Every helper getter goes through here, so calling any of
     * them creates it.
     */
    protected ShareRequest getShareManager() {
        if (shareManager == null) {
            shareManager = new ShareRequest(activity);
        }
        return shareManager;
    }

    /**
     * The type numbers used throughout come from this mapping: 1 WeChat friends, 0 Moments, 3 QQ
     * friends, 4 Qzone and 5 Weibo.
     */
    protected List<ShareItem> buildShareItems(boolean showSave) {
        List<ShareItem> items = new ArrayList<>();
        items.add(new ShareItem(R.drawable.ko, "微信好友", 1));
        items.add(new ShareItem(R.drawable.kf, "微信朋友圈", 0));
        items.add(new ShareItem(R.drawable.kl, "QQ好友", 3));
        items.add(new ShareItem(R.drawable.km, "QQ空间", 4));
        items.add(new ShareItem(R.drawable.kn, "新浪微博", 5));
        return items;
    }

    /**
     * Requires the fragment to be attached, since it goes through activity.
     */
    public final void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * Runs on the UI thread. It sets RESULT_OK only when an intent is given, then always finishes
     * the activity.
     */
    protected void finishWithResult(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            }
        });
    }

    /**
     * Returns the image share helper only if the manager and the helper already exist, without
     * creating either one.
     */
    protected ImageShareHelper getShareCallback() {
        if (shareManager != null && shareManager.hasImageShareHelper()) {
            return shareManager.getImageShareHelper();
        }
        return null;
    }

    /**
     * Maps the Weibo error code 0 to success and reports it, 1 to cancel and 2 to failure. Any
     * other code is ignored.
     */
    public void onWeiboResult(Intent intent, WbShareCallback callBack) {
        final ImageShareHelper weiboShare = getWeiboShareHelper();
        if (weiboShare != null && intent != null) {
            if (intent.getExtras().getInt("_weibo_resp_errcode") == 0) {
                weiboShare.onWbShareSuccess();

                ShareStatsReporter.setTimingPaused(true);

                ShareStatsReporter.reportShareItemSuccess(5, segmentIndex, climaxIndex,
                        getSegment(segmentIndex), shareSong);
            } else if (intent.getExtras().getInt("_weibo_resp_errcode") == 1) {
                weiboShare.onWbShareCancel();
            } else if (intent.getExtras().getInt("_weibo_resp_errcode") == 2) {
                weiboShare.onWbShareFail();
            }
        }
    }

    /**
     * Passes a new intent to an existing image share helper, and does nothing when no helper
     * exists.
     */
    public void forwardWeiboCallback(Intent intent, WbShareCallback callBack) {
        if (getShareCallback() != null) {
            getShareCallback().onNewIntent(intent);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    /**
     * Removes this session's entries from SegmentShareCache, releases the image builder and the
     * exporter, and cancels the stored subscriptions.
     */
    private void releaseResources() {
        SegmentShareCache.removeSegments(sessionKey);
        SegmentShareCache.removeShareSong(sessionKey);
        if (segmentList != null) {
            segmentList = null;
        }

        if (ccShareSession != null)
            ccShareSession.release();
        if (shareSegmentHelper != null)
            shareSegmentHelper.release();
        SubscriptionUtils.unsubscribe(sharePrepareSubscription);
        SubscriptionUtils.unsubscribe(protectedSubscription);
        SubscriptionUtils.unsubscribe(tipSubscription);
        SubscriptionUtils.unsubscribe(tipHideSubscription);
    }

    /**
     * Creates the receiver once. The flag keeps it from being registered twice between resume and
     * pause.
     */
    private void registerNetworkReceiver() {
        if (netReceiver == null) {
            netReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)
                            || TextUtils.equals(action, "com.zaltatro.android.action.net_mode_changed")) {
                        boolean isAvailable = DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext());
                        // Only a real change is passed to the pages, so repeated broadcasts with
                        // the same state do nothing.
                        if (networkAvailable != isAvailable) {
                            networkAvailable = isAvailable;
                            //通知页面刷新
                            updateNetworkState(isAvailable);
                        }
                    } else if (TextUtils.equals(action, "com.zaltatro.android.music.playstatechanged")) {
                        // A play-state broadcast pauses the preview on every play page.
                        notifyPlayStateChanged();
                    }
                }
            };
        }

        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction("com.zaltatro.android.action.net_mode_changed");
            intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
            BroadcastHelper.registerReceiver(netReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Calls pauseAndShowResume on every play page and skips poster pages.
     */
    private void notifyPlayStateChanged() {
        for (int i = 0; i < pageFragments.length; i++) {
            if (pageFragments[i] instanceof CCSharePlayFragment) {
                ((CCSharePlayFragment) pageFragments[i]).pauseAndShowResume();
            }
        }
    }

    /**
     * Unregisters only when the receiver exists and is registered, then clears the flag so the
     * next resume registers it again.
     */
    private void unregisterNetworkReceiver() {
        if (netReceiver != null && receiverRegistered) {
            BroadcastHelper.unregisterReceiver(netReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void dispatchResume() {
        super.dispatchResume();

        // Listening starts on every resume, and the poster tip gets another chance to show.
        registerNetworkReceiver();
        showTipIfNeeded();
    }

    @Override
    protected void dispatchPause() {
        super.dispatchPause();
        // Pairs with dispatchResume: it stops listening and cancels any pending tip.
        unregisterNetworkReceiver();
        hideTip();
    }

    @Override
    protected String getClassTag() {
        // Uses the full class name as the tag.
        return getClass().getName();
    }

        /**
         * The boolean from onBackPressed is discarded here.
         */
        public void handleBackPressed() {
        onBackPressed();
    }

    /**
     * While the share panel is up, back dismisses it once and the hiding flag ignores further
     * presses until the slide ends. Otherwise it asks before cancelling an export, or reports back
     * and finishes. It always returns true, so the host never handles back itself.
     */
    public boolean onBackPressed() {
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            if (hiding) {
                return true;
            }
            hiding = true;
            // cancel
            selectSegmentForSave();
        } else {
            if (saving) {
                // 弹出取消对话框
                showCancelDownloadDialog();
            } else {
                // 统计
                ShareStatsReporter.reportPreviewBack(segmentIndex, climaxIndex, listenPartOnly, getSegment(segmentIndex),
                        shareSong);
                getActivity().finish();
            }
        }
        return true;
    }

        public boolean registerLoginReceiver() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (getShareCallback() != null)
            getShareCallback().onActivityResult(requestCode, resultCode, data);

        if (getQQShareApi() != null) {
            getQQShareApi().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Serves the given page fragments to the pager.
     */
    private class ShareFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * The same array that initPages stores in the outer field.
         */
        private Fragment[] pageFragments;

        public ShareFragmentPagerAdapter(FragmentManager fm, Fragment[] pageFragments) {
            super(fm);
            this.pageFragments = pageFragments;
        }

        /**
         * Gives the page the session key, music path, indices and listen flag as they are when the
         * page is instantiated. For example, if segmentIndex is 2 at that moment, the page gets 2.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = pageFragments[position];
            Bundle bundle = new Bundle();
            bundle.putString("key_cc_session_key", sessionKey);
            bundle.putString("key_cc_music_path", musicPath);
            bundle.putInt("key_cc_segment_index", segmentIndex);
            bundle.putInt("key_cc_climax_index", climaxIndex);
            bundle.putBoolean("key_cc_music_listen_part", listenPartOnly);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Returns 0 when no array was given.
            if (pageFragments != null) {
                return pageFragments.length;
            }
            return 0;
        }
    }
}
