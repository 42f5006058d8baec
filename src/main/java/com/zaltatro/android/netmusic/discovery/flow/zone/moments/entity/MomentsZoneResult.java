package com.zaltatro.android.netmusic.discovery.flow.zone.moments.entity;

/**
 * The moments zone's data as the MV list pages receive it (KanMVFragment.bindMomentsData).
 */
public class MomentsZoneResult {

    /** The seed data a moments card hands to an MV list page. */
    public static class MomentsZoneData {
        /** Right padding in pixels kept free beside the song name, so it clears the page's own controls. */
        private int songNameRightPadding;

        public void setSongNameRightPadding(int songNameRightPadding) {
            this.songNameRightPadding = songNameRightPadding;
        }
    }
}
