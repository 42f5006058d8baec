package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;

public class VipTagsContract {

    /**
     * refreshVipTags takes no data, while showVipTags receives the entity.
     */
    public interface VipTagsView extends ViewContract.RetryView {
        void refreshVipTags();

        void showVipTags(AudioVipTagsEntity audioVipTagsEntity);
    }
}
