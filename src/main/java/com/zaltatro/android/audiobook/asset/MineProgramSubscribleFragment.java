/*
 * Shows the signed-in user's followed programs in a recycler list and switches which of its panes
 * is visible: loading, error, login prompt, filled list, or empty list with a subscribe footer.
 * loadData asks the presenter for programs, and the presenter answers through the ProgramView
 * callbacks. showPrograms then chooses a state, and for an empty list it lets ProgramRecDelegate
 * show or fetch recommendations in the footer. Views must exist before use: onViewCreated builds
 * the recycler and footer, and onActivityCreated then creates the loader from that recycler, loads
 * data and registers for EventBus events, which are unregistered in onDestroyView. Lifecycle and
 * parent-page selection are forwarded to an exposure delegate so it knows when rows are on screen.
 */
package com.zaltatro.android.audiobook.asset;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.app.minelist.widget.SkinableCornerButton;
import com.zaltatro.android.audiobook.asset.main.PlaylistAdapter;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.mainv2.expose.NavMineSubscribeExposeCollector;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.audiobook.recommend.ProgramRecDelegate;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.mymusic.program.event.ProgramInfo;
import com.zaltatro.android.mymusic.program.event.ProgramSyncEvent;
import com.zaltatro.android.mymusic.program.presenter.ProgramListPresenter;
import com.zaltatro.android.mymusic.program.presenter.contract.ProgramContract;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.ktv.android.model.KtvEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 541635435)
public class MineProgramSubscribleFragment extends BaseMineRadioFragment implements ProgramContract.ProgramView {
    /**
     * Exposure tracker for the recycler rows. It stays null until initViews, so every lifecycle
     * forward checks it first.
     */
    private RecycleViewExposeDelegate presenterMain;
    private SkinableCornerButton cornerButton;
    private LinearLayout errorLayout;
    private View loginView;

    /**
     * Program last opened through openProgram, set only when the network is available. An
     * "update_mine_program" event writes its new position to this program.
     */
    private LocalProgram selectedProgram;
    private KGRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    /**
     * Created in onActivityCreated, after initViews has found the recycler. showContentState and
     * showListState call it without a null check, so they must not run before then.
     */
    private ProgramRecDelegate dataLoader;
    private View footerView;
    private KGCommonButton subscribeButton;
    private View emptyView;
    private TextView emptyText;
    /**
     * Replaced on each non-empty load by the presenter's list. "update_other_program" events scan
     * it and treat each payload as a LocalProgram.
     */
    private List<Playlist> playlists = new ArrayList();
    private boolean refreshing = false;

    /**
     * Handles the footer's subscribe button. Any exception from click tracking is swallowed so the
     * MineListItem(12) post still happens.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onSubscribeClick(v);
        }

        public void onSubscribeClick(View v) {
            EventBus.getDefault().post(new MineListItem(12));
        }
    };

    /**
     * 列表为空时是否展示订阅引导，否则展示错误页
     */
    private boolean needsRefresh = true;

    protected ProgramContract.ProgramPresenterApi presenter;

    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((ProgramContract.ProgramPresenterApi) presenter);
    }

    {
        // The instance initializer runs during construction, so a presenter exists before any
        // lifecycle callback or event. bindPresenter and setPresenter can replace it later without
        // re-attaching the view.
        this.presenter = new ProgramListPresenter();
        this.presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.aq3, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first, because initReceiver adds its footer to the recycler that
        // initViews finds.
        initViews();
        initReceiver();

    }

    @Override
    public void onUserLoginSuccess(boolean v, Intent intent) {
        if (v == false && isAlive()) {
            if (dataLoader != null) {
                dataLoader.resetView();
            }
            if (adapter != null) {
                adapter.clearData();
                loadData();
            }


        }
    }

    @Override
    public void onUserLogout() {
        if (isAlive()) {
            if (adapter != null) {
                adapter.clearData();
                showLoginState();
            }
            if (dataLoader != null) {
                dataLoader.resetView();
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader needs the recycler, so it is built here, after onViewCreated. Registration
        // follows the first load, so events only arrive once dataLoader is non-null.
        this.dataLoader = new ProgramRecDelegate(this, recyclerView);
        loadData();
        EventBus.getDefault().register(this);
    }

    protected void initReceiver() {
        // The footer is inflated without a parent and starts hidden. Only showListState makes it
        // visible; showContentState hides it again.
        footerView = getContext().getLayoutInflater().inflate(R.layout.bwf, null);
        emptyText = (TextView) footerView.findViewById(R.id.kql);
        subscribeButton = (KGCommonButton) footerView.findViewById(R.id.kjj);
        subscribeButton.setOnClickListener(clickListener);
        footerView.setVisibility(View.GONE);
        recyclerView.addFooterView(footerView);
        emptyText.setText("没有订阅的电台");
        subscribeButton.setText("去订阅");
    }

    private void initViews() {
        recyclerView = (KGRecyclerView) findViewById(com.zaltatro.common.R.id.recycler_view);
        emptyView = findViewById(R.id.c6p);
        errorLayout = (LinearLayout) findViewById(R.id.d5n);
        loginView = findViewById(R.id.hxf);
        cornerButton = (SkinableCornerButton) loginView.findViewById(R.id.lw);
        cornerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onOtherClick(v);
            }

            public void onOtherClick(View v) {
                NavigationUtils.startLoginFragment(MineProgramSubscribleFragment.this.getContext(), "其他");
            }
        });
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onLoginClick(v);
            }

            public void onLoginClick(View v) {
                if (DisplayUtils.isNetworkAvailable(getContext())) {
                    loadData();
                }
            }
        });
        adapter = new PlaylistAdapter(getContext(), this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Bottom padding keeps the last rows clear of the playing bar.
        applyPadding();
        presenterMain = new RecycleViewExposeDelegate();
        // The collector takes getSourcePath once here, so the path is fixed at view creation.
        presenterMain.attachCollector(new NavMineSubscribeExposeCollector(getSourcePath()), recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenterMain != null) {
            // Exposure resumes as active only when this page is selected and this fragment is on
            // top.
            presenterMain.onResume(selected && ExposeHelper.isFragmentOnTop(this));
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (presenterMain != null) {
            presenterMain.onFragmentPause();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (presenterMain != null) {
            presenterMain.onFragmentResume(selected);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenterMain != null) {
            presenterMain.onPause();
        }
    }

    @Override
    public void setSelected(Object par) {
        super.setSelected(par);
        if (presenterMain != null) {
            // True only when the newly selected page object is this fragment.
            presenterMain.onParentPageSelect(par == this);
        }
    }

    private void applyPadding() {
        // 底部留出播放条的空间
        int bottomPad = (int) getResources().getDimension(com.zaltatro.common.R.dimen.kg_playing_bar_album_background_size);
        recyclerView.setPadding(0, 0, 0, bottomPad);
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null) {
            // Rebinds every row so it picks up the new skin colours.
            adapter.notifyDataSetChanged();
        }
    }

    /** The contract's content, loading and failure states are this page's views. */
    @Override
    public void showContent() {
        showContentState();
    }

    @Override
    public void showLoading() {
        showLoadingState();
    }

    @Override
    public void onResume2() {
        showErrorState();
    }

    /**
     * emptyView serves as the loading pane here; every other state hides it.
     */
    public void showLoadingState() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        if (loginView != null) {
            loginView.setVisibility(View.GONE);
        }
    }

    public void showErrorState() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (loginView != null) {
            loginView.setVisibility(View.GONE);
        }
    }

    public void showContentState() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        if (loginView != null) {
            loginView.setVisibility(View.GONE);
        }
        // Unlike the view toggles above, these two lines have no null guard, so initReceiver and
        // onActivityCreated must have run first.
        footerView.setVisibility(View.GONE);
        dataLoader.hideFooter();
    }

    private void showLoginState() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        if (loginView != null) {
            loginView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing once the fragment is dead. Otherwise it shows loading, then either asks the
     * presenter for programs or, with no valid user, shows the login pane.
     */
    private void loadData() {
        if (!isAlive()) {
            return;
        }
        // Emptying the list first means "update_other_program" events that arrive during the
        // reload find no stale programs to update.
        clearPlaylists();
        showLoadingState();
        if (UserPrefs.hasValidUser()) {
            if (presenter != null) {
                presenter.loadPrograms();
            }
        } else {
            // The login pane is shown only after initViews has run, since adapter is created
            // there.
            if (adapter != null) {
                showLoginState();
            }
        }
    }

    private void clearPlaylists() {
        if (playlists != null) {
            playlists.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters on view teardown, pairing with the registration made once the activity was
        // created.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.release();
        }

        if (presenterMain != null) {
            presenterMain.release();
        }
    }

    @Override
    public void showPrograms(List<LocalProgram> programList) {
        // A null list shows the error pane. A non-empty list shows content. An empty list shows
        // the subscribe footer if needsRefresh is set, otherwise the error pane. Example:
        // needsRefresh starts true, so a first empty load shows the footer; after a
        // ProgramSyncEvent whose flag is false, an empty reload shows the error pane instead.
        if (programList == null) {
            showErrorState();
        } else {
            if (CollectionUtils.isNotEmpty(programList)) {
                if (adapter != null) {
                    // Rows come from presenter.getPlaylists(true), not from programList;
                    // programList only decides which state to show.
                    playlists = presenter.getPlaylists(true);
                    adapter.setPlaylists(playlists);
                    adapter.notifyDataSetChanged();
                }
                showContentState();
            } else {
                if (needsRefresh) {
                    showListState();
                } else {
                    showErrorState();
                }
            }
        }
    }

    /**
     * Shows the recycler with its rows emptied and the subscribe footer visible. If the loader has
     * no recommendations yet it requests them, otherwise it just shows its existing footer.
     */
    private void showListState() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        if (loginView != null) {
            loginView.setVisibility(View.GONE);
        }
        registerStateReceiver();
        footerView.setVisibility(View.VISIBLE);
        if (dataLoader.isEmpty()) {
            dataLoader.requestData();
        } else {
            dataLoader.showFooter();
        }
    }

    // 清空列表中的数据
    public void registerStateReceiver() {
        if (adapter != null) {
            adapter.setPlaylists(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only type 11 is handled here; it hides the recommendation footer.
     */
    public void onEventMainThread(MineListItem event) {
        if (event.getType() == 11) {
            dataLoader.hideFooter();
        }
    }

    /**
     * Stores the flag that showPrograms reads and reloads through the presenter. This skips
     * loadData, so no loading pane is shown and the old playlists are kept.
     */
    public void onEventMainThread(ProgramSyncEvent event) {
        this.needsRefresh = event.isNeedRefresh();
        presenter.loadPrograms();
    }

    /**
     * "update_mine_program" uses the event type as the new position of selectedProgram.
     * "update_other_program" carries an album id in count and a position in type. Example: for id
     * 7 and state 3, a program with album 7 at position 2 is set to 3 and the list redraws; if it
     * is already at 3, nothing redraws.
     */
    public void onEventMainThread(ProgramInfo event) {
        if (event == null) {
            return;
        }
        if (event.getName().equals("update_mine_program")) {
            if (selectedProgram == null) {
                return;
            } else {
                // Persists the new chapter position for the current user in the background, with
                // the album id narrowed to int.
                ProgramFollowDb.updateChapterCountAsync((int) selectedProgram.getAlbumId(), event.getType(), UserPrefs.getValidUserId());
                selectedProgram.setLastReadPosition(event.getType());
                selectedProgram.setPosition(event.getType());
                adapter.notifyDataSetChanged();
            }
        } else if (event.getName().equals("update_other_program")) {
            if (!isAlive()) {
                return;
            }

            boolean isMine = false;
            boolean dirty = false;
            int id = event.getCount();
            int state = event.getType();
            // The loop stops at the first matching album, so only one entry is updated even if
            // duplicates exist.
            for (Playlist playlist : playlists) {
                LocalProgram program = (LocalProgram) playlist.getPayload();

                if (program.getAlbumId() == id) {
                    isMine = true;
                    if (program.getPosition() != state) {
                        dirty = true;
                    }
                    program.setPosition(state);
                    break;
                } else {
                    continue;
                }
            }
            // Redraws only when a listed program actually changed position.
            if (isMine && dirty) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Type 1 events are ignored. Any other type sets needsRefresh, so a later empty result shows
     * the subscribe footer, and is then passed to the presenter.
     */
    public void onEventMainThread(ProgramEvent event) {
        if (event == null || event.type == 1) {
            return;
        }
        needsRefresh = true;
        presenter.onProgramEvent(event);
    }

    /**
     * A disabled event hides the recommendation footer. An enabled one fetches recommendations if
     * none are loaded, otherwise shows them.
     */
    public void onEventMainThread(KtvEvent event) {
        if (dataLoader == null) {
            return;
        }
        if (!event.isEnabled()) {
            dataLoader.hideFooter();
        } else {
            if (dataLoader.isEmpty()) {
                dataLoader.requestData();
            } else {
                dataLoader.showFooter();
            }
        }
    }

    /**
     * Does nothing offline. selectedProgram is set before the negative-id check, so even a program
     * that is not opened becomes the target of later "update_mine_program" events. Example:
     * position 5 and last read 3 reset the tab click flags; last read then becomes 5 before the
     * album page opens.
     */
    public void openProgram(LocalProgram program) {
        if (program == null) {
            return;
        }
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            selectedProgram = program;
            if (program.getProgramId() < 0) {
                return;
            }
            if (program.getPosition() > program.getLastReadPosition()){
                ProgramFollowDb.resetTabClickFlagsAsync();
            }
            ProgramFollowDb.updateChapterCountAsync((int) program.getAlbumId(), program.getPosition(), UserPrefs.getValidUserId());
            program.setLastReadPosition(program.getPosition());
            adapter.notifyDataSetChanged();
            AudioBookNavigator.openAlbumDetailUpdateMine(this, (int) program.getAlbumId(), ProgramTabPaths.buildTabPath(2), true);
        }
    }

    public void setPresenter(ProgramContract.ProgramPresenterApi presenter) {
        this.presenter = presenter;
    }

    /**
     * Integer.MIN_VALUE as an album id skips sharing. albumName holds the resized image URL from
     * DisplayUtils, and shareUrl appends that URL's file-name form to a storage directory.
     */
    public void shareProgram(LocalProgram program) {
        if (program.getAlbumId() == Integer.MIN_VALUE) {
            return;
        }
        String albumName = DisplayUtils.getResizedImageUrl(getContext(), program.getImgUrl(), 2, false);
        String shareUrl = StoragePaths.netBillClassficationDir + StringUtils.toFileName(albumName);
        Initiator initiator = Initiator.create(getPageKey());
        CountersignHelper.shareAlbum(getContext(), initiator, (int) program.getAlbumId(),
                ShareUtils.shareAlbumShareList(getContext(), (int) program.getAlbumId(), program.getName(),
                        albumName, shareUrl, program.getIntro(),
                        getSourcePath(), "1"), null);
    }

    @Override
    public String getSourcePath() {
        // Without a parent it uses the inherited path. Otherwise it appends "/" and a string
        // resource to the parent's path, which requires the parent to be a DelegateFragment.
        if (getParentFragment() == null) {
            return super.getSourcePath();
        }
        return ((DelegateFragment) getParentFragment()).getSourcePath() + "/" + getString(com.zaltatro.common.R.string.kg_mine_nav_fav_program);
    }

    @Override
    public View getScrollableView() {
        // Null until initViews has found the recycler.
        if (this.recyclerView != null) {
            return recyclerView;
        }
        return null;
    }
}
