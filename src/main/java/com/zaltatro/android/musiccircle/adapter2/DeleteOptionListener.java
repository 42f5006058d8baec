/*
 * Handles the delete choice in a dynamic's more-options menu. A click is first passed to the click
 * tracker, then the share dialog is closed and DynamicActionUtils shows a dialog that receives
 * three runnables. Each runnable keeps this listener and later reads its adapter and entity
 * fields, so those fields are the state shared with whatever the dialog runs. A delete event
 * tagged with the adapter's module name is reported right after the dialog is requested.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.view.View;

import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicMoreOptionsView;
import com.zaltatro.android.musiccircle.Utils.ShareViewBuilder;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.fragment.DynamicDetailFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

class DeleteOptionListener implements DynamicMoreOptionsView.ItemClickListener {

    /**
     * Package-private and final so the delete runnables can reach the adapter's items and
     * fragment, and the entity to drop, through this one object.
     */
    final ShareViewBuilder builder;
    final DynamicListAdapter adapter;
    final DynamicEntity entity;

    DeleteOptionListener(final DynamicListAdapter adapter, final ShareViewBuilder builder, final DynamicEntity entity) {
        this.adapter = adapter;
        this.builder = builder;
        this.entity = entity;
    }

    public void onDeleteOption(final View view) {
        // The share dialog is dismissed before the delete dialog is shown, so the two are never
        // open together from this path.
        builder.dismissShareDialog();
        DynamicActionUtils.showUploadRetryDialog(adapter.fragment.getContext(), entity, new DeleteRefreshRunnable(this), new DeleteReloadRunnable(this), new DeleteRemoveRunnable(this));
        // Only a DynamicDetailFragment host sends a non-empty ft label; every other host fragment
        // reports an empty one.
        if (adapter.fragment instanceof DynamicDetailFragment) {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DYNAMIC_DELETE).setFt("动态详情-删除").setFo(adapter.moduleName));
        } else {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DYNAMIC_DELETE).setFt("").setFo(adapter.moduleName));
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // Any Throwable from tracking is swallowed, so a tracking failure cannot stop the
            // delete dialog from opening.
            DataCollector.getInstance().trackClick(view);
        } catch (final Throwable ignored) {
        }
        onDeleteOption(view);
    }
}
