/*
 * A VIP tags list view that gets an AudioVipTagsEntity when it loads and again on update, besides
 * RetryView's retry and load-state calls.
 */
package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;

public class VipTagsListContract {

    public interface VipTagsListView extends ViewContract.RetryView {
        void onVipTagsLoaded(AudioVipTagsEntity audioVipTagsEntity);

        void onVipTagsUpdated(AudioVipTagsEntity audioVipTagsEntity);
    }
}
