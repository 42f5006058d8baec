/*
 * Shows a section of radio programs as a three-column grid inside a feed, with a header whose only
 * action is a more button. The constructor finds the views, hides the title, subtitle and divider,
 * builds the grid with its adapter and pads the container. bindItem then shows the header, wires
 * the more button and hands RadioModel data to the adapter. The more button reports a statistics
 * event with the item's display mode and posts a TabSwitchEvent on the EventBus. getVisibleItems
 * lets exposure tracking collect the grid items that are currently on screen.
 */
package com.zaltatro.android.app.tabting.holder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.recommend.TabSwitchEvent;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.adapter2.RadioItemAdapter;
import com.zaltatro.android.app.tabting.x.holder.KGXProgramRecycleView;
import com.zaltatro.android.app.tabting.feed.model.RadioModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.rec.holder.GridDividerDecoration;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioTrack;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VoiceRadioViewHolder extends BaseTingHolder {
    private View headerView;

    private GridLayoutManager layoutManager;

    private View moreButton;
    private TextView titleText;
    private TextView subtitleText;
    private View divider;
    private View container;
    private KGXProgramRecycleView programList;
    private RadioItemAdapter adapter;
    private TabModel item;

    @Override
    public void bind(Object data, int position) {
        // Casts without checking, so any data that is not a TabModel throws ClassCastException.
        bindItem((TabModel) data, position);
    }

    public VoiceRadioViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        initViews(itemView);
        // Must run after initViews, since container is only assigned there.
        applyPadding();
    }

    private void initViews(View itemView) {
        headerView = itemView.findViewById(R.id.jyf);

        titleText = itemView.findViewById(R.id.jyh);
        titleText.setVisibility(View.GONE);

        subtitleText = itemView.findViewById(R.id.jyi);
        subtitleText.setVisibility(View.GONE);

        divider = itemView.findViewById(R.id.guz);
        divider.setVisibility(View.GONE);

        container = itemView.findViewById(R.id.jyg);

        moreButton = itemView.findViewById(R.id.h7g);

        initProgramList(itemView);
    }

    private void applyPadding() {
        // Adds 15 dp of padding on both sides and 17 dp at the bottom, with none at the top.
        container.setPadding(DisplayUtils.dp2px(15f), 0, DisplayUtils.dp2px(15f), DisplayUtils.dp2px(17f));
    }

    /**
     * The divider's visibility always follows the subtitle's, so an empty or null text hides both.
     */
    public void setSubtitle(String text) {
        if (TextUtils.isEmpty(text)) {
            subtitleText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            subtitleText.setText(text);
            subtitleText.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String text) {
        if (TextUtils.isEmpty(text)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(text);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    private void initProgramList(View itemView) {
        programList = itemView.findViewById(R.id.k02);
        // The span count of 3 must match the 3 passed to GridDividerDecoration, or the dividers
        // will not line up with the columns.
        layoutManager = new GridLayoutManager(fragment.getContext(), 3);
        programList.setTouchListener(new KGXProgramRecycleView.TouchIntentListener() {
            @Override
            public void onVerticalIntent() {
                ViewParent parentView = programList.getParent();
                if (parentView != null) {
                    parentView.requestDisallowInterceptTouchEvent(false);
                }
                if (fragment.getParentFragment() != null && fragment.getParentFragment() instanceof TingMainFragment) {
                    ((TingMainFragment) fragment.getParentFragment()).resetToTopTab();
                }
            }
        });
        adapter = new RadioItemAdapter(fragment);
        programList.setLayoutManager(layoutManager);

        programList.addItemDecoration(createItemDecoration());
        programList.setAdapter(adapter);
    }

    private RecyclerView.ItemDecoration createItemDecoration() {
        return new GridDividerDecoration(3);
    }

    private void bindMoreClick() {
        // Clears the title and subtitle on every bind, so the visible header shows only the more
        // button.
        setTitle("");
        setSubtitle("");
        setHeaderVisible(true);
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (item != null) {
                    reportMoreClick();
                    TingTrackUtils.trackClick(item, "", "查看有声电台更多");
                    // Reports the click and tracks it first, then asks listeners to switch tabs;
                    // nothing happens if no item has been bound yet.
                    EventBus.getDefault().post(new TabSwitchEvent(2));
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
    }

    private void reportMoreClick() {
        // The display mode is sent as a string; for example, mode 1 is sent as "1".
        int mode = item.getDisplayMode();
        StatisticsReporter.report(new StatisticsEvent(
                KGCommonApplication.getContext(), EasyTraceKeys.RADIO_MORE_CLICK)
                .setIvar1("" + mode));
    }

    private void bindHeader(TabModel item) {
        if (item == null) {
            return;
        }
        bindMoreClick();
    }

    private void setHeaderVisible(boolean visible) {
        if (headerView != null) {
            headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void bindItem(TabModel item, int position) {
        // Runs the base bind first, then stores the item for the more button; data that is not a
        // RadioModel leaves the adapter with its previous data.
        super.bind(item, position);
        this.item = item;
        bindHeader(item);
        if (item instanceof RadioModel) {
            adapter.setDataSource(item);
        }
    }

    public List<NavItem> getVisibleItems() {
        List<NavItem> visibleItems = null;
        // Returns null rather than an empty list when the adapter is empty or not set up, so
        // callers must check. Otherwise it tests each index with ExposeHelper against the grid
        // layout manager and wraps the count of each visible track in a NavItem.
        if (adapter != null && adapter.getItemCount() > 0 && programList != null && layoutManager != null) {
            int size = adapter.getItemCount();
            visibleItems = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                RadioTrack track = adapter.getRadio(i);
                if (track != null && ExposeHelper.isItemVisible(i + 0, layoutManager, true)) {
                    visibleItems.add(new NavItem(track.getCount()));
                }
            }
        }
        return visibleItems;
    }

}
