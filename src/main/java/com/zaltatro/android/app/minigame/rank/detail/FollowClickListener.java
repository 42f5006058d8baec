/*
 * Handles a tap on a rank row's follow button. It first reports a follow-click statistic, then
 * sends a follow request for the id held in the button's tag on an IO thread and applies the
 * result on the main thread. FollowRequestFunc makes the request and FollowResultAction updates
 * the row, both reaching the shared RankListViewHolder through the holder field.
 */
package com.zaltatro.android.app.minigame.rank.detail;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.miniapp.main.process.KmaMessenger;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class FollowClickListener implements View.OnClickListener {
    final RankListViewHolder holder;

    FollowClickListener(RankListViewHolder holder) {
        this.holder = holder;
    }

    public void handleFollowClick(View view) {
        // Inside the process reported by isKmaProcess, the statistic goes out as message 40
        // through KmaMessenger instead of being reported directly. The other two branches report
        // the same FOLLOW_CLICK task, and the debug branch logs first.
        if (KGCommonApplication.isKmaProcess()) {
            Bundle bundle = new Bundle();
            bundle.putInt("statistics", 4);
            KmaMessenger.getInstance().sendMessage(40, bundle, null);
        } else if (DebugLog.isDebug) {
            DebugLog.logWithTag("kg_miniapp", ("统计： 用户点击关注时上报 "));
            EasyTraceTask easyTraceTask = new EasyTraceTask(StatisticsKeys.FOLLOW_CLICK);
            StatisticsReporter.report(easyTraceTask);
        } else {
            EasyTraceTask easyTraceTask = new EasyTraceTask(StatisticsKeys.FOLLOW_CLICK);
            StatisticsReporter.report(easyTraceTask);
        }
        // updateFollowButton sets this tag to the row's id before attaching the listener, so the
        // cast and unboxing rely on that order.
        long kugouId = (Long) view.getTag();
        Observable.just(kugouId)
                .subscribeOn(Schedulers.io())
                .map(new FollowRequestFunc(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FollowResultAction(this, kugouId));
    }

    @Override
    public void onClick(View view) {
        // Tracking failures are swallowed so they cannot block the follow action.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable th) {
        }
        handleFollowClick(view);
    }
}
