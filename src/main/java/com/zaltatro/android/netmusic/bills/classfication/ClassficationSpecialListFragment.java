/*
 * Shows one category's playlists as a paged grid under a banner header with a subscribe toggle,
 * with the category read from the fragment arguments. onViewCreated builds the header, then
 * onActivityCreated reads the arguments, wires the grid, footers and scroll listener, loads the
 * banner and queues message 1 on the request handler. requestData fetches a page, appends the
 * AlbumSong items to entities and sets hasMore. onRequestSuccess pushes entities into the adapter,
 * while onRequestFailed removes the footer or shows the empty layout. The footer spinner's
 * visibility doubles as the in-flight flag that stops the scroll listener from queuing a second
 * request.
 */
package com.zaltatro.android.netmusic.bills.classfication;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.utils.ImagePauseOnScrollListener;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.ImageViewLoadCallback;
import com.zaltatro.android.common.widget.KGGridListView;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.netmusic.bills.AbstractNetPaginationRequestFragment;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.netmusic.bills.classfication.fetch.CategorySpecialFetcher;
import com.zaltatro.android.netmusic.bills.classfication.fetch.SpecialListResult;
import com.zaltatro.android.netmusic.discovery.SubscriptionManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ViewUtils2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

public class ClassficationSpecialListFragment extends AbstractNetPaginationRequestFragment
        implements android.view.View.OnClickListener, KGGridListView.OnGridItemClickListener {

    @Override
    public android.view.View onCreateView(
            LayoutInflater layoutinflater, ViewGroup viewgroup, android.os.Bundle bundle) {
        return layoutinflater.inflate(R.layout.fu, viewgroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Built here, before onActivityCreated, because initListView adds this view to the grid
        // and uses the bannerImage and subscribeButton that createHeaderView assigns.
        headerView = createHeaderView();
    }

    @Override
    public void onActivityCreated(android.os.Bundle bundle) {
        super.onActivityCreated(bundle);
        // Arguments are read first because initListView uses categoryId for the subscribe state,
        // bannerUrl for the banner, and activity for the retry checks and footer inflation.
        categoryId = getArguments().getInt("categoryid");
        imageUrl = getArguments().getString("imageurl");
        categoryName = getArguments().getString("categoryname");
        path = getArguments().getString("path");
        bannerUrl = getArguments().getString("bannerurl");
        activity = getActivity();
        initFragment();
        getTitleDelegate().setTitle((CharSequence) categoryName);
        name = categoryName;
        displayName = name;
        initListView();
        showContent();
        // The handler is created after initListView; the retry and scroll listeners only
        // dereference it when they fire. Removing message 1 before sending keeps at most one such
        // message pending.
        handler = createRequestHandler();
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroyView() {
        // Drops pending request messages so none are handled after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void initFragment() {
        enableTitleDelegate();
        initDelegates();
    }

    private void initListView() {
        loadingView = getView().findViewById(R.id.h6);
        gridView = (KGGridListView) getView().findViewById(android.R.id.list);
        gridView.addHeaderView(headerView);
        contentLayout = (LinearLayout) getView().findViewById(R.id.c6p);
        emptyLayout = (LinearLayout) getView().findViewById(R.id.d5n);
        emptyLayout.findViewById(R.id.ml).setOnClickListener(new
                                                                     android.view.View.OnClickListener() {
                                                                         // Checked in order: no network gives a toast,
                                                                         // EnvManager not online gives the go-online dialog,
                                                                         // and only when both pass is the content shown and a
                                                                         // page requested again.
                                                                         public void onRetryClick(View view) {
                                                                             if (!DisplayUtils.isNetworkAvailable(activity)) {
                                                                                 showToast(R.string.c2a);
                                                                             } else if (!EnvManager.isOnline()) {
                                                                                 DisplayUtils.showGoOnlineDialog(activity);
                                                                             } else {
                                                                                 showContent();
                                                                                 handler.removeMessages(1);
                                                                                 handler.sendEmptyMessage(1);
                                                                             }
                                                                         }

                                                                         @Override
                                                                         public void onClick(View view) {
                                                                             try{
                                                                                 // A tracking failure is swallowed so the retry logic
                                                                                 // still runs.
                                                                                 DataCollector.getInstance().trackClick(view);
                                                                             }catch(Throwable ignored) { }
                                                                             onRetryClick(view);
                                                                         }
                                                                     });
        // Needs categoryId already read from the arguments and subscribeButton already created by
        // createHeaderView.
        updateSubscribeState();
        dataSource = new CategorySpecialFetcher(getContext());
        entities = new ArrayList();
        adapter = new SpecialListAdapter(this);
        gridView.setOnGridItemClickListener(this);
        gridView.setGridAdapter(adapter, "GRID");
        footerView = createMoreFooter();
        gridView.addFooterView(footerView);
        if (createExtraFooter() != null)
            gridView.addFooterView(createExtraFooter());
        gridView.setOnScrollListener(new ImagePauseOnScrollListener(com.bumptech.glide.Glide
                                                                          .with(this)) {
            @Override
            public void onScrollStateChanged(AbsListView abslistview, int scrollState) {
                super.onScrollStateChanged(abslistview, scrollState);
                // Reached the end of the list: load the next page unless already loading
                if ((scrollState == 2 || scrollState == 0) && abslistview.getLastVisiblePosition() >= abslistview.getCount() - 1) {
                    // Visibility 0 is VISIBLE. A visible footer spinner means a page request is
                    // already in flight, and hideLoadMore (via onRequestSuccess) re-arms this check.
                    if (footerView.findViewById(R.id.d10).getVisibility() == 0)
                        return;
                    // After removal the footer view is still held, so its spinner stays hidden and
                    // each later scroll to the end shows the dialog again.
                    if (NetworkUtils.isOfflineMode(getApplicationContext())) {
                        removeFooter();
                        DisplayUtils.showGoOnlineDialog(getContext());
                    } else {
                        showLoadMore();
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
        imageLoader = new AsyncImageLoader(activity);
        // The cache name comes from bannerUrl before its {size} placeholder is replaced, so it
        // does not depend on the size substituted. bannerUrl must be non-null here, or replace
        // throws.
        cachePath = StoragePaths.netBillClassficationDir + StringUtils.toCacheName(bannerUrl);
        // From here on bannerUrl holds the 480 size, and that form is what onSubscribeClick stores
        // with a subscription.
        bannerUrl = bannerUrl.replace("{size}", "480");
        try {
            bannerImage.setTag(bannerUrl);
            Bitmap bitmap = imageLoader.loadImage(bannerUrl, cachePath, new ImageViewLoadCallback(bannerImage));
            // A null result shows the b91 placeholder drawable; otherwise the returned bitmap is
            // set at once.
            if (bitmap == null)
                bannerImage.setImageResource(R.drawable.b91);
            else
                bannerImage.setImageBitmap(bitmap);
        } catch (Exception exception) {
            // Any exception from the load is only logged, leaving the banner image as it was.
            DebugLog.printException(exception);
        }
    }

    /**
     * Each of the show methods leaves exactly one of the content, empty and loading views visible.
     */
    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        hideLoadMore();
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSkinColorChanged() {
        super.onSkinColorChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        if (adapter != null)
            gridView.getChildAt(0);
    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean requestData(int page, int pageSize) {
        // categoryId stays -1 from the instance initializer until onActivityCreated reads it, so
        // no fetch happens before then.
        if (categoryId != -1) {
            // categoryId goes to the fetcher as a string, with the page and size taken from
            // getCurrentPage and getPageSize.
            SpecialListResult fetchresult = dataSource.fetchSpecialList(categoryId + "", getCurrentPage(), getPageSize());
            ArrayList arraylist = fetchresult.getList();
            if (arraylist.size() != 0) {
                // All items already loaded and the total fits in one page: nothing new to append
                if (entities.size() == fetchresult.getTotal() && fetchresult.getTotal() < getPageSize()) {
                    // Example: a total of 12 with page size 20 and 12 entities already held sets
                    // hasMore false and drops the re-fetched list. A total of 12 with none held
                    // appends all 12.
                    hasMore = false;
                } else {
                    hasMore = true;
                    entities.addAll(arraylist);
                }
                // Any non-empty page counts as success, even when nothing was appended.
                return true;
            }
        }
        // An empty page, or no category yet, reports failure.
        return false;
    }

    @Override
    protected void onRequestSuccess() {
        // When hasMore is false the adapter is left alone, since entities did not change in that
        // request.
        if (hasMore) {
            adapter.setData(entities);
            adapter.notifyDataSetChanged();
        }
        hideLoadMore();
        showContent();
        ViewUtils2.refreshListView(gridView);
    }

    @Override
    protected void onRequestFailed() {
        removeFooter();
        // Data already on screen stays visible; the empty layout with its retry button appears
        // only when the adapter holds nothing.
        if (adapter.getCount() <= 0)
            showEmpty();
    }

    @Override
    public void onGridItemClick(int position) {
        if (entities != null) {
            // position indexes entities directly; a null entry is ignored.
            AlbumSong specialEntity = entities.get(position);
            if (specialEntity == null)
                return;
            if (DebugLog.isDebug)
                DebugLog.log("PanBC", "\u7edf\u8ba1\u8def\u5f84\u66f4\u65b0-----" + getSourcePath());
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_CLASSIFICATION_SPECIAL).setSource(getSourcePath()));
            Bundle bundle = new Bundle();
            // The fixed values 19, 3 and 2 go under activity_index_key, source_type and list_type;
            // the other keys carry fields of the clicked AlbumSong.
            bundle.putInt("activity_index_key", 19);
            bundle.putString("title_key", specialEntity.getSongName());
            bundle.putInt("list_id", specialEntity.getSourceType());
            bundle.putString("playlist_name", specialEntity.getSongName());
            bundle.putString("intro", specialEntity.getAlbum());
            bundle.putInt("source_type", 3);
            bundle.putLong("list_user_id", specialEntity.getAddTime());
            bundle.putInt("list_type", 2);
            bundle.putInt("specialid", specialEntity.getSongId());
            bundle.putString("global_collection_id", specialEntity.getDisplayName());
            startFragment(MyCloudMusicListFragment.class, bundle);
        }
    }

    private View createHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.fw, null);
        bannerImage = (ImageView) view.findViewById(R.id.rm);
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        // Banner height keeps a 180:480 ratio to the first value from getScreenSize. For 1080 that
        // is 1080 × 180 / 480 = 405, and integer division drops any fraction.
        layoutparams.height = ((DisplayUtils.getScreenSize(getContext())[0] * 180) / 480);
        view.setMinimumHeight(layoutparams.height);
        bannerImage.setLayoutParams(layoutparams);
        subscribeButton = (TextView) view.findViewById(R.id.rk);
        subscribeButton.setOnClickListener(this);
        return view;
    }

    private void updateSubscribeState() {
        // Subscription type 6 is used in this check and in every call in onSubscribeClick, so the
        // button and the toggle read the same record.
        if (SubscriptionManager.isSubscribed(categoryId, 6)) {
            subscribeButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.me));
            subscribeButton.setText(getContext().getString(com.zaltatro.common.R.string.ranking_list_stop_subscribe));
            subscribeButton.setTextColor(getResources().getColor(R.color.az));
        } else {
            subscribeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.m7));
            subscribeButton.setText(getContext().getString(com.zaltatro.common.R.string.ranking_list_subscribe));
            subscribeButton.setTextColor(getResources().getColor(R.color.a63));
        }
    }

    public void onSubscribeClick(View view) {
        // Only the subscribe button reacts. The toggle flips the stored state, then redraws the
        // button from it.
        if (view.getId() == R.id.rk) {
            if (SubscriptionManager.isSubscribed(categoryId, 6))
                SubscriptionManager.unsubscribe(categoryId, 6);
            else
                SubscriptionManager.subscribe(categoryId, 6, name, imageUrl, bannerUrl);
            updateSubscribeState();
        }
    }

    private View createExtraFooter() {
        return getLayoutInflater().inflate(R.layout.c8g, null);
    }

    private View createMoreFooter() {
        View view = ((LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bt9, null);
        ((TextView) view.findViewById(R.id.d13)).setText(com.zaltatro.common.R.string.more);
        // Hidden at first so the first scroll to the end is not taken for a request already in
        // flight.
        view.findViewById(R.id.d10).setVisibility(View.GONE);
        return view;
    }

    private void showLoadMore() {
        footerView.findViewById(R.id.d10).setVisibility(View.VISIBLE);
    }

    private void hideLoadMore() {
        footerView.findViewById(R.id.d10).setVisibility(View.GONE);
    }

    private void removeFooter() {
        // Both onRequestFailed and the offline scroll branch call this, possibly more than once,
        // and the checks keep it from throwing before the grid and footer exist.
        if (gridView != null && gridView.getAdapter() != null && footerView != null) {
            gridView.removeFooterView(footerView);
        }
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    private LinearLayout emptyLayout;
    private SpecialListAdapter adapter;
    private TextView subscribeButton;
    private ImageView bannerImage;
    private KGGridListView gridView;
    private LinearLayout contentLayout;
    private int categoryId;
    private String categoryName;
    private String name;
    private String imageUrl;
    private String bannerUrl;
    private String path;
    private Activity activity;
    private CategorySpecialFetcher dataSource;
    /**
     * Accumulates every fetched page. The adapter is handed this same list on each refresh, and
     * onGridItemClick indexes into it.
     */
    private ArrayList<AlbumSong> entities;
    private String displayName;
    private View headerView;
    private AbstractNetPaginationRequestFragment.RequestHandler handler;
    private View loadingView;
    /**
     * requestData sets this on each non-empty page, and onRequestSuccess reads it to decide
     * whether to refresh the adapter.
     */
    private boolean hasMore;
    private AsyncImageLoader imageLoader;
    private String cachePath;
    private View footerView;

    @Override
    public void onClick(android.view.View view) {
        try{
            // Tracking errors are swallowed so the subscribe toggle still runs.
            DataCollector.getInstance().trackClick(view);
        }catch(Throwable ignored) { }
        onSubscribeClick(view);
    }

    {
        // These defaults hold until onActivityCreated overwrites them from the arguments.
        categoryId = -1;
        categoryName = null;
        path = null;
        bannerUrl = null;
        imageUrl = null;
        cachePath = null;
        hasMore = true;
    }
}
