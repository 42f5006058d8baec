/*
 * The fragment shows one recycler list that mixes the user's playlists, subscribed programs,
 * recommended playlists, mini apps and followed-artist rows, and it acts as the view for four
 * presenters that call back into its methods. The playlist and program presenters are built in the
 * constructor, and the recommendation and follow-artist presenters in onCreateView. onViewCreated
 * wires the recycler delegate and the exposure tracker, and onActivityCreated finds the views,
 * builds the adapter, registers on the EventBus and starts the first load, in that order. Row
 * taps, overflow-menu actions and scroll events lead to play, share, delete, rename, detail or
 * exposure-report paths, while bus events from elsewhere trigger presenter refreshes or adapter
 * updates. The viewReady flag keeps view methods inert until initViews has run, and onDestroyView
 * stops the delete pipeline, unregisters from the bus and releases the presenters.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistChangedEvent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.dialog.CloudPlaylistGuideDialog;
import com.zaltatro.android.app.dialog.BatchDialog;
import com.zaltatro.android.app.dialog.confirmdialog.PopupMenuFactory;
import com.zaltatro.android.mymusic.event.PcEntranceEvent;
import com.zaltatro.android.app.helper.PlaylistTabHelper;
import com.zaltatro.android.app.minelist.CloudPlaylistDialogEvent;
import com.zaltatro.android.app.minelist.FollowArtistContract;
import com.zaltatro.android.app.minelist.FollowArtistViewHolder;
import com.zaltatro.android.app.minelist.ItemHolder;
import com.zaltatro.android.app.minelist.MineListAdapter;
import com.zaltatro.android.app.minelist.MineListStateManager;
import com.zaltatro.android.app.minelist.followartist.FollowArtistPresenter;
import com.zaltatro.android.app.minelist.playlistrec.PlayListRecManager;
import com.zaltatro.android.app.minelist.playlistrec.PlaylistRecData;
import com.zaltatro.android.app.minelist.playlistrec.PlaylistRecPresenter;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator2;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.FavAudioSubFragmentBase;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.mymusic.event.PlaylistShownEvent;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.AddMusicToPlaylistMainFragment;
import com.zaltatro.android.mymusic.playlist.airec.contract.AiRecContract;
import com.zaltatro.android.userCenter.newest.event.PlaylistEditEvent;
import com.zaltatro.android.mymusic.playlist.event.AiRecPlaylistEvent;
import com.zaltatro.android.mymusic.playlist.event.CloudSyncEvent;
import com.zaltatro.android.mymusic.playlist.event.MediaItemChangeEvent;
import com.zaltatro.android.mymusic.playlist.event.PlaylistGuideEvent;
import com.zaltatro.android.mymusic.playlist.event.PlaylistReloadEvent;
import com.zaltatro.android.mymusic.playlist.event.RecRefreshEvent;
import com.zaltatro.android.mymusic.playlist.event.ShowLoginGuideEvent;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.mymusic.program.event.ProgramSyncEvent;
import com.zaltatro.android.mymusic.program.presenter.ProgramListPresenter;
import com.zaltatro.android.mymusic.program.presenter.contract.ProgramContract;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.event.SpecialCancelEvent;
import com.zaltatro.android.netmusic.bills.special.superior.event.SpecialCollectedEvent;
import com.zaltatro.android.netmusic.bills.special.superior.event.SpecialDeleteEvent;
import com.zaltatro.android.netmusic.bills.special.superior.event.SpecialUpdateEvent;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureTracker;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.report.ExposureRecord;
import com.zaltatro.android.report.ExposureReporter;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.android.share.countersign.entity.CountersignParams;
import com.zaltatro.android.userCenter.event.UserLoginNotifyEvent;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.business.unicom.core.UnicomProxyManager;
import com.zaltatro.common.business.unicom.entity.UnicomNotifyEvent;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.popdialogs.ListPopDialog;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.events.MineListRefreshEvent;
import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.common.fxdialog.model.FollowRequestParams;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.EmptyUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.mymusic.cloudtool.PlaylistSyncHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncTask;
import com.zaltatro.framework.mymusic.cloudtool.ListTypeCode;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.ktv.android.event.KtvRefreshEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NavigationMyCloudPlayListFragment extends FavAudioSubFragmentBase
        implements View.OnClickListener, FollowArtistContract.FollowArtistView, AiRecContract.RecView, PlaylistContracts.PlaylistView, ProgramContract.ProgramView {

    public static WeakReference<View> cachedView;

    /**
     * Built in onCreateView, so onResume, onFragmentResume, the scroll path and the
     * AiRecPlaylistEvent handler all rely on the view having been created before they call it.
     */
    protected AiRecContract.RecPresenter airecPresenter;

    /**
     * The row whose overflow menu was last used; onMenuItemClick sets it before any branch runs,
     * each menu branch reads it, and getSelectedPlaylist hands it to the presenter.
     */
    private Playlist selectedPlaylist;
    /**
     * Derived from the selected playlist's list type in onMenuItemClick; it becomes a segment of
     * the trace path and is returned by getFolderName.
     */
    private String selectedPlaylistSource;
    /**
     * Becomes true the first time showListView gets past its viewReady guard.
     */
    public boolean dataLoaded;
    /** Set once the page has been shown to the user. */
    protected boolean fragmentVisible;
    /**
     * The Rx pipeline started by deletePlaylistWithFiles. It is unsubscribed before a new one
     * starts and again in onDestroyView, so a late result cannot open the confirm dialog on a
     * destroyed view.
     */
    private Subscription loadSubscription;
    /**
     * When true, openPlaylist adds the "isfromnav" key to the bundle of the playlist page it
     * opens.
     */
    private boolean fromNavigation;
    /**
     * A hint under the list; hideHintAndUpdate and hideBottomTip both null-check it before hiding
     * it.
     */
    TextView hintView;
    /**
     * Holds the R.id.ia7 dim layer. The guide dialog's R.id.bet button shows that layer, and
     * pause, fragment pause and a false CloudPlaylistDialogEvent hide it again.
     */
    protected View overlayView;
    /**
     * Created in initViews. Most callbacks null-check it, but the MineListRefreshEvent,
     * RecRefreshEvent and KtvRefreshEvent handlers, F, K and getAdapterCount use it directly and
     * so expect initViews to have run first.
     */
    protected MineListAdapter playlistAdapter;
    /**
     * Dismissed when the scroll state changes, when the fragment pauses and on a
     * PlaylistGuideEvent of type 2.
     */
    android.widget.PopupWindow popupDialog;
    /**
     * Kept so that a list passed to setMiniAppList before the adapter exists is not lost;
     * restoreMiniAppList replays it once initViews has built the adapter.
     */
    private List<MineMiniAppManager.MineMiniDataBean> miniAppList;
    /**
     * Built on the first showing and reused afterwards. Its click listener reaches back into this
     * field to dismiss it.
     */
    CloudPlaylistGuideDialog guideDialog;
    /**
     * Passed to the adapter's setEditMode when initViews builds the adapter.
     */
    protected boolean adapterFlag;
    /**
     * One-shot gate for the recommendation exposure reports. onResume, onFragmentResume and a
     * positive AiRecPlaylistEvent arm it, and reportVisibleRange clears it as soon as the
     * recommendation row is in range, so each arming yields at most one round of reports.
     */
    protected boolean needsTraceReport = false;
    /**
     * Set true in onResume and onFragmentResume; reportVisibleRange reports nothing while it is
     * false.
     */
    protected boolean visibleToUser = false;
    /**
     * True between onFragmentResume and onFragmentPause. showUpdateGuideDialog returns early
     * unless it is set.
     */
    protected boolean fragmentResumed = false;
    /**
     * Adapter position of the row whose menu was opened. deletePlaylistWithFiles and the R.id.cz4
     * branch re-read the playlist at this position instead of using selectedPlaylist.
     */
    private int selectedIndex = -1;
    /**
     * Set in onCreateView and cleared by whichever of showEmptyView or showListView runs first.
     */
    private boolean firstLoad = false;
    /**
     * Set as the last step of initViews. showLoadingView, showListView, showNoLoginState,
     * showError and part of refreshLoginState check it, because before that point the view fields
     * are still null.
     */
    private boolean viewReady = false;
    /**
     * Records that a guide dialog was requested. onFragmentResume retries showUpdateGuideDialog
     * while it is set, and the flag is cleared only when the dialog actually goes up.
     */
    private boolean pendingDialogShow = false;
    /**
     * refreshLoginState sets it when the stored expiry time is positive and earlier than the
     * current time; zero or a negative value leaves it false.
     */
    private boolean timeExpired = false;
    /**
     * Copied from the local playlist count in refreshLoginState and then rendered into countText
     * by hideLoadingView.
     */
    private int cloudCount = 0;
    /**
     * Set when showNoLoginState finds the login-guide-closed setting on and turns it off.
     */
    private boolean settingCleared = false;
    /**
     * When this is true, CloudSyncEvent instances whose d() is true are ignored.
     */
    private boolean syncInProgress = false;
    /**
     * showPlaylists removes any pending post of this runnable before posting it again 400 ms
     * later, so several quick refreshes leave a single pending run.
     */
    private Runnable refreshRunnable;
    /**
     * Built in the constructor with this view and the value 2, and released in onDestroyView.
     */
    public PlaylistContracts.PlaylistPresenter cloudPresenter;
    protected FollowArtistPresenter followArtistPresenter;
    /**
     * Built in onViewCreated with the list [1, 2] and the page's source path and key; the scroll
     * listener feeds it scroll states and visible ranges.
     */
    protected ExposureTracker recommendLoader;
    /**
     * Updated on every onScrolled together with lastVisiblePos; N replays reportVisibleRange with
     * the last stored pair.
     */
    private int firstVisiblePos;
    private int lastVisiblePos;
    /**
     * The R.id.arf login entry. showLoginEntryIfNeeded shows it, and the logged-in paths hide it.
     */
    protected View loginEntryView;
    private View topLoginView;
    private TextView loginTipText;
    private View cloudSyncView;
    private View syncButton;
    private View emptyHintView;
    private View pcEntranceView;
    private TextView countText;
    private View loadingView;
    private View errorView;
    /**
     * Dismissed in onDestroyView when it is still showing.
     */
    private ListPopDialog pendingDialog;
    /**
     * Mirrors the last value passed to setPcHeaderState. showListView and the PC entrance trace
     * paths read it.
     */
    private boolean entranceVisible;
    /**
     * Makes the PC entrance show-trace fire at most once per fragment instance, whether it fires
     * from showPcEntrance or from onFragmentShow.
     */
    private boolean entranceTraced;
    /**
     * Built and attached in the constructor; setPresenter can replace it, and onDestroyView
     * releases it.
     */
    protected ProgramContract.ProgramPresenterApi programPresenter;

    /**
     * The adapter's change listener. Each change calls the follow-artist presenter's a method with
     * FollowRequestParams.TYPE_GROUP_TWO_C, which needs followArtistPresenter from onCreateView.
     */
    class PlaylistRefreshCallback implements MineListAdapter.ChangeListener {
        @Override
        public void onChanged() {
            followArtistPresenter.a(FollowRequestParams.TYPE_GROUP_TWO_C);
        }
    }

    /**
     * Both presenters exist from construction onward, so callbacks that reach cloudPresenter or
     * programPresenter before onCreateView still find an object. The program presenter is attached
     * to this view here.
     */
    public NavigationMyCloudPlayListFragment() {
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        cloudPresenter = new CloudPlaylistPresenter(this, 2);
        programPresenter = new ProgramListPresenter();
        programPresenter.attachView(this);
    }

    @Override
    public int getThisPage() {
        return 22;
    }

    /**
     * Marks the coming load as the first one, builds the recommendation presenter with false and
     * the follow-artist presenter with the context, then inflates R.layout.ax_ without attaching
     * it to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        firstLoad = true;
        airecPresenter = new PlaylistRecPresenter(this, false);
        followArtistPresenter = new FollowArtistPresenter(getContext(), this);
        return inflater.inflate(R.layout.ax_, container, false);
    }

    /**
     * The recycler delegate is wired first. The exposure tracker is built afterwards, which works
     * because the scroll listener only reads recommendLoader when a scroll happens, after this
     * method has returned.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        ArrayList<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        recommendLoader = new ExposureTracker(list);
        recommendLoader.setSourcePath(getSourcePath());
        recommendLoader.setPageKey(String.valueOf(getPageKey()));
    }

    private void setupRecyclerView() {
        enableTitleDelegate();
        enableRecyclerViewDelegate(new RecyclerViewDelegate.Callback() {
            // Only playlist rows with a positive list id that are neither offline nor private get
            // a click trace and the selected mark. For any other item, including a null one, the
            // method returns without effect.
            @Override
            public void onPositionChanged(int position) {
                Object data = playlistAdapter.getItem(position);
                if (data == null || !(data instanceof Playlist)) {
                    return;
                }
                Playlist playlist = (Playlist) data;

                if (playlist.getListId() <= 0) {
                    return;
                }

                if (PlaylistActions.isOfflinePlaylist(playlist)
                        || PlaylistActions.isPrivatePlaylist(playlist)) {
                    return;
                }
                EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.PLAYLIST_CLICK);
                event.setSvar1("");
                event.setFt(playlist.getListType() == 0 ? "" : "");
                StatisticsReporter.report(event);

                if (playlistAdapter != null) {
                    playlistAdapter.setItemSelected(position, true);
                }

            }

            // Rows are ItemHolder objects. Type 4 carries a Playlist and opens it, type 5 carries
            // a Playlist whose payload is a LocalProgram and opens that program, and any other
            // type is ignored.
            @Override
            public void onItemClick(KGRecyclerView parent, View view, final int position, long id) {
                Object obj = playlistAdapter.getItem(position);
                if (obj == null) {
                    return;
                }
                ItemHolder itemHolder = (ItemHolder) obj;
                if (itemHolder.type == 4) {
                    Playlist list = (Playlist) itemHolder.data;
                    openPlaylist(list);
                } else if (itemHolder.type != 6 && itemHolder.type == 5) {
                    LocalProgram localProgram = (LocalProgram) ((Playlist) itemHolder.data).getPayload();
                    NavigationMyCloudPlayListFragment.this.openLocalProgram(localProgram);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            // The selection and its position are recorded before the switch so that the presenter
            // and deletePlaylistWithFiles can read them later. For example, a source path "/me"
            // with a playlist named "Road" gives "/me" + PLAYLIST + "/" + source + "/Road" as the
            // trace path.
            @Override
            public void onMenuItemClick(MenuItem item, final int position, final View anchorView) {
                selectedPlaylist = playlistAdapter.getPlaylist(position);
                if (selectedPlaylist == null) {
                    return;
                }
                selectedPlaylistSource = selectedPlaylist.getListType() == 0 ? "" : "";
                String mockPath = getSourcePath() + SourcePathTracer.PLAYLIST + "/" + selectedPlaylistSource + "/" + selectedPlaylist.getListName();
                selectedIndex = position;

                // Share metadata built for every menu item, although only the share branch passes
                // it on.
                final ExtendTrace extendTrace = new ExtendTrace();
                extendTrace.setSource(mockPath);
                extendTrace.setShareType(3);
                extendTrace.setSourceType(1);
                extendTrace.setFromType(1);
                switch (item.getItemId()) {
                    // A guest, meaning user id 0, renames the playlist locally. A logged-in user
                    // reports event 23 for the list type, goes to the playlist edit page and has
                    // the hint hidden.
                    case com.zaltatro.common.R.id.pop_rightmenu_rename:
                        if (UserPrefs.getUserId() == 0) {
                            CloudPlaylistManager2.getInstance().renameLocalPlaylist(getContext(), selectedPlaylist);
                        } else {
                            CloudSyncNotifier.getInstance().report(selectedPlaylist.getListType(), 23);
                            PlaylistActions.openPlaylistEdit(NavigationMyCloudPlayListFragment.this, selectedPlaylist);
                            hideHintAndUpdate();
                        }

                        break;
                    // Delete reports event 24 first. Guests delete straight away. Logged-in users
                    // must be in online mode, which otherwise shows the offline dialog, and
                    // SystemUtils.Q must pass, which otherwise shows the cannot-delete message.
                    case R.id.cz3:
                        CloudSyncNotifier.getInstance().report(selectedPlaylist.getListType(), 24);
                        if (UserPrefs.getUserId() == 0) {
                            deletePlaylistWithFiles();
                        } else {
                            if (!UserPrefs.isOnlineMode()) {
                                SystemUtils.showOfflineModeDialog(getContext());
                                return;
                            }
                            if (SystemUtils.Q(getContext())) {
                                deletePlaylistWithFiles();
                            } else {
                                showMessageRes(com.zaltatro.common.R.string.kg_mycloud_playlist_cant_delete);
                            }
                        }
                        break;
                    // An empty playlist only shows a message. Otherwise the click is traced, and
                    // the presenter's handleSheetAction runs once the insert-song animation from
                    // the anchor view ends.
                    case R.id.czj:
                        if (selectedPlaylist.getSongCount() <= 0) {
                            showMessage(getContext().getString(com.zaltatro.common.R.string.kg_my_cloud_playlist_activity_playlist_empty_message));
                            return;
                        }
                        ClickTraceTask.trace(EasyTraceEvent.PLAYLIST_MENU_CLICK, selectedPlaylistSource, mockPath);
                        ActionSheetHelper.animateInsertSong(getContext(), anchorView, new ActionSheetHelper.ActionSheetCallback() {
                            @Override
                            public void onAnimationEnd() {
                                cloudPresenter.handleSheetAction();
                            }
                        });
                        break;
                    // Share picks one of three paths. Own playlists that are neither collected nor
                    // droppable go through the countersign share, where a type-0 list names the
                    // current user's nickname, or the guest label when there is no valid user.
                    // Collected ones with collect type 2 use the album share, and the rest use the
                    // special share. Event 21 is reported after any of them.
                    case R.id.czr: {
                        if (EmptyUtil.isEmpty(selectedPlaylist)) {
                            showToast("歌单中还没有歌曲哦");
                            return;
                        }
                        Initiator initiator = Initiator.create(getPageKey());
                        String shareText = PlaylistActions.bindPlaylistCoverUrl(selectedPlaylist);
                        if (!selectedPlaylist.isCollected() && !PlaylistActions.isDroppablePlaylist(selectedPlaylist)) {
                            AbsBaseActivity context = getContext();
                            CountersignParams countersignRequest = new CountersignParams(selectedPlaylist.getCloudListId(), selectedPlaylist.getGlobalId(),
                                    selectedPlaylist.getListType(), selectedPlaylist.getUserName(), selectedPlaylist.getCreateUserId());
                            CountersignHelper.share(context, initiator, countersignRequest, ShareUtils.shareTypePlayListShareList(getActivity(), selectedPlaylist.getListName(), selectedPlaylist.getSizedUrl(0, false), null, UserPrefs.getUserId(), selectedPlaylist.getCloudListId(), selectedPlaylist.getGlobalId(),
                                    selectedPlaylist.isCollected(), getSourcePath(), selectedPlaylist.getListType(), selectedPlaylist.getListType() == 0 ?
                                            (!UserPrefs.hasValidUser() ?
                                                    getResources().getString(com.zaltatro.common.R.string.ku_user_name_guest) :
                                                    UserPrefs.getNickName()) :
                                            selectedPlaylist.getUserName(), extendTrace).setShareFrom("15").setShareListType("2"), null, selectedPlaylist.getIntro(), selectedPlaylist.getTags(), true
                            );
                        } else if (selectedPlaylist.getCollectType() == 2) {
                            CountersignHelper.shareAlbum(getContext(), initiator, selectedPlaylist.getSpecialId(),
                                    ShareUtils.shareAlbumShareList(getContext(), selectedPlaylist.getSpecialId(), selectedPlaylist.getListName(), selectedPlaylist.getUrl(0), "", selectedPlaylist.getUserName(), getSourcePath()), null);
                        } else {
                            CountersignHelper.shareSpecial(getContext(), initiator, selectedPlaylist.getSpecialId(), selectedPlaylist.getGlobalId(), ShareUtils.shareSpecialBillShareList(getActivity(), selectedPlaylist.getSpecialId(), selectedPlaylist.getGlobalId(), selectedPlaylist.getListName(), shareText, "", selectedPlaylist.getCreateUserId(), selectedPlaylist.getUserAvatar(), getSourcePath(), selectedPlaylist.getUserName(), "", true, extendTrace), null, getSourcePath());
                        }
                        CloudSyncNotifier.getInstance().report(selectedPlaylist.getListType(),
                                selectedPlaylist.getListName(), 21);
                        break;
                    }
                    // Opening the detail page is blocked when MusicFeeUtils reports the click as
                    // blocked or when SystemUtils.Q fails. The cloud playlist id is stored before
                    // the presenter opens the playlist.
                    case R.id.cz4: {
                        if (MusicFeeUtils.isClickBlocked()) {
                            return;
                        }
                        if (!SystemUtils.Q(getApplicationContext())) {
                            showMessageRes(R.string.c2a);
                            return;
                        }
                        Playlist aa = playlistAdapter.getPlaylist(selectedIndex);

                        if (EmptyUtil.isEmpty(aa)) {
                            showToast("歌单中还没有歌曲哦");
                            return;
                        }
                        // All three branches compare against the list name or type; their result
                        // is sent as the Fo value of the detail-click trace.
                        String foValue = "";
                        if ("".equals(aa.getListName())) {
                            foValue = "";
                        } else if ("".equals(aa.getListName())) {
                            foValue = "";
                        } else if (aa.getListType() != 0) {
                            foValue = "";
                        }

                        setCloudPlaylistId(aa.getListId());
                        cloudPresenter.openPlaylist(
                                NavigationMyCloudPlayListFragment.this,
                                getArguments(),
                                mockPath,
                                aa);
                        StatisticsReporter.report(
                                new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PLAYLIST_DETAIL_CLICK).setFo(foValue));
                        break;
                    }
                    // The songs are loaded synchronously from PlaylistSongDao, tagged with the
                    // playlist trace path, and mapped one-to-one into a KGMusic array; playAll
                    // then starts at index 0. A null or empty song list plays nothing and gives no
                    // message.
                    case com.zaltatro.common.R.id.pop_rightmenu_play: {
                        if (selectedPlaylist.getSongCount() <= 0) {

                            showMessage(getContext().getString(com.zaltatro.common.R.string.kg_my_cloud_playlist_activity_playlist_empty_message));
                            return;
                        }

                        Initiator initiator = Initiator.create(getPageKey());
                        List<CloudMusicItem> musics = PlaylistSongDao.getSongs(selectedPlaylist.getListId(),
                                SourcePathTracer.PLAYLIST + "/" + selectedPlaylistSource + "/" + selectedPlaylist.getListName());
                        if (musics != null && musics.size() > 0) {
                            KGMusic[] musics2 = new KGMusic[musics.size()];
                            for (int i = 0; i < musics.size(); i++) {
                                musics2[i] = musics.get(i).getKgMusic();
                            }
                            PlaybackServiceUtil.playAll(getContext(), musics2, 0, -1L, initiator, getContext().getMusicFeesDelegate());
                        }
                        break;
                    }
                    // Opens the add-music page with the playlist's bundle and hides the hint.
                    case com.zaltatro.common.R.id.pop_rightmenu_addsong:
                        startFragment(AddMusicToPlaylistMainFragment.class,
                                PlaylistActions.buildPlaylistBundle(selectedPlaylist));
                        hideHintAndUpdate();
                        break;
                    // Traces the post click and opens the post editor for the selected playlist
                    // with no extra data.
                    case com.zaltatro.common.R.id.pop_menu_play_list_post:
                        StatisticsReporter.report(EasyTraceTask.create(getContext(), EasyTraceEvent.PLAYLIST_POST_CLICK, "自建歌单菜单列表").setFo(""));
                        PlaylistActions.startPostEdit(NavigationMyCloudPlayListFragment.this, selectedPlaylist, null);
                        break;
                    default:
                        break;
                }

            }
        });
        // The delegate is enabled before the scroll listener is added, and initDelegates runs only
        // after both callbacks are in place.
        getRecyclerViewDelegate().setEnabled(true);
        getRecyclerViewDelegate().getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                NavigationMyCloudPlayListFragment.this.recommendLoader.sendRecyclerScrollState(playlistAdapter, newState);
                if (NavigationMyCloudPlayListFragment.this.popupDialog != null) {
                    NavigationMyCloudPlayListFragment.this.popupDialog.dismiss();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final LinearLayoutManager mLayoutManager = ((KGRecyclerView) recyclerView).getLinearLayoutManager();
                firstVisiblePos = mLayoutManager.findFirstVisibleItemPosition();
                lastVisiblePos = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                if (DebugLog.e) {
                    DebugLog.b("", "first: " + firstVisiblePos + ", last:"
                            + lastVisiblePos + "" + NavigationMyCloudPlayListFragment.this.playlistAdapter.findRecommendIndex());
                }
                reportVisibleRange(firstVisiblePos, lastVisiblePos);
                recommendLoader.sendRecyclerExposure(playlistAdapter, firstVisiblePos,
                        lastVisiblePos - firstVisiblePos, totalItemCount);
            }

        });

        initDelegates();
    }

    /**
     * Coming back to the screen re-arms the exposure report, and the recommendation presenter's a
     * method is called with false and 6.
     */
    @Override
    public void onResume() {
        super.onResume();
        visibleToUser = true;
        needsTraceReport = true;

        airecPresenter.a(false, 6);

    }

    /**
     * The recommendation row counts as visible when findRecommendIndex() + 1 lies between first
     * and last inclusive. With an index of 4 and a range of 2 to 6, position 5 is in range, so the
     * row is marked shown, and the full round of reports runs only if needsTraceReport is still
     * set. An index of -1 or an empty adapter skips everything.
     */
    private void reportVisibleRange(int first, int last) {

        if (DebugLog.e) {
            DebugLog.b("", "visi:" + visibleToUser + ""
                    + (getAdapterCount() > 0) + ",pos "
                    + (playlistAdapter.findRecommendIndex() > -1) + "," + (playlistAdapter.findRecommendIndex())
                    + ",first:" + first + ",last:" + last);
        }

        if (visibleToUser && getAdapterCount() > 0 && playlistAdapter.findRecommendIndex() > -1) {
            if (playlistAdapter.findRecommendIndex() + 1 >= first && playlistAdapter.findRecommendIndex() + 1 <= last) {
                PlayListRecManager.getInstance().markShowed(playlistAdapter.getRecommendVaildId(), System.currentTimeMillis());

                if (needsTraceReport) {
                    airecPresenter.d();

                    airecPresenter.a(playlistAdapter.getRecommendVaildId());

                    StatisticsReporter.report(
                            new EasyTraceTask(EasyTraceKeys.PLAYLIST_RECOMMEND_EXPOSE).setSvar1("1")
                    );

                    EasyTraceEvent event = new EasyTraceEvent(12086, "我首页-推荐歌单", "", "");

                    //歌单曝光数据上报
                    ExposureReporter.a().a(new ExposureRecord.Entry(((int) playlistAdapter.getRecommendSongId()), playlistAdapter.getRecommendSongName(), playlistAdapter.getRecommendSongExtra()));

                    StatisticsReporter.report(new EasyTraceTask(event).setSvar1(playlistAdapter.getRecommendSongName()));
                }
                // Cleared on every in-range pass, even one where the flag was already false, so
                // further scrolling does not report again until something re-arms it.
                needsTraceReport = false;

            }
        }
    }

    /**
     * Order matters here. initViews must run before EventBus registration so that main-thread
     * handlers find the views and the adapter, and loadIfNeeded runs last because its
     * showLoadingView call depends on viewReady.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.kg_navigation_cloud_playlist);
        getTitleDelegate().setBackVisible(false);
        cloudPresenter.resume();
        initViews();
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        EventBus.getDefault().register(this);
        loadIfNeeded();

    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
    }

    /**
     * Besides marking the page resumed and re-arming exposure, this retries a guide dialog that an
     * earlier CloudPlaylistDialogEvent could not show because the page was not resumed then.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        fragmentResumed = true;
        MineListStateManager.a().a(true);
        if (DebugLog.e)
            DebugLog.f("NavigationMyCloudPlayListFragment", "onFragmentResume");
        needsTraceReport = true;
        visibleToUser = true;
        airecPresenter.a(false, 9);
        if (pendingDialogShow) {
            showUpdateGuideDialog();
        }
    }

    /**
     * Pausing closes the popup, hides the dim layer and collapses the followed-artist header
     * through E, so none of them is left open when the page comes back.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        fragmentResumed = false;
        MineListStateManager.a().a(false);
        if (popupDialog != null) {
            popupDialog.dismiss();
        }

        if (overlayView != null) {
            View guideDimBg = overlayView.findViewById(R.id.ia7);
            guideDimBg.setVisibility(View.GONE);
        }
        E();
    }

    /**
     * Repeats the state reset of onFragmentPause, except the popup dismissal, for the
     * activity-level pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        MineListStateManager.a().a(false);
        E();
        if (overlayView != null) {
            View guideDimBg = overlayView.findViewById(R.id.ia7);
            guideDimBg.setVisibility(View.GONE);
        }
    }

    /**
     * The delete pipeline is cancelled before the bus is unregistered and the presenters are
     * released, so no queued result runs against views that are being torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
        cloudPresenter.release();
        programPresenter.release();
        if (recommendLoader != null) {
            recommendLoader.release();
        }
    }

    /**
     * Finds the header views, builds the adapter and hooks up its callbacks, then sets header
     * visibility from whether a valid user exists. It ends by setting viewReady, which opens the
     * guarded view methods.
     */
    private void initViews() {

        topLoginView = findViewById(R.id.a1t);
        topLoginView.setOnClickListener(this);
        loginEntryView = getView().findViewById(R.id.arf);
        loginEntryView.setOnClickListener(this);
        loginTipText = (TextView) findViewById(R.id.cjs);
        loginTipText.setText(getString(com.zaltatro.common.R.string.kg_my_playlist_no_login_tip));
        cloudSyncView = getView().findViewById(R.id.a1u);
        syncButton = getView().findViewById(R.id.i_b);
        emptyHintView = getView().findViewById(R.id.bot);
        countText = (TextView) getView().findViewById(R.id.ars);
        pcEntranceView = getView().findViewById(R.id.cme);

        loadingView = findViewById(R.id.c6p);
        errorView = findViewById(R.id.a1v);
        playlistAdapter = new MineListAdapter(this);
        // The adapter gets the recycler view both before and after it is set on the delegate.
        playlistAdapter.setRecyclerView(getRecyclerViewDelegate().getRecyclerView());
        playlistAdapter.setCallback(new PlaylistRefreshCallback());
        playlistAdapter.setListener(new PlaylistItemCallback());
        playlistAdapter.setEditMode(adapterFlag);
        // Applies mini-app data that arrived before the adapter existed.
        restoreMiniAppList();
        cloudSyncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The data collector call is wrapped in a catch-all, so a failure there can never stop the
        // sync that follows.
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    DataCollector.a().a(view);
                } catch (Throwable throwable) {
                }

                startCloudSync(view);
            }

            // Passes false and true to refreshPlaylists. Success shows the update-finished toast
            // and failure shows a message; the start and error callbacks do nothing.
            public void startCloudSync(View view) {
                CloudPlaylistHelper.refreshPlaylists(new CloudPlaylistHelper.CloudPlaylistSync() {
                    @Override
                    public void onSyncStart() {
                    }

                    @Override
                    public void onSyncFinish(boolean success, String err) {
                        if (success) {
                            onCloudSyncStart(true,
                                    com.zaltatro.common.R.string.kg_cloud_music_updat_finish,
                                    -1);
                        } else {
                            showMessage("");
                        }
                    }

                    @Override
                    public void onSyncError() {
                    }
                }, false, true);
            }
        });

        // The header views below are shown for a valid user and hidden for a guest; the empty hint
        // and the login entry start hidden in both cases.
        getRecyclerViewDelegate().setAdapter(playlistAdapter);
        playlistAdapter.setRecyclerView(getRecyclerViewDelegate().getRecyclerView());

        if (!UserPrefs.hasValidUser()) {
            cloudSyncView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
            pcEntranceView.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            loginEntryView.setVisibility(View.GONE);
        } else {
            cloudSyncView.setVisibility(View.VISIBLE);
            emptyHintView.setVisibility(View.GONE);
            updatePcEntranceView();
            countText.setVisibility(View.VISIBLE);
            loginEntryView.setVisibility(View.GONE);
        }
        viewReady = true;
    }

    /**
     * A login change re-binds every row so login-dependent parts of the rows redraw.
     */
    public void onEventMainThread(UserLoginNotifyEvent userLoginNotifyEvent) {
        if (playlistAdapter != null) {
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The hint is hidden and the footer updated only when event.a() is false and event.b() is
     * true.
     */
    public void onEventMainThread(CloudSyncEvent event) {
        if (event.d() && this.syncInProgress) {
            return;
        }
        if (!event.a() && event.b()) {
            hideHintAndUpdate();
        }
    }

    /**
     * A true flag in the event marks the dialog as pending and tries to show it now; a false flag
     * only hides the dim layer.
     */
    public void onEventMainThread(CloudPlaylistDialogEvent updateCloudPlaylistDialogEvent) {

        if (updateCloudPlaylistDialogEvent.a) {
            pendingDialogShow = true;
            showUpdateGuideDialog();
        } else {
            if (overlayView != null) {
                View guideDimBg = overlayView.findViewById(R.id.ia7);
                guideDimBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks run in order: a dialog already showing, no valid user, page not resumed, and main tab
     * index not 2 each return early, leaving pendingDialogShow as it was so onFragmentResume can
     * retry. The dialog then shows only if it has never been marked shown and the start count is
     * at least 3. The shown mark is saved before show, so later calls skip it.
     */
    private void showUpdateGuideDialog() {

        if (guideDialog != null && guideDialog.isShowing()) {
            return;
        }

        if (!UserPrefs.hasValidUser()) {
            return;
        }

        boolean hasShowedDialog = PreferenceManager2.a().isCloudPlaylistGuideShown();
        DebugLog.d("", "hasShowedDialog :" + hasShowedDialog + " isFragmentResume :" + fragmentResumed
                + " **当前已启动日期：" + PreferenceManager2.a().getStartCount());

        if (!fragmentResumed) {
            return;
        }
        if (getDelegate().getMainContainer().getCurrentTabIndex() != 2) {
            // 假如fragment状态不对，就不出弹窗了
            return;
        }

        if (!hasShowedDialog && PreferenceManager2.a().getStartCount() >= 3) {
            pendingDialogShow = false;
            PreferenceManager2.a().setCloudPlaylistGuideShown(true);
            if (guideDialog == null) {
                guideDialog = new CloudPlaylistGuideDialog(getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            DataCollector.a().a(v);
                        } catch (Throwable throwable) {
                        }

                        onDialogButtonClick(v);
                    }

                    // Button R.id.hm2 closes the dialog and opens the import menu with the values
                    // 3 and false; R.id.bet closes it and shows the dim layer, which hides itself
                    // on the next tap.
                    private void onDialogButtonClick(View v) {
                        int id = v.getId();
                        if (id == R.id.hm2) {
                            guideDialog.dismiss();
                            PlaylistActions.showImportMenu(getHostFragment(), 3, false);
                        } else if (id == R.id.bet) {
                            guideDialog.dismiss();

                            if (overlayView != null) {
                                final View guideDimBg = overlayView.findViewById(R.id.ia7);
                                guideDimBg.setVisibility(View.VISIBLE);
                                guideDimBg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        try {
                                            DataCollector.a().a(v);
                                        } catch (Throwable throwable) {
                                        }

                                        hideView(v);
                                    }

                                    private void hideView(View v) {
                                        guideDimBg.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }

                });
            }
            guideDialog.show();
        }
    }

    /**
     * Type 1 calls onPlaylistChanged and type 2 closes the popup; other types are ignored.
     */
    public void onEventMainThread(PlaylistGuideEvent event) {
        switch (event.type) {
            case 1: {
                onPlaylistChanged();
            }
            break;
            case 2:
                if (popupDialog != null) {
                    popupDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public Playlist getSelectedPlaylist() {
        return this.selectedPlaylist;
    }

    @Override
    public String getFolderName() {
        return this.selectedPlaylistSource;
    }

    /**
     * A skin change redraws the adapter's rows.
     */
    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (playlistAdapter != null) {
            playlistAdapter.notifyChanged();
        }
    }

    /**
     * Deletes the playlist at selectedIndex together with its local files. The song lookup runs on
     * the io scheduler behind a progress dialog, and the confirm dialog runs back on the main
     * thread. A null playlist returns before any dialog appears, and a previous lookup still
     * running is cancelled first.
     */
    private void deletePlaylistWithFiles() {
        final Playlist playlist = playlistAdapter.getPlaylist(selectedIndex);
        if (playlist == null) {
            return;
        }

        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }

        getContext().showProgressDialog();

        loadSubscription = Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, long[]>() {
                    @Override
                    public long[] call(String s) {
                        List<CloudMusicItem> datas = PlaylistSongDao.getPlaylistSongs(playlist.getListId(), getSourcePath());
                        ArrayList<String> files = new ArrayList<>();
                        ArrayList<Long> mediaIds = new ArrayList<>();
                        // Each song gives one key. When its own path is empty it falls back to its
                        // music's file path, using the music's local id when that is positive and
                        // the path otherwise. When its own path is set, it uses its media id when
                        // positive and the path otherwise. Songs with neither a path nor a music
                        // file path contribute nothing.
                        for (CloudMusicItem item : datas) {
                            if (item == null) {
                                continue;
                            }

                            if (TextUtils.isEmpty(item.getPath())) {
                                if (item.getMusic() != null
                                        && !TextUtils.isEmpty(item.getMusic().getFilePath())) {
                                    if (item.getMusic().getLocalId() > 0) {
                                        mediaIds.add(item.getMusic().getLocalId());
                                    } else {
                                        files.add(item.getMusic().getFilePath());
                                    }
                                }
                            } else {
                                if (item.getMediaId() > 0) {
                                    mediaIds.add(item.getMediaId());
                                } else {
                                    files.add(item.getPath());
                                }
                            }
                        }

                        // Local music rows are fetched by both paths and ids, so a song can be
                        // found either way. Only rows with a positive file id go into the result
                        // array, each tagged with the playlist name.
                        ArrayList<LocalMusic> musics = new ArrayList<LocalMusic>();
                        musics.addAll(LocalMusicDao.queryByFilePaths(files));
                        musics.addAll(LocalMusicDao.queryByFileIds(mediaIds));

                        ArrayList<Long> targetMediaIds = new ArrayList<>();
                        for (LocalMusic item : musics) {
                            if (item != null && item.getFileId() > 0) {
                                item.setListName("" + (playlist.getListType() == 0 ? "" : "") + playlist.getListName());
                                targetMediaIds.add((long) item.getFileId());
                            }
                        }

                        // The full array of found rows is stored in CommonStats under key 10057
                        // before the ids are returned.
                        CommonStats.getInstance().put(
                                10057, (Parcelable[]) musics.toArray(new LocalMusic[musics.size()]));
                        long[] results = new long[targetMediaIds.size()];
                        for (int i = 0; i < targetMediaIds.size(); i++) {
                            results[i] = targetMediaIds.get(i);
                        }
                        return results;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<long[]>() {
                    @Override
                    public void call(long[] mediaIds) {
                        getContext().dismissProgressDialog();
                        Intent param = new Intent();
                        param.putExtra(PopupMenuFactory.EXTRA_DELETE_KIND, playlist.getCollectType() == 2 ? "" : "");

                        param.putExtra("delete_from_type", 1);

                        // Opens the batch delete dialog for the collected file ids with the kind
                        // and source set in the intent. Only a confirm acts: it redraws the list,
                        // cancels the playlist favourite with a trace model, and removes the
                        // playlist from the recent list on a background thread.
                        KGSystemUtil.deleteLocalAudioByFileId(getContext(), mediaIds, 14,
                                "",
                                "" + playlist.getListName() + "",
                                "同时删除已下载的本地文件",
                                param, new BatchDialog() {
                                    @Override
                                    public void onConfirm(Intent intent) {
                                        if (playlist != null) {
                                            playlistAdapter.notifyDataSetChanged();
                                            CloudFavTraceModel traceModel = CloudFavTraceModel.create(
                                                    playlist.getListType() == 0 ? "" : "",
                                                    "" + (playlist.getListType() == 0 ? "" : "") + playlist.getListName(),
                                                    playlist.getCollectType() == 2 ?
                                                            "" : "",
                                                    DownloadTraceTypes.EasyTraceSourceType.ALl,
                                                    playlist.getSongCount(),
                                                    "");
                                            Initiator mCdi = Initiator.create(getPageKey());
                                            CloudPlaylistManager.getInstance().cancelFavPlaylist(getContext(), mCdi, playlist.getListId(), traceModel);
                                            BackgroundExecutor.getInstance().execute(new Runnable() {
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
                    // A failure in the lookup only closes the progress dialog and prints the stack
                    // trace; no message reaches the user.
                    @Override
                    public void call(Throwable throwable) {
                        getContext().dismissProgressDialog();
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * The adapter takes the presenter's current playlists and the delegate refreshes it. The
     * runnable post is pushed back to 400 ms after the latest call.
     */
    @Override
    public void showPlaylists() {
        if (playlistAdapter != null) {
            playlistAdapter.setPlaylists(this.cloudPresenter.getPlaylists());
            getRecyclerViewDelegate().refreshAdapter(playlistAdapter);
            getRecyclerViewDelegate().getRecyclerView().removeCallbacks(refreshRunnable);
            getRecyclerViewDelegate().getRecyclerView().postDelayed(refreshRunnable, 400);
        }
    }

    /**
     * Stored even while the adapter is null, so initViews can replay it later.
     */
    public void setMiniAppList(List<MineMiniAppManager.MineMiniDataBean> miniAppManager) {
        miniAppList = miniAppManager;
        if (playlistAdapter != null) {
            playlistAdapter.setMiniApps(miniAppManager);
        }

    }

    /**
     * Only a successful sync shows a toast, using the given message and icon.
     */
    @Override
    public void onCloudSyncStart(boolean success, int msgRes, int icon) {
        if (success) {
            showToastRes(msgRes, icon);
        }
    }

    /**
     * Runs on the UI thread because the presenter may report from another thread. The list is
     * shown and the progress dialog closed; the empty view appears when the presenter has no
     * playlists, and a failure toast shows only for a refresh by a logged-in user.
     */
    @Override
    public void onLoadFailed(final boolean refreshing) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showListView();
                getContext().dismissProgressDialog();
                q();
                if (cloudPresenter.getPlaylists() == null || cloudPresenter.getPlaylists().size() == 0) {
                    showEmptyView();
                }
                if (refreshing && UserPrefs.getUserId() > 0) {
                    showToastRes(
                            com.zaltatro.common.R.string.kg_get_cloud_list_fail,
                            R.drawable.doy);
                }
            }
        });


    }

    /**
     * On the UI thread: shows the list, resets the state, asks the presenter to refresh, then
     * closes the progress dialog.
     */
    @Override
    public void onSyncSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showListView();

                q();
                cloudPresenter.refresh();

                getContext().dismissProgressDialog();
            }
        });
    }

    /**
     * Runs resetNormalState directly on the main looper and posts it to the UI thread from any
     * other thread.
     */
    @Override
    public void q() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            resetNormalState();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetNormalState();
                }
            });
        }
    }

    public void resetNormalState() {
        logDebug("resetNormalStateOnUI");
    }

    class PlaylistItemCallback implements MineListAdapter.ItemSelectListener {

    }

    /**
     * R.id.wg and R.id.a1t create a new playlist for a valid user, with a callback that runs the
     * same cloud refresh as the sync button; without a valid user they open login. R.id.arf opens
     * login and traces the guide click, unless the login guide has been closed.
     */
    public void onViewClick(View v) {
        ClickTraceTask.traceClick(v.getId());

        switch (v.getId()) {
            case R.id.wg:
            case R.id.a1t: {
                if (UserPrefs.hasValidUser()) {
                    Initiator mCdi = Initiator.create(getPageKey());
                    ArrayList<Playlist> list = new ArrayList<Playlist>();
                    CloudPlaylistManager2.getInstance().createPlaylist(
                            getContext(),
                            this,
                            mCdi,
                            list,
                            getContext()
                                    .getString(
                                            com.zaltatro.common.R.string.kg_my_cloud_playlist_activity_new_playlist_success_message),
                            new ActionCallback() {
                                @Override
                                public void onAction() {
                                    onClick(null);
                                }

                                public void onClick(View view) {

                                    try {
                                        DataCollector.a().a(view);
                                    } catch (Throwable throwable) {
                                    }

                                    startCloudSync(view);
                                }

                                public void startCloudSync(View view) {
                                    CloudPlaylistHelper.refreshPlaylists(new CloudPlaylistHelper.CloudPlaylistSync() {
                                        @Override
                                        public void onSyncStart() {
                                        }

                                        @Override
                                        public void onSyncFinish(boolean success, String err) {
                                            if (success) {
                                                onCloudSyncStart(true,
                                                        com.zaltatro.common.R.string.kg_cloud_music_updat_finish,
                                                        -1);
                                            } else {
                                                showMessage("");
                                            }
                                        }

                                        @Override
                                        public void onSyncError() {
                                        }
                                    }, false, true);
                                }
                            }, null, 1,
                            new ListTypeCode(2),
                            "");
                } else {
                    NavigationUtils.startLoginFragment(getContext(), "");
                }
            }
            break;
            case R.id.arf:
                boolean cloudDatabaseCreated = SettingPreferences
                        .getInstance().isLoginGuideClosed();
                if (cloudDatabaseCreated) {
                    return;
                }
                KGSystemUtil.startLoginFragment(getContext(), false, "");
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                        EasyTraceEvent.LOGIN_GUIDE_CLICK));
                break;
        }
    }

    /**
     * Clears a pending presenter refresh when no sync task is running, hides the loading and error
     * views and keeps the list visible. It shows the sync header for user ids above 0, and for
     * guests the login entry if there are local playlists.
     */
    @Override
    public void showEmptyView() {
        if (firstLoad) {
            firstLoad = false;
        }

        if (!CloudSyncTask.running && cloudPresenter.isRefreshPending()) {
            cloudPresenter.setRefreshPending(false);
        }

        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
        if (errorView != null)
            errorView.setVisibility(View.GONE);
        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.VISIBLE);
        if (UserPrefs.getUserId() > 0) {
            loginEntryView.setVisibility(View.GONE);
            cloudSyncView.setVisibility(View.VISIBLE);
        } else {
            showLoginEntryIfNeeded();
            cloudSyncView.setVisibility(View.GONE);
        }

    }

    /**
     * Before initViews this does nothing. After it, the loading and error views are hidden and the
     * list kept visible, and guests may see the login entry.
     */
    @Override
    public void showLoadingView() {
        if (viewReady) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            getRecyclerViewDelegate().getRecyclerView().setVisibility(View.VISIBLE);
            if (UserPrefs.getUserId() > 0) {
                loginEntryView.setVisibility(View.GONE);
            } else {
                showLoginEntryIfNeeded();
            }
        }
    }

    /**
     * Returns before viewReady after calling SystemUtils.Q. On the first pass it asks the
     * presenter for local playlists, then marks the data loaded and posts PlaylistShownEvent.
     * Logged-in users get the sync header, the count and a PcEntranceEvent if the PC entrance is
     * on; guests get the sync header without the count or the PC entrance.
     */
    @Override
    public void showListView() {

        SystemUtils.Q(KGApplication.getContext());

        if (!viewReady) {
            return;
        }

        if (!CloudSyncTask.running && cloudPresenter.isRefreshPending()) {
            cloudPresenter.setRefreshPending(false);
        }

        if (firstLoad) {
            firstLoad = false;
        }

        if (!listInitialized && cloudPresenter != null) {
            cloudPresenter.loadLocalPlaylists();
        }
        listInitialized = true;
        dataLoaded = true;
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        EventBus.getDefault().post(new PlaylistShownEvent());
        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.VISIBLE);
        if (UserPrefs.getUserId() > 0) {
            loginEntryView.setVisibility(View.GONE);
            cloudSyncView.setVisibility(View.VISIBLE);
            updatePcEntranceView();
            countText.setVisibility(View.VISIBLE);
            emptyHintView.setVisibility(View.GONE);
            if (pcEntranceView != null && entranceVisible) {
                EventBus.getDefault().post(new PcEntranceEvent(true, UserPrefs.getValidUserId()));
            }
        } else {
            showLoginEntryIfNeeded();
            cloudSyncView.setVisibility(View.VISIBLE);
            pcEntranceView.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
            setPcHeaderState(false);
        }
    }

    void logDebug(String msg) {
        if (DebugLog.e) {
            DebugLog.d("alexCloudSync", "MyCloudPlayListFragment-->log," + msg);
        }
    }

    /**
     * Does nothing while the pager is scrolling, meaning the scroll state is not 0.
     */
    @Override
    public void refreshLoginState(int message) {

        if (getDelegate() != null && getDelegate().getPageScrollState() != 0) {
            return;
        }
        int playlistCount = KGPlayListDao.getLocalPlaylistCount();
        if (UserPrefs.getUserId() == 0) {
            DebugLog.d("", "current Fragment :" + getDelegate().getCurrentFragment());
            // A guest with no local playlists, who is not on FavMainFragment and has at most one
            // presenter playlist with a positive id, triggers a ShowLoginGuideEvent; otherwise the
            // logged-out state is shown. The presenter list is cloned before counting, which needs
            // getPlaylists to return an ArrayList.
            if (playlistCount <= 0
                    && !(getDelegate().getCurrentFragment() instanceof FavMainFragment)
                    && !hasMultipleCloudItems((ArrayList<Playlist>) cloudPresenter
                    .getPlaylists().clone())) {
                EventBus.getDefault().post(new ShowLoginGuideEvent());
            } else {
                showLoggedOutState();
            }

        } else {
            // For a logged-in user the login-guide-closed setting is reset, the views are updated
            // if they exist, the expiry is checked again, and the local playlist count is stored
            // and rendered.
            SettingPreferences.getInstance().setLoginGuideClosed(false);
            if (viewReady) {
                loginEntryView.setVisibility(View.GONE);
                countText.setVisibility(View.VISIBLE);
                updatePcEntranceView();
            }
            timeExpired = false;
            long expire = Long.parseLong(UserPrefs.getExpireTimeMillis());
            if (expire > 0) {
                if (expire < System.currentTimeMillis()) {
                    timeExpired = true;
                }
            }
            cloudCount = playlistCount;
            hideLoadingView();

        }
    }

    // True when more than one playlist has a positive list id
    private boolean hasMultipleCloudItems(ArrayList<Playlist> datas) {

        if (datas == null) {
            return false;
        }

        // Counting stops at the second positive id: ids 0, 5, 7 return true on 7, while ids 0, 5
        // return false.
        int count = 0;
        for (Playlist item : datas) {
            if (item.getListId() <= 0) {
                continue;
            }

            count++;
            if (count > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs showNoLoginState on the main looper directly and posts it otherwise.
     */
    @Override
    public void showLoggedOutState() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNoLoginState();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNoLoginState();
                }
            });
        }
    }

    /**
     * Hides the count and the PC entrance and posts a disabled PcEntranceEvent. If the
     * login-guide-closed setting was on, it is switched off and settingCleared records that.
     */
    public void showNoLoginState() {
        if (!viewReady) {
            return;
        }
        showLoginEntryIfNeeded();
        countText.setVisibility(View.GONE);
        pcEntranceView.setVisibility(View.GONE);
        setPcHeaderState(false);
        if (SettingPreferences.getInstance().isLoginGuideClosed()) {
            SettingPreferences.getInstance().setLoginGuideClosed(false);
            settingCleared = true;
        }
    }

    /**
     * Picks the no-login tip text depending on whether remote data exists.
     */
    @Override
    public void setLoginTip(boolean remote) {

        if (remote) {
            loginTipText.setText(com.zaltatro.common.R.string.kg_my_playlist_no_login_has_data);
        } else {
            loginTipText.setText(com.zaltatro.common.R.string.kg_my_playlist_no_login_no_data);
        }
    }

    @Override
    public PlaylistAdapterCallback getListAdapter() {
        return playlistAdapter;
    }

    private void showMessage(String str) {
        showToastMessage(str, -1);
    }

    private void showMessageRes(int msgRes) {
        showToastRes(msgRes, -1);
    }

    /**
     * With no context attached, no toast is shown at all.
     */
    @Override
    public void showToastRes(int msgRes, int icon) {
        if (getContext() != null)
            showToastMessage(getContext().getResources().getString(msgRes), icon);
    }

    @Override
    public int getListType() {
        return -1;
    }

    /**
     * Each call posts a PcEntranceEvent, even when the value has not changed.
     */
    @Override
    public void setPcHeaderState(boolean enable) {
        entranceVisible = enable;
        EventBus.getDefault().post(new PcEntranceEvent(entranceVisible, UserPrefs.getValidUserId()));
    }

    /**
     * Turns the PC entrance on, wires its click to the same cloud refresh as the sync button and
     * shows it. The show-trace fires only once, and only while the entrance is enabled and the
     * page is marked visible.
     */
    @Override
    public void showPcEntrance(ArrayList<DeviceInforsResult.DeviceSubEntity> list) {
        setPcHeaderState(true);
        pcEntranceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    DataCollector.a().a(view);
                } catch (Throwable throwable) {
                }

                startCloudSync(view);
            }

            public void startCloudSync(View view) {
                CloudPlaylistHelper.refreshPlaylists(new CloudPlaylistHelper.CloudPlaylistSync() {
                    @Override
                    public void onSyncStart() {
                    }

                    @Override
                    public void onSyncFinish(boolean success, String err) {
                        if (success) {
                            onCloudSyncStart(true,
                                    com.zaltatro.common.R.string.kg_cloud_music_updat_finish,
                                    -1);
                        } else {
                            showMessage("");
                        }
                    }

                    @Override
                    public void onSyncError() {
                    }
                }, false, true);
            }
        });
        pcEntranceView.setVisibility(View.VISIBLE);
        if (!entranceTraced && entranceVisible && fragmentVisible) {
            entranceTraced = true;
            DebugLog.d("", "send show entrance trace in add PCHeaderView");
            BackgroundServiceUtil.trace(
                    new EasyTraceTask(getContext(), EasyTraceEvent.PC_ENTRANCE_SHOW).setSource(""));
        }
    }

    @Override
    public void hidePcEntrance() {
        if (pcEntranceView != null) {
            pcEntranceView.setVisibility(View.GONE);
            setPcHeaderState(false);
        }
    }

    /**
     * The toast is always posted to the UI thread, so callers on any thread may use it.
     */
    private void showToastMessage(final String str, final int icon) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.showCustomIconToast(getContext(), icon, str, 0).show();
            }
        });
    }

    /**
     * Only ever shows the entry; callers that need it hidden set the visibility themselves.
     */
    protected void showLoginEntryIfNeeded() {
        if (!UserPrefs.hasValidUser() && cloudPresenter.hasLocalPlaylists()) {
            loginEntryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first call on a live fragment shows the loading state and starts a local load plus a
     * refresh. A call while the fragment is not alive returns before marking the list initialized,
     * so a later call can still start it.
     */
    @Override
    public void loadIfNeeded() {
        if (!isAlive()) {
            return;
        }
        if (!listInitialized) {
            showLoadingView();
            cloudPresenter.loadLocalPlaylists();
            cloudPresenter.refresh();
        }
        listInitialized = true;
    }

    /**
     * The condition groups as (type not 65530, 0 or 5) OR proxy on. Either way the count is
     * followed only by the separator. In the other case, a count above 2000 is shown alone, and
     * otherwise as count, separator, "2000", e.g. 150 with type 0 and no proxy gives "150" +
     * separator + "2000".
     */
    @Override
    public void hideLoadingView() {
        Spanned spanned;
        if (UserPrefs.getVipType() != 65530 &&
                UserPrefs.getVipType() != 0 &&
                UserPrefs.getVipType() != 5 || UnicomProxyManager.getInstance(getContext()).isProxyOn()) {
            spanned = Html.fromHtml(cloudCount + getContext().getString(com.zaltatro.common.R.string.kg_my_cloud_playlist_cloud_separator) + "");
        } else {
            if (cloudCount > 2000) {
                spanned = Html.fromHtml("" + cloudCount);
            } else {
                spanned = Html.fromHtml(cloudCount + getContext().getString(com.zaltatro.common.R.string.kg_my_cloud_playlist_cloud_separator) + "2000");
            }
        }
        if (countText != null)
            countText.setText(spanned);
    }

    private void updatePcEntranceView() {
    }

    @Override
    public void cC_() {
    }

    public void onPlaylistChanged() {
    }


    @Override
    public void cD_() {
        if (playlistAdapter != null) {
            playlistAdapter.notifyChanged();
        }
    }

    /**
     * Delivered on a background thread; the adapter renames the playlist with the event's id to
     * the event's name.
     */
    public void onEventBackgroundThread(MediaItemChangeEvent event) {
        if (playlistAdapter != null) {
            playlistAdapter.renamePlaylist(
                    event.getId(), event.getName());
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(UnicomNotifyEvent event) {
        if (DebugLog.e) {
            DebugLog.f("", "playlist--onevent");
        }
        // Only the "notify_refresh_listen_slide_fragment" action re-renders the count text.
        if ("notify_refresh_listen_slide_fragment".equals(event.getAction())) {

            hideLoadingView();
        }
    }

    @Override
    public void a(int updated) {
    }

    @Override
    public void onSyncStateChanged(CloudPlaylistHelper.CloudPlaylistSync callback) {
    }

    @Override
    public boolean isEditMode() {
        return false;
    }

    @Override
    public void onEditStart() {
    }

    @Override
    public void onSyncStateChanged(boolean syncing) {
    }

    @Override
    public void onEditFinish() {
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

    /**
     * Fires the PC entrance show-trace on the first show after the entrance was enabled, if
     * showPcEntrance has not already fired it.
     */
    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        if (!entranceTraced && entranceVisible) {
            entranceTraced = true;
            DebugLog.d("", "send show entrance trace in onFragmentShow");
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.PC_ENTRANCE_SHOW).setSource(""));
        }
    }

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
    }

    /**
     * Hides the hint if it is visible and tells the adapter to update its footer item with false.
     */
    private void hideHintAndUpdate() {

        if (hintView != null && hintView.getVisibility() == View.VISIBLE) {
            hintView.setVisibility(View.GONE);
        }

        playlistAdapter.ensureFooterItem(false);

    }

    /**
     * Called on the main thread; this handler uses the adapter without a null check.
     */
    public void onEventMainThread(MineListRefreshEvent event) {
        playlistAdapter.notifyDataChanged();
    }


    /**
     * The argument list is not used; the adapter takes the presenter's getPlaylists(true) result
     * instead and re-binds.
     */
    @Override
    public void showPrograms(List<LocalProgram> list) {
        if (playlistAdapter != null) {
            playlistAdapter.setSubscribedPlaylists(programPresenter.getPlaylists(true));
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes all subscribed program rows from the adapter and re-binds.
     */
    @Override
    public void F() {
        playlistAdapter.setSubscribedPlaylists(null);
        playlistAdapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(ProgramContract.ProgramPresenterApi presenter) {
        this.programPresenter = presenter;
    }

    public DelegateFragment getHostFragment() {
        return this;
    }

    /**
     * Programs are reloaded only after a successful sync of type 9.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ProgramSyncEvent event) {
        if (event.isSuccess() && event.getType() == 9) {
            this.programPresenter.loadPrograms();
        }
    }

    /**
     * Every program event except type 1 goes to the presenter.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ProgramEvent event) {
        if (event != null && event.type != 1) {
            this.programPresenter.onProgramEvent(event);
        }
    }

    /**
     * Requires network, which is checked with a toast, and a program id of 0 or more. A null
     * program, or a negative id, returns without opening anything.
     */
    private void openLocalProgram(LocalProgram p) {
        if (p == null) {
            return;
        }
        if (DisplayUtils.checkNetworkWithToast(getContext())) {
            if (p.getProgramId() < 0) {
                return;
            }

            EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.PLAYLIST_CLICK);
            event.setSvar1("");
            event.setFt("");
            StatisticsReporter.report(event);
            AudioBookNavigator2.openSubscribedProgram(getHostFragment(), p);
        }
    }

    /**
     * Reports the adapter's edit mode, and false while there is no adapter.
     */
    @Override
    public boolean J() {
        if (this.playlistAdapter == null) return false;
        return this.playlistAdapter.editMode;
    }

    /**
     * A null adapter drops the data. Otherwise the list is wrapped with type -7 and index 0,
     * whatever reason was passed.
     */
    @Override
    public void a(List<DiscoveryRecRequest.RecPlaylistItem> datas, int reason) {
        if (playlistAdapter == null) {
            return;
        }
        playlistAdapter.setRecommendData(buildRecommendData(datas, 0));
    }

    /**
     * Packs the recommendation list with the fixed type -7 and the given value as its index.
     */
    private PlaylistRecData buildRecommendData(List<DiscoveryRecRequest.RecPlaylistItem> datas, int reason) {
        PlaylistRecData data = new PlaylistRecData();
        data.setList(datas);
        data.setType(-7);
        data.setIndex(reason);
        return data;
    }

    @Override
    public void K() {
        // Removes the discovery rows from the adapter.
        playlistAdapter.clearDiscoveryItems();
    }

    /**
     * Needs the adapter; reportVisibleRange calls it on every scroll while the page is visible.
     */
    public long getAdapterCount() {
        return playlistAdapter.getItemCount();
    }


    /**
     * Re-runs the visibility check on the last scrolled range without waiting for a new scroll.
     */
    @Override
    public void N() {
        reportVisibleRange(firstVisiblePos, lastVisiblePos);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RecRefreshEvent event) {
        // When event.a() is true the user gets a toast and nothing is reset; otherwise the
        // adapter's discovery rows are reset.
        if (event.a()) {
            ToastUtils.show(getContext(), "刷新有点多，稍后再试试吧");
        } else {
            playlistAdapter.resetDiscoveryItems();
        }
    }

    /**
     * When event.a() is true the exposure report is re-armed. The cached "key_nav_ai_rec_playlist"
     * + user id entry is removed either when a() is true and b() is false, or when a() is false
     * and KGPlayListDao.i() contains event.d(). Then the presenter's a method is called with true
     * and 1.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(AiRecPlaylistEvent event) {
        if (event.a()) {
            needsTraceReport = true;
        }
        if (!event.b() && event.a()) {
            KeyValueStore.getInstance(KGApplication.getContext())
                    .remove("key_nav_ai_rec_playlist" + UserPrefs.getUserId());
        }
        if (!event.a() && KGPlayListDao.i().contains(event.d())) {
            KeyValueStore.getInstance(KGApplication.getContext())
                    .remove("key_nav_ai_rec_playlist" + UserPrefs.getUserId());
        }
        airecPresenter.a(true, 1);
    }

    /**
     * PlaylistChangedEvent, PlaylistReloadEvent and PlaylistEditEvent each make the presenter
     * refresh.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(PlaylistChangedEvent event) {
        cloudPresenter.refresh();
    }

    /**
     * The four special events arrive on a background thread and go straight to PlaylistActions.
     */
    @SuppressWarnings("unused")
    public void onEventBackgroundThread(SpecialCollectedEvent event) {
        PlaylistActions.a(event);
    }

    @SuppressWarnings("unused")
    public void onEventBackgroundThread(SpecialDeleteEvent event) {
        PlaylistActions.clearPlaylistFlag(event.b);
    }

    @SuppressWarnings("unused")
    public void onEventBackgroundThread(SpecialUpdateEvent event) {
        PlaylistActions.updatePlaylistInfo(event);
    }

    @SuppressWarnings("unused")
    public void onEventBackgroundThread(SpecialCancelEvent event) {
        PlaylistActions.a(event);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PlaylistReloadEvent event) {
        cloudPresenter.refresh();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PlaylistEditEvent event) {
        cloudPresenter.refresh();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(KtvRefreshEvent event) {
        // Discovery rows are reset only when event.a() is false.
        if (!event.a()) {
            playlistAdapter.resetDiscoveryItems();
        }

    }

    /**
     * A guest tapping an empty playlist is sent to login. Offline or private playlists get a
     * delete confirm instead of opening. Otherwise the click is traced, the playlist unchecked in
     * the presenter and APM timing "42127" started with the tab name.
     */
    private void openPlaylist(Playlist pl) {
        if (!UserPrefs.hasValidUser()) {
            if (pl.getSongCount() == 0) {
                KGSystemUtil.startLoginFragment(getContext(), "", "");
                return;
            }
        }

        if (PlaylistActions.isOfflinePlaylist(pl) || PlaylistActions
                .isPrivatePlaylist(pl)) {
            PlaylistActions.deletePlaylistWithConfirm(getContext(), pl, playlistAdapter,
                    getPageKey(), getSourcePath());
            return;
        }
        EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.PLAYLIST_CLICK);
        event.setSvar1("");
        event.setFt(pl.getListType() == 0 ? "" : "");
        StatisticsReporter.report(event);

        this.cloudPresenter.setPlaylistChecked(pl, false);
        ApmReporter.getInstance().startTiming("42127");
        ApmReporter.getInstance().putValue("42127", "tab", PlaylistTabHelper.getTabName(pl.getListType(), pl.getListName()));
        // Own playlists open MyCloudMusicListFragment with the new tag cleared. An edited one with
        // a version other than 0 and state 2 has its edited flag cleared first and a rename run
        // through the presenter.
        if (!pl.isCollected() && !PlaylistActions.isDroppablePlaylist(pl)) {
            Bundle args = PlaylistActions.buildPlaylistBundle(pl);
            if (fromNavigation) {
                args.putString("isfromnav", "");
            }
            pl.setShowNewTag(false);

            if (pl.isEdited()) {

                if (pl.getVersion() != 0
                        && pl.getState() == 2) {
                    pl.setEdited(false);
                    this.cloudPresenter.renamePlaylist(pl);
                }

            }
            this.startFragment(MyCloudMusicListFragment.class, args);
        } else {
            if (DebugLog.e)
                DebugLog.b("", "globalid: " + pl.getGlobalId());
            // Collected playlists of collect type 2 open the album page, and the rest open the
            // special page. A new tag is cleared afterwards and the presenter selects the
            // playlist.
            if (pl.getCollectType() == 2) {
                Bundle args = PlaylistActions.buildGuestListBundle(pl, (GuestSpecialListEntity) null);
                getArguments().putString("key_custom_identifier", "");
                this.startFragment(AlbumDetailFragment.class, args);
            } else {
                this.startFragment(SpecialDetailFragment.class, PlaylistActions.buildSpecialListBundleNoKey(2, false, pl));
            }
            if (pl.isShowNewTag()) {
                pl.setShowNewTag(false);
                cloudPresenter.selectPlaylist(pl);
            }
        }
    }

    @Override
    public PlaylistSyncHelper.SyncListener w() {
        return null;
    }

    /**
     * Passes the result and the rooms to the adapter with true, or does nothing without an
     * adapter.
     */
    @Override
    public void a(boolean isSuccess, List<FollowArtistRoomInfo> followArtistRooms) {
        if (playlistAdapter != null) {
            playlistAdapter.setFollowArtistData(isSuccess, followArtistRooms, true);
        }
    }

    /**
     * Passes the result with no rooms and false.
     */
    @Override
    public void f(boolean isSuccess) {
        if (playlistAdapter != null) {
            playlistAdapter.setFollowArtistData(isSuccess, null, false);
        }
    }

    protected void restoreMiniAppList() {
        if (miniAppList != null) {
            setMiniAppList(miniAppList);
        }
    }

    /**
     * Only a follow-artist header that is currently bound to a view holder can be collapsed; if it
     * is scrolled off screen or absent, nothing happens.
     */
    public void E() {
        if (this.playlistAdapter != null && this.playlistAdapter.getFollowItem() != null) {
            int followArtistHeadPos = this.playlistAdapter.getFollowPosition(false);
            if (followArtistHeadPos != -1) {
                if (this.getRecyclerViewDelegate() != null && this.getRecyclerViewDelegate().getRecyclerView() != null) {
                    RecyclerView.ViewHolder viewHolder = this.getRecyclerViewDelegate().getRecyclerView().findViewHolderForAdapterPosition(followArtistHeadPos);
                    if (viewHolder != null && viewHolder instanceof FollowArtistViewHolder) {
                        ((FollowArtistViewHolder) viewHolder).setExpanded(false);
                    }
                }
            }
        }
    }

    /**
     * Every click goes through the data collector first, with its failures swallowed, and then to
     * onViewClick.
     */
    @Override
    public void onClick(View view) {
        try {
            DataCollector.a().a(view);
        } catch (Throwable throwable) {
        }
        onViewClick(view);
    }

    /** The favourites' and playlists' counts of the user that the page last showed, kept for the presenter. */
    private final com.zaltatro.framework.mymusic.LoseMusicStatistics.MyFavNumCache favNumCache =
            new com.zaltatro.framework.mymusic.LoseMusicStatistics.MyFavNumCache();

    @Override
    public com.zaltatro.framework.mymusic.LoseMusicStatistics.MyFavNumCache getFavNumCache() {
        return favNumCache;
    }

    /** Loading failed: the error view shows in place of the list. */
    @Override
    public void showError() {
        // Like the other guarded view methods, this does nothing before initViews has found the
        // views.
        if (!viewReady) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.GONE);
    }

    /** A login finished: the page shows the lists of the user, or the logged-out state. */
    @Override
    public void onLoginResult(boolean isDelegateCallback) {
        if (UserPrefs.isLogin()) {
            showListView();
        } else {
            showLoggedOutState();
        }
    }

    /** The hint under the list goes. */
    @Override
    public void hideBottomTip() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    /** The search entry shows only to a user who is logged in. */
    @Override
    public void updateSearchButton() {
        getTitleDelegate().setSearchVisible(UserPrefs.isLogin());
    }

    /** The presenter's playlists changed: the list shows them. */
    @Override
    public void onDataChanged() {
        if (playlistAdapter != null) {
            playlistAdapter.notifyDataSetChanged();
        }
    }
}
