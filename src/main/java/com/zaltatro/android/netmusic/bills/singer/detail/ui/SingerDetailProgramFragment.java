/*
 * Shows a singer's radio program tab as a paged list and records which rows are exposed. Loading
 * works like the MV tab: loadData checks the network, loadPage cancels any earlier request, and
 * the callback appends programs, advances pageNum and sets isEnd once the total is reached. A
 * ListViewExposeDelegate created in initList is fed the list's scroll events, the resume and pause
 * callbacks and tab selection, and is released in onDestroyView. Tapping a row opens the program's
 * album only when the network is available.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.mainv2.expose.collector.ListViewExposeDelegate;
import com.zaltatro.android.audiobook.mainv2.expose.collector.SingerProgramExposeCollector;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.songlist.SingerProgramAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.Collection;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 歌手详情 电台节目
 */
@FragmentId(value = 133617797)
public class SingerDetailProgramFragment extends SingerDetailSubFragment {
    private Subscription subscription;

    private SingerProgramAdapter adapter;

    /**
     * Null until initList runs, hence the null check in every forwarding method.
     */
    private ListViewExposeDelegate scrollListener;

    @Override
    public AbstractKGAdapter getDataAdapter() {
        return getProgramAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cey, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList();
        loadData();
    }

    public SingerProgramAdapter getProgramAdapter() {
        return adapter;
    }

    @Override
    public String getSourcePathSuffix() {
        return getString(com.zaltatro.common.R.string.kg_longaudio_book_title);
    }

    private void initList() {
        adapter = new SingerProgramAdapter(this);
        initFooterView();
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                    // 统计失败不影响点击
                }
                openProgramAt(position);
            }
        });
        scrollListener = new ListViewExposeDelegate();
        // The collector gets the full source path as read at creation time and the list whose rows
        // it reports.
        scrollListener.attachCollector(new SingerProgramExposeCollector(getFullSourcePath(), getListView()), getListView());
    }




    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The superclass handles scrolling first, then exposure tracking receives the same values.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }


    public void notifyTabScrolled(int position) {
        // Calls the superclass version directly: this class's onTabScrolled calls
        // notifyTabScrolled, so calling it here would recurse without end. The delegate is then
        // told whether the program tab is selected.
        super.onTabScrolled(position);
        if (scrollListener != null) {
            scrollListener.onParentPageSelect(singerFragment.isProgramTabSelected());
        }
    }


    /**
     * Exposure is disposed only when position lies strictly between left and right: with left 2
     * and right 5, position 3 qualifies while 2 and 5 do not.
     */
    public void updateScrollTip(int position, int left, int right) {
        if (position > left && position < right) {
            if (scrollListener != null) {
                scrollListener.disposeListViewExpose(adapter);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (scrollListener != null) {
            // Exposure resumes as active only when the fragment is user-visible and on top.
            scrollListener.onResume(getUserVisibleHint() && ExposeHelper.isFragmentOnTop(this));
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (scrollListener != null) {
            // Fragment-level resume passes whether the program tab is selected instead.
            scrollListener.onFragmentResume(singerFragment.isProgramTabSelected());
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (scrollListener != null) {
            scrollListener.onFragmentPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scrollListener != null) {
            scrollListener.onPause();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (scrollListener != null) {
            // The delegate is released after the request is cancelled, when the view is torn down.
            scrollListener.release();
        }
    }

    private void openProgramAt(int position) {
        // Offline taps show a toast and open nothing.
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.c2a);
            return;
        }
        // Header rows are subtracted from the click position before the adapter lookup; a null
        // item opens nothing.
        SingerProgram singerProgram = adapter.getItem(position - getListView().getHeaderViewsCount());
        if (singerProgram != null) {
            AudioBookNavigator.openSingerAlbum(this, singerProgram, true);
        }
    }

    @Override
    protected void loadMore() {
        loadPage();
    }

    @Override
    protected void loadData() {
        if (!checkNetwork(true)) {
            handleLoadEmpty();
            return;
        }
        loadPage();
    }

    private void loadPage() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        showLoadingIndicator();
        isLoading = true;
        subscription = SingerDetailLoader.loadAudioBookInfo(singerFragment.getSingerId(), pageNum, new Action1<BillInfo.BillsResult>() {
            @Override
            public void call(BillInfo.BillsResult result) {
                // A successful result with no items shows the empty state. A failed result or a
                // thrown error is a load error. pageNum advances only after a non-empty
                // page.
                if (result != null && result.success) {
                    totalCount = result.total;
                    onDataError(totalCount, getSourcePathSuffix());
                    if (!CollectionUtils.isEmpty((Collection) result.programs)) {
                        adapter.addData(result.programs);
                        adapter.notifyDataSetChanged();
                        pageNum++;
                        // With a total of 40 and 40 programs loaded after this page, isEnd stops
                        // further paging.
                        if (adapter.getDatas().size() >= result.total) {
                            isEnd = true;
                        }
                        showContent();
                    } else {
                        handleLoadEmpty();
                    }
                } else {
                    handleLoadError();
                }
                isLoading = false;
                hideFooterLoading();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                isLoading = false;
                handleLoadError();
                hideFooterLoading();
            }
        });
    }

    @Override
    public void onTabScrolled(int position) {
        // Fragment tracking errors are swallowed so the tab change still reaches
        // notifyTabScrolled.
        try {
            DataCollector.getInstance().trackFragment(this);
        } catch (Throwable e) {
            // 统计失败不影响切换
        }
        notifyTabScrolled(position);
    }
}
