/*
 * Shows a list of rankings for the parent id passed in the arguments, and opens a ranking's song
 * list when its row is tapped. A load starts in onActivityCreated or from the retry button:
 * requestData posts message 1 to LoadHandler, which runs loadDataInBackground on the work looper.
 * That method fills rankList, sets the hasData and showEmpty flags, and posts messages to
 * UiHandler. On the UI side, UiHandler calls updateList and refreshView, and refreshView uses the
 * two flags to choose between the list, the error view and the loading view. Both handlers hold
 * the fragment weakly and check isAlive before touching it.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.bills.rankinglist.RankDetail;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingListLoader;
import com.zaltatro.android.netmusic.discovery.RankListAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewUtils2;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.task.RankTrace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DiscoveryKuRankFragment extends DelegateFragment {
    private RankListAdapter adapter;
    private ListView listView;
    private LinearLayout errorView;
    private Button retryButton;
    private LinearLayout emptyView;
    private HeaderHolder headerHolder;
    /**
     * Written on the work looper by loadDataInBackground and read on the UI thread by updateList;
     * it is cleared at the start of each load.
     */
    private ArrayList<RankDetail> rankList = null;
    private String descriptionIntro;
    private String rankName;
    private String identifier;
    /**
     * 排行榜名字
     */
    private String title;
    /**
     * 未使用
     */
    private String statSource;
    private com.bumptech.glide.RequestManager glideManager;
    private UiHandler uiHandler = null;
    private LoadHandler loadHandler = null;
    /**
     * Set when a background load starts and cleared after its result is posted; while it is set,
     * requestData queues nothing.
     */
    private boolean loading = false;

    private boolean hasData = false;
    private boolean showEmpty = false;
    private int parentId;
   private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                DataCollector.getInstance().onItemClick(parent, view, position, id);
            } catch (Throwable e) {
            }
            // Positions below the header count are header rows. Each data row carries its own
            // adapter index in a tag, so the click position is not used to look up the item.
            if (listView.getHeaderViewsCount() > position) {//header
                return;
            }
            // Taps while offline are ignored without any feedback.
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                return;
            }
            if (view != null && view.getTag(R.id.bb2) != null) {
                int index = (Integer) view.getTag(R.id.bb2);
                RankTrace.onRankClick(adapter.getItem(index).getName(), identifier);
                Bundle confBundle1 = new Bundle();
                confBundle1.putString("rank_name", adapter.getItem(index).getName());
                confBundle1.putInt("rank_id", adapter.getItem(index).getId());
                confBundle1.putInt("rank_type", adapter.getItem(index).getType());
                confBundle1.putInt("depend_id", adapter.getItem(index).getDependId());
                confBundle1.putInt("depend_type", adapter.getItem(index).getDependType());
                // Joins this page's title and the item name; for example, title A and item B give
                // A/B.
                confBundle1.putString("song_source", title + "/" + adapter.getItem(index).getName());
                confBundle1.putString("list_image_url", adapter.getItem(index).getListImageUrl());
                confBundle1.putString("detail_image_url", adapter.getItem(index).getDetailImageUrl());
                confBundle1.putInt("rank_is_vol", adapter.getItem(index).getIsVol());
                confBundle1.putString("rank_description_intro", adapter.getItem(index).getDescriptionIntro());

                confBundle1.putString("extra_rank_jump_title", adapter.getItem(index).getJumpTitle());
                confBundle1.putString("extra_rank_jump_url", adapter.getItem(index).getJumpUrl());
                startFragment(RankingSongListFragment.class, confBundle1);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化数据
        readArguments();
        statSource = StoragePaths.rankListImageDir;
        glideManager = com.bumptech.glide.Glide.with(this);
        listView = (ListView) view.findViewById(R.id.c0_);
        // Image requests pause on scroll state 1 and resume on state 2; any other state leaves
        // them as they were.
        listView.setOnScrollListener(new ListScrollListener() {
            @Override
            public void onScrollStateChange(int scrollState) {
                if (scrollState == 2) {
                    glideManager.resumeRequests();
                } else if (scrollState == 1) {
                    glideManager.pauseRequests();
                }
            }
        });
        listView.setOnItemClickListener(itemClickListener);

        //header
        headerHolder = new HeaderHolder(getContext().getLayoutInflater(), listView);
        // The header and footer are added here, before setAdapter runs in onActivityCreated, which
        // older ListView versions require.
        listView.addHeaderView(headerHolder.getRootView());

        //footer
        listView.addFooterView(createFooterView());
        // emptyView doubles as the loading indicator, because showLoadingView is what makes it
        // visible.
        emptyView = (LinearLayout) view.findViewById(R.id.c6p);
        errorView = (LinearLayout) view.findViewById(R.id.d5n);
        retryButton = (Button) view.findViewById(R.id.ml);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                // While offline, retry does nothing and the error view stays up.
                if (DisplayUtils.isNetworkAvailable(getActivity())) {
                    showLoadingView();
                    requestData();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        initTitle();
        uiHandler = new UiHandler(this);
        // requestData returns early while loadHandler is null, so no load can be queued before
        // this line has run.
        loadHandler = new LoadHandler(getWorkLooper(), this);
        adapter = new RankListAdapter(DiscoveryKuRankFragment.this, identifier, glideManager);
        listView.setAdapter(adapter);
        //显示loading
        showLoadingView();
        requestData();
    }

    private void initTitle() {
        // The rank name was read by readArguments in onViewCreated; this title also prefixes
        // song_source on item clicks.
        title = rankName;
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) title);
        getTitleDelegate().setTitleClickable(true);

        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                finish(true);
            }
        });
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {

            @Override
            public void onTitleClick(View v) {
                if (listView != null && listView.getCount() > 0) {
                    listView.setSelection(0);
                }
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void refreshView() {
        //有数据直接显示
        if (hasData) {
            ViewUtils2.refreshListView(listView);
            showListView();
        } else if (showEmpty) {
            //没数据，只有在请求过数据之后才会应该显示没数据
            showErrorView();
        } else {
            //没请求过，应该显示loading
            showLoadingView();
        }
    }

    private void showListView() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Both flags are reset and the adapter emptied before the network check, so the previous list
     * disappears even when offline. Removing a pending message 1 first keeps at most one load
     * queued.
     */
    private void requestData() {
        if (loading) {
            return;
        }
        if (loadHandler != null) {
            hasData = false;
            showEmpty = false;
            adapter.clearData();
            if (DisplayUtils.isNetworkAvailable(getActivity())) {
                loadHandler.removeMessages(1);
                loadHandler.sendEmptyMessage(1);
            } else {
                //没网
                showEmpty = true;
                refreshView();
            }
        }
    }

    /**
     * Runs on the LoadHandler looper and blocks it. The steps are: clear the old list, then post 2
     * so the UI shows loading (both flags are false after requestData), then load synchronously,
     * then post 1 if there is data or 3 if there is none.
     */
    private void loadDataInBackground() {
        loading = true;
        RankingListLoader loader = new RankingListLoader(getContext());

        if (rankList != null && rankList.size() > 0) {
            rankList.clear();
        }
        if (uiHandler != null && isAlive()) {
            uiHandler.sendEmptyMessage(2);
        } else {
            // If the UI handler is missing or the fragment is no longer alive, the load stops
            // before the loader is called.
            return;
        }
        rankList = loader.loadRankList(parentId);

        // Results are posted only after this call returns.
        waitForFragmentFirstStart();

        if (uiHandler != null && isAlive()) {
            if (rankList != null && rankList.size() > 0) {
                //有数据，显示listview
                hasData = true;
                showEmpty = false;
                // Dropping an older pending 1 avoids applying the same list twice.
                uiHandler.removeMessages(1);
                uiHandler.sendEmptyMessage(1);
            } else {
                //空页面
                hasData = false;
                showEmpty = true;
                uiHandler.sendEmptyMessage(3);
            }
            loading = false;
        }
    }

    private void updateList() {
        // A null or empty list leaves the header and adapter untouched.
        if (rankList != null && rankList.size() != 0) {
            try {
                headerHolder.getRootView().setVisibility(View.VISIBLE);
                headerHolder.imageView.setImageResource(R.drawable.ccr);
            } catch (OutOfMemoryError e) {
            }
            adapter.setData(rankList);
            adapter.notifyDataSetChanged();
        }
    }

    private View createFooterView() {
        // A blank row whose height comes from a dimension resource; it gives spacing after the
        // last item.
        int paddingHeight = getContext().getResources().getDimensionPixelSize(R.dimen.at4);
        View blockView = new View(getContext());
        blockView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, paddingHeight));
        return blockView;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Pending UI messages are dropped before the view is torn down, so none of them calls
        // updateList or refreshView afterwards.
        cancelPendingMessages();
        cancleHandler(loadHandler);
        adapter.refresh();
        super.onDestroyView();
    }

    public void cancelPendingMessages() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    static class UiHandler extends SafeHandler {

        /**
         * The weak reference keeps a queued message from holding the fragment in memory; each case
         * below rechecks that the fragment exists and is alive.
         */
        private final WeakReference<DiscoveryKuRankFragment> fragmentRef;

        public UiHandler(DiscoveryKuRankFragment fragment) {
            fragmentRef = new WeakReference<DiscoveryKuRankFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DiscoveryKuRankFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case 1:
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    fragment.updateList();
                    fragment.refreshView();
                    break;
                case 2:
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    fragment.refreshView();
                    break;
                // Messages 3 and 4 only refresh the visible view from the current flags.
                case 3:
                case 4:
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    fragment.refreshView();
            }
        }
    }


    static class LoadHandler extends SafeHandler {
        private final WeakReference<DiscoveryKuRankFragment> fragmentRef;

        public LoadHandler(Looper looper, DiscoveryKuRankFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<DiscoveryKuRankFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled; any other what value is ignored.
            switch (msg.what) {
                case 1:
                    DiscoveryKuRankFragment fragment = fragmentRef.get();
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    fragment.loadDataInBackground();
                    if (DebugLog.isDebug) {
                        DebugLog.log("锁Handler执行" + System.currentTimeMillis());
                    }
                    break;
            }
        }
    }

    private final class HeaderHolder {
        private View rootView;
        private ImageView imageView;

        public HeaderHolder(LayoutInflater inflater, ViewGroup rootContainer) {
            rootView = inflater.inflate(R.layout.ac9, rootContainer, false);
            imageView = (ImageView) rootView.findViewById(R.id.c06);
        }

        public View getRootView() {
            return rootView;
        }
    }


    @Override
    public int getThisPage() {
        return 29;
    }

    private void readArguments() {
        rankName = getArguments().getString("rank_name");
        // Joins the caller's key with the rank name; a missing key gives the text null before the
        // slash. The result is passed to the adapter and to click tracing.
        identifier = getArguments().getString("key_identifier") + "/" + rankName;
        descriptionIntro = getArguments().getString("rank_description_intro");
        // getInt returns 0 when rank_parent_id is absent, and that 0 then becomes the id that is
        // loaded.
        parentId = getArguments().getInt("rank_parent_id");
    }
}
