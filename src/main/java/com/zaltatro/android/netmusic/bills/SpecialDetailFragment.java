/*
 * Drives a playlist detail page: a header (SpecialDetailHeader) sits in a KtvScrollableLayout
 * above a song list delegate that createContentView builds, while helper objects handle sorting,
 * header state, extra data loading, favorites, live status and play state. Arguments are read in
 * onCreate, a presenter chosen by specialType starts loading in onFragmentInit, and onViewCreated
 * then builds title bar, views, content and helpers in a fixed order, because later steps use
 * objects the earlier ones create. Loader callbacks such as onPlaylistUpdated, onSongsLoaded and
 * onLoaded hand each result to the header, the list, the fee top bar and the helpers. Broadcasts
 * and EventBus events, subscribed in registerReceivers and dropped in onDestroyView, keep
 * favorite, login, playback and comment state current. Multi-issue playlists can move to another
 * global collection id through the period picker, switchCollection or onNewBundle.
 */
package com.zaltatro.android.netmusic.bills;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.event.CommentInfo;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.app.player.comment.CommentBackable;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.LocationDelegateManager;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistWithGlobal;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.bills.special.collect.view.CollectCountEvent;
import com.zaltatro.android.netmusic.bills.special.superior.dialog.BillActionDialog;
import com.zaltatro.android.netmusic.bills.special.superior.model.CountLabel;
import com.zaltatro.android.netmusic.bills.special.superior.model.FlagInfo;
import com.zaltatro.android.netmusic.bills.special.superior.model.IndexedText;
import com.zaltatro.android.netmusic.bills.special.superior.event.PlaylistUpdatedEvent;
import com.zaltatro.android.netmusic.bills.special.superior.event.SpecialCollectedEvent;
import com.zaltatro.android.netmusic.bills.special.superior.event.SpecialExitEvent;
import com.zaltatro.android.netmusic.bills.special.superior.model.SpecialFilter;
import com.zaltatro.android.netmusic.bills.special.superior.event.SpecialPlayEvent;
import com.zaltatro.android.netmusic.bills.special.superior.action.PlaylistCache;
import com.zaltatro.android.netmusic.bills.special.superior.action.SpecialHelper;
import com.zaltatro.android.netmusic.bills.special.superior.manager.FavoriteActionManager;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SongSorter;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialDetailDataLoader;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialDetailPlayManager;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderPresenter;
import com.zaltatro.android.netmusic.bills.special.superior.loader.SpecialBillPresenter;
import com.zaltatro.android.netmusic.bills.special.superior.loader.SpecialDetailPresenter;
import com.zaltatro.android.netmusic.bills.special.superior.presenter.SpecialRecPresenter;
import com.zaltatro.android.netmusic.bills.special.superior.ui.BaseSpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.PeriodPicker;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SpecialDetailHeader;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.PlaylistActionListener;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialSwitchLayout;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.event.NetworkChangeEvent;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.fanxing.staronline.entity.StartStatusEntity;
import com.zaltatro.fanxing.staronline.presenter.SpecialUserLivePresenter;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feestengtopbar.FeeSongTopBarUtils;
import com.zaltatro.framework.musicfees.feestengtopbar.FeeTopBarPresenter;
import com.zaltatro.framework.musicfees.feestrengthen.FeeSongTopBarEntity;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.specialradio.SpecialRadioEntranceDelegate;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiStatistics;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌单详情Fragment
 */
@FragmentId(id = 910038176)
@FragmentConfig(mode = 7)
public class SpecialDetailFragment extends BaseSpecialDetailFragment implements
        LocationDelegate.ClickListener, SpecialDetailDataLoader.LoadCallback, SongSorter.SortCallback,
        PlaylistActionListener, KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer {

    /**
     * Back target read from the "key_cmt_backable" argument in initViews; it stays null when the
     * caller passed none, and onDestroyView then skips the onBack call.
     */
    private CommentBackable commentBackable = null;
    /**
     * Read only in the metachanged branch of actionReceiver, together with getTab() == 0, to
     * decide whether the song list is located again after the playing song changes.
     */
    private boolean isTabVisible = true;

    /**
     * This class's own copy of the playlist, set only by updateSortFromPlaylist and so only for
     * multi-issue playlists with a non-empty issue list; applySort, showSortDialog and
     * isSongsEditable read it, while contribute, isSpecialCollectable and switchCollection read
     * super.playlist instead.
     */
    private Playlist playlist;
    /**
     * Id of the newest comment known to the page; onLoaded sets it from the loader result, and
     * CommentInfo events refresh the comment list only when their id differs from it.
     */
    private long lastCommentId;
    /** The global id the last play event was posted for, so leaving the page again posts none. */
    private String lastGlobalId;
    /** The page path a caller gave under "key_custom_identifier", read once. */
    private String customIdentifier;

    /**
     * Fee top bar created by initTopBar as the last step of onViewCreated; onSongsLoaded fills it
     * from a background-built entity and onDestroyView releases it.
     */
    private FeeTopBarPresenter feesTopBar;

    /**
     * Outer scroll container around header and list; its maximum Y is the header's scroll range,
     * and this fragment is both its scroll listener and its scrollable container.
     */
    private KtvScrollableLayout scrollLayout;
    /**
     * Released and set to null in onDestroyView, so broadcasts or loader callbacks that arrive
     * after teardown skip every header step behind their null checks.
     */
    private SpecialDetailHeader headerDelegate;
    private ViewGroup headerContainer;
    /**
     * Sub-title view under the title bar, shown only when the sub-title setting is on, the tab is
     * visible and subTitle is non-empty (updateSubTitleVisibility).
     */
    private TextView playView;
    private TextView titleText;
    /**
     * Filled from "key_sub_title"; a missing key makes it null, which TextUtils.isEmpty in
     * updateSubTitleVisibility treats the same as "".
     */
    private String subTitle = "";
    /**
     * The header's scroll range, taken once in initViews and handed to scrollLayout.setMaxY;
     * onScroll compares positions against the maxY the layout reports.
     */
    private int maxScrollY;
    /**
     * The "KEY_FORCE_SOURCE" argument; when non-empty it decides getSourcePath before every other
     * branch, and end_fo is not appended to it.
     */
    String forceSource;
    /** What the page hands its song list (createContentView); nothing sets them yet, so the list keeps its defaults. */
    private int viewType2;
    private ImageView songRecImage;
    private View.OnClickListener onItemClick;
    private View footerView;
    /** The page posted PlaylistUpdatedEvent itself once the playlist's details arrived, so the song list needn't. */
    public boolean hasLoadedPlaylist;
    /** The playlist category the page was opened from (argument "category_id"), 0 when none. */
    public int categoryId;

    /**
     * Sorting helper behind the first option of the action dialog; its sorted songs come back
     * through onSortResult, and switchSpecial resets its sort mode.
     */
    private SongSorter favManager;
    /**
     * Supplies the header's background view and height, and keeps follow state, the collect
     * button's visibility and count, and live status in step with the page.
     */
    private SpecialHeaderPresenter scrollManager;
    /**
     * Loads the header's extra data; onPlaylistUpdated calls loadAll when the playlist did not
     * arrive from a successful online load, and results come back through onLoaded or onError.
     */
    private SpecialDetailDataLoader requestManager;
    /**
     * Period picker built lazily by showSortDialog from the issue list and global id of the
     * playlist loaded at that moment, then reused by later calls and selected by switchCollection.
     */
    public PeriodPicker collectDialog;
    /**
     * Action dialog built on the first menu click; its title is fixed with the playlistName of
     * that moment, while the save-cover option is recomputed on every click.
     */
    private BillActionDialog sortPopup;
    private com.zaltatro.android.download.stat.DownloadTraceModel traceModel;

    /**
     * Song list delegate created by initContent during onViewCreated, so it is null before the
     * view exists; most list work on this page goes through it.
     */
    private com.zaltatro.android.netmusic.bills.special.superior.ui.SpecialDetailSongDelegate detailPresenter;

    /**
     * Play-state helper fed song lists through updateSongs from several paths (songs loaded,
     * metachanged, playstatechanged, setSongs) and driven by the page's start, stop, pause, resume
     * and destroy calls.
     */
    private SpecialDetailPlayManager playStateManager;
    /**
     * Favorite helper whose callbacks flip the header's favorite button; onUserLogin asks it to
     * resume a pending favorite when the playlist is not the user's own.
     */
    private FavoriteActionManager userInfoManager;

    /**
     * Title area that moves to its bottom state once the outer scroll passes half of the header's
     * scroll range and back to its top state below that (onScroll).
     */
    private SpecialSwitchLayout switchLayout;
    private View contentRoot;
    private View contentView;

    private SpecialRadioEntranceDelegate specialRadioManager;
    private SpecialUserLivePresenter starOnlineManager;
    private ImageView radioIcon;
    private ImageView shareIcon;
    /**
     * Live status from the first successful request; while it is non-null requestLiveStatus asks
     * no more, so one success is kept for the life of the page.
     */
    private StartStatusEntity startStatus;

    /**
     * Opens this page with the two ids and the auto-play flag; a non-empty identifier is stored
     * with "key_use_identifier_source" false, and "is_check_queue_diff" is always set to true.
     */
    public static void start(AbsFrameworkFragment fragment, String globalCollectionId, int specialid, String identifier, boolean autoPlay) {
        Bundle bundle = new Bundle();
        bundle.putString("global_collection_id", globalCollectionId);
        bundle.putInt("specialid", specialid);
        if (!TextUtils.isEmpty(identifier)) {
            bundle.putString("key_identifier", identifier);
            bundle.putBoolean("key_use_identifier_source", false);
        }
        bundle.putBoolean("isauto_play", autoPlay);
        bundle.putBoolean("is_check_queue_diff", true);
        fragment.startFragment(SpecialDetailFragment.class, bundle);
    }

    public com.zaltatro.android.netmusic.bills.special.superior.ui.SpecialDetailSongDelegate getDetailPresenter() {
        return detailPresenter;
    }

    /** The playlist goes into the recent playlists, with the count of songs queued. */
    @Override
    public void onPlayListQueued(int count) {
        if (detailPresenter != null) {
            detailPresenter.saveRecentPlaylist(count);
        }
    }

    /** The queue playing now was started from this playlist (as playing from the page records it). */
    private boolean isCurrentPlayList() {
        // Both stored values must match: the setting's playlist id against getPlaylistId() and its
        // user id against getFavCount(); a match on one alone gives false.
        return com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().getCurrentDiscoveryPlayListId() == getPlaylistId()
                && com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().getCurrentDiscoveryPlayListUserId() == getFavCount();
    }

    /** The songs of the playlist may be edited (the playlist's own flag); false before it loads. */
    public boolean isSongsEditable() {
        return playlist != null && playlist.isEditable();
    }

    /** The playlist's action dialog is open. */
    public boolean isInfoPopupShowing() {
        return sortPopup != null && sortPopup.isShowing();
    }

    /** The trace of the download the header started last. */
    public void setTraceModel(com.zaltatro.android.download.stat.DownloadTraceModel traceModel) {
        this.traceModel = traceModel;
    }

    public com.zaltatro.android.download.stat.DownloadTraceModel getTraceModel() {
        return traceModel;
    }

    @Override
    public List<KGMusicForUI> getSongList() {
        // Before initContent has run there is no delegate, so callers get null rather than an
        // empty list.
        if (detailPresenter == null) {
            return null;
        }
        return detailPresenter.getSongs();
    }

    @Override
    public com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialListAdapter getAdapter() {
        if (detailPresenter == null) {
            return null;
        }
        return detailPresenter.getAdapter();
    }

    @Override
    public int getSongCount() {
        if (detailPresenter == null) {
            return 0;
        }
        // Gives 0 both when the delegate is missing and when it has no song list yet, so callers
        // need no null check.
        return detailPresenter.getSongs() != null ? detailPresenter.getSongs().size() : 0;
    }

    @Override
    public DelegateFactory getListDelegate() {
        if (detailPresenter == null) {
            return null;
        }
        return detailPresenter.getDelegateFactory();
    }

    @Override
    public LocationDelegateManager getEditModeDelegate() {
        if (detailPresenter == null) {
            return null;
        }
        return detailPresenter.getLocationDelegateManager();
    }

    @Override
    public void onDestroyView() {
        // A page opened with a back target (e.g. from a live room) goes back there, before the base view teardown.
        if (commentBackable != null) {
            commentBackable.onBack(this, false);
        }
        super.onDestroyView();
        // The header goes after the base teardown and is nulled, so later callbacks skip it
        // instead of touching released views.
        if (headerDelegate != null) {
            headerDelegate.release();
            headerDelegate = null;
        }
        if (specialRadioManager != null)
            specialRadioManager.cancelRequests();

        // Drops both subscriptions made in registerReceivers, the broadcast receiver and the
        // EventBus registration; onDestroy does not repeat this.
        BroadcastHelper.unregisterReceiver(actionReceiver);
        EventBus.getDefault().unregister(this);

        if (detailPresenter != null)
            detailPresenter.onDestroyView();
        if (feesTopBar != null) {
            feesTopBar.release();
        }
        // Only a SpecialDetailPresenter is unsubscribed here; presenters of the other special
        // types get no teardown call from this page.
        if (presenter != null && presenter instanceof SpecialDetailPresenter) {
            ((SpecialDetailPresenter) presenter).unsubscribeAll();
        }
        if (scrollManager != null)
            scrollManager.unregisterEvents();
        if (playStateManager != null)
            playStateManager.onDestroy();
    }

    @Override
    public void onDestroy() {
        // Runs after onDestroyView: the delegate gets its final onDestroy, then the playlist cache
        // is cleared by a static call that takes no playlist id.
        super.onDestroy();
        if (detailPresenter != null) {
            detailPresenter.onDestroy();
        }
        PlaylistCache.clearPlaylistCache();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        // Posts one SpecialPlayEvent per global id while the page is visible and its list has
        // rows; for example, pausing on playlist X with 20 rows posts once with count 20, a second
        // pause on X posts nothing, and after switching to Y the next pause posts again.
        if (isCurrentPage() && !TextUtils.equals(lastGlobalId, getTitle()) && getAdapter() != null && getAdapter().getCount() > 0) {
            EventBus.getDefault().post(
                    new SpecialPlayEvent(getSourcePath(), getTitle(),
                            getAdapter() == null ? 0
                                    : getAdapter().getCount(),
                            getAdapter().getExposureInfo()));
            lastGlobalId = getTitle();
        }
        // Delegate, header, radio entrance and play-state helper are then told the page is
        // leaving, whether or not an event was posted.
        if (detailPresenter != null)
            detailPresenter.onHide();
        if (headerDelegate != null)
            headerDelegate.redrawHeader();

        if (specialRadioManager != null)
            specialRadioManager.pause();
        if (playStateManager != null)
            playStateManager.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Debug-only trace of the visibility change and the funnel source id.
        if (DebugLog.isDebug) {
            DebugLog.info("funnel-log", "isVisibleToUser:" + isVisibleToUser + "--funnelSourceId:" + sourceId);
        }
        // Becoming visible stores the funnel value through updateFunnel; becoming hidden stores a
        // fixed value instead.
        if (isVisibleToUser) {
            updateFunnel();
        } else {
            UserPrefs.setKey10082Value(2006);
        }
    }

    /** Whether this page is the one the user sees; a page that a pager keeps aside is not. */
    public boolean isCurrentPage() {
        return getUserVisibleHint();
    }

    private void updateFunnel() {
        // A source id of 0 or below stores the fixed default 2001; a positive one is stored as is,
        // so sourceId 35 stores 35.
        if (sourceId <= 0) {
            UserPrefs.setKey10082Value(2001);
        } else {
            UserPrefs.setKey10082Value(sourceId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readArguments also runs from onFragmentInit and onViewCreated; each call only reassigns
        // the same fields from the arguments, so repeating it changes nothing.
        readArguments();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        initOnFirstStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bcv, container, false);
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // The "" fallback applies only when there are no arguments at all; the next two lines read
        // the arguments without that check.
        subTitle = getArguments() == null ? "" : getArguments().getString("key_sub_title");
        forceSource = getArguments().getString("KEY_FORCE_SOURCE");
        // Without "category_id" the category is 0.
        categoryId = getArguments().getInt("category_id", 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: initTitleBar makes the title views and radio entrance, initViews
        // makes the header and scroll layout, initContent makes the song list delegate that
        // refreshContent uses, initManagers needs the header for its background, and
        // refreshDisplay uses the header without a null check.
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        initTitleBar();
        initViews();
        initContent(savedInstanceState);
        initManagers();
        hasNetwork();
        refreshContent();
        refreshDisplay();
        refreshFunnel();
        initTopBar();
    }

    private void initTopBar() {
        // The top bar is bound to a view inside the fragment's layout, or to null when the
        // fragment has no view; its extra content is the source path joined with the page path.
        feesTopBar = new FeeTopBarPresenter(getView() == null ? null : getView().findViewById(R.id.eqs),
                this.getActivity());
        feesTopBar.setExtContent(KpiStatistics.joinPath(getSourcePath(), getPagePath()));
    }

    private void refreshFunnel() {
        updateFunnel();
    }

    private void initTitleBar() {
        // Base views and delegates come first, because every title call below goes through
        // getTitleDelegate().
        initBaseViews();
        enableDownFeeSongFinishDelegate();
        initDelegates();
        // A fixed title and a fully transparent title bar at the start; the marquee and single
        // line keep long titles on one moving line.
        getTitleDelegate().setTitle((CharSequence) "歌单");
        getTitleDelegate().setTitleMarqueeEnabled(true);
        if (getTitleDelegate().getTitleView() != null)
            getTitleDelegate().getTitleView().setSingleLine(true);
        getTitleDelegate().setTitleBarAlpha(0);
        getTitleDelegate().setMenuVisible(false);

        // Tapping the title scrolls the list to its top first, and only then moves the outer
        // layout to 0,0 so the whole header shows again.
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                if (detailPresenter != null) {
                    detailPresenter.scrollToTopThen(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollLayout != null) {
                                scrollLayout.scrollTo(0, 0);
                            }
                        }
                    });
                }
            }
        });

        // -1 is the ARGB int 0xFFFFFFFF, opaque white, for the title and the back icon;
        // onSkinAllChanged sets the same values again.
        getTitleDelegate().setTitleColor(-1);
        getTitleDelegate().setBackIconColor(-1);

        // Without a view the sub-title, marquee and radio entrance setup below is skipped.
        if (getView() == null)
            return;
        playView = (TextView) getView().findViewById(R.id.jfv);

        playView.setSingleLine();
        playView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee run without end; TextView only scrolls a marquee
        // while it is selected, hence the focus and setSelected(true) steps.
        playView.setMarqueeRepeatLimit(-1);
        playView.setFocusable(true);
        playView.setFocusableInTouchMode(true);
        playView.setSelected(true);

        // The sub-title starts as if the tab were visible; it still shows only when the setting is
        // on and subTitle is non-empty.
        updateSubTitleVisibility(true);
        initMarquee();

        //初始化电台相关
        initSpecialRadio();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stops the radio entrance's animation before the base class handles the key
        // as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (specialRadioManager != null) {
                specialRadioManager.stopAnim();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the header is redrawn and then laid out again.
        refreshDisplay();
        refreshHeaderLayout();
    }

    /**
     * 初始化电台相关
     */
    private void initSpecialRadio() {
        radioIcon = (ImageView) findViewById(R.id.jfy);
        shareIcon = (ImageView) findViewById(R.id.jfx);
        // The entrance's callback gives getTitle() (the global id) as target and getSpecialKey()
        // as radio id; its first state uses the global id known from the arguments.
        specialRadioManager = new SpecialRadioEntranceDelegate(this, "collection", radioIcon, shareIcon);
        specialRadioManager.setCallback(new SpecialRadioEntranceDelegate.EntranceCallback() {

            @Override
            public String getTargetId() {
                return getTitle();
            }

            @Override
            public String getRadioId() {
                return getSpecialKey();
            }

            @Override
            public void notifyBeforeClick() {

            }

            @Override
            public void notifyShowNormal() {

            }
        });
        specialRadioManager.updateRadioState(getTitle());
    }

    private void updateCollectId(Playlist playlist) {
        // Only a playlist with a non-empty global id updates the radio entrance; otherwise it
        // keeps its state from initSpecialRadio.
        if (playlist != null && !TextUtils.isEmpty(playlist.getGlobalId())) {
            if (specialRadioManager != null)
                specialRadioManager.updateRadioState(playlist.getGlobalId());
        }
    }

    @Override
    public void setPlaylist(Playlist playlist) {
        // Every playlist set through here also refreshes the radio entrance via updateCollectId.
        super.setPlaylist(playlist);
        updateCollectId(playlist);
    }

    private void initMarquee() {
        switchLayout = (SpecialSwitchLayout) this.findViewById(R.id.jfu);
        titleText = (MarqueeTextView) this.findViewById(R.id.jfw);

        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setMarqueeRepeatLimit(-1);
        titleText.setFocusable(true);
        titleText.setFocusableInTouchMode(true);
        titleText.setSelected(true);

        // The title starts with getSpecialKey(); onScroll sets it again each time the outer scroll
        // passes half of the header range.
        setTitleText(getSpecialKey());
    }

    private void setTitleText(String title) {
        titleText.setText(title);
    }

    private void initContent(Bundle savedInstanceState) {
        // Type 0 gives the song list delegate; the root view of its page is placed inside the
        // content frame of this layout.
        View view = createContentView(savedInstanceState, 0).getRootView();
        FrameLayout container = (FrameLayout) findViewById(R.id.jft);
        container.addView(view);
    }

    /**
     * 应用某个排序
     */
    public void applySort(int sort) {
        // Does nothing until updateSortFromPlaylist has stored a multi-issue playlist; the sort is
        // applied together with that playlist's list id.
        if (playlist != null && !CollectionUtils.isEmpty(playlist.getGlobalList())) {
            int listId = playlist.getListId();
            if (detailPresenter != null) {
                detailPresenter.applySort(sort, listId);
            }
        }
    }

    public void showSortDialog() {
        // Edit mode is left first; then no network, no issue list or a restricted fee state each
        // end the call silently, the last only after the picker may already have been built.
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditMode()) {
            getEditModeDelegate().exitEditMode();
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            return;
        }
        if (playlist == null || CollectionUtils.isEmpty(playlist.getGlobalList())) {
            return;
        }
        if (collectDialog == null) {
            collectDialog = new PeriodPicker(getActivity(), playlist.getGlobalList(), playlist.getGlobalId());
        }
        if (MusicFeeUtils.isRestricted()) {
            return;
        }
        collectDialog.setOnPeriodSelectListener(new PeriodPicker.OnPeriodSelectListener() {

            @Override
            public void onPeriodSelected(PlaylistWithGlobal.MultiGlobal period) {
                // The network is checked again at selection time; without it the picker just
                // closes and nothing is applied.
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    collectDialog.dismiss();
                    return;
                }

                // The issue's sort is applied first, and the page reloads only when the picked
                // issue has a non-empty id that differs from the current global id.
                applySort(period.sort);

                if (!TextUtils.isEmpty(period.global_collection_id) && !TextUtils.equals(period.global_collection_id, getTitle())) {
                    switchSpecial(period.global_collection_id);
                }

                collectDialog.dismiss();
            }
        });
        collectDialog.show();
        // The statistics id is the global collection id, or the special id as text when that is
        // empty, e.g. "" with specialId 123 reports "123".
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SPECIAL_SORT_CLICK).setGlobalCollectionId(!TextUtils.isEmpty(globalCollectionId) ? globalCollectionId : String.valueOf(specialId)).setFo(getSourcePath()));
    }

    /**
     * Only multi-issue playlists with a non-empty issue list pass; for others this.playlist keeps
     * its old value and no sort is applied.
     */
    public void updateSortFromPlaylist(Playlist playlist) {
        if (!playlist.isMultiIssue()) return;
        if (playlist.getGlobalList() == null || playlist.getGlobalList().size() == 0) return;
        int size = playlist.getGlobalList().size(), i;
        int firstSort = -1, currentSort = -1;
        PlaylistWithGlobal.MultiGlobal mlist;
        // Finds the sort of the issue whose id equals the playlist's global id, remembering the
        // first issue's sort; with issues A(5) and B(7) and global id B the current sort is 7.
        for (i = 0; i < size; i++) {
            mlist = playlist.getGlobalList().get(i);
            if (i == 0)
                firstSort = mlist.sort;
            if (TextUtils.equals(playlist.getGlobalId(), mlist.global_collection_id)) {
                currentSort = mlist.sort;
                break;
            }
        }
        // An id found in no issue, or a matching issue with sort 0 or below, falls back to the
        // first sort: with global id C the loop ends with -1, so 5 is used.
        if (currentSort <= 0) currentSort = firstSort;
        this.playlist = playlist;
        applySort(currentSort);
        // Auto-play starts from the first issue's sort, not the current one, and only on the
        // visible page.
        if (isCurrentPage() && autoPlay) {
            detailPresenter.autoPlay(firstSort);
        }
    }

    @Override
    protected void onFragmentInit() {
        // The presenter is created and starts loading here, before the view exists; the timing
        // started here ends at the close of onSongsLoaded.
        super.onFragmentInit();
        readArguments();
        initPlayerController();
        KuqunUtils.startTiming("zhpu_special");
    }

    /**
     * Only type 0 builds a page; any other type gives null. viewType2, songRecImage, onItemClick
     * and footerView are handed over as they stand at this moment.
     */
    private com.zaltatro.android.netmusic.bills.special.superior.ui.SpecialPage createContentView(Bundle savedInstanceState, int type) {
        com.zaltatro.android.netmusic.bills.special.superior.ui.SpecialPage pagelistFragment = null;
        if (type == 0) {
            detailPresenter = new com.zaltatro.android.netmusic.bills.special.superior.ui.SpecialDetailSongDelegate(this);
            pagelistFragment = detailPresenter;
            detailPresenter.setViewType(viewType2);
            detailPresenter.setSongRecImage(songRecImage);
            detailPresenter.setOnItemClick(onItemClick);
            detailPresenter.setFooterView(footerView);
        }
        return pagelistFragment;
    }

    private void initViews() {
        contentView = findViewById(R.id.dpi);
        contentRoot = findViewById(R.id.fb2);
        headerContainer = (ViewGroup) findViewById(R.id.jfq);
        // The header container takes its height from its content rather than from the layout file.
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        headerDelegate = new SpecialDetailHeader(this);
        // Collectability is decided when the header is made, from the guest entity and the base
        // playlist known at that moment.
        headerDelegate.setCollectable(isSpecialCollectable());
        headerContainer.addView(headerDelegate.getHeaderView());

        // Without "KEY_FAV_DETAIL_IF_UNFAV" the header gets false.
        headerDelegate.setPendingFavTip(getArguments().getBoolean("KEY_FAV_DETAIL_IF_UNFAV", false));
        scrollLayout = (KtvScrollableLayout) findViewById(R.id.jfp);
        headerDelegate.setScrollLayout(scrollLayout);
        maxScrollY = headerDelegate.getScrollRange();

        scrollLayout.setMaxY(maxScrollY, true);
        // The layout asks this fragment for its inner scrollable view through getScrollableView,
        // which returns the song list delegate's view.
        scrollLayout.getHelper().setCurrentScrollableContainer(this);
        scrollLayout.setOnScrollListener(this);

        // The argument is cast to CommentBackable, so any value stored under this key must
        // implement it; a missing key gives null.
        commentBackable = (CommentBackable) getArguments().getSerializable("key_cmt_backable");

        getTitleDelegate().setMenuVisible(true);
        getTitleDelegate().setMenuIconColor(-1);
        getTitleDelegate().setOnMenuClickListener(new TitleDelegate.ListDelegate() {

            @Override
            public void onItemClick(View v) {
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TITLE_BAR_MORE_CLICK).setIvar1("" + specialId)
                        .setAbsSvar3(playlistName).setFo(getSourcePath()));

                // On the first click every song gets its list index as position (three songs get
                // 0, 1, 2) and the dialog is built; later clicks reuse the dialog and skip this
                // numbering.
                if (sortPopup == null) {
                    int size = detailPresenter.getSongs().size();
                    for (int i = 0; i < size; i++) {
                        detailPresenter.getSongs().get(i).setPosition(i);
                    }
                    sortPopup = new BillActionDialog(getContext(), new BillActionDialog.ActionListener() {
                        @Override
                        public void onFirstOption() {
                            // Each option reports its own click with the special id, playlist name
                            // and source path before it acts.
                            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SPECIAL_MORE_ACTION_CLICK)
                                    .setSvar1("切换排序方式").setIvar1("" + specialId).setAbsSvar3(playlistName)
                                    .setFo(getSourcePath()));

                            openSortDialogFromSorter();
                        }

                        @Override
                        public void onSecondOption() {
                            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SPECIAL_MORE_ACTION_CLICK)
                                    .setSvar1("保存歌单封面").setIvar1("" + specialId).setAbsSvar3(playlistName)
                                    .setFo(getSourcePath()));
                            saveCover();
                        }

                        @Override
                        public void onThirdOption() {
                            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SPECIAL_MORE_ACTION_CLICK)
                                    .setSvar1("投稿个人歌单").setIvar1("" + specialId).setAbsSvar3(playlistName)
                                    .setFo(getSourcePath()));

                            NavigationUtils.resumePendingLogin(SpecialDetailFragment.this);
                        }

                        @Override
                        public void onFourthOption() {
                            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SPECIAL_MORE_ACTION_CLICK)
                                    .setSvar1("投稿").setIvar1("" + specialId).setAbsSvar3(playlistName)
                                    .setFo(getSourcePath()));
                            contribute();
                        }
                    });
                    // The title carries the playlist name when there is one, otherwise the plain
                    // fixed title.
                    String title = !TextUtils.isEmpty(playlistName) ? "歌单：" + playlistName : "歌单";
                    sortPopup.setTitle(title);
                }
                // Saving the cover is offered only when a cover URL exists and the playlist is not
                // collectable.
                sortPopup.setSaveCoverVisible(!TextUtils.isEmpty(getCoverUrl()) && !isSpecialCollectable());
                sortPopup.show();
            }

            @Override
            public void onCreateMenu(Menu menu) {

            }

            @Override
            public void onMenuItemClick(MenuItem item) {

            }
        });
    }

    private void initManagers() {
        // Helpers are made after initViews, since the header background below needs
        // headerDelegate.
        favManager = new SongSorter(this, getContext());
        scrollManager = new SpecialHeaderPresenter(this);
        // The header presenter is told whether the logged-in user's id is the one encoded in this
        // playlist's global id (isOwnSpecial).
        scrollManager.setFavorite(isOwnSpecial());
        if (headerDelegate != null) {
            int headerHeight = scrollManager.getHeaderHeight();
            View headerView = scrollManager.getHeaderView();
            headerDelegate.setBackgroundView(headerView, headerHeight);
        }

        // This fragment is both the loader's host and its LoadCallback.
        requestManager = new SpecialDetailDataLoader(this, this);
        userInfoManager = new FavoriteActionManager(this);
        userInfoManager.setListener(new FavoriteActionManager.FavoriteCallback() {
            @Override
            public void onFavorited(String globalCollectionId) {
                if (headerDelegate != null)
                    headerDelegate.updateFavButton(true, true);
            }

            @Override
            public void onUnfavorited(String globalCollectionId) {
                if (headerDelegate != null)
                    headerDelegate.updateFavButton(false, false);

            }
        });

        //直播管理类
        starOnlineManager = new SpecialUserLivePresenter(getContext(), new SpecialUserLivePresenter.StatusListener() {
            @Override
            public void onSuccess(StartStatusEntity result) {
                // Results arriving while the activity is finishing are ignored; a null activity
                // still passes this check.
                Activity activity = getActivity();
                if (activity != null && activity.isFinishing()) {
                    return;
                }
                startStatus = result;
                if (startStatus != null) {
                    // The result is stamped with this page's global id and getFavCount() and kept,
                    // so requestLiveStatus makes no further requests.
                    startStatus.globalCollectionId = getTitle();
                    startStatus.listUserId = getFavCount();
                }
                // Only a result in live status reaches the header presenter.
                if (result != null && result.isLiveStatus()
                        && scrollManager != null) {
                    scrollManager.onStartStatusChanged(result);
                }
            }

            @Override
            public void onError(int result, String message) {

            }
        });

        playStateManager = new SpecialDetailPlayManager(this);
    }

    private void openSortDialogFromSorter() {
        favManager.showSortDialog();
    }

    private void saveCover() {
        SpecialHelper.saveCover(getCoverUrl(), this);
    }

    /**
     * 投稿
     */
    private void contribute() {
        // Uses the base class's playlist field rather than this class's copy.
        SpecialHelper.shareToMusicZone(super.playlist, this);
    }

    private void refreshDisplay() {
        // No null check, so this runs only after initViews has made the header.
        headerDelegate.refreshDisplay();
    }

    private void refreshHeaderLayout() {
        if (headerDelegate != null) {
            headerDelegate.refreshLayout();
        }
    }

    private void refreshContent() {
        if (detailPresenter != null) {
            detailPresenter.refreshSongs();
        }
    }

    /**
     * specialType chooses the presenter: 0 a detail presenter, 1 a bill presenter, 2 a
     * recommendation presenter, anything else none and no load; for example type 1 creates
     * SpecialBillPresenter(this, this) and calls loadData.
     */
    public void initPlayerController() {
        switch (specialType) {
            case 0:
                if (presenter == null) {
                    // The detail presenter gets ids, source path, name, guest data and list type
                    // as they are at creation, and reports statistics only if the page is visible
                    // at that moment.
                    presenter = new SpecialDetailPresenter(this, this,
                            getCount2(), getTitle(), getSourcePath(), playlistName, 1, guestListEntity, getFavCount(), getListTypeValue());
                    ((SpecialDetailPresenter) presenter).setStatisticsEnabled(isCurrentPage());
                    ((SpecialDetailPresenter) presenter).setAiRecommend(getArguments().getBoolean("key_goto_specialdetail_from_nav_airec"));
                }
                break;
            case 1:
                if (presenter == null) {
                    presenter = new SpecialBillPresenter(this, this);
                }
                break;
            case 2:
                if (presenter == null) {
                    presenter = new SpecialRecPresenter(this, this);
                }
                break;
            default:
                break;
        }
        // A presenter already made is kept and only asked to load again.
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override
    public void onPlaylistUpdated(Playlist playlist, boolean onlineSuccess) {
        // A null playlist, or one arriving before the header exists, is ignored.
        if (playlist == null || headerDelegate == null) {
            return;
        }
        // setPlaylist refreshes the radio entrance; updateSortFromPlaylist then picks the issue
        // sort and may auto-play.
        this.setPlaylist(playlist);

        updateSortFromPlaylist(playlist);

        headerDelegate.bindPlaylistInfo();
        // A successful online load finishes the header's comment and loading state; any other
        // source makes the loader fetch the rest.
        if (onlineSuccess) {
            headerDelegate.refreshComment();
            headerDelegate.setLoading(false);
        } else {
            if (requestManager != null) {
                requestManager.loadAll();
            }
        }

        if (detailPresenter.getAdapter() != null) {
            detailPresenter.getAdapter().setPlaylist(playlist);
            detailPresenter.onPlaylistUpdated();
        }

        // Only the visible page announces the playlist, and SpecialCollectedEvent only for
        // multi-issue playlists; hasLoadedPlaylist is set only in that case.
        if (isCurrentPage()) {
            if (playlist.isMultiIssue()) {
                EventBus.getDefault().post(new SpecialCollectedEvent(playlist.getGlobalId(), playlist.getListName(), playlist.getIconUrl(), playlist.getListId()));
            }
            EventBus.getDefault().post(new PlaylistUpdatedEvent(playlist));
            hasLoadedPlaylist = true;
        }
    }

    /**
     * After the song in play changed: the song list's play button shows whether this playlist's
     * queue is the one playing; with redrawHeader the header is laid out again too.
     */
    private void updatePlayingState(boolean redrawHeader) {
        if (detailPresenter != null) {
            // The play button shows playing only when this playlist's queue is current and the
            // playback service is playing.
            detailPresenter.updatePlayingState(isCurrentPlayList() && com.zaltatro.framework.service.util.PlaybackServiceUtil.isPlaying());
        }
        if (redrawHeader && headerDelegate != null) {
            headerDelegate.refreshLayout();
        }
    }

    /** The playlist's details have arrived (setPlaylist). */
    public boolean isPlaylistLoaded() {
        return getPlaylist() != null;
    }

    @Override
    public void onSongsLoaded(boolean fromMemory, final List<KGMusicForUI> data, boolean networkEnable) {
        if (detailPresenter != null) {
            detailPresenter.onSongsLoaded(fromMemory, data);
            if (feesTopBar != null) {
                // The fee top bar entity is built on an io thread from the same song list and
                // bound on the main thread; a null entity binds nothing, and errors are only
                // printed.
                Observable.just(data).subscribeOn(Schedulers.io())
                        .map(new Func1<List<KGMusicForUI>, FeeSongTopBarEntity>() {
                            @Override
                            public FeeSongTopBarEntity call(List<KGMusicForUI> songs) {
                                return FeeSongTopBarUtils.buildUiEntity(data);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FeeSongTopBarEntity>() {
                    @Override
                    public void call(FeeSongTopBarEntity entity) {
                        bindTopBar(entity);
                    }

                    private void bindTopBar(FeeSongTopBarEntity entity) {
                        if (entity != null) {
                            // The entity is marked multi-issue from the playlist of the moment it
                            // is bound, not of the moment the songs arrived.
                            feesTopBar.setFeeData(entity.setMulti(getPlaylist() != null && getPlaylist().isMultiIssue()));
                            detailPresenter.bindFeeBar(entity);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        printError(throwable);
                    }

                    private void printError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
            }
        }
        // Only a network result with a null list counts as an error and shows the empty state; an
        // empty but non-null list does not.
        boolean showError = false;

        if (headerDelegate != null) {
            headerDelegate.hideLoading();
            headerDelegate.setSongsLoaded(true);
            headerDelegate.bindPlaylistInfo();
            if (!fromMemory && data == null) {
                headerDelegate.showEmptyState();
                showError = true;
            }
        }

        // A non-empty list is checked for a playing song on a worker thread, so the main thread
        // does not wait for it.
        if (CollectionUtils.isNotEmpty(data)) {
            ThreadUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    checkSongsInBackground();
                }
            });
        }
        // The collect button shows unless the load ended in an error.
        updateCollectVisible(!showError);
        // Live status is asked for only with a connection, and requestLiveStatus itself asks at
        // most until one result has been kept.
        if (DisplayUtils.isNetworkConnected(getContext())) {
            requestLiveStatus();
        }
        KuqunUtils.stopTiming("zhpu_special");
    }

    @Override
    public void onLoadStart() {
        if (detailPresenter != null) {
            detailPresenter.showLoading();
        }

        if (headerDelegate != null)
            headerDelegate.showEmptyState();
        updateCollectVisible(false);

        EventBus.getDefault().post(new SpecialExitEvent(getCount2(), getTitle()));
    }

    @Override
    public void onLoadEnd() {
        if (detailPresenter != null)
            detailPresenter.showContent();

        if (headerDelegate != null)
            headerDelegate.showEmptyState();
        updateCollectVisible(false);
    }

    @Override
    public void onRefresh() {
        // A refresh redraws the list and posts IndexedText with the current ids.
        if (detailPresenter != null)
            detailPresenter.refreshList();
        EventBus.getDefault().post(new IndexedText(getCount2(), getTitle()));
    }

    private boolean hasNetwork() {
        return DisplayUtils.isNetworkAvailable(getActivity());
    }

    @Override
    public View getScrollableView() {
        // Null until the song list delegate exists.
        return detailPresenter != null ? detailPresenter.getScrollableView() : null;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (detailPresenter != null) {
            detailPresenter.updateSkin();
        }
        if (headerDelegate != null) {
            headerDelegate.updateSkin();
        }
        if (collectDialog != null) {
            collectDialog.refresh();
        }
        if (sortPopup != null) {
            sortPopup.updateSkin();
        }
        if (scrollManager != null) {
            scrollManager.updateSkin();
        }
        if (getTitleDelegate() != null) {
            // Title, back icon and menu icon are set back to opaque white after the skin change,
            // as in initTitleBar and initViews.
            getTitleDelegate().setTitleColor(-1);
            getTitleDelegate().setBackIconColor(-1);
            getTitleDelegate().setMenuIconColor(-1);
        }
    }

    private void updateSubTitleVisibility(boolean isTabVisible) {
        if (playView == null)
            return;
        // All three must hold: the sub-title setting on, the tab visible and a non-empty subTitle;
        // otherwise the view is removed from layout with GONE.
        if (AudioEffectPreferences.getInstance().isSubTitleEnabled() && isTabVisible && !TextUtils.isEmpty(subTitle)) {
            playView.setText(subTitle);
            playView.setVisibility(View.VISIBLE);
        } else {
            playView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getSpecialKey() {
        // A guest entity that is creator or manager and has a non-empty display name supplies that
        // name; otherwise the base key is used, and normalizeSource returns its input unchanged.
        String specialKey = super.getSpecialKey();

        final boolean isOwn = guestListEntity != null && (guestListEntity.isCreator()
                || guestListEntity.isManager()) && !TextUtils.isEmpty(guestListEntity.getDisplayName());
        return normalizeSource(isOwn ? guestListEntity.getDisplayName() : specialKey);
    }

    private String normalizeSource(String specialKey) {
        return specialKey;
    }

    public boolean isSpecialCollectable() {
        // && binds tighter than ||, so this is (guest is the creator) or (the base playlist is
        // collectable). A null guestListEntity still falls through to the playlist check.
        return guestListEntity != null && guestListEntity.isCreator() || PlaylistActions.isCollectable(super.playlist);
    }

    @Override
    public void onScroll(int currentY, int maxY, int variation) {
        if (DebugLog.isDebug) {
            DebugLog.debug("TabSpecialDetailFragment", "currentY " + currentY + " maxY " + maxY + " moveY "
                    + variation);
        }
        if (headerDelegate != null) {
            headerDelegate.setScrollOffset(currentY);

            // Past half of the header's scroll range the title text is set again and the title
            // area moves to its bottom state; at or below half it returns to its top state.
            if (currentY > headerDelegate.getHalfScroll()) {
                setTitleText(getSpecialKey());
                switchLayout.scrollToBottom();
            } else {
                switchLayout.scrollToTop();
            }
        }
        if (detailPresenter != null) {
            // The list's own head scroll is off while the outer layout sits between its ends; with
            // maxY 600, currentY 300 disables it and 0 or 600 enables it.
            if (currentY > 0 && currentY < maxY) {
                detailPresenter.disableHeadScroll();
            } else {
                detailPresenter.enableHeadScroll();
            }
            // Outside edit mode the locate button is dimmed at the same in-between positions and
            // the locate view is pointed at the adapter's songs; with no edit-mode delegate this
            // step is skipped.
            if (getEditModeDelegate() != null && !getEditModeDelegate().isEditMode()) {
                if (currentY > 0 && currentY < maxY) {
                    detailPresenter.getListLocationTarget().setDimmed(true);
                } else {
                    detailPresenter.getListLocationTarget().setDimmed(false);
                }
                getLocationViewDeleagate().locateMusicList(detailPresenter.getAdapter().getSongs());
            }
        }
        if (scrollManager != null) {
            scrollManager.onScrollChanged(currentY, maxY);
        }
        // At the top of the scroll the play-state helper's scroll state is reset.
        if (currentY <= 0 && playStateManager != null) {
            playStateManager.resetScroll();
        }
    }

    @Override
    public void onAction(MotionEvent event, int currentY, int maxY, int minY) {
        // Only when the finger lifts or the gesture is cancelled is head scrolling enabled again
        // and the touch passed to the list delegate.
        if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            if (detailPresenter != null) {
                detailPresenter.enableHeadScroll();
                detailPresenter.onScrollTouch(event, currentY, maxY, minY);
            }
        }
    }

    /**
     * Registers the receiver for thirteen actions and subscribes this fragment to EventBus, whose
     * onEventMainThread methods below handle network, collect count, comment, flag and count-label
     * events; onDestroyView undoes both.
     */
    public void registerReceivers() {
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.zaltatro.android.action.download_complete");
        localFilter.addAction("com.zaltatro.android.action.local_audio_change");
        localFilter.addAction("com.zaltatro.android.action.cache_complete");
        localFilter.addAction("com.zaltatro.android.add_net_fav_success");
        localFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        localFilter.addAction("com.zaltatro.android.cloud_music_saved");
        localFilter.addAction("com.zaltatro.android.user_logout");
        localFilter.addAction("com.zaltatro.android.user_login_success");
        localFilter.addAction("com.zaltatro.android.clear_song_cache");
        localFilter.addAction("com.zaltatro.android.action.vip_state_change");
        localFilter.addAction("com.zaltatro.android.music.metachanged");
        localFilter.addAction("com.zaltatro.android.music.avatarchanged");
        localFilter.addAction("com.zaltatro.android.music.playstatechanged");
        BroadcastHelper.registerReceiver(actionReceiver, localFilter);
        EventBus.getDefault().register(this);
    }

    /**
     * On logout the header updates itself and the follow state is reset.
     */
    private void onUserLogout() {
        if (headerDelegate != null)
            headerDelegate.onLogout();
        if (scrollManager != null)
            scrollManager.resetFollow();
    }

    /**
     * On login the header and follow state update too, and a favorite waiting for login is resumed
     * unless the playlist is the user's own.
     */
    private void onUserLogin() {
        if (headerDelegate != null)
            headerDelegate.onLogin();
        if (scrollManager != null)
            scrollManager.resetFollow();
        if (userInfoManager != null && !isOwnSpecial()) {
            userInfoManager.resumePendingFavorite(null);
        }
    }

    /**
     * True only when a user is logged in and the number GlobalIdUtils.parseThirdLong reads from
     * the global id equals that user's id.
     */
    public boolean isOwnSpecial() {
        return UserPrefs.isLogin() && GlobalIdUtils.parseThirdLong(getTitle()) == UserPrefs.getUserId();
    }

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.add_net_fav_success".equals(action)) {
                if (headerDelegate != null) {
                    getArguments().getBoolean("key_goto_specialdetail_from_nav_airec");
                }

                // A deletion only updates the favorite button and returns before the new-playlist
                // and toast steps.
                boolean isDelete = intent.getBooleanExtra("is_delete", false);
                if (isDelete) {
                    if (headerDelegate != null)
                        headerDelegate.updateFavButton(true, false);
                    return;
                }

                // For a newly created playlist the button is updated and a favorite event is
                // posted with the source, list id and user id, which default to -1 when absent;
                // the toast step below still runs.
                boolean createnewplaylist = intent.getBooleanExtra("createnewplaylist", false);
                if (createnewplaylist) {
                    if (headerDelegate != null)
                        headerDelegate.updateFavButton(true, false);
                    String favSource = intent.getStringExtra("fav_source");
                    int createListId = intent.getIntExtra("createListId", -1);
                    long createUserId = intent
                            .getLongExtra("createUserId", -1L);

                    if (userInfoManager != null) {
                        userInfoManager.postFavoriteEvent(favSource, true, createListId, createUserId);
                    }
                }
                // The toast shows only when the broadcast marks a playlist collect; cloudResult 0
                // (also the default) shows the success text, 1 and 2 show string resources, and
                // any other value shows nothing.
                boolean iscollectPlaylist = intent.getBooleanExtra("iscollectPlaylist", false);
                int cloudResult = intent.getIntExtra("cloudResult", 0);
                if (!isDelete && iscollectPlaylist) {

                    if (cloudResult == 0) {
                        ToastMaker.makeText(getActivity(), "收藏歌单成功", 0).show();
                    } else if (cloudResult == 1) {
                        ToastMaker.makeText(getActivity(), com.zaltatro.common.R.string.fees_cloud_success_some_need_buy, 0).show();
                    } else if (cloudResult == 2) {
                        ToastMaker.makeText(getActivity(), R.string.a1p, 0).show();
                    }

                }

            } else if ("com.zaltatro.android.action.local_audio_change".equals(action)
                    || "com.zaltatro.android.action.cache_complete".equals(action)
                    || "com.zaltatro.android.action.download_complete".equals(action)
                    || "com.zaltatro.android.clear_song_cache".equals(action)) {
                // Downloads, cache changes and local audio changes only refresh the list's
                // local-file marks.
                detailPresenter.refreshLocalMarks();
            } else if ("com.zaltatro.android.cloud_music_saved".equals(action)) {

            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                onUserLogin();

            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                onUserLogout();

            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // When the playing song changes, a list whose queue is current is redrawn;
                // otherwise, on tab 0 while the tab is visible, the locate view gets a copy of the
                // adapter's songs.
                if (detailPresenter.getAdapter() != null) {
                    if (isCurrentPlayList()) {
                        detailPresenter.getAdapter().notifyDataSetChanged();
                    } else if (getTab() == 0 && isTabVisible) {
                        if (getLocationViewDeleagate() != null)
                            getLocationViewDeleagate().locateMusicForUIList(new ArrayList<>(detailPresenter.getAdapter().getSongs()));
                    }
                }

                // Play-state and list refresh run even without an adapter; the follow status
                // reloads 500 ms later through the list view's handler, and only when a list view
                // exists.
                updatePlayingState(false);

                //歌曲发生变化时，刷新头部
                if (detailPresenter != null) {
                    detailPresenter.refreshList();
                    if (detailPresenter.getDelegateFactory() != null && detailPresenter.getDelegateFactory().getListView() != null)
                        detailPresenter.getDelegateFactory().getListView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (scrollManager != null)
                                    scrollManager.loadFollowStatus(true);
                            }
                        }, 500);

                    if (playStateManager != null) {
                        playStateManager.updateSongs(detailPresenter.getSongs());
                    }
                }
            } else if ("com.zaltatro.android.action.vip_state_change".equals(intent.getAction())) {
                // After a VIP change, a pending search-play item opened from this fragment's class
                // has its song added to the cloud list, and the pending item is then cleared.
                SearchPlayManager.SearchPlayItem playItem = SearchPlayManager.getInstance().getCurrentItem();
                if (playItem != null && playItem.getFragmentClassName().equals(asDelegate().getClass().getName())) {
                    Initiator initiator = Initiator.create(getPageKey());
                    CloudPlaylistManager2.getInstance().addToCloud(getContext(), initiator, playItem.getSongId(), -1L, new ActionCallback() {
                        @Override
                        public void onAction() {
                        }
                    }, "SuperiorSpecialDetailFragment");

                    SearchPlayManager.getInstance().clear();
                }
            } else if (TextUtils.equals(intent.getAction(), "com.zaltatro.android.cloud_music_delete_success")) {
                // Cloud deletions and network changes redraw every row of the adapter.
                if (detailPresenter.getAdapter() != null) {
                    detailPresenter.getAdapter().notifyDataSetChanged();
                }
            } else if ("com.zaltatro.android.music.avatarchanged".equals(intent.getAction())) {
                if (detailPresenter.getAdapter() != null) {
                    detailPresenter.getAdapter().refreshAvatar();
                }
            } else if ("com.zaltatro.android.music.playstatechanged".equals(intent.getAction())) {
                // A play-state change hands the current song list to the play-state helper again.
                if (playStateManager != null) {
                    playStateManager.updateSongs(detailPresenter.getSongs());
                }
            }
        }

    };


    /**
     * How many of the user's saved playlists stand for this one, as the header counted them; more
     * than 0 means the user has it saved.
     */
    private int savedCopyCount;

    /**
     * Stores the count in savedCopyCount; getRemoteSongCount returns that same value.
     */
    public void setPlaylistSongCount(int count) {
        savedCopyCount = count;
    }

    public int getRemoteSongCount() {
        return savedCopyCount;
    }

    public SpecialDetailHeader getHeaderDelegate() {
        return headerDelegate;
    }

    /**
     * Scrolls to a third of the maximum per step, with integer division: maxY 600 gives 200 for
     * pos 0, 400 for pos 1 and 600 for pos 2.
     */
    public void scrollToPosition(int pos) {
        int y = (pos + 1) * (scrollLayout.getMaxY() / 3);
        scrollLayout.scrollTo(0, y);
    }

    private boolean isGuessSpecial = false;

    /**
     * "is_guess_special" is read on each call when present; the field keeps the last value read,
     * and true gives page 110, otherwise 2.
     */
    @Override
    public int getThisPage() {
        if (getArguments().containsKey("is_guess_special")) {
            isGuessSpecial = getArguments().getBoolean("is_guess_special");
        }
        return isGuessSpecial ? 110 : 2;
    }

    public void onEventMainThread(NetworkChangeEvent networkChangeEvent) {
        if (DebugLog.isDebug)
            DebugLog.debug("NetworkLog", "监听到网络变化");
        detailPresenter.getAdapter().notifyDataSetChanged();
    }

    /**
     * Like getSourcePath's guest branches but without user id, middle identifier or end_fo;
     * fromType 4 chooses its segment by whether the guest's user id is the logged-in user's, and
     * other cases fall back to getSourcePath().
     */
    public String getPagePath2() {
        if (guestListEntity != null && guestListEntity.getUserId() != 0L) {
            if (guestListEntity.getFromType() == 4) {
                String fo = "/个人中心/发布歌单/" + (guestListEntity.getUserId() == UserPrefs.getUserId() ? "主态/" : "客态/") + playlistName;
                return fo;
            } else if (guestListEntity.getFromType() == 5) {
                return getArguments().getString("key_identifier", "") + "/歌单/" + playlistName;
            } else if (guestListEntity.getFromType() == 2) {
                return "/个人中心/收藏歌单/客态/" + playlistName;
            } else if (guestListEntity.getFromType() == 1) {
                return "/个人中心/自建歌单/客态/" + playlistName;
            }
        }
        return getSourcePath();
    }


    @Override
    public String getSourcePath() {
        // Source path precedence runs as follows: a forced source, then the identifier source,
        // then the guest from-type paths, then paths built from the special name, then the fixed
        // "/我的动态" case, then the base path. The forced branch does not append endFo. With
        // forceSource "/A" and playlistName "B" it returns "/A/歌单/B".
        if (!TextUtils.isEmpty(forceSource)) {
            return forceSource + "/歌单/" + playlistName;
        }
        // A missing or empty "end_fo" becomes "", so every branch below can append it.
        String endFo = getArguments().getString("end_fo");
        if (TextUtils.isEmpty(endFo)) {
            endFo = "";
        }
        // The identifier source is the raw "key_identifier" argument plus end_fo.
        if (useIdentifierSource) {
            return getArguments().getString("key_identifier") + endFo;
        }
        // A non-empty middle identifier gets a trailing slash, so "abc" is inserted as "abc/"
        // before the playlist name.
        String middleIdentifer = getArguments().getString("key_middle_identifier", "");
        if (!TextUtils.isEmpty(middleIdentifer)) {
            middleIdentifer = middleIdentifer + "/";
        }
        if (guestListEntity != null && guestListEntity.getUserId() != 0L) {
            if (guestListEntity.getFromType() == 4) {
                // With playlistName "P", guest user 42 equal to the logged-in user, no middle
                // identifier and no end_fo, this returns "/个人中心/发布歌单/P;42$%&主态".
                String fo = "/个人中心/发布歌单/" + middleIdentifer + playlistName + ";" + guestListEntity.getUserId() + (
                        guestListEntity.getUserId() == UserPrefs.getUserId() ? "$%&主态" : "$%&客态") + endFo;
                return fo;
            } else if (guestListEntity.getFromType() == 5) {
                return (getArguments().getString("key_identifier", "") + "/歌单/" + middleIdentifer
                        + playlistName + ";" + guestListEntity.getUserId() + endFo);
            } else if (guestListEntity.getFromType() == 2) {
                return "/个人中心/收藏歌单/" + middleIdentifer + playlistName + ";" + guestListEntity.getUserId() + "$%&客态" + endFo;
            } else if (guestListEntity.getFromType() == 1) {
                return "/个人中心/自建歌单/" + middleIdentifer + playlistName + ";" + guestListEntity.getUserId() + "$%&客态" + endFo;
            }
        }

        if (!TextUtils.isEmpty(playlistName)) {
            // the custom identifier is read from the arguments only once
            if (!hasSongInfo) {
                customIdentifier = getArguments().getString("key_custom_identifier");
                hasSongInfo = true;
            }
            // A non-empty custom identifier wins over "key_identifier" for named playlists.
            if (!TextUtils.isEmpty(customIdentifier)) {
                return customIdentifier + "/" + middleIdentifer + playlistName + endFo;
            }
            // The name is appended only when the identifier does not already contain it: "/x" with
            // name "P" gives "/x/歌单/P", while "/x/歌单/P" stays as it is, and a missing identifier
            // gives "/歌单/P".
            String identifier = getArguments().getString("key_identifier", "");
            if (!identifier.contains(playlistName)) {
                identifier = identifier + "/歌单/" + middleIdentifer + playlistName;
            }
            if (DebugLog.isDebug)
                DebugLog.debug("SpecialSource", "getSourcePath: " + identifier);
            return identifier + endFo;
        }

        // Without a playlist name, one fixed identifier gets its own path; every other case uses
        // the base path plus end_fo.
        if ("/我的动态".equals(getArguments().getString("key_identifier"))) {
            return "/我的动态/歌单详情" + endFo;
        }

        return super.getSourcePath() + endFo;
    }

    @Override
    public void onLocateClick(View fromView) {
        if (detailPresenter != null)
            detailPresenter.onLocateClick(fromView);
    }

    public void onScrollSetting(int pos, boolean smoothScroll) {
    }

    @Override
    public void turnToEditMode() {
        super.turnToEditMode();
        if (detailPresenter != null)
            detailPresenter.turnToEditMode();
    }

    /** The loaded songs go to the play-state check, which looks on its own thread for one playing now. */
    private void checkSongsInBackground() {
        if (playStateManager != null) {
            playStateManager.updateSongs(getSongList());
        }
    }

    /** The playlist's songs are asked for again, from the presenter the page's mode chose. */
    public void refreshSongs() {
        if (presenter != null) {
            presenter.loadData();
        }
    }

    /** The song list shows its content (true), or its loading view (false). */
    private boolean contentShown;

    /**
     * Written through setContentShown and read through isContentShown; nothing else in this class
     * changes it.
     */
    public void setContentShown(boolean shown) {
        this.contentShown = shown;
    }

    public boolean isContentShown() {
        return contentShown;
    }

    public void switchSpecial(String globalCollectionId) {
        // Only a page with a SpecialDetailPresenter can switch; other presenter types leave the
        // call without effect.
        if (presenter == null || !(presenter instanceof SpecialDetailPresenter))
            return;

        // The sort mode is reset and the new id stored before the list is cleared, redrawn empty
        // and refreshed, and only then does the presenter reload under the new id; the radio
        // entrance view is reset last.
        if (favManager != null)
            favManager.resetSortMode();
        setGlobalCollectionId(globalCollectionId);
        if (detailPresenter != null) {
            detailPresenter.getAdapter().clearData();
            detailPresenter.resetState();
            //通知UI更新
            detailPresenter.getAdapter().notifyDataSetChanged();
            //刷新页面
            detailPresenter.refreshSongs();
        }

        //更换切换歌单id
        ((SpecialDetailPresenter) presenter).reloadWithGlobalId(globalCollectionId);
        if (specialRadioManager != null)
            specialRadioManager.resetView();
    }

    public void switchCollection(String globalCollectionId) {
        // Needs a non-empty id and a loaded base playlist with issues; the matching issue's sort
        // is applied, and an id matching no issue applies no sort but can still switch.
        if (!TextUtils.isEmpty(globalCollectionId) && super.playlist != null
                && !CollectionUtils.isEmpty(super.playlist.getGlobalList())) {
            //从Playlist里获取该期的排序
            for (PlaylistWithGlobal.MultiGlobal multiGlobal : super.playlist
                    .getGlobalList()) {
                if (TextUtils.equals(globalCollectionId, multiGlobal.global_collection_id)) {
                    applySort(multiGlobal.sort);
                    break;
                }
            }
            if (collectDialog != null) {
                collectDialog.selectPeriodById(globalCollectionId);
            }
            // Reloads only when the id differs from the current one, so picking the playlist
            // already shown just re-selects its sort.
            if (!TextUtils.equals(globalCollectionId, getTitle())) {
                switchSpecial(globalCollectionId);
            }
        }
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);

        String globalCollectionId = bundle.getString("global_collection_id");
        int specialid = bundle.getInt("specialid");

        // The same playlist is recognized by global id, with both sides compared in
        // GlobalIdUtils.withZeroSuffix form, or by a positive special id equal to getCount2(); a
        // bundle with neither opens a new page instance with "flag_new_instance" and "iscontious"
        // set.
        if ((!TextUtils.isEmpty(globalCollectionId) && TextUtils.equals(GlobalIdUtils.withZeroSuffix(globalCollectionId),
                GlobalIdUtils.withZeroSuffix(getTitle()))) || (specialid > 0 && specialid == getCount2())) {
            //切换歌单
            onLocateClick((View) null);
            onScrollSetting(0, true);
            switchCollection(globalCollectionId);
        } else {
            Bundle bundle1 = new Bundle();
            bundle1.putInt("specialid", specialid);
            bundle1.putString("global_collection_id", globalCollectionId);
            bundle1.putBoolean("flag_new_instance", true);
            bundle1.putBoolean("iscontious", true);
            startFragment(SpecialDetailFragment.class, bundle1);
        }
    }

    @Override
    public void onFragmentResume() {
        // onFragmentResume and onPause/onResume are separate hooks; each forwards to the delegate,
        // header and play-state helper in its own way.
        super.onFragmentResume();
        if (detailPresenter != null) {
            detailPresenter.onShow();
        }

        if (headerDelegate != null) {
            headerDelegate.stopOtherList();
        }
        if (specialRadioManager != null) {
            specialRadioManager.resume();
        }
        if (playStateManager != null)
            playStateManager.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (detailPresenter != null) {
            detailPresenter.onPause();
        }
        if (headerDelegate != null) {
            headerDelegate.clearOtherList();
        }
        if (playStateManager != null)
            playStateManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (detailPresenter != null) {
            detailPresenter.onResume();
        }
        if (headerDelegate != null) {
            headerDelegate.refreshOnResume();
        }
        if (playStateManager != null)
            playStateManager.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onViewCreated runs before onActivityCreated, so the delegate normally exists by now and
        // gets its onCreate call here.
        super.onActivityCreated(savedInstanceState);
        if (detailPresenter != null) {
            detailPresenter.onCreate();
        }
    }

    @Override
    public void onSortResult(boolean fromMemory, List<KGMusicForUI> data) {
        if (detailPresenter != null) {
            // Sorted songs are always passed on as loaded from memory, whatever fromMemory says.
            detailPresenter.onSongsLoaded(true, data);
        }

    }

    @Override
    public List<KGMusicForUI> getSongs() {
        return getSongList();
    }

    @Override
    public String getIdentifier() {
        return "歌单";
    }


    private void updateCollectVisible(boolean enable) {
        if (scrollManager != null)
            scrollManager.setCollectVisible(enable);
    }

    private void requestLiveStatus() {
        // Asks only while no live status has been kept and getFavCount() is positive.
        if (starOnlineManager != null && startStatus == null) {
            long listUserId = getFavCount();
            if (listUserId > 0L) {
                starOnlineManager.loadUserLiveStatus(listUserId);
            }
        }
    }

    @Override
    public void onLoaded(SpecialDetailDataLoader.LoadResult result) {
        // The header gets every loader result, null included; the comment id is taken only when a
        // comment entity is present.
        if (headerDelegate != null) {
            headerDelegate.onDataUpdated(result);
        }
        if (result != null && result.commentEntity != null) {
            lastCommentId = result.commentEntity.lastCommentId;
        }
    }

    @Override
    public void onError() {
        // On a loader error the header's comment area is refreshed.
        if (headerDelegate != null)
            headerDelegate.refreshComment();
    }

    public DelegateFragment asDelegate() {
        return this;
    }

    public void updateDownloadState(boolean isFirstRow, boolean isLastRow, boolean hasMarginEntityInPrevious) {
        // Forwards the row flags together with the page's current visibility.
        if (scrollManager != null)
            scrollManager.onTabSelected(isFirstRow, isLastRow, hasMarginEntityInPrevious, isCurrentPage());
    }

    public void onCollectChanged(long collect) {
        if (scrollManager != null)
            scrollManager.updateCollectCount(collect);
    }

    public void onEventMainThread(CollectCountEvent event) {
        // Each collect count event updates the header presenter's count.
        onCollectChanged(event.getCount());
    }

    public void showPopupMenu(View view, boolean hasFee, String source, boolean isPreSale) {
        if (userInfoManager != null)
            userInfoManager.showPopupMenu(view, hasFee, source, isPreSale);
    }

    public KtvScrollableLayout getScrollLayout() {
        return scrollLayout;
    }


    public boolean isCurrentSpecial(int mCurrentIndex, long source_id) {
        // -1 for either argument means no match; with getSelectedIndex() 3 and getFavCount() 42,
        // (3, 42) matches while (3, -1) does not.
        return source_id != -1 && mCurrentIndex != -1 && mCurrentIndex == getSelectedIndex() && source_id == getFavCount();
    }

    /** The list's id as this page's ListItemInfo events carry it in their type (FavoriteActionManager posts getPeriod). */
    public int getSelectedIndex() {
        return getPeriod();
    }

    public void onEventMainThread(CommentInfo commentInfo) {
        // Selected events are ignored; others must carry the fixed title constant, be disabled,
        // and name this playlist by special id, global id or its zero-suffixed form.
        if (commentInfo.selected) {
            return;
        }
        if ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(commentInfo.title)) {
            if (!commentInfo.enabled && (commentInfo.key.equals(String.valueOf(getCount2())) ||
                    commentInfo.key.equals(getTitle()) || TextUtils.equals(commentInfo.key, GlobalIdUtils.withZeroSuffix(getTitle())))) {
                // Comments refresh only for a new id: with lastCommentId 10, an event with 11
                // refreshes and stores 11, and a second event with 11 does nothing.
                if (commentInfo.commentId != lastCommentId) {
                    if (detailPresenter != null)
                        detailPresenter.refreshComments();
                }
                lastCommentId = commentInfo.commentId;
            }
        }
    }

    public void onEventMainThread(FlagInfo info) {
        if (info != null && playStateManager != null) {
            // An enabled flag applies the third filter with the event's level and content; a
            // disabled one clears the filter.
            if (info.enabled) {
                playStateManager.onPlaylistUpdated(SpecialFilter.labelThree, info.level, info.content);
            } else {
                playStateManager.clearFilter();
            }
        }
    }

    public void onEventMainThread(CountLabel label) {
        if (label != null && playStateManager != null) {
            // A count label applies the first filter with the label's count and text.
            playStateManager.onPlaylistUpdated(SpecialFilter.labelOne, label.count, label.label);
        }
    }

    public List<KGMusicForUI> getCurrentSongs() {
        if (detailPresenter != null) {
            return detailPresenter.getSongs();
        } else {
            return null;
        }
    }

    public void setSongs(List<KGMusicForUI> songs) {
        if (playStateManager != null) {
            playStateManager.updateSongs(songs);
        }
    }

    public void setLoadingState(boolean isReverse) {
        // The flag is passed to the play-state helper's setActive unchanged.
        if (playStateManager != null) {
            playStateManager.setActive(isReverse);
        }
    }

    @Override
    public void onSongsAdded(Playlist playlist, List<KGMusicForUI> list, int count) {
    }

    /** The statistics source the page reports its opening with: the source id it was opened with. */
    @Override
    public int getStatSource() {
        return sourceId;
    }
}
