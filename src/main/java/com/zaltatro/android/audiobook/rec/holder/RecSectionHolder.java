/*
 * A section header with a title, an optional "more" link, and top and bottom margins taken from
 * the item in dp. Tapping "more" goes through click collection, picks a destination by the item's
 * data type, and then reports a statistics event: a dedicated one for type 8 and CLICK_MORE with
 * the title for every other type. The click uses the item and partition saved in bind, so bind
 * must run first.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.ProgramHeaderItem;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class RecSectionHolder extends AudioBookBaseViewHolder {

    public TextView titleView;
    public View moreView;
    private View contentLayout;

    private ProgramHeaderItem item;
    private ProgramPartitionsContentBean partition;

    public RecSectionHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);

        titleView = (TextView) findView(R.id.d53);
        moreView = findView(R.id.gr2);
        contentLayout = findView(com.zaltatro.common.R.id.content_layout);

        // Only the "more" link is clickable; the title is not.
        moreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().onClick(view);
        } catch (Throwable e) {
        }
        onItemClick(view);
    }

    public void onItemClick(View view) {
        super.onClick(view);

        // Types 4, 3, 5 and 8 each open a different page. Any other type opens nothing but still
        // reports CLICK_MORE below.
        int dataType = item.getDataType();
        if (dataType == 4) {
            // Only type 4 needs the partition bean saved in bind.
            CategoryNavigator.openPartitionCategory(fragment, partition);
        } else if (dataType == 3) {
            AudioBookNavigator.openTalkingBookTag(fragment);
        } else if (dataType == 5) {
            AudioBookNavigator.openHistoryProgram(fragment);
        } else if (dataType == 8) {
            KuqunCommonNavUtil.openMainPage("/电台页鱼声模块-查看更多");
        }

        if (dataType == 8) {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TELE_CHAT_MORE)
                    .setSvar1("电台")
                    .setSvar2("更多:" + 0)
                    .setAbsSvar3("1")
                    .setIvar1(!UserPrefs.isLoggedIn() ? "0" : "1"));
        } else {
            // The title text read here is the item data set in bind.
            String title = titleView.getText().toString();
            StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.CLICK_MORE)
                    .setSvar1(title)
                    .setFo(fragment.getSourcePath());
            StatisticsReporter.report(event);
        }
    }

    @Override
    public void bind(RadioItem data, int position) {
        super.bind(data, position);

        this.item = (ProgramHeaderItem) data;
        this.partition = item.getPartitionsBean();
        titleView.setText(item.getData());

        // Hiding uses GONE, so the link takes no space.
        if (item.isShowMore()) {
            showMore();
        } else {
            hideMore();
        }

        // The cast requires contentLayout's parent to be a LinearLayout. The item's margins are in
        // dp; for example, a top margin of 10 becomes 30px at density 3.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.bottomMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), item.getBottomMargin());
        layoutParams.topMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), item.getTopMargin());
        contentLayout.setLayoutParams(layoutParams);
    }

    private void showMore() {
        moreView.setVisibility(View.VISIBLE);
    }

    private void hideMore() {
        moreView.setVisibility(View.GONE);
    }
}
