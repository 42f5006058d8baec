/*
 * Shows the signed-in user's cloud and self-built playlists in a recycler list and turns presenter
 * callbacks into loading, empty and list states. A CloudPlaylistPresenter, created with this
 * fragment as its view, owns the playlist data and does loading, sync, rename, delete and
 * reordering. The fragment binds that data into PlaylistAdapter4, routes row taps and per-row menu
 * actions, spins the title sync icon while a sync runs, and adds a recommendation header once the
 * user scrolls near the end of the list. Setup runs in a fixed order: onCreateView, then
 * onViewCreated builds the exposure tracker, then onActivityCreated wires the delegates, builds
 * the views, registers with EventBus and starts the first load. onDestroyView reverses this by
 * unregistering, unsubscribing and releasing the presenters, while most EventBus events simply ask
 * the presenter to refresh.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.mymusic.playlist.entity.PlaylistChangedEvent;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.helper.PlaylistTabHelper;
import com.zaltatro.android.app.dialog.BatchDialog;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.app.minelist.playlistrec.GridSpacingItemDecoration;
import com.zaltatro.android.app.minelist.playlistrec.PlayListRecContract;
import com.zaltatro.android.app.minelist.playlistrec.PlayListRecPresenterImpl;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.FavAudioSubFragmentBase;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.mymusic.MyMusicStateManager;
import com.zaltatro.android.mymusic.MyMusicUtils;
import com.zaltatro.android.mymusic.event.PcEntranceEvent;
import com.zaltatro.android.mymusic.localmusic.SymbolTextView;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.AddMusicToPlaylistMainFragment;
import com.zaltatro.android.userCenter.newest.event.PlaylistEditEvent;
import com.zaltatro.android.mymusic.playlist.event.PlaylistNameEvent;
import com.zaltatro.android.mymusic.playlist.event.PlaylistReloadEvent;
import com.zaltatro.android.mymusic.playlist.event.PlaylistSyncEvent;
import com.zaltatro.android.mymusic.playlist.event.RecItemHeightEvent;
import com.zaltatro.android.mymusic.playlist.event.ShowLocalTabEvent;
import com.zaltatro.android.mymusic.playlist.event.SplitModeEvent;
import com.zaltatro.android.mymusic.playlist.event.SplitStatusEvent;
import com.zaltatro.android.mymusic.playlist.pclist.PCDefaultListSongFragment;
import com.zaltatro.android.mymusic.playlist.pclist.PcListTrace;
import com.zaltatro.android.mymusic.playlist.widget.TrackPickDialog;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.model.SpecialParams;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureTracker;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.DiscoverySpecialFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.android.share.countersign.entity.CountersignParams;
import com.zaltatro.android.skin.AutoMeasureGridLayoutManager;
import com.zaltatro.common.userinfo.UserInfoUpdateEvent;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.business.unicom.entity.UnicomNotifyEvent;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.event.ListRefreshEvent;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EmptyUtil;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.mymusic.LoseMusicStatistics;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.mymusic.cloudtool.CloudSongPage;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncTask;
import com.zaltatro.framework.mymusic.cloudtool.ListTypeCode;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyCloudPlayListFragment extends FavAudioSubFragmentBase implements View.OnClickListener, PlayListRecContract.View2, PlaylistContracts.PlaylistView {
    /**
     * Built in initViews from the presenter's playlists, so nearly every handler below relies on
     * onActivityCreated having run first; it is also how other code reaches the playlist under a
     * row position.
     */
    protected PlaylistAdapter4 playlistAdapter;
    /**
     * True only between onFragmentResume and onFragmentPause; checkPlaylistUpdate needs it, so an
     * update check never runs while the fragment is paused.
     */
    protected boolean resumed = false;
    private View loadingContainer;
    private TextView loginTipText;
    private View loadingView;
    private SymbolTextView discoveryMoreText;
    private KGCommonButton retryButton;
    private KGTransImageView searchButton;
    private View emptyView;
    protected View loginView;
    private MessageDialog dialog;
    /**
     * Adapter position of the row whose menu was last opened, or -1 before any menu use; the
     * delete and detail actions and getCloudPlaylistId look the playlist up again through this
     * position.
     */
    private int selectedIndex = -1;
    private Playlist selectedPlaylist;
    private String folderName;
    private View recHeader;
    private View discoveryHeader;
    private RecyclerView discoveryRecycler;
    private TextView recTipsText;
    private TextView refreshText;
    private View discoveryEmptyView;
    private BillAdapter discoveryAdapter;
    public PlayListRecContract.Presenter recPresenter;
    /**
     * Set as soon as a recommendation load begins and cleared by showError on an empty result or
     * by the header's close button; while set, no further load starts, and exposure reporting for
     * the header can happen.
     */
    private boolean recLoading = false;
    private SkinCommonIconText newPlaylistButton;
    private SkinCommonIconText pcButton;
    /**
     * Mirrors onFragmentShow and onFragmentHide; it is pushed into the adapter on resume and is
     * required by checkPlaylistUpdate.
     */
    private boolean fragmentShown;
    /**
     * Set the first time showPlaylists binds data; checkLoadRecommend ignores scroll events until
     * then, so recommendations never load before the playlists themselves.
     */
    private boolean recLoaded = false;
    /**
     * Set only at the end of initViews; the show-state methods return early while it is false
     * because they touch views found there.
     */
    private boolean viewReady = false;
    private boolean hasPendingLoad;
    /**
     * Created in onViewCreated and fed scroll state and visible ranges by the second scroll
     * listener from initViews; released in onDestroyView.
     */
    private ExposureTracker discoveryPresenter;
    /**
     * Together with lastVisiblePos, updated on every scroll so that lifecycle callbacks and the
     * refresh button can report exposure for the range last seen.
     */
    private int firstVisiblePos;
    private int lastVisiblePos;
    private View pcEntranceView;
    /**
     * Guards the PC entrance show trace so it is sent at most once per fragment, whichever of
     * showPcEntrance or onFragmentShow gets there first.
     */
    private boolean entranceTraced;
    private TextView bottomTipText;
    private MyMusicUtils.ListPageInfo recResult;
    /**
     * Set only when createPlaylistOrLogin sends the user to log in; onLoginResult uses it to
     * resume playlist creation once and then always clears it.
     */
    private boolean waitingForLogin;
    private ImageView syncIcon;
    /**
     * Returned and reused by PlaylistActions.showSplitDialog, and updated in place when a
     * SplitStatusEvent arrives.
     */
    TrackPickDialog splitDialog;
    private Animation syncAnimation;
    /**
     * Created by createLoadingInfo when a sync starts with a message; PlaylistActions marks it
     * successful, failed or cancelled later, the last in onDestroyView.
     */
    private LoadInfo loadingHandle;
    /**
     * Holds the running delete-playlist chain; it is unsubscribed before a new delete starts and
     * in onDestroyView, so the main-thread dialog step cannot run against a dead view.
     */
    private Subscription subscription;
    /**
     * Records whether the PC header has data; showListView re-posts the entrance event only when
     * this is true.
     */
    private boolean pcHeaderShown;
    private boolean mFirstCreate = false;
    private boolean sortHintShown = false;
    /**
     * Arms exposure reporting for the recommendation grid; refreshVisibleRange clears it after
     * reporting, and resume, the refresh button and a hidden user hint arm it again.
     */
    protected boolean visibleFlag = false;

    /**
     * The click trace is sent even when startCloudSync returns early because there is no network
     * or the app is in offline mode.
     */
    public TitleDelegate.OnSyncClickListener titleSyncListener = new TitleDelegate.OnSyncClickListener() {
        @Override
        public void onSyncClick(View view) {
            startCloudSync();
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.CLOUD_SYNC_CLICK)
                    .setSource(getSourcePath()));
        }
    };

    /**
     * Built while the field is initialised, with this fragment as its view and the mode value 1,
     * so it exists before any lifecycle callback and can hand its playlist list to the adapter in
     * initViews.
     */
    public PlaylistContracts.PlaylistPresenter presenter = new CloudPlaylistPresenter(this, 1);

    @Override
    public PlaylistAdapterCallback getListAdapter() {
        return getAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks a fresh view; the first showEmptyView or showListView clears it.
        this.mFirstCreate = true;
        return inflater.inflate(R.layout.auv, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The values 3 and 4 are handed unchanged to the exposure tracker. It is created here,
        // before onActivityCreated, because the scroll listeners added in initViews call it.
        ArrayList<Integer> validFlag = new ArrayList<>();
        validFlag.add(3);
        validFlag.add(4);
        discoveryPresenter = new ExposureTracker(validFlag);
        discoveryPresenter.setSourcePath(getSourcePath());
        discoveryPresenter.setPageKey(getPageTag());
    }

    /**
     * Runs once from onActivityCreated before initViews. It sets up the title, installs the
     * recycler delegate callbacks for row taps and row menus, turns menus on and then lets the
     * base class set up its own delegates.
     */
    public void initListDelegate() {
        setupTitleDelegate();
        enableRecyclerViewDelegate(new RecyclerViewDelegate.Callback() {

            @Override
            public void onItemMenuToggle(int position) {
                // A row whose list id is not positive, or whose playlist is offline or private,
                // gets no menu toggle; only a real, reachable playlist can be selected.
                Object obj = playlistAdapter.getPlaylistAt(position);
                if (obj == null || !(obj instanceof Playlist)) {
                    return;
                }

                Playlist playlist = (Playlist) obj;

                if (playlist.getListId() <= 0) {
                    return;
                }

                if (PlaylistActions.isOfflinePlaylist(playlist)) {
                    return;
                }

                if (PlaylistActions.isPrivatePlaylist(playlist)) {
                    return;
                }

                if (playlistAdapter != null) {
                    playlistAdapter.selectItemAt(position);
                }

            }

            @Override
            public void onItemClick(KGRecyclerView parent, View itemView, int position, long id) {
                // Routes a row tap. Rows without a positive id are ignored, offline or private
                // playlists get a dedicated notice, collected or droppable playlists open a detail
                // page, and the user's own playlists open the song list page.
                Object obj = playlistAdapter.getPlaylistAt(position);

                if (obj == null || !(obj instanceof Playlist)) {
                    return;
                }

                Playlist playlist = (Playlist) obj;

                if (playlist.getListId() <= 0) {
                    return;
                }

                if (PlaylistActions.isOfflinePlaylist(playlist) || PlaylistActions.isPrivatePlaylist(playlist)) {
                    PlaylistActions.handleInvalidPlaylistClick(getContext(), playlist, playlistAdapter, getPageKey(),
                            getSourcePath());
                    return;
                }

                // Marks the playlist as unchecked in the presenter before any page opens.
                presenter.setPlaylistChecked(playlist, false);

                // Starts an APM measurement. The following addParam must use the same key so the
                // tab name, built from the list source and name, is attached to that measurement.
                ApmReporter.getInstance().start("42127");
                ApmReporter.getInstance().addParam("42127", "tab",
                        PlaylistTabHelper.getTabName(playlist.getListSource(), playlist.getListName()));

                if (playlist.isCollected() || PlaylistActions.isDroppablePlaylist(playlist)) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("", "globalid: " + playlist.getGlobalId());
                    }
                    // Collect type 2 opens the album detail page with a guest-list bundle; every
                    // other collected or droppable playlist opens the special detail page.
                    if (playlist.getCollectType() == 2) {
                        Bundle bundle = PlaylistActions.buildGuestListBundle(playlist, (GuestSpecialListEntity) null);
                        startFragment(AlbumDetailFragment.class, bundle);
                    } else {
                        startFragment(SpecialDetailFragment.class, PlaylistActions.buildSpecialListBundleNoKey(3, false, playlist));
                    }
                    // Clears the new tag once it has been seen and hands the playlist to the
                    // presenter so the change is kept.
                    if (playlist.isShowNewTag()) {
                        playlist.setShowNewTag(false);
                        presenter.selectPlaylist(playlist);
                    }
                } else {
                    // An own playlist that was edited locally, has a non-zero version and is in
                    // state 2 has its edited flag cleared and its name pushed through
                    // renamePlaylist before its song list opens.
                    if (playlist.isEdited() && playlist.getVersion() != 0 && playlist.getState() == 2) {
                        playlist.setEdited(false);
                        presenter.renamePlaylist(playlist);
                    }
                    startFragment(MyCloudMusicListFragment.class, PlaylistActions.buildPlaylistBundle(playlist));
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onMenuItemClick(MenuItem menuItem, int position, View clickView) {

                // The playlist, the derived path and the position are stored in fields before the
                // switch because getSelectedPlaylist, getFolderName, getCloudPlaylistId and the
                // delete flow read them later.
                selectedPlaylist = playlistAdapter.getPlaylistAt(position);
                if (selectedPlaylist == null) {
                    return;
                }
                folderName = selectedPlaylist.getListSource() == 0 ? "" : "";
                // The trace path joins this page's source path, the playlist segment, the folder
                // name and the playlist name, separated by slashes; the detail and insert-song
                // actions use it.
                final String sourcePath = getSourcePath() + SourcePathTracer.PLAYLIST + "/" + folderName + "/" + selectedPlaylist.getListName();
                selectedIndex = position;

                // The share trace records the folder and list name as its source with source type
                // 3 and share from and share type 1; only the two share branches that pass
                // extendTrace use it.
                ExtendTrace extendTrace = new ExtendTrace();
                extendTrace.setSource("" + folderName + "/" + selectedPlaylist.getListName());
                extendTrace.setSourceType(3);
                extendTrace.setShareFrom(1);
                extendTrace.setShareType(1);

                switch (menuItem.getItemId()) {

                    // A logged-in user can delete only in online mode and with a network, because
                    // the deletion reaches the cloud; when the valid user id is 0 the confirmation
                    // opens straight away.
                    case R.id.cz3:
                        PlaylistTraceHelper.getInstance().traceMenuClick(selectedPlaylist.getListSource(), 24);

                        if (UserPrefs.getValidUserId() != 0) {
                            if (!UserPrefs.isOnlineMode()) {
                                SystemUtils.showOfflineModeDialog(getContext());
                                return;
                            }
                            if (SystemUtils.isNetworkAvailable(getContext())) {
                                confirmDeletePlaylist();
                            } else {
                                showShortToastRes(com.zaltatro.common.R.string.kg_mycloud_playlist_cant_delete);
                            }
                        } else {
                            confirmDeletePlaylist();
                        }
                        break;

                    case R.id.czr://分享
                        // An empty playlist shows a toast saying it has no songs yet and nothing
                        // is shared.
                        if (EmptyUtil.isEmpty(selectedPlaylist)) {//空歌单
                            showToast("歌单中还没有歌曲哦");
                            return;
                        }
                        Initiator init = Initiator.create(getPageKey());
                        String url = PlaylistActions.bindPlaylistCoverUrl(selectedPlaylist);
                        // Three share forms. Collected albums (collect type 2) share as an album,
                        // other collected or droppable playlists share as specials after
                        // checkCanShare allows it, and the user's own playlists share through
                        // CountersignParams.
                        if (selectedPlaylist.isCollected() || PlaylistActions.isDroppablePlaylist(selectedPlaylist)) {
                            if (selectedPlaylist.getCollectType() == 2) {
                                CountersignHelper.shareAlbum(getContext(), init, selectedPlaylist.getSpecialId(),
                                        ShareUtils.shareAlbumShareList(getContext(), selectedPlaylist.getSpecialId(), selectedPlaylist.getListName(), selectedPlaylist.getUrl(0), "", selectedPlaylist.getUserName(), getSourcePath()),
                                        null);
                            } else {
                                if (!PlaylistActions.checkCanShare(getContext(), selectedPlaylist)) {//检测是否能够被分享
                                    return;
                                }
                                CountersignHelper.shareSpecial(getContext(), init, selectedPlaylist.getSpecialId(), selectedPlaylist.getGlobalId(),
                                        ShareUtils.shareSpecialBillShareList(getActivity(), selectedPlaylist.getSpecialId(), selectedPlaylist.getGlobalId(), selectedPlaylist.getListName(), url, "", selectedPlaylist.getCreateUserId(), selectedPlaylist.getUserAvatar(), getSourcePath(),
                                                selectedPlaylist.getUserName(), "", true, extendTrace),
                                        null, getSourcePath());
                            }
                        } else {
                            // For an own playlist with list source 0, the displayed owner is the
                            // guest name when nobody is logged in and the user's nickname
                            // otherwise; other sources use the playlist's stored user name.
                            CountersignParams params = new CountersignParams(selectedPlaylist.getCloudListId(), selectedPlaylist.getGlobalId(), selectedPlaylist.getListSource(), selectedPlaylist.getUserName(), selectedPlaylist.getCreateUserId());
                            CountersignHelper.share(getContext(), init, params,
                                    ShareUtils.shareTypePlayListShareList(getActivity(), selectedPlaylist.getListName(), selectedPlaylist.getSizedUrl(0, false), null, UserPrefs.getValidUserId(),
                                            selectedPlaylist.getCloudListId(), selectedPlaylist.getGlobalId(), selectedPlaylist.isCollected(), getSourcePath(), selectedPlaylist.getListSource(),
                                            selectedPlaylist.getListSource() == 0 ? (!UserPrefs.isLogin() ? getResources().getString(com.zaltatro.common.R.string.ku_user_name_guest) : UserPrefs.getNickName()) : selectedPlaylist.getUserName(), extendTrace)
                                            .setShareSource("15").setShareChannel("2"),
                                    null, selectedPlaylist.getIntro(), selectedPlaylist.getTags(), true);
                        }
                        PlaylistTraceHelper.getInstance().traceShare(selectedPlaylist.getListSource(), selectedPlaylist.getListName(), 21);
                        break;

                    case com.zaltatro.common.R.id.pop_rightmenu_play:
                        // The song count is checked first so an empty playlist gives a toast
                        // instead of an empty queue.
                        if (selectedPlaylist.getSongCount() <= 0) {
                            showShortToast(getContext().getString(com.zaltatro.common.R.string.kg_my_cloud_playlist_activity_playlist_empty_message));
                            return;
                        }
                        // Songs are read from the local playlist table by list id, and each
                        // CloudMusicItem is turned into its KGMusic so playback starts at index 0.
                        // If the table returns nothing, nothing plays.
                        List<CloudMusicItem> list = PlaylistSongDao.getSongs(selectedPlaylist.getListId(), SourcePathTracer.PLAYLIST + "/" + folderName + "/" + selectedPlaylist.getListName());
                        if (list != null && list.size() > 0) {
                            KGMusic[] musics = new KGMusic[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                musics[i] = list.get(i).getKgMusic();
                            }
                            Initiator initiator = Initiator.create(getPageKey());
                            PlaybackServiceUtil.playAll(getContext(), musics, 0, -1L, initiator, getContext().getMusicFeesDelegate());
                        }
                        break;

                    case com.zaltatro.common.R.id.pop_rightmenu_addsong:
                        startFragment(AddMusicToPlaylistMainFragment.class, PlaylistActions.buildPlaylistBundle(selectedPlaylist));
                        break;

                    case R.id.czj:
                        // Same empty check as play. The presenter's sheet action runs only after
                        // the insert-song animation ends, not when the menu item is tapped.
                        if (selectedPlaylist.getSongCount() <= 0) {
                            showShortToast(getContext().getString(com.zaltatro.common.R.string.kg_my_cloud_playlist_activity_playlist_empty_message));
                            return;
                        }
                        ClickTraceTask.trace(EasyTraceEvent.PLAYLIST_MENU_CLICK, folderName, sourcePath);
                        ActionSheetHelper.animateInsertSong(getContext(), clickView, new ActionSheetHelper.ActionSheetCallback() {
                            @Override
                            public void onAnimationEnd() {
                                presenter.handleSheetAction();
                            }
                        });
                        break;
                    case com.zaltatro.common.R.id.pop_rightmenu_rename://重命名
                        // With valid user id 0 the rename stays local; logged-in users get the
                        // trace and the full playlist edit page.
                        if (UserPrefs.getValidUserId() == 0) {
                            CloudPlaylistManager2.getInstance().renameLocalPlaylist(getContext(), selectedPlaylist);
                        } else {
                            PlaylistTraceHelper.getInstance().traceMenuClick(selectedPlaylist.getListSource(), 23);
                            PlaylistActions.openPlaylistEdit(MyCloudPlayListFragment.this, selectedPlaylist);
                        }
                        break;
                    case R.id.cz4:
                        // A click blocked by the music-fee check, or made without a network, stops
                        // before the playlist is looked up again by selectedIndex.
                        if (MusicFeeUtils.isClickBlocked()) {
                            return;
                        }
                        if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
                            showShortToastRes(R.string.c2a);
                            return;
                        }
                        Playlist data = playlistAdapter.getPlaylistAt(selectedIndex);
                        if (EmptyUtil.isEmpty(data)) {
                            showToast("歌单中还没有歌曲哦");
                            return;
                        }
                        String action = "";
                        if ("".equals(data.getListName())) {
                            action = "";
                        } else if ("".equals(data.getListName())) {
                            action = "";
                        } else if (data.getListSource() != 0) {
                            action = "";
                        }
                        // The presenter opens the playlist using this fragment's arguments and the
                        // trace path built above; the detail-click report follows.
                        presenter.openPlaylist(MyCloudPlayListFragment.this, getArguments(), sourcePath, data);
                        StatisticsReporter.report((new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PLAYLIST_DETAIL_CLICK).setFo(action)));
                        break;

                    case com.zaltatro.common.R.id.pop_rightmenu_settop://置顶
                        // Set-top looks the playlist up by the stored position and does nothing if
                        // that row is gone; the other top action below uses the stored playlist
                        // directly.
                        Playlist item = playlistAdapter.getPlaylistAt(selectedIndex);
                        if (item != null) {
                            moveToTop(item);
                        }
                        break;
                    case com.zaltatro.common.R.id.pop_rightmenu_top:
                        moveToTop(selectedPlaylist);
                        break;
                    case com.zaltatro.common.R.id.pop_menu_play_list_post://发布动态
                        // The first-post flag comes back through an observable, so the trace
                        // carrying 1 or 0 may be sent after checkAndSubmitPlaylist has already run
                        // below.
                        PlaylistActions.observeFirstPost().subscribe(new Action1<Boolean>() {
                            public void onResult(Boolean firstPost) {
                                StatisticsReporter.report(EasyTraceTask.create(getContext(), EasyTraceEvent.PLAYLIST_POST_CLICK, "自建歌单菜单列表").setFo("/收藏/歌单/自建歌单").setGlobalCollectionId(selectedPlaylist.getGlobalId()).setIvar1(String.valueOf(firstPost.booleanValue() ? 1 : 0)));
                            }

                            @Override
                            public void call(Boolean firstPost) {
                                onResult(firstPost);
                            }
                        });
                        // The bundle carries the same trace path and entrance source 1 into the
                        // submit flow.
                        Bundle args = new Bundle();
                        args.putString("post_first_guide_url_fo", "/收藏/歌单/自建歌单");
                        args.putInt("entrance_source", 1);
                        PlaylistActions.checkAndSubmitPlaylist(MyCloudPlayListFragment.this, "/收藏/歌单/自建歌单", selectedPlaylist, false, args);
                        break;
                    default:
                        break;
                }

            }
        });

        // Enables row menus on the delegate installed just above, so onItemMenuToggle and
        // onMenuItemClick can fire.
        getRecyclerViewDelegate().setMenuEnabled(true);

        initDelegates();
    }

    /**
     * The adapter data is copied into a new list so the presenter reorders the copy and not the
     * adapter's own list; when the adapter has no data, nothing happens.
     */
    private void moveToTop(Playlist fav) {
        if (playlistAdapter.getDatas() != null) {
            ArrayList<Playlist> datas = new ArrayList<>();
            datas.addAll(playlistAdapter.getDatas());
            presenter.moveToTop(datas, fav.getListId(), fav.getListSource());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initListDelegate must come before initViews, which sets the adapter on the recycler
        // delegate it creates. EventBus is registered before loadIfNeeded so that events posted
        // during the first load reach this fragment.
        super.onActivityCreated(savedInstanceState);
        initListDelegate();

        getTitleDelegate().setTitle(com.zaltatro.common.R.string.kg_navigation_cloud_playlist);
        getTitleDelegate().setBackVisible(false);
        presenter.resume();

        initViews();
        getActivity().getWindow().setSoftInputMode(50);
        EventBus.getDefault().register(this);

        loadIfNeeded();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
    }

    @Override
    public void onFragmentResume() {
        // Sends the recommendation-header show trace when a header exists and is loading while the
        // fragment is on screen, then pushes the current shown state into the adapter and checks
        // for playlist updates.
        super.onFragmentResume();
        resumed = true;
        if (recLoading && discoveryHeader != null && shownOnScreen) {
            BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.REC_HEADER_SHOW)
                    .setFo("")
                    .setSvar1(MyMusicUtils.getTraceValue(recResult)));
        }
        if (this.playlistAdapter != null) {
            this.playlistAdapter.setShown(fragmentShown);
        }
        visibleFlag = true;
        hasPendingLoad = false;
        checkPlaylistUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        visibleFlag = true;

        if (DebugLog.enabled) {
            DebugLog.debug("", "onresume " + DebugLog.getCallStack());
        }
        refreshVisibleRange(firstVisiblePos, lastVisiblePos);
        checkPlaylistUpdate();
    }

    @Override
    public void onFragmentPause() {
        // Hides the adapter and disarms exposure and update checks until the next resume.
        super.onFragmentPause();
        if (this.playlistAdapter != null) {
            this.playlistAdapter.setShown(false);
        }
        visibleFlag = false;
        resumed = false;
    }

    @Override
    public void onDestroyView() {
        // Undoes onActivityCreated: it dismisses the message dialog, stops the delete chain,
        // cancels the loading handle, resets the shared state manager to 0, unregisters from
        // EventBus and releases all three presenters.
        super.onDestroyView();

        if (dialog != null && dialog.isShowing()) {//取消弹出dialog
            dialog.dismiss();
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();//取消观察者
        }

        PlaylistActions.cancelLoading(loadingHandle);
        MyMusicStateManager.getInstance().setState(0);

        EventBus.getDefault().unregister(this);
        this.presenter.release();
        if (discoveryPresenter != null) {
            discoveryPresenter.release();
        }
        if (recPresenter != null) {
            recPresenter.release();
        }

    }

    /**
     * Unlike createPlaylist, this variant passes 1 to the manager and, when logged out, records
     * waitingForLogin before opening login so onLoginResult can repeat the creation once.
     */
    final void createPlaylistOrLogin() {
        if (UserPrefs.isLogin()) {
            Initiator initiator = Initiator.create(getPageKey());
            CloudPlaylistManager2.getInstance().createPlaylist(getContext(), this, initiator, new ArrayList<>(),
                    getContext().getString(com.zaltatro.common.R.string.kg_my_cloud_playlist_activity_new_playlist_success_message), new ActionCallback() {
                        @Override
                        public void onAction() {
                            PlaylistTraceHelper.getInstance().traceCreate(11);
                        }
                    },
                    null,
                    1, new ListTypeCode(2), "");
        } else {
            waitingForLogin = true;
            com.zaltatro.common.base.FragmentLauncher.startLogin(this, "");
        }
    }

    /**
     * One listener for adapter-built views, dispatched by view id: the sort entry, four group
     * header ids, the import entry, the split button and the create entry. Any other id is
     * ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void handleClick(View view) {
            int id = view.getId();
            if (id == R.id.iu2) {
                // The sort view's tag must hold an Integer. With a network, -1 and -2 open the
                // sort page for playlist types 1 and 2; any other value does nothing.
                int type = (Integer) view.getTag();
                if (com.zaltatro.common.utils.DisplayUtils.checkNetworkWithToast(getContext())) {
                    Bundle bundle = new Bundle();
                    if (type == -1) {
                        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PLAYLIST_SORT_CLICK).setFo("/收藏/歌单/自建歌单"));
                        bundle.putInt("playlist_type", 1);
                        startFragment(MyPlaylistSortFragment.class, bundle);
                        return;
                    }
                    if (type == -2) {
                        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PLAYLIST_SORT_CLICK).setFo(""));
                        bundle.putInt("playlist_type", 2);
                        startFragment(MyPlaylistSortFragment.class, bundle);
                        return;
                    }
                    return;
                }
                return;
            } else if (id != R.id.cuw && id != R.id.cuu && id != R.id.iu0 && id != R.id.ity) {
                if (id == R.id.iu1) {
                    PlaylistActions.showImportMenu(MyCloudPlayListFragment.this, 0, false);
                    return;
                } else if (id == com.zaltatro.common.R.id.btn_split) {
                    // The dialog gets the synced and local playlist counts, the user id and the
                    // current span count. Its callback maps result 1 to one column, 2 to two
                    // columns and anything else to three; a cancel leaves the layout unchanged.
                    MyCloudPlayListFragment.this.splitDialog = PlaylistActions.showSplitDialog(
                            MyCloudPlayListFragment.this,
                            MyCloudPlayListFragment.this.splitDialog,
                            playlistAdapter.getSyncedPlaylistCount(),
                            playlistAdapter.getLocalPlaylistCount(),
                            false, UserPrefs.getValidUserId(),
                            playlistAdapter.getSpanCount(),
                            new PlaylistActions.TripleValueCallback() {
                                @Override
                                public void onSelected(int result, boolean cancelled, long selectedUserId) {
                                    if (cancelled) {
                                        return;
                                    }
                                    switch (result) {
                                        case 1:
                                            playlistAdapter.setSpanCount(1);
                                            break;

                                        case 2:
                                            playlistAdapter.setSpanCount(2);
                                            break;

                                        default:
                                            playlistAdapter.setSpanCount(3);
                                            break;
                                    }

                                    // After a span change the adapter is rebound from the
                                    // presenter's data so rows are laid out for the new column
                                    // count.
                                    playlistAdapter.updatePlaylists(presenter.getPlaylists(),
                                            presenter.getSelectedCount());
                                    playlistAdapter.notifyDataSetChanged();
                                }
                            }
                    );
                    return;
                } else if (id != R.id.i9s) {
                    return;
                } else {
                    MyCloudPlayListFragment.this.createPlaylistOrLogin();
                    return;
                }
            } else if (!(view.getTag() instanceof Integer)) {
                return;
            } else {
                // Toggling a group changes which rows exist, so the selection is cleared and the
                // adapter rebound. Because collapsing can bring the list end into view, the
                // recommendation check runs again. The one-pixel scroll makes RecyclerView
                // dispatch onScrolled when it can move, so visible positions and exposure are
                // recomputed.
                int groupType = (Integer) view.getTag();
                presenter.toggleGroup(groupType);
                presenter.traceGroupToggle(groupType);

                playlistAdapter.clearSelection();
                playlistAdapter.updatePlaylists(presenter.getPlaylists(),
                        presenter.getSelectedCount());
                playlistAdapter.notifyDataSetChanged();

                checkPlaylistUpdate();
                updateAdapterHeader();
                checkLoadRecommend(getRecyclerViewDelegate().getRecyclerView());
                getRecyclerViewDelegate().getRecyclerView().scrollBy(0, 1);
            }
        }

        @Override
        public void onClick(View view) {
            // Click collection is wrapped so that any failure inside it can never stop the actual
            // click handling; the other listeners here follow the same pattern.
            try {
                DataCollector.getInstance().collectClick(view);
            } catch (Throwable th) {
            }
            handleClick(view);
        }
    };

    /**
     * Finds and wires every view the state methods use, builds the adapter and both scroll
     * listeners, and applies the login-based visibility. viewReady is set last, so the show-state
     * methods stay inert until all of this exists.
     */
    private void initViews() {
        newPlaylistButton = (SkinCommonIconText) findViewById(R.id.a1t);
        newPlaylistButton.setSkinColorType(SkinColorType.PRIMARY_TEXT);
        // throttleFirst drops further taps within one second, so a quick double tap opens only one
        // create flow; the empty view's button below does the same.
        RxViewUtil.clicks(newPlaylistButton).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onClicked(aVoid);
            }

            void onClicked(Void v) {
                createPlaylist();
            }
        });

        getTitleDelegate().setSyncIcon(R.drawable.fn2);
        syncIcon = (ImageView) getTitleDelegate().getSyncView();
        getTitleDelegate().setOnSyncClickListener(titleSyncListener);

        syncAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.x);
        // While the sync icon spins its background is removed, and it is restored when the
        // animation ends; resetNormalStateOnUI stops the spin with clearAnimation.
        syncAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (syncIcon != null) {
                    syncIcon.setBackgroundDrawable(null);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if ((syncIcon != null)) {
                    syncIcon.setBackgroundResource(R.drawable.dc);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        LinearInterpolator lin = new LinearInterpolator();
        syncAnimation.setInterpolator(lin);

        // The sync icon is shown only to logged-in users; refreshLoginState and
        // showLoggedOutStateOnUI change it when the login state changes later.
        if (UserPrefs.isLogin()) {
            syncIcon.setVisibility(View.VISIBLE);
        } else {
            syncIcon.setVisibility(View.GONE);
        }

        loginView = getView().findViewById(R.id.arf);
        loginView.setOnClickListener(this);

        loginTipText = (TextView) findViewById(R.id.cjs);
        loginTipText.setText(getString(com.zaltatro.common.R.string.kg_my_playlist_no_login_tip));


        recHeader = getView().findViewById(R.id.are);
        pcEntranceView = getView().findViewById(R.id.a1u);

        bottomTipText = (TextView) getView().findViewById(R.id.ars);


        pcButton = (SkinCommonIconText) getView().findViewById(R.id.cme);
        pcButton.setSkinColorType(SkinColorType.PRIMARY_TEXT);

        searchButton = (KGTransImageView) getView().findViewById(com.zaltatro.common.R.id.mine_search_btn);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(UserPrefs.isLogin() ? View.VISIBLE : View.GONE);

        emptyView = findViewById(com.zaltatro.common.R.id.common_empty);
        emptyView.findViewById(R.id.dhz).setVisibility(View.VISIBLE);

        final TextView emptyTipText = (TextView) emptyView.findViewById(R.id.dhz);
        emptyTipText.setText(getString(com.zaltatro.common.R.string.kg_my_playlist_empty_tips));

        retryButton = (KGCommonButton) emptyView.findViewById(R.id.wg);
        RxViewUtil.clicks(retryButton).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onClicked(aVoid);
            }

            void onClicked(Void v) {
                createPlaylist();
            }
        });

        loadingContainer = findViewById(R.id.c6p);
        loadingView = findViewById(R.id.a1v);


        // The adapter receives itemClickListener, so clicks on its sort, group, import, split and
        // create views land in the dispatcher above. It starts in the shown state.
        playlistAdapter = new PlaylistAdapter4(this, presenter.getPlaylists(), 1, getRecyclerViewDelegate().getItemDelegate(), itemClickListener, getSourcePath());
        playlistAdapter.setShown(true);
        playlistAdapter.setListener(new PlaylistAdapter4.PlaylistListener() {
        });

        pcEntranceView.setOnClickListener(new View.OnClickListener() {
            public void handlePcEntranceClick(View v) {
                EventBus.getDefault().post(new PcEntranceEvent(false, UserPrefs.getValidUserId()));
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable th) {
                }
                handlePcEntranceClick(view);
            }
        });
        getRecyclerViewDelegate().setAdapter(playlistAdapter);
        // Two listeners are attached: the first only decides whether recommendations should load,
        // the second feeds the exposure tracker and updates the visible range.
        getRecyclerViewDelegate().getRecyclerView().addOnScrollListener(scrollListener);

        getRecyclerViewDelegate().getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                discoveryPresenter.sendRecyclerScrollState(playlistAdapter, newState);
                // State 0 is RecyclerView's idle state, so exposure is reported once when a fling
                // or drag settles.
                if (newState == 0) {
                    refreshVisibleRange(firstVisiblePos, lastVisiblePos);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The recycler must be a KGRecyclerView; its linear layout manager supplies the
                // visible range.
                LinearLayoutManager layoutManager = ((KGRecyclerView) recyclerView).getLinearLayoutManager();
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                int total = layoutManager.getItemCount();
                if (visibleFlag) {
                    refreshVisibleRange(firstVisiblePos, lastVisiblePos);
                }
                // The tracker gets the difference between last and first as its span; for
                // positions 2 through 7 it receives 5, together with the total item count.
                discoveryPresenter.sendRecyclerExposure(playlistAdapter, firstVisiblePos, lastVisiblePos - firstVisiblePos, total);
            }
        });

        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {

            @Override
            public void onTitleClick(View v) {
                if (getRecyclerViewDelegate() != null) {
                    getRecyclerViewDelegate().scrollToTop();
                }
            }
        });


        // Logged-out users see neither the PC entrance, the PC button nor the recommendation
        // header. For logged-in users the entrance is shown, and the PC button waits for
        // showPcEntrance.
        if (!UserPrefs.isLogin()) {//未登录
            pcEntranceView.setVisibility(View.GONE);
            pcButton.setVisibility(View.GONE);
            recHeader.setVisibility(View.GONE);
            loginView.setVisibility(View.GONE);
        } else {
            pcEntranceView.setVisibility(View.VISIBLE);
            updateVipState();

            recHeader.setVisibility(View.GONE);
            loginView.setVisibility(View.GONE);
        }
        viewReady = true;

    }

    /**
     * Rows are redrawn so any user details they show come from the updated profile.
     */
    public void onEventMainThread(UserInfoUpdateEvent event) {
        if (playlistAdapter != null) {
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks the network and online mode first. It then spins the sync icon and makes it
     * unclickable, so a second sync cannot start until resetNormalStateOnUI makes it clickable
     * again.
     */
    private void startCloudSync() {
        if (!SystemUtils.isNetworkAvailable(getContext().getApplicationContext())) {//网络检查
            showShortToastRes(R.string.b2p);
            return;
        }
        if (!UserPrefs.isOnlineMode()) {
            SystemUtils.showOfflineModeDialog(getContext());
            return;
        }
        getTitleDelegate().setSyncIcon(R.drawable.fn2);
        syncIcon.startAnimation(syncAnimation);
        syncIcon.setClickable(false);
        log("cloudSync");
        presenter.startSync(true);
    }

    /**
     * Drives recommendation loading from scrolling; scroll state changes are ignored here.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            checkLoadRecommend((KGRecyclerView) recyclerView);
        }
    };
    /**
     * Written on the io thread by presenter.deletePlaylist and read on the main thread in
     * fillDeleteIntent. The observeOn hand-off orders the write before the read within a single
     * delete.
     */
    private long lastTaskId = 0L;
    /**
     * Set by refreshLoginState when the stored expiry time is positive and already in the past.
     */
    private boolean needNetworkRefresh = false;
    /**
     * The plat value from the last logged-in refreshLoginState call.
     */
    private int pendingLoadType = 0;

    /**
     * Deletes the playlist at selectedIndex. On the io thread the presenter deletion runs and its
     * task id is kept, the playlist's songs are matched against local music, and the local file
     * ids are collected. Back on the main thread a dialog asks about the downloaded files; its
     * confirm removes the row, cancels the cloud favourite and clears the recent-playlist record.
     * A failure only closes the progress dialog.
     */
    private void confirmDeletePlaylist() {
        final Playlist playlist = playlistAdapter.getPlaylistAt(selectedIndex);
        if (playlist == null) {
            return;
        }

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        showProgressDialog();

        // observeOn comes before map, so the map step, which touches the database, runs on the io
        // scheduler, and the subscriber runs on the main thread.
        subscription = rx.Observable.just("").observeOn(Schedulers.io()).map(new Func1<String, long[]>() {
            public long[] collectFileIds(String i) {
                lastTaskId = presenter.deletePlaylist(playlist);

                List<CloudMusicItem> tempLst = PlaylistSongDao.getSongs(
                        playlist.getListId(),
                        getSourcePath());
                ArrayList<String> hashesPlay = new ArrayList<String>();
                ArrayList<Long> hashesLong = new ArrayList<Long>();
                for (CloudMusicItem entry : tempLst) {
                    if (entry == null) {
                        continue;
                    }
                    // Each song is identified by its own hash or, if that is empty, by its KGMusic
                    // hash, and a positive mix id always beats the hash. For example, an empty
                    // item hash with a KGMusic mix id of 12 puts 12 in the mix-id list; with mix
                    // id 0 the KGMusic hash goes to the hash list. Songs with neither hash are
                    // skipped.
                    if (TextUtils.isEmpty(entry.getHash())) {
                        if (entry.getKgMusic() != null && !TextUtils.isEmpty(entry.getKgMusic().getHash())) {
                            if (entry.getKgMusic().getMixId() > 0L) {
                                hashesLong.add(entry.getKgMusic().getMixId());
                            } else {
                                hashesPlay.add(entry.getKgMusic().getHash());
                            }
                        }
                    } else {
                        if (entry.getMixId() > 0L) {
                            hashesLong.add(entry.getMixId());
                        } else {
                            hashesPlay.add(entry.getHash());
                        }
                    }
                }
                // Local tracks are looked up by hash and by mix id, and both results are merged
                // into one list.
                ArrayList<LocalMusic> tempLst2 = new ArrayList<>();
                tempLst2.addAll(LocalMusicDao.queryByHashes(hashesPlay));
                tempLst2.addAll(LocalMusicDao.queryByMixIds(hashesLong));
                ArrayList<Long> fileIds = new ArrayList<>();
                for (LocalMusic localMusic : tempLst2) {
                    if (localMusic == null) {
                        continue;
                    }
                    // Only tracks with a positive file id get the favourites source path and are
                    // offered for file deletion. The whole matched list, including tracks without
                    // a file id, is stored in CommonStats below.
                    if (localMusic.getFileId() > 0L) {
                        localMusic.setSourcePath("/我的收藏/歌单/" + (playlist.getListSource() == 0 ? "" : "") + playlist.getListName());
                        fileIds.add((long) localMusic.getFileId());
                    }
                }

                CommonStats.getInstance().put(10057, (Parcelable[]) tempLst2.toArray(new LocalMusic[tempLst2.size()]));

                // The boxed ids are copied into a primitive array for deleteLocalAudioByFileId;
                // with no local files the array is empty and the dialog still opens.
                long[] fileIdArray = new long[fileIds.size()];
                for (int i2 = 0; i2 < fileIds.size(); i2++) {
                    fileIdArray[i2] = fileIds.get(i2);
                }
                return fileIdArray;
            }

            @Override
            public long[] call(String str) {
                return collectFileIds(str);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<long[]>() {
            @Override
            public void call(long[] ids) {
                onFileIdsLoaded(ids);
            }

            public void onFileIdsLoaded(long[] ids) {
                dismissProgressDialog();
                Intent intent = new Intent();
                String userName = playlist.getListSource() == 0 && playlist.getVersion() > 0 ? "" : "";
                String categoryName = "" + playlist.getListName() + "";
                PlaylistActions.fillDeleteIntent(playlist, intent, categoryName, "", "", false, lastTaskId);
                // The dialog offers to also delete the downloaded local files, and it carries the
                // delete intent filled with the presenter's task id.
                KGSystemUtil.deleteLocalAudioByFileId(getContext(),
                        ids,
                        14,
                        userName,
                        categoryName,
                        "同时删除已下载的本地文件",
                        intent, new BatchDialog() {

                            @Override
                            public void onConfirm(Intent intent) {
                                // Removes the row at once, then cancels the playlist as a cloud
                                // favourite with a trace model holding its song count. The
                                // recent-playlist record is removed off the main thread.
                                if (playlist != null) {
                                    playlistAdapter.removeData(playlist);
                                    playlistAdapter.notifyDataSetChanged();
                                    CloudFavTraceModel model = CloudFavTraceModel.create(playlist.getListSource() == 0 ? "" : "", getSourcePath() + (playlist.getListSource() == 0 ? "" : ""),
                                            playlist.getCollectType() == 2 ? "" : "",
                                            DownloadTraceTypes.EasyTraceSourceType.CLOUD_PLAYLIST_DELETE, playlist.getSongCount(), "");
                                    Initiator initiator = Initiator.create(getPageKey());
                                    CloudPlaylistManager.getInstance().cancelFavPlaylist(getContext(), initiator, playlist.getListId(), model);
                                    ThreadUtils.runInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            RecentPlaylistManager.deletePlaylist(playlist);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancel(Intent intent) {
                            }
                        });
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable el) {
                onError(el);
            }

            // On error the progress dialog closes and the list stays unchanged.
            public void onError(Throwable el) {
                dismissProgressDialog();
                el.printStackTrace();
            }
        });
    }

    /**
     * Used by the new-playlist and retry buttons. When logged out it only opens login and does not
     * set waitingForLogin, so creation is not resumed after login.
     */
    private void createPlaylist() {
        if (UserPrefs.isLogin()) {
            Initiator initiator = Initiator.create(getPageKey());
            CloudPlaylistManager2.getInstance().createPlaylist(getContext(), this, initiator, new ArrayList<>(),
                    getContext().getString(com.zaltatro.common.R.string.kg_my_cloud_playlist_activity_new_playlist_success_message), new ActionCallback() {
                        @Override
                        public void onAction() {
                            PlaylistTraceHelper.getInstance().traceCreate(11);
                        }
                    }, null, 0, new ListTypeCode(2), "");
        } else {
            NavigationUtils.startLoginFragment(getContext(), "");
        }
    }

    /**
     * Rebinds the adapter from the presenter and refreshes the recycler. Setting recLoaded here
     * lets the next scroll decide whether to load recommendations.
     */
    @Override
    public void showPlaylists() {
        ArrayList<Playlist> playlists = presenter.getPlaylists();
        playlistAdapter.updatePlaylists(playlists, presenter.getSelectedCount());
        updateAdapterHeader();
        getRecyclerViewDelegate().refreshAdapter(playlistAdapter);
        recLoaded = true;
    }

    /**
     * Loads recommendations when the last fully visible row is within three of the end. With 20
     * items, position 17 triggers and 16 does not. If no row is fully visible the position is -1,
     * which still triggers when the list has at most two items.
     */
    private void checkLoadRecommend(KGRecyclerView recyclerView) {
        LinearLayoutManager layoutManager;
        if (recLoading) {
            return;
        }
        if (recLoaded) {
            layoutManager = recyclerView.getLinearLayoutManager();
            int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            if (DebugLog.isEnabled()) {
                DebugLog.info("jmrLocalRec", "歌单tab-最后一个完全可见的item：" + lastPosition + "" + layoutManager.getItemCount());
            }

            if (lastPosition >= layoutManager.getItemCount() - 3) {
                if (DebugLog.isEnabled()) {
                    DebugLog.info("jmrLocalRec", "");
                }
                loadRecommendations();
            }
        }
    }

    /**
     * Stops when recommendations are disabled in preferences, already loading, or not allowed by
     * MyMusicUtils. recLoading is set before the header is built so scroll events cannot start a
     * second load. Results come back through showRecList or showError.
     */
    private void loadRecommendations() {
        if (!AudioEffectPreferences.getInstance().isPlaylistRecEnabled()) {
            return;
        }

        if (recLoading || !MyMusicUtils.canShowRec()) {
            return;
        }
        this.recLoading = true;
        addRecHeader();
        if (DebugLog.enabled) {
            DebugLog.debug("", " my presenter show data ");
        }
        // The recommendation presenter is created lazily on the first load with init values 3 and
        // 3 and then reused for later loads.
        if (recPresenter == null) {
            recPresenter = new PlayListRecPresenterImpl(this);
            recPresenter.init(3, 3);
        }
        recPresenter.load();
    }

    /**
     * With showMessage set, a loading handle is built on the UI thread and the given toast is
     * posted; otherwise this does nothing.
     */
    @Override
    public void onCloudSyncStart(boolean showMessage, final int resId, final int duration) {
        if (showMessage) {
            runOnUi(new Runnable() {

                @Override
                public void run() {
                    createLoadingInfo();
                }
            });
            this.showToastRes(resId, duration);
        }
    }

    /**
     * Everything runs on the UI thread. The list is shown and the sync icon reset, then the empty
     * view replaces the list when no playlists exist. An account-change failure message appears
     * only for a logged-in user, and the pending refresh is always finished.
     */
    @Override
    public void onLoadFailed(final boolean accountChanged) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                showListView();
                dismissProgressDialog();
                resetNormalState();
                if (presenter.getPlaylists() == null || presenter.getPlaylists().size() == 0) {
                    showEmptyView();
                }
                if (accountChanged && UserPrefs.getValidUserId() > 0L) {
                    PlaylistActions.showLoadingMessage(loadingHandle, getString(com.zaltatro.common.R.string.kg_get_cloud_list_fail));
                }
                presenter.finishRefresh();
            }
        });
    }


    /**
     * Only ever shows the login prompt, for a logged-out user who has local playlists; the other
     * state methods hide it.
     */
    protected void showLoginView() {
        if (!UserPrefs.isLogin() && presenter.hasLocalPlaylists()) {
            loginView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The UI work is posted, but checkPlaylistUpdate runs straight away on the calling thread, so
     * it can run before the posted refresh.
     */
    @Override
    public void onSyncSuccess() {
        runOnUi(new Runnable() {

            @Override
            public void run() {
                PlaylistActions.setLoadingSuccess(loadingHandle);
                showListView();
                resetNormalState();
                presenter.refresh();
                dismissProgressDialog();
                presenter.finishRefresh();
            }
        });
        checkPlaylistUpdate();
    }

    /**
     * Runs directly on the main thread and posts otherwise, because it touches the sync icon.
     */
    @Override
    public void resetNormalState() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            resetNormalStateOnUI();
        } else {
            runOnUi(new Runnable() {

                @Override
                public void run() {
                    resetNormalStateOnUI();
                }
            });
        }
    }

    public void resetNormalStateOnUI() {
        log("resetNormalStateOnUI");
        getTitleDelegate().setSyncIcon(R.drawable.fn2);
        syncIcon.setClickable(true);
        syncIcon.clearAnimation();
    }

    /**
     * Handles the login prompt and the search button, the two views registered with this fragment
     * as listener. The login page opens only while the login guide is not marked closed.
     */
    public void onViewClick(View view) {
        ClickTraceTask.traceClick(view.getId(), getSourcePath());
        switch (view.getId()) {
            case R.id.arf:
                if (!SettingPreferences.getInstance().isLoginGuideClosed()) {
                    KGSystemUtil.startLoginFragment(getContext(), false, "");
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LOGIN_GUIDE_CLICK));
                }
                break;
            case com.zaltatro.common.R.id.mine_search_btn:
                Bundle bundle = new Bundle();
                bundle.putInt("from", 3);
                bundle.putInt("source", 3);
                PlaylistActions.openPlaylistSearch(MyCloudPlayListFragment.this, bundle, "");
                break;
            default:
                break;
        }
    }

    /**
     * Finishes a pending refresh when no cloud sync is running, then swaps the recycler for the
     * empty view. A logged-in user sees the PC entrance and no retry button; a logged-out user may
     * see the login prompt and gets the retry button, which starts playlist creation.
     */
    @Override
    public void showEmptyView() {

        if (mFirstCreate) {
            mFirstCreate = false;
        }

        if (!CloudSyncTask.running && presenter.isRefreshPending()) {
            presenter.finishRefresh();
            presenter.setRefreshPending(false);
        }
        emptyView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.GONE);

        if (UserPrefs.getValidUserId() > 0L) {
            loginView.setVisibility(View.GONE);
            pcEntranceView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
        } else {
            showLoginView();
            pcEntranceView.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the recycler and empty view for the loading container, keeping the login prompt for
     * logged-out users.
     */
    @Override
    public void showLoadingView() {
        if (!viewReady) {
            return;
        }
        loadingContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.GONE);
        if (UserPrefs.getValidUserId() > 0L) {
            loginView.setVisibility(View.GONE);
        } else {
            showLoginView();
        }
    }


    /**
     * With no network the presenter's refresh is finished even before the views exist. The first
     * call after creation also loads local playlists, guarded by listInitialized. A logged-in
     * user's PC entrance event is re-posted only when the PC header has data.
     */
    @Override
    public void showListView() {
        if (!SystemUtils.isNetworkAvailable(KGApplication.getContext())) {
            presenter.finishRefresh();
        }

        if (!viewReady) {
            return;
        }

        if (!CloudSyncTask.running && presenter.isRefreshPending()) {
            presenter.finishRefresh();
            presenter.setRefreshPending(false);
        }

        if (mFirstCreate) {
            mFirstCreate = false;
        }

        if (!listInitialized) {
            if (presenter != null) {
                presenter.loadLocalPlaylists();
            }
        }

        listInitialized = true;

        loadingContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.VISIBLE);
        long currentUserId = UserPrefs.getValidUserId();
        if (currentUserId > 0L) {
            loginView.setVisibility(View.GONE);
            pcEntranceView.setVisibility(View.VISIBLE);
            updateVipState();
            recHeader.setVisibility(View.GONE);
            if (pcButton != null && pcHeaderShown) {
                EventBus.getDefault().post(new PcEntranceEvent(true, currentUserId));
            }
        } else {
            showLoginView();
            pcEntranceView.setVisibility(View.VISIBLE);
            pcButton.setVisibility(View.GONE);
            recHeader.setVisibility(View.GONE);
        }
    }

    void log(String msg) {
        if (DebugLog.enabled) {
            DebugLog.info("tobiasCloudSync", "MyCloudPlayListFragment-->log," + msg);
        }
    }

    /**
     * Ignored while the page is being swiped. A logged-out user gets the logged-out state when
     * plat is positive, when the current page is FavMainFragment, or when there is more than one
     * valid playlist; otherwise the local tab is requested. A logged-in user gets the sync icon
     * back and the network refresh flag, worked out from the stored expiry time, which must parse
     * as a long.
     */
    @Override
    public void refreshLoginState(int plat) {
        if (getDelegate() != null && getDelegate().getPageScrollState() != 0) {
            return;
        }
        if (UserPrefs.getValidUserId() == 0L) {
            DebugLog.info("", "current Fragment :" + getDelegate().getCurrentFragment());
            if (plat > 0 ||
                    getDelegate().getCurrentFragment() instanceof FavMainFragment ||
                    hasMultiplePlaylists((ArrayList<Playlist>) presenter.getPlaylists().clone())) {
                showLoggedOutState();
            } else {
                EventBus.getDefault().post(new ShowLocalTabEvent());
            }
            return;
        }
        SettingPreferences.getInstance().setLoginGuideClosed(false);
        if (viewReady) {
            syncIcon.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            recHeader.setVisibility(View.GONE);
            updateVipState();
        }
        needNetworkRefresh = false;
        long nextTime = Long.parseLong(UserPrefs.getExpireTimeMillis());
        if (nextTime > 0L && nextTime < System.currentTimeMillis()) {
            needNetworkRefresh = true;
        }
        pendingLoadType = plat;
        hideBottomTip();
    }

    /**
     * Returns true once two playlists with positive ids are found. For ids 0, 5, -1, 8, 9 the zero
     * and negative ids are skipped, 5 makes the count 1 and 8 makes it 2, which ends the loop and
     * returns true; a null list returns false.
     */
    private boolean hasMultiplePlaylists(ArrayList<Playlist> playlists) {
        if (playlists == null) {
            return false;
        }
        Iterator<Playlist> iterator = playlists.iterator();
        int count = 0;
        // stops as soon as a second playlist with a valid id has been counted
        while (iterator.hasNext() && (iterator.next().getListId() <= 0 || ++count <= 1)) {
        }
        return count > 1;
    }

    /**
     * Runs directly on the main thread and posts otherwise, like resetNormalState.
     */
    @Override
    public void showLoggedOutState() {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            showLoggedOutStateOnUI();
        } else {
            runOnUi(new Runnable() {

                @Override
                public void run() {
                    showLoggedOutStateOnUI();
                }
            });
        }
    }

    /**
     * Creation is retried only for a delegate callback after a login this fragment asked for; the
     * flag is cleared in every case.
     */
    @Override
    public void onLoginResult(boolean isDelegateCallback) {
        if (isDelegateCallback && waitingForLogin && UserPrefs.isLogin()) {
            createPlaylistOrLogin();
        }
        waitingForLogin = false;
    }

    /**
     * Hides the header, PC button and sync icon. If the login guide was closed it is reopened, so
     * the prompt can show again.
     */
    public void showLoggedOutStateOnUI() {
        if (!viewReady) {
            return;
        }

        showLoginView();
        recHeader.setVisibility(View.GONE);
        pcButton.setVisibility(View.GONE);
        syncIcon.setVisibility(View.GONE);
        if (SettingPreferences.getInstance().isLoginGuideClosed()) {
            SettingPreferences.getInstance().setLoginGuideClosed(false);
            sortHintShown = true;
        }
    }

    /**
     * Picks the logged-out tip text by whether earlier data exists.
     */
    @Override
    public void setLoginTip(boolean hasPreviousData) {
        if (hasPreviousData) {
            loginTipText.setText(com.zaltatro.common.R.string.kg_my_playlist_no_login_has_data);
        } else {
            loginTipText.setText(com.zaltatro.common.R.string.kg_my_playlist_no_login_no_data);
        }
    }

    public PlaylistAdapter4 getAdapter() {
        return this.playlistAdapter;
    }

    private void showShortToast(String msg) {
        postToast(msg, -1);
    }

    /**
     * Duration -1 asks for the short toast style.
     */
    private void showShortToastRes(int resId) {
        showToastRes(resId, -1);
    }

    /**
     * Does nothing once the fragment has no context; postToast then shows the toast on the UI
     * thread.
     */
    @Override
    public void showToastRes(int resId, int duration) {
        if (getContext() != null) {
            postToast(getContext().getResources().getString(resId), duration);
        }
    }

    /**
     * Records whether PC data exists and tells listeners, with the current user id.
     */
    @Override
    public void setPcHeaderState(boolean fillPCData) {
        pcHeaderShown = fillPCData;
        EventBus.getDefault().post(new PcEntranceEvent(fillPCData, UserPrefs.getValidUserId()));
    }

    /**
     * Shows the PC button with a click handler bound to this device list. The click passes the
     * list and this user's last chosen device into the PC song page. The visible event is posted
     * only while the recycler itself is visible, and the show trace goes out at most once, only
     * when on screen.
     */
    @Override
    public void showPcEntrance(final ArrayList<DeviceInforsResult.DeviceSubEntity> devices) {
        pcHeaderShown = true;
        pcButton.setOnClickListener(new View.OnClickListener() {

            public void handlePcClick(View v) {
                long currentUserId = UserPrefs.getValidUserId();
                // The last selected device is stored per user id, so switching accounts gives each
                // user their own choice.
                String lastSelectedDeviceMid = AudioEffectPreferences.getInstance().getLastPcSelectDeviceMid(currentUserId);
                String lastSelectedDeviceName = AudioEffectPreferences.getInstance().getLastPcSelectDeviceName(currentUserId);
                Bundle args = new Bundle();
                args.putParcelableArrayList("key_device_list", devices);
                args.putString("key_last_pc_selected_mid", lastSelectedDeviceMid);
                args.putString("key_last_pc_selected_name", lastSelectedDeviceName);
                startFragment(PCDefaultListSongFragment.class, args);
                PcListTrace.trace(EasyTraceEvent.PC_ENTRANCE_CLICK);
                EventBus.getDefault().post(new PcEntranceEvent(false, currentUserId));
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable th) {
                }
                handlePcClick(view);
            }
        });
        pcButton.setVisibility(View.VISIBLE);

        if (getRecyclerViewDelegate().getRecyclerView().getVisibility() == View.VISIBLE) {
            EventBus.getDefault().post(new PcEntranceEvent(true, UserPrefs.getValidUserId()));
        }

        if (!entranceTraced && pcHeaderShown && shownOnScreen) {
            entranceTraced = true;
            DebugLog.info("", "send show entrance trace in add PCHeaderView");
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.PC_ENTRANCE_SHOW).setSource(""));
        }

    }

    @Override
    public void hidePcEntrance() {
        if (pcButton != null) {
            pcButton.setVisibility(View.GONE);
        }
    }

    private void postToast(final String msg, final int duration) {
        runOnUi(new Runnable() {

            @Override
            public void run() {
                CustomToast.showCustomIconToast(getContext(), duration, msg, 0).show();
            }
        });
    }

    private void updateVipState() {
        isSpecialUser();
    }

    /**
     * Returns false for user types 65530, 0 and 5, and true for every other type.
     */
    private boolean isSpecialUser() {
        if (UserPrefs.getUserType() == 65530 || UserPrefs.getUserType() == 0 || UserPrefs.getUserType() == 5) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing when the fragment is not alive. On the first call it shows the loading view,
     * loads local playlists and then starts a refresh; later calls do nothing.
     */
    @Override
    public void loadIfNeeded() {
        if (!isAlive()) {
            return;
        }
        if (!listInitialized) {
            showLoadingView();
            this.presenter.loadLocalPlaylists();
            this.presenter.refresh();
        }
        listInitialized = true;
    }

    /**
     * True while resumed, or at any time for a logged-out user.
     */
    public boolean canCheckUpdate() {
        return resumed || false == UserPrefs.isLogin();
    }

    @Override
    public void hideBottomTip() {
        if (bottomTipText != null) {
            bottomTipText.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateSearchButton() {
        if (searchButton != null) {
            searchButton.setVisibility(UserPrefs.isLogin() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When the recommendation request really failed (not pending and not offline) and returned
     * nothing, recLoading is cleared so a later scroll can retry; the header stays in place.
     */
    @Override
    public void showError() {
        if (recPresenter != null && !recPresenter.isPendingOrNoNetwork()) {
            if (recPresenter.getRecList().size() <= 0) {
                recLoading = false;
            }
        }
    }

    @Override
    public void onSpecialsReady() {
        if (discoveryAdapter != null) {
            discoveryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the grid with view type 0 and binds the header texts. The page info is kept for the
     * more, close and trace handlers, exposure is reported, and the presenter is told which items
     * were shown. It relies on the adapter built by addRecHeader.
     */
    @Override
    public void showRecList(ArrayList<DiscoveryRecRequest.RecPlaylistItem> list, MyMusicUtils.ListPageInfo pageInfo, int slot) {
        discoveryAdapter.setViewType(0);
        discoveryAdapter.setItems(list);
        discoveryAdapter.notifyDataSetChanged();
        bindRecHeader(pageInfo, slot);
        this.recResult = pageInfo;
        refreshVisibleRange(firstVisiblePos, lastVisiblePos);
        recPresenter.onItemsShown(list);
    }

    /**
     * Any data change from the recommendation side triggers an update check.
     */
    @Override
    public void onDataChanged() {
        checkPlaylistUpdate();
    }

    /**
     * EventBus runs this off the main thread, so the adapter rename happens there.
     */
    public void onEventBackgroundThread(PlaylistNameEvent event) {
        if (playlistAdapter != null) {
            playlistAdapter.renamePlaylist(event.getId(), event.getName());
        }
    }

    /**
     * Applies a collect-state change to the recommendation grid only while its header is shown.
     * The first item whose list id or special id, as a string, equals the event id and whose state
     * differs is updated, and only that cell is redrawn.
     */
    public void onEventMainThread(SpecialParams event) {
        if (event == null || discoveryHeader == null || discoveryHeader.getVisibility() == View.GONE) {
            return;
        }
        List<DiscoveryRecRequest.RecPlaylistItem> list = discoveryAdapter.items;
        if (list != null && list.size() > 0) {
            boolean needChange = false;
            int id = 0;
            for (int i = 0; i < list.size(); i++) {
                DiscoveryRecRequest.RecPlaylistItem item = list.get(i);
                if (item != null) {
                    String globCollectId = String.valueOf(item.listId);
                    String specialID = String.valueOf(item.specialId);
                    if ((TextUtils.equals(globCollectId, event.getId()) || TextUtils.equals(specialID, event.getId())) && item.collectState != event.getCollectState()) {
                        item.collectState = event.getCollectState();
                        needChange = true;
                        id = i;
                        break;
                    }
                }
            }
            if (needChange) {
                discoveryAdapter.notifyItemChanged(id);
            }
        }
    }

    /**
     * Hides the bottom tip only for the listen-slide refresh action.
     */
    public void onEventMainThread(UnicomNotifyEvent event) {
        if (DebugLog.enabled) {
            DebugLog.warn("", "playlist--onevent");
        }
        if ("notify_refresh_listen_slide_fragment".equals(event.getAction())) {
            hideBottomTip();
        }
    }

    /**
     * Sends the PC entrance show trace here if the header already has data and it was not sent
     * before, then marks the fragment shown and checks for updates.
     */
    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        if (!entranceTraced && pcHeaderShown) {
            entranceTraced = true;
            DebugLog.info("", "send show entrance trace in onFragmentShow");
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.PC_ENTRANCE_SHOW).setSource(""));
        }
        if (this.playlistAdapter != null) {
            this.playlistAdapter.setShown(true);
        }
        fragmentShown = true;
        checkPlaylistUpdate();
    }

    /**
     * Hides the adapter and blocks update checks until the fragment is shown again.
     */
    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
        if (this.playlistAdapter != null) {
            this.playlistAdapter.setShown(false);
        }
        fragmentShown = false;
    }

    /**
     * Needs the fragment shown, resumed and allowed to check, and the presenter must report that
     * an update check is due; only then is a playlist refresh requested from CloudPlaylistHelper.
     */
    final void checkPlaylistUpdate() {
        if (fragmentShown && canCheckUpdate() && resumed && this.presenter != null && this.presenter.needCheckUpdate()) {
            CloudPlaylistHelper.refreshPlaylists(null, false, true);
        }
    }

    @Override
    public LoseMusicStatistics.MyFavNumCache getFavNumCache() {
        return null;
    }

    /**
     * Builds a new recommendation header each time a load starts: a three-column grid with 9dp
     * column spacing and 20dp vertical spacing, a new adapter, and the more, refresh and close
     * buttons. It starts hidden until bindRecHeader, and all other headers are removed first so
     * only this one remains.
     */
    private void addRecHeader() {
        discoveryHeader = getLayoutInflater(null).inflate(R.layout.bsn, null);
        discoveryRecycler = (RecyclerView) discoveryHeader.findViewById(R.id.kir);
        discoveryEmptyView = discoveryHeader.findViewById(R.id.kiz);
        updateAdapterHeader();

        AutoMeasureGridLayoutManager layoutManager = new AutoMeasureGridLayoutManager(getContext(), 3, 1, false);
        discoveryRecycler.addItemDecoration(new GridSpacingItemDecoration(SystemUtils.dip2px(9.0F)).setSpanCount(3).setVerticalSpacing(SystemUtils.dip2px(20.0F), SystemUtils.dip2px(20.0F)));
        discoveryRecycler.setLayoutManager(layoutManager);
        discoveryAdapter = new BillAdapter<>(this, "");
        discoveryRecycler.setAdapter(discoveryAdapter);

        recTipsText = (TextView) discoveryHeader.findViewById(com.zaltatro.common.R.id.tv_tips);
        refreshText = (TextView) discoveryHeader.findViewById(R.id.iv_);
        discoveryMoreText = (SymbolTextView) discoveryHeader.findViewById(R.id.kis);
        discoveryMoreText.setOnClickListener(new View.OnClickListener() {

            // The header becomes visible only in bindRecHeader, called from showRecList, which
            // also sets recResult, so this reads the latest shown page. Type 0 opens the special
            // discovery page, and type 1 opens the page of the singer it names.
            public void handleMoreClick(View v) {
                if (recResult.getType() == 0) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.REC_MORE_CLICK)
                            .setFo("")
                            .setSvar1(""));
                    Bundle bundle = new Bundle();
                    bundle.putString("key_special_entrance_from", "/我的/音乐/收藏/歌单/发现更多好音乐");
                    startFragment(DiscoverySpecialFragment.class, bundle);
                } else if (recResult.getType() == 1) {
                    String singerName = recResult.getSinger().getName();
                    String singerId = String.valueOf(recResult.getSinger().getId());
                    BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.REC_MORE_CLICK)
                            .setFo("")
                            .setSvar1(""));
                    MyMusicUtils.openSingerPage(MyCloudPlayListFragment.this, singerName, singerId);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable th) {
                }
                handleMoreClick(view);
            }
        });
        this.refreshText.setOnClickListener(new View.OnClickListener() {

            // Asks for a new batch and re-arms exposure so the current range is reported again.
            public void handleRefreshClick(View v) {
                if (recPresenter != null) {
                    recPresenter.refresh();
                }
                visibleFlag = true;
                refreshVisibleRange(firstVisiblePos, lastVisiblePos);
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable th) {
                }
                handleRefreshClick(view);
            }
        });
        ((SkinBasicTransBtn) discoveryHeader.findViewById(R.id.ied)).setOnClickListener(new View.OnClickListener() {

            // Clears recLoading, removes the header from the list and records through MyMusicUtils
            // that it was closed.
            public void handleCloseClick(View view) {
                recLoading = false;
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.REC_CLOSE_CLICK)
                        .setFo("")
                        .setSvar1(MyMusicUtils.getTraceValue(recResult)));
                getRecyclerViewDelegate().removeHeaderView(discoveryHeader);
                MyMusicUtils.closeRec();
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable th) {
                }
                handleCloseClick(view);
            }
        });
        discoveryHeader.setVisibility(View.GONE);
        getRecyclerViewDelegate().removeAllHeaders();
        getRecyclerViewDelegate().addHeaderView(discoveryHeader);
    }

    final void updateAdapterHeader() {
        if (playlistAdapter != null) {
            if (playlistAdapter.hasFavoritePlaylist()) {
                playlistAdapter.isCloudOpen();
            } else {
                playlistAdapter.isSelfBuiltOpen();
            }
        }
        if (discoveryHeader != null) {
            View headerEmptyView = discoveryEmptyView;
        }
    }

    /**
     * Makes the grid at least two item-rows tall and never shrinks it; an item height of 150
     * raises a shorter grid to 300. It needs the grid built by addRecHeader.
     */
    public void onEventMainThread(RecItemHeightEvent event) {
        if (DebugLog.enabled) {
            DebugLog.debug("", "height : " + event.getHeight());
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) discoveryRecycler.getLayoutParams();
        if (params.height < event.getHeight() * 2) {
            params.height = event.getHeight() * 2;
            discoveryRecycler.setLayoutParams(params);
        }

    }

    /**
     * Lets the adapter refresh its rows.
     */
    public void onEventMainThread(ListRefreshEvent event) {
        playlistAdapter.notifyDataChanged();
    }

    /**
     * Type 1 pages name the singer in both texts, type 0 pages use the default title and more
     * text, and other types keep the previous texts. The header is visible only while
     * recommendations are enabled, and the refresh button appears only when slot is above 1, so
     * slot 1 hides it and slot 2 shows it.
     */
    private void bindRecHeader(MyMusicUtils.ListPageInfo pageInfo, int slot) {
        if (pageInfo.getType() == 1) {
            String singerName = pageInfo.getSinger().getName();
            recTipsText.setText(getString(com.zaltatro.common.R.string.kg_local_rec_discovery_album_tips, singerName));
            discoveryMoreText.setText(getString(com.zaltatro.common.R.string.kg_local_rec_discovery_album_more, singerName));
            discoveryMoreText.setEndText("");
        } else if (pageInfo.getType() == 0) {
            recTipsText.setText("你可能感兴趣的歌单");
            discoveryMoreText.setText(getString(com.zaltatro.common.R.string.kg_local_rec_discovery_def_more));
        }
        discoveryHeader.setVisibility(AudioEffectPreferences.getInstance().isPlaylistRecEnabled() ? View.VISIBLE : View.GONE);
        refreshText.setVisibility(slot <= 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * When the fragment becomes hidden, exposure is re-armed so the next visible period reports
     * again; the report here needs visibleToUser, so it does nothing while hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            visibleFlag = true;
        }
        refreshVisibleRange(firstVisiblePos, lastVisiblePos);
    }

    /**
     * Redraws the grid so its cells match the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onSpecialsReady();
    }

    /**
     * Reports grid exposure only while recommendations are active, the user can see the page, the
     * adapter and grid have content, and the last visible position has reached the playlist
     * adapter's count. With 10 playlist rows, last 10 reports and last 9 does not. The grid's own
     * visible range is reported and exposure is then disarmed.
     */
    private void refreshVisibleRange(int first, int last) {
        if (DebugLog.enabled) {
            DebugLog.debug("", "" + first + ", last:" + last + ", count:" + (playlistAdapter == null ? 0 : playlistAdapter.getCount()));
        }
        if (DebugLog.enabled) {
            DebugLog.debug("", " hasrec ： " + recLoading + ", visible:" + visibleToUser + "" + visibleFlag + " local：" + (discoveryAdapter == null ? -1 : discoveryAdapter.getSize()));
        }
        if (recLoading && visibleToUser && playlistAdapter != null && playlistAdapter.getCount() <= last
                && discoveryAdapter != null && discoveryAdapter.getSize() > 0) {
            if (DebugLog.enabled) {
                DebugLog.debug("", "needbi：");
            }
            int[] lastAndFirst = PlaylistStatHelper.getVisibleRange(discoveryRecycler, true);
            discoveryAdapter.reportExposure(lastAndFirst[0], lastAndFirst[1]);
            this.visibleFlag = false;
        }
    }

    /**
     * Any playlist change, reload, edit or sync event simply re-reads the data through the
     * presenter.
     */
    public void onEventMainThread(PlaylistChangedEvent event) {
        presenter.refresh();
    }

    public void onEventMainThread(PlaylistReloadEvent event) {
        presenter.refresh();
    }

    public void onEventMainThread(PlaylistEditEvent event) {
        presenter.refresh();
    }

    public void onEventMainThread(PlaylistSyncEvent event) {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /**
     * These view callbacks do nothing here; isEditMode and isSearching always return false.
     */
    @Override
    public void onTabChanged(int resId) {
    }

    @Override
    public void onSyncStateChanged(CloudPlaylistHelper.CloudPlaylistSync sync) {

    }

    @Override
    public void onEditStart() {
    }

    @Override
    public void onEditFinish() {
    }

    @Override
    public boolean isEditMode() {
        return false;
    }

    @Override
    public boolean isSearching() {
        return false;
    }

    @Override
    public void onListRefresh() {

    }

    @Override
    public void onHeaderRefresh() {

    }

    @Override
    public int getThisPage() {
        // Fixed page number 22 for this page.
        return 22;
    }

    @Override
    public int getListType() {
        return -1;
    }

    /**
     * Registered on the login prompt and the search button; collects the click safely, then
     * dispatches by id.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable th) {
        }
        onViewClick(v);
    }

    @Override
    public Playlist getSelectedPlaylist() {
        return selectedPlaylist;
    }

    @Override
    public String getFolderName() {
        return folderName;
    }

    /**
     * Refreshes only for pages whose size is 1.
     */
    public void onEventMainThread(CloudSongPage event) {
        if (event.getPageSize() == 1) {
            presenter.refresh();
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        playlistAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the playlist under the last menu position when one exists, and the base class value
     * otherwise.
     */
    @Override
    public long getCloudPlaylistId() {
        if (selectedIndex >= 0 && playlistAdapter != null) {
            Playlist playlist = playlistAdapter.getPlaylistAt(selectedIndex);
            if (playlist != null) {
                return playlist.getListId();
            }
        }

        return super.getCloudPlaylistId();
    }

    /**
     * When the event is not a selection, its index becomes the span count and the list is reloaded
     * and redrawn.
     */
    public void onEventMainThread(SplitModeEvent selection) {
        if (!selection.isSelected()) {
            playlistAdapter.setSpanCount(selection.getIndex());
            presenter.refresh();
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only disabled-status events update the stored split dialog, with their level and total.
     */
    public void onEventMainThread(SplitStatusEvent status) {
        if (status.isEnabled()) {
            return;
        }

        PlaylistActions.updateSplitDialog(splitDialog, status.getLevel(), status.getTotal());
    }

    /**
     * Builds the loading handle tied to this fragment; onSyncSuccess, onLoadFailed and
     * onDestroyView then work on it.
     */
    private void createLoadingInfo() {
        loadingHandle = LoadReporter.newBuilder().setFragment(this).build();
    }
}
