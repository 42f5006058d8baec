/*
 * A "more" row. The bind method shows the item's title on the button. A tap on the surrounding
 * view opens a user list for the item's user id: the collect list when the host is an
 * AbsAIRadioUserCollectListFragment, and the plain user list otherwise. After navigating, it
 * reports a CLICK_MORE event with the button text and the fragment's source path.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.aiRead.usercenter.AbsAIRadioUserCollectListFragment;
import com.zaltatro.android.aiRead.usercenter.AbsAIRadioUserListFragment;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.MoreItem;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinDrawableTextViewBtn;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RecMoreHolder extends AudioBookBaseViewHolder {

    /**
     * Holds the same fragment that is passed to the base constructor.
     */
    private DelegateFragment fragment;
    private SkinDrawableTextViewBtn button;
    private MoreItem item;
    private View view;

    public RecMoreHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        this.fragment = fragment;
        button = (SkinDrawableTextViewBtn) findView(R.id.ena);
        view = findView(R.id.en_);
        // The click target is this outer view, not the button itself.
        view.setOnClickListener(this);
    }

    @Override
    public void bind(RadioItem data, int position) {
        super.bind(data, position);
        this.item = (MoreItem) data;
        button.setText(item.getTitle());
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().onClick(view);
        } catch (Throwable e) {
        }
        onMoreClick(view);
    }

    public void onMoreClick(View view) {
        super.onClick(view);
        Bundle bundle = new Bundle();
        // The user id comes from the item set in bind, so bind must run before any tap.
        bundle.putLong(AudioBookNavigator.userIdKey, item.getUserId());
        // The flag and the route use separate instanceof checks, so a user-list host gets the flag
        // whichever list is opened.
        if (fragment instanceof AbsAIRadioUserListFragment) {
            bundle.putBoolean(AudioBookNavigator.userDeleteKey, false);
        }
        if (fragment instanceof AbsAIRadioUserCollectListFragment) {
            AudioBookNavigator.openAiReadCollectUserList(fragment, bundle);
        } else {
            AudioBookNavigator.openAiReadUserList(fragment, bundle);
        }


        // The button text read here is the title set in bind.
        String buttonText = button.getText().toString();
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(),
                EasyTraceKeys.CLICK_MORE)
                .setSvar1(buttonText)
                .setFo(fragment.getSourcePath());
        StatisticsReporter.report(event);
    }
}
