/*
 * Shows a voice radio section as a header above a vertical list of radio tracks filled by a
 * RadioItemAdapter. The header has a fixed title and a "more" link. bind casts its data to
 * TabModel, and bindItem stores it and rebuilds the header; only a RadioModel is handed to the
 * adapter. The more tap is recorded, reported through two statistics calls, and followed by a
 * TabSwitchEvent with value 2 on the default EventBus. getExposedItems reads the adapter and
 * layout manager to list the tracks currently judged visible.
 */
package com.zaltatro.android.app.tabting.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.recommend.TabSwitchEvent;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.adapter2.RadioItemAdapter;
import com.zaltatro.android.app.tabting.feed.model.RadioModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.view.KGXRecycleView;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioTrack;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.android.common.widget.VerticalSpaceItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VoiceRadioViewHolder2 extends BaseTingHolder {

    private KGXRecycleView recyclerView;
    private View moreContainer;

    private RadioItemAdapter adapter;
    private View moreButton;
    private View container;

    private TextView titleView5;
    private TextView moreText;
    private View moreLayout;
    private LinearLayoutManager layoutManager;

    private TabModel item;

    /**
     * Padding runs after initViews because it needs the container view found there.
     */
    public VoiceRadioViewHolder2(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        initViews(itemView);
        setupPadding();
    }

    private void initViews(View itemView) {
        moreContainer = itemView.findViewById(R.id.jyf);
        titleView5 = (TextView) itemView.findViewById(R.id.jyh);
        titleView5.setVisibility(View.GONE);
        moreText = (TextView) itemView.findViewById(R.id.jyi);
        moreText.setVisibility(View.GONE);
        moreLayout = itemView.findViewById(R.id.guz);
        moreLayout.setVisibility(View.GONE);
        container = itemView.findViewById(R.id.jyg);

        moreButton = itemView.findViewById(R.id.h7g);
        initRecyclerView(itemView);
    }

    /**
     * Pads the container 15 dp on both sides, 0 on top and 20 dp at the bottom, converted to
     * pixels.
     */
    private void setupPadding() {
        int left = DisplayUtils.dip2px(15);
        int top = 0;
        int right = left;
        int bottom = DisplayUtils.dip2px(20);
        container.setPadding(left, top, right, bottom);
    }

    /**
     * A null or empty text hides both the more text and its layout; otherwise both are shown.
     */
    public void setMoreText(String firstModelTitle) {
        if (TextUtils.isEmpty(firstModelTitle)) {
            moreText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        } else {
            moreText.setText(firstModelTitle);
            moreText.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String s) {
        if (TextUtils.isEmpty(s)) {
            titleView5.setVisibility(View.GONE);
        } else {
            titleView5.setText(s);
            titleView5.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView(View itemView) {
        recyclerView = (KGXRecycleView) itemView.findViewById(R.id.k02);
        layoutManager = new LinearLayoutManager(fragment.getContext(), LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(createSpaceDecoration());
        // When the list reaches its top, the parent may intercept touches again. If the parent
        // fragment is a TingMainFragment, it is reset to its top tab.
        recyclerView.setOnTopReachedListener(new KGXRecycleView.OnTopReachedListener() {

            @Override
            public void onTopReached() {
                ViewParent parent = recyclerView.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }

                if (fragment.getParentFragment() != null && fragment.getParentFragment() instanceof TingMainFragment) {
                    ((TingMainFragment) fragment.getParentFragment()).resetToTopTab();
                }

            }

        });

        adapter = new RadioItemAdapter(fragment);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 10 dp spacing: header and footer edges get 0, the first item gets the margin only below it,
     * and the last item only above it.
     */
    private RecyclerView.ItemDecoration createSpaceDecoration() {
        int margin = DisplayUtil.dip2px(this.fragment.getContext(), 10);
        VerticalSpaceItemDecoration decoration = new VerticalSpaceItemDecoration(0, 0, margin, margin);
        decoration.setHasHeader(true)
                .setHasFooter(true)
                .setHeaderTop(0)
                .setHeaderBottom(0)
                .setFooterTop(0)
                .setFooterBottom(0)
                .setFirstItemTop(0)
                .setFirstItemBottom(margin)
                .setLastItemTop(margin)
                .setLastItemBottom(0);
        return decoration;
    }

    /**
     * Runs on every non-null bind, so the more listener is replaced each time.
     */
    private void initHeader() {
        setTitle("有声电台");
        setMoreText("更多");
        setMoreVisible(true);

        moreButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                // Nothing happens until an item is bound; trackMoreStatistics relies on this check
                // because it reads item unguarded.
                if (item != null) {
                    trackMoreStatistics();
                    TingTrackUtils.trackClick(item, "全部", "查看有声电台更多");
                    EventBus.getDefault().post(new TabSwitchEvent(2));
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                handleClick(v);
            }
        });
    }

    /**
     * Sends the display mode as a decimal string, e.g. mode 3 becomes "3".
     */
    private void trackMoreStatistics() {
        int cellType = item.getDisplayMode();
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.TING_X_RADIO_MORE_CLICK).setIvar1(cellType + ""));
    }

    private void updateHeader(TabModel item) {
        if (item == null) return;
        initHeader();
    }

    private void setMoreVisible(boolean visible) {
        if (moreContainer != null) {
            moreContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Items that are not a RadioModel update the header but not the adapter, which keeps its
     * earlier data.
     */
    public void bindItem(TabModel item, int position) {
        super.bind(item, position);
        this.item = item;
        updateHeader(item);
        if (item instanceof RadioModel) {
            adapter.setDataSource(item);
        }
    }

    /**
     * Returns null, not an empty list, when the adapter is empty or the list or its layout manager
     * is missing. Otherwise it keeps each non-null track that ExposeHelper.isItemVisible accepts
     * and wraps the track's count in a NavItem. The visibility check is given the data index plus
     * one.
     */
    public List<NavItem> getExposedItems() {
        if (adapter == null || adapter.getCount() <= 0 || recyclerView == null || recyclerView.getLinearLayoutManager() == null) {
            return null;
        }
        int size = adapter.getCount();
        List<NavItem> itemList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            RadioTrack track = adapter.getRadio(i);
            if (track != null && ExposeHelper.isItemVisible(i + 1, recyclerView.getLinearLayoutManager(), true)) {
                itemList.add(new NavItem(track.getCount()));
            }
        }
        return itemList;
    }

    @Override
    public void bind(Object data, int position) {
        // Data that is not a TabModel throws ClassCastException here.
        this.bindItem((TabModel) data, position);
    }
}
