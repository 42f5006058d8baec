/*
 * Shows one followed group in a list row and opens that group when the row is tapped. bindItem
 * stores the item and fills the avatar, name and link-status tag. onClick records the view with
 * DataCollector, then handleItemClick navigates and reports a click trace, which needs bindItem to
 * have run first.
 */
package com.zaltatro.android.audiobook.kuqun;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunBgTransTextView;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.follow.MiniChildBean2;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class KuqunFollowViewHolder extends AudioBookBaseViewHolder {

    private ImageView avatar;
    private TextView nameView;
    private KuqunBgTransTextView tagView;

    private KuqunFollowItem followItem;
    private MiniChildBean2 item;

    public KuqunFollowViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        avatar = (ImageView) findView(R.id.ho_);
        nameView = (TextView) findView(R.id.hoa);
        tagView = (KuqunBgTransTextView) findView(R.id.hob);
    }

    @Override
    public void bindData(Object data, int position) {
        // Casts to RadioItem here and to KuqunFollowItem in bindItem, so any other data type
        // throws ClassCastException.
        bindItem((RadioItem) data, position);
    }

    public void handleItemClick(View v) {
        // Because this class overrides onClick, super.onClick runs the base class version and does
        // not loop back here.
        super.onClick(v);
        // Rows without a positive group id get only the base click handling.
        if (item != null && item.groupId > 0) {
            KuqunCommonNavUtil.openFragmentWithSource(fragment, item.groupId, 7, "/电台鱼声模块");
            // The second field holds the group id and the one-based row position, so group 42 at
            // position 0 reports "42:1".
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.KUQUN_RADIO_CLICK)
                    .setSvar1("电台").setSvar2(item.groupId + ":"
                            + String.valueOf(followItem.getPosition() + 1))
                    .setAbsSvar3("1").setIvar1(UserPrefs.hasValidUser() ? "1" : "0"));
        }
    }

    public void bindItem(RadioItem data, int position) {
        super.bindData(data, position);
        followItem = (KuqunFollowItem) data;
        item = followItem.getChild();
        nameView.setText(item.name);
        com.bumptech.glide.Glide.with(fragment).load(item.imgUrl).placeholder(R.drawable.f3d).into(avatar);
        KuqunUtils.showLinkStatus(item.linkStatus, tagView);

        // Set on every bind, replacing any earlier listener on the reused row.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Any failure in data collection is swallowed, so it cannot stop the click from being
            // handled.
            DataCollector.getInstance().collect(v);
        } catch (Throwable igonre) {
        }
        handleItemClick(v);
    }

}
