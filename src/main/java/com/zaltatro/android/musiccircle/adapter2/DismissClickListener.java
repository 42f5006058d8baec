/*
 * Dismisses a dynamic from the list on click. The tap is logged, the holder's frame slides right
 * over 300 ms, and a dismiss event carrying the entity's reason and type code is reported at once.
 * The actual removal is left to DismissAnimatorListener, which gets this listener and a weak
 * reference to the frame.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.animation.ObjectAnimator;
import android.view.View;

import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.lang.ref.WeakReference;

class DismissClickListener implements View.OnClickListener {

    final DynamicListAdapter adapter;
    final FollowActionHolder holder;
    final DynamicEntity entity;

    DismissClickListener(final DynamicListAdapter adapter, final FollowActionHolder holder, final DynamicEntity entity) {
        this.adapter = adapter;
        this.holder = holder;
        this.entity = entity;
    }

    public void dismissItem(final View v) {
        // A weak reference lets the end callback skip its work if the frame has been collected by
        // then.
        final WeakReference viewRef = new WeakReference(holder.frame);
        // The end value is twice the measured width, e.g. a 540-pixel frame animates translationX
        // from 0 to 1080, fully past its right edge.
        final ObjectAnimator action = ObjectAnimator.ofFloat(holder.frame, "translationX", 0f, holder.frame.getMeasuredWidth() * 2);
        action.setDuration(300);
        action.addListener(new DismissAnimatorListener(this, viewRef));
        action.start();
        // Reported as the animation starts rather than when it ends, so it is sent even if the end
        // callback later finds no frame.
        StatisticsReporter.report(new StatisticsEvent(adapter.fragment.getContext(), EasyTraceKeys.DYNAMIC_DISMISS)
                .setSvar1(entity.reason)
                .setSvar2(adapter.getDynamicTypeCode(entity)));
    }

    @Override
    public void onClick(final View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (final Throwable ignored) {
        }
        dismissItem(v);
    }
}
