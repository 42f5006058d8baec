/*
 * Shows up to three pinned messages as stacked rows. setTopList keeps the list and rebuilds the
 * rows through refreshTopMsgs. Each row carries its TopMsg as a tag, and the row and hide-button
 * clicks hand that message to the callback. removeTopMsgView drops a single row and its message
 * without rebuilding the others.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.app.player.comment.views.StateImageView;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.musiccircle.bean.DynamicCircleRelated.TopMsg;
import com.zaltatro.android.musiczone.view.DynamicSkinLinearLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;

/**
 * 置顶消息选项
 */
public class DynamicCircleTopStickyView extends DynamicSkinLinearLayout {

    /**
     * This is the same list object passed to setTopList, not a copy. removeTopMsgView removes from
     * it, so the caller's list shrinks too.
     */
    private ArrayList<TopMsg> topMsgs;
    /**
     * Read at click time, so it may be set before or after setTopList. While it is null, a click
     * only records the tap.
     */
    private TopStickyCallback callback = null;

    public DynamicCircleTopStickyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicCircleTopStickyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, DisplayUtils.dip2px(5.0f), 0, DisplayUtils.dip2px(7.5f));
    }

    public void setTopList(ArrayList<TopMsg> topMsgs) {
        this.topMsgs = topMsgs;
        refreshTopMsgs();
    }

    public void setCallback(TopStickyCallback callback) {
        this.callback = callback;
    }

    /**
     * Removes one row and its message without a rebuild. With four messages, hiding the first
     * leaves two rows until the next refreshTopMsgs, which then shows the remaining three.
     */
    public void removeTopMsgView(View view, TopMsg topMsg) {
        removeView(view);
        topMsgs.remove(topMsg);
    }

    /**
     * Rebuilds from scratch. Every child is dropped first, so repeated calls never duplicate rows,
     * and a null or empty list leaves the view empty.
     */
    public void refreshTopMsgs() {
        removeAllViews();
        if (CollectionUtils.isEmpty(topMsgs)) {
            return;
        }
        int maxStickyMsgCount = 3;
        int currentCount = 0;
        for (final TopMsg topMsg : topMsgs) {
            final LinearLayout itemView = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.cni, this, false);
            // The tag carries the message, so both click handlers pass the callback this row's own
            // TopMsg.
            itemView.setTag(topMsg);

            StateTextView topContent = (StateTextView) itemView.findViewById(R.id.mg5);
            topContent.getPaint().setFakeBoldText(true);
            topContent.updateSkin();

            StateTextView text = (StateTextView) itemView.findViewById(R.id.mg6);
            text.setText(topMsg.getContent());
            text.updateSkin();

            StateImageView hidden = (StateImageView) itemView.findViewById(R.id.mg7);
            hidden.updateSkin();
            // Only the value 1 shows the hide button. Any other value sets it to GONE, so it takes
            // no space.
            if (topMsg.getShowHiddenButton() == 1) {
                hidden.setVisibility(VISIBLE);
                hidden.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (callback != null) {
                            callback.onHideClick(itemView, (TopMsg) itemView.getTag());
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        // 点击埋点，失败不影响点击处理
                        try {
                            DataCollector.getInstance().collectClick(v);
                        } catch (Throwable ignored) {
                        }
                        handleClick(v);
                    }
                });
            } else {
                hidden.setVisibility(GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (callback != null) {
                        callback.onItemClick(itemView, (TopMsg) itemView.getTag());
                    }
                }

                @Override
                public void onClick(View v) {
                    // 点击埋点，失败不影响点击处理
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable ignored) {
                    }
                    handleClick(v);
                }
            });
            addView(itemView);
            currentCount++;
            // Stops after three rows. With five messages, the first three are added and the loop
            // breaks when currentCount reaches 3.
            if (currentCount >= maxStickyMsgCount) {
                break;
            }
        }
    }

    /**
     * Both methods receive the row view and its message, so a hide handler can pass them straight
     * to removeTopMsgView.
     */
    public interface TopStickyCallback {
        void onItemClick(View view, TopMsg topMsg);

        void onHideClick(View view, TopMsg topMsg);
    }
}
