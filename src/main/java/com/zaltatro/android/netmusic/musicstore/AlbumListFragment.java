/*
 * Shows a paged list of hot albums with a slide header image and a retry screen. Loads run on a
 * worker looper through AlbumLoadHandler, which fetches a 20-item page, fills in fee flags, and
 * posts the result to UiHandler tagged with the loadGeneration current when the load began;
 * UiHandler drops results from an older generation. The volatile fields loading, pageIndex,
 * endReached and loadGeneration are shared by both handlers and the UI callbacks. loading blocks
 * overlapping loads, and the retry button resets paging, bumps the generation and clears the
 * adapter. Scrolling to the end requests the next page, and account broadcasts either mark bought
 * albums or rerun the retry path.
 */
package com.zaltatro.android.netmusic.musicstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.musicstore.AlbumListEntity.AlbumItem;
import com.zaltatro.android.netmusic.musicstore.adapter.AlbumAdapter;
import com.zaltatro.android.netmusic.musicstore.protocol.AlbumDataLoader;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListFragment extends DelegateFragment {
    public static final String KEY_SOURCE = StoragePaths.recommendImageDir;

    private LinearLayout listLayout;
    private LinearLayout errorLayout;
    private UiHandler uiHandler;
    private AlbumLoadHandler loadHandler;
    private AlbumAdapter adapter;
    /**
     * Set on the worker when a load starts and cleared only by UiHandler for a current-generation
     * result or by the retry path; while true, load requests are ignored.
     */
    public volatile boolean loading;
    /**
     * Page number passed to AlbumDataLoader, starting at 1; advanced only in appendAlbums when
     * items are added.
     */
    private volatile int pageIndex = 1;
    /**
     * Once true, onScroll no longer flags the bottom, so no more pages are requested until retry
     * resets it.
     */
    private volatile boolean endReached = false;
    /**
     * Bumped by retry so that a load already in flight is discarded when its result arrives.
     */
    private volatile int loadGeneration;
    private View moreView;
    private TextView moreText;
    private View countView;
    private View slideHeaderView;
    private ImageView headerImage;
    private String headerImageUrl;
    /**
     * Overwritten by each load with the loader's total; appendAlbums compares the adapter count
     * against it.
     */
    private int totalCount;
    /**
     * Recomputed on every onScroll and acted on only when scrolling goes idle.
     */
    private boolean scrolledToBottom = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c28, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Handlers must exist before requestLoad posts to loadHandler.
        initHandlers();
        showContentLayout();
        // Offline at start shows the retry screen without attempting a load.
        if (DisplayUtils.isNetworkConnected(getContext())) {
            pageIndex = 1;
            requestLoad();
        } else {
            showErrorLayout();
        }
    }


    private void requestLoad() {
        // Removing any pending request first keeps at most one load message queued, so repeated
        // triggers collapse into one.
        loadHandler.removeMessages(1);
        loadHandler.sendEmptyMessage(1);
    }

    @Override
    protected boolean isFromMusicStore() {
        return true;
    }

    private void initViews(View view) {
        enableDelegates();
        listLayout = view.findViewById(R.id.c6p);
        errorLayout = view.findViewById(R.id.d5n);
        // Retry button; accountReceiver also clicks it programmatically on login and logout.
        errorLayout.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (MusicStoreUtils.isNetworkAvailable(getContext())) {
                    showContentLayout();
                    pageIndex = 1;
                    if (moreView != null && getKGPullListDelegate() != null) {
                        // At the end of the list the count header replaced the more header; this
                        // swaps them back unless a load is running.
                        if (countView != null && !loading && endReached) {
                            getKGPullListDelegate().removeHeaderView(countView);
                            getKGPullListDelegate().addHeaderView(moreView, null, false);
                        }
                    }
                    // Bumped before requestLoad, so the new load captures the new value while any
                    // earlier in-flight load keeps the old one and is dropped by UiHandler.
                    loadGeneration++;
                    setEndReached(false);
                    loading = false;
                    if (adapter != null) {
                        // Clearing the adapter makes appendAlbums count from zero again.
                        adapter.clear();
                    }
                    requestLoad();
                } else {
                    showErrorLayout();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    // Tracking errors are swallowed so they cannot stop the retry.
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
        adapter = new AlbumAdapter(getContext());
        countView = getContext().getLayoutInflater().inflate(R.layout.c8r, null);
        moreView = createMoreView();
        // Shown while pages remain; addCountHeader later swaps it for countView.
        getKGPullListDelegate().addHeaderView(moreView, null, false);
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.musicstore_hot_album_title);
        getTitleDelegate().setBackVisible(true);
        slideHeaderView = createSlideHeader();
        getKGPullListDelegate().getPullListView().setSlideHeaderBackground(R.drawable.bzw);
        getKGPullListDelegate().getPullListView().setSlideHeaderView(slideHeaderView);
        getKGPullListDelegate().setAdapter(adapter);
        // Two thirds of the screen height in integer math; for example a 1280 px screen gives 2560
        // / 3 = 853 px.
        getKGPullListDelegate().getPullListView().setDefaultSlideHeaderViewHeight(DisplayUtils.getScreenHeight() * 2 / 3);
        getKGPullListDelegate().getPullListView().setSlideEnable(false);
        getKGPullListDelegate().setScrollListener(scrollListener);

        getKGPullListDelegate().getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (MusicStoreUtils.isNetworkAvailable(getApplicationContext())) {
                    // List positions include header views, so the header count is subtracted to
                    // get the adapter index; with one header, position 3 is item 2.
                    int pos = position - getKGPullListDelegate().getListView().getHeaderViewsCount();
                    AlbumItem item = (AlbumItem) adapter.getItem(pos);
                    if (item != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("albumid", item.albumId);
                        bundle.putString("singer", item.singerName);
                        bundle.putString("description", item.description);
                        bundle.putString("mTitle", item.albumName);
                        // mTitle and mTitleClass both receive the album name.
                        bundle.putString("mTitleClass", item.albumName);
                        bundle.putInt("singerid", item.singerId);
                        bundle.putString("imageurl", item.imageUrl);
                        startFragment(AlbumDetailFragment.class, bundle);
                    }
                }
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().onItemClick(parent, view, position, id);
                } catch (Throwable ignored) {
                }
                handleItemClick(parent, view, position, id);
            }
        });

        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // Tapping the title scrolls the list back to the top when it has any rows.
                if (getKGPullListDelegate() != null && getKGPullListDelegate().getListView() != null) {
                    if (getKGPullListDelegate().getListView().getCount() > 0) {
                        getKGPullListDelegate().getListView().setSelection(0);
                    }
                }
            }
        });
    }


    private void enableDelegates() {
        enableKGPullListDelegate(null);
        enableSongSourceDelegate();
        enableTitleDelegate(null);
        enablePlayModeDelegate();
        initDelegates();
    }

    private void initHandlers() {
        // UiHandler is built without a looper argument, while AlbumLoadHandler is bound to the
        // worker looper so loadPage runs on that looper's thread.
        uiHandler = new UiHandler(this);
        loadHandler = new AlbumLoadHandler(getWorkLooper(), this);
        IntentFilter accountFilter = new IntentFilter();
        accountFilter.addAction("action_music_fees_buy_success");
        accountFilter.addAction("com.zaltatro.android.user_login_success");
        accountFilter.addAction("com.zaltatro.android.user_logout");
        // Registered here and unregistered in onDestroy.
        BroadcastHelper.registerReceiver(accountReceiver, accountFilter);
    }

    public UiHandler getUiHandler() {
        return uiHandler;
    }

    private void showContentLayout() {
        // The list stays hidden and listLayout stays visible until the first result reaches
        // showListView.
        getKGPullListDelegate().getListView().setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showErrorLayout() {
        getKGPullListDelegate().getListView().setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        getKGPullListDelegate().getListView().setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // A load starts only after the scroll settles at the bottom, not on every
                    // onScroll call.
                    if (scrolledToBottom) {
                        requestLoad();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Bottom means the last visible row reaches the total, e.g. first 10 plus 8 visible is
            // at least 18 rows; once endReached is set, this stays false.
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount && !endReached) {
                scrolledToBottom = true;
            } else {
                scrolledToBottom = false;
            }
        }
    };

    /**
     * Runs page loads on the worker looper; the weak reference lets the fragment be collected
     * while messages are still pending.
     */
    private static class AlbumLoadHandler extends SafeHandler {

        private WeakReference<AlbumListFragment> fragmentRef;

        public AlbumLoadHandler(Looper looper, AlbumListFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlbumListFragment fragment = fragmentRef.get();
            // Messages that arrive after the fragment is gone or no longer alive are ignored.
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // A request that arrives mid-load is dropped, not queued.
                    if (fragment.loading) {
                        return;
                    }
                    fragment.loading = true;
                    // Captured before the fetch, so UiHandler can tell whether a retry happened in
                    // the meantime.
                    int generation = fragment.loadGeneration;
                    AlbumDataLoader loader = new AlbumDataLoader();
                    ArrayList<AlbumItem> albums = loader.loadPage(fragment.getPageIndex(), 20);
                    // Header URL and total are stored even when the page itself is null.
                    fragment.setHeaderImageUrl(loader.getImageUrl());
                    fragment.setTotalCount(loader.getTotalCount());
                    if (albums != null) {
                        FeeListUtils feeListUtils = new FeeListUtils();
                        ArrayList<SingerAlbum> tempAlbums = new ArrayList<>();
                        for (int i = 0; i < albums.size(); i++) {
                            tempAlbums.add(albums.get(i).toSingerAlbum());
                        }
                        FeeResponse response = feeListUtils.queryFeeInfo(tempAlbums, fragment.getSourcePath());
                        if (response != null) {
                            List<SongInfo2> infos = response.getSongInfos();
                            // Fee info is applied by index only when the counts match exactly;
                            // otherwise the flags stay as loaded.
                            if (infos != null && infos.size() == albums.size()) {
                                for (int j = 0; j < infos.size(); j++) {
                                    if (infos.get(j) != null) {
                                        albums.get(j).feeFlag = infos.get(j).getFeeFlag();
                                    }
                                }
                            }
                        }
                    }


                    if (albums != null) {
                        Message albumMsg = new Message();
                        albumMsg.obj = albums;
                        albumMsg.what = 1;
                        albumMsg.arg1 = generation;
                        fragment.waitForFragmentFirstStart();
                        // Removing a pending message of the same kind means only the newest result
                        // is delivered.
                        fragment.getUiHandler().removeMessages(1);
                        fragment.getUiHandler().sendMessage(albumMsg);
                    } else {
                        fragment.waitForFragmentFirstStart();
                        fragment.getUiHandler().removeMessages(2);
                        // A failure carries the generation in arg1 like a success does, so stale
                        // failures are ignored too.
                        fragment.getUiHandler().sendMessage(fragment.getUiHandler().obtainMessage(2, generation, 0));
                    }
                    break;
            }
        }
    }

    /**
     * The check uses the count before adding. With totalCount 45 and 20-item pages, 0, 20 and 40
     * are below 45, so three pages are added (45 items if the third has 5) and pageIndex reaches
     * 4. The next load finds 45 not below 45, drops that page, sets endReached and shows the count
     * header. A totalCount of 0 ends the list before the first page is added.
     */
    public void appendAlbums(ArrayList<AlbumItem> albums) {
        if (adapter == null) {
            return;
        }
        if (adapter.getCount() < totalCount) {
            pageIndex++;
            if (adapter != null) {
                adapter.addAll(albums);
                adapter.notifyDataSetChanged();
            }
        } else {
            // The count header is added only on the first transition to the end state.
            if (!endReached) {
                addCountHeader();
            }
            setEndReached(true);
        }
        loadHeaderImage();
    }

    public void loadHeaderImage() {
        // Needs the slide header's image view and a non-empty URL; Glide.with(this) ties the
        // request to this fragment's lifecycle.
        if (headerImage != null && !TextUtils.isEmpty(headerImageUrl)) {
            Glide.with(this).load(headerImageUrl).into(headerImage);
        }
    }

    public void setEndReached(boolean reached) {
        this.endReached = reached;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Applies load results. Cases 1 and 2 are the only ones that clear loading, and only for the
     * current generation.
     */
    private static class UiHandler extends SafeHandler {

        WeakReference<AlbumListFragment> fragmentRef;

        public UiHandler(AlbumListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlbumListFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // A stale result skips the update and leaves loading as the retry path set it.
                    if (msg.arg1 != fragment.loadGeneration) {
                        break;
                    }
                    ArrayList<AlbumItem> albums = (ArrayList<AlbumItem>) msg.obj;
                    if (albums != null) {
                        fragment.appendAlbums(albums);
                    }
                    // The list is shown even when appendAlbums added nothing because the end was
                    // reached.
                    fragment.showListView();
                    fragment.loading = false;
                    break;
                case 2:
                    if (msg.arg1 != fragment.loadGeneration) {
                        break;
                    }
                    fragment.showErrorLayout();
                    fragment.loading = false;
                    break;
                case 3:
                    // Cases 3 and 4 carry no generation and always run.
                    fragment.addCountHeader();
                    break;
                case 4:
                    fragment.notifyAdapterChanged();
                    break;
            }
        }
    }

    private void addCountHeader() {
        if (adapter == null || countView == null || moreView == null) {
            return;
        }
        // The text reads the adapter count at this moment, e.g. 45 albums.
        TextView countTXT = countView.findViewById(R.id.c4a);
        countTXT.setText("共有" + adapter.getCount() + "张专辑");
        // Removing moreView before adding countView keeps only one of the two headers; retry
        // reverses the swap.
        getKGPullListDelegate().removeHeaderView(moreView);
        getKGPullListDelegate().addHeaderView(countView, null, false);
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private View createSlideHeader() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.c2f, null);
        headerImage = view.findViewById(R.id.atz);
        // Placeholder until loadHeaderImage loads the header URL into this view.
        headerImage.setImageDrawable(getApplicationContext().getResources()
                .getDrawable(R.drawable.bzw));
        return view;
    }

    private View createMoreView() {
        View pageView = LayoutInflater.from(getContext()).inflate(R.layout.bt9, null);
        moreText = pageView.findViewById(R.id.d13);
        moreText.setText(com.zaltatro.common.R.string.more);
        return pageView;
    }

    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_music_fees_buy_success".equals(action)) {
                if (intent.hasExtra("type")) {
                    Serializable type = null;
                    try {
                        // A read error leaves type null, which fails the Album check below.
                        type = intent.getSerializableExtra("type");
                    } catch (Exception ignored) {
                    }
                    // Matches only when the extra is a String equal to "Album".
                    if ("Album".equals(type)) {
                        ArrayList<String> list = intent.getStringArrayListExtra("RESOURSE_LIST");
                        if (list != null && list.size() > 0) {
                            ArrayList<Integer> albumIdList = new ArrayList<>();
                            for (String str : list) {
                                try {
                                    // Only objects whose type is "album" contribute their id; a
                                    // malformed entry is logged and skipped.
                                    JSONObject jsonObject = new JSONObject(str);
                                    if (jsonObject.has("type") && "album".equals(jsonObject.getString("type"))) {
                                        albumIdList.add(jsonObject.getInt("id"));
                                    }
                                    // Runs after every entry with the ids collected so far, so the
                                    // last call carries all of them.
                                    if (adapter != null) {
                                        adapter.markPurchased(albumIdList);
                                    }

                                } catch (JSONException e) {
                                    DebugLog.logException(e);
                                }
                            }
                        }
                    }
                }
            } else if (action.equals("com.zaltatro.android.user_login_success") || action.equals("com.zaltatro.android.user_logout")) {
                // Login or logout reruns the retry click, which reloads from page 1 when the
                // network is available and shows the error screen otherwise.
                errorLayout.findViewById(R.id.ml).performClick();
            }
        }

    };

    @Override
    public String getSourcePath() {
        if (getTitleDelegate() != null) {
            String source = getArguments().getString("key_identifier");
            if (source == null) {
                source = "";
            }
            // Passed to the fee query. For example, key_identifier "home" and title "Hot" give
            // "home/音乐商城/Hot"; a missing key gives a leading slash.
            return source + "/音乐商城/" + getTitleDelegate().getTitle();
        }
        return "未知来源";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(accountReceiver);
    }

}
