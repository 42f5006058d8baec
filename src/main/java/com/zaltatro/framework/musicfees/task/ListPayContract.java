package com.zaltatro.framework.musicfees.task;

import android.content.Context;

import com.zaltatro.framework.musicfees.audiobook.AudioBookIsKubiAutoPayEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectPayListChannelEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSetAutoPayEntity;

import java.util.List;

/**
 * The pay-by-list page of a long-audio album: the presenter loads the price of a page of
 * programs, the auto-pay status and the page channels, and sets auto-pay; the page gets the
 * results through PayCallback.
 */
public interface ListPayContract {

    interface Presenter {
        void requestPayInfo(int albumId, int startId, int endId, int startNo);

        void requestAutoPayStatus(String mid, Context context, String albumHash, int albumID);

        void requestPayChannels(AudioBookSelectListPayInfoEntity.DataBean dataBean);

        void setAutoPay(int autoPay, String mid, Context context, String albumHash, int albumId);

        void release();
    }

    interface PayCallback {
        void showLoading();

        void onPayInfoLoaded(AudioBookSelectListPayInfoEntity entity);

        void onPayInfoFailed();

        void onAutoPayStatusLoaded(AudioBookIsKubiAutoPayEntity entity);

        void onAutoPaySetResult(AudioBookSetAutoPayEntity entity);

        void onPayChannelsLoaded(List<AudioBookSelectPayListChannelEntity> channelEntities);

        void onNetworkError();
    }
}
