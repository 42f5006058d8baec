/*
 * Runs the song tab of a search page. It requests song results page by page for the current tag
 * and renders each response into a list with footers, tips, a tag bar and a correction hint. It
 * turns row clicks, row buttons and menu items into playback, download, share and trace reports. A
 * search goes from onSearch to dispatchSearch to loadSearchPage, which blocks on SearchRequest,
 * drops responses of requests that are no longer the latest, and posts renderSearchResult or the
 * failure path to the UI thread through the parent fragment. These steps share pageNo,
 * currentSearchResult, cachedSongs, currentTag and currentTabPage: pageNo advances in
 * dispatchSearch and steps back in notifySearchFailed, and a new first page clears cachedSongs and
 * the current result. Broadcasts registered in onShowReceivers and EventBus events keep the rows'
 * play, MV, accompaniment, name and favourite states current.
 */
package com.zaltatro.android.netmusic.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.player.domain.live.entity.AdItem;
import com.zaltatro.android.app.player.entity.PlaySource;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.RightMenuBuilder;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.config.ConfigFlags;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.kuqun.KuqunEvent;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.launcher.LauncherCallbacks;
import com.zaltatro.android.launcher.ShortcutIdProvider;
import com.zaltatro.android.mymusic.localmusic.feature.audition.AuditionHashHolder;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.bills.localplaying.IndexRange;
import com.zaltatro.android.netmusic.bills.localplaying.CloudMusicSyncController;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter;
import com.zaltatro.android.netmusic.search.callback.SearchPageCallback;
import com.zaltatro.android.netmusic.search.callback.SearchResultPageListener;
import com.zaltatro.android.netmusic.search.cache.SearchCache;
import com.zaltatro.android.netmusic.search.entity.SearchParams;
import com.zaltatro.android.netmusic.search.event.SearchItemEvent;
import com.zaltatro.android.netmusic.search.event.SearchResultEvent;
import com.zaltatro.android.netmusic.search.event.SearchVisibilityEvent;
import com.zaltatro.android.mymusic.localmusic.fanxing.FanxingLiveEntry;
import com.zaltatro.android.netmusic.search.exposure.SearchExposureHelper;
import com.zaltatro.android.netmusic.search.exposure.SearchMoreDialogHelper;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.netmusic.search.hot.SearchHotReporter;
import com.zaltatro.android.netmusic.search.jump.SearchJumpManager;
import com.zaltatro.android.netmusic.search.playback.SearchPlaybackHelper;
import com.zaltatro.android.netmusic.search.presenter.SearchFeedbackBanner;
import com.zaltatro.android.netmusic.search.presenter.SearchRecommendPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchSingerPresenter;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.netmusic.search.widget.LiveEntryCache;
import com.zaltatro.android.netmusic.search.widget.SearchFilterTagView;
import com.zaltatro.android.netmusic.search.widget.SearchLiveEntry;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.vo.search.SearchTypeEnum;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.event.SongPlayEvent;
import com.zaltatro.common.module.CrashReporter;
import com.zaltatro.common.module.ModuleInfo;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EditTextUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.SongMenuActionHelper;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.task.FeesCheckTask;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.netmusic.entity.AuthorInfo2;
import com.zaltatro.framework.netmusic.entity.MusicResponse;
import com.zaltatro.framework.netmusic.entity.SecTagInfo;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.netmusic.client.entity.TagItem;
import com.zaltatro.framework.netmusic.client.entity.ThirdPartyInfo;
import com.zaltatro.framework.netmusic.base.BaseResponse;
import com.zaltatro.framework.netmusic.search.protocol.SearchRequest;
import com.zaltatro.android.netmusic.search.session.SearchIdManager;
import com.zaltatro.framework.router.service.RouterHolder;
import com.zaltatro.framework.scan.ScanStateHelper;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceEntity;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchEasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceState;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPageEvent;
import com.zaltatro.framework.statistics.kpi.KpiPlayRate;
import com.zaltatro.framework.statistics.kpi.KpiPlaySuccessState;
import com.zaltatro.framework.statistics.kpi.KpiPlaybackState;
import com.zaltatro.framework.statistics.kpi.SearchTraceEvent;
import com.zaltatro.framework.statistics.kpi.entity.SearchValidity;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.framework.statistics.utils.DailyStatisticUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Extends AbstractSearchResultPage with the song-specific request, render and row handling. The
 * implemented interfaces let the adapter, the exposure helper, the tag bar and the presenters call
 * back into this page.
 */
public class SearchSongTabFragment extends AbstractSearchResultPage implements
        SearchResultAdapter.OnSingerListener,
        SearchExposureHelper.ExposureListener, SearchResultPageListener,
        SearchPageCallback, SearchIdSource,
        RequestPacket,
        SearchFilterTagView.OnTagClickListener {
    /**
     * Shown and given a click listener only in simple mode (see initViews); after that,
     * setTagEntryVisible switches it with the current result.
     */
    private SkinBasicTransText transText;// 标签按钮
    /**
     * The R.id.det view; getContentView and getAnchorView both return it.
     */
    private View contentView5;
    /**
     * 0 means not computed yet. computeTitleWidth fills it on its first call and returns the
     * cached value afterwards.
     */
    private float cachedTitleWidth;
    /**
     * The total from the latest rendered response. renderSearchResult also copies it into the
     * parent's primary search state, and getTotalCount returns it.
     */
    public int totalCount;
    /**
     * Built in initViews, so it is null before the views exist. Most handlers read rows through it
     * by adapter position.
     */
    private SearchResultAdapter songAdapter;
    /**
     * 第三方资源搜索入口
     **/
    private View thirdPartyEntry;
    /**
     * Holds the response timestamp rather than a total. loadSearchPage stores it and sends it as
     * the trace timestamp and as svar2 of the network-load event.
     */
    private long responseTotal;
    /**
     * Created lazily. Always reach it through getPlaybackHelper, which also enables the fragment's
     * Rx life delegate on every call.
     */
    private SearchPlaybackHelper playbackHelper;
    /**
     * The exposure helper over the result list, created in initViews. It gets the tab name on the
     * first page and checks exposure after each render.
     */
    private SearchExposureHelper resultLoader;
    private ImageView bannerImage;
    private KGCommonButton emptyActionButton;
    private TextView emptyHintText;
    private View loadingView;
    /**
     * Written by setLoadingState.
     */
    private boolean searchFlag;
    /**
     * The subscription of the latest local-mark scan; releasePage unsubscribes it.
     */
    private Subscription searchSubscription;
    /**
     * Created on the first deleted-songs broadcast and reused for later ones, each of which
     * replaces its id list before running it.
     */
    private DeletedSongsRemover pendingDeleteTask;
    /**
     * Reset to emptyResult when page 0 is dispatched, then replaced by every response that is
     * still the latest request. Tag names, the first singer, isAllLoaded and isSpecialResult read
     * it.
     */
    private MusicResponse currentSearchResult;
    /** The correction's tag name, and whether it found nothing (1) and is a tag result (1). */
    private String filterSummary;
    private int hasTagFlag;
    private int hasTagFlag2;
    /** Set once this page has shown its no-result tips. */
    private boolean hasEmptyResult;
    private boolean pendingReset;
    /** True until the first page request of this tab has gone out. */
    private boolean firstRequest = true;
    private SearchFilterTagView filterTagView;
    /**
     * -1 means no row is waiting. Set by the cz3 menu item and consumed, then set back to -1, by
     * the delete_audio_over broadcast.
     */
    private int pendingDeletePosition = -1; // 待删除的位置
    /**
     * True when a response of an older request finished in between. The next latest first-page
     * response passes it to endApm as "para" and clears it. It is read and written only inside
     * loadingLock.
     */
    private Boolean loadingFlag2 = false;
    private final Object loadingLock = new Object();
    /**
     * Set by startPlayAll. The next SearchItemEvent consumes it and plays at the event's position.
     */
    private boolean pendingPlayAll = false;
    /**
     * Decided by the KuqunEvent handler and used by loadKuqunBanner. It goes false once the prompt
     * is shown or not wanted.
     */
    private boolean showKuqunBanner = false;
    /**
     * Row positions already reported by onItemExposed. A missing key reads as -1, meaning not yet
     * reported. It is cleared when a first page renders.
     */
    private SparseIntArray reportedPositions = new SparseIntArray();
    /**
     * new Handler() binds to the looper of the thread that constructs this page. onItemExposed
     * posts its reporting work through it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Whether the tag bar had tags at the last showTagSection, so that onShow can bring the bar
     * back.
     */
    private boolean hasTags = false;
    /**
     * Live entries keyed by row, filled by onItemExposed. Its reportAll and stopAll follow tab
     * switches and the page lifecycle.
     */
    private LiveEntryCache searchCardHelper = new LiveEntryCache();
    /**
     * Opens SearchByThirdPartyFragment with the keyword under "key_word". It needs a parent
     * fragment, a connected network and online mode, and each failed check stops with its own
     * toast or dialog. THIRD_PARTY_CLICK is submitted only after the fragment is started.
     */
    private View.OnClickListener thirdPartyClickListener = new View.OnClickListener() {

        public void handleClick(View v) {
            if (parentFragment == null) {
                return;
            }
            if (!DisplayUtils.isNetworkConnected(searchFragment.getActivity())) {
                searchFragment.showToast(R.string.c2a);
                return;
            }
            if (!UserPrefs.isOnlineMode()) {
                DisplayUtils.showNetworkSettingDialog(searchFragment.getActivity());
                return;
            }
            Bundle args = new Bundle();
            args.putString("key_word", searchFragment.searchKeyword);
            searchFragment.startFragment(SearchByThirdPartyFragment.class, args);
            // 统计第三方资源
            StatisticsManager.submit(
                    new SearchTraceEvent(SearchTraceEvent.THIRD_PARTY_CLICK, searchFragment.searchKeyword));
        }

        @Override
        public void onClick(View v) {
            // Any Throwable from click tracking is dropped, so handleClick still runs. The other
            // click listeners in this page use the same pattern.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };
    /**
     * Traces RINGTONE_ENTRY_CLICK with the keyword, then opens the ringtone main fragment.
     * initViews sets it on emptyActionButton, which showNoResultTips shows for keywords containing
     * "铃声".
     */
    private View.OnClickListener ringtoneClickListener = new View.OnClickListener() {
        public void handleClick(View v) {
            // 统计从搜索页进入手机铃声
            SearchTraceReporter
                    .traceEvent(new KeywordTraceTask(
                            parentFragment.getContext(),
                            EasyTraceEvent.RINGTONE_ENTRY_CLICK).setKeyword(parentFragment.searchKeyword));
            NavigationUtils.startRingtoneMainFragment(parentFragment);
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };
    /**
     * Handles a row's menu item by its id. Nothing runs unless the adapter, the row and its main
     * song exist. Each branch reads the main song again from the adapter at the given position.
     */
    private SearchResultAdapter.OnMenuItemListener menuItemListener = new SearchResultAdapter.OnMenuItemListener() {
        @Override
        public void onMenuAction(MenuItem item, final int position, View view, SongGroup songGroup) {
            if (DebugLog.isDebug) {
                DebugLog.d("PanBC", "统计路径更新-----" + parentFragment.getSourcePath());
            }
            UserPrefs.setKey10082Value(2000);
            if (songAdapter != null && songAdapter.getItem(position) != null
                    && songAdapter.getItem(position).getMainSong() != null) {
                int itemId = item.getItemId();
                // Trace and count positions use realPosition + 1, the 1-based row after
                // findLastEnabled. Some branches below pass position + 1 instead.
                int realPosition = songAdapter.findLastEnabled(position);
                // Every item except pop_rightmenu_similar is reported, but only when
                // getCorrectionHint is not empty, the position is not negative and the parent's
                // search position is above 0. markReported then arms the valid-use trace.
                if (itemId != com.zaltatro.common.R.id.pop_rightmenu_similar && !TextUtils.isEmpty(getCorrectionHint())
                        && position >= 0 && parentFragment.getCurrentSearchPosition() > 0) {
                    SearchTraceReporter.reportMenuClick(item.getItemId(), parentFragment.getContext(),
                            searchFragment.searchKeyword, "/搜索/" + searchFragment.getCurrentTabName(),
                            getTagInfoName(), songAdapter.findLastEnabled(position) + 1,
                            parentFragment.getCurrentSearchPosition(), isSearchByInput(), getSearchType(), currentTag,
                            songAdapter.getItem(position).getMainSong());
                    markReported(true);
                }
                // cyx passes the song's fee info to SongMenuActionHelper under this page key, with
                // "SongSearchResult" as the source, then counts action 31.
                if (itemId == R.id.cyx) {
                    KGSong song = songAdapter.getItem(position).getMainSong();
                    SongMenuActionHelper.getInstance().onMenuAction(searchFragment.getPageKey(),
                            song.getMusicFeeInfo(), "SongSearchResult",
                            parentFragment.getContext().getMusicFeesDelegate());
                    parentFragment.countSearchAction(31, song.getDisplayName(), realPosition + 1, 1);
                } else if (itemId == R.id.cyz) {
                    markItemAction(position, 3);
                    KGSong song = songAdapter.getItem(position).getMainSong();
                    List<KGSong> list = new ArrayList<>();
                    list.add(song);
                    SearchPlayManager.getInstance()
                            .add(new SearchPlayManager.SearchPlayItem(parentFragment.getClass().getName(),
                                    KGMusic.toMusicList(list)));
                    Initiator initiator = Initiator.create(parentFragment.getPageKey());
                    KGSystemUtil.addToPlayList(parentFragment.getContext(), initiator, song, -1L, "SongSearchResult");
                    parentFragment.countSearchAction(3, song.getDisplayName(), realPosition + 1, 1);
                } else if (itemId != R.id.czr && itemId != com.zaltatro.common.R.id.btn_share) {
                    boolean fromSpecialEntry = false;
                    if (itemId != R.id.cz4 && itemId != R.id.cz5
                            && itemId != R.id.czv && itemId != R.id.d00
                            && itemId != R.id.ky) {
                        // czj inserts the song to play next. It posts SongPlayEvent first, so
                        // onEvent(SongPlayEvent) may start a preview before the insert.
                        if (itemId == R.id.czj) {
                            markItemAction(position, 1);
                            final KGSong song = songAdapter.getItem(position).getMainSong();
                            song.setSourceType(257);
                            SearchTraceReporter.traceEvent(new StatisticsEvent(parentFragment.getContext(),
                                    EasyTraceEvent.PLAY_NEXT_CLICK)
                                    .setSource("歌曲列表更多菜单-下一首播放")
                                    .setFt("歌曲列表更多-下一首播放"));
                            EventBus.getDefault().post(new SongPlayEvent(song));
                            parentFragment.countSearchAction(16, song.getDisplayName(), realPosition + 1, 1);
                            // Only VIP fee songs whose scan state is neither 1 nor 2 need a
                            // connected network and online mode. Any other song skips both checks.
                            int playState = ScanStateHelper.getScanState(song, 1000);
                            if (MusicFeeUtils.isFeeSong(song.getFeeType()) && MusicFeeUtils.isVipSong(song.getFeeType())
                                    && playState != 2 && playState != 1) {
                                if (!DisplayUtils.isNetworkConnected(parentFragment.getContext())) {
                                    parentFragment.showToast(R.string.c2a);
                                    return;
                                }
                                if (!EnvManager.isOnline()) {
                                    DisplayUtils.showNetworkSettingDialog(parentFragment.getContext());
                                    return;
                                }
                            }
                            // Play-next is deferred until the animation ends and then goes through
                            // playbackHandler what 1. The last argument is true when the song is not
                            // a paid one; it makes the animation check the queue.
                            ActionSheetHelper.insertSongAnimation(parentFragment.getContext(), view,
                                    new ActionSheetHelper.ActionSheetCallback() {
                                        @Override
                                        public void onAnimationEnd() {
                                            Message msg = Message.obtain();
                                            msg.obj = position;
                                            msg.what = 1;
                                            playbackHandler.sendMessage(msg);
                                        }
                                    }, !PurchaseUtils.isSongPaid(song));
                        } else if (itemId == com.zaltatro.common.R.id.pop_rightmenu_play) {
                            markItemAction(position, 1);
                            KGSong[] songs = {songAdapter.getItem(position).getMainSong()};
                            ActionSheetHelper.animateToPlayNote(parentFragment.getContext(), view,
                                    new ActionSheetHelper.ActionSheetCallback() {
                                        @Override
                                        public void onAnimationEnd() {
                                        }
                                    });
                            Initiator initiator = Initiator.create(parentFragment.getPageKey());
                            PlaybackServiceUtil.insertPlay(parentFragment.getContext().getApplicationContext(), songs,
                                    true, initiator, parentFragment.getContext().getMusicFeesDelegate());
                            parentFragment.countSearchAction(1, songs[0].getDisplayName(), realPosition + 1, 1);
                        } else if (itemId == com.zaltatro.common.R.id.pop_rightmenu_sendto) {
                            KGSong song = songAdapter.getItem(position).getMainSong();
                            if (song != null) {
                                KGSystemUtil.sendFile(parentFragment.getContext(), song.getFilePath());
                            }
                        } else if (itemId != R.id.cz2 && itemId != R.id.ku) {
                            if (itemId == R.id.cza) {
                                markItemAction(position, 5);
                                SearchMoreDialogHelper.show(songAdapter.getItem(position), searchFragment, position,
                                        getTabPath());
                            } else if (itemId == R.id.cz3) {
                                Intent intent = new Intent();
                                intent.putExtra("mTitle", parentFragment.getArguments().getString("title_key"));
                                intent.putExtra("playlist", 0);
                                pendingDeletePosition = position;
                            } else if (itemId == R.id.czp) {
                                KGSong song = songAdapter.getItem(position).getMainSong();
                                if (ConfigFlags.getConfigValue() == 1) {
                                    PreferenceManager2.getInstance().setRingtoneClicked(true);
                                }
                                new FeesCheckTask<>(searchFragment,
                                        searchFragment.getContext().getMusicFeesDelegate(), song).execute(3, true);
                                parentFragment.countSearchAction(8, song.getDisplayName(), realPosition + 1, 1);
                            } else if (itemId == R.id.czd) {
                                markItemAction(position, 6);
                                MvPlayHelper.openMvFromSongList(toSongList(songAdapter.getDatas()),
                                        parentFragment.getSourcePath(), position, 6);
                                KGSong song = songAdapter.getItem(position).getMainSong();
                                parentFragment.countSearchAction(5, song.getDisplayName(), realPosition + 1, 1);
                            } else if (itemId == R.id.cyu) {
                                if (!DisplayUtils.isNetworkConnected(parentFragment.getContext())) {
                                    parentFragment.showToast(R.string.c2a);
                                    return;
                                }
                                if (!EnvManager.isOnline()) {
                                    DisplayUtils.showNetworkSettingDialog(parentFragment.getContext());
                                    return;
                                }
                                DebugLog.i("Rinfon", "all base loacl accom");
                                KGSong song = songAdapter.getItem(position).getMainSong();
                                markItemAction(position, 9);
                                if (songAdapter != null && song != null) {
                                    RoomEnterUtil.enterKtvFull(song.getSingerName(), song.getSongName(),
                                            song.getHashValue(), searchFragment.getActivity(),
                                            "ktv_ting_search_item_more_dialog_gorecord",
                                            SourcePathTracer.create().append(parentFragment.getSourcePath())
                                                    .append("歌曲搜索页").toString(), song.getMixId(), "");
                                    parentFragment.countSearchAction(9, song.getDisplayName(), realPosition + 1, 1);
                                }
                            } else if (itemId == com.zaltatro.common.R.id.pop_rightmenu_transfer) {
                                if (DebugLog.isDebug) {
                                    DebugLog.i("Enter", "transfer");
                                }
                                // Without a mounted SD card, the transfer stops with a toast.
                                if (!DisplayUtils.isSdcardMounted()) {
                                    parentFragment.showToast("SD卡未挂载,暂不能用传歌功能");
                                    return;
                                }
                                try {
                                    CrashReporter.getInstance(KGCommonApplication.getContext())
                                            .loadModule(ModuleInfo.TRANSFER);
                                    Class<?> transferClass = Class.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
                                    Intent intent = new Intent(parentFragment.getContext(), transferClass);
                                    if (songAdapter != null) {
                                        KGSong song = songAdapter.getItem(position).getMainSong();
                                        if (song != null) {
                                            intent.putExtra("songFileId", song.getFileId());
                                            parentFragment.startActivity(intent);
                                        }
                                    }
                                } catch (Exception e) {
                                    CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
                                }
                            } else if (itemId != R.id.czf && itemId != com.zaltatro.common.R.id.btn_mv) {
                                if (itemId == R.id.cz8) {
                                    GoHotUtil.openGoHot(songAdapter.getItem(position) != null
                                            ? songAdapter.getItem(position).getMainSong() : null);
                                }
                            } else {
                                try {
                                    if (songAdapter == null) {
                                        return;
                                    }
                                    ArrayList<KGSong> list = toSongList(songAdapter.getDatas());
                                    KGSong song = songAdapter.getItem(position).getMainSong();
                                    int songIndex = findSongIndex(list, song);
                                    MvPlayHelper.openMvFromSongList(list, parentFragment.getSourcePath(), songIndex, 6);
                                    if (itemId == R.id.czf) {
                                        SearchTraceReporter.traceEvent(new EasyTraceTask(searchFragment.getContext(),
                                                EasyTraceEvent.MV_MENU_CLICK)
                                                .setSource(parentFragment.getSourcePath())
                                                .setSvar1("歌曲菜单"));
                                        parentFragment.countSearchAction(5, song.getDisplayName(), position + 1, 1);
                                    }
                                } catch (Exception e) {
                                    DebugLog.printException(e);
                                }
                            }
                        } else {
                            // Opens the comments for the song's hash, with type 3 and the "播放展开栏"
                            // source.
                            KGSong song = songAdapter.getItem(position).getMainSong();
                            CommentHelper.openComments(parentFragment, song.getHashValue(), song.getDisplayName(), 3,
                                    song.getAlbumAudioId(), "播放展开栏", song, null);
                        }
                    } else {
                        // Download branch. czv also counts action 42 and sets fromSpecialEntry,
                        // which is passed on to downloadMusicWithSelector.
                        markItemAction(position, 2);
                        KGSong song = songAdapter.getItem(position).getMainSong();
                        if (itemId == R.id.czv) {
                            parentFragment.countSearchAction(42, song.getDisplayName(), realPosition + 1, 1);
                            fromSpecialEntry = true;
                        }
                        if (song != null) {
                            // A song whose source type is 2, or whose four hashes (normal, HQ, SQ,
                            // M4A) are all empty, is refused with a toast before anything is
                            // downloaded.
                            if (song.getSourceType() == 2
                                    || TextUtils.isEmpty(song.getHashValue()) && TextUtils.isEmpty(song.getHqHash())
                                    && TextUtils.isEmpty(song.getSqHash()) && TextUtils.isEmpty(song.getM4aHash())) {
                                searchFragment.showToast("第三方歌源，无法下载");
                                return;
                            }
                            // Fixed play-from and quality values for this download, set on the
                            // song itself before the selector sees it.
                            song.setPlayFrom(4);
                            song.setQualityLevel(10004);
                            String downloadPath = DownloadPaths.getPath("/mixes/down_c/default/");
                            // Trace model for a single-song download from the download dialog.
                            DownloadTraceModel model = new DownloadTraceModel();
                            model.setSelectMode(DownloadTraceTypes.Mode.Single);
                            model.setExtraInfo("下载弹窗");
                            model.setMediaType("单曲");
                            model.setItemType(1);
                            model.setFeeInfo(song.getTraceInfo());
                            parentFragment.downloadMusicWithSelector(song, downloadPath, fromSpecialEntry, model);
                        }
                        // ky and czv skip the generic download count 2; czv already counted 42
                        // above.
                        if (itemId != R.id.ky && itemId != R.id.czv) {
                            parentFragment.countSearchAction(2, song.getDisplayName(), realPosition + 1, 1);
                        }
                    }
                } else {
                    // Share branch. It needs a connected network and online mode before anything
                    // is shared.
                    if (!DisplayUtils.isNetworkConnected(parentFragment.getContext())) {
                        parentFragment.showToast(R.string.c2a);
                        return;
                    }
                    if (!EnvManager.isOnline()) {
                        DisplayUtils.showNetworkSettingDialog(parentFragment.getContext());
                        return;
                    }
                    markItemAction(position, 4);
                    KGSong song = songAdapter.getItem(position).getMainSong();
                    // A song with a file id other than -1 takes the quality level of its
                    // LocalMusic row, when one exists.
                    if (song.getFileId() != -1L) {
                        LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(song.getFileId());
                        if (localMusic != null) {
                            song.setQualityLevel(localMusic.getQualityLevel());
                        }
                    }
                    ShareSong shareSong = ShareSong.fromKGSong(song);
                    shareSong.shareFrom = 22;
                    shareSong.statSource = "14";
                    shareSong.statType = "1";
                    // The share code is built from the song and its share id and goes out with the
                    // share.
                    shareSong.countersign = CountersignHelper.createShareCode(song, song.getShareId());
                    Initiator initiator = Initiator.create(parentFragment.getPageKey());
                    ShareUtils.share(parentFragment.getContext(), initiator, shareSong);
                    // Only czr counts share action 4; btn_share shares without counting.
                    if (itemId == R.id.czr) {
                        parentFragment.countSearchAction(4, song.getDisplayName(), realPosition + 1, 1);
                    }
                }
            }
        }
    };

    /**
     * Runs on the thread it was created on. Message 1 carries an Integer row index in obj and
     * inserts that row's song as next. Message 11 only refreshes the list.
     */
    private Handler playbackHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The row may be gone by the time the message arrives, so a null item ends the
                    // message quietly.
                    int index = (Integer) msg.obj;
                    Initiator initiator = Initiator.create(parentFragment
                            .getPageKey());
                    KGSong[] playSongs = new KGSong[1];
                    SongGroup item = songAdapter.getItem(index);
                    if (item == null) {
                        return;
                    }
                    playSongs[0] = item.getMainSong();
                    playSongs[0].setSourceType(257);
                    // A play-from of 1012, set by play-all and the ringtone button, is reset to 0
                    // before this insert.
                    if (playSongs[0].getPlayFrom() == 1012) {
                        playSongs[0].setPlayFrom(0);
                    }
                    PlaybackServiceUtil.insertPlay(
                            parentFragment.getContext(), playSongs[0],
                            false, initiator, parentFragment.getContext()
                                    .getMusicFeesDelegate());
                    break;
                // Sent by the accompaniment broadcast after updating rows off the main thread, so
                // the refresh happens on this handler's thread.
                case 11:
                    if (songAdapter == null) {
                        return;
                    }
                    songAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Song groups of the current search whose main song has type 1. Cleared when page 0 is
     * dispatched and appended in loadSearchPage. On a first page, an empty list selects the
     * "没有搜索到符合的歌曲" footer.
     */
    private ArrayList<SongGroup> cachedSongs = new ArrayList<SongGroup>(0);
    /**
     * Keeps rows in step with player and library broadcasts. Registered in onShowReceivers and
     * unregistered in onDetach. Each action has its own branch below, and actions with no branch
     * are ignored.
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // On metachanged, rows are refreshed and the cloud-sync helper reloads its song, so
            // the playing marks follow the new track.
            if ("com.zaltatro.android.music.metachanged".equals(intent.getAction())) {
                songAdapter.notifyDataSetChanged();
                billPlayHelper.refreshSong();
                KGSong kgSong = getPlaybackHelper().getCurrentSong();
                if (kgSong == null) {
                    return;
                }
                String hashvalue = PlaybackServiceUtil.getHashvalue();
                if (TextUtils.isEmpty(hashvalue)) {
                    return;
                }
                if (!hashvalue.equals(nonNullString(kgSong.getHashValue()))
                        && !hashvalue.equals(nonNullString(kgSong.getHqHash()))) {
                    hashvalue.equals(nonNullString(kgSong.getSqHash()));
                }
            } else if ("com.zaltatro.android.delete_audio_over".equals(intent.getAction())) {
                // Removes the row chosen by the cz3 menu item only if it is still inside the list,
                // then forgets the position.
                if (pendingDeletePosition != -1
                        && pendingDeletePosition < songAdapter.getCount()) {
                    songAdapter.removeSongAt(pendingDeletePosition);
                    songAdapter.notifyDataSetChanged();
                    pendingDeletePosition = -1;
                }
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(intent.getAction())) {
                songAdapter.notifyDataSetChanged();
            } else if ("com.zaltatro.android.song.change.name.success".equals(intent.getAction())) {
                // A missing "_id" extra reads as Long.MIN_VALUE. Only the first song with a
                // matching file id is renamed, and the method returns after the refresh.
                if (songAdapter != null) {
                    ArrayList<KGSong> list = toSongList(songAdapter.getDatas());
                    for (KGSong ms : list) {
                        if (ms.getFileId() == intent.getLongExtra("_id", Long.MIN_VALUE)) {
                            ms.setMusicName(intent.getStringExtra("musicname"));
                            break;
                        }
                    }
                    songAdapter.notifyDataSetChanged();
                    return;
                }
            } else if ("com.zaltatro.android.action.local_audio_change".equals(intent.getAction())
                    || "com.zaltatro.android.action.update_local_audio_list".equals(intent.getAction())
                    || "com.zaltatro.android.action.cache_complete".equals(intent.getAction())
                    || "com.zaltatro.android.clear_song_cache".equals(intent.getAction())) {
                // The rescan runs on BackgroundExecutor. The adapter refresh is posted back with
                // runOnUiThread.
                notifyIfNeeded(false);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ScanUtil.scanSongs(toSongList(songAdapter.getDatas()), false);
                        parentFragment.getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                songAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else if ("com.zaltatro.android.music.listchanged".equals(intent.getAction())) {
                notifyIfNeeded(true);
            } else if ("android.intent.action.ACION_PLAYER_REQUEST_MV".equals(intent.getAction())) {
                // Every song with the given file id gets the MV hash and duration. A missing
                // "fileid" reads as -2. The list is refreshed only when at least one song matched.
                if (songAdapter != null) {
                    String hash = intent.getStringExtra("hash");
                    long fileId = intent.getLongExtra("fileid", -2L);
                    long duration = intent.getLongExtra("time", -1L);
                    ArrayList<KGSong> localList = toSongList(songAdapter.getDatas());
                    if (localList == null) {
                        return;
                    }
                    boolean flag = false;
                    for (KGSong ms : localList) {
                        if (ms.getFileId() == fileId) {
                            ms.setMvHash(hash);
                            ms.setMvDuration(duration);
                            flag = true;
                        }
                    }
                    if (flag) {
                        songAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT".equals(intent.getAction())) {
                // Runs on BackgroundExecutor and walks the rows from last to first. An exception
                // on one row is logged and the walk goes on.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        long id = intent.getLongExtra("fileid", -1L);
                        String accompanimentHash = intent.getStringExtra("AccompanimentHash");
                        long accompanimentTime = intent.getLongExtra("AccompanimentTime", 0L);
                        if (DebugLog.isDebug) {
                            DebugLog.i("Rinfon", "id: " + id);
                        }
                        boolean notify = false;
                        for (int j = songAdapter.getCount() - 1; j >= 0; j--) {
                            try {
                                if (songAdapter.getItem(j) != null
                                        && songAdapter.getItem(j).getMainSong().getFileId() == id) {
                                    if (DebugLog.isDebug) {
                                        DebugLog.i("Rinfon", "notify history");
                                    }
                                    songAdapter.getItem(j).getMainSong().setAccompanyHash(accompanimentHash);
                                    songAdapter.getItem(j).getMainSong().setAccompanyUpdateTime(accompanimentTime);
                                    notify = true;
                                }
                            } catch (Exception e) {
                                DebugLog.printException(e);
                            }
                        }
                        // Removing pending message 11 before sending one folds repeated refreshes
                        // into a single one on the handler.
                        if (notify && playbackHandler != null) {
                            playbackHandler.removeMessages(11);
                            playbackHandler.sendEmptyMessage(11);
                        }
                    }
                });
            } else if ("com.zaltatro.android.send_deleted_songs_id".equals(intent.getAction())) {
                ArrayList<String> arrayList = intent.getStringArrayListExtra("deleted_songs_id");
                if (arrayList != null && arrayList.size() > 0) {
                    // Reuses one DeletedSongsRemover for every deleted-songs broadcast that
                    // carries at least one id.
                    if (pendingDeleteTask == null) {
                        pendingDeleteTask = new DeletedSongsRemover();
                    }
                    pendingDeleteTask.setSongIds(arrayList);
                    BackgroundExecutor.getInstance().execute(pendingDeleteTask);
                }
            } else if (!"com.zaltatro.android.music.playstatechanged".equals(intent.getAction())
                    && !"com.zaltatro.android.music.playerror".equals(intent.getAction())
                    && !"android.kugou.fm.playdata.complete.init".equals(intent.getAction())) {
                if ("com.zaltatro.android.update_fav_btn_state".equals(intent.getAction())
                        || "com.zaltatro.android.cloud_music_delete_success".equals(intent.getAction())) {
                    if (songAdapter != null) {
                        // The cast picks the Pair overload of setFavState. Favourite or
                        // cloud-delete broadcasts clear the favourite state, then refresh the
                        // rows.
                        songAdapter.setFavState((Pair) null);
                        songAdapter.notifyDataSetChanged();
                    }
                } else if (!"com.zaltatro.android.user_login_success".equals(intent.getAction())) {
                    "com.zaltatro.android.user_logout".equals(intent.getAction());
                }
            }
        }
    };
    /**
     * An empty response that currentSearchResult is reset to when a new page 0 is dispatched, so
     * readers see an empty result rather than the previous search.
     */
    private MusicResponse emptyResult = new MusicResponse();
    /**
     * The tag the search is narrowed to, "全部" by default. searchByTag sets it, and dispatchSearch
     * passes it to the request.
     */
    public String currentTag = "全部";
    /**
     * The tag's place in the tag bar. Only tab page 0 advances or steps back pageNo, and
     * renderSearchResult drops responses for any other tab page.
     */
    public int currentTabPage = 0;
    public String currentTagExtra = "";

    /**
     * Handles a row's own buttons: play, MV, ringtone and accompaniment. Each returns at once when
     * the row or its main song is missing.
     */
    private SearchResultAdapter.OnItemButtonListener songItemListener = new SearchResultAdapter.OnItemButtonListener() {
        @Override
        public void onItemButtonClick(View view, SongGroup songGroup, final int index) {
            if (songGroup == null || songGroup.getMainSong() == null) {
                return;
            }
            // Marks the row, sets the same source type 257 as play-next, and applies the same VIP
            // check before playing.
            markItemAction(index, 1);
            KGSong kgSong = songGroup.getMainSong();
            kgSong.setSourceType(257);

            int playState = ScanStateHelper.getScanState(kgSong, 1000);
            if (MusicFeeUtils.isFeeSong(kgSong.getFeeType()) && MusicFeeUtils.isVipSong(kgSong.getFeeType())
                    && playState != 2 && playState != 1) {
                if (!DisplayUtils.isNetworkConnected(searchFragment.getContext())) {
                    searchFragment.showToast(R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showNetworkSettingDialog(searchFragment.getContext());
                    return;
                }
            }
            // onEvent(SongPlayEvent) may start a preview of this song before the insert below
            // takes effect.
            EventBus.getDefault().post(new SongPlayEvent(kgSong));

            // 搜索页面播放按钮点击回报
            int reportPosition = index + 1;
            // The fifth argument is 0 for typed searches and 6 otherwise. The trace source
            // switches to a trace id when the correction was forced (see getTraceSource).
            SearchEasyTraceTask task = new SearchEasyTraceTask(
                    parentFragment.getContext(),
                    EasyTraceEvent.PLAY_BUTTON_CLICK, getTagInfoName(),
                    reportPosition, parentFragment.getCurrentSearchPosition(),
                    (isSearchByInput() ? 0 : 6),
                    getSearchType(), currentTag,
                    SearchTraceState.cursor, kgSong.getHighlightFlag() != 0);
            StatisticsEvent traceTask = task
                    .setDuration(String.valueOf(kgSong.getDurationMs()))
                    .setMixId(String.valueOf(kgSong.getMixId()))
                    .setSn(kgSong.getDisplayName())
                    .setSh(kgSong.getHashValue())
                    .setAbsSvar3(kgSong.getTraceExtra())
                    .setKw(parentFragment.searchKeyword);
            SearchTraceReporter.traceEvent(traceTask.setSource(
                    getTraceSource(getCorrectionHint(), parentFragment.getSourcePath())));

            parentFragment.countSearchAction(6, kgSong.getDisplayName(), reportPosition, 1);

            // Play-next waits for the insert animation, then goes through playbackHandler message
            // 1 with the row index. The last argument is true for songs that are not paid.
            ActionSheetHelper.insertSongAnimation(searchFragment.getContext(), view,
                    new ActionSheetHelper.ActionSheetCallback() {
                        @Override
                        public void onAnimationEnd() {
                            Message msg = Message.obtain();
                            msg.obj = index;
                            msg.what = 1;
                            playbackHandler.sendMessage(msg);
                        }
                    }, !PurchaseUtils.isSongPaid(kgSong));
        }

        @Override
        public void onMvClick(View view, SongGroup songGroup, int index, List<SongGroup> list) {
            if (songAdapter == null) {
                return;
            }
            if (songGroup == null || songGroup.getMainSong() == null) {
                return;
            }

            KGSong kgSong = songGroup.getMainSong();
            String source = parentFragment.getSourcePath() + "/" + getTabPath();
            SearchTraceReporter
                    .traceEvent(new EasyTraceTask(parentFragment.getContext(),
                            EasyTraceEvent.MV_BUTTON_CLICK).setSource(source));
            markItemAction(index, 6);
            ArrayList<KGSong> songList = toSongList(list);
            MvPlayHelper.openMvFromSongListKeepingSource(songList, source, findSongIndex(songList, kgSong),
                    "搜索/单曲", 6);
            SearchMainFragment fragment = parentFragment;
            String displayName = kgSong.getDisplayName();
            int reportPosition = index + 1;
            fragment.countSearchAction(40, displayName, reportPosition, 1);
            SearchTraceReporter.reportMenuClick(R.id.m3, parentFragment.getContext(),
                    parentFragment.searchKeyword, "/搜索/" + searchFragment.getCurrentTabName(),
                    getTagInfoName(), reportPosition,
                    parentFragment.getCurrentSearchPosition(), isSearchByInput(), getSearchType(), currentTag, kgSong);
            markReported(true);
        }

        @Override
        public void onRingtoneClick(View view, SongGroup songGroup, int index) {
            if (songGroup == null || songGroup.getMainSong() == null) {
                return;
            }
            if (ConfigFlags.getConfigValue() == 1) {
                PreferenceManager2.getInstance().setRingtoneClicked(true);
            }
            KGSong ms = songGroup.getMainSong();
            // 搜索页彩铃按钮点击回报
            SearchTraceReporter.traceEvent(
                    new KeywordTraceTask(parentFragment.getContext(),
                            EasyTraceEvent.RINGTONE_BUTTON_CLICK).setKeyword(parentFragment.searchKeyword));
            if (ms != null) {
                ms.setPlayFrom(1012);
                new FeesCheckTask<>(parentFragment, parentFragment
                        .getContext().getMusicFeesDelegate(), ms).execute(4, true);
            }
            parentFragment.countSearchAction(30, ms.getDisplayName(), index + 1, 1);
        }

        @Override
        public void onAccompanyClick(View view, SongGroup songGroup, int index) {
            if (songGroup == null || songGroup.getMainSong() == null) {
                return;
            }
            KGSong kgSong = songGroup.getMainSong();
            SearchTraceReporter.reportMenuClick(
                    R.id.k4,
                    parentFragment.getContext(),
                    parentFragment.searchKeyword, "/搜索/" + searchFragment.getCurrentTabName(),
                    getTagInfoName(), index + 1,
                    parentFragment.getCurrentSearchPosition(),
                    isSearchByInput(),
                    getSearchType(), currentTag, kgSong);
            markReported(true);
            if (!DisplayUtils.isNetworkConnected(parentFragment.getContext())) {
                parentFragment.showToast(R.string.c2a);
                return;
            }
            if (!EnvManager.isOnline()) {
                DisplayUtils.showNetworkSettingDialog(parentFragment.getContext());
                return;
            }
            DebugLog.i("Rinfon", "all base loacl accom");
            markItemAction(index, 9);

            if (songAdapter != null && kgSong != null) {
                RoomEnterUtil.enterKtvFull(
                        kgSong.getSingerName(),
                        kgSong.getSongName(), kgSong.getHashValue(),
                        searchFragment.getActivity(),
                        "ktv_ting_search_item_main_gorecord",
                        SourcePathTracer.create()
                                .append(parentFragment.getSourcePath())
                                .append("歌曲搜索页").toString(),
                        kgSong.getMixId(), "");
                parentFragment.countSearchAction(32, kgSong.getDisplayName(), index + 1, 1);
            }
        }
    };

    /**
     * Handles cloud-sync actions on a row. The IndexRange's start picks the action and its end
     * goes into the report.
     */
    private SearchResultAdapter.OnItemActionListener songBillListener = new SearchResultAdapter.OnItemActionListener() {
        @Override
        public void onItemAction(IndexRange action, int index, View view, SongGroup item) {
            if (item == null || item.getMainSong() == null) {
                return;
            }
            KGSong kgSong = item.getMainSong();
            int reportPosition = index + 1;
            // Starts 1 to 5 and 7 to 9 each report their own event, with getEnd and a code that is
            // also the countSearchAction code, and arm the valid-use trace. Start 6 only traces
            // CLOUD_TRY_CLICK with the tab source. Any other start does nothing.
            if (action.getStart() == 1) {
                SearchTraceReporter.reportSongWithSvar(
                        EasyTraceEvent.CLOUD_SYNC_CLICK, parentFragment.getContext(), parentFragment.searchKeyword,
                        "/搜索/" + searchFragment.getCurrentTabName(), getTagInfoName(), reportPosition,
                        parentFragment.getCurrentSearchPosition(), isSearchByInput(), getSearchType(), currentTag, kgSong,
                        action.getEnd(), 36);
                markReported(true);
                parentFragment.countSearchAction(36, kgSong.getDisplayName(), reportPosition, 1);
            } else if (action.getStart() == 2) {
                SearchTraceReporter.reportSongWithSvar(
                        EasyTraceEvent.CLOUD_SYNC_COMPLETE_CLICK, parentFragment.getContext(),
                        parentFragment.searchKeyword,
                        "/搜索/" + searchFragment.getCurrentTabName(), getTagInfoName(), reportPosition,
                        parentFragment.getCurrentSearchPosition(), isSearchByInput(), getSearchType(), currentTag, kgSong,
                        action.getEnd(), 37);
                markReported(true);
                parentFragment.countSearchAction(37, kgSong.getDisplayName(), reportPosition, 1);
            } else if (action.getStart() == 3) {
                SearchTraceReporter.reportSongWithSvar(
                        EasyTraceEvent.CLOUD_CHECK_RESULT_CLICK, parentFragment.getContext(),
                        parentFragment.searchKeyword,
                        "/搜索/" + searchFragment.getCurrentTabName(), getTagInfoName(), reportPosition,
                        parentFragment.getCurrentSearchPosition(), isSearchByInput(), getSearchType(), currentTag, kgSong,
                        action.getEnd(), 38);
                markReported(true);
                parentFragment.countSearchAction(38, kgSong.getDisplayName(), reportPosition, 1);
            } else if (action.getStart() == 4) {
                SearchTraceReporter.reportSongWithSvar(
                        EasyTraceEvent.CLOUD_RELISTEN_RESULT_CLICK, parentFragment.getContext(),
                        parentFragment.searchKeyword,
                        "/搜索/" + searchFragment.getCurrentTabName(), getTagInfoName(), reportPosition,
                        parentFragment.getCurrentSearchPosition(), isSearchByInput(), getSearchType(), currentTag, kgSong,
                        action.getEnd(), 39);
                markReported(true);
                parentFragment.countSearchAction(39, kgSong.getDisplayName(), reportPosition, 1);
            } else if (action.getStart() == 6) {
                SearchTraceReporter.traceEvent(new EasyTraceTask(
                        parentFragment.getContext(),
                        EasyTraceEvent.CLOUD_TRY_CLICK)
                        .setSource("搜索/" + searchFragment.getCurrentTabName()));
            } else if (action.getStart() == 5) {
                SearchTraceReporter.reportSongWithSvar(
                        EasyTraceEvent.CLOUD_RELISTEN_ORIGIN_CLICK, parentFragment.getContext(),
                        parentFragment.searchKeyword,
                        "/搜索/" + searchFragment.getCurrentTabName(), getTagInfoName(), reportPosition,
                        parentFragment.getCurrentSearchPosition(), isSearchByInput(), getSearchType(), currentTag, kgSong,
                        action.getEnd(), 34);
                parentFragment.countSearchAction(34, kgSong.getDisplayName(), reportPosition, 1);
                markReported(true);
            } else if (action.getStart() == 7) {
                SearchTraceReporter.reportSongWithSvar(
                        EasyTraceEvent.CLOUD_CHECK_ORIGIN_CLICK, parentFragment.getContext(),
                        parentFragment.searchKeyword,
                        "/搜索/" + searchFragment.getCurrentTabName(), getTagInfoName(), reportPosition,
                        parentFragment.getCurrentSearchPosition(), isSearchByInput(), getSearchType(), currentTag, kgSong,
                        action.getEnd(), 33);
                parentFragment.countSearchAction(33, kgSong.getDisplayName(), reportPosition, 1);
                markReported(true);
            } else if (action.getStart() == 8) {
                SearchTraceReporter.reportSongWithSvar(
                        EasyTraceEvent.CLOUD_RESYNC_CLICK, parentFragment.getContext(),
                        parentFragment.searchKeyword,
                        "/搜索/" + searchFragment.getCurrentTabName(), getTagInfoName(), reportPosition,
                        parentFragment.getCurrentSearchPosition(), isSearchByInput(), getSearchType(), currentTag, kgSong,
                        action.getEnd(), 35);
                parentFragment.countSearchAction(35, kgSong.getDisplayName(), reportPosition, 1);
                markReported(true);
            } else if (action.getStart() == 9) {
                SearchTraceReporter.reportSongWithSvar(
                        EasyTraceEvent.CLOUD_NOT_FOUND_RESYNC_CLICK, parentFragment.getContext(),
                        parentFragment.searchKeyword,
                        "/搜索/" + searchFragment.getCurrentTabName(), getTagInfoName(), reportPosition,
                        parentFragment.getCurrentSearchPosition(), isSearchByInput(), getSearchType(), currentTag, kgSong,
                        action.getEnd(), 41);
                parentFragment.countSearchAction(41, kgSong.getDisplayName(), reportPosition, 1);
                markReported(true);
            }
        }
    };
    /**
     * The owning search fragment, passed to the constructor. Most actions read the keyword, source
     * path, page key and context from it.
     */
    private SearchMainFragment parentFragment;
    /**
     * The feedback banner. showFeedbackBanner shows it; hideLoading and refreshCorrectionTip hide
     * it.
     */
    private SearchFeedbackBanner resultPresenter;
    /** The empty-result tip (the correction row) is showing; see shouldShowCorrection. */
    private boolean correctionShown;
    /** The result list is hidden behind the feedback banner (between onHide and onShow). */
    private boolean hiddenMode;
    /**
     * Related-singer presenter. It is reset on the first load of a new keyword, fed the songs
     * after every render, and loaded on SearchResultEvent.
     */
    private SearchSingerPresenter relatedPresenter;
    /**
     * Cloud-sync helper bound to the adapter. Its load, resume, pause, stop and destroy follow
     * this page's lifecycle and tab switches.
     */
    private CloudMusicSyncController billPlayHelper;
    /**
     * Live entry over the results. Outside simple mode it is attached, queried after a first page
     * of tab 0, and paused or released with the page.
     */
    private SearchLiveEntry searchBannerHelper;
    /** The config that the search ran under, sent with its play reports; none until one is set. */
    private String searchConfig;
    /** The keyword header over the results, while the page has one. */
    private SearchResultHeaderHelper resultHeaderHelper;

    /** A new search from the first page: the keyword header goes until the results come. */
    private void resetResultHeader() {
        if (resultHeaderHelper != null) {
            resultHeaderHelper.reset();
        }
    }

    /**
     * Unchecked cast: callers get the SearchParams from buildSearchParams whatever T they ask for.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T getSearchParam() {
        return (T) buildSearchParams();
    }

    /**
     * The base class works on the same song adapter that getSongAdapter returns.
     */
    @Override
    protected AbstractKGAdapter getAdapter() {
        return getSongAdapter();
    }

    /**
     * The presenters and helpers are built here, before any views exist, and are wired to views in
     * initViews.
     */
    public SearchSongTabFragment(SearchMainFragment fragment,
                                 AbstractSearchResultPage.OnSearchCountListener listener) {
        super(fragment, listener);
        parentFragment = fragment;
        hiddenMode = false;
        resultPresenter = new SearchFeedbackBanner(parentFragment, this);
        relatedPresenter = new SearchSingerPresenter(this);
        // getPlaybackHelper dereferences searchFragment, so the super constructor must have set it
        // before this line.
        getPlaybackHelper().init();
        billPlayHelper = new CloudMusicSyncController(fragment, fragment.getSourcePath(),
                new PlaySource("search_list_page_list"));
        searchBannerHelper = new SearchLiveEntry(this, parentFragment, this);
    }

    @Override
    protected int getSubTabType() {
        // This tab's type is the search page's index for tab 1, the same value the lifecycle
        // methods compare with currentTabIndex.
        return searchFragment.getTabIndex(1);
    }

    @Override
    protected void initViews() {
        // Runs after super.initViews(). Everything below reads contentView, subTabBar, headerView and
        // listView.
        super.initViews();
        // The adapter gets two separately built song menus, the three listeners above and the list
        // view. Its onSearchEvent is left empty.
        songAdapter = new SearchResultAdapter(parentFragment,
                RightMenuBuilder.createSongMenu(parentFragment.getContext()),
                RightMenuBuilder.createSongMenu(parentFragment.getContext()), resultListView, menuItemListener, songItemListener,
                songBillListener) {
            @Override
            public void onSearchEvent(String hintText, int state) {
            }
        };
        songAdapter.setSingerListener(this);
        setAdapter(songAdapter);

        // The third-party entry, the empty hint, the ringtone button and the banner image come
        // from contentView. The tag bar comes from headerView.
        thirdPartyEntry = contentView.findViewById(R.id.abj);
        thirdPartyEntry.setOnClickListener(thirdPartyClickListener);
        emptyHintText = (TextView) contentView.findViewById(R.id.dn9);
        emptyActionButton = (KGCommonButton) contentView.findViewById(R.id.luc);
        bannerImage = (ImageView) contentView.findViewById(R.id.lu9);
        emptyActionButton.setOnClickListener(ringtoneClickListener);
        contentView5 = contentView.findViewById(R.id.det);
        loadingView = contentView.findViewById(R.id.anz);
        // 标签按钮
        transText = (SkinBasicTransText) subTabBar.findViewById(R.id.lud);
        filterTagView = (SearchFilterTagView) headerView.findViewById(R.id.kmk);

        resultPresenter.bindView();
        // The exposure helper is given the keyword at creation time; its tab name is set later, on
        // each first page.
        resultLoader = new SearchExposureHelper(resultListView, songAdapter, searchFragment.searchKeyword, this);
        resultLoader.setExposureListener(this);
        // Without a connected network the third-party entry starts hidden.
        if (!DisplayUtils.isNetworkConnected(searchFragment.getContext())) {
            thirdPartyEntry.setVisibility(View.GONE);
        }
        // The cloud-sync helper loads before it is bound to the adapter.
        billPlayHelper.load();
        billPlayHelper.bindAdapter(songAdapter);
        // Outside simple mode, the live entry is attached to the content container. In simple
        // mode, the tag-entry button is shown instead and switches the search page to edit mode.
        if (!parentFragment.isSimpleMode()) {
            searchBannerHelper.attachTo(contentContainer, null);
        } else {
            transText.setPressTrans(true);
            transText.setVisibility(View.VISIBLE);
            transText.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    searchFragment.turnToEditMode();
                    //统计进入纠错&标签入口的点击
                    SearchTraceReporter
                            .traceEvent(new EasyTraceTask(parentFragment
                                    .getContext(), EasyTraceKeys.TAG_ENTRY_CLICK)
                                    .setFo(searchFragment.getSearchPagePath())
                                    .setSvar2(getTagInfoName())
                                    .setKw(parentFragment.searchKeyword)
                                    .setIvar5(NetworkChecker.isAvailable() ? String
                                            .valueOf(currentSearchResult.getTotal()) : "-2")
                                    .setSvar1(SearchTraceTask.describeSearchType(getSearchType())));
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });
        }
    }

    /**
     * The entry shows only when the SEARCH_THIRD_PARTY_ENABLE config is on and the response's
     * third-party info is present and not hidden.
     */
    protected void checkThirdPartyEntry(ThirdPartyInfo obj) {
        final boolean thirdPartyEnabled = ConfigManager.getInstance()
                .getBoolean(AppConfigKeys.SEARCH_THIRD_PARTY_ENABLE);
        if (thirdPartyEnabled && obj != null && !obj.isHidden()) {
            showThirdPartyEntry(true);
        } else {
            showThirdPartyEntry(false);
        }
    }

    /**
     * Each call with show true submits THIRD_PARTY_SHOW again. setThirdPartyVisible gets the
     * requested value either way.
     */
    protected void showThirdPartyEntry(boolean show) {
        if (!DisplayUtils.isNetworkConnected(searchFragment.getContext())) {
            thirdPartyEntry.setVisibility(View.GONE);
        }
        if (show) {
            thirdPartyEntry.setVisibility(View.VISIBLE);
            // 统计第三方资源入口的展示
            StatisticsManager.submit(new SearchTraceEvent(
                    SearchTraceEvent.THIRD_PARTY_SHOW, searchFragment.searchKeyword));
        } else {
            thirdPartyEntry.setVisibility(View.GONE);
        }
        setThirdPartyVisible(show);
    }

    /**
     * searchByTag relies on this to restart the search: the base reset first, then the parent's
     * tag state.
     */
    @Override
    public void resetPageState() {
        super.resetPageState();
        parentFragment.resetSearchTag();
    }

    /**
     * Tag result with results: the response is applied and the tip shown. Tag result with no
     * results: the tip is hidden and tag state goes to 0. Other results with a tag name: tag state
     * 1 when forced, 2 when only suggested, and the tag id and keyword are stored. No info or no
     * tag name: the tip is hidden.
     */
    @Override
    public void bindCorrection(AuthorInfo2 info) {
        if (info != null) {
            if (info.isTagResult()) {
                if (!info.isNoResult()) {
                    applySearchResponse(info);
                    showEmptyTip();
                } else {
                    hideEmptyTip();
                    searchFragment.getPrimarySearchState().setTagState(0);
                }
            } else {
                String tagName = info.getTagName();
                if (!TextUtils.isEmpty(tagName)) {
                    applySearchResponse(info);
                    if (info.isForceCorrection()) {
                        searchFragment.getPrimarySearchState().setTagState(1);
                    } else {
                        searchFragment.getPrimarySearchState().setTagState(2);
                    }
                    searchFragment.getPrimarySearchState().setTagId(info.getTagId());
                    searchFragment.getPrimarySearchState().setTagKeyword(tagName);
                    showEmptyTip();
                } else {
                    hideEmptyTip();
                }
            }
        } else {
            hideEmptyTip();
        }
    }

    /**
     * correctionShown follows the tip's visibility, so shouldShowCorrection reflects what is on
     * screen.
     */
    private void hideEmptyTip() {
        correctionShown = false;
        correctionText.setVisibility(View.GONE);
        correctionView.setVisibility(View.GONE);
    }

    private void showEmptyTip() {
        correctionShown = true;
        correctionText.setVisibility(View.VISIBLE);
        correctionView.setVisibility(View.VISIBLE);
    }

    /**
     * The play-all button needs network. In random play mode it starts at a random row, otherwise
     * at row 0.
     */
    @Override
    protected void initPlayModeButton() {
        super.initPlayModeButton();
        playAllButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (!NetworkChecker.isAvailable()) {
                    NetworkChecker.showTip(1001);
                    return;
                }
                PlayMode mode = PlaybackServiceUtil.getPlayMode();
                int startIndex = 0;
                if (mode == PlayMode.RANDOM) {
                    startIndex = EditTextUtils.randomIndex(songAdapter.getCount(), -1);
                }
                startPlayAll(startIndex, v);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        // The play-mode icon is bound only when the parent has a play-mode delegate.
        if (parentFragment.getPlayModeDelegate() != null) {
            parentFragment.getPlayModeDelegate().bindPlayModeView(iconButton, parentFragment.getSourcePath());
        }
    }

    @Override
    public View getPageView() {
        return contentView;
    }

    /**
     * Sets pendingPlayAll, then plays the row when the animation ends. A SearchItemEvent arriving
     * while the flag is set also plays, at its own position.
     */
    private void startPlayAll(final int index, View view) {
        pendingPlayAll = true;
        ActionSheetHelper.animateToPlayNote(searchFragment.getContext(), view,
                new ActionSheetHelper.ActionSheetCallback() {
                    @Override
                    public void onAnimationEnd() {
                        playSongAt(index);
                    }
                });
    }

    /**
     * Plays all type-1 songs of the list starting with the chosen row. Nothing happens if the row
     * or its main song is missing, or if that song's type is not 1.
     */
    private void playSongAt(int index) {
        SongGroup item = songAdapter.getItem(index);
        KGSong ms = null;
        if (item != null) {
            ms = item.getMainSong();
        }
        if (ms == null) {
            return;
        }
        boolean online = DisplayUtils.isNetworkConnected(parentFragment.getActivity());
        boolean networkAvailable = EnvManager.isOnline();
        boolean checkFlowDownload = PreferenceManager2.getInstance().isFlowCheckEnabled();

        // Only a song of type other than 0, with no download cache of the current quality and not
        // a cloud song, needs network. The checks run only while offline, without online mode, or
        // with flow checking on. Each failed check stops with a message or dialog.
        if (!online || !networkAvailable || checkFlowDownload) {
            boolean isCloudMusic = ms.isCloudMusic();
            if (ms.getSongType() != 0
                    //缓存的文件直接通过
                    && KGSongDao.getDownloadFileCacheType(ms, DataChecks.getCurrentQuality(parentFragment.getActivity())) == -1
                    && !isCloudMusic) {
                if (!online) {
                    KGApplication.showMsg(parentFragment.getActivity().getString(R.string.c2a));
                    return;
                }
                if (!networkAvailable) {
                    DisplayUtils.showNetworkSettingDialog(parentFragment.getActivity());
                    return;
                }
                if (DisplayUtils.needMobileNetworkConfirm(parentFragment.getActivity())) {
                    DisplayUtils.showMobileDataDialog(parentFragment.getActivity(), "继续播放");
                    return;
                }
            }
        }
        KGSong[] mFileList = null;
        if (ms.getSongType() == 1) {
            mFileList = getPlayableSongs();
        }
        if (mFileList == null) {
            return;
        }
        // The index is remapped into the playable list as the last song sharing the row's mix id.
        // Example: rows [type 2, type 1 mix 7, type 1 mix 9] at row 2 give playable [7, 9] and
        // index 1.
        for (int i = 0; i < mFileList.length; i++) {
            if (ms.getMixId() == mFileList[i].getMixId()) {
                index = i;
            }
        }
        if (index < 0 || index >= mFileList.length) {
            return;
        }
        KGSong[] playSongs = new KGSong[1];
        playSongs[0] = mFileList[index];
        // 记录歌曲播放历史
        MusicTraceTask.trace(PlayInfoFactory.create(playSongs[0].getHashValue(),
                playSongs[0].getFileSize(), playSongs[0].getExtension()));

        if (ms.getSongType() == 1) {
            // On the first play-all ever, the dialog shows and the preview below is skipped. A
            // preview also needs a song that is neither VIP nor to be bought.
            boolean toastShown = showFirstFollowToast();
            parentFragment.countSearchAction(17, "", 0, 1);
            if (!MusicFeeUtils.isVipSong(playSongs[0].getFeeType())
                    && !MusicFeeUtils.isNeedBuy(playSongs[0].getFeeType())
                    && !toastShown) {
                KGSong firstSong = playSongs[0];
                getPlaybackHelper().setSong(firstSong);
                getPlaybackHelper().setPlayInfo(firstSong.getHashValue(), firstSong.getAudioId(),
                        firstSong.getAlbumId());
                getPlaybackHelper().start();
            }
            // Like the item click, the fifth argument is 0 for typed searches and 17 otherwise.
            // The position is findLastEnabled of the remapped index, plus 1.
            SearchEasyTraceTask task = new SearchEasyTraceTask(
                    parentFragment.getContext(),
                    EasyTraceEvent.PLAY_ALL_CLICK, getTagInfoName(),
                    songAdapter.findLastEnabled(index) + 1, parentFragment.getCurrentSearchPosition(),
                    (isSearchByInput() ? 0 : 17),
                    getSearchType(), currentTag, SearchTraceState.cursor,
                    playSongs[0].getHighlightFlag() != 0);
            SearchTraceReporter.traceEvent(task
                    .setKw(parentFragment.searchKeyword)
                    .setSource(getTraceSource(getCorrectionHint(), parentFragment.getSourcePath())));
            markReported(true);
            // Every song in the list is marked with play-from 1012 and source type 257 before the
            // whole list is handed to playAll at the remapped index.
            for (KGSong song : mFileList) {
                song.setPlayFrom(1012);
                song.setSourceType(257);
            }
            Initiator initiator = Initiator.create(parentFragment.getPageKey());
            PlaybackServiceUtil.playAll(parentFragment.getContext(), mFileList,
                    index, -3L, initiator,
                    parentFragment.getContext().getMusicFeesDelegate());
            // Reports the play-all with the current pageNo, keyword, tab, page key, search config
            // and search source.
            SearchHotReporter.getInstance().reportPlayAll(
                    pageNo,
                    searchFragment.searchKeyword,
                    getTabPath(),
                    parentFragment.getPageKey(),
                    searchConfig,
                    getSearchSource()
            );
        }
    }

    /**
     * The preference flips to false before the dialog shows, so it shows once. Only that call
     * returns true.
     */
    private boolean showFirstFollowToast() {
        if (PreferenceUtils.getBoolean(searchFragment.getContext(),
                "FIRST_FOLLOW_TOAST", true)) {
            PreferenceUtils.putBoolean(searchFragment.getContext(),
                    "FIRST_FOLLOW_TOAST", false);
            MessageDialog dialog = new MessageDialog(searchFragment.getContext());
            dialog.setTitleVisible(false);
            dialog.setButtonMode(1);
            dialog.setPositiveHint("我知道了");
            dialog.setMessage("歌曲已添加至播放队列");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void resumePage() {
        super.resumePage();
    }

    /**
     * EventBus stays registered from here until onPageShown, so the onEvent handlers run only in
     * between. The helpers resume only when this tab is the current one.
     */
    @Override
    public void onPageHidden() {
        super.onPageHidden();
        EventBus.getDefault().register(this);
        loadKuqunBanner();

        if (searchFragment.currentTabIndex == searchFragment.getTabIndex(1)) {
            billPlayHelper.onResume();
            if (searchCardHelper != null
                    && searchFragment.currentTabIndex == searchFragment.getTabIndex(1)) {
                searchCardHelper.reportAll();
            }
            if (!parentFragment.isSimpleMode()) {
                searchBannerHelper.onResume();
                searchBannerHelper.setKeyword(searchFragment.searchKeyword);
            }
        }
    }

    /**
     * Pauses the cloud helper and the live entry, stops the live cards when this tab is current,
     * then unregisters from EventBus.
     */
    @Override
    public void onPageShown() {
        super.onPageShown();
        billPlayHelper.onPause();
        if (searchCardHelper != null
                && searchFragment.currentTabIndex == searchFragment.getTabIndex(1)) {
            searchCardHelper.stopAll();
        }
        if (!parentFragment.isSimpleMode()) {
            searchBannerHelper.onPause();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stops the helpers only when this tab is the current one.
     */
    @Override
    public void pausePage() {
        super.pausePage();
        if (searchFragment.currentTabIndex == searchFragment.getTabIndex(1)) {
            billPlayHelper.onStop();
            if (searchCardHelper != null) {
                searchCardHelper.stopAll();
            }
            if (!parentFragment.isSimpleMode()) {
                searchBannerHelper.onStop();
            }
        }
    }

    /**
     * Only when this tab is current: the live entry is released (outside simple mode), the cloud
     * helper restarted, and the live cards reported.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchFragment.currentTabIndex == searchFragment.getTabIndex(1)) {
            if (!parentFragment.isSimpleMode()) {
                searchBannerHelper.setKeyword(searchFragment.searchKeyword);
                searchBannerHelper.release();
            }
            billPlayHelper.restart();
            if (searchCardHelper != null) {
                searchCardHelper.reportAll();
            }
        }
    }

    /**
     * Starts preview playback only when this tab is the current one, nothing is playing, the song
     * is neither VIP nor to be bought, and auto-play is not disabled.
     */
    public void onEvent(SongPlayEvent event) {
        // Ignored unless a SearchMainFragment is on top and this tab is the current one.
        if (!(searchFragment.getCurrentFragment() instanceof SearchMainFragment)) {
            return;
        }
        if (searchFragment.currentTabIndex != searchFragment.getTabIndex(1)) {
            return;
        }
        if (TextUtils.isEmpty(PlaybackServiceUtil.getCurrentHashvalue())) {
            KGSong song = event.getSong();
            if (!MusicFeeUtils.isVipSong(song.getFeeType())
                    && !MusicFeeUtils.isNeedBuy(song.getFeeType())
                    && !PreferenceManager2.getInstance().isAutoPlayBlocked()) {
                getPlaybackHelper().setSong(song);
                getPlaybackHelper().setPlayInfo(song.getHashValue(), song.getAudioId(), song.getAlbumId());
                getPlaybackHelper().start();
            }
        }
    }

    /**
     * Consumes the flag set by startPlayAll, so at most one event plays per press.
     */
    public void onEvent(SearchItemEvent event) {
        if (pendingPlayAll) {
            pendingPlayAll = false;
            playSongAt(event.getPosition());
        }
    }

    /**
     * Decides the banner once, while KuqunUtils.bannerShown is false. A disabled feature marks the
     * banner as shown. Otherwise the banner is wanted only when both router services exist and the
     * launcher has no shortcut with that id yet.
     */
    public void onEventMainThread(KuqunEvent event) {
        if (searchFragment.isSimpleMode()) {
            return;
        }
        if (!KuqunUtils.bannerShown) {
            if (KuqunUtils.isFeatureDisabled()) {
                showKuqunBanner = false;
                KuqunUtils.bannerShown = true;
            } else {
                LauncherCallbacks layer = RouterHolder.getInstance().getService(LauncherCallbacks.class);
                ShortcutIdProvider provider = RouterHolder.getInstance().getService(ShortcutIdProvider.class);
                if (layer != null && provider != null && !layer.hasShortcut(provider.getShortcutId())) {
                    showKuqunBanner = true;
                } else {
                    showKuqunBanner = false;
                }
            }
        }
    }

    /**
     * Shows the prompt only if the banner is wanted, not yet shown, the prompt not yet shown and
     * the fragment alive. Otherwise the flag is cleared.
     */
    private void loadKuqunBanner() {
        if (searchFragment.isSimpleMode()) {
            return;
        }
        if (showKuqunBanner && !KuqunUtils.bannerShown
                && parentFragment.isAlive() && !KuqunUtils.isPromptShown()) {
            // Glide loads the image asynchronously. The fragment is checked again when it is
            // ready, since it may have died meanwhile.
            Glide.with(parentFragment.getActivity())
                    .load("http://img.example/v2/mobile_class_banner/aec4ff6e0a28deeef8ae6da59a3bcd1e.jpg")
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                                    GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (parentFragment != null && parentFragment.isAlive()) {
                                KuqunUtils.showPrompt(parentFragment.getActivity(), resource, "搜索banner");
                                showKuqunBanner = false;
                            }
                        }
                    });
        } else {
            showKuqunBanner = false;
        }
    }

    @Override
    public boolean shouldShowCorrection() {
        return correctionShown;
    }

    /**
     * Clears the correction view's click listener first, even when the info is null or invalid. A
     * valid info stores the force flag (1 or 0), the corrected keyword, the tag name and both
     * flags.
     */
    private void applySearchResponse(AuthorInfo2 authorInfo) {
        clearTagClick();
        if (authorInfo == null) {
            return;
        }
        if (!authorInfo.isValid()) {
            return;
        }
        correctionForce = authorInfo.isForceCorrection() ? 1 : 0;
        correctedKeyword = authorInfo.getCorrectionTip();
        filterSummary = authorInfo.getTagName();
        hasTagFlag = authorInfo.isNoResult() ? 1 : 0;
        hasTagFlag2 = authorInfo.isTagResult() ? 1 : 0;

        if (authorInfo.isTagResult()) {
            showInterceptHint(authorInfo);
        }
    }

    /**
     * The hint is "hint text" + quoted correction span + "back hint", cut with an ellipsis to the
     * screen width minus 36 dp. setMovementMethod makes a TextView focusable and clickable, so the
     * three calls after it undo that and leave the clicks to the spans.
     */
    private void showInterceptHint(AuthorInfo2 info) {
        SpannableStringBuilder builder = new SpannableStringBuilder(
                searchFragment.getString(com.zaltatro.common.R.string.search_tag_intercept_hint));
        builder.append("\"");
        builder.append(createCorrectionSpan(info.getCorrectionTip()));
        builder.append("\"");
        builder.append(searchFragment
                .getString(com.zaltatro.common.R.string.search_tag_intercept_back_hint));
        float textWidth = DisplayUtils.getScreenSize(searchFragment.getActivity())[0]
                - DisplayUtil.dip2px(searchFragment.getActivity(), 36.0F);
        CharSequence ellipsized = TextUtils.ellipsize(builder,
                correctionText.getPaint(), textWidth,
                TextUtils.TruncateAt.END);
        correctionText.setText(ellipsized);
        correctionText.setMovementMethod(new CorrectionMovementMethod());
        correctionText.setFocusable(false);
        correctionText.setClickable(false);
        correctionText.setLongClickable(false);
    }

    /**
     * Only while the fragment is alive and the correction view exists.
     */
    private void clearTagClick() {
        SearchMainFragment fragment = parentFragment;
        if (fragment != null && fragment.isAlive() && correctionView != null) {
            correctionView.setOnClickListener(null);
        }
    }

    /**
     * On a tab switch, this tab's live cards are reported when it becomes current and stopped when
     * it was the last one. The cloud helper resumes or pauses to match.
     */
    @Override
    public void onHotItemClickFlag(int position) {
        if (searchCardHelper != null) {
            if (searchFragment.currentTabIndex == searchFragment.getTabIndex(1)) {
                searchCardHelper.reportAll();
            } else if (searchFragment.lastTabIndex == searchFragment.getTabIndex(1)) {
                searchCardHelper.stopAll();
            }
        }
        if (billPlayHelper != null) {
            if (searchFragment.currentTabIndex == searchFragment.getTabIndex(1)) {
                billPlayHelper.onResume();
            } else {
                billPlayHelper.onPause();
            }
        }
    }

    /**
     * Rows are marked at the findLastEnabled position, like the trace positions.
     */
    private void markItemAction(int position, int action) {
        SearchResultAdapter adapter = songAdapter;
        adapter.markItemAction(adapter.findLastEnabled(position), action);
    }

    /**
     * Counts the list's child views on screen, not data rows. onShow uses it to decide whether the
     * list reappears.
     */
    public int getListChildCount() {
        if (resultListView == null) {
            return 0;
        }
        return resultListView.getChildCount();
    }

    @Override
    public int getListHeight() {
        if (resultListView != null) {
            return resultListView.getHeight();
        }
        return 0;
    }

    protected SearchResultAdapter getSongAdapter() {
        return songAdapter;
    }

    @Override
    public View getContentView() {
        return contentView5;
    }

    @Override
    public View getAnchorView() {
        return contentView5;
    }

    /**
     * Plays or toggles the clicked row and reports the click. The list position minus the header
     * count gives the row. Example: 2 headers and position 5 give row 3. Clicks on headers or
     * footers do nothing.
     */
    @Override
    protected void onItemClicked(ListView listView, View v, int position, long rowId) {
        super.onItemClicked(listView, v, position, rowId);
        TimeCostMonitor timeCostMonitor = new TimeCostMonitor("SongSearchResult");
        timeCostMonitor.start();
        if (songAdapter == null) {
            return;
        }

        int index = position - listView.getHeaderViewsCount();
        int count = songAdapter.getCount();
        if (index >= 0 && index < count) {
            KGSong kgSong = songAdapter.getItem(index).getMainSong();
            if (kgSong == null) {
                return;
            }

            // A highlighted song sets both special-click flags. The end of the method clears
            // clickedSpecialSong again, so only hasClickedSpecialSong lasts beyond the click.
            if (kgSong.getHighlightFlag() != 0) {
                SearchTraceState.clickedSpecialSong = true;
                SearchTraceState.hasClickedSpecialSong = true;
            } else {
                SearchTraceState.clickedSpecialSong = false;
            }
            timeCostMonitor.logPosition(1);
            songAdapter.notifyDataSetChanged();
            markItemAction(index, 1);
            KGSong clickedSong = songAdapter.getItem(index).getMainSong();

            boolean online = DisplayUtils.isNetworkConnected(parentFragment.getActivity());
            boolean networkAvailable = EnvManager.isOnline();
            boolean checkFlowDownload = PreferenceManager2.getInstance().isFlowCheckEnabled();

            // Same gate as playSongAt, except the song type is not checked here: an uncached
            // non-cloud song needs network, online mode and, if asked, a mobile-data confirmation.
            if (!online || !networkAvailable || checkFlowDownload) {
                boolean isCloudMusic = clickedSong.isCloudMusic();
                if (KGSongDao.getDownloadFileCacheType(clickedSong,
                        DataChecks.getCurrentQuality(parentFragment.getActivity())) == -1 && !isCloudMusic) {
                    if (!online) {
                        KGApplication.showMsg(parentFragment.getActivity().getString(R.string.c2a));
                        return;
                    }
                    if (!networkAvailable) {
                        DisplayUtils.showNetworkSettingDialog(parentFragment.getActivity());
                        return;
                    }
                    if (DisplayUtils.needMobileNetworkConfirm(parentFragment.getActivity())) {
                        DisplayUtils.showMobileDataDialog(parentFragment.getActivity(), "继续播放");
                        return;
                    }
                }
            }
            timeCostMonitor.logPosition(2);

            // For the song that is playing now, the click toggles the service between pause
            // and play instead of starting this song.
            if (PlaybackServiceUtil.comparePlaySongAndInputSong(kgSong)) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause(7);
                } else {
                    PlaybackServiceUtil.play();
                    getPlaybackHelper().setSong(kgSong);
                    getPlaybackHelper().setPlayInfo(kgSong.getHashValue(), kgSong.getAudioId(),
                            kgSong.getAlbumId());
                    getPlaybackHelper().start();
                }
                return;
            }
            timeCostMonitor.logPosition(3);

            // Preview starts only for songs that are neither VIP nor to be bought; canPlaySong
            // then queues the song itself.
            if (!MusicFeeUtils.isVipSong(kgSong.getFeeType())
                    && !MusicFeeUtils.isNeedBuy(kgSong.getFeeType())) {
                getPlaybackHelper().setSong(kgSong);
                getPlaybackHelper().setPlayInfo(kgSong.getHashValue(), kgSong.getAudioId(),
                        kgSong.getAlbumId());
                getPlaybackHelper().start();
            }
            timeCostMonitor.logTotalCost("");
            canPlaySong(clickedSong);
            // The click is traced only with a correction hint and a parent search position above
            // 0. The fifth argument is 0 for typed searches and 1 otherwise.
            if (!TextUtils.isEmpty(getCorrectionHint())
                    && index >= 0
                    && parentFragment.getCurrentSearchPosition() > 0) {
                SearchEasyTraceTask task = new SearchEasyTraceTask(
                        parentFragment.getContext(),
                        EasyTraceEvent.ITEM_CLICK, getTagInfoName(),
                        songAdapter.findLastEnabled(index) + 1,
                        parentFragment.getCurrentSearchPosition(),
                        (isSearchByInput() ? 0 : 1),
                        getSearchType(), currentTag,
                        SearchTraceState.cursor, clickedSong.getHighlightFlag() != 0);
                SearchTraceReporter.traceEvent(task
                        .setDuration(String.valueOf(clickedSong.getDurationMs()))
                        .setMixId(String.valueOf(clickedSong.getMixId()))
                        .setSn(clickedSong.getDisplayName())
                        .setSh(clickedSong.getHashValue())
                        .setAbsSvar3(clickedSong.getTraceExtra())
                        .setKw(parentFragment.searchKeyword)
                        .setSource(getTraceSource(getCorrectionHint(), parentFragment.getSourcePath())));
                markReported(true);
            }

            // For audition-fee songs, the row is marked as playing at once and the audition hash
            // cleared, before the service reports the new song.
            if (MusicFeeUtils.isAuditionFee(clickedSong.getMusicFeeInfo())) {
                songAdapter.setPlayingHash(clickedSong.getHashValue());
                songAdapter.setPlayingMixId(clickedSong.getMixId());
                AuditionHashHolder.setHash("");
                songAdapter.notifyDataSetChanged();
            }
            SearchMainFragment searchHomeFragment = parentFragment;
            searchHomeFragment.saveSearchHistory(searchHomeFragment.searchHistoryEntry);
        }

        if (SearchTraceState.clickedSpecialSong) {
            SearchTraceState.clickedSpecialSong = false;
        }
    }

    /**
     * Queues the first type-1 song sharing the given song's mix id, and counts action 1 with its
     * 1-based place among the playable songs. The given song's play-from is reset to 0 first.
     */
    private void canPlaySong(KGSong kgSong) {
        KGSong[] mFileList = getPlayableSongs();
        if (mFileList == null) {
            return;
        }
        int pos = -1;
        for (int i = 0; i < mFileList.length; i++) {
            if (kgSong.getMixId() == mFileList[i].getMixId()) {
                pos = i;
                break;
            }
        }
        if (pos < 0 || pos >= mFileList.length) {
            return;
        }
        KGSong[] playSongs = new KGSong[1];
        playSongs[0] = mFileList[pos];
        // 记录歌曲播放历史
        MusicTraceTask.trace(PlayInfoFactory.create(playSongs[0].getHashValue(),
                playSongs[0].getFileSize(), playSongs[0].getExtension()));

        kgSong.setPlayFrom(0);
        if (kgSong.getSongType() == 1) {
            playSongInQueue(parentFragment, playSongs[0]);
            parentFragment.countSearchAction(1, playSongs[0].getDisplayName(), pos + 1, 1);
        }
    }

    /**
     * Main songs of type 1, in adapter order. Returns an empty array, not null, when there are
     * none.
     */
    private KGSong[] getPlayableSongs() {
        ArrayList<KGSong> songs = toSongList(songAdapter.getDatas());
        ArrayList<KGSong> mFileList = new ArrayList<KGSong>();
        for (KGSong song : songs) {
            if (song != null && song.getSongType() == 1) {
                mFileList.add(song);
            }
        }
        KGSong[] playSongs = new KGSong[mFileList.size()];
        mFileList.toArray(playSongs);
        return playSongs;
    }

    /**
     * Raises SearchMainFragment.visibilityChanged and shows the feedback banner.
     */
    public void onEventMainThread(SearchVisibilityEvent event) {
        SearchMainFragment.visibilityChanged = true;
        showFeedbackBanner();
    }

    /**
     * Hides the list, the sub-tab bar and the tag bar behind the feedback banner, and adds the
     * playing-bar footer. onShow undoes this.
     */
    public void onHide() {
        hiddenMode = true;
        showFeedbackBanner();
        addPlayingBarFooter();
        resultListView.setVisibility(View.GONE);
        subTabBar.setVisibility(View.GONE);
        filterTagView.setVisibility(View.GONE);
    }

    /**
     * The list returns only if it has child views, and the tag bar only if the last result had
     * tags.
     */
    public void onShow() {
        hiddenMode = false;
        hideLoading();
        removePlayingBarFooter();
        subTabBar.setVisibility(View.VISIBLE);
        if (getListChildCount() > 0) {
            resultListView.setVisibility(View.VISIBLE);
        }
        if (hasTags) {
            filterTagView.setVisibility(View.VISIBLE);
        }
    }

    private String nonNullString(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    @Override
    public void setLoadingState(boolean loading) {
        this.searchFlag = loading;
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public TextView getHintView() {
        return emptyHintText;
    }

    /**
     * The singer of the first row's main song, or "" when there is no result, no rows, or no main
     * song.
     */
    @Override
    public String getFirstSingerName() {
        MusicResponse result = this.currentSearchResult;
        if (result != null
                && result.getSongGroups() != null
                && !result.getSongGroups().isEmpty()
                && currentSearchResult.getSongGroups().get(0) != null
                && currentSearchResult.getSongGroups().get(0).getMainSong() != null) {
            return currentSearchResult.getSongGroups().get(0).getMainSong().getSingerName();
        }
        return "";
    }

    /**
     * 为「在唱XXX」预留足够空间
     *
     * @return 标题的max width
     */
    @Override
    public float computeTitleWidth() {
        // Example: a 1080 px screen, 105 dp at density 3 (315 px), a 200 px play-all button and a
        // 60 px width for "在唱\"\"" give 505 px.
        if (cachedTitleWidth == 0.0F) {
            cachedTitleWidth = DisplayUtils.getScreenSize(searchFragment.getActivity())[0]
                    - DisplayUtil.dip2px(searchFragment.getActivity(), 105.0F)
                    - playAllButton.getMeasuredWidth()
                    - measureTextWidth(searchBannerHelper.getTitleView().getPaint(), "在唱\"\"");
        }
        return cachedTitleWidth;
    }

    /**
     * Adds the singers to the adapter, then refreshes the exposure helper so the new entries are
     * checked.
     */
    @Override
    public void updatePlayStates(ArrayList<AdItem> cmds) {
        SearchResultAdapter adapter = songAdapter;
        if (adapter != null) {
            adapter.addSingerInfos(cmds);
            SearchExposureHelper exposureHelper = this.resultLoader;
            if (exposureHelper != null) {
                exposureHelper.refresh();
            }
        }
    }

    /**
     * Reports the singer entry with its room id, marks the entry exposed in the card cache and
     * counts action 44 at the findLastEnabled position plus 1.
     */
    @Override
    public void onSingerSelected(View view, int position, AdItem adItem) {
        SearchTraceReporter.reportSongAction(
                parentFragment.getContext(),
                "/搜索/" + searchFragment.getCurrentTabName(),
                searchFragment.searchKeyword, getTagInfoName(),
                songAdapter.findLastEnabled(position) + 1,
                parentFragment.getCurrentSearchPosition(), isSearchByInput(), getSearchType(),
                songAdapter.getItem(position).getMainSong(),
                adItem.roomId);
        markReported(true);
        LiveEntryCache cache = this.searchCardHelper;
        if (cache != null) {
            cache.markExposed(adItem);
        }
        parentFragment.countSearchAction(44,
                songAdapter.getItem(position).getMainSong().getDisplayName(),
                songAdapter.findLastEnabled(position) + 1,
                1);
    }

    /**
     * Room ids are joined with commas and the last comma dropped. Example: rooms 11 and 22 give
     * "11,22", and no rooms give "".
     */
    @Override
    public void onSingersShown(int index, List<AdItem> singers) {
        StringBuilder sb = new StringBuilder();
        for (AdItem adItem : singers) {
            sb.append(adItem.roomId);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        SearchReportHelper.reportSingersShown(
                this,
                EasyTraceKeys.SINGERS_SHOWN,
                songAdapter.findLastEnabled(index) + 1,
                parentFragment.getCurrentSearchPosition(),
                songAdapter.getItem(index).getMainSong(),
                searchFragment.getCurrentTabName(), sb.toString());
    }

    /**
     * Runs later on mainHandler. Only a row with singer info that has not been reported yet is
     * reported and added to the card cache; a position is reported once until the next first page.
     */
    @Override
    public void onItemExposed(SongGroup item, final int position) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (songAdapter != null) {
                    AdItem adItem = songAdapter.findSingerInfo(position);
                    if (adItem != null && reportedPositions.get(position, -1) == -1) {
                        reportedPositions.put(position, 1);
                        SearchTraceReporter.reportSongPlay(
                                parentFragment.getContext(),
                                searchFragment.searchKeyword,
                                "/搜索/" + searchFragment.getCurrentTabName(),
                                getTagInfoName(),
                                songAdapter.findLastEnabled(position) + 1,
                                parentFragment.getCurrentSearchPosition(),
                                getSearchType(), songAdapter.getItem(position).getMainSong(), adItem.roomId);
                        if (searchCardHelper != null) {
                            searchCardHelper.putEntry(position, adItem);
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes the new keyword to the parent and traces it. Then the rows are cleared, the list
     * scrolled up, and the load state and page reset, so the next search starts at the first page.
     */
    @Override
    public void onKeywordChanged(String keyword) {
        parentFragment.setKeyword(keyword);
        SearchTraceReporter.traceEvent(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.KEYWORD_CHANGED)
                .setFo("/搜索/" + searchFragment.getCurrentTabName())
                .setIvar5(String.valueOf(getTotalCount())).setSvar1(getTabPath()).setSvar2(getTagInfoName())
                .setKw(searchFragment.searchKeyword).setAbsSvar3(keyword));
        if (songAdapter != null) {
            songAdapter.clearData();
        }
        scrollToTop();
        setFirstLoad(true);
        resetLoadInfo();
        resetPage();
        setChecked(true);
    }

    /**
     * Refreshes the rows only when asked to and an adapter exists.
     */
    private void notifyIfNeeded(boolean notifyDataChanged) {
        if (songAdapter == null) {
            return;
        }
        if (!notifyDataChanged) {
            return;
        }
        songAdapter.notifyDataSetChanged();
    }

    /**
     * Registers every action musicReceiver handles, plus some with no branch there. onDetach
     * unregisters the receiver.
     */
    @Override
    public void onShowReceivers() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.zaltatro.android.music.listchanged");
        localIntentFilter.addAction("com.zaltatro.android.delete_audio_over");
        localIntentFilter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
        localIntentFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        localIntentFilter.addAction("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
        localIntentFilter.addAction("com.zaltatro.android.song.change.name.success");
        localIntentFilter.addAction("com.zaltatro.android.action.local_audio_change");
        localIntentFilter.addAction("com.zaltatro.android.action.cache_complete");
        localIntentFilter.addAction("com.zaltatro.android.send_deleted_songs_id");
        // 云音乐下载成功
        localIntentFilter.addAction("android.intent.action.cloudmusic.success");
        localIntentFilter.addAction("com.zaltatro.android.clear_song_cache");
        localIntentFilter.addAction("com.zaltatro.android.music.playstatechanged");
        localIntentFilter.addAction("com.zaltatro.android.music.queuechanged");
        localIntentFilter.addAction("com.zaltatro.android.music.playerror");
        localIntentFilter.addAction("android.kugou.fm.playdata.complete.init");
        localIntentFilter.addAction("com.zaltatro.android.music.metachanged");
        localIntentFilter.addAction("com.zaltatro.android.update_fav_btn_state");
        localIntentFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        localIntentFilter.addAction("com.zaltatro.android.user_login_success");
        localIntentFilter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(musicReceiver, localIntentFilter);
    }

    @Override
    public void onDetach() {
        BroadcastHelper.unregisterReceiver(musicReceiver);
    }

    /**
     * Sets the tag and tab page before resetPageState, which resets the parent's search state.
     */
    public void searchByTag(String tag, int tabPage) {
        // loadNextPage and onRetrySearch also come through here with the current tag and tab page.
        this.currentTag = tag;
        this.currentTabPage = tabPage;
        resetPageState();
    }

    /** The user acted on a result row: the next list report sends the valid-use trace. */
    private void markReported(boolean used) {
        SearchTraceState.needValidUseTrace = used;
    }

    /**
     * A tag of the tag bar was picked: the search runs again narrowed to it. Its tab page is its
     * place in the bar, the first tag ("全部") being page 0.
     */
    @Override
    public void onTagClick(String tag) {
        int tabPage = 0;
        MusicResponse result = currentSearchResult;
        if (result != null && result.getSecTagInfo() != null) {
            ArrayList<SecTagInfo.SecTagItem> tags = result.getSecTagInfo().getTags();
            // Example: tags ["全部", "A", "B"] and tag "B" give tab page 2. A name that is not
            // found, or a result without tag info, gives 0.
            for (int i = 0; i < tags.size(); i++) {
                if (TextUtils.equals(tags.get(i).getName(), tag)) {
                    tabPage = i;
                    break;
                }
            }
        }
        searchByTag(tag, tabPage);
    }

    /** Whether the search was typed into the box (the search page's mode 1), not picked from a list. */
    private boolean isSearchByInput() {
        return parentFragment.searchMode == 1;
    }

    /**
     * The SearchCache is a new object, so later reassignment of searchRequest's fields does not
     * change params already built.
     */
    protected SearchParams buildSearchParams() {
        SearchParams params = new SearchParams();
        params.setSearchType(getSearchType());
        params.setInputKeyword(parentFragment.searchKeyword);
        // The session id comes from SearchIdManager, the same id loadSearchPage sends with the
        // request.
        params.setSessionId(SearchIdManager.getInstance().getCurrentId());
        SearchCache cache = new SearchCache();
        cache.correctedWithKeyword = searchRequest.correctedWithKeyword;
        cache.correctedWithoutKeyword = searchRequest.correctedWithoutKeyword;
        cache.correctedKeyword = searchRequest.correctedKeyword;
        params.setCache(cache);
        return params;
    }

    /**
     * Sets the adapter keyword, clears the keyword header when tab page 0 starts from page 0, then
     * dispatches with the current pageNo as page.
     */
    @Override
    protected <T> void onSearch(int requestId, String keyword, T searchParams) {
        super.onSearch(requestId, keyword, searchParams);
        SearchResultAdapter adapter = songAdapter;
        if (adapter != null) {
            adapter.setKeyword(keyword);
        }
        int page = pageNo;
        if (pendingReset) {
            pendingReset = false;
        }
        if (DebugLog.isDebug) {
            DebugLog.d("zwkk", "tabPage:" + currentTabPage + " page:" + page);
        }
        if (currentTabPage == 0 && page == 0) {
            resetResultHeader();
        }
        getPlaybackHelper().setKeyword(keyword);
        dispatchSearch(requestId, keyword, currentTag, currentTabPage, page, searchParams);
    }

    /**
     * enableRxLifeDelegate runs on every call, not only the first.
     */
    private SearchPlaybackHelper getPlaybackHelper() {
        searchFragment.enableRxLifeDelegate();
        if (playbackHelper == null) {
            playbackHelper = new SearchPlaybackHelper(searchFragment, searchFragment);
        }
        return playbackHelper;
    }

    /**
     * A current result in state 145 keeps the no-result view even when rows are listed (see
     * showNoResultTips and onLoadedContent).
     */
    private boolean isSpecialResult() {
        MusicResponse result = this.currentSearchResult;
        return result != null && result.getState() == 145;
    }

    /**
     * Turns the 0-based page into the request. An empty keyword ends here without any change.
     */
    private <T> void dispatchSearch(int requestId, String keyword, String tag, int tabPage,
                                    int page, T searchParams) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (page == 0) {
            cachedSongs.clear();
            currentSearchResult = emptyResult;
        }
        // pageNo only advances for tab page 0. notifySearchFailed decrements it under the same
        // condition, so a failed load leaves it where it was.
        if (tabPage == 0) {
            pageNo++;
        }
        // 请求的页码从1开始
        int requestPage = page + 1;
        // Example: the first search (page 0) while offline posts the refresh view and a failed APM
        // record, and reports the search with total "-1". Later pages always go to loadSearchPage.
        if (requestPage == 1 && (!DisplayUtils.isNetworkConnected(parentFragment.getContext())
                || !EnvManager.isOnline())) {
            parentFragment.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    startApm("41008");
                    showThirdPartyEntry(false);
                    showRefreshView();
                    BaseResponse response = new BaseResponse();
                    response.setSuccess(false);
                    response.setApmRecord(new ApmRecord("E6", "30002"));
                    endApm("41008", response, false);
                }
            });
            // 上报网络搜索日志
            if (searchParams instanceof SearchParams) {
                SearchParams params = (SearchParams) searchParams;
                params.setTotalText("-1");
                reportSearchType(params);
            }
        } else {
            loadSearchPage(requestId, keyword, tag, tabPage, requestPage, searchParams);
        }
        // Runs after either path, including after the blocking load has finished.
        setLoadingMore(false);
    }

    /**
     * Works on a copy of the rows and skips null rows and rows without a main song. Indexes in the
     * result match adapter positions only when every row has one.
     */
    private ArrayList<KGSong> toSongList(List<SongGroup> listSongItems) {
        ArrayList<KGSong> list = new ArrayList<KGSong>();
        ArrayList<SongGroup> listSongGroup = new ArrayList<SongGroup>(listSongItems);
        if (listSongGroup.size() > 0) {
            for (int i = 0; i < listSongGroup.size(); i++) {
                if (listSongGroup.get(i) != null) {
                    KGSong song = listSongGroup.get(i).getMainSong();
                    if (song != null) {
                        list.add(song);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Blocks on the song request for the 1-based page, then decides whether the response still
     * belongs to the latest request. Only the latest one updates currentSearchResult, the APM
     * record and the views.
     */
    private <T> void loadSearchPage(int requestId, String keyword, String tag,
                                    int tabPage, int page, T searchParams) {
        // pageNo is already incremented by dispatchSearch, so 1 means the first load for this
        // keyword. Only that load starts the APM timer. It also resets the singer presenter,
        // unless the keyword is the one SearchJumpManager is jumping to.
        if (pageNo == 1) {
            startApm("41008");
            if (SearchJumpManager.getInstance().getKeyword() == null
                    || !SearchJumpManager.getInstance().getKeyword().equals(keyword)) {
                SearchSingerPresenter presenter = this.relatedPresenter;
                if (presenter != null) {
                    presenter.reset();
                }
            }
        }
        EasyTraceEntity entity = new EasyTraceEntity();
        entity.setSearchMode(parentFragment.searchMode);
        // Per-request trace state is reset before the request goes out.
        SearchTraceState.cursor = 0;
        SearchTraceState.hasClickedSpecialSong = false;
        SearchTraceState.clickedSpecialSong = false;
        // Once the user has picked a correction, the next search takes the keyword as it is.
        boolean correct = !searchRequest.correctedWithKeyword && !searchRequest.correctedWithoutKeyword;
        // The session id from SearchIdManager goes with the request.
        MusicResponse response = SearchRequest.searchSongs(keyword, page, tag, correct, false,
                SearchIdManager.getInstance().getCurrentId());
        long preTime = System.currentTimeMillis();
        // Marks the results' local and cloud state before any render; the time it takes is logged
        // in debug builds.
        ScanUtil.setupLocalMarkBySearchVersionNetSong(response.getSongGroups(), true);
        long afterTime = System.currentTimeMillis();
        if (DebugLog.isDebug) {
            DebugLog.d("zwk_test", "scanFileCacheOrMusicCloudExist time is: "
                    + (afterTime - preTime));
        }
        firstRequest = false;

        int latestId;
        // completedCount is read under searchLock; a response is current only if its request id
        // equals it.
        synchronized (searchLock) {
            latestId = completedCount;
        }
        boolean updateUI = requestId == latestId;
        // Reporting and source paths run before the staleness check, so a stale response is still
        // reported, with updateUI false.
        reportSearchResult(keyword, tabPage, page, searchParams, response, updateUI);
        DebugLog.d("zwk_test", "当前的:" + requestId
                + " 最新的:" + latestId + " pos:" + tabPage);
        applySourcePath(response);
        if (!updateUI) {
            synchronized (loadingLock) {
                loadingFlag2 = true;
            }
            return;
        }
        currentSearchResult = response;
        synchronized (loadingLock) {
            if (pageNo == 1) {
                endApm("41008", response, loadingFlag2.booleanValue());
            }
            loadingFlag2 = false;
        }
        if (response.isSuccess()) {
            if (page == 1) {
                resultLoader.setTabName(searchFragment.getCurrentTabName());
            }
            // Example: total 75. Page 2 asks 60 < 75, so more remain. Page 3 asks 90 >= 75, so the
            // response is marked as having no more.
            if (response.getTotal() <= page * 30) {
                response.setNoMore(true);
            }
            entity.setSuccess(true);
            entity.setKeyword(response.getKeyword());
            // Only songs of type 1 go into cachedSongs, and this happens before the render is
            // posted.
            ArrayList<SongGroup> soundList = response.getSongGroups();
            for (SongGroup item : soundList) {
                if (item.getMainSong().getSongType() == 1) {
                    cachedSongs.add(item);
                }
            }
            // On the first page, each of SEMANTIC_SORT_SHOWN and MATCH_TYPE_SHOWN is traced at
            // most once, for the first type-1 song with rank type 1 or match type 2.
            if (page == 1) {
                SearchValidity validity = new SearchValidity();
                validity.setValid(true);
                validity.setSearchMode(parentFragment.searchMode);
                validity.setKeyword(parentFragment.searchKeyword);
                SearchTraceState.resultValid = true;
                for (SongGroup item : soundList) {
                    if (item.getMainSong().getSongType() == 1 && item.getMainSong().getRankType() == 1) {
                        SearchTraceReporter.traceEvent(new EasyTraceTask(KGApplication.getContext(),
                                EasyTraceEvent.SEMANTIC_SORT_SHOWN));
                        break;
                    }
                }
                SearchTraceState.hasSpecialMatch = false;
                for (SongGroup item : soundList) {
                    if (item.getMainSong().getSongType() == 1 && item.getMainSong().getMatchType() == 2) {
                        SearchTraceState.hasSpecialMatch = true;
                        SearchTraceReporter.traceEvent(new EasyTraceTask(KGApplication.getContext(),
                                EasyTraceEvent.MATCH_TYPE_SHOWN));
                        break;
                    }
                }
            }
            // A search canceled in the parent only cancels the load info: neither success nor
            // failure is rendered.
            if (!parentFragment.isSearchCanceled) {
                notifySearchSuccess(requestId, page, tag, tabPage, response);
            } else {
                cancelLoadInfo();
            }
            if (DebugLog.isDebug) {
                DebugLog.d("mTotalCount", "mTotalCount:" + totalCount);
            }
        } else {
            if (!parentFragment.isSearchCanceled) {
                notifySearchFailed(page, tag, tabPage);
            } else {
                cancelLoadInfo();
            }
            entity.setSuccess(false);
            // A failed response sets the parent's count to 0.
            parentFragment.getPrimarySearchState().setCount(0);
        }

        AbsBaseActivity activity = parentFragment.getContext();
        com.zaltatro.common.prefs.PreferenceManager2.getInstance().isOnlyWifi();
        // KPI page event and search tracking only for the first load of a keyword; the other KPI
        // events go out for every current response.
        if (pageNo == 1) {
            StatisticsManager.submit(new KpiPageEvent(activity, "1"));
            DataCollector.getSearchTracker().trackSearch(SearchTypeEnum.SEARCH_STYPE_SONG, true);
        }
        DailyStatisticUtil.markSearch();
        StatisticsManager.submit(new KpiPlaybackState(activity));
        StatisticsManager.submit(new KpiPlaySuccessState(activity));
        StatisticsManager.submit(new KpiPlayRate(activity));
        responseTotal = response.getTimestamp();
        // 统计结果曝光
        entity.setKeyword(parentFragment.searchKeyword);
        // The source type defaults to -1 when the search page has no "search_key_source" argument.
        entity.setSourceType(String.valueOf(searchFragment.getArguments().getInt("search_key_source", -1)));
        entity.setFrom(searchFragment.fromPage);
        entity.setSearchEntry(SearchTraceTask.describeSearchType(((SearchParams) searchParams).getSourceType()));
        entity.setHasResult(toSongList(response.getSongGroups()).size() > 0);
        entity.setTimestamp(responseTotal);
        entity.setNetwork(EasyTraceEntity.DEFAULT_NETWORK);
        // An entity status of 0 ends here, so neither reportTrace nor the network-load event is
        // sent.
        if (entity.getStatus() == 0) {
            return;
        }
        entity.setTimestamp(responseTotal);
        // The trace entity is reported only for the first page of tab page 0; the network-load
        // event goes out for every page.
        if (tabPage == 0 && page == 1) {
            reportTrace(entity);
        }
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceEvent.NETWORK_LOAD_SHOWN);
        easyTraceTask.setSvar1(NetworkUtils.getNetType(searchFragment.getContext()));
        easyTraceTask.setSvar2(String.valueOf(responseTotal));
        easyTraceTask.setFs(response.isSuccess() ? "1" : "0");
        easyTraceTask.setFt("搜索-WIFI");
        reportEvent(easyTraceTask);
    }

    /**
     * Every main and child song of the response gets the same path; buildSourcePath is evaluated
     * again for each one.
     */
    private void applySourcePath(MusicResponse resultWrapper) {
        List<SongGroup> list = resultWrapper.getSongGroups();
        if (list != null && !list.isEmpty()) {
            for (SongGroup sg : list) {
                KGSong mainSong = sg.getMainSong();
                if (mainSong != null) {
                    mainSong.setSourcePath(buildSourcePath(resultWrapper));
                }
                List<KGSong> childSongList = sg.getChildSongs();
                if (childSongList != null && !childSongList.isEmpty()) {
                    for (KGSong child : childSongList) {
                        child.setSourcePath(buildSourcePath(resultWrapper));
                    }
                }
            }
        }
    }

    /**
     * Example: source path "P", search type description "D", type 5 with recommend tab "T" and no
     * last keyword, and selected tag "全部" give "P/单曲/D-T/二级标签-全部".
     */
    private String buildSourcePath(MusicResponse response) {
        String sourcePathUrl = searchFragment.getSourcePath() + "/单曲";
        sourcePathUrl = sourcePathUrl + "/" + SearchTraceTask.describeSearchType(getSearchType());
        if (getSearchType() == 5
                && !TextUtils.isEmpty(SearchRecommendPresenter.currentTabName)) {
            if (!TextUtils.isEmpty(SearchRecommendPresenter.lastKeyword)) {
                sourcePathUrl = sourcePathUrl
                        + "-"
                        + SearchRecommendPresenter.currentTabName
                        + "-"
                        + SearchRecommendPresenter.lastKeyword;
            } else {
                sourcePathUrl = sourcePathUrl + "-"
                        + SearchRecommendPresenter.currentTabName;
            }
        }
        String secondTag = getSecondaryTagName(response);
        if (TextUtils.isEmpty(secondTag)) {
            return sourcePathUrl;
        } else {
            return sourcePathUrl + "/二级标签-" + secondTag;
        }
    }

    /**
     * The correction of the current keyword as the traces name it: "强纠-" and the corrected
     * keyword when it was forced, "提示纠-" and it when only suggested, "" without one.
     */
    private String getCorrectionHint() {
        if (TextUtils.isEmpty(correctedKeyword)) {
            return "";
        }
        // Example: correction "abc" with correctionForce 1 gives "强纠-abc"; with 0 it gives
        // "提示纠-abc".
        return (correctionForce == 1 ? "强纠-" : "提示纠-") + correctedKeyword;
    }

    /** Starts the APM record of a search request. */
    private void startApm(String apmId) {
        ApmManager.getInstance().start(apmId);
    }

    /**
     * Ends the APM record of a search request: state 1 for a successful response, else 0 with the
     * response's error type and code; para tells whether an older response arrived in between.
     */
    private void endApm(String apmId, BaseResponse response, boolean staleArrived) {
        boolean success = response != null && response.isSuccess();
        ApmManager.getInstance().record(apmId, "state", success ? "1" : "0");
        ApmRecord record = response != null ? response.getApmRecord() : null;
        if (!success && record != null) {
            ApmManager.getInstance().record(apmId, "te", record.getErrorType());
            ApmManager.getInstance().record(apmId, "fs", record.getErrorCode());
        }
        ApmManager.getInstance().record(apmId, "para", staleArrived ? "1" : "0");
        ApmManager.getInstance().end(apmId);
    }

    /** The secondary tag the current results are narrowed to, as the traces report it. */
    private String getTagInfoName() {
        return getSecondaryTagName(currentSearchResult);
    }

    /** This tab's part of the source paths: the title of the search page's tab. */
    private String getTabPath() {
        return searchFragment.getCurrentTabName();
    }

    /**
     * "" when there is no result, no tag info, tags disabled, or no tags. "全部" when no tag is
     * selected. Otherwise the selected tag.
     */
    private String getSecondaryTagName(MusicResponse result) {
        if (result == null) {
            return "";
        }
        if (result.getSecTagInfo() == null) {
            return "";
        }
        if (!result.getSecTagInfo().isEnabled()) {
            return "";
        }
        if (result.getSecTagInfo().getTags() == null
                || result.getSecTagInfo().getTags().isEmpty()) {
            return "";
        }
        if (TextUtils.isEmpty(result.getSecTagInfo().getSelectedTag())) {
            return "全部";
        } else {
            return result.getSecTagInfo().getSelectedTag();
        }
    }

    /**
     * Outside simple mode, an exposed live entry is hidden before the base refresh.
     */
    @Override
    protected void onPrepareRefresh() {
        if (!searchFragment.isSimpleMode()
                && searchBannerHelper.isExposed()) {
            searchBannerHelper.hideEntry();
        }
        super.onPrepareRefresh();
    }

    /**
     * Joins the names of tags with a nonzero type by "/". Example: [A type 1, B type 1, C type 0]
     * give "A/B". A single tag, no tags, or no named result gives "全部".
     */
    private String buildTagSummary(MusicResponse response) {
        if (response == null) {
            return "全部";
        }
        ArrayList<TagItem> tags = response.getTags();
        if (tags == null || tags.size() == 0) {
            return "全部";
        }
        String tagStrings = "";
        if (tags.size() > 1) {
            for (int i = 0; i < tags.size(); i++) {
                TagItem tagItem = tags.get(i);
                if (tagItem.type != 0) {
                    tagStrings += tagItem.name;
                    int next = i + 1;
                    // The next index is clamped to the last tag, and the last tag never gets a
                    // separator.
                    if (next > tags.size() - 1) {
                        next = tags.size() - 1;
                    }
                    // 当前不是最后一个且下一个也不为空时加分隔符
                    if (tags.get(next).type != 0
                            && i != tags.size() - 1) {
                        tagStrings += "/";
                    }
                }
            }
        }
        if (TextUtils.isEmpty(tagStrings)) {
            return "全部";
        }
        return tagStrings;
    }

    private void scanLocalMarks(ArrayList<SongGroup> arrayList) {
        // The first stage drops null or empty lists, so nothing is scanned or refreshed for them.
        // Scanning runs on the io scheduler and the refresh on the main thread. Errors are
        // swallowed. The subscription is kept so releasePage can unsubscribe it.
        searchSubscription = rx.Observable.<ArrayList<SongGroup>>just(arrayList).observeOn(Schedulers.io()).filter(new Func1<ArrayList<SongGroup>, Boolean>() {
            @Override
            public Boolean call(ArrayList<SongGroup> songGroups) {
                return songGroups != null && songGroups.size() > 0;
            }

        }).map(new Func1<ArrayList<SongGroup>, ArrayList<SongGroup>>() {
            @Override
            public ArrayList<SongGroup> call(ArrayList<SongGroup> songGroups) {
                // Main songs are marked first, then each group's child songs are scanned.
                ScanUtil.setupLocalMarkBySearchVersionNetSong(songGroups, false);
                for (int i = 0; i < songGroups.size(); i++) {
                    ScanUtil.scanSongs(songGroups.get(i).getChildSongs(), false);
                }
                return songGroups;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<SongGroup>>() {
            @Override
            public void call(List<SongGroup> songGroups) {
                songAdapter.notifyDataSetChanged();
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * Only posts the render to the UI thread through the parent fragment.
     */
    private synchronized void notifySearchSuccess(final int requestId, final int page, final String tag,
                                                  final int tabPage, final MusicResponse response) {
        if (DebugLog.isDebug) {
            DebugLog.i("search", "网络搜索歌曲成功");
        }
        parentFragment.postToUiThread(new Runnable() {
            @Override
            public void run() {
                renderSearchResult(requestId, page, tag, tabPage, response);
            }
        });
    }

    /**
     * Drops null responses and responses for a tab page other than the current one. A first page
     * clears the rows, the reported positions and the live cards before adding.
     */
    private synchronized void renderSearchResult(int requestId, int page, String tag, final int tabPage,
                                                 final MusicResponse response) {
        if (response == null) {
            return;
        }
        DebugLog.d("test_zwk", "cur tabPage is " + tabPage + "now tabpage is " + currentTabPage);
        if (tabPage != currentTabPage) {
            return;
        }
        totalCount = response.getTotal();
        parentFragment.getPrimarySearchState().setCount(totalCount);
        hideLoadMoreProgress();
        // Tag selection is checked only for tab page 0.
        if (tabPage == 0) {
            checkTagSelection(response.getTags());
        }
        if (page == 1) {
            songAdapter.clearData();
            reportedPositions.clear();
            if (searchCardHelper != null) {
                searchCardHelper.clear();
            }
            songAdapter.resetState();
            // The third-party entry follows the first page's extra info; without it, the entry is
            // left as it was.
            if (response.getExtraInfo() != null) {
                checkThirdPartyEntry(response.getExtraInfo());
            }
        }
        ArrayList<SongGroup> list = response.getSongGroups();
        if (list.size() == 0) {
            if (page == 1) {
                // The no-result view is shown only for the request completedCount names, so an
                // older empty response cannot hide newer rows.
                if (requestId == completedCount.intValue()) {
                    showNoResultView();
                    // With a tag, tab page 0 scrolls back to the top after the list lays out.
                    if (!TextUtils.isEmpty(tag)) {
                        resultListView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (tabPage == 0) {
                                    resultListView.setSelection(0);
                                }
                            }
                        });
                    }
                }
            } else {
                // An empty later page marks the end, adds the hidden no-more footer and keeps the
                // rows shown.
                if (page > 1) {
                    response.setNoMore(true);
                    emptyTipText.setText(com.zaltatro.common.R.string.no_more_data);
                    emptyTipText.setVisibility(View.GONE);
                    addEmptyTipFooter();
                    showResultView();
                }
                // The loading banner is left up while the parent is in edit mode.
                if (!parentFragment.getEditModeDelegate().isInEditMode()) {
                    hideLoading();
                }
            }
        } else {
            songAdapter.addData(list);

            if (page == 1) {
                // First page with no type-1 songs: the no-match footer is added. First page with
                // more than 30 results: the load-more footer is added.
                if (cachedSongs.size() == 0) {
                    emptyTipText.setText("没有搜索到符合的歌曲");
                    emptyTipText.setVisibility(View.GONE);
                    addEmptyTipFooter();
                } else if (response.getTotal() > 30) {
                    addLoadMoreFooter();
                    showLoadMoreProgress();
                }
                totalCount = response.getTotal();
                // Only tab page 0 schedules the live entry query (off the main thread, outside
                // simple mode), updates the tag entry, correction and tag bar, and shows the
                // keyword header.
                if (tabPage == 0) {
                    if (!searchFragment.isSimpleMode()) {
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                searchBannerHelper.setReported(false);
                                searchBannerHelper.scheduleQuery(searchFragment.searchKeyword);
                            }
                        });
                    }
                    updateTotalCountState();
                    setCorrectionInfo(response.getCorrection());
                    showTagSection(response.getSecTagInfo());
                    songAdapter.setShowGuide(PreferenceManager2.getInstance().isEditGuideShown());
                    if (resultHeaderHelper != null) {
                        resultHeaderHelper.showKeyword(searchFragment.searchKeyword);
                    }
                }
            } else if (response.getTotal() > page * 30) {
                addLoadMoreFooter();
                showLoadMoreProgress();
            } else {
                addPlayingBarFooter();
            }
            showResultView();
            if (!parentFragment.getEditModeDelegate().isInEditMode()) {
                hideLoading();
            }
        }
        // The playing song's hash and mix id mark its row after every render, whether the page was
        // empty or not.
        billPlayHelper.refreshSong();
        KGSong curSound = PlaybackServiceUtil.getCurKGSong();
        if (curSound != null) {
            getSongAdapter().setPlayingHash(curSound.getHashValue());
            getSongAdapter().setPlayingMixId(curSound.getMixId());
        }

        getSongAdapter().notifyDataSetChanged();

        if (DebugLog.isDebug) {
            DebugLog.d("zwj", "songItem finish");
        }

        if (response.isSuccess()) {
            parentFragment.getPrimarySearchState().setHasResult(true);
        }
        // Exposure check, local-mark scan and singer loading are deferred with resultListView.post, so
        // they run after this render pass has returned.
        resultListView.post(new Runnable() {
            @Override
            public void run() {
                resultLoader.checkExposure();
                scanLocalMarks(songAdapter.getDatas());
                relatedPresenter.onSongsLoaded(response.getSongGroups());
            }
        });
        // Keyword and mode are set after rendering, then the parent is told the search finished.
        songAdapter.setKeyword(parentFragment.searchKeyword);
        songAdapter.setSearchMode(parentFragment.searchMode);
        parentFragment.onSearchFinished();
    }

    /**
     * No tag info or no tags hides the bar and clears the page tag. Otherwise the bar is bound to
     * this page and handed to the parent, and the page tag becomes the selected tag or "全部".
     */
    private void showTagSection(final SecTagInfo tagInfo) {
        if (tagInfo == null || tagInfo.getTags() == null || tagInfo.getTags().isEmpty()) {
            filterTagView.setVisibility(View.GONE);
            hasTags = false;
            songAdapter.setPageTag("");
            return;
        }
        filterTagView.setVisibility(View.VISIBLE);
        filterTagView.setTagInfo(tagInfo);
        filterTagView.setOnTagItemClickListener(this);
        parentFragment.setFilterTagView(filterTagView);
        hasTags = true;
        songAdapter.setPageTag(TextUtils.isEmpty(tagInfo.getSelectedTag()) ? "全部" : tagInfo.getSelectedTag());
    }

    /**
     * The tag entry shows while the current result needs it; setTagEntryVisible applies it only in
     * simple mode.
     */
    private void updateTotalCountState() {
        boolean flag = currentSearchResult != null
                && currentSearchResult.needShowTagEntry();
        setTagEntryVisible(flag);
    }

    /** The tag-entry button of simple mode shows while the result offers tags. */
    private void setTagEntryVisible(boolean visible) {
        if (transText != null && parentFragment.isSimpleMode()) {
            transText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 处理标签选中逻辑
     *
     * @param tagList 选中的标签列表
     */
    private void checkTagSelection(ArrayList<TagItem> tagList) {
        if (tagList == null || tagList.size() <= 0) {
            return;
        }
        if (!isAllTag(tagList.get(0).name)) {
            return;
        }
        boolean isAll = true;
        for (int i = 0; i < tagList.size(); i++) {
            TagItem item = tagList.get(i);
            if (TextUtils.isEmpty(item.name)) {
                break;
            }
            if (item.type == 0) {
                for (int k = i; k < tagList.size(); k++) {
                    TagItem other = tagList.get(k);
                    if (other.type != 0) {
                        isAll = false;
                        break;
                    }
                }
                if (!isAll) {
                    break;
                }
            }
        }
    }

    private boolean isAllTag(String tag) {
        return "全部".equals(tag);
    }

    /**
     * Reports only the first page of tab page 0, and only with SearchParams. Success fills the
     * search id, tag summary and total ("-2" without network); failure clears them. Both paths
     * then report the search type.
     */
    private <T> void reportSearchResult(String keyword, int tabPage, int page, T searchParams,
                                        MusicResponse response, boolean updateUI) {
        if (page == 1 && tabPage == 0 && searchParams instanceof SearchParams) {
            SearchParams params = (SearchParams) searchParams;
            if (response.isSuccess()) {
                params.setSearchId(response.getSearchId());
                params.setTagSummary(buildTagSummary(response));
                params.setTotalText(NetworkChecker.isAvailable() ? String.valueOf(response.getTotal()) : "-2");
                SearchReportHelper.reportResult(this, response.getCorrection(), params,
                        keyword, updateUI, searchFragment);
            } else {
                params.setSearchId("");
                params.setTagSummary("");
                SearchReportHelper.reportResult(this, null, params, keyword,
                        updateUI, searchFragment);
            }
            // 统计网络搜索完成
            reportSearchType(params);
        }
    }

    /**
     * Maps the source type to its trace event. Types -1, 8, 9 and 11 trace the hint text as
     * keyword, and -1 also sets search type 6. Any other type, such as 0 or 10, traces nothing.
     */
    private void reportSearchType(SearchParams params) {
        if (params == null) {
            return;
        }
        EasyTraceEvent event = null;
        switch (params.getSourceType()) {
            case -1:
                event = EasyTraceEvent.SEARCH_OFFLINE;
                params.setTraceKeyword(params.getHintText());
                params.setSearchType(6);
                break;
            case 1:
                event = EasyTraceEvent.SEARCH_FROM_SUGGEST;
                break;
            case 2:
                event = EasyTraceEvent.SEARCH_FROM_HOT;
                break;
            case 3:
                event = EasyTraceEvent.SEARCH_FROM_MOVE;
                break;
            case 4:
                event = EasyTraceEvent.SEARCH_FROM_RELATIVE;
                break;
            case 5:
                event = EasyTraceEvent.SEARCH_FROM_FORCE;
                break;
            case 6:
                event = EasyTraceEvent.SEARCH_FROM_SPEECH;
                break;
            case 7:
                event = EasyTraceEvent.SEARCH_FROM_TYPE;
                break;
            case 8:
                event = EasyTraceEvent.SEARCH_FROM_SECOND_TAG;
                params.setTraceKeyword(params.getHintText());
                break;
            case 9:
                event = EasyTraceKeys.SEARCH_FROM_SINGER;
                params.setTraceKeyword(params.getHintText());
                break;
            case 11:
                event = EasyTraceKeys.SEARCH_FROM_CORRECTION;
                params.setTraceKeyword(params.getHintText());
                break;
            default:
                break;
        }
        if (event == null) {
            return;
        }
        SearchTraceReporter.traceEvent(new SearchTraceTask(
                searchFragment.getContext(), event,
                params.getTraceKeyword(), params.getInputKeyword(), params.getSourceType(),
                params.getTotalText(), params.getSearchId(), params.getTagSummary()));
    }

    /**
     * A hint containing "提示纠-" is rebuilt from the corrected keyword. Example: hint "提示纠-x" with
     * corrected keyword "y" gives "提示纠-y". Any other hint is returned as it is.
     */
    @Override
    public String getHintKeyword(SearchParams params) {
        if (!TextUtils.isEmpty(params.getHintText())
                && params.getHintText().contains("提示纠-")) {
            return "提示纠-" + params.getCorrectedKeyword();
        } else {
            return params.getHintText();
        }
    }

    /**
     * Only a forced correction replaces the source with the parent's trace id for the current tab;
     * otherwise the given source is kept.
     */
    private String getTraceSource(String hintText, String source) {
        if (!TextUtils.isEmpty(hintText)
                && getCorrectionHint().contains("强纠-")) {
            return parentFragment.buildTraceId(searchFragment.getCurrentTabName());
        } else {
            return source;
        }
    }

    /**
     * Loading here means the feedback banner: hiding it hides resultPresenter.
     */
    protected void hideLoading() {
        resultPresenter.hide();
    }

    /**
     * While the banner is showing and the player bar appears, the banner adjusts to the bar.
     */
    public void onEventMainThread(MusicFeeEvent event) {
        if (event.isBarShown() && resultPresenter.isShowing()) {
            resultPresenter.updateForPlayerBar();
        }
    }

    public void onEventMainThread(SearchResultEvent resultEvent) {
        relatedPresenter.startLoad(resultEvent.getSinger(), resultEvent.getResult());
    }

    protected void showFeedbackBanner() {
        resultPresenter.show();
    }

    /**
     * Undoes the pageNo step of dispatchSearch for tab page 0, hides the third-party entry and
     * loading, and shows the refresh view. With a tag, tab page 0 scrolls to the top.
     */
    private void notifySearchFailed(int page, final String tag, final int tabPage) {
        if (DebugLog.isDebug) {
            DebugLog.i("search", "网络搜索失败");
        }
        parentFragment.waitForFragmentFirstStart();
        parentFragment.postToUiThread(new Runnable() {
            @Override
            public void run() {
                showThirdPartyEntry(false);
                hideLoading();
                if (!TextUtils.isEmpty(tag)) {
                    resultListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tabPage == 0) {
                                resultListView.setSelection(0);
                            }
                        }
                    });
                }
            }
        });

        if (tabPage == 0) {
            pageNo--;
        }

        // Both branches show the refresh view and finish the search, for the first page and for
        // later ones alike.
        if (page - 1 == 0) {
            parentFragment.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    showRefreshView();
                    parentFragment.onSearchFinished();
                }
            });
        } else {
            parentFragment.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    showRefreshView();
                    parentFragment.onSearchFinished();
                }
            });
        }
    }

    /**
     * Scrolls reach the exposure helper only while the adapter exists and exposure is not paused.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (resultLoader == null) {
            return;
        }
        if (songAdapter == null || songAdapter.isExposurePaused()) {
            return;
        }
        resultLoader.onScrollStateChanged(view, scrollState);
    }

    /**
     * Without any network this returns silently. In offline mode it hides the footer and shows a
     * toast. More pages are requested only after at least one page has been dispatched (pageNo
     * > 0).
     */
    @Override
    protected void loadNextPage() {
        if (!DisplayUtils.hasNetwork(searchFragment.getContext())) {
            return;
        }
        if (NetworkUtils.isOfflineMode(parentFragment.getContext())) {
            hideLoadMoreProgress();
            parentFragment.showToast(com.zaltatro.common.R.string.offline_tips);
        } else if (pageNo > 0) {
            showLoadMoreProgress();
            setLoadingMore(true);
            // Reruns through searchByTag, so the page is reset and the base starts a new search
            // with the current pageNo.
            searchByTag(currentTag, currentTabPage);
        }
    }

    /**
     * A retry counts as a typed search (mode 1) and starts again from page 0, so dispatchSearch
     * treats it as a new first page.
     */
    @Override
    protected void onRetrySearch() {
        searchFragment.searchMode = 1;
        if (DebugLog.isDebug) {
            DebugLog.d("hch-relative", "onRetrySearch");
        }
        resetPage();
        pageNo = 0;
        searchByTag(currentTag, currentTabPage);
    }

    /**
     * True once the latest response was marked as having no more; false before any response.
     */
    @Override
    protected boolean isAllLoaded() {
        MusicResponse result = this.currentSearchResult;
        if (result != null) {
            return result.isNoMore();
        }
        return false;
    }

    @Override
    public void retrySearch() {
        super.retrySearch();
    }

    /**
     * With rows listed and no special result, the list stays. Otherwise a keyword containing "铃声"
     * shows the ringtone button, and any other keyword shows the hint text. The banner shows
     * either way.
     */
    @Override
    protected void showNoResultTips(String tips) {
        if (getRetryCount() > 0 && !isSpecialResult()) {
            showResultView();
        } else if (parentFragment.searchKeyword.contains("铃声")) {
            super.showNoResultTips("未找到相关内容");
            emptyHintText.setVisibility(View.GONE);
            emptyActionButton.setVisibility(View.VISIBLE);
        } else {
            super.showNoResultTips("未找到相关歌曲，");
            emptyHintText.setVisibility(View.VISIBLE);
            emptyActionButton.setVisibility(View.GONE);
        }
        hasEmptyResult = true;
        showFeedbackBanner();
    }

    /**
     * The sub-tab bar shows only while there are rows.
     */
    @Override
    protected void showResultView() {
        super.showResultView();
        if (subTabBar == null) {
            return;
        }
        if (songAdapter != null && songAdapter.getDatas() != null && songAdapter.getDatas().size() > 0) {
            subTabBar.setVisibility(View.VISIBLE);
        } else {
            subTabBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the scan subscription and releases the helpers. The loading view's animation and timer
     * are stopped before that view is removed.
     */
    @Override
    public void releasePage() {
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        if (resultHeaderHelper != null) {
            resultHeaderHelper.cancel();
        }
        if (resultLoader != null) {
            resultLoader.release();
        }
        if (billPlayHelper != null) {
            billPlayHelper.onDestroy();
        }
        if (searchBannerHelper != null) {
            searchBannerHelper.release();
        }
        if (innerLoadingView != null) {
            CommonLoadingView commonLoadingView = (CommonLoadingView) innerLoadingView.findViewById(R.id.d13);
            commonLoadingView.getLoadingPresenter().stopAnim();
            LoadingManager.getInstance().cancelTimer(commonLoadingView, R.id.d13);
            innerLoadingView.removeView(commonLoadingView);
        }
    }

    /**
     * The first song with the same mix id, or 0 when none matches.
     */
    private int findSongIndex(ArrayList<KGSong> songs, KGSong ms) {
        int playPos = 0;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getMixId() == ms.getMixId()) {
                playPos = i;
                break;
            }
        }
        return playPos;
    }

    /**
     * Besides the base refresh, this clears the live entry (outside simple mode), the feedback
     * banner, the keyword header and the tags.
     */
    @Override
    public void refreshCorrectionTip() {
        super.refreshCorrectionTip();
        if (searchBannerHelper != null && !searchFragment.isSimpleMode()) {
            searchBannerHelper.clearEntry();
        }
        if (resultPresenter != null) {
            resultPresenter.hide();
        }
        if (resultHeaderHelper != null) {
            resultHeaderHelper.reset();
        }
        if (filterTagView != null) {
            filterTagView.clearTags();
        }
    }

    /**
     * Like showNoResultTips: rows listed and no special result keep the list; otherwise the base
     * no-result view shows.
     */
    @Override
    protected void onLoadedContent() {
        if (getRetryCount() > 0 && !isSpecialResult()) {
            showResultView();
        } else {
            super.showNoResultView();
        }
    }

    @Override
    protected boolean isItemPlayable(int index) {
        return false;
    }

    /**
     * The rows already listed: with rows, an empty or failed later page keeps the results shown
     * instead of the empty view.
     */
    @Override
    public int getRetryCount() {
        return songAdapter != null ? songAdapter.getCount() : 0;
    }

    @Override
    public ArrayList<Integer> getSelectedIds() {
        return null;
    }

    @Override
    protected int getLoadingType() {
        return 101;
    }

    @Override
    public boolean supportsEditMode() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ccx;
    }

    @Override
    protected int getListViewId() {
        return R.id.dmy;
    }

    @Override
    public int getTabId() {
        return 2;
    }

    @Override
    protected int getNoResultViewId() {
        return R.id.dnj;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.dn8;
    }

    @Override
    protected int getRefreshViewId() {
        return R.id.lub;
    }

    @Override
    protected int getTabNameResId() {
        return com.zaltatro.common.R.string.kg_search_tab_song;
    }

    @Override
    protected int getNoResultTipViewId() {
        return android.R.id.list;
    }

    @Override
    protected boolean isOnlineRequired() {
        return true;
    }

    /**
     * Runs on BackgroundExecutor for deleted-songs broadcasts. It removes rows straight from the
     * adapter's data list, then refreshes the list on the UI thread.
     */
    private class DeletedSongsRemover implements Runnable {

        private ArrayList<String> pendingSongIds = new ArrayList<String>();

        public void setSongIds(ArrayList<String> ids) {
            pendingSongIds = ids;
        }

        @Override
        public void run() {
            ArrayList<SongGroup> needRemovedList = new ArrayList<SongGroup>(pendingSongIds.size());
            ArrayList<SongGroup> songItems = songAdapter.getDatas();
            // 从列表头部开始收集，遇到不符合条件的条目即停止
            for (SongGroup item : songItems) {
                if ((item.getMainSong().getSongType() != 0 || item.getMainSong().getLocalState() == 3)
                        && item.getMainSong().getLocalState() != 2) {
                    break;
                }
                needRemovedList.add(item);
            }
            songItems.removeAll(needRemovedList);
            needRemovedList.clear();
            parentFragment.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    songAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
