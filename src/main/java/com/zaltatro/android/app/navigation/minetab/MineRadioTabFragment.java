/*
 * Shows the radio section of a "mine" tab as a 12-column grid list whose rows come from three
 * presenters: a program list presenter, an audiobook recommendation presenter and a playlist data
 * loader. The presenters call back into this fragment (showPrograms, showBillItem, showCount,
 * onAnchorLoaded, onYuekuLoaded and others), which hands the data to the adapter and switches
 * between loading, content, error and empty-state views. refreshData starts a full load after
 * checking login and network, and onTabSelected retries failed loads or refreshes again when the
 * tab comes back. EventBus events are received between onActivityCreated and onDestroyView.
 * Created programs are paged locally with currentPage, pageSize and totalCount.
 */
package com.zaltatro.android.app.navigation.minetab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.app.minelist.NavigationMineListAdapter;
import com.zaltatro.android.app.minelist.ProgramAnchorEntity;
import com.zaltatro.android.app.minelist.playlistrec.AudioBookRecPresenter;
import com.zaltatro.android.app.minelist.playlistrec.NavProgramManager;
import com.zaltatro.android.app.minelist.widget.SkinableCornerButton;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator2;
import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.audiobook.rec.holder.GridDividerDecoration;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.kuqun.follow.MiniChildBean2;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.mymusic.program.event.ProgramInfo;
import com.zaltatro.android.mymusic.program.event.ProgramSyncEvent;
import com.zaltatro.android.mymusic.program.presenter.ProgramListPresenter;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.CommonAlertDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.model.KtvEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own callback for all three presenters, so every load result arrives through
 * the interface methods below.
 */
@com.zaltatro.common.base.FragmentId(id = 864385234)
public class MineRadioTabFragment extends MineTabBaseFragment implements com.zaltatro.android.mymusic.playlist.airec.contract.AiRecContract.AiRecCallback, com.zaltatro.android.mymusic.playlist.multiselect.PlaylistContract.View2, com.zaltatro.android.mymusic.program.presenter.contract.ProgramContract.ProgramView {

    /**
     * Button inside the empty-state view; its click opens a Flutter route.
     */
    private SkinableCornerButton actionButton;
    /**
     * Divider decoration built with the same 12 that the grid layout uses as its span count.
     */
    private GridDividerDecoration itemDecoration;
    private RecyclerView recyclerView;
    private NavigationMineListAdapter adapter;
    private View loadingView;
    private TextView errorText;
    private boolean albumsLoaded;
    /**
     * Page counter for subscribed playlists; the adapter gets it with the playlist list and
     * decides how many to show. Reset to 1 by resetData.
     */
    private int subscribePage = 1;
    /**
     * Step size for paging created programs: page n shows up to (n - 1) * 10 + 3 items.
     */
    private int pageSize = 10;
    /**
     * Page counter for created programs. onSectionClick advances it, showBill steps it back, and
     * resetData sets it to 1.
     */
    private int currentPage = 1;
    private int lastCount = 0;
    /**
     * Server-side total of created programs, taken from the last showBillItem result; caps
     * getVisibleCount and drives hasMoreData.
     */
    private int totalCount;
    /**
     * Category set by showCount and passed again with each later page request for created
     * programs.
     */
    private int categoryId;
    /**
     * Playlists from the program presenter, replaced in showPrograms; each payload is cast to
     * LocalProgram when ProgramInfo events are handled.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private List<Playlist> cachedPlaylists = new ArrayList<>();
    /**
     * Created programs accumulated across pages, after filterValidPrograms has dropped invalid
     * entries.
     */
    List<SingerProgram> programs = new ArrayList<>();
    List<Integer> programIds = new ArrayList<>();

    /**
     * Set by resetData and consumed by the next showPrograms that runs while online.
     */
    private boolean needsReload = false;
    /**
     * Lets the first onTabSelected skip reloading, because onActivityCreated has already called
     * refreshData.
     */
    private boolean firstLoad = true;
    /**
     * Program last opened through onCreateProgramClick; while set, "update_mine_program" events
     * update it instead of searching the playlists.
     */
    private LocalProgram createdProgram;
    private com.zaltatro.android.mymusic.playlist.airec.contract.AiRecContract.AiRecListener aiRecPresenter;
    com.zaltatro.android.mymusic.playlist.multiselect.PlaylistContract.Presenter followPresenter;
    private List<MiniChildBean2> followedChildren = new ArrayList<>();
    /**
     * Created when the field is initialised, which runs before the constructor body, so attachView
     * in the constructor acts on this instance.
     */
    protected com.zaltatro.android.mymusic.program.presenter.contract.ProgramContract.ProgramPresenterApi programPresenter = new ProgramListPresenter();
    private View emptyStateView;

    /**
     * Replaces the program presenter through setProgramPresenter; the new presenter is not
     * attached to this view here.
     */
    @Override
    public void setPresenter(com.zaltatro.android.mymusic.program.presenter.contract.ProgramContract.ProgramPresenterApi obj) {
        setProgramPresenter(obj);
    }

    /**
     * Creates the three presenters once per fragment instance; isAnyLoading dereferences all
     * three, so none may be null after this.
     */
    public MineRadioTabFragment() {
        this.programPresenter.attachView(this);
        if ((this.aiRecPresenter == null)) {
            this.aiRecPresenter = new AudioBookRecPresenter(this);
        }

        this.followPresenter = new com.zaltatro.android.mymusic.playlist.multiselect.PlaylistDataLoader(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aq0, container, false);
    }

    /**
     * On logout, drops every row and reloads. refreshData then shows the empty state if offline,
     * or the login prompt plus recommendations if online.
     */
    @Override
    public void onAutoLoginChanged(boolean loggedIn, Intent intent) {
        super.onAutoLoginChanged(loggedIn, intent);
        // adapter is created in initViews, so this branch depends on the views already existing
        // while the fragment is alive.
        if ((!loggedIn) && (isAlive())) {
            this.adapter.clearItems();
            this.adapter.notifyChanged();
            this.refreshData();
        }

    }

    /**
     * Refreshes only after initViews has created the adapter; it adds a login prompt for guests
     * and restarts the recommendation rows.
     */
    @Override
    public void onTabRefresh() {
        super.onTabRefresh();
        if (this.isAlive() && this.adapter != null) {
            if (!UserPrefs.hasValidUser()) {
                this.adapter.addLoginPrompt();
            }
            // Clears the current album rows and stops the presenter before loadYueku, so the new
            // result replaces the old one instead of adding to it.
            this.onRecClosed();
            if (this.aiRecPresenter != null) {
                this.aiRecPresenter.loadYueku();
            }
        }
    }

    /**
     * initViews must run before refreshData, which uses the adapter and the state views; the
     * EventBus registration here is undone in onDestroyView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initViews();
        this.refreshData();
        this.getActivity().getWindow().setSoftInputMode(50);
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Finds the state views, wires the click handlers, builds the adapter and grid, and reports
     * when scrolling ends at the bottom of the list.
     */
    private void initViews() {
        this.recyclerView = (RecyclerView) this.findViewById(R.id.c39);
        this.loadingView = this.findViewById(R.id.c6p);
        this.errorText = (TextView) this.findViewById(R.id.d5n);
        this.emptyStateView = this.findViewById(R.id.hxf);
        this.actionButton = (SkinableCornerButton) this.emptyStateView.findViewById(R.id.lw);
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            public void onViewClick(View logo) {
                NavigationUtils.startFlutterRoute(MineRadioTabFragment.this, "其他");
            }
            
            @Override
            public void onClick(View logo) {
                // Click tracking is wrapped so that any Throwable from it is swallowed and never
                // stops the click action below.
                try {
                    DataCollector.getInstance().trackClick(logo);
                } catch (Throwable e) {
                }

                onViewClick(logo);
            }
        });
        this.errorText.setOnClickListener(new View.OnClickListener() {
            public void onViewClick(View logo) {
                // Reloads only when a network is available; checkNetworkWithToast is given flags
                // that presumably let it warn the user otherwise.
                if (DisplayUtils.checkNetworkWithToast(MineRadioTabFragment.this.getContext(), false, true)) {
                    MineRadioTabFragment.this.refreshData();
                }
            }

            @Override
            public void onClick(View logo) {
                try {
                    DataCollector.getInstance().trackClick(logo);
                } catch (Throwable e) {
                }

                onViewClick(logo);
            }
        });
        // The span lookup in createLayoutManager reads this adapter, so it must exist before the
        // layout manager is measured.
        this.adapter = new NavigationMineListAdapter(this);
        this.initItemDecoration();
        this.recyclerView.setLayoutManager(this.createLayoutManager());
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setRecyclerView(this.recyclerView);
        this.adapter.setItemClickListener(new CloseClickListener());
        this.onFragmentFirstStart();
        // newState 0 is RecyclerView.SCROLL_STATE_IDLE, so the bottom check runs only once a
        // scroll has settled, not on every frame.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Report once scrolling stops at the end of the list
                if ((newState == 0) && (MineRadioTabFragment.this.getLastItemPosition() <= MineRadioTabFragment.this.getLastVisibleItemPosition())) {
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MINE_RADIO_SCROLL_TO_BOTTOM));
                }

            }
        });
    }

    /**
     * Uses the same 12 as the span count set in createLayoutManager.
     */
    private void initItemDecoration() {
        this.itemDecoration = new GridDividerDecoration(12);
        this.recyclerView.addItemDecoration(this.itemDecoration);
    }

    /**
     * Each selection resets the tab click flags and posts a type 3 MineListItem; this fragment's
     * own handler ignores type 3.
     */
    @Override
    public void onTabSelected(int index, boolean selected) {
        super.onTabSelected(index, selected);
        ProgramFollowDb.resetTabClickFlagsAsync();
        de.greenrobot.event.EventBus.getDefault().post(new MineListItem(3));
        // The first call only clears the flag. Later calls reload programs, retry any failed
        // loads, and run a full refresh unless NavProgramManager reports a recent reload, which
        // refreshData records.
        if ((this.firstLoad)) {
            this.firstLoad = false;
        } else {
            if ((this.programPresenter != null)) {
                this.programPresenter.loadPrograms();
            }

            this.reloadPresenters();
            if ((!NavProgramManager.getInstance().isReloadedRecently())) {
                this.refreshData();
            }
        }

    }

    /**
     * Re-issues only the loads whose state reports failure. Anchor, follow and program loads need
     * a logged-in user, while the recommendation load is retried for guests too.
     */
    private void reloadPresenters() {
        if ((UserPrefs.hasValidUser())) {
            if ((this.aiRecPresenter != null) && (this.aiRecPresenter.getAnchorLoadState().isFailed())) {
                this.aiRecPresenter.loadAnchor();
            }

            if ((this.followPresenter != null)) {
                if ((this.followPresenter.getPlayingChannel().isFailed())) {
                    this.followPresenter.loadMore();
                }

                if ((this.followPresenter.getSelectedChannel().isFailed())) {
                    // Asks again for the page and category the last request used, so paging
                    // continues where it stopped.
                    this.followPresenter.updateSong(this.categoryId, this.currentPage);
                }
            }

            if ((this.programPresenter != null) && (this.programPresenter.getLoadState().isFailed())) {
                this.programPresenter.loadPrograms();
            }
        }

        // Runs outside the login check, matching refreshData, which requests recommendations for
        // guests as well.
        if ((this.aiRecPresenter != null) && (this.aiRecPresenter.getYuekuLoadState().isFailed())) {
            this.aiRecPresenter.loadYueku();
        }

    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        if ((this.adapter != null)) {
            this.adapter.notifyChanged();
        }
    }

    /**
     * Twelve columns; each row's width in columns comes from adapter.getItemSpan, so a row with
     * span 12 fills a whole line.
     */
    private GridLayoutManager createLayoutManager() {
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), 12);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return MineRadioTabFragment.this.adapter.getItemSpan(position);
            }
        });
        return gridLayoutManager;
    }

    /**
     * The four show* methods each make exactly one of list, loading view, error text and
     * empty-state view visible. Each view is null-checked because these can run before initViews.
     */
    private void showLoading() {
        if ((this.recyclerView != null)) {
            this.recyclerView.setVisibility(View.GONE);
        }

        if ((this.loadingView != null)) {
            this.loadingView.setVisibility(View.VISIBLE);
        }

        if ((this.errorText != null)) {
            this.errorText.setVisibility(View.GONE);
        }

        if ((this.emptyStateView != null)) {
            this.emptyStateView.setVisibility(View.GONE);
        }

    }

    private void showContent() {
        if ((this.recyclerView != null)) {
            this.recyclerView.setVisibility(View.VISIBLE);
        }

        if ((this.loadingView != null)) {
            this.loadingView.setVisibility(View.GONE);
        }

        if ((this.errorText != null)) {
            this.errorText.setVisibility(View.GONE);
        }

        if ((this.emptyStateView != null)) {
            this.emptyStateView.setVisibility(View.GONE);
        }

    }

    /**
     * Reached only from refreshData, when there is no valid user and no network.
     */
    private void showEmptyState2() {
        if ((this.recyclerView != null)) {
            this.recyclerView.setVisibility(View.GONE);
        }

        if ((this.loadingView != null)) {
            this.loadingView.setVisibility(View.GONE);
        }

        if ((this.errorText != null)) {
            this.errorText.setVisibility(View.GONE);
        }

        if ((this.emptyStateView != null)) {
            this.emptyStateView.setVisibility(View.VISIBLE);
        }

    }

    private void showError() {
        if ((this.recyclerView != null)) {
            this.recyclerView.setVisibility(View.GONE);
        }

        if ((this.loadingView != null)) {
            this.loadingView.setVisibility(View.GONE);
        }

        if ((this.errorText != null)) {
            this.errorText.setVisibility(View.VISIBLE);
        }

        if ((this.emptyStateView != null)) {
            this.emptyStateView.setVisibility(View.GONE);
        }

    }

    /**
     * Decides the screen state before any load. Guest and offline gives the empty state; logged in
     * and offline gives the error text; online resets paging, shows loading and starts the loads.
     */
    private void refreshData() {
        if ((!this.isAlive())) {
            return;
        }

        // Guests offline get the empty-state view with its action button instead of the error
        // text; a logged-in user offline falls through to showError below.
        if ((!UserPrefs.hasValidUser())) {
            if ((!DisplayUtils.checkNetwork(this.getContext(), false))) {
                this.showEmptyState2();
                return;
            }
        }

        if ((!DisplayUtils.checkNetwork(this.getContext(), false))) {
            this.showError();
        } else {
            this.resetData();
            this.showLoading();
            // Logged-in users wait on the anchor and program loads, whose callbacks switch to
            // content. Guests get the login prompt and the list is shown at once.
            if ((UserPrefs.hasValidUser())) {
                if ((this.aiRecPresenter != null)) {
                    this.aiRecPresenter.loadAnchor();
                }

                if ((this.programPresenter != null)) {
                    this.programPresenter.loadPrograms();
                }
            } else {
                if (this.adapter != null) {
                    this.adapter.addLoginPrompt();
                }

                this.showContent();
            }

            // Recommendations load for every online refresh, logged in or not; the saved reload
            // time lets onTabSelected skip a second refresh soon after.
            this.requestAiRec();
            NavProgramManager.getInstance().saveReloadTime();
        }

    }

    private void requestAiRec() {
        if ((this.aiRecPresenter != null)) {
            this.aiRecPresenter.loadYueku();
        }

    }

    /**
     * True while any of the five load states is loading; all three presenters must be non-null.
     * The callbacks call showContent only when this is true.
     */
    private boolean isAnyLoading() {
        return (this.followPresenter.getSelectedChannel().isLoading()) || (this.followPresenter.getPlayingChannel().isLoading() || this.programPresenter.getLoadState().isLoading() || this.aiRecPresenter.getYuekuLoadState().isLoading() || this.aiRecPresenter.getAnchorLoadState().isLoading());
    }

    /**
     * Returns both page counters to 1 and empties the data lists. needsReload is set here so that
     * the following showPrograms can call loadPrograms once.
     */
    private void resetData() {
        this.currentPage = 1;
        this.subscribePage = 1;
        if ((this.programs != null)) {
            this.programs.clear();
        }

        if ((this.playlists != null)) {
            this.playlists.clear();
        }

        if ((this.cachedPlaylists != null)) {
            this.cachedPlaylists.clear();
        }

        // Consumed once by showPrograms, and only in online mode.
        this.needsReload = true;
    }

    /**
     * Pairs with onActivityCreated: unregisters from EventBus, then releases every presenter that
     * exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if (this.aiRecPresenter != null) {
            this.aiRecPresenter.release();
        }

        if (this.programPresenter != null) {
            this.programPresenter.release();
        }

        if (this.followPresenter != null) {
            this.followPresenter.release();
        }

    }

    @Override
    public View getScrollableView() {
        return this.recyclerView;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    /**
     * Acts only on status 1. A verify status other than 1 goes to the adapter as a navigation
     * state; 1 starts the follow loader's loadMore. getData() must be non-null when status is 1.
     */
    @Override
    public void onAnchorLoaded(com.zaltatro.android.app.minelist.ProgramAnchorEntity anchorEntity) {
        if (this.isAnyLoading()) {
            this.showContent();
        }

        if (anchorEntity != null && anchorEntity.getStatus() == 1) {
            int i;
            if ((i = anchorEntity.getData().getVerify_status()) != 1) {
                this.adapter.setNavigationState(i);
            } else {
                this.followPresenter.loadMore();
            }
        }

    }

    /**
     * Albums are shown only when the response, its data and its album list are all non-empty;
     * anything else leaves the current rows unchanged.
     */
    @Override
    public void onYuekuLoaded(com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity recommendEntity) {
        if (this.isAnyLoading()) {
            this.showContent();
        }

        if (recommendEntity != null && recommendEntity.getData() != null && com.zaltatro.common.utils.CollectionUtils.isNotEmpty(recommendEntity.getData().getAlbums())) {
            this.albumsLoaded = true;
            // The 6 passed here goes to the adapter along with the albums; how it is used is up to
            // the adapter.
            this.adapter.setAlbumRecommendations(recommendEntity.getData().getAlbums(), 6);
        }

    }

    @Override
    protected int getTabType() {
        return 0;
    }

    /**
     * A disabled event removes the recommendation rows; an enabled one requests them again.
     */
    public void onEventMainThread(KtvEvent event) {
        if (!event.isEnabled()) {
            this.onRecClosed();
        } else {
            this.requestAiRec();
        }

    }

    /**
     * Type 0 only redraws the adapter. Type 1 carries a JSON label with a "status" field. Other
     * types, such as the 3 posted by onTabSelected, do nothing.
     */
    public void onEventMainThread(MineListItem item) {
        JSONObject json;
        int i;
        switch(item.getType()) {
            case 0:
                this.adapter.notifyChanged();
                return;
            case 1:
                // An empty label is ignored. A malformed label or a missing "status" raises
                // JSONException, which is printed and otherwise ignored.
                if (!TextUtils.isEmpty(item.getLabel())) {
                    try {
                        json = new JSONObject(item.getLabel());
                        i = json.getInt("status");
                        // Mirrors onAnchorLoaded: a status other than 1 sets the navigation state,
                        // while 1 reloads the follow list and clears the state rows.
                        if (i != 1) {
                            this.adapter.setNavigationState(i);
                        } else {
                            this.followPresenter.loadMore();
                            this.adapter.clearStateItems();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }

    }

    /**
     * Shared by onTabRefresh, the KTV event and the close dialog: clears the flag, stops the
     * recommendation presenter and removes the album rows.
     */
    public void onRecClosed() {
        this.albumsLoaded = false;
        if (this.aiRecPresenter != null) {
            this.aiRecPresenter.stop();
        }

        if (this.adapter != null) {
            this.adapter.clearAlbumItems();
        }

    }

    /**
     * A non-null list refreshes the subscribed rows from the presenter's playlists. Online, the
     * first call after resetData also calls loadPrograms.
     */
    @Override
    public void showPrograms(List<LocalProgram> localPrograms) {
        if ((this.isAnyLoading())) {
            this.showContent();
        }

        if (localPrograms != null && this.adapter != null) {
            // The argument is used only as a null check; the rows come from
            // programPresenter.getPlaylists(true).
            this.playlists = this.programPresenter.getPlaylists(true);
            this.adapter.setSubscribedPlaylists(this.playlists, this.subscribePage);
            this.adapter.notifyDataSetChanged();
        }

        // needsReload stays true while offline, so the first showPrograms after coming back online
        // consumes it.
        if ((DisplayUtils.isOnline())) {
            if ((this.needsReload)) {
                this.needsReload = false;
                this.loadPrograms();
            }
        }

    }

    /**
     * Only sets the presenter's program tip flag to false; it requests no data.
     */
    public void loadPrograms() {
        if ((this.programPresenter != null)) {
            this.programPresenter.setProgramTipHidden(false);
        }

    }

    /**
     * Reloads the program list only after a successful sync whose action is 9.
     */
    public void onEventMainThread(ProgramSyncEvent syncEvent) {
        if ((syncEvent.isSuccess()) && syncEvent.getAction() == 9) {
            this.programPresenter.loadPrograms();
        }

    }

    /**
     * Two event names are handled: "update_mine_program" sets a program's read position, and
     * "update_other_program" sets only its position. The event's count carries the program id and
     * its type carries the position.
     */
    public void onEventMainThread(ProgramInfo programInfo) {
        int i;
        int j;
        if (programInfo == null) {
            return;
        }
        if ((programInfo.getName().equals("update_mine_program"))) {
            if ((this.createdProgram == null)) {
                i = programInfo.getCount();
                // Search by id: the first playlist whose LocalProgram id equals the count is
                // updated and the method returns; with no match nothing changes.
                Iterator<Playlist> iterator = this.playlists.iterator();

                while(iterator.hasNext()) {
                    Playlist item = iterator.next();
                    // Every playlist payload must be a LocalProgram, or this cast throws
                    // ClassCastException.
                    LocalProgram localProgram = (LocalProgram) item.getPayload();
                    if ((localProgram.getId() == i)) {
                        this.updateProgramStatus(programInfo, localProgram);
                        return;
                    }
                }
                return;
            }

            // Once onCreateProgramClick has set createdProgram, this branch updates it whatever id
            // the event carries.
            this.updateProgramStatus(programInfo, this.createdProgram);
            return;
        }

        // Handled only while the fragment is alive. The list is redrawn only when a matching
        // program's position actually changed, so repeated identical events cost nothing.
        if ((programInfo.getName().equals("update_other_program")) && this.isAlive()) {
            i = programInfo.getCount();
            j = programInfo.getType();
            boolean changed = false;
            boolean found = false;
            Iterator<Playlist> iterator = this.playlists.iterator();

            while(iterator.hasNext()) {
                LocalProgram localProgram;
                if ((localProgram = (LocalProgram) iterator.next().getPayload()).getId() == i) {
                    // changed is computed before setPosition overwrites the old value; for
                    // example, position 4 and event type 4 gives changed = false and no redraw.
                    changed = localProgram.getPosition() != j;
                    localProgram.setPosition(j);
                    found = true;
                    break;
                }
            }

            if (!found || !changed) {
                return;
            }
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * The event's type is the new position. It is written to the follow database for the current
     * user and copied to both the read position and the position in memory, then the list is
     * redrawn.
     */
    private void updateProgramStatus(ProgramInfo programInfo, LocalProgram localProgram) {
        int i = programInfo.getType();
        // The long id is narrowed to int for the database call; the write runs asynchronously
        // while the in-memory update goes ahead at once.
        ProgramFollowDb.updateChapterCountAsync((int) localProgram.getId(), i, UserPrefs.getValidUserId());
        localProgram.setLastReadPosition(i);
        localProgram.setPosition(programInfo.getType());
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Events of type 1 are dropped here; all other non-null events are passed to the program
     * presenter.
     */
    public void onEventMainThread(ProgramEvent programEvent) {
        if (programEvent != null) {
            if (programEvent.type == 1) {
                return;
            }

            this.programPresenter.onProgramEvent(programEvent);
        }
    }

    /**
     * Needs a network, checked with a toast. A negative program id is remembered as createdProgram
     * but not opened.
     */
    public void onCreateProgramClick(LocalProgram localProgram) {
        if (localProgram == null) {
            return;
        }
        
        if (DisplayUtils.checkNetworkWithToast(this.getContext())) {
            // Set before the id check, so even a program that is not opened becomes the target of
            // later "update_mine_program" events.
            this.createdProgram = localProgram;
            if (localProgram.getProgramId() < 0L) {
                return;
            }

            // Marks the current position as read, both in the database and in memory, before
            // opening the program.
            ProgramFollowDb.updateChapterCountAsync((int) localProgram.getId(), localProgram.getPosition(), UserPrefs.getValidUserId());
            localProgram.setLastReadPosition(localProgram.getPosition());
            // Posting type 0 reaches this fragment's own MineListItem handler, which redraws the
            // adapter.
            de.greenrobot.event.EventBus.getDefault().post(new MineListItem(0));
            EasyTraceTask easyTraceTask1 = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
            easyTraceTask1.setSvar1("" + localProgram.getId());
            easyTraceTask1.setFt("我创建的电台");
            StatisticsReporter.report(easyTraceTask1);
            AudioBookNavigator2.openSubscribedProgram(this, localProgram);
        }
    }

    /**
     * Adapter click handler: tracks the click, swallowing any tracking error, then opens the
     * close-recommendation dialog only for the view with id i99.
     */
    private class CloseClickListener implements NavigationMineListAdapter.ViewClickListener {
        public void onCloseClick(View view) {
            if (view.getId() == R.id.i99) {
                MineRadioTabFragment.this.showCloseRecDialog();
            }
        }

        @Override
        public void onViewClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            
            onCloseClick(view);
        }
    }
    
    /**
     * Returns the range from first up to last, with last capped at the list size; for example, 2
     * items and last 3 gives items 0 to 1. This is java.util's view over the list, not a copy, and
     * first must not exceed the capped end.
     */
    private <T> List<T> subList(List<T> list, final int first, int last) {
        return list.subList(first, Math.min(last, list.size()));
    }
    
    /**
     * Section codes from the adapter's "more" buttons. 17 only reports statistics; 12 and 14 page
     * subscribed playlists; 11 and 16 page created programs. 12, 17 and 11 also report a click.
     */
    public void onSectionClick(int section) {
        EasyTraceTask easyTraceTask;
        switch(section) {
            case 17:
                easyTraceTask = new EasyTraceTask(EasyTraceEvent.FOLLOW_ANCHOR_MORE_CLICK);
                // Includes the size of followedChildren as a statistics value.
                easyTraceTask.setSvar1("查看更多").setSvar2("有关注开播").setIvar1(String.valueOf(this.getFollowedCount()));
                StatisticsReporter.report(easyTraceTask);
                easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
                easyTraceTask.setSvar1("查看更多");
                easyTraceTask.setFt("我关注的鱼声主播");
                StatisticsReporter.report(easyTraceTask);
                return;
            // Falls to break after advancing subscribePage, so the adapter shows one more page of
            // the same playlist list without a new request.
            case 12:
                easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
                easyTraceTask.setSvar1("查看更多");
                easyTraceTask.setFt("订阅的电台");
                StatisticsReporter.report(easyTraceTask);
                ++this.subscribePage;
                this.adapter.updateCreatedCount(13);
                this.adapter.setSubscribedPlaylists(this.playlists, this.subscribePage);
                break;
            // The page is advanced before canLoadMorePrograms so the check uses the new page. Page
            // 2 with 3 programs loaded and a total of 20 gives 3 < 20 and 3 <= 13, so the next
            // page is fetched; otherwise the existing list is sliced again.
            case 16:
                ++this.currentPage;
                this.adapter.updateSubscribedCount(15);
                if (this.canLoadMorePrograms()) {
                    this.followPresenter.updateSong(this.categoryId, this.currentPage);
                } else {
                    this.adapter.setCreatedPrograms(subList(this.programs, 0, this.getVisibleCount()), this.totalCount, this.hasMoreData());
                }
                break;
            // Same as case 12 but without the statistics report.
            case 14:
                ++this.subscribePage;
                this.adapter.updateCreatedCount(13);
                this.adapter.setSubscribedPlaylists(this.playlists, this.subscribePage);
                break;
            // Same paging as case 16, with a statistics report first; the last case, so it needs
            // no break.
            case 11:
                easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
                easyTraceTask.setSvar1("查看更多");
                easyTraceTask.setFt("创建的电台");
                StatisticsReporter.report(easyTraceTask);
                this.adapter.updateSubscribedCount(15);
                ++this.currentPage;
                if (this.canLoadMorePrograms()) {
                    this.followPresenter.updateSong(this.categoryId, this.currentPage);
                } else {
                    this.adapter.setCreatedPrograms(subList(this.programs, 0, this.getVisibleCount()), this.totalCount, this.hasMoreData());
                }
        }

    }

    /**
     * True when the page's visible count is below the total: page 1 with a total of 5 gives 0 * 10
     * + 3 = 3 < 5, so more are shown as available.
     */
    public boolean hasMoreData() {
        return (this.currentPage - 1) * this.pageSize + 3 < this.totalCount;
    }

    /**
     * Fetches only when the server has more and the local list does not already exceed the current
     * page's slots: 13 programs on page 2 (slots 13) still fetches, 14 does not.
     */
    private boolean canLoadMorePrograms() {
        return this.programs.size() < this.totalCount && this.programs.size() <= (this.currentPage - 1) * this.pageSize + 3;
    }

    /**
     * Steps currentPage back by one, never below 1, so the next "more" click asks for the same
     * page; the argument is not read.
     */
    @Override
    public void showBill(BillInfo.BillsResult billResult) {
        if (this.isAnyLoading()) {
            this.showContent();
        }

        if (this.currentPage > 1) {
            --this.currentPage;
        }

        this.adapter.updateSubscribedCount(16);
    }

    /**
     * Appends valid programs from this page to the running list, takes the server total as
     * totalCount, then shows the slice for the current page.
     */
    @Override
    public void showBillItem(BillInfo.BillsResult billResult) {
        List<SingerProgram> validPrograms = this.filterValidPrograms(billResult.programs);
        Iterator<SingerProgram> iterator = validPrograms.iterator();

        if (this.isAnyLoading()) {
            this.showContent();
        }

        this.totalCount = billResult.total;

        while(iterator.hasNext()) {
            this.programs.add(iterator.next());
        }

        // Page 1 with a total of 8 shows programs 0 to 2 and reports more data, since 3 < 8.
        this.adapter.setCreatedPrograms(subList(this.programs, 0, this.getVisibleCount()), this.totalCount, this.hasMoreData());
    }

    /**
     * Drops programs whose id is -1 or whose song count is 0 and keeps the order of the rest; an
     * empty input gives an empty list, while a null list throws.
     */
    private List<SingerProgram> filterValidPrograms(List<SingerProgram> list) {
        List<SingerProgram> result = new ArrayList<>();

        for (SingerProgram item : list) {
            if (item.getId() == -1L) {
                continue;
            }

            if (item.getSongCount() == 0) {
                continue;
            }

            result.add(item);
        }

        return result;
    }

    @Override
    public void onFragmentResume() {

        super.onFragmentResume();
    }

    /**
     * Clears the created-programs section by passing null, a total of 0 and no more data;
     * showCount does the same when given 0.
     */
    @Override
    public void showEmptyState() {
        if ((this.isAnyLoading())) {
            this.showContent();
        }

        this.adapter.setCreatedPrograms((List) null, 0, false);
    }

    /**
     * A non-zero value is stored as categoryId and used to request the current page of created
     * programs; 0 clears that section instead.
     */
    @Override
    public void showCount(int count) {
        if (count != 0) {
            this.categoryId = count;
            this.followPresenter.updateSong(count, this.currentPage);
        } else {
            this.adapter.setCreatedPrograms((List) null, 0, false);
        }

    }

    /**
     * Slots for the current page, capped at the total: page 1 gives 3, page 2 gives 13, and page 2
     * with a total of 8 gives 8.
     */
    private int getVisibleCount() {
        int v = (this.currentPage - 1) * this.pageSize + 3;
        return v > this.totalCount ? this.totalCount : v;
    }

    /**
     * Accepts any presenter, including null, which isAnyLoading and several event handlers do not
     * guard against.
     */
    public void setProgramPresenter(com.zaltatro.android.mymusic.program.presenter.contract.ProgramContract.ProgramPresenterApi presenter) {
        this.programPresenter = presenter;
    }

    /**
     * On confirm, stores the current time under a key ending in the user id, then removes the
     * recommendation rows; cancel and options do nothing.
     */
    private void showCloseRecDialog() {
        CommonAlertDialog dialog = new CommonAlertDialog(this.getContext());
        dialog.setMessage("一周内不再显示推荐电台，确定关闭吗？");
        dialog.setNegativeHint("取消");
        dialog.setPositiveHint("关闭推荐");
        dialog.setPositiveHintColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        dialog.setTitleVisible(false);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
                long currentTimeMillis = System.currentTimeMillis();
                SettingPreferences.getInstance().writeLong("key_nav_program_ai_rec_close_time" + UserPrefs.getValidUserId(), currentTimeMillis);
                MineRadioTabFragment.this.onRecClosed();
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }

    /**
     * Skips a program whose id is Integer.MIN_VALUE. The id is narrowed to int for the share call,
     * and the share data gets a sized image URL plus a local directory named after that URL's
     * hash.
     */
    public void shareSingerProgram(SingerProgram program) {
        if (program.getId() != -2147483648L) {
            Initiator initiator = Initiator.create(getPageKey());
            String description = DisplayUtils.getSizedImageUrl(getContext(), program.getImgUrl(), 2, false);
            // Directory name derived from the sized image URL, so the same image always maps to
            // the same path.
            String dirPath = StoragePaths.netBillClassficationDir + StringUtils.toHashName(description);
            CountersignHelper.share(getContext(), initiator, (int) program.getId(), null,
                    ShareUtils.shareAlbumShareList(getContext(), (int) program.getId(), program.getName(), description, dirPath, program.getIntro(),
                            getSourcePath(), "1"), null, null);
        }
    }

    /**
     * Same flow as shareSingerProgram, with the fields taken from a LocalProgram.
     */
    public void shareLocalProgram(LocalProgram
                                          localProgram) {
        if (localProgram.getId() != -2147483648L) {
            Initiator initiator = Initiator.create(getPageKey());
            String description = DisplayUtils.getSizedImageUrl(getContext(), localProgram.getImgUrl(), 2, false);
            String dirPath = StoragePaths.netBillClassficationDir + StringUtils.toHashName(description);
            CountersignHelper.share(getContext(), initiator, (int) localProgram.getId(), null,
                    ShareUtils.shareAlbumShareList(getContext(), (int) localProgram.getId(), localProgram.getName(), description,
                            dirPath, localProgram.getIntro(), getSourcePath(), "1"), null, null);
        }
    }

    /**
     * Size of followedChildren, used in the section 17 statistics.
     */
    public int getFollowedCount() {
        return this.followedChildren.size();
    }

    /**
     * Adds this tab's segment to the parent path; the share calls above pass it on.
     */
    @Override
    public String getSourcePath() {
        return super.getSourcePath() + "我的tab/电台/";
    }
}
