/*
 * Renders the nearby people header row in the feed: up to the first three LBSOpus entries of a
 * DynamicPeopleListEventInfo go into a LinearListView, and the section is hidden when there are
 * none. On the first bind of a list view the adapter comes asynchronously from the module factory;
 * later binds reuse the adapter already set on that list view. Both paths attach
 * NearbyPeopleItemClickListener to the rows and a PositionClickListener to the "all" view.
 * onItemClick handles only that "all" view, logging an event and opening LBSNearbyMainFragment
 * with a tab index and page type.
 */
package com.zaltatro.ktv.android.dynamic.delegate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.dto.sing.event.DynamicPeopleListEventInfo;
import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.dto.sing.rank.LBSOpus;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.EventAdapter;
import com.zaltatro.ktv.android.common.adapter.ItemHolder;
import com.zaltatro.ktv.android.common.widget.LinearListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.level.NearbyPeopleAdapter;

import java.util.List;

import rx.functions.Action1;

/**
 * @Description: 附近的人展示
 */
public class NearbyPeopleDelegate extends ListHeaderDelegate {

    /**
     * Holds the adapter from the most recent bind; each bind overwrites it.
     */
    private NearbyPeopleAdapter adapter;

    public NearbyPeopleDelegate(KtvBaseFragment fragment, EventAdapter adapter, int itemType, KtvPullToRefreshListView pullToRefreshListView) {
        super(fragment, adapter, itemType, pullToRefreshListView);
    }

    @Override
    public View createItemView(LayoutInflater inflater, EventInfo event) {
        // Inflated without a parent, so layout params of the root come from whatever container
        // later adds it.
        return inflater.inflate(R.layout.ktv_dynamic_nearby_head_people_layout, null);
    }

    @Override
    public int[] getViewIds() {
        return new int[]{
                R.id.ktv_dynamic_nearby_people,
                R.id.ktv_dynamic_nearby_people_all,
                R.id.ktv_dynamic_nearby_people_tips,
                R.id.ktv_dynamic_nearby_people_list,
        };
    }

    @Override
    public void bindView(ItemHolder holder, EventInfo item, final int position) {
        // The item must be a DynamicPeopleListEventInfo, or the cast throws; a null item simply
        // returns.
        DynamicPeopleListEventInfo info = (DynamicPeopleListEventInfo) item;
        if (info == null) {
            return;
        }
        final View peopleView = holder.getView(R.id.ktv_dynamic_nearby_people);
        final View moreView = holder.getView(R.id.ktv_dynamic_nearby_people_all);
        final LinearListView listView = (LinearListView) holder.getView(R.id.ktv_dynamic_nearby_people_list);
        List<LBSOpus> opusInfo = info.getOpusInfo();
        if (CollectionUtils.isNotEmpty(opusInfo)) {
            peopleView.setVisibility(View.VISIBLE);
            final List<LBSOpus> displayList;
            // subList returns a view of the first three entries backed by the original list; e.g.
            // five entries display indexes 0 to 2, three or fewer display all.
            if (opusInfo.size() > 3) {
                displayList = opusInfo.subList(0, 3);
            } else {
                displayList = opusInfo;
            }
            // A list view without an adapter is bound for the first time: everything inside the
            // callback runs only after the factory is emitted, and a load error hides the section.
            if (listView.getAdapter() == null) {
                KtvModuleManager.observeModule("DynamicNearbyPID")
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                onFactoryReady((KtvDialogFactory) o);
                            }

                            public void onFactoryReady(KtvDialogFactory factory) {
                                adapter = factory.getLbsNearbyPeopleAdapter(fragment);
                                adapter.setShowDistance(true);
                                adapter.setShowOpus(true);
                                listView.setAdapter(adapter);
                                adapter.setList(displayList);
                                bindListItemClicks(listView, adapter);
                                // Uses the position captured as a final parameter of this bind.
                                moreView.setOnClickListener(new PositionClickListener(NearbyPeopleDelegate.this, position));
                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                onLoadError((Throwable) o);
                            }

                            public void onLoadError(Throwable throwable) {
                                peopleView.setVisibility(View.GONE);
                            }
                        });

            } else {
                // The existing adapter is reused; if setList throws, the error is logged, the
                // section hidden, and click wiring skipped for this bind.
                adapter = (NearbyPeopleAdapter) listView.getAdapter();
                try {
                    adapter.setList(displayList);
                } catch (Exception e) {
                    DebugLog.e(e);
                    peopleView.setVisibility(View.GONE);
                    return;
                }
                bindListItemClicks(listView, adapter);
                moreView.setOnClickListener(new PositionClickListener(this, position));
            }
        } else {
            peopleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        int viewId = view.getId();
        // Only the "all" view leads anywhere; other ids are ignored.
        if (viewId == R.id.ktv_dynamic_nearby_people_all) {
            EventTracker.onEvent(context, "Ktv_feed_lbs_people");
            final Bundle bundle = new Bundle();
            // Tab index 1 and page type 2 are handed to LBSNearbyMainFragment through the bundle.
            bundle.putInt("ktvSwipeTabCurrentIndex", 1);
            bundle.putInt("key_pageType", 2);
            KtvModuleManager.observeModule("DynamicNearbyPeopleItemDelegate")
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onFactoryReady((KtvDialogFactory) o);
                        }

                        public void onFactoryReady(KtvDialogFactory factory) {
                            factory.getKtvTarget().startFragment("LBSNearbyMainFragment", bundle);
                        }
                    }, new EmptyCallback());
        }
    }

    /**
     * Replaces any earlier item listener on the list view with one built from this delegate, the
     * given adapter and the list view.
     */
    private void bindListItemClicks(final LinearListView listView, final NearbyPeopleAdapter adapter) {
        listView.setOnItemClickListener(new NearbyPeopleItemClickListener(this, adapter, listView));
    }

}
