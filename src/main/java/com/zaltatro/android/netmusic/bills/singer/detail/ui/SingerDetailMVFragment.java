/*
 * Shows a singer's MV tab as a paged list. onViewCreated creates the adapter and click listener,
 * then calls loadData. loadPage serves both the first load and loadMore, sharing the superclass
 * paging state pageNum, isLoading, isEnd and totalCount, with at most one request held in
 * subscription. Tapping a row turns every loaded entry into an MV and passes that list, with the
 * tapped entry's singer name, to MvBatchDownloader.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.songlist.SingerMvAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;
import com.zaltatro.framework.netmusic.bills.entity.SingerMvEntry;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 歌手详情 歌手mv
 */
@FragmentId(value = 536187168)
public class SingerDetailMVFragment extends SingerDetailSubFragment {
    private SingerMvAdapter adapter;
    /**
     * The single in-flight page request; loadPage cancels it before starting another, and
     * onDestroyView cancels it.
     */
    private Subscription subscription;

    @Override
    public AbstractKGAdapter getDataAdapter() {
        return getMvAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cey, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEmpty();
        // initList comes before loadData because the load callback writes into adapter.
        initList();
        loadData();
    }

    public SingerMvAdapter getMvAdapter() {
        return adapter;
    }

    @Override
    public String getSourcePathSuffix() {
        return getString(com.zaltatro.common.R.string.singer_MV);
    }

    private void initList() {
        adapter = new SingerMvAdapter(this);
        initFooterView();
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Click tracking errors are swallowed so the MV still opens.
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                    // 统计失败不影响点击
                }
                openMvAt(position);
            }
        });
    }

    private void openMvAt(int position) {

        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.SINGER_MV_CLICK).setSource(getSourcePath()));
        String fullSourcePath = getFullSourcePath();
        // Views opened from favourites get "/收藏/歌手" in front of the full source path.
        String sourcePath = singerFragment.isFromMyFav() ? "/收藏/歌手" + fullSourcePath : fullSourcePath;

        // The click position counts header rows, so they are subtracted: with one header, position
        // 3 maps to item 2. A null item skips the download.
        SingerMvEntry singerMvInfo = adapter.getItem(position - getListView().getHeaderViewsCount());
        if (singerMvInfo != null) {
            ArrayList<MV> mvList = new ArrayList<>();
            // Every loaded entry is converted, not only the tapped one, and each carries the same
            // source path.
            for (int i = 0; i < adapter.getDatas().size(); i++) {
                SingerMvEntry mvInfo = adapter.getDatas().get(i);
                MV mv = new MV(sourcePath);
                mv.setGenre(mvInfo.genre);
                mv.setSongName(mvInfo.songName);
                mv.setSingerName(mvInfo.singerName);
                mv.setFileName(mvInfo.fileName);
                mv.setSourceNameValue(sourcePath);
                mvList.add(mv);
            }

            // The identifier stays empty unless a title delegate is present.
            String identifier = "";
            if (getTitleDelegate() != null) {
                identifier = getIdentifier();
            }

            new MvBatchDownloader(this).download(
                    MvBatchDownloader.buildList(mvList, singerMvInfo.singerName),
                    sourcePath, 0, identifier, -1);

        }
    }

    private void initEmpty() {
    }

    @Override
    protected void loadData() {
        // Offline, the empty state shows and no request is made.
        if (!checkNetwork(true)) {
            handleLoadEmpty();
            return;
        }
        loadPage();
    }

    @Override
    protected void loadMore() {
        loadPage();
    }

    private void loadPage() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        showLoadingIndicator();
        isLoading = true;
        subscription = SingerDetailLoader.loadBillDataByTag(singerFragment.getSingerId(), singerFragment.getSingerName(), pageNum,
                new Action1<BillInfo.Result>() {
                    @Override
                    public void call(BillInfo.Result result) {
                        // A successful result with no items shows the empty state, while a failed
                        // result or a thrown error is a load error. pageNum advances
                        // only after a non-empty page.
                        if (result != null && result.success) {
                            totalCount = result.total;
                            onDataError(totalCount, getSourcePathSuffix());
                            if (!CollectionUtils.isEmpty((Collection) result.items)) {
                                adapter.addData(result.items);
                                adapter.notifyDataSetChanged();
                                pageNum++;
                                // Paging ends once the adapter holds total items or more: with a
                                // total of 25 and 25 loaded, isEnd is set.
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
                        // The error path clears isLoading and hides the footer, as the result path
                        // does.
                        isLoading = false;
                        handleLoadError();
                        hideFooterLoading();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending request so its callbacks do not touch the list after the view is
        // gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
