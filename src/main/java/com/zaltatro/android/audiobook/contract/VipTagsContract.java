package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;

public class VipTagsContract {

    /**
     * showEmptyView (a reply with no tags) takes no data, while showVipTags receives the entity.
     */
    public interface VipTagsView extends ViewContract.RetryView {
        void showEmptyView();

        void showVipTags(AudioVipTagsEntity audioVipTagsEntity);
    }
}
