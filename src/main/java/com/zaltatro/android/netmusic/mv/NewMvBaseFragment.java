package com.zaltatro.android.netmusic.mv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.player.sv.SongRelatedMvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.entity.MomentsZoneResult.MomentsZoneData;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.widget.listview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the MV list pages (KanMVFragment and its tab form). It reads the entry mode from the
 * arguments, lists the MVs in the layout's pull-to-refresh list (R.id.c9p), plays the one tapped
 * and reports the page's enter and exit through its subclass.
 */
public abstract class NewMvBaseFragment extends DelegateFragment {

    // Entry modes, from the arguments the openers put.
    protected boolean isFromRelativeMv;
    protected boolean isFeedPage;
    protected boolean isFromPage;
    protected boolean isStartedBySong;
    protected boolean isFromNavigation;
    protected boolean isFromMyCollection;
    protected boolean isMainPage;
    protected boolean isFromRecommend;
    /** No opener sets these two yet; they stay false. */
    protected boolean isFromTagMv;
    protected boolean isFromSearch;

    protected String title;
    protected String tabName;
    /** Set once the page has started loading as the visible page. */
    protected boolean isPageVisible;

    protected View headerView;
    protected TextView singerNameView;
    protected int songNameRightPadding;
    protected MomentsZoneData momentsZoneData;
    protected MomentsPlayerView playerView;

    protected PullToRefreshListView pullToRefreshListView;
    protected ListView listView;
    protected MvListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        isFromRelativeMv = args.getBoolean("is_from_relative_mv");
        isFeedPage = args.getBoolean("is_feed_page");
        isFromPage = args.getBoolean("is_from_page");
        isStartedBySong = args.getBoolean("key_start_mv_by_song");
        isFromNavigation = args.getBoolean("is_frome_navigation");
        isFromMyCollection = args.getBoolean("is_from_fav_mv");
        isMainPage = args.getBoolean("is_frome_kan_mv");
        isFromRecommend = args.getBoolean("is_frome_yueku_rec_mv_more");
        title = args.getString("key_custom_identifier");
        tabName = args.getString("key_tab_name");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        if (getTitleDelegate() != null) {
            getTitleDelegate().setTitleBarVisible(isTitleVisible());
        }
    }

    /** Finds the list and the header, and binds the adapter; a subclass inflates its stubs first. */
    public void initView(View view) {
        headerView = findViewById(R.id.kan_mv_header);
        singerNameView = (TextView) findViewById(R.id.kan_mv_singer_name);
        if (headerView != null && !TextUtils.isEmpty(title)) {
            ((TextView) headerView.findViewById(R.id.d5s)).setText(title);
        }
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.c9p);
        if (pullToRefreshListView == null) {
            return;
        }
        listView = pullToRefreshListView.getRefreshableView();
        adapter = new MvListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                FanxingRoomItem item = adapter.getItem(position - listView.getHeaderViewsCount());
                if (item != null) {
                    playWithDelay(item);
                }
            }
        });
    }

    /**
     * Fills the list: a feed page shows the related MVs last fetched for the playing song, a
     * related-MV page the MV it was opened for. Without MVs the page reports empty data.
     */
    public void loadData() {
        if (adapter == null) {
            return;
        }
        ArrayList<FanxingRoomItem> items = new ArrayList<>();
        if (isFeedPage || isStartedBySong) {
            List<FanxingRoomItem> related = SongRelatedMvManager.getCachedMvList();
            if (related != null) {
                items.addAll(related);
            }
        } else if (isFromRelativeMv && getArguments() != null
                && !TextUtils.isEmpty(getArguments().getString("out_mv_hash"))) {
            FanxingRoomItem item = new FanxingRoomItem();
            item.setHash(getArguments().getString("out_mv_hash"));
            items.add(item);
        }
        adapter.setItems(items);
        if (pullToRefreshListView != null) {
            pullToRefreshListView.onRefreshComplete();
        }
        if (items.isEmpty()) {
            onDataEmpty();
        }
    }

    /** Loads when the page is asked to; loads at once here, subclasses may wait. */
    public void startLoadIfReady() {
        loadData();
    }

    /** Called by the MV tab host when this tab becomes the current one. */
    public void onTabSwitched() {
        if (adapter == null || adapter.getCount() == 0) {
            startLoadIfReady();
        }
    }

    /** Shown when the app is in offline mode: the list empties and the page shows its error state. */
    protected void showOfflineView() {
        if (adapter != null) {
            adapter.setItems(new ArrayList<FanxingRoomItem>());
        }
        onDataError();
    }

    /** A music-fee change may change what each row shows, so the rows are redrawn. */
    protected void onMusicFeesChanged(int state) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Opens the MV of the item in the MV player. */
    protected void playWithDelay(FanxingRoomItem item) {
        ArrayList<MV> mvs = new ArrayList<>();
        mvs.add(item.toMv(getSourcePath()));
        new MvBatchDownloader().openMvs(mvs, getSourcePath(), 0, 0);
    }

    public void onFragmentShow() {
        isPageVisible = true;
        traceEnterPage();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        onFragmentShow();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        traceExitPage();
    }

    public boolean isTitleVisible() {
        return true;
    }

    protected abstract void traceEnterPage();

    protected abstract void traceExitPage();

    /** The page's code in source paths. */
    protected abstract String getPageSourceCode();

    protected abstract ApmDataEnum getApmDataType();

    public abstract void onDataEmpty();

    public abstract void onDataError();

    /** The MVs of the page, one row each with its name and its uploader. */
    public static class MvListAdapter extends BaseAdapter {
        private final ArrayList<FanxingRoomItem> items = new ArrayList<>();
        /** Whether the list may load more when scrolled to its end. */
        private boolean loadingEnabled = true;

        public void setItems(List<FanxingRoomItem> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        public void setLoadingEnabled(boolean enabled) {
            loadingEnabled = enabled;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public FanxingRoomItem getItem(int position) {
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(parent.getContext());
            FanxingRoomItem item = items.get(position);
            String owner = item.getOwnerName();
            view.setText(TextUtils.isEmpty(owner) ? item.getName() : item.getName() + " - " + owner);
            return view;
        }
    }
}
