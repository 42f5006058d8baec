/*
 * Builds a bottom menu about another user and reports the chosen action to a listener; which rows
 * appear depends on menuType and the follow state. With menuType 1 it shows unfollow (tag 2) or
 * follow (tag 3), then add to blacklist (tag 1) and report (tag 0). Any other value shows report
 * (0) and block (1). Every row uses one item layout at full width and 48dp high. onClick records
 * each tap before onMenuItemClick forwards the tag and closes the dialog.
 */
package com.zaltatro.android.app.remixflutter.view.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.utils.DisplayUtil;

public class FollowMenuDialog extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * action equals the tapped row's tag: 0 report, 1 blacklist or block, 2 unfollow, 3 follow.
     */
    public interface OnFollowMenuSelectListener {
        void onSelected(int action);
    }

    private OnFollowMenuSelectListener listener;
    private int menuType;

    /**
     * @param context   上下文
     * @param menuType  面板类型：1=关注菜单(取消关注/关注、加入黑名单、举报)，其他=举报/拉黑
     * @param isFollowed 是否已关注（menuType=1 时有效）
     */
    public FollowMenuDialog(Context context, int menuType, boolean isFollowed) {
        super(context);
        this.menuType = menuType;
        FlutterContainerFragment.suspendFlutterCallbacks();

        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.kd, null);

        // Example: menuType 1 with isFollowed true gives rows tagged 2, 1, 0 in that order; with
        // isFollowed false the rows are 3, 1, 0.
        if (menuType == 1) {
            // === 关注菜单：取消关注/关注 + 加入黑名单 + 举报 ===
            if (isFollowed) {
                // 已关注 -> 显示取消关注
                LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
                ((ImageView) item.findViewById(R.id.icon)).setImageBitmap(
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.fcs));
                ((TextView) item.findViewById(R.id.text)).setText("取消关注");
                // Tag 2 marks unfollow for the listener.
                item.setTag(2);
                item.setOnClickListener(this);
                ll.addView(item, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(context, 48)));
            } else {
                // 未关注 -> 显示关注
                LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
                ((ImageView) item.findViewById(R.id.icon)).setImageBitmap(
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.fci));
                ((TextView) item.findViewById(R.id.text)).setText("关注");
                // Tag 3 marks follow, so the listener can tell it apart from unfollow.
                item.setTag(3);
                item.setOnClickListener(this);
                ll.addView(item, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(context, 48)));
            }

            // 加入黑名单
            LinearLayout blacklist = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
            ((ImageView) blacklist.findViewById(R.id.icon)).setImageBitmap(
                    BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.remix_icon_block));
            ((TextView) blacklist.findViewById(R.id.text)).setText("加入黑名单");
            // Uses the same code 1 as the block row in the other branch, so the listener receives
            // the same value for both.
            blacklist.setTag(1);
            blacklist.setOnClickListener(this);
            ll.addView(blacklist, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(context, 48)));

            // 举报
            LinearLayout report = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
            ((ImageView) report.findViewById(R.id.icon)).setImageBitmap(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.fcm));
            ((TextView) report.findViewById(R.id.text)).setText("举报");
            // Report carries code 0 in both branches.
            report.setTag(0);
            report.setOnClickListener(this);
            ll.addView(report, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(context, 48)));
        } else {
            // === 举报 + 拉黑 ===
            LinearLayout menu_f = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
            ImageView iconFound = menu_f.findViewById(R.id.icon);
            iconFound.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.fcm));
            TextView textViewFound = menu_f.findViewById(R.id.text);
            textViewFound.setText("举报");
            menu_f.setTag(0);
            menu_f.setOnClickListener(this);
            ll.addView(menu_f, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 48)));

            LinearLayout menu_f3 = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
            ImageView iconFound3 = menu_f3.findViewById(R.id.icon);
            iconFound3.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.remix_icon_block));
            TextView textViewFound3 = menu_f3.findViewById(R.id.text);
            textViewFound3.setText("拉黑");
            menu_f3.setTag(1);
            menu_f3.setOnClickListener(this);
            ll.addView(menu_f3, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 48)));
        }

        // The base dialog's title, divider and buttons are hidden so only the rows are shown.
        goneTitleArea();
        goneBodyDivider();
        this.goneButtonArea();
        addBodyView(ll);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drag bar is hidden after super.onCreate has built the base layout, and only if it is
        // found.
        View dragBar = this.findViewById(R.id.b63);
        if (dragBar != null) {
            dragBar.setVisibility(View.GONE);
        }
    }

    /**
     * A tag outside 0 to 3 notifies nothing. In every case the dialog closes, including when no
     * listener is set.
     */
    public void onMenuItemClick(View v) {
        if (this.listener != null) {
            int tag = (Integer) v.getTag();
            if (tag == 0) {
                this.listener.onSelected(0);
            } else if (1 == tag) {
                this.listener.onSelected(1);
            } else if (2 == tag) {
                this.listener.onSelected(2);
            } else if (3 == tag) {
                this.listener.onSelected(3);
            }
        }
        this.dismiss();
    }

    public void setOnSelectListener(OnFollowMenuSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so the menu action still runs.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onMenuItemClick(v);
    }
}
