/*
 * Shows a section title row from a MainTitleItem, with an arrow, an optional "more" view and top
 * and bottom margins taken from the item. Only moreView gets the click listener, set once in the
 * constructor; a tap is recorded with DataCollector, then onItemClicked may report a statistics
 * event and opens the free category page. bind must run before a tap, because the click path reads
 * the item it stores.
 */
package com.zaltatro.android.audiobook.mainv2.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.mainv2.entity.MainTitleItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;

public class HeaderViewHolder extends AudioBookBaseViewHolder<RadioItem> {
    public TextView titleView;
    private View moreView;
    private View contentView;
    private MainTitleItem item;
    private ImageView arrowView;

    public HeaderViewHolder(View itemView, DelegateFragment baseFragment) {
        super(itemView, baseFragment);

        titleView = (TextView) findView(R.id.d53);
        contentView = findView(com.zaltatro.common.R.id.content_layout);
        arrowView = (ImageView) findView(R.id.d54);
        moreView = findView(R.id.gr2);
        // Set once here rather than per bind, so taps anywhere else in the row do nothing.
        this.moreView.setOnClickListener(this);
    }

    @Override
    public void bind(RadioItem contentItemData, int position) {
        super.bind(contentItemData, position);
        this.item = (MainTitleItem) contentItemData;

        titleView.setText(item.getData());
        int dataType = item.dataType;
        // The arrow is visible only while the item reports isExpanded.
        arrowView.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);

        // Visibility is set on both branches because the holder is reused for other title items.
        if (item.isHighlighted()){
            showMore();
        } else {
            hideMore();
        }

        // The cast requires contentView's parent to give it LinearLayout params; the top margin
        // comes from the title text size and the bottom margin from the subtitle text size, both
        // passed to dpToPx.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.bottomMargin = DisplayUtil.dpToPx(KGCommonApplication.getContext(), item.getSubtitleTextSize());
        layoutParams.topMargin = DisplayUtil.dpToPx(KGCommonApplication.getContext(), item.getTitleTextSize());
        // Re-setting the params makes the view lay out again with the changed margins.
        contentView.setLayoutParams(layoutParams);
    }


    public void onItemClicked(View v) {
        super.onClick(v);

        // Only items whose data type equals 48 report the event, with getTopPadding as its ivar1
        // string; navigation below happens for every type.
        if (item.getDataType() == 48) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceEvents.AUDIOBOOK_TITLE_MORE_CLICK).setIvar1(item.getTopPadding() + ""));
        }
        AudioBookNavigator.openFreeCategory(this.fragment, item.getTopPadding());
    }

    private void showMore() {
        moreView.setVisibility(View.VISIBLE);
    }

    private void hideMore() {
        moreView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Click recording failures are swallowed so the navigation in onItemClicked still runs.
        try {
            DataCollector.getInstance().recordClick(v);
        } catch (Throwable e) {
        }

        onItemClicked(v);
    }
}
