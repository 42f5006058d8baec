package com.zaltatro.android.app.eq.fragment.multiroom;

import static org.junit.Assert.assertEquals;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The party's device list, as the channel page loads it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncPresenterTest {

    /** This device's entry shows the user's avatar, not the bound phone number. */
    @Test
    public void thisDeviceShowsTheUsersAvatar() throws Exception {
        AppLaunch.start();
        CommonStats.getInstance().put(10, "13800000000");
        CommonStats.getInstance().put(11, "http://127.0.0.1/avatar.jpg");
        PlaybackServiceUtil.createParty(UserPrefs.getValidUserId(), "me", "http://127.0.0.1/avatar.jpg", 1L);
        List<EffectHelper.EffectItem> shown = new CopyOnWriteArrayList<>();
        new DeviceSyncPresenter(new MultiRoomContract.MultiRoomView() {
            @Override
            public void showItems(List<EffectHelper.EffectItem> items) {
                shown.addAll(items);
            }

            @Override
            public void showPage(int page) {
            }

            @Override
            public void setPresenter(MultiRoomContract.ItemListener presenter) {
            }
        }).start();
        DartSide.await(() -> !shown.isEmpty());
        assertEquals("http://127.0.0.1/avatar.jpg", shown.get(0).getImageUrl());
    }
}
