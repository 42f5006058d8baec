/*
 * Shows the content under one tag as up to three swipeable pages, for playlists, albums and songs,
 * and loads each page's list lazily, one page of server results at a time. The tag ids come from
 * the arguments or, if all three are zero, from a TagDetailRequest; setupViewPager then builds
 * only the pages whose id is non-zero and numbers their tab positions. Network requests run on
 * DataLoadHandler, which sits on the work looper. Each result goes as a message to ResultHandler,
 * which appends it to the lists, advances the page counters and switches between loading, failure,
 * empty and list views. Both handlers reach the fragment only through a weak reference, and they
 * share its loading, loaded, page and count fields.
 */
package com.zaltatro.android.netmusic.bills;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.uikit.songlist.SongListCallbacks;
import com.zaltatro.android.common.uikit.songlist.SongListMenu;
import com.zaltatro.android.common.uikit.songlist.UIKitSongListView;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.ChannelUtil;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.ScrollListenerAdapter;
import com.zaltatro.android.common.widget.KGGridListView;
import com.zaltatro.android.mv.BaseViewPagerAdapter;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.adapter.AlbumGridAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.SpecialGridAdapter;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureTracker2;
import com.zaltatro.android.netmusic.discovery.network.DiscoveryApi;
import com.zaltatro.android.netmusic.discovery.network.TagDetailRequest;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.player.queue.AlbumQueueInfo;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 标签页主页
 * {@link TagDetailFragment} 标签详情页
 * */
@com.zaltatro.common.base.FragmentId(id = 751314543)
public class TagDetailContentFragment extends DelegateFragment implements AdapterView.OnItemClickListener, ViewPager.PageChangeListener, RadioSongLoader.RadioSongLoadListener {

    /**
     * Receives load results and errors that DataLoadHandler posts. It is created in
     * onActivityCreated, so messages sent before that are dropped by the null checks in
     * DataLoadHandler.
     */
    private ResultHandler uiHandler = null;
    private LayoutInflater inflater = null;
    private View emptyView;
    private View topContainer;
    private TagTabAdapter tabAdapter;
    /**
     * Forwarded range actions from the song list, supplied by the parent through
     * attachParentFragment; it stays null until then, and onRangeAction checks for that.
     */
    private SongListCallbacks.RangeActionListener songListCallback;
    /**
     * Created lazily on the first playlist page result and then reused to fetch and apply play
     * counts for the playlist adapter's items.
     */
    private PlayCountCache specialTagHelper;
    /**
     * Song array played by the DataLoadHandler message with what 5; it must be set before that
     * message is sent, because it is passed straight to playAll.
     */
    private KGSong[] tagSongs;

    /**
     * Bare holder; the item view is the TextView built in TagTabAdapter.onCreateViewHolder, and
     * onBindViewHolder casts it back.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder {

        TagViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Feeds the horizontal tab strip from tabTitles, which has the same order as the pager pages,
     * so an adapter position equals a pager position.
     */
    private class TagTabAdapter extends RecyclerView.Adapter<TagViewHolder> {
        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each tab is a plain TextView of 14dip text with 10dp padding on both sides; the item
            // decoration adds the separator gaps around it.
            TextView view = new TextView(parent.getContext());
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            view.setPadding(
                    DisplayUtils.dip2px(10),
                    0, DisplayUtils.dip2px(10), 0);
            return new TagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final TagViewHolder holder, final int position) {
            TextView v = (TextView) holder.itemView;
            // Highlights the title whose position equals currentTab. onTabSelected and
            // onSkinAllChanged call notifyDataSetChanged so these colours are bound again when the
            // tab or skin changes.
            v.setTextColor(SkinManager2.getInstance().getColor(position == currentTab ? SkinColorType.HEADLINE_TEXT : SkinColorType.PRIMARY_TEXT));
            v.setText(tabTitles.get(position));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                    }
                    // Reads the holder's adapter position at click time, not the bound position,
                    // so the click still matches after a rebind. The pager then moves without
                    // animation, and onPageSelected carries the change into applyTab.
                    viewPager.setCurrentItem(holder.getAdapterPosition(), false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tabTitles.size();
        }
    }

    /**
     * Runs the blocking network requests on the work looper passed in, one message kind per list:
     * what 1 songs, 2 playlists, 3 albums, and 5 plays tagSongs. The weak reference means a posted
     * message does not keep a destroyed fragment alive.
     */
    private static class DataLoadHandler extends SafeHandler {
        private WeakReference<TagDetailContentFragment> fragmentRef;

        public DataLoadHandler(TagDetailContentFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TagDetailContentFragment fragment = fragmentRef.get();
            // Drops the message when the fragment has been collected or is no longer alive,
            // because every case below touches its views or arguments.
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    // Skips the request while one is in flight, or once every song has arrived.
                    // Example: total 120 and 120 songs in songList gives 120 <= 120, so nothing is
                    // requested. songLoading is set on this worker thread and cleared by
                    // ResultHandler.
                    if (fragment.songLoading || (fragment.songLoaded && fragment.songCount <= fragment.songList.size())) {
                        break;
                    }
                    fragment.songLoading = true;
                    try {
                        // Appending an empty string turns a possibly null source path into the
                        // text "null" rather than passing null.
                        String source = fragment.getSourcePath() + "";
                        DiscoveryApi api = new DiscoveryApi(fragment.getActivity());
                        api.setRequestSource(1022);
                        AlbumQueueInfo queueInfo = new AlbumQueueInfo();
                        queueInfo.songTagId = fragment.songTag;
                        queueInfo.tagId = fragment.tagId;
                        queueInfo.tagName = fragment.getArguments().getString("title_key");
                        // The queue info carries the song tag, the tag id and the title argument
                        // as JSON, so songs queued from this request keep their tag context.
                        api.setExtraInfo(ChannelUtil.toJson(queueInfo));
                        // Requests the next page: songPage counts the pages already appended, so
                        // the first call asks for page 1 and ResultHandler raises songPage after
                        // each success.
                        DiscoveryApi.SongResult loadResult = api.requestSongs(
                                fragment.getContext(),
                                fragment.songTag,
                                fragment.songPage + 1, source);
                        // A result is posted only while the fragment is alive. Otherwise
                        // songLoading stays true, which is harmless because onViewCreated resets
                        // the flag when a view is built again.
                        if (fragment.uiHandler != null && fragment.isAlive()) {
                            fragment.uiHandler.obtainMessage(ResultHandler.SONG_ACION,
                                    loadResult).sendToTarget();
                        }
                    } catch (Exception e) {
                        // A failed request clears the in-flight flag so that a retry can go
                        // through, and then asks the UI side to show the failure state of the
                        // current tab.
                        if (fragment.uiHandler != null && fragment.isAlive()) {
                            fragment.songLoading = false;
                            DebugLog.error(e);
                            fragment.uiHandler.sendEmptyMessage(ResultHandler.ERROR);
                        }
                    }
                    break;
                }
                case 2: {
                    // Same guard as the song case, but it counts the playlist adapter's items.
                    // While the adapter is still null only the loading flag can block the request.
                    if (fragment.specialLoading || (fragment.specialListAdapter != null && fragment.specialLoaded && fragment.specialCount <= fragment.specialListAdapter.getCount())
                            ) {
                        break;
                    }
                    fragment.specialLoading = true;
                    try {
                        DiscoveryApi api = new DiscoveryApi(fragment.getActivity());
                        // Playlist requests also pass tagId; the page number is specialPage plus
                        // one, as with songs.
                        CategorySpecialResult result = api.requestSpecials(fragment.specialTag, fragment.specialPage + 1, fragment.tagId);
                        if (fragment.uiHandler != null && fragment.isAlive()) {
                            fragment.uiHandler.obtainMessage(ResultHandler.SPECIAL_ACION, result).sendToTarget();
                        }
                    } catch (Exception e) {
                        fragment.specialLoading = false;
                        DebugLog.error(e);
                        if (fragment.isAlive()) {
                            if (fragment.uiHandler != null)
                                fragment.uiHandler.sendEmptyMessage(ResultHandler.ERROR);
                        }
                    }
                    break;
                }
                case 3: {
                    // Album guard. Loading is blocked once albumCount is no more than the adapter
                    // count, for example 40 <= 40 after the last page.
                    if (fragment.albumLoading || (fragment.albumListAdapter != null && fragment.albumLoaded && fragment.albumCount <= fragment.albumListAdapter.getCount())) {
                        break;
                    }
                    fragment.albumLoading = true;
                    try {
                        DiscoveryApi api = new DiscoveryApi(fragment.getActivity());
                        // Album requests take only the album tag and the next page number.
                        DiscoveryApi.AlbumResult result = api.requestAlbums(fragment.albumTag, fragment.albumPage + 1);
                        if (fragment.uiHandler != null && fragment.isAlive()) {
                            fragment.uiHandler.obtainMessage(ResultHandler.ALBUM_ACION, result).sendToTarget();
                        }
                    } catch (Exception e) {
                        if (fragment.uiHandler != null && fragment.isAlive()) {
                            fragment.albumLoading = false;
                            DebugLog.error(e);
                            fragment.uiHandler.sendEmptyMessage(ResultHandler.ERROR);
                        }
                    }
                    break;
                }
                // Plays every song in tagSongs from index 0 through the playback service, with an
                // initiator built from this page's key.
                case 5: {
                    Initiator initiator = Initiator.create(fragment.getPageKey());
                    PlaybackServiceUtil.playAll(fragment.getApplicationContext(),
                            fragment.tagSongs,
                            0,
                            -3,
                            initiator,
                            fragment.getContext().getMusicFeesDelegate());
                    break;
                }

            }
        }

    }

    /**
     * Applies load results on the fragment, typically main-thread UI work, and turns failures into
     * the failure or toast state. The what codes match DataLoadHandler's request codes, with ERROR
     * added as 8.
     */
    private static class ResultHandler extends SafeHandler {
        private WeakReference<TagDetailContentFragment> fragmentRef;

        /**
         * SONG_ACION, SPECIAL_ACION and ALBUM_ACION hold the same values as the request codes 1, 2
         * and 3 in DataLoadHandler, so a result code names the list it belongs to.
         */
        public static final int ERROR = 8;
        public static final int SONG_ACION = 1;
        public static final int SPECIAL_ACION = 2;
        public static final int ALBUM_ACION = 3;

        public ResultHandler(TagDetailContentFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The same weak-reference and liveness check as DataLoadHandler, so results that
            // arrive after the fragment is gone are ignored.
            TagDetailContentFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            boolean success = false;
            switch (msg.what) {

                case SONG_ACION: {
                    DiscoveryApi.SongResult result = (DiscoveryApi.SongResult) msg.obj;
                    fragment.songLoading = false;
                    // A song page counts only when it is non-null, has a song list and reports
                    // success; anything else falls to the failure branch.
                    if (result != null && result.songs != null && result.success) {
                        fragment.songCount = result.total;
                        // songLoaded depends on the server's total, not on the page size. A total
                        // of 0 leaves it false, so a later tab switch requests the first page
                        // again.
                        fragment.songLoaded = fragment.songCount != 0;
                        // songPage is raised before the songs are appended, so the next request
                        // asks for the following page. Example: after the first success songPage
                        // is 1 and the next call sends 2.
                        fragment.songPage++;
                        fragment.songList.addAll(result.songs);
                        fragment.updateSongList();
                        fragment.showSongTab();
                        success = true;
                    }
                    // On failure, a list that already shows earlier pages keeps them, gets a toast
                    // and is shown again. A list that never loaded gets the failure view of the
                    // song tab instead.
                    if (!success) {
                        if (fragment.songLoaded) {
                            ToastUtils.show(fragment.getContext(),
                                    (result != null && result.success) ? "" : "");
                            fragment.showSongTab();
                        } else {
                            fragment.showLoadError(fragment.songTab);
                        }
                    }
                    break;
                }
                case SPECIAL_ACION: {
                    CategorySpecialResult result = (CategorySpecialResult) msg.obj;
                    fragment.specialLoading = false;
                    // Playlist results count as successful only when status equals 1. There is no
                    // null check on result.specials before addData.
                    if (result != null && result.status == 1) {
                        fragment.specialCount = result.total;
                        fragment.specialLoaded = fragment.specialCount != 0;
                        fragment.specialPage++;
                        fragment.specialListAdapter.addData(result.specials);
                        fragment.specialListAdapter.notifyDataSetChanged();
                        fragment.showSpecialTab();
                        success = true;
                        // Starts loading play counts for just the new page after it has been added
                        // and shown; the callback applies them to the adapter's whole data set.
                        fragment.updateSpecialTagData(result.specials);
                    }
                    if (!success) {
                        fragment.showLoadError(fragment.specialTab);
                    }
                    break;
                }
                case ALBUM_ACION: {
                    DiscoveryApi.AlbumResult result = (DiscoveryApi.AlbumResult) msg.obj;
                    fragment.albumLoading = false;
                    // Album success is shown by the success flag, and the failure branch shows the
                    // album tab's failure view whether or not earlier pages exist.
                    if (result != null && result.success) {
                        fragment.albumCount = result.total;
                        fragment.albumLoaded = fragment.albumCount != 0;
                        fragment.albumPage++;
                        fragment.albumListAdapter.addData(result.albums);
                        fragment.albumListAdapter.notifyDataSetChanged();
                        fragment.showAlbumTab();
                        success = true;
                    }
                    if (!success) {
                        fragment.showLoadError(fragment.albumTab);
                    }
                    break;
                }
                // A request exception on the worker lands here and marks the tab that is current
                // now, which may differ from the tab that made the request if the user switched
                // meanwhile.
                case ERROR:
                    fragment.showLoadError(fragment.currentTab);

                    break;
            }

        }

    }

    /**
     * Server tag ids for the three lists. A value of 0 means that list has no page, and
     * setupViewPager, getSubPage and onActivityCreated all test against 0.
     */
    protected int songTag = 0;
    protected int specialTag = 0;
    protected int albumTag = 0;
    /**
     * Id of the tag itself. When all three list tags are 0 it is sent to TagDetailRequest to find
     * them, and it is also sent with playlist requests.
     */
    private int tagId = 0;

    private View contentContainer;
    private LinearLayout contentLayout;
    private TextView emptyTextView;
    private KGLoadFailureCommonViewBase loadFailureView;

    //列表部分
    private UIKitSongListView songListView;
    private RecyclerView songRecyclerView;
    private KGGridListView specialGridView;
    private KGGridListView albumGridView;
    private SpecialGridAdapter specialListAdapter;
    private AlbumGridAdapter albumListAdapter;
    /**
     * Header view of the parent fragment, used as the anchor for the play animation and for
     * playing playlists and albums at random. It is null unless attachParentFragment was called.
     */
    private View anchorView;

    private RadioSongLoader songLoader;
    private DataLoadHandler loadHandler = null;

    private Paint dividerPaint;
    private RecyclerView tabRecyclerView;

    /**
     * Loading indicators keyed by tab position. An entry is added by startLoadingHelper and
     * removed when it succeeds in a show...Tab method or fails in toggleLoadingView.
     */
    private SparseArray<LoadInfo> loadingHelpers = new SparseArray<>();

    /**
     * Every song page received so far, in order. Its size is compared with songCount to decide
     * whether more pages exist, and its indices are the ones playSongAt uses.
     */
    private ArrayList<KGSong> songList = new ArrayList<KGSong>();

    private View countFooterView = null;

    /**
     * Set once setupViewPager has run, so that a view built again does not read the tag ids from
     * the arguments again. Ids fetched by loadTagInfo are kept.
     */
    private boolean argsParsed = false;

    /**
     * Pager position of the selected tab. It is -1 until applyTab first runs, and it is compared
     * with songTab, specialTab and albumTab to decide which list an event concerns.
     */
    private int currentTab = -1;

    /**
     * Position passed to showTabState when no tab matches, either because there are no tabs or on
     * retry with no current tab. Nothing shown assigns it, so it stays -1.
     */
    public int pendingTab = -1;

    /**
     * Pager positions of each list's page, assigned in setupViewPager in the order playlists,
     * albums, songs and skipping lists whose tag is 0. A missing list keeps -1.
     */
    public int specialTab = -1;

    public int songTab = -1;

    public int albumTab = -1;

    /**
     * Per-list in-flight flags. They are set on the worker before a request, cleared by
     * ResultHandler or by the worker's catch, and reset in onViewCreated.
     */
    private boolean songLoading = false;

    private boolean specialLoading = false;
    private boolean albumLoading = false;

    /**
     * True once a successful page reported a non-zero total. A list that is not loaded gets its
     * first page requested when its tab is selected.
     */
    private boolean songLoaded = false;
    private boolean specialLoaded = false;
    private boolean albumLoaded = false;

    /**
     * Number of pages appended so far for each list; the next request always asks for this value
     * plus one.
     */
    private int songPage = 0;
    private int specialPage = 0;
    private int albumPage = 0;

    /**
     * Index in songList of the song last started or toggled by playSongAt.
     */
    private int lastPlayedIndex = -1;

    /**
     * Server-reported totals of each list. A list is complete when its count is no more than the
     * number of items held.
     */
    private int songCount = 0;
    private int albumCount = 0;
    private int specialCount = 0;

    /**
     * Exposure statistics for the playlist grid. It is configured in onViewCreated with the work
     * looper and the source path as group key, fed by SongListScrollListener and released in
     * onDestroyView.
     */
    private ExposureTracker2 scrollTracker;

    /**
     * Makes reportFromSpecialRegion send its event at most once for the life of this fragment
     * object.
     */
    private boolean tagReported;

    /**
     * The tag-info request started by loadTagInfo; onDestroyView unsubscribes it so the callback
     * cannot run setupViewPager on a destroyed view.
     */
    Subscription subscription;

    protected SwipeViewPage viewPager;

    /**
     * Titles for the tab strip in pager order. It is cleared and rebuilt in setupViewPager, and
     * its size decides whether the strip is shown.
     */
    private List<String> tabTitles = new ArrayList<String>();

    /**
     * Maps the current pager position to a fixed slot, 0 for songs, 1 for playlists and 2 for
     * albums. It walks the slots whose tag is positive and returns the slot whose rank equals
     * currentTab, or 3 if none does. Example: songTag 0, specialTag and albumTag set, currentTab 1
     * gives flags false, true, true; slot 1 has rank 0 and slot 2 has rank 1, so the result is 2.
     */
    @Override
    public int getSubPage() {
        boolean[] hasSubPageArr = new boolean[3];
        if (songTag > 0) {
            hasSubPageArr[0] = true;
        }
        if (specialTag > 0) {
            hasSubPageArr[1] = true;
        }
        if (albumTag > 0) {
            hasSubPageArr[2] = true;
        }

        int index = 0;
        int result = 0;
        while (index < hasSubPageArr.length) {
            if (hasSubPageArr[index] == true) {
                if (result == currentTab) {
                    return index;
                }
                ++result;
            }
            ++index;
        }
        return index;
    }

    /**
     * Only the song list moves. It goes to its first row with x as the pixel offset, and y is not
     * used.
     */
    public void scrollSongList(int x, int y) {
        if(songListView!=null){
            //scrollTo porsition 0,
            songListView.scrollToPositionWithOffset(0, x);
        }
    }

    @Override
    public void onGetSongDataComplete(KGSong kgSongs[]) {

    }

    @Override
    public void onGetSongPlayDataComplete(KGSong kgSongs[], long idx, int destSource) {

    }

    @Override
    public void onGetRadioSongDataComplete(KGSong[] kgSongs, int tag, int specialTag, Channel channel) {

    }

    /**
     * Takes the parent's header as the animation anchor and keeps the callback that the song
     * list's range actions are forwarded to. It must be called before those features are used.
     */
    public void attachParentFragment(TagDetailFragment fragment, SongListCallbacks.RangeActionListener songListCallback) {
        this.anchorView = fragment.getHeaderView();
        this.songListCallback = songListCallback;
    }

    /**
     * The song page is a RecyclerView and the grids are ListViews, so each is scrolled to its
     * first row by its own API.
     */
    public void scrollToTop() {
        ListView listView = null;
        if (currentTab == songTab) {
            if (songRecyclerView != null) {
                songRecyclerView.scrollToPosition(0);
            }
        } else if (currentTab == albumTab) {
            listView = albumGridView;
        } else if (currentTab == specialTab) {
            listView = specialGridView;
        }
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    public void playRandom() {
        playRandomSong();
    }


    /**
     * Returns the list of the selected tab. onDestroyView uses it to save the scroll position and
     * setupViewPager uses it to restore that position.
     */
    public View getCurrentListView() {
        if (currentTab == songTab) {
            return songRecyclerView;
        } else if (currentTab == albumTab) {
            return albumGridView;
        } else if (currentTab == specialTab) {
            return specialGridView;
        }
        return null;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cjz, container, false);
    }

    /**
     * Leaving the user's view takes the song list out of edit mode, so a half-finished selection
     * is not left on a hidden page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (songListView != null) {
                songListView.setEditMode(0);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Records a page view with the data collector, where any failure is swallowed, and then routes
     * the pager change into tab selection.
     */
    @Override
    public void onPageSelected(int position, boolean userAction) {
        try {
            DataCollector.getInstance().trackPage((Object) this);
        } catch (Throwable e) {
        }
        this.onTabSelected(position, userAction);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Slot indices of moreViews and spacerViews: tabFirst is the album grid, tabSecond the
     * playlist grid and tabThird the song list. In playRandomSong the same constants mean songs,
     * playlists and albums.
     */
    private final int tabFirst = 0;
    private final int tabSecond = 1;
    private final int tabThird = 2;

    /**
     * Lazily created footer and header views for each list, cached so that they can be removed and
     * added again without being rebuilt.
     */
    private View[] moreViews = new View[3];
    private View[] spacerViews = new View[3];

    /**
     * Inflates the three page views once, at index 0 the song page and at 1 and 2 a grid page.
     * Each page must contain a view with android.R.id.list, which is cast to the list type the
     * page needs.
     */
    private void createTabViews() {
        for (int i = 0; i < 3; i++) {
            // Pages are inflated with no parent because BaseViewPagerAdapter attaches them later.
            View parent = inflater.inflate(i == 0 ? R.layout.ck4 : R.layout.ck2, null);
            View listViewLike = parent.findViewById(android.R.id.list);

            if (i == 0) {
                songListPage = parent;
                songListView = (UIKitSongListView) songListPage.findViewById(R.id.eix);
                songListView.setFragment(this);
                songListView.setMenu(SongListMenu.create()
                        .addMenuItem(R.id.czj).addMenuItem(R.id.cz4)
                        .addMenuItem(R.id.cz2).addMenuItem(R.id.czf)
                        .addMenuItem(R.id.cyx).addMenuItem(R.id.cyz)
                        .addMenuItem(R.id.czr).addMenuItem(R.id.cz8)
                        .addMenuItem(R.id.cza).addMenuItem(R.id.cyu)
                        .addMenuItem(R.id.czp).getMenu());
                songRecyclerView = (RecyclerView) listViewLike;
            } else if (i == 1) {
                specialListPage = parent;
                specialGridView = (KGGridListView) listViewLike;
                specialGridView.setDividerHeight(0);
                specialGridView.setItemVerticalSize(-1);
            } else {
                albumListPage = parent;
                albumGridView = (KGGridListView) listViewLike;
                albumGridView.setDividerHeight(0);
                albumGridView.setItemVerticalSize(-1);
                albumGridView.setHorizontalSpacing(DisplayUtils.dip2px(15));
            }
        }
    }

    /**
     * Builds the pages, the tab strip and the delegates, and reads the tag ids from the arguments
     * unless a previous setupViewPager already fixed them. It runs before onActivityCreated, where
     * the handlers and loading start.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inflater = LayoutInflater.from(getContext());
        createTabViews();
        topContainer = findViewById(R.id.m_r);
        TextView tv = (TextView) findViewById(R.id.dt1);
        tv.getPaint().setFakeBoldText(true);
        dividerPaint = new Paint();
        dividerPaint.setColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));

        tabRecyclerView = (RecyclerView) findViewById(R.id.m_s);
        // Separator decoration for the tab strip. It draws a thin vertical line between adjacent
        // titles and adds horizontal gaps around each title.
        tabRecyclerView.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        int height = DisplayUtils.dip2px(15);
                        int top = (parent.getHeight() - height) / 2;
                        // The loop stops one short of the child count, so no line follows the last
                        // visible title. Each line is 0.5dp wide, 15dp tall and 3dp to the right
                        // of its child; top is (parent height minus 15dp) / 2, which centres it
                        // vertically.
                        for (int i = 0, count = parent.getChildCount() - 1; i < count; i++) {
                            int right = parent.getChildAt(i).getRight() + DisplayUtils.dip2px(3);
                            c.drawRect(right, top, right + DisplayUtils.dip2px(0.5f), top + height, dividerPaint);
                        }
                    }

                    // Gives every title 3dp on the left and 3dp on the right, except 5dp on the
                    // right for the last adapter item so the strip ends with a wider margin.
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.left = DisplayUtils.dip2px(3);
                        outRect.right = DisplayUtils.dip2px(
                                parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1 ? 5 : 3);
                    }
                }
        );
        // A horizontal LinearLayoutManager makes the tab strip scroll sideways.
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Must run after createTabViews, because it passes the two grid views to the play-bar
        // delegate.
        setupDelegates();

        // The arguments supply the ids only for the first view. After that, argsParsed keeps the
        // values already in use, including ones from loadTagInfo.
        if (!argsParsed) {
            tagId = getArguments().getInt("current_tag_id");
            songTag = getArguments().getInt("current_song_tag");
            specialTag = getArguments().getInt("current_special_tag");
            albumTag = getArguments().getInt("current_album_tag");
        }
        // Resets the in-flight flags for the new view, because a request cut short with the old
        // view may have left them set, and that would block every later load.
        songLoading = false;
        specialLoading = false;
        albumLoading = false;
        // The tracker works on the same work looper as the loaders and groups its exposure events
        // under this page's source path.
        scrollTracker = new ExposureTracker2(3);
        scrollTracker.setStatItem(EasyTraceEvent.TAG_SCROLL_EXPOSURE);
        scrollTracker.setLooper(getWorkLooper());
        scrollTracker.setGroupKey(getSourcePath());
    }

    /**
     * Creates both handlers and the song loader, looks up the state views, shows the loading state
     * and then builds the pager either at once or after the tag ids are fetched.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handlers are created before the getView check, so DataLoadHandler messages always
        // have a result target once this method has run.
        uiHandler = new ResultHandler(this);
        loadHandler = new DataLoadHandler(this, getWorkLooper());

        // Without a view there is nothing to set up, so loading is skipped and the pager is never
        // built.
        if (getView() == null) {
            return;
        }
        contentContainer = getView().findViewById(R.id.de7);
        contentLayout = (LinearLayout) getView().findViewById(R.id.c6p);
        emptyTextView = (TextView) getView().findViewById(R.id.r4);
        emptyView = findViewById(R.id.bow);
        loadFailureView = (KGLoadFailureCommonViewBase) getView().findViewById(R.id.d5n);
        // The root failure view retries the load for the current tab when clicked, as the per-page
        // failure views do.
        loadFailureView.setOnClickListener(tabClickListener);

        // Plays the songs the loader fetches for a playlist or album, with no starting song
        // chosen. Empty or null results are ignored, and radio results are not handled.
        songLoader = new RadioSongLoader(this,
                new RadioSongLoader.RadioSongLoadListener() {
                    @Override
                    public void onGetSongDataComplete(KGSong[] songs) {
                        if (songs != null && songs.length > 0) {
                            Initiator initiator = Initiator.create(getPageKey());
                            PlaybackServiceUtil.playAll(getActivity(), songs, -1, -3, initiator, getContext().getMusicFeesDelegate());
                        }
                    }

                    @Override
                    public void onGetSongPlayDataComplete(KGSong[] songs, long playTag, int destSource) {
                        if (songs != null && songs.length > 0) {
                            Initiator initiator = Initiator.create(getPageKey());
                            PlaybackServiceUtil.playAllWithTag(getActivity(), songs, -1, -3, initiator,
                                    getContext().getMusicFeesDelegate(), playTag, destSource);
                        }

                    }

                    @Override
                    public void onGetRadioSongDataComplete(KGSong[] kgSongs, int tag, int specialTag, Channel channel) {
                    }
                },
                getSourcePath());

        showLoading();
        // All three ids being 0 means the arguments held only the tag id, so the list ids are
        // fetched first and the pager is built in the callback.
        if (specialTag == 0 && songTag == 0 && albumTag == 0) {
            loadTagInfo(tagId);
        } else {
            setupViewPager();
        }

    }

    /**
     * Each page has its own failure view under the same id. A position that matches none of the
     * three pages falls back to the fragment-level failure view.
     */
    private KGLoadFailureCommonViewBase getFailureView(int type) {
        KGLoadFailureCommonViewBase loadFailureView = this.loadFailureView;
        if (type == songTab) {
            loadFailureView = (KGLoadFailureCommonViewBase) songListPage.findViewById(R.id.d5n);
        } else if (type == specialTab) {
            loadFailureView = (KGLoadFailureCommonViewBase) specialListPage.findViewById(R.id.d5n);
        } else if (type == albumTab) {
            loadFailureView = (KGLoadFailureCommonViewBase) albumListPage.findViewById(R.id.d5n);
        }
        return loadFailureView;
    }

    /**
     * Starts a loading indicator bound to the tab's failure view and stores it under the tab
     * position. A helper already stored under that position is replaced.
     */
    private void startLoadingHelper(int type) {
        LoadInfo helper = LoadReporter.newBuilder().setFailureView(getFailureView(type)).build();
        helper.start();
        loadingHelpers.put(type, helper);
    }

    private View songListPage;
    private View specialListPage;
    private View albumListPage;

    /**
     * Builds the pages for the non-zero tag ids in the order playlists, albums, songs, assigns
     * their tab positions and selects a tab. A position saved by onDestroyView is restored, and
     * the tab strip is shown only when more than one page exists.
     */
    private void setupViewPager() {
        // Marks the ids as settled before anything else, so onViewCreated will not read the
        // arguments again after this point.
        argsParsed = true;

        List<View> pageList = new ArrayList<>();
        tabTitles.clear();
        if (specialTag != 0) {
            tabTitles.add(getString(com.zaltatro.common.R.string.bills_classfication_title));
            pageList.add(specialListPage);
        }

        if (albumTag != 0) {
            tabTitles.add(getString(com.zaltatro.common.R.string.singer_album));
            pageList.add(albumListPage);
        }

        if (songTag != 0) {
            tabTitles.add(getString(com.zaltatro.common.R.string.singer_song));
            pageList.add(songListPage);
        }
        // The strip of titles is worth showing only with at least two pages; one page is shown on
        // its own.
        boolean hasMoreTab = tabTitles.size() > 1;

        // Must come before viewPager is used below, because setupSongList is where viewPager is
        // looked up and set up. It also adds the footers and the grid adapters.
        setupSongList();
        BaseViewPagerAdapter pagerAdapter = new BaseViewPagerAdapter(pageList);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);

        // The positions follow the same order as tabTitles and pageList. Example: specialTag 0,
        // albumTag 5 and songTag 7 give albumTab 0 and songTab 1, while specialTab stays -1.
        if (tabTitles.size() > 0) {
            int index = 0;
            if (specialTag != 0) {
                specialTab = index++;
                KGLoadFailureCommonViewBase tab = getFailureView(specialTab);
                tab.setOnClickListener(tabClickListener);
            }
            if (albumTag != 0) {
                albumTab = index++;
                KGLoadFailureCommonViewBase tab = getFailureView(albumTab);
                tab.setOnClickListener(tabClickListener);

            }
            if (songTag != 0) {
                songTab = index++;
                KGLoadFailureCommonViewBase tab = getFailureView(songTab);
                tab.setOnClickListener(tabClickListener);
            }

            // A currentTab still in range is a tab that was selected before the view was built
            // again. It is re-applied with a refresh, and the saved first position and pixel
            // offset are restored on its list.
            if (currentTab >= 0 && currentTab < tabTitles.size()) {
                applyTab(currentTab, true);
                View listView = getCurrentListView();
                // The grids are ListViews and the song page is a RecyclerView, whose layout
                // manager is assumed to be a KGLinearLayoutManager.
                if (listView instanceof ListView) {
                    ((ListView) listView).setSelectionFromTop(savedPosition, savedOffset);
                } else if (listView instanceof RecyclerView) {
                    ((KGLinearLayoutManager) ((RecyclerView) listView).getLayoutManager()).scrollToPositionWithOffset(savedPosition, savedOffset);
                }
            } else {
                applyTab(0, true);
            }

        } else {
            // No list id is non-zero, so no tab exists, and only the overall state for pendingTab
            // is shown.
            showTabState(pendingTab, false);
        }

        // With several pages the tab strip appears, and both grids drop the 15dp spacer header
        // added in setupSongList. With one page, a grid keeps its spacer only if its own tag is
        // set, which is the one page shown.
        if (hasMoreTab) {
            tabAdapter = new TagTabAdapter();
            topContainer.setVisibility(View.VISIBLE);
            tabRecyclerView.setAdapter(tabAdapter);
            tabAdapter.notifyDataSetChanged();

            specialGridView.removeHeaderView(getSpacerView(tabSecond));
            albumGridView.removeHeaderView(getSpacerView(tabFirst));
        } else {
            if(specialTag==0){
                specialGridView.removeHeaderView(getSpacerView(tabSecond));
            }
            if(albumTag==0){
                albumGridView.removeHeaderView(getSpacerView(tabFirst));
            }
        }
    }

    /**
     * Fetches the tag's three list ids on the io scheduler, then on the main thread stores them
     * and builds the pager. The subscription is kept so onDestroyView can cancel it.
     */
    private void loadTagInfo(int tagId) {
        subscription = rx.Observable.just(Integer.valueOf(tagId))
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        TagDetailRequest requestDetail = new TagDetailRequest(
                                getContext(),
                                (Integer) o);
                        return requestDetail.request();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        // Converts the three tags from the response with Integer.valueOf, then
                        // calls setupViewPager, which reads these fields.
                        TagDetailRequest.Response detailResult = (TagDetailRequest.Response) o;
                        TagDetailRequest.Response.TagInfo data = detailResult.data;
                        specialTag = Integer.valueOf(data.getSpecialTag());
                        albumTag = Integer.valueOf(data.getAlbumTag());
                        songTag = Integer.valueOf(data.getSongTag());
                        setupViewPager();
                    }
                });
    }

    /**
     * Resumes Glide image requests for this fragment and redraws both grids, so images paused
     * while stopped get loaded.
     */
    @Override
    public void onFragmentRestart() {
        com.bumptech.glide.Glide.with(this).resumeRequests();
        if (specialListAdapter != null)
            specialListAdapter.notifyDataSetChanged();
        if (albumListAdapter != null)
            albumListAdapter.notifyDataSetChanged();
        super.onFragmentRestart();
    }

    /**
     * Pauses this fragment's Glide image requests while it is stopped; onFragmentRestart resumes
     * them.
     */
    @Override
    public void onFragmentStop() {
        com.bumptech.glide.Glide.with(this).pauseRequests();
        super.onFragmentStop();
    }


    /**
     * First visible position and its top offset in pixels, captured in onDestroyView and restored
     * by setupViewPager when the view is built again with the same tab.
     */
    private int savedPosition = 0;
    private int savedOffset = 0;

    /**
     * Saves the scroll state of the current list and then releases everything that could call back
     * into the old view: the song loader, the tag-info subscription, pending handler messages, the
     * delegates, the tracker and the loading helpers.
     */
    @Override
    public void onDestroyView() {
        // For a RecyclerView the position comes from the layout manager, and the offset is the top
        // of its first attached child, which is taken as the first visible row.
        View listView = getCurrentListView();
        if (listView != null) {
            if (listView instanceof ListView) {
                savedPosition = ((ListView) listView).getFirstVisiblePosition();
                View v = ((ListView) listView).getChildAt(0);
                if (v != null) {
                    savedOffset = v.getTop();
                }
            } else if (listView instanceof RecyclerView) {
                KGLinearLayoutManager layoutManager = (KGLinearLayoutManager) ((RecyclerView) listView).getLayoutManager();
                savedPosition = layoutManager.findFirstVisibleItemPosition();
                View v = layoutManager.getChildAt(0);
                if (v != null) {
                    savedOffset = v.getTop();
                }
            }
        }
        // The loader is released and set to null here, and onActivityCreated creates a new one.
        if (null != songLoader) {
            songLoader.release();
            songLoader = null;
        }
        if (null != subscription) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Clears any queued results first so that no ResultHandler message can reach views that
        // are about to be destroyed.
        clearUiHandler();
        cancleHandler(loadHandler);
        if (getListDelegate() != null) {
            getListDelegate().release();
        }
        if (scrollTracker != null) {
            scrollTracker.release();
        }
        // Cancels each loading indicator still running, so none reports into a destroyed page.
        for (int i = 0; i < loadingHelpers.size(); i++) {
            LoadInfo helper = loadingHelpers.valueAt(i);
            if (helper != null) {
                helper.cancel();
            }
        }
        super.onDestroyView();
    }

    /**
     * Removes every pending message and callback from the result handler; the null check covers a
     * view destroyed before onActivityCreated ran.
     */
    private void clearUiHandler() {
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Enables the play-mode, song-source, list and play-bar delegates, then initialises them. The
     * grid views must already exist.
     */
    private void setupDelegates() {
        enablePlayModeDelegate();
        enableSongSourceDelegate();
        enableListDelegate(null);
        enablePlayListenPartBarDelegate(albumGridView);
        enablePlayListenPartBarDelegate(specialGridView);
        initDelegates();
    }

    /**
     * Returns the cached loading-more footer for a slot, inflating it on first use.
     */
    private View getMoreFooter(int index) {
        View view = moreViews[index];
        if (view == null) {
            view = createMoreView();
            moreViews[index] = view;
        }
        return view;
    }

    /**
     * Returns the cached spacer header for a slot: a Space that fills the width and is 15dp tall.
     */
    private View getSpacerView(int index) {
        View view = spacerViews[index];
        if (view == null) {
            view = new Space(getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(15)));
            spacerViews[index] = view;
        }
        return view;
    }

    /**
     * Creates both grid adapters when either is missing. Their listeners play an item or open its
     * detail page, and both check the network first.
     */
    private void initAdapters() {
        // Once created the adapters survive a rebuilt view, so items already loaded stay in them.
        if (specialListAdapter == null || albumListAdapter == null) {
            specialListAdapter = new SpecialGridAdapter(
                    this,
                    new SpecialGridAdapter.OnItemListener() {
                        @Override
                        public void onPlayClick(View view, CategorySpecialResult.SpecialItem item) {
                            // Two separate checks are made. If DisplayUtils.checkNetwork fails
                            // nothing happens, and if NetworkChecker reports the network
                            // unavailable it shows the error with code 1001.
                            if (!DisplayUtils.checkNetwork(getActivity())) {
                                return;
                            }
                            if (!NetworkChecker.isAvailable()) {
                                NetworkChecker.showError(1001);
                                return;
                            }
                            if (item != null) {
                                // The loader's source path gets the playlist name appended before
                                // playback, and the playlist is added to play history with the
                                // item's ids and image.
                                songLoader.setSourcePath(getSourcePath() + "" + item.name);
                                songLoader.playSpecial(view, item.suid, item.specialId, item.name, item.globalCollectionId);
                                HistoryMainFragment.addSpecialHistory(
                                        item.globalCollectionId,
                                        item.specialId,
                                        item.name,
                                        item.imageUrl,
                                        item.listId,
                                        item.suid,
                                        0);
                            }
                        }

                        // Reports the click, refuses to open without a network, and then opens
                        // SpecialDetailFragment with the playlist's ids, counts, image and name in
                        // the bundle.
                        @Override
                        public void onItemClick(CategorySpecialResult.SpecialItem item) {
                            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.TAG_SPECIAL_CLICK));
                            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                                showToast(R.string.c2a);
                                return;
                            }
                            Bundle args = new Bundle();
                            args.putInt("activity_index_key", 19);
                            args.putString("title_key", item.name);
                            args.putInt("list_id", item.listId);
                            args.putString("playlist_name", item.name);
                            args.putInt("source_type", 3);
                            args.putLong("list_user_id", item.suid);
                            args.putInt("specialid", item.specialId);
                            args.putInt("list_type", 2);
                            args.putInt("play_count", (int) item.playCount);
                            args.putInt("collect_count", item.collectCount);
                            args.putBoolean("from_discovery", true);
                            args.putString("extra_image_url", item.imageUrl);
                            args.putString("global_collection_id", item.globalCollectionId);
                            // This writes into this fragment's own arguments, not into the bundle
                            // passed to the detail page.
                            getArguments().putString(
                                    "key_custom_identifier",
                                    "");
                            startFragment(SpecialDetailFragment.class, args);

                        }
                    });
            // Album adapter. Play clicks check the network once and then play the album, and item
            // clicks open AlbumDetailFragment.
            albumListAdapter = new AlbumGridAdapter(
                    this,
                    new AlbumGridAdapter.OnItemListener() {
                        @Override
                        public void onPlayClick(View view, SingerAlbum item) {
                            if (!DisplayUtils.checkNetwork(getActivity())) {
                                return;
                            }

                            // The album id is narrowed from long to int both for playing and for
                            // the history entry.
                            if (item != null) {
                                songLoader.setSourcePath(getSourcePath() + "" + item.getAlbumName());
                                songLoader.playAlbum(view,
                                        (int) item.getAlbumId(),
                                        item.getAlbumName());

                                HistoryMainFragment.addAlbumHistory(
                                        (int) item.getAlbumId(),
                                        item.getAlbumName(),
                                        item.getImgUrl(),
                                        item.getSingerName(),
                                        item.songCount,
                                        item.getCharge());
                            }
                        }

                        @Override
                        public void onItemClick(SingerAlbum item) {
                            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.TAG_ALBUM_CLICK));
                            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                                showToast(R.string.c2a);
                                return;
                            }
                            Bundle args = new Bundle();
                            args.putInt("albumid", (int) item.getAlbumId());
                            args.putString("time", item.getPublishTime());
                            args.putString("singer", item.getSingerName());
                            args.putString("description", item.getIntro());
                            // The image URL is resolved through DisplayUtils.getImageUrl before it
                            // is passed to the album detail page.
                            args.putString(
                                    "imageurl",
                                    DisplayUtils.getImageUrl(getContext(), item.getImgUrl(), 1, true));
                            args.putString("mTitle", item.getAlbumName());
                            args.putString("mTitleClass", item.getAlbumName());
                            args.putInt("singerid", item.getSingerId());
                            startFragment(AlbumDetailFragment.class, args);
                        }
                    });
        }

    }


    /**
     * Wires up the three lists: the adapters, the song count and loading-more footers, the load
     * and range listeners, the grid headers, footers and scroll listeners, and the pager. It ends
     * in the loading state.
     */
    private void setupSongList() {
        initAdapters();
        // The count footer is inflated once and then reused, hidden until showSongTab finds that
        // every song has loaded.
        if (countFooterView == null) {
            countFooterView = getContext().getLayoutInflater().inflate(R.layout.c8r, null);
        }
        countFooterView.setVisibility(View.GONE);
        // A view can be attached to only one parent, so the cached footer is detached from any
        // previous list before it is added again.
        if (countFooterView.getParent() != null) {
            ((ViewGroup) countFooterView.getParent()).removeView(countFooterView);
        }
        songListView.addFooterView(countFooterView);

        View footerMoreView = getMoreFooter(tabThird);
        if (footerMoreView != null && footerMoreView.getParent() != null) {
            ((ViewGroup) footerMoreView.getParent()).removeView(footerMoreView);
        }
        songListView.addFooterView(footerMoreView);
        ensurePlayListenPartBarFooter(songListView);
        // The song list asks for more data through onAutoLoad. The request is made only while
        // fewer songs are held than the server's total.
        songListView.handleEvent(new SongListCallbacks.LoadListener() {
            @Override
            public void onPreLoad() {
            }

            @Override
            public void onAutoLoad() {
                // Example: songCount 50 with 50 songs held does nothing; with 30 songs held it
                // calls loadMoreIfNeeded.
                if (songCount <= songList.size()) {
                } else {
                    loadMoreIfNeeded();
                }
            }

            @Override
            public void onLastItemReached() {
            }
        });

        // Forwards range actions from the song list to the parent's callback, or drops them if
        // none was attached.
        songListView.handleEvent(new SongListCallbacks.RangeActionListener() {
            @Override
            public void onRangeAction(int actionId, int rangeType, int[] range) {
                if (songListCallback != null) {
                    songListCallback.onRangeAction(actionId, rangeType, range);
                }
            }
        });
        updateSongList();

        // The pager is looked up here, which is why setupViewPager must call this method before it
        // touches viewPager.
        viewPager = (SwipeViewPage) findViewById(R.id.du2);
        viewPager.setup();

        // The spacer header is not selectable. setupViewPager removes it again unless this grid is
        // the only page.
        specialGridView.addHeaderView(getSpacerView(tabSecond), null, false);
        specialGridView.addFooterView(getMoreFooter(tabSecond));
        // The playlist grid gets a listener with the flag set to true, which feeds exposure
        // statistics; the album grid's listener has it false.
        setOnScrollListener(new SongListScrollListener(true), specialGridView);
        ensurePlayListenPartBarFooter(specialGridView);
        specialGridView.setGridAdapter(specialListAdapter, "GRID");

        albumGridView.addHeaderView(getSpacerView(tabFirst), null, false);
        albumGridView.addFooterView(getMoreFooter(tabFirst));

        setOnScrollListener(new SongListScrollListener(false), albumGridView);
        ensurePlayListenPartBarFooter(albumGridView);
        albumGridView.setGridAdapter(albumListAdapter, "GRID");

        showLoading();
    }

    /**
     * Picks a category at random among those that have data, then plays a random song, or a random
     * playlist or album through the song loader. If the title argument is set, it reports the
     * random play.
     */
    private void playRandomSong() {
        if (songListView == null) {
            showFailToast("");
            return;
        }
        // The category list holds only categories with data. Example: songs and albums present but
        // no playlists gives tabFirst and tabThird, and nextInt(2) chooses between them with equal
        // chance.
        List<Integer> availableIndex = new ArrayList<>();
        if (songList != null && songList.size() > 0) {
            availableIndex.add(tabFirst);
        }
        List<CategorySpecialResult.SpecialItem> specialList = null;
        if (specialListAdapter != null) {
            specialList = specialListAdapter.getDatas();
        }
        if (specialList != null && specialList.size() > 0) {
            availableIndex.add(tabSecond);
        }
        List<SingerAlbum> albumList = null;
        if (albumListAdapter != null) {
            albumList = albumListAdapter.getDatas();
        }
        if (albumList != null && albumList.size() > 0) {
            availableIndex.add(tabThird);
        }
        // Nothing loaded in any category means there is nothing to play, so a failure toast is
        // shown.
        if (CollectionUtils.isEmpty(availableIndex)) {
            showFailToast("");
            return;
        }
        Random random = new Random();

        int index = random.nextInt(availableIndex.size());
        if (index < availableIndex.size()) {
            String label = "";
            switch (availableIndex.get(index)) {
                case tabFirst:
                    if (songList == null || songList.size() == 0) {
                        return;
                    }
                    // Plays a uniformly random song index from 0 to size - 1 through the same path
                    // as a tap.
                    playSongAt(random.nextInt(songList.size()));
                    label = "";
                    break;
                case tabSecond:
                    if (!DisplayUtils.checkNetwork(getActivity())) {
                        return;
                    }
                    if (!NetworkChecker.isAvailable()) {
                        NetworkChecker.showError(1001);
                        return;
                    }
                    if (specialList == null || specialList.size() == 0) {
                        return;
                    }
                    // Shuffling a copy leaves the adapter's own list order unchanged, and the
                    // first element of the shuffled copy is the random pick.
                    List<CategorySpecialResult.SpecialItem> temp = new ArrayList<>(specialList);
                    Collections.shuffle(temp);
                    if (temp.get(0) != null) {
                        songLoader.setSourcePath(getSourcePath() + "" + temp.get(0).name);
                        // The parent's header serves as the animation anchor, because there is no
                        // tapped view to start from.
                        songLoader.playSpecial(anchorView, temp.get(0).suid,
                                temp.get(0).specialId,
                                temp.get(0).name,
                                temp.get(0).globalCollectionId);
                        HistoryMainFragment.addSpecialHistory(
                                temp.get(0).globalCollectionId,
                                temp.get(0).specialId,
                                temp.get(0).name,
                                temp.get(0).imageUrl,
                                temp.get(0).listId,
                                temp.get(0).suid,
                                0);

                    }
                    label = "";
                    break;
                case tabThird:
                    if (!DisplayUtils.checkNetwork(getActivity())) {
                        return;
                    }

                    if (albumList == null || albumList.size() == 0) {
                        return;
                    }
                    // Albums are picked the same way, by shuffling a copy and taking its first
                    // element.
                    List<SingerAlbum> temp2 = new ArrayList<>(albumList);
                    Collections.shuffle(temp2);
                    if (temp2.get(0) != null) {
                        songLoader.setSourcePath(getSourcePath() + "" + temp2.get(0).getAlbumName());
                        songLoader.playAlbum(anchorView,
                                (int) temp2.get(0).getAlbumId(),
                                temp2.get(0).getAlbumName());
                        HistoryMainFragment.addAlbumHistory(
                                (int) temp2.get(0).getAlbumId(),
                                temp2.get(0).getAlbumName(),
                                temp2.get(0).getImgUrl(),
                                temp2.get(0).getSingerName(),
                                temp2.get(0).songCount,
                                temp2.get(0).getCharge());
                    }
                    label = "";
                    break;
            }
            //播放歌曲，播放歌单，播放专辑
            String labelStr = getArguments().getString("title_key");
            // The event carries the tag title and source path, and it is sent only when the title
            // argument is not empty.
            if (!TextUtils.isEmpty(labelStr)) {
                StatisticsReporter.report(new EasyTraceTask(getContext(),
                        EasyTraceEvent.TAG_RANDOM_PLAY)
                        .setSvar1(labelStr).setAbsSvar3(label).setSource(
                                getSourcePath()));
            }
        }

    }


    /**
     * Plays, pauses or resumes the song at index in songList. Without a network, or when not
     * online, only the current song, a local song or a cached song can go ahead; otherwise an
     * offline tip or toast is shown. Playing a different song queues the whole list after a note
     * animation.
     */
    private void playSongAt(final int index) {
        boolean netWorkIsUse = DisplayUtils.isNetworkAvailable(getApplicationContext());
        boolean onLine = EnvManager.isOnline();

        // The offline checks apply when either the network is unavailable or the app is not
        // online, and only for an index inside songList.
        if (!netWorkIsUse || !onLine) {
            if (index < songList.size()) {
                KGSong checkSongCanPlay = songList.get(index);
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(checkSongCanPlay)
                        && PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause(7);
                    return;
                }

                boolean local = checkSongCanPlay != null
                                && checkSongCanPlay.isLocalSong();

                // A cache type of -1 with a non-local song means there is no playable copy
                // offline. The offline tip is shown when the network exists but the app is
                // offline, and a generic toast when there is no network.
                if (KGSongDao.getDownloadFileCacheType(
                        checkSongCanPlay,
                        DataChecks.getCurrentQuality(getApplicationContext())) == -1
                        && !local) {
                    if (netWorkIsUse) {
                        DisplayUtils.showOfflineTip(getContext());
                    } else {
                        showToast(R.string.c2a);
                    }
                    return;
                }

            }
        }

        if (index < songList.size()) {

            // If this song is the one loaded in the player, the tap toggles pause and play instead
            // of starting playback again.
            final KGSong playSong = songList.get(index);
            // 暂停
            if (PlaybackServiceUtil
                    .comparePlaySongAndInputSong(playSong)) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause(7);
                } else {
                    PlaybackServiceUtil.play();
                }
                lastPlayedIndex = index;
            } else if (lastPlayedIndex == index
                    && PlaybackServiceUtil
                    .comparePlaySongAndInputSong(playSong)) {
                // 歌曲没有播放但是在播放队列里
                ActionSheetHelper.animateToPlayNote(getApplicationContext(),
                        anchorView,
                        new ActionSheetHelper.ActionSheetCallback() {

                            @Override
                            public void onAnimationEnd() {
                                PlaybackServiceUtil.play();
                            }
                        });
            } else if (playSong != null) {

                // The list is queued only when the note animation ends, so the animation plays
                // before playback starts.
                ActionSheetHelper.animateToPlayNote(getApplicationContext(),
                        anchorView,
                        new ActionSheetHelper.ActionSheetCallback() {

                            @Override
                            public void onAnimationEnd() {
                                // The song list is copied to an array at the moment the animation
                                // ends, not when the tap happened.
                                KGSong[] kgSongs = songList.toArray(new KGSong[0]);

                                if (kgSongs != null && kgSongs.length > 0) {
                                    KGSong[] playSongs = new KGSong[1];
                                    playSongs[0] = kgSongs[index];
                                    MusicTraceTask.trace(PlayInfoFactory.create(
                                            playSongs[0].getHashValue(),
                                            "",
                                            playSongs[0].getAudioId()));

                                    // Marks the tapped song for autoplay, then queues all songs
                                    // with the tapped index as the start.
                                    if (kgSongs.length > index
                                            && kgSongs[index] != null) {
                                        kgSongs[index].setAutoPlay(true);
                                    }

                                    Initiator initiator = Initiator.create(getPageKey());
                                    PlaybackServiceUtil.playAll(getContext(), kgSongs, index, -3, initiator, getContext().getMusicFeesDelegate());
                                }
                            }
                        });
                lastPlayedIndex = index;
            }
        }

        // Set after every call, including an out-of-range index.
        playRequested = true;
    }

    /**
     * Set by playSongAt; nothing shown reads it.
     */
    private boolean playRequested = false;

    /**
     * Scroll listener for the two grids. With the flag set it feeds exposure statistics, and for
     * any tab except songs it loads the next page when the last row is reached.
     */
    private class SongListScrollListener extends ScrollListenerAdapter {
        private boolean isSongList;

        public SongListScrollListener(boolean isSongList) {
            this.isSongList = isSongList;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Scroll-state changes go to the exposure tracker only for the listener whose flag is
            // set.
            if (isSongList) {
                scrollTracker.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {
            // Only a visible grid reports exposure. At the top of the list the visible count is
            // replaced by an estimated row count from resolveScrollPosition.
            if (isSongList && view.getVisibility() == View.VISIBLE) {
                scrollTracker.onScroll(view,
                        firstVisibleItem,
                        resolveScrollPosition(view, firstVisibleItem, visibleItemCount),
                        totalItemCount);
            }

            // The song page loads more through its own onAutoLoad callback, so scrolling here must
            // not start a second request for it.
            if (currentTab == songTab) {
                return;
            }
            // Example: first visible 10 and 6 visible of 16 gives last 16, and 16 >= 16 triggers a
            // load. A total of 0 is excluded so an empty grid does not trigger loads.
            int last = firstVisibleItem + visibleItemCount;
            if (last >= totalItemCount && totalItemCount != 0) {
                loadMoreIfNeeded();
            }
        }
    }

    /**
     * Shows the loading-more footer of the current tab and queues that tab's request. Without a
     * network it shows the tab's state with no toast.
     */
    private void loadMoreIfNeeded() {
        if (!DisplayUtils.checkNetwork(getActivity())) {
            showTabState(currentTab, false);
            return;
        }

        if (currentTab == songTab) {
            View footer = getMoreFooter(tabThird);
            footer.setVisibility(View.VISIBLE);
            // Removing pending messages of the same code before sending means fast repeated
            // scrolling leaves at most one queued request. The worker's own guard also drops
            // requests while one is running.
            loadHandler.removeMessages(1);
            loadHandler.sendEmptyMessage(1);
        } else if (currentTab == specialTab) {
            View footer = getMoreFooter(tabSecond);
            footer.setVisibility(View.VISIBLE);
            loadHandler.removeMessages(2);
            loadHandler.sendEmptyMessage(2);
        } else if (currentTab == albumTab) {
            View footer = getMoreFooter(tabFirst);
            footer.setVisibility(View.VISIBLE);
            loadHandler.removeMessages(3);
            loadHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Shows the content layout with all three lists hidden. It is used while a first page is
     * requested from a tab or retry.
     */
    private void showContent() {
        emptyTextView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        songListView.setVisibility(View.INVISIBLE);
        specialGridView.setVisibility(View.INVISIBLE);
        albumGridView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the loading container and hides every list and empty view; the lists appear again only
     * through showTabState or a show...Tab method.
     */
    private void showLoading() {
        contentContainer.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        songListView.setVisibility(View.INVISIBLE);
        specialGridView.setVisibility(View.INVISIBLE);
        albumGridView.setVisibility(View.INVISIBLE);
    }

    /**
     * A load error is a tab-state refresh with toasts allowed for the failing tab.
     */
    private void showLoadError(int tabIndex) {
        showTabState(tabIndex, true);
    }

    /**
     * Sets each list's visibility from its loaded flag. A loaded list is shown with its footer
     * hidden and may toast on failure; a list not loaded is hidden, and its loading indicator
     * fails or its failure view is shown when it is the given tab.
     */
    private void showTabState(int index, boolean shouldTip) {
        emptyTextView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // For songs and albums the failure view is raised for the given tab whatever shouldTip
        // says; for playlists only when shouldTip is true.
        if (songLoaded) {
            songListView.setVisibility(View.VISIBLE);
            getMoreFooter(tabThird).setVisibility(View.GONE);
            if (shouldTip && index == songTab) {
                ToastUtils.show(getContext(), "");
            }
        } else {
            songListView.setVisibility(View.INVISIBLE);
            if (index == songTab) {
                toggleLoadingView(songTab);
            }
        }
        if (specialLoaded) {
            specialGridView.setVisibility(View.VISIBLE);
            getMoreFooter(tabSecond).setVisibility(View.GONE);
            if (shouldTip && index == specialTab) {
                ToastUtils.show(getContext(), "");
            }
        } else {
            specialGridView.setVisibility(View.INVISIBLE);
            if (shouldTip && index == specialTab) {
                toggleLoadingView(specialTab);
            }
        }
        if (albumLoaded) {
            albumGridView.setVisibility(View.VISIBLE);
            getMoreFooter(tabFirst).setVisibility(View.GONE);
            if (shouldTip && index == albumTab) {
                ToastUtils.show(getContext(), "");
            }
        } else {
            albumGridView.setVisibility(View.INVISIBLE);
            if (index == albumTab) {
                toggleLoadingView(albumTab);
            }
        }
    }

    /**
     * Ends a running loading indicator as failed and forgets it. With no indicator running, it
     * shows the tab's failure view directly.
     */
    private void toggleLoadingView(int index) {
        LoadInfo helper = loadingHelpers.get(index);
        if (helper != null) {
            helper.fail();
            loadingHelpers.remove(index);
        } else {
            View view = getFailureView(index);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Retry handler for the failure views. When the network is available and the app is online, it
     * requeues the current tab's request, starts a loading indicator and shows the content layout.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onViewClick(v);
            } catch (Throwable e) {
            }
            // No network shows a toast; a network while the app is offline shows the offline tip
            // and stops.
            if (DisplayUtils.isNetworkAvailable(getContext())) {
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineTip(getContext());
                    return;
                }
                // Each branch removes pending messages of the same code before sending, so
                // repeated taps leave at most one request queued.
                if (currentTab == songTab) {
                    loadHandler.removeMessages(1);
                    loadHandler.sendEmptyMessage(1);
                    startLoadingHelper(songTab);
                } else if (currentTab == specialTab) {
                    loadHandler.removeMessages(2);
                    loadHandler.sendEmptyMessage(2);
                    startLoadingHelper(specialTab);
                } else if (currentTab == albumTab) {
                    loadHandler.removeMessages(3);
                    loadHandler.sendEmptyMessage(3);
                    startLoadingHelper(albumTab);
                } else {
                    // No tab matches the current position, for example before the pager exists, so
                    // only the overall state is refreshed and nothing loads.
                    showTabState(pendingTab, false);
                    return;
                }

                // Switches from the failure view to the content layout while the request runs.
                showContent();
            } else {
                showToast(R.string.c2a);
            }
        }
    };

    /**
     * Writes the number of songs held into the count footer, and leaves its text unchanged when
     * the list is empty.
     */
    private View getCountFooterView() {
        if (songList.size() > 0) {
            TextView v = (TextView) countFooterView.findViewById(R.id.c4a);
            v.setText("" + songList.size() + "");
        }
        return countFooterView;
    }

    /**
     * Only when songs are the current tab: completes the loading indicator, reports the entry
     * event and shows the count footer once every song is held. It then shows the list, or the
     * empty message when the loaded total is 0.
     */
    private void showSongTab() {
        if (DebugLog.isDebug) {
            DebugLog.debug("SIMON", "showMainView() currentSelectTag == " + currentTab);
        }
        // Results for a tab that is not selected are stored but not displayed, and applyTab shows
        // them when that tab is chosen.
        if (currentTab != songTab) {
            return;
        }

        contentLayout.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);

        // A successful load finishes the indicator that applyTab or a retry started, and removes
        // it so toggleLoadingView cannot fail it later.
        LoadInfo helper = loadingHelpers.get(songTab);
        if (helper != null) {
            helper.succeed();
            loadingHelpers.remove(songTab);
        }

        reportFromSpecialRegion();
        // Example: songCount 80 with 80 songs held makes the count footer visible.
        if (songCount <= songList.size() && countFooterView != null) {
            getCountFooterView().setVisibility(View.VISIBLE);
        }
        getMoreFooter(tabThird).setVisibility(View.GONE);
        // The empty message and list visibility are set only once songLoaded is true; until then
        // the state is left as it was.
        if (songLoaded) {
            if (songCount == 0) {
                emptyTextView.setVisibility(View.VISIBLE);
                emptyTextView.setText("找不到单曲哦");
                songListView.setVisibility(View.GONE);
                if (DebugLog.isDebug) {
                    DebugLog.debug("Scroll", "setListViewPositon");
                }
            } else {
                emptyTextView.setVisibility(View.GONE);
                songListView.setVisibility(View.VISIBLE);
                if (DebugLog.isDebug) {
                    DebugLog.debug("Scroll", "setListViewPositon");
                }
            }
        }
    }

    /**
     * Playlist version of showSongTab. Once every playlist is held the loading-more footer is
     * removed from the grid, and a total of 0 shows the empty message instead of the grid.
     */
    private void showSpecialTab() {
        if (DebugLog.isDebug) {
            DebugLog.debug("SIMON", "showClassBillView() currentSelectTag == " + currentTab);
        }
        if (currentTab != specialTab) {
            return;
        }

        contentLayout.setVisibility(View.GONE);

        LoadInfo helper = loadingHelpers.get(specialTab);
        if (helper != null) {
            helper.succeed();
            loadingHelpers.remove(specialTab);
        }

        contentContainer.setVisibility(View.GONE);
        reportFromSpecialRegion();

        if (specialListAdapter != null) {
            specialListAdapter.notifyDataSetChanged();
        }
        // Example: specialCount 30 with 30 items in the adapter removes the footer, so no loading
        // row is left at the end.
        if (specialListAdapter != null
            && specialCount <= specialListAdapter.getCount()) {
            specialGridView.removeFooterView(getMoreFooter(tabSecond));
        }
        getMoreFooter(tabSecond).setVisibility(View.GONE);
        // Unlike showSongTab, there is no loaded check here, so a 0 total always shows the empty
        // message.
        if (specialCount == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText("找不到歌单哦");
            specialGridView.setVisibility(View.GONE);
            if (DebugLog.isDebug) {
                DebugLog.debug("Scroll", "setListViewPositon");
            }
        } else {
            emptyTextView.setVisibility(View.GONE);
            specialGridView.setVisibility(View.VISIBLE);
            if (DebugLog.isDebug) {
                DebugLog.debug("Scroll", "setListViewPositon");
            }
        }
    }

    /**
     * Album version of showSpecialTab: it finishes the indicator, reports, removes the footer when
     * complete, and shows the grid or the empty message.
     */
    private void showAlbumTab() {
        if (DebugLog.isDebug) {
            DebugLog.debug("SIMON", "showClassAlbumView() currentSelectTag == " + currentTab);
        }
        if (currentTab != albumTab) {
            return;
        }
        contentLayout.setVisibility(View.GONE);
        LoadInfo helper = loadingHelpers.get(albumTab);
        if (helper != null) {
            helper.succeed();
            loadingHelpers.remove(albumTab);
        }

        contentContainer.setVisibility(View.GONE);
        reportFromSpecialRegion();

        if (albumListAdapter != null) {
            albumListAdapter.notifyDataSetChanged();
        }
        // Example: albumCount 40 with 40 albums in the adapter removes the album footer.
        if (albumListAdapter != null
            && albumCount <= albumListAdapter.getCount()) {
            albumGridView.removeFooterView(getMoreFooter(tabFirst));
        }
        getMoreFooter(tabFirst).setVisibility(View.GONE);
        if (albumCount == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText("找不到专辑哦");
            albumGridView.setVisibility(View.GONE);
            if (DebugLog.isDebug) {
                DebugLog.debug("Scroll", "setListViewPositon");
            }
        } else {
            emptyTextView.setVisibility(View.GONE);
            albumGridView.setVisibility(View.VISIBLE);
            if (DebugLog.isDebug) {
                DebugLog.debug("Scroll", "setListViewPositon");
            }
        }
    }

    /**
     * Inflates a loading-more row and sets its label text; getMoreFooter caches the result per
     * slot.
     */
    private View createMoreView() {
        View more = inflater.inflate(R.layout.bt9, null);
        TextView v = (TextView) more.findViewById(R.id.d13);
        v.setText(com.zaltatro.common.R.string.more);
        return more;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg2, int arg3, long arg4) {

    }

    /**
     * User and pager selection go through applyTab without a refresh, so choosing the current tab
     * again does nothing.
     */
    private void selectTab(int index) {
        applyTab(index, false);
    }

    /**
     * Makes targetTabId current and reports it. A list that is not loaded gets its first page
     * requested, or the failure state when there is no network; a loaded list is shown from what
     * is held.
     */
    private void applyTab(int targetTabId, boolean needRefresh) {
        // needRefresh lets setupViewPager re-apply the same tab after the view is built again.
        if (currentTab == targetTabId && !needRefresh) {
            return;
        }
        currentTab = targetTabId;
        // The tab event is reported before the network check, so it is counted even when loading
        // fails.
        reportTabStatistics(currentTab);
        if (currentTab == songTab) {
            if (!songLoaded) {
                if (!DisplayUtils.checkNetwork(getActivity())) {
                    showLoadError(songTab);
                    return;
                }
                // Switches to the content layout only if the loading container is hidden, leaving
                // the first-load spinner in place.
                if (contentContainer.getVisibility() == View.GONE) {
                    showContent();
                }
                // Any pending request for this list is dropped before a new one is queued, and a
                // loading indicator is started for the tab.
                loadHandler.removeMessages(1);
                loadHandler.sendEmptyMessage(1);
                startLoadingHelper(songTab);
            } else {
                showSongTab();
            }
        } else if (currentTab == specialTab) {
            songListView.setEditMode(0);
            if (!specialLoaded) {
                if (!DisplayUtils.checkNetwork(getActivity())) {
                    showLoadError(specialTab);
                    return;
                }
                if (contentContainer.getVisibility() == View.GONE) {
                    showContent();
                }
                loadHandler.removeMessages(2);
                loadHandler.sendEmptyMessage(2);
                startLoadingHelper(specialTab);
            } else {
                showSpecialTab();
            }
        } else if (currentTab == albumTab) {
            songListView.setEditMode(0);
            if (!albumLoaded) {
                if (!DisplayUtils.checkNetwork(getActivity())) {
                    showLoadError(albumTab);
                    return;
                }
                if (contentContainer.getVisibility() == View.GONE) {
                    showContent();
                }
                loadHandler.removeMessages(3);
                loadHandler.sendEmptyMessage(3);
                startLoadingHelper(albumTab);
            } else {
                showAlbumTab();
            }
        }
    }

    /**
     * Reports a different tracking event for each of the three tabs. A position that matches none
     * reports nothing.
     */
    public void reportTabStatistics(int tabID) {
        Context context = KGApplication.getContext();
        if (tabID == songTab) {
            StatisticsReporter.report(new EasyTraceTask(context,
                    EasyTraceEvent.TAG_TAB_SONG));
        } else if (tabID == specialTab) {
            StatisticsReporter.report(new EasyTraceTask(context,
                    EasyTraceEvent.TAG_TAB_SPECIAL));
        } else if (tabID == albumTab) {
            StatisticsReporter.report(new EasyTraceTask(context,
                    EasyTraceEvent.TAG_TAB_ALBUM));
        }
    }

    /**
     * Converts songList into the music items the song list shows, adding source path, source id
     * and, for songs with a singer, MV details. It then replaces the list's data.
     */
    public void updateSongList() {
        // An empty songList returns early, so the list keeps whatever data it already shows.
        if (CollectionUtils.isEmpty(songList)) {
            return;
        }

        String identifier = getIdentifier();
        if (TextUtils.isEmpty(identifier) || identifier.equals("")) {
            identifier = "";
        }

        // Each song is converted fresh on every call, so all pages so far are sent to the list
        // view again, not only the new one.
        ArrayList<KGMusic> mLastPlayList = new ArrayList<>();
        for (KGSong song : songList) {
            KGMusic kgMusic = song.toKGMusic();
            song.setModuleName("");
            kgMusic.setDisplayName(song.getDisplayName());
            kgMusic.getExtra().setSourcePath(getSourcePath());
            kgMusic.getExtra().setSourceId(200605);
            // MV details need a singer name; songs without one get no MV entry and keep their
            // default singer.
            if (!TextUtils.isEmpty(song.getSingerName())) {
                MV mv = new MV(kgMusic.getExtra().getSourceName());
                mv.setGenre(song.getGenre());
                mv.setSongName(song.getSongName());
                mv.setSingerName(song.getSingerName());
                mv.setSourceNameValue(kgMusic.getExtra().getSourceName());
                mv.setRemark(identifier);
                kgMusic.getExtra().setMv(mv);
                kgMusic.setSingerName(song.getSingerName());
            }
            mLastPlayList.add(kgMusic);
        }

        songListView.setData(mLastPlayList);
    }

    /**
     * Sends the special-region entry event once, and only when the arguments mark this as coming
     * from the special region and both the parent and sub tag names are present.
     */
    private void reportFromSpecialRegion() {
        if (getArguments() == null || tagReported) {
            return;
        }

        // The parent and sub names are joined as "parent/sub" to form the event source.
        boolean fromSpecialRegion = getArguments().getBoolean("from_special_region");
        String parentTagName = getArguments().getString(" tag_parent_name");
        String subTagName = getArguments().getString("title_key");
        if (fromSpecialRegion && !TextUtils.isEmpty(parentTagName) && !TextUtils.isEmpty(subTagName)) {
            StatisticsReporter.report(new EasyTraceTask(getContext(),
                    EasyTraceEvent.TAG_FROM_SPECIAL_REGION)
                            .setSource(parentTagName + "/" + subTagName));
            // Set only after a successful report, so calls that fail the name checks can still
            // report later.
            tagReported = true;
        }
    }

    /**
     * 列表在顶部时用估算的可见行数代替可见条目数
     */
    private int resolveScrollPosition(AbsListView listView, int firstVisibleItem, int normalScrollY) {
        // At the top of the list, an estimate based on row height and on-screen space replaces the
        // visible count passed by the scroll callback.
        if (firstVisibleItem == 0) {
            return computeHeaderOffset(listView);
        }
        return normalScrollY;
    }

    /**
     * 估算列表可视区域内能显示的行数
     */
    private int computeHeaderOffset(AbsListView listView) {
        int offset = 0;
        // The estimate is computed only when the list is scrolled to its start, has been laid out
        // and has children; otherwise it is 0.
        if (listView != null && listView.getFirstVisiblePosition() == 0 && listView.getHeight() > 0 && listView.getChildCount() > 0) {
            int viewLocs[] = new int[2];
            int heightPixels;
            heightPixels = DisplayUtils.getScreenHeight(getContext());
            listView.getLocationInWindow(viewLocs);
            int headerHeight;
            View headerView = listView.getChildAt(0);
            headerHeight = headerView == null ? 0 : headerView.getHeight();
            // Needs a positive first-child height and a list top below the window's top edge;
            // otherwise the result stays 0.
            if (headerHeight > 0 && viewLocs[1] > 0) {
                // Space left for the list is the screen height minus the list's top in the window
                // minus the height of this dimension resource. Example: 1920 - 300 - 150 = 1470.
                int actionBarHeight = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_playing_bar_album_background_size);
                //管理列表控件的高度
                int listViewHeight = heightPixels - viewLocs[1] - actionBarHeight;
                //避免计算出来的可视区域高度大于列表控件的高度
                if (listViewHeight >= listView.getHeight()) {
                    // The estimate cannot exceed the list's own height. Example: a 1400px list
                    // reduces 1470 to 1400.
                    listViewHeight = listView.getHeight();
                }
                if (listViewHeight > 0) {
                    // Rounds up, so a partly visible row counts. Example: 1400 / 200 = 7 exactly
                    // gives 7; with 250px rows 1400 / 250 = 5 leaves 150px, giving 6.
                    int visibleItemCount = listViewHeight / headerHeight;
                    visibleItemCount = listViewHeight > (headerHeight * visibleItemCount) ? visibleItemCount + 1 : visibleItemCount;
                    offset = visibleItemCount;
                }
            }
        }
        return offset;
    }

    /**
     * When the skin changes, the divider colour is read again and the tab titles are bound again,
     * because both take their colours from SkinManager2.
     */
    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        dividerPaint.setColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * getTab and setTab expose the current pager position and select a tab by position through
     * applyTab.
     */
    @Override
    public int getTab() {
        return currentTab;
    }

    @Override
    public void setTab(int tab) {
        selectTab(tab);
    }

    @Override
    public int getThisPage() {
        return 1;
    }

    @Override
    public String getCloudIdentifySourceName() {
        return getArguments().getString("title_key");
    }

    /**
     * Selects the tab and then binds the strip's titles again, so the highlight colour moves to
     * the new current tab.
     */
    public void onTabSelected(int position, boolean userAction) {
        selectTab(position);

        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * A change in screen state also takes the song list out of edit mode.
     */
    @Override
    public void onScreenStateChanged(int destScreenState) {
        super.onScreenStateChanged(destScreenState);
        if (songListView != null) {
            songListView.setEditMode(0);
        }
    }

    /**
     * Returns the song tag in use, which is 0 when there is no song list.
     */
    public int getSongTagId() {
        return songTag;
    }

    /**
     * Loads play counts for the items of one result page, then applies the cached counts to every
     * playlist in the adapter and redraws it.
     */
    private void updateSpecialTagData(List<CategorySpecialResult.SpecialItem> listDatas) {
        if (specialTagHelper == null) {
            specialTagHelper = new PlayCountCache();
        }
        specialTagHelper.loadItemPlayCounts(listDatas, new PlayCountCache.Callback() {
            @Override
            public void onComplete() {
                // The counts are applied to the adapter's whole data set, so earlier pages are
                // refreshed from the same cache.
                specialTagHelper.applyItemPlayCounts(specialListAdapter.getDatas());
                specialListAdapter.notifyDataSetChanged();
            }
        });
    }
}
