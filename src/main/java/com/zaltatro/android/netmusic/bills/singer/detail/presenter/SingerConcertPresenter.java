/*
 * Loads a singer's concerts through SingerDetailLoader and, when the request succeeds with at
 * least one concert, adds a titled section and one entry for the first concert to the presenter's
 * item list, then notifies the listener. Clicking the title hands the whole concert list to
 * SingerConcertListFragment. Clicking the entry opens either a web page or, through
 * openConcertDetail, ConcertsDetailsFragment for that first concert. Both clicks report the view
 * to DataCollector, then navigate, then send an EasyTraceTask through BackgroundServiceUtil.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.concerts.entity.ConcertInfo;
import com.zaltatro.android.concerts.entity.ConcertSinger;
import com.zaltatro.android.concerts.api.ConcertInfoApi;
import com.zaltatro.android.concerts.ui.ConcertsDetailsFragment;
import com.zaltatro.android.netmusic.bills.SingerConcertListFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SingerConcertSectionItem;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailLoader;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import rx.functions.Action1;

import java.util.ArrayList;

public class SingerConcertPresenter extends SingerBasePresenter {

    public SingerConcertPresenter(DelegateFragment fragment) {
        super(fragment);
        setPageType(1);
    }

    public void loadConcerts() {
        // Results arrive in the first Action1. The second swallows any Throwable, so a failed load
        // leaves the list unchanged and gives no feedback.
        SingerDetailLoader.loadConcertInfo(getSourceName(),
                new Action1<ConcertInfoApi.ConcertInfo>() {
                    @Override
                    public void call(ConcertInfoApi.ConcertInfo result) {
                        // Final copy so the anonymous click listeners below can capture the
                        // result.
                        final ConcertInfoApi.ConcertInfo concertResult = result;
                        // Only a non-null result with status 1 and a non-empty concert list
                        // produces items. Anything else, such as status 0 or an empty list, skips
                        // the whole block, including notifyListener.
                        if (concertResult != null && concertResult.status == 1 && !CollectionUtils.isEmpty(concertResult.concerts)) {
                            EqTitleItem concertSection = new EqTitleItem();
                            concertSection.setTitle("演出信息");
                            // The title count covers all concerts, for example 5, while only
                            // concerts.get(0) is shown as an entry; the rest are reached through
                            // the title click.
                            concertSection.setCount(concertResult.concerts.size());
                            SingerConcertSectionItem concertInfoItem = new SingerConcertSectionItem();
                            concertInfoItem.setConcert(concertResult.concerts.get(0));

                            // Fresh item instances are built on every load. removeItem is called
                            // with them before addItem, and the title is added ahead of its entry.
                            removeItem(concertSection);
                            removeItem(concertInfoItem);

                            addItem(concertSection);
                            addItem(concertInfoItem);

                            concertSection.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Any Throwable from click tracking is swallowed, so reporting
                                    // cannot stop the navigation in onItemClick.
                                    try {
                                        DataCollector.getInstance().trackClick(v);
                                    } catch (Throwable e) {

                                    }
                                    onItemClick(v);
                                }

                                public void onItemClick(View v) {
                                    Bundle bundle = new Bundle();
                                    // The full list is passed under concert_data, not just the
                                    // first concert.
                                    bundle.putParcelableArrayList("concert_data", concertResult.concerts);
                                    fragment.startFragment(SingerConcertListFragment.class, bundle);

                                    EasyTraceTask task = new EasyTraceTask(getContext(),
                                            EasyTraceEvent.SINGER_CONCERT_MORE_CLICK).setSource(fragment.getSourcePath());
                                    BackgroundServiceUtil.trace(task);
                                }
                            });

                            concertInfoItem.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        DataCollector.getInstance().trackClick(v);
                                    } catch (Throwable e) {

                                    }
                                    onItemClick(v);
                                }
                                public void onItemClick(View v) {
                                    // Reads the first concert from the captured result at click
                                    // time, the same one the entry was built from.
                                    ConcertInfo ci = concertResult.concerts.get(0);
                                    // Web-page concerts open their URL and title in a web
                                    // fragment; the others go to the native detail screen with
                                    // their id and singers.
                                    if (ci.isWebPage()) {
                                        NavigationUtils.startWebFragment(fragment, ci.getWebUrl(), ci.getTitle());
                                    } else {
                                        openConcertDetail(ci.getId(), ci.getSingers(), fragment.getSourcePath());
                                    }

                                    EasyTraceTask task = new EasyTraceTask(getContext(),
                                            EasyTraceEvent.SINGER_CONCERT_ITEM_CLICK)
                                            .setSource(fragment.getSourcePath())
                                            .setSvar1(ci.getTitle());
                                    BackgroundServiceUtil.trace(task);
                                }
                            });
                            notifyListener();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Opens ConcertsDetailsFragment for one concert. itemId must parse as an int; otherwise
     * Integer.parseInt throws a NumberFormatException, which is not caught here. The singer list
     * is put into the bundle only when it is non-null and non-empty, so in every other case
     * key_item_performers is left out rather than stored empty.
     */
    private void openConcertDetail(String itemId, ArrayList<ConcertSinger> concertSingers, String fla) {
        boolean flag = false;
        if (null != concertSingers && concertSingers.size() > 0) {
            flag = true;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key_item_id", Integer.parseInt(itemId));
        bundle.putString("extra_key_from", fla);
        bundle.putInt("key_from_type", 6);
        if (flag) {
            bundle.putParcelableArrayList("key_item_performers", concertSingers);
        }
        fragment.startFragment(ConcertsDetailsFragment.class, bundle);
    }


}
