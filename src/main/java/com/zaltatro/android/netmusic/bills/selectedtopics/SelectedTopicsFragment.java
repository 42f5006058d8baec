/*
 * Shows a paged list of topic banners and, when one is tapped, opens a playlist, an album, a web
 * page or an external link chosen by the item's type. Loading goes through the pagination base
 * class: loadNextPageIfNeeded posts message 1 to the handler from createRequestHandler. The
 * overridden hooks loadPage, onLoadSuccess and onLoadFailure fetch a page with TopicsLoader,
 * append it to topics, and switch between the loading, failure and content states. topics,
 * totalCount and the two footers are shared across these steps, and the views looked up in
 * onViewCreated must exist before onActivityCreated starts the first load.
 */
package com.zaltatro.android.netmusic.bills.selectedtopics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.advertise.util.AdUrlBuilder;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.netmusic.ScrollTrackerUtils;
import com.zaltatro.android.netmusic.bills.AbstractNetPaginationRequestFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.discovery.exposure.ScrollDelegate;
import com.zaltatro.android.netmusic.discovery.ui.ListScrollListener;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

public class SelectedTopicsFragment extends AbstractNetPaginationRequestFragment {

    /**
     * Set in onViewCreated; the state and footer methods below assume it is non-null.
     */
    private ListView listView = null;
    private String title = null;
    private LinearLayout loadingLayout = null;
    private KGLoadFailureCommonView1 failureView = null;
    /**
     * Rebuilt around failureView in onViewCreated and on every retry click, so the helper in use
     * is always the most recent one.
     */
    private LoadInfo stateHelper = null;
    /**
     * While true, reaching the end of the list starts no further load; hideLoadMoreFooter resets
     * it to false.
     */
    private boolean isLoadingMore = false;
    /** 总数量 */
    private int totalCount = -1;
    /** 正在加载底部条目 */
    private View loadingFooter = null;
    /** 空闲底部条目 */
    private View idleFooter = null;
    private TopicsAdapter adapter = null;
    /**
     * Inherited factory result set in onActivityCreated; loadNextPageIfNeeded posts what=1 to it.
     */
    private RequestHandler requestHandler = null;
    /**
     * Holds every topic loaded so far across pages, and the adapter receives the whole list after
     * each successful page.
     */
    private ArrayList<TopicItem> topics = null;
    /**
     * Built lazily by getTopicsHelper and released in onDestroyView.
     */
    private ScrollDelegate helper;

    /** 重新请求 **/
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A failure in click tracking is swallowed so the retry still runs.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            retry(v);
        }

        public void retry(View v) {
            // A fresh state helper is built before any of the checks below, so even an early
            // return reports failure through the new helper.
            initStateHelper();
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.c2a);
                showFailureState();
                return;
            }
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineTip(getContext());
                showFailureState();
                return;
            }
            // Only the failure view, which has this id and is the view this listener is set on,
            // reloads after the two checks are repeated, and showLoadingState hides the list
            // before the request is posted.
            if (v.getId() == R.id.d5n) {
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showToast(R.string.c2a);
                    showFailureState();
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineTip(getContext());
                    showFailureState();
                    return;
                }
                showLoadingState();
                loadNextPageIfNeeded();
            }
        }
    };

    /**
     * Any message shows the loading footer; loadPage sends message 0 here instead of touching the
     * footer itself, so the footer change runs on this handler's thread.
     */
    private Handler messageHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showLoadMoreFooter();
        }
    };

    private ListScrollListener scrollListener = new ListScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Every state change is passed to the scroll delegate before the load-more check.
            getTopicsHelper().onScrollStateChanged(view,scrollState);
            // 滑过或者用进度条滑过最后一个Item时，加载更多数据
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    && (view.getLastVisiblePosition() >= view.getCount() - 1)) {
                // Reached when a fling or idle state finds the last row visible: with 10 topics
                // and one footer, getCount is 11, so last visible position 10 qualifies. A load
                // already marked running ends here.
                if (isLoadingMore) {
                    return;
                }

                // With no footer attached, no footer swap has happened yet, and only the two
                // footer methods add one.
                if (listView.getFooterViewsCount() == 0) {
                    return;
                }

                // Offline mode with a working network hides the loading footer and shows the
                // offline tip instead of requesting the next page.
                if (NetworkUtils.isOfflineMode(getContext()) && DisplayUtils.isNetworkAvailable(getContext())) {
                    hideLoadMoreFooter();
                    DisplayUtils.showOfflineTip(getContext());
                } else {
                    loadNextPageIfNeeded();
                }
            }
        }


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            getTopicsHelper().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }


        @Override
        public void onScrollStateChange(int scrollState) {
            // Before the adapter exists nothing changes; state 2 resumes and state 1 pauses this
            // fragment's Glide image requests, and any other state leaves them as they are.
            if (adapter == null) {
                return;
            } else if (scrollState == 2) {
                com.bumptech.glide.Glide.with(SelectedTopicsFragment.this).resumeRequests();
            } else if (scrollState == 1) {
                com.bumptech.glide.Glide.with(SelectedTopicsFragment.this).pauseRequests();
            }

        }

    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                DataCollector.getInstance().trackItemClick(parent, view, position, id);
            } catch (Throwable e) {
            }
            handleItemClick(parent, view, position, id);
        }

        public void handleItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Without network or while offline, a tap only shows a tip and opens nothing.
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.c2a);
                return;
            }

            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineTip(getContext());
                return;
            }

            // Positions outside topics open nothing: with 10 topics the footer row sits at
            // position 10 and fails the size check.
            if (topics != null && topics.size() > position) {
                TopicItem item = topics.get(position);
                if (item == null && topics == null && topics.size() <= position) {
                    return;
                }

                EasyTraceTask.trace(item.getName(), getPreviousSourcePath());
                
                // Type 1 opens a playlist page, 2 an album detail page, 3 an in-app web page, and
                // 4 opens the URL through an ACTION_VIEW intent; any other type does nothing.
                switch (item.getType()) {
                    case 1:
                        Bundle bd = new Bundle();
                        bd.putInt("activity_index_key", 19);
                        bd.putString("title_key", item.getTitle());
                        bd.putInt("list_id", item.getListId());
                        bd.putInt("specialid", item.getId());
                        bd.putString("global_collection_id", item.getGlobalCollectionId());
                        bd.putString("playlist_name", item.getName());
                        bd.putInt("source_type", 3);
                        bd.putLong("list_user_id", item.getUserId());
                        bd.putInt("list_type", 2);
                        bd.putBoolean("from_discovery", true);
                        // The flag is cleared on this fragment's own arguments before the new page
                        // starts.
                        getArguments().putBoolean("key_identifier_append_title", false);
                        if (DebugLog.isDebug) {
                            DebugLog.log("PanBC", getSourcePath() + "/" + "歌单" + "/" + item.getName());
                        }
                        startFragment(MyCloudMusicListFragment.class, bd);
                        break;
                    case 2:
                        Bundle bdxx = new Bundle();
                        bdxx.putInt("albumid", item.getId());
                        bdxx.putString("time", item.getPublishTime());
                        bdxx.putString("singer", item.getSinger());
                        bdxx.putString("description", item.getIntro());
                        bdxx.putString("imageurl", DisplayUtils.getImageUrl(getContext(), item.getImgUrl(), 1, true));
                        bdxx.putString("mTitle", item.getName());
                        bdxx.putString("mTitleClass", item.getName());
                        bdxx.putInt("singerid", item.getSingerId());
                        getArguments().putBoolean("key_identifier_append_title", false);

                        if (DebugLog.isDebug) {
                            DebugLog.log("PanBC", getSourcePath() + "/" + "专辑" + "/" + item.getName());
                        }
                        startFragment(AlbumDetailFragment.class, bdxx);
                        break;
                    case 3:
                        // 创建活动界面
                        Bundle bdx = new Bundle();
                        bdx.putString("web_title", item.getTitle());// 标题
                        // The page URL is built by AdUrlBuilder from the item URL and id, with
                        // "other" as the last argument.
                        bdx.putString("web_url", AdUrlBuilder.buildUrl(item.getUrl(), item.getId(), "other"));
                        bdx.putString("key_identifier", getSourcePath());
                        startFragment(KGFelxoWebFragment.class, bdx);
                        break;
                    case 4:
                        Uri uri = Uri.parse(item.getUrl());
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        break;
                }
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cde, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Footers are inflated without a parent and are only added to the list later by the footer
        // swap methods.
        inflateIdleFooter();
        inflateLoadingFooter();
        listView = (ListView) view.findViewById(R.id.dye);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        loadingLayout = (LinearLayout) view.findViewById(R.id.c6p);
        failureView = (KGLoadFailureCommonView1) view.findViewById(R.id.d5n);
        // Must follow the failureView lookup, because the helper is built around that view.
        initStateHelper();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the adapter, the topics list and the request handler must all exist
        // before loadNextPageIfNeeded, which reads the adapter's count and posts to the handler.
        setPageSize(10);
        initTitleBar();
        adapter = new TopicsAdapter(this);
        topics = new ArrayList<TopicItem>();
        failureView.setOnClickListener(retryClickListener);
        requestHandler = createRequestHandler();
        showLoadingState();
        loadNextPageIfNeeded();
    }

    private void initTitleBar() {
        enableTitleDelegate();
        enableSongSourceDelegate();
        initDelegates();
        title = getContext().getString(com.zaltatro.common.R.string.selected_topics_title);
        getTitleDelegate().setTitle((CharSequence) title);

        // Tapping the title jumps back to the first row when the list has any.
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
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the scroll delegate and cancels the state helper together with the view.
        ScrollTrackerUtils.release(helper);
        if (stateHelper != null) {
            stateHelper.cancel();
        }
    }

    private void inflateIdleFooter() {
        idleFooter = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.c8g, null);
    }

    private void inflateLoadingFooter() {
        loadingFooter = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.bt7, null);
    }

    private void initStateHelper() {
        stateHelper = LoadReporter.newBuilder().setFailureView(failureView).build();
    }

    /** 正在加载 */
    private void showLoadingState() {
        stateHelper.notifyContentShown();
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /** 加载失败 */
    private void showFailureState() {
        stateHelper.fail();
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /** 加载成功。显示内容 */
    private void showContent() {
        stateHelper.notifyContentShown();
        stateHelper.succeed();
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /** 显示"更多"条目 */
    private void showLoadMoreFooter() {
        try {
            // Swaps the idle footer for the animated loading footer; removing a footer that is not
            // attached does nothing, and any exception here is swallowed.
            listView.removeFooterView(idleFooter);
            listView.addFooterView(loadingFooter);
            LoadingManager.getInstance().startAnimAndTimer(loadingFooter, R.id.dcl);
        } catch (Exception e) {
        }

    }

    /** 隐藏"更多"条目 */
    private void hideLoadMoreFooter() {
        try {
            // The loading flag is cleared first so it is reset even if the footer swap throws.
            isLoadingMore = false;
            listView.removeFooterView(loadingFooter);
            listView.addFooterView(idleFooter);
            LoadingManager.getInstance().cancelTimer(loadingFooter, R.id.dcl);
        } catch (Exception e) {
        }

    }

    @Override
    protected boolean loadPage(int page, int pagesize) {
        messageHandler.sendEmptyMessage(0);
        TopicsLoader loader = new TopicsLoader();
        TopicsResult result = loader.requestTopics(page, pagesize);
        // A null result means the request threw, which reports failure. Otherwise the call counts
        // as success even when the page parsed to nothing, and totalCount takes whatever total the
        // result holds.
        if (result != null) {
            totalCount = result.getTotal();
            ArrayList<TopicItem> temp = result.getTopics();
            // An empty or missing page leaves topics unchanged, while a full page makes the same
            // list keep growing.
            if (temp != null && temp.size() > 0) {
                topics.addAll(temp);
            }
            return true;
        }

        return false;
    }

    public ScrollDelegate getTopicsHelper() {
        // Created on first use with this page's key, then reused until onDestroyView releases it.
        if (helper == null) {
            helper = new ScrollDelegate();
            helper.setPageKey(getPageKey());
        }
        return helper;
    }
    
    @Override
    protected void onLoadSuccess() {
        // Replaces the adapter's data with the full accumulated topics list rather than appending
        // to it, and attaches the adapter to the list only on the first success.
        if (adapter != null) {
            adapter.clearData();
            adapter.setData(topics);
        }
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        // After the data swap the list rebuilds all rows, the content is shown, and the footer
        // goes back to idle.
        adapter.notifyDataSetInvalidated();
        showContent();
        hideLoadMoreFooter();
    }

    @Override
    protected void onLoadFailure() {
        // Shows the failure state and resets both the footer and the loading flag.
        showFailureState();
        hideLoadMoreFooter();
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
    }

    @Override
    public void onFragmentRestart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onFragmentRestart();
    }

    private void loadNextPageIfNeeded() {
        // This only shows the offline tip; the request below may still be posted.
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(getContext());
        }
        // 还有数据，继续加载下一页
        if (totalCount != adapter.getCount()) {
            // totalCount starts at -1, so the first call always loads; once a page reports total
            // 25 and the adapter holds 25 items, no further request is posted. Removing any
            // pending message 1 first keeps at most one queued request, however often this is
            // called.
            requestHandler.removeMessages(1);
            requestHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Redraws the visible rows on resume when the list has any.
        if (listView != null && listView.getChildCount() > 0) {
            listView.invalidateViews();
        }

    }

    @Override
    public int getThisPage() {
        return 114;
    }

}
