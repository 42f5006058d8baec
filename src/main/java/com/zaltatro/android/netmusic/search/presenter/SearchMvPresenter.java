/*
 * Loads recommended MVs on a background thread, shows them in a grid inside the fragment's header
 * area, starts a download flow when an item is tapped, and reports click and exposure statistics.
 * The constructor looks up all views at once, so the fragment's view hierarchy must already exist.
 * After loadMvs succeeds, showMvs runs on the main thread, installs the adapter and schedules a
 * first exposure report. Every later scroll stop triggers another report. reportedMvIds is shared
 * by every report, so each MV is counted once for as long as this presenter lives.
 */
package com.zaltatro.android.netmusic.search.presenter;

import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.adapter.MvSearchAdapter;
import com.zaltatro.android.netmusic.search.host.SearchPageHost2;
import com.zaltatro.android.netmusic.search.protocol.SearchMvLoader;
import com.zaltatro.android.netmusic.search.widget.ScrollStateScrollView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.entity.RequestParams;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 搜索页的 MV 列表
 */
public class SearchMvPresenter implements ScrollStateScrollView.OnScrollStoppedListener {
    private SearchMainFragment fragment;
    private SearchPageHost2 host;
    private ScrollStateScrollView scrollView;
    private View mvContainer;
    private GridView gridView;
    private MvSearchAdapter adapter;
    /**
     * Both key and value are the MV's getSizeLow() as a string, and only whether the key is
     * present matters; the map is never cleared, not even when a new load replaces the adapter.
     */
    private HashMap<String, String> reportedMvIds = new HashMap<>(10);

    public SearchMvPresenter(SearchMainFragment fragment, SearchPageHost2 host) {
        this.fragment = fragment;
        this.host = host;

        // Fragment.getView() is null before the fragment's view is created, so building the
        // presenter earlier fails in initViews.
        initViews();
    }

    private void initViews() {
        scrollView = fragment.getView().findViewById(R.id.ltx);
        // Registering here means every scroll stop reaches reportExposure, which stays a no-op
        // until showMvs has set an adapter.
        scrollView.setOnScrollStoppedListener(this);

        mvContainer = fragment.getHeaderBottomView();

        TextView textView = mvContainer.findViewById(R.id.j6f);
        textView.getPaint().setFakeBoldText(true);

        gridView = mvContainer.findViewById(R.id.j6g);
    }

    public void loadMvs() {
        // The empty string is only a trigger value, so the blocking request in map runs on the io
        // scheduler and the result is delivered on the main thread.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<RequestParams>>() {
                    @Override
                    public ArrayList<RequestParams> call(String s) {
                        return SearchMvLoader.requestRecommend(2, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<RequestParams>>() {
                    @Override
                    public void call(ArrayList<RequestParams> mvs) {
                        // A null or empty result leaves the container's visibility unchanged and
                        // the adapter null.
                        if (mvs != null && !mvs.isEmpty()) {
                            showMvs(mvs);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged, and the MV section keeps whatever state it had
                        // before.
                        DebugLog.e(throwable);
                    }
                });
    }

    private void showMvs(ArrayList<RequestParams> mvs) {
        mvContainer.setVisibility(View.VISIBLE);
        // Each successful load replaces the adapter, but MVs already reported stay in
        // reportedMvIds.
        adapter = new MvSearchAdapter(fragment.getContext(), mvs);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A failure in the data collector is swallowed so the click still reaches
                // onMvItemClick.
                try {
                    DataCollector.getInstance().collectItemClick(parent, view, position, id);
                } catch (Throwable e) {

                }
                onMvItemClick(parent, view, position, id);
            }

            public void onMvItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                fragment.onPageHidden2();

                MV mv = adapter.getMv(pos);
                ArrayList<MV> list = new ArrayList<>();
                list.add(mv);
                // Only the tapped MV is wrapped in a one-item list before it is passed to the
                // downloader.
                new MvBatchDownloader(fragment).startDownload(
                        list, "/视频热搜页", 0, "搜索/MV", 5);

                // The position is 1-based, so tapping the third item whose getSizeLow() is 42
                // reports "42:3".
                StatisticsReporter.report(
                        new EasyTraceTask(fragment.getContext(), EasyTraceKeys.SEARCH_MV_ITEM_CLICK)
                                .setAbsSvar3(mv.getSizeLow() + ":" + (pos + 1)));
            }
        });
        // The 300 ms delay gives the grid time to lay out its children; with no children yet, the
        // loop in reportExposure returns at once.
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportExposure();
            }
        }, 300);
    }

    @Override
    public void onScrollStopped() {
        reportExposure();
    }

    // 上报当前可见 MV 的曝光，每个 MV 只上报一次
    private void reportExposure() {
        if (gridView.getVisibility() != View.VISIBLE || adapter == null) {
            return;
        }

        Rect rect = new Rect();
        scrollView.getHitRect(rect);

        int position;
        int firstVisiblePosition = gridView.getFirstVisiblePosition();
        int lastVisiblePosition = gridView.getLastVisiblePosition();
        StringBuilder id = new StringBuilder();

        for (position = firstVisiblePosition; position <= lastVisiblePosition; ++position) {
            // The last visible position can run past the children that currently exist, so the
            // scan stops at the first missing child.
            if (position - firstVisiblePosition >= gridView.getChildCount()) {
                return;
            }

            boolean result = gridView.getChildAt(position - firstVisiblePosition).getLocalVisibleRect(rect);
            // A child counts as seen when getLocalVisibleRect returns true, and the bound check
            // keeps adapter.getMv inside the data.
            if (result && position < adapter.getCount()) {
                MV mv = adapter.getMv(position);
                // This check means each MV is reported only once across all scroll stops.
                if (reportedMvIds.get(String.valueOf(mv.getSizeLow())) == null) {
                    reportedMvIds.put(String.valueOf(mv.getSizeLow()), String.valueOf(mv.getSizeLow()));
                    id.append(mv.getSizeLow()).append(":").append(position + 1).append(",");
                }
            }
        }

        if (id.length() > 0) {
            // This drops the trailing comma, so two new MVs with values 111 and 222 at positions 0
            // and 1 give "111:1,222:2".
            id.deleteCharAt(id.length() - 1);
            StatisticsReporter.report(
                    new EasyTraceTask(fragment.getContext(), EasyTraceKeys.SEARCH_MV_EXPOSURE).setAbsSvar3(id.toString()));
        }
    }
}
