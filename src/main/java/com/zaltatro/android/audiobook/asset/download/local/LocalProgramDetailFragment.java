/*
 * Shows the audio programs of one album that are already downloaded to the device, filtered by a
 * classification value taken from the fragment arguments. onCreate hands the fragment to a new
 * ProgramDownloadPresenter, and the contract object that comes back through setPresenter is kept
 * as downloadListener. Every list load goes through loadClassification to
 * downloadListener.showLocalAudios, and results come back through showAudios, which fills the
 * adapter, picks the list or empty view, updates the footer count and the VIP bar. Album details
 * come back through showAlbumDetail, and playback position changes are forwarded to
 * showMovedAudios. Most user actions also send a statistics event tagged with getSourcePath.
 * Everything registered in onViewCreated is released again in onDestroyView.
 */
package com.zaltatro.android.audiobook.asset.download.local;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.api.AudioPlaybackManager;
import com.zaltatro.android.audiobook.asset.MineProgramMainFragment;
import com.zaltatro.android.audiobook.asset.download.presenter.ProgramDownloadContract;
import com.zaltatro.android.audiobook.asset.download.presenter.ProgramDownloadPresenter;
import com.zaltatro.android.audiobook.asset.download.util.BookClassificationUtil;
import com.zaltatro.android.audiobook.helper.AudioBookCache;
import com.zaltatro.android.audiobook.vip.LBookVipDelegate;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.RecyclerEditModeDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.LocalProgramAudio;
import com.zaltatro.android.common.entity.AudioListResult;
import com.zaltatro.android.common.utils.RightMenuBuilder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.feeswitch.MixPrivilegeUtils;
import com.zaltatro.common.feeswitch.VipJumpHelper;
import com.zaltatro.common.playback.position.PlaybackPositionManager;
import com.zaltatro.common.playback.position.PositionCallback;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelParamsBuilder;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelReporter;

import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 631302777)
public class LocalProgramDetailFragment extends AbsLocalProgramDetailFragment
        implements ProgramDownloadContract.Presenter, PositionCallback {
    /**
     * Created in initVipHelper. showAudios calls it without a null check, so initVipHelper has to
     * run before any list result arrives.
     */
    private LBookVipDelegate vipDelegate;
    /**
     * Built lazily and only once by getStatisticsEntity. Its value therefore reflects the list as
     * it was on first use and is not recomputed after later loads.
     */
    private KpiEvent statisticsEntity;
    private ProgramDownloadContract.View2 downloadListener;
    /**
     * Re-read from the arguments on every loadClassification call, so it always matches the last
     * request sent.
     */
    private String classificationValue;

    /**
     * Inflated in initFooterView. footerCountView stays hidden until the first showAudios calls
     * updateCountText.
     */
    private View footerView;
    private TextView footerCountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // downloadListener is only ever assigned through setPresenter and is used without a
        // null check from loadInitialData onward, so it must be set before onViewCreated runs.
        new ProgramDownloadPresenter().attachView(this);
    }

    /**
     * The order matters. initRecyclerView creates the adapter that initLocationView and
     * initVipHelper read. loadInitialData comes last, so every view and delegate the results touch
     * already exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        initRecyclerView();
        initLocationView();
        initVipHelper();
        loadInitialData();
        AudioPlaybackManager.getInstance().attach();

        PlaybackPositionManager.getInstance().addCallback(this);

        // Page-enter event carrying the album id and the source path chosen by getSourcePath.
        StatisticsReporter.report(
                new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCAL_PROGRAM_PAGE_ENTER)
                        .setIvar1(String.valueOf(albumInfo.albumId)).setFo(getSourcePath()));
    }

    /**
     * The static isFromMineTab flag decides which path is used. When it is set, the path is built
     * from the fixed prefix plus the title argument; otherwise the base class value is kept.
     */
    @Override
    public String getSourcePath() {
        return MineProgramMainFragment.isFromMineTab ? buildSourcePath() : super.getSourcePath();
    }

    /**
     * Plain string concatenation: a title argument "X" yields the prefix followed by "X". If
     * "title_key" is absent, getString returns null and the literal text "null" is appended.
     */
    private String buildSourcePath() {
        return "/我的tab/电台icon/我的下载/" + getArguments().getString("title_key");
    }

    @Override
    protected void setupDelegates() {
        initBaseViews();
        enableSongSourceDelegate();
        enablePlayModeDelegate();
        enableRecyclerViewDelegate(recyclerDelegate);
        enableRecyclerEditModeDelegate(new RecyclerEditModeDelegate.EditModeListener() {
            @Override
            public void onTitleTextChanged(String str) {

            }

            @Override
            public void onSelectStateChanged(boolean isEditMode) {

            }

            // Shows the bottom edit bar and hides the floating location view if it is showing, so
            // the view does not stay over the list while items are being selected.
            @Override
            public void onEnterEditMode() {
                getView().findViewById(R.id.bottom_edit_bar).setVisibility(View.VISIBLE);
                if (getLocationViewDeleagate() != null
                        && getLocationViewDeleagate().isShowing()) {
                    getLocationViewDeleagate().hideLocationView();
                }
            }

            @Override
            public void onExitEditMode() {
            }
        });
        enableSongSourceDelegate();
        initDelegates();
    }

    private void initTitleBar() {
        // The same "title_key" argument also feeds buildSourcePath, so the title and the
        // statistics path stay in step.
        String title = getArguments().getString("title_key");
        getTitleDelegate().setTitle((CharSequence) title);
        getTitleDelegate().setSearchButtonVisible(false);
        getTitleDelegate().setEditButtonVisibility(0);

        TextView editTv = getTitleDelegate().getEditTextView();
        if (editTv != null) {
            // The cast assumes the edit text view sits inside a FrameLayout. Any other parent type
            // throws ClassCastException here. The 18dp margin is converted to pixels for the
            // current screen density.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getTitleDelegate().getEditTextView().getLayoutParams();
            layoutParams.rightMargin = DisplayUtil.dip2px(getContext(), 18.0F);
            editTv.setLayoutParams(layoutParams);
        }
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setSearchButtonVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {
            @Override
            public void onTitleClick(View v) {
                // Tapping the title scrolls the list back to the top.
                AudioBookCache.scrollToTop(recyclerView);
            }
        });
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View backBtn) {
                finish();
                StatisticsReporter.report(
                        new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCAL_PROGRAM_BACK_CLICK));
            }
        });
    }

    private void initVipHelper() {
        vipDelegate = new LBookVipDelegate(this);
        vipDelegate.setListener(new LBookVipDelegate.Listener() {
            @Override
            public void onVipInfoChanged() {
                // Shows the VIP bar only while the current list holds a VIP audio and listen-book
                // VIP is off, as computed by canPlayList.
                vipDelegate.setRootVisible(canPlayList(adapter.getProgramAudios()));
            }

            @Override
            public void onVipButtonClick() {
                VipJumpHelper.jumpToVipCenter(getStatisticsEntity());
                StatisticsReporter.report(EasyTraceKeys.LBOOK_VIP_BAR_CLICK);
                // Reuses the same lazily built entity as the jump above, so both carry the key of
                // the first VIP audio found.
                FunnelReporter.report(new FunnelParamsBuilder(getStatisticsEntity().withUnsent(false).setIndex(30001)));
            }
        });
        vipDelegate.register();
    }

    /**
     * The entity is created on first call with kind 10022 and the first VIP audio key of the list
     * shown at that moment.
     */
    private com.zaltatro.framework.statistics.kpi.entity.KpiEvent getStatisticsEntity() {
        if (statisticsEntity == null) {
            statisticsEntity = new KpiEvent();
            statisticsEntity.setKind(10022).setValue(buildFirstAudioKey(adapter.getProgramAudios()));
        }
        return statisticsEntity;
    }

    /**
     * Walks the list in order and returns the key of the first VIP audio. It returns an empty
     * string for a null or empty list, or when no audio is VIP.
     */
    private String buildFirstAudioKey(List<LocalProgramAudio> data) {
        if (!CollectionUtils.isNotEmpty(data)) {
            return "";
        }
        for (LocalProgramAudio audio : data) {
            if (audio.isVipAudio()) {
                return KpiEvent.formatValue(audio.getAlbumIdString(), audio.getAudioId());
            }
        }
        return "";
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (vipDelegate != null) {
            vipDelegate.refreshButtonState();
        }
    }

    private void initLocationView() {
        // The location target is built over the adapter from initRecyclerView, so this must run
        // after it. The scroll listener registered below dims and repositions this target.
        locationTarget = new LocationDelegate.RecyclerViewLocationTarget(getRecyclerViewDelegate().getRecyclerView(), adapter);
        enableLocationViewDeleagate(locationTarget, this, 6, true, getView());
        getLocationViewDeleagate().initLocationSize();
        getRecyclerViewDelegate().setAdapter(adapter);
        getRecyclerViewDelegate().getRecyclerView().addOnScrollListener(scrollListener);
    }

    private void initRecyclerView() {
        adapter = new LocalProgramAdapter(this,
                getRecyclerViewDelegate().getItemListener(),
                RightMenuBuilder.createSongMenuWithDelete(getContext()));
        recyclerView = getRecyclerViewDelegate().getRecyclerView();
        // recyclerView is assigned on the line above because initFooterView adds the footer to it.
        initFooterView();
        adapter.onAttachedToRecyclerView(recyclerView);
        adapter.setSourcePath(getSourcePath());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHorizontalFadingEdgeEnabled(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        getRecyclerEditModeDelegate().setSelectionListener(new RecyclerEditModeDelegate.SelectionListener() {
            @Override
            public void onSelectAll(boolean isSelectAll) {
                // The selection is captured before refreshPlayingAudio runs. Passing true as
                // isSongChanged skips the click report there, so the null audio is never
                // dereferenced.
                List<LocalProgramAudio> selectedList = getSelectedAudios();
                refreshPlayingAudio(null, true);
                if (isSelectAll) {
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCAL_PROGRAM_SELECT_ALL)
                            .setSource(getSourcePath())
                            .setIvar1(joinAudioIds(selectedList, "#")));
                } else {
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCAL_PROGRAM_UNSELECT_ALL)
                            .setSource(getSourcePath())
                            .setIvar1(joinAudioIds(selectedList, "#")));
                }
            }
        });
        getRecyclerEditModeDelegate().setActionListener(new RecyclerEditModeDelegate.ActionListener() {
            @Override
            public void onActionClick() {
                List<LocalProgramAudio> dataList = getSelectedAudios();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCAL_PROGRAM_EDIT_ACTION_CLICK)
                        .setSource(getSourcePath())
                        .setIvar1(joinAudioIds(dataList, "#")));
            }
        });
    }

    /**
     * Returns null, not an empty list, when there is no edit delegate or nothing is selected.
     * joinAudioIds turns that null into an empty string.
     */
    private List<LocalProgramAudio> getSelectedAudios() {
        if (getRecyclerEditModeDelegate() == null) {
            return null;
        }
        Object[] audios = getRecyclerEditModeDelegate().getSelectedItems();
        if (CollectionUtils.isNotEmpty(audios)) {
            List<LocalProgramAudio> list = new ArrayList<>(audios.length);
            for (Object o : audios) {
                list.add((LocalProgramAudio) o);
            }
            return list;
        }
        return null;
    }

    /**
     * Example: ids 11, 22 and 33 with "#" give "11#22#33". The delimiter is added only once the
     * result is non-empty, so no leading delimiter appears.
     */
    private String joinAudioIds(List<LocalProgramAudio> dataList, String delimiter) {
        if (!CollectionUtils.isNotEmpty(dataList)) {
            return "";
        }
        String result = "";
        for (LocalProgramAudio audio : dataList) {
            result = TextUtils.isEmpty(result) ? result + audio.getAudioId() : result + delimiter + audio.getAudioId();
        }
        return result;
    }

    @Override
    protected void onPageLoad(int page) {
        super.onPageLoad(page);
        // Paging and refresh both go through loadClassification. Refresh always restarts at page
        // 1.
        loadData(page);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadData(1);
    }

    @Override
    protected void requestAlbumInfo() {
        super.requestAlbumInfo();
        // Asks for the album by its id, while loadInitialData and reloadAlbumInfo pass the page
        // position instead.
        downloadListener.showAlbum(albumInfo.albumId);
    }

    @Override
    protected void onAudiosDeleted() {
        super.onAudiosDeleted();
        if (adapter != null) {
            // The whole adapter data list is passed on, not only the deleted items.
            downloadListener.showDeletedAudios(adapter.getDataList());
        }
    }

    @Override
    public boolean accepts(String bookId) {
        // The album id is compared as a string, so bookId must be in the same decimal form as
        // String.valueOf produces.
        return StringUtils.isEqual(bookId, String.valueOf(albumInfo.albumId));
    }

    @Override
    protected void disableRefresh() {
        super.disableRefresh();
        // Also clears canRefresh on albumInfo and the header through showResult.
        showResult(false);
    }

    @Override
    public void refreshPlayingAudio(KGFile audio, boolean isSongChanged) {
        super.refreshPlayingAudio(audio, isSongChanged);
        updatePlayingView();
        // Only plain clicks, where the song did not change, are reported. In that case audio must
        // be non-null because its file id is read.
        if (!isSongChanged) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCAL_PROGRAM_AUDIO_CLICK)
                    .setSource(getSourcePath())
                    .setIvar1(String.valueOf(audio.getFileId())));
        }
    }

    @Override
    protected void onHeaderClick(View itemView) {
        super.onHeaderClick(itemView);
        // Only the edit button enters edit mode; every header click still reaches the base class
        // first.
        if (itemView.getId() == R.id.edit_button) {
            turnToEditMode();
            StatisticsReporter.report(
                    new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCAL_PROGRAM_EDIT_CLICK));
        }
    }

    @Override
    public void onHeaderRightClick(View itemView) {
        super.onHeaderRightClick(itemView);
        StatisticsReporter.report(
                new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCAL_PROGRAM_HEADER_RIGHT_CLICK));
    }

    @Override
    public void onHeaderLeftClick(View itemView) {
        super.onHeaderLeftClick(itemView);
        StatisticsReporter.report(
                new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCAL_PROGRAM_HEADER_LEFT_CLICK));
    }

    @Override
    protected void onSubscribeClick(boolean isCancel) {
        super.onSubscribeClick(isCancel);
        // Both branches send the same event key. Only the svar1 label differs, chosen by isCancel.
        if (isCancel) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCAL_PROGRAM_SUBSCRIBE_CLICK)
                    .setSvar1("取消订阅")
                    .setIvar1(String.valueOf(albumInfo.albumId)));
        } else {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCAL_PROGRAM_SUBSCRIBE_CLICK)
                    .setSvar1("订阅")
                    .setIvar1(String.valueOf(albumInfo.albumId)));
        }
    }

    @Override
    public boolean playAll() {
        boolean result = super.playAll();
        // Reported only when the base class says playback started.
        if (result) {
            StatisticsReporter.report(
                    new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCAL_PROGRAM_PLAY_ALL));
        }
        return result;
    }

    @Override
    protected void reloadAlbumInfo() {
        super.reloadAlbumInfo();
        // The long page position is narrowed to int before the album request.
        downloadListener.showAlbum((int) pageInfo.getPosition());
    }

    private void loadData(int page) {
        loadClassification(getArguments(), page);
    }

    /**
     * These calls undo, in turn, the presenter attachment, the VIP registration, AudioPlaybackManager.attach
     * and the position callback added when the view was created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        downloadListener.detachView();
        if (vipDelegate != null) {
            vipDelegate.unregister();
        }
        AudioPlaybackManager.getInstance().detach();
        PlaybackPositionManager.getInstance().removeCallback(this);
    }

    /**
     * Requests page 1 of the local list and the album details, then shows the loading state. That
     * state is cleared by onAudioListLoaded or onAudioListEmpty.
     */
    private void loadInitialData() {
        loadClassification(getArguments(), 1);
        int positionInAlbum = (int) pageInfo.getPosition();
        downloadListener.showAlbum(positionInAlbum);
        startLoading();
    }

    protected void loadClassification(Bundle arguments, int page) {
        SearchDelegate searchDelegate = getSearchDelegate();
        if (searchDelegate != null) {
            // Keeps the search delegate on the same list type that getListType reports.
            searchDelegate.setListType(getListType());
        }
        //分类值
        classificationValue = arguments.getString("classification_value");
        // A missing "classification_value" argument is passed on as null.
        downloadListener.showLocalAudios(classificationValue, page, getSourcePath());
    }

    private void initFooterView() {
        // Inflated with a null parent, so the layout_ attributes on the footer root are not
        // applied.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.local_program_list_footer, null);
        footerCountView = (TextView) footerView.findViewById(R.id.footer_text);
        recyclerView.addFooterView(footerView);
        footerCountView.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        if (headerDelegate != null) {
            // Once the first visible item has scrolled past the header row, the album-derived
            // title is shown; otherwise the fixed string is shown. updateTitle ignores empty
            // titles, so an empty formatted name leaves the current title in place.
            if (firstVisibleItem > headerDelegate.getHeaderPosition()) {
                updateTitle(getDefaultTitle());
            } else {
                updateTitle("电台");
            }
        }
    }

    private String getDefaultTitle() {
        return BookClassificationUtil.formatTitle(albumInfo.albumName);
    }

    /**
     * Skips empty titles and a missing title delegate. It also skips titles equal to the current
     * one, so scrolling does not reset the title on every callback.
     */
    private void updateTitle(String title) {
        if (StringUtils.isEmpty(title) || getTitleDelegate() == null) {
            return;
        }
        if (title.equals(getTitleDelegate().getTitle())) {
            return;
        }
        getTitleDelegate().setTitle((CharSequence) title);
    }

    /**
     * totalNum is the adapter count passed by showAudios and becomes the header's audio count.
     */
    protected void onAudioListLoaded(int totalNum) {
        hideLoading();
        adapter.notifyDataSetChanged();
        headerDelegate.setAudioCount(totalNum);
        showListView();
    }

    protected void onAudioListEmpty() {
        hideLoading();
        // showEmptyView may close the fragment instead of showing the empty view, so the header
        // update after it can run on a finishing page.
        showEmptyView();
        headerDelegate.setAudioCount(0);
    }

    private void updateCountText() {
        // Example: 12 items give the text with 12 in the middle. showAudios calls this even for an
        // empty list, so the footer can show a count of 0.
        String text = "共" + adapter.getCount() + "个节目";
        footerCountView.setText(text);
        footerCountView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showEmptyView() {

        // keep the page open with an empty view only when allowed, otherwise close it
        if (FeeGate.isEnabled() && adapter.canShowEmpty()) {
            // emptyView may be null even after the base call, hence the check before forcing it
            // visible.
            super.showEmptyView();
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
        }
    }

    @Override
    public void showResult(boolean canRefresh) {
        // The flag is stored on albumInfo and pushed to the header, so both stay in step.
        albumInfo.canRefresh = canRefresh;
        headerDelegate.setCanRefresh(canRefresh);
    }

    @Override
    public void showAlbumDetail(SingerAlbum album) {
        // Count, cover and name are replaced only for a non-null album with a positive song count.
        // The intro is taken from any non-null album, and the header is refreshed in every case,
        // including null.
        if (album != null && album.getSongCount() > 0) {
            albumInfo.audioCount = album.getSongCount();
            albumInfo.coverUrl = album.getImgUrl();
            albumInfo.albumName = album.getAlbumName();
            // without a classification title, show the album name
            if (TextUtils.isEmpty(getDefaultTitle())) {
                getTitleDelegate().setTitle((CharSequence) albumInfo.albumName);
            }
        }
        if (album != null) {
            albumInfo.intro = album.getIntro();
        }
        headerDelegate.refreshAlbumInfo();
    }

    // true when the list holds a VIP audio and listen-book VIP is not active
    private boolean canPlayList(List<LocalProgramAudio> dataList) {
        if (!CollectionUtils.isNotEmpty(dataList)) {
            return false;
        }
        // When listen-book VIP is enabled, the result is false without looking at the audios.
        if (MixPrivilegeUtils.isListenBookVipEnabled()) {
            return false;
        }
        for (LocalProgramAudio info : dataList) {
            if (info.isVipAudio()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPositionChanged(String audioName, long pos) {
        if (downloadListener != null) {
            // Forwards the full adapter list with the audio name and position, so the receiver can
            // find the matching item.
            downloadListener.showMovedAudios(adapter.getDataList(), audioName, pos);
        }
    }

    @Override
    public void showDeleteDone() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAudioDeleted(int position) {
        if (adapter != null && recyclerView != null) {
            // Passing false as the payload requests a partial rebind of that single row instead of
            // a full rebind.
            adapter.notifyItemChanged(position, false);
        }
    }

    @Override
    public void showAudios(AudioListResult entity, int page) {
        // A null result is ignored, and the list shown stays unchanged.
        if (entity == null) {
            return;
        }
        adapter.setData(entity.getList());
        adapter.notifyDataSetChanged();

        // The shared position manager is reset whenever a new list replaces the adapter data. The
        // list type 1017 matches getListType.
        PlaybackPositionManager.getInstance().reset();
        adapter.setListType(1017);
        if (adapter.getCount() > 0) {
            // The count is taken after setData, so it reflects the new list. An empty list goes
            // through onAudioListEmpty, which may finish the page.
            onAudioListLoaded(adapter.getCount());
        } else {
            onAudioListEmpty();
        }

        updateCountText();
        vipDelegate.setRootVisible(canPlayList(adapter.getProgramAudios()));
    }

    @Override
    public void setPresenter(ProgramDownloadContract.View2 view) {
        // The only place downloadListener is assigned. onCreate triggers it through attachView.
        downloadListener = view;
    }

    @Override
    public int getThisPage() {
        return 124;
    }

    @Override
    public int getListType() {
        return 1017;
    }

    /**
     * Created with the fragment instance but only registered in initLocationView. In edit mode it
     * does nothing. Otherwise the location target is dimmed while the list moves and undimmed when
     * idle, and the location view is moved to the playing position on each state change.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!getRecyclerEditModeDelegate().isEditMode()) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    locationTarget.setDimmed(false);
                } else {
                    locationTarget.setDimmed(true);
                }

                if (adapter != null) {
                    getLocationViewDeleagate().updateLocation(adapter.getPlayingPosition());
                }

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

    };

}
