/*
 * Handles a request to add a song by checking the stored song count against the limit of 100. At
 * the limit it only posts the limit toast. Otherwise it stores the song's record, marks it added,
 * broadcasts two PositionInfo events, syncs the record, posts toasts and sends a trace event. UI
 * work is posted to the clicked view so it runs on the main thread.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import android.view.View;

import com.zaltatro.android.app.personalfm.RecommendSettingSync;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingModel;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingStore;
import com.zaltatro.android.mymusic.personalfm.PositionInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

class AddSongFragment$1$1 implements Action1<SongSource.SongItem2> {
    final AddSongFragment$1 parent;
    final View val$view;
    
    AddSongFragment$1$1(final AddSongFragment$1 parent, final View val$view) {
        this.parent = parent;
        this.val$view = val$view;
    }
    
    @Override
    public void call(final SongSource.SongItem2 songItem2) {
        // Read before the record is added, so it is the old total passed to the count toast.
        final int count = RecommendSettingStore.getSongCount();
        // at most 100 songs can be added
        if (count >= 100) {
            this.val$view.post((Runnable)new AddSongFragment$1$1$1(this));
        }
        else {
            // Status 3 is the value AddSongFragment gives songs already in the store, so the row
            // now matches the stored state.
            songItem2.setStatus(3);
            final RecommendSettingModel.RecommendSettingRecord record = songItem2.getRecord();
            RecommendSettingStore.add(record);
            this.val$view.post((Runnable)new AddSongFragment$1$1$2(this));
            final PositionInfo positionInfo = new PositionInfo();
            // The first event carries the added record as payload; the second is built only from
            // the number 290.
            positionInfo.rank = 274;
            positionInfo.payload = record;
            EventBus.getDefault().post(positionInfo);
            EventBus.getDefault().post(new PositionInfo(290));
            RecommendSettingSync.sync(record.toCommonItem());
            this.val$view.post((Runnable)new AddSongFragment$1$1$3(this, count));
            BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.ADD_RECOMMEND_SONG).setFo("\u641c\u7d22").setSn(record.getSongName()));
        }
    }
}
