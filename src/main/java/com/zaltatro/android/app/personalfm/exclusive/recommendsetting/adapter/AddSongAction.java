/*
 * Adds the clicked recommended song to RecommendSettingStore when the store holds fewer than 100
 * records; otherwise it posts MaxSongsToast. On an add, it sets the item's status to 1025, stores
 * a new record, maps the record's key to the item in the adapter's songMap and marks the view
 * selected. It then posts AddedCountToast, sends two PositionInfo events on the EventBus and
 * traces a statistics event. SongClickListener subscribes it to an Observable of the clicked item.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import android.view.View;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingModel.RecommendSettingRecord;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingStore;
import com.zaltatro.android.mymusic.personalfm.PositionInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;

/**
 * Runs on the thread of the click (see SongClickListener). Any UI work is posted to the clicked
 * view.
 */
class AddSongAction implements Action1 {
    final SongClickListener listener;
    final View view;
    final ItemContracts.SongRecommendItem item;

     AddSongAction(SongClickListener listener, View view, ItemContracts.SongRecommendItem item) {
        this.listener = listener;
        this.view = view;
        this.item = item;
    }

    @Override
    public void call(Object value) {
        // The value is the item passed to Observable.just, the same object held in this.item.
        ItemContracts.SongRecommendItem item = (ItemContracts.SongRecommendItem) value;
        addSong(item);
    }

    public void addSong(ItemContracts.SongRecommendItem item) {
        //判断是否X首数量

        int count = RecommendSettingStore.count();

        // The count is read before the add, so a store with 99 records still accepts one more.
        if (count >= 100) {
            view.post(new MaxSongsToast(this));
        } else {
            // Status 1025 sends the next click on this row to RemoveSongAction and makes the
            // adapter draw the esh icon.
            this.item.setStatus(1025);

            // 添加记录
            RecommendSettingRecord record = new RecommendSettingRecord();
            record.setType(8);
            record.setTime(System.currentTimeMillis());
            record.setSongId(item.getSong().getSongId());
            record.setSongHash(item.getSong().getHash());
            record.setStatus(1);
            RecommendSettingStore.add(record);

            // The entry is keyed by the store record's key, and the adapter's shared map sees it
            // at once.
            this.listener.adapter.songMap.put(record.getKey(), this.item);


            view.post(() -> view.setSelected(true));

            //提示正确提示
            view.post(new AddedCountToast(this, count));

            PositionInfo info = new PositionInfo();
            info.rank = 274;
            info.payload = record;
            // The first event carries rank 274 with the new record as payload. The second is built
            // from 290 alone.
            EventBus.getDefault().post(info);

            PositionInfo positionInfo = new PositionInfo(290);
            EventBus.getDefault().post(positionInfo);

            BackgroundServiceUtil.trace(
                    new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.RECOMMEND_SETTING_ADD_SONG).setFo("搜索").setSn(record.getSn()));

        }
    }
}
