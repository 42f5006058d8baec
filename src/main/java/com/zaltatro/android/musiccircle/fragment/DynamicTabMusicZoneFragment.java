/*
 * The music-zone feed tab. It uses feed type 2 and page code 122, has no header or top-message
 * tip, and does nothing on upload events. It keeps the base tab type.
 */
package com.zaltatro.android.musiccircle.fragment;

import com.zaltatro.android.musiccircle.dynamic.DynamicContract;
import com.zaltatro.android.musiccircle.dynamic.DynamicFeedPresenter;
import com.zaltatro.android.musiccircle.event.CircleUploadEvent;
import com.zaltatro.common.base.FragmentId;

@FragmentId(237275764)
public class DynamicTabMusicZoneFragment extends DynamicTabFragment {
    @Override
    public void onEventMainThread(CircleUploadEvent event) {
        //不做任何处理
    }

    @Override
    protected void configurePresenter(DynamicContract.DynamicPresenter presenter) {
        ((DynamicFeedPresenter) presenter).withFeedType(2);
    }

    @Override
    protected void updateTopMsg(int count, String avatarUrl) {
    }

    @Override
    protected void initHeaderView() {
    }

    @Override
    public int getThisPage() {
        return 122;
    }

    @Override
    protected int getFragmentId() {
        // Matches the @FragmentId value on this class.
        return 237275764;
    }
}
