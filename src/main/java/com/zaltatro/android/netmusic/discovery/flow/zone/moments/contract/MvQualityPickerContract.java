package com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract;

import com.zaltatro.common.entity.AudioQuality;

/** The inline quality menu of a moments video (MvQualityPicker), as its host drives it. */
public interface MvQualityPickerContract {

    interface MvQualityPickerCallback {
        /** Closes the menu's list. */
        void dismiss();

        /** Whether the menu's list is open. */
        boolean isShowing();

        /** The video now plays in this quality: the label shows it and the list marks it. */
        void updateQuality(AudioQuality audioQuality);
    }
}
