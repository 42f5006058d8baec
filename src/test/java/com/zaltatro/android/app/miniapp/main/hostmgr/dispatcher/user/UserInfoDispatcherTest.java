package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.user;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Message;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.HostMessageDispatcher;
import com.zaltatro.common.environment.UserPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A mini app asks the host for the signed-in user's details. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDispatcherTest {

    /** The extended info carries the user's phone number as the phone and the avatar as the photo. */
    @Test
    public void moreUserInfoCarriesThePhoneAndTheAvatar() throws Exception {
        AppLaunch.start();
        UserPrefs.setLoginAccount("listener");
        UserPrefs.setBoundPhone("13800138000");
        UserPrefs.setAvatarUrl("https://img.example/avatar.jpg");
        UserPrefs.setUserAvatarLargeUrl("https://img.example/avatar_big.jpg");
        final String[] info = new String[1];
        HostMessageDispatcher.getInstance().find(80004).handleAsyncMessage(new MiniAppCallback.Stub() {
            @Override
            public boolean handleMsg(Message msg) {
                info[0] = msg.getData().getString("more_user_info");
                return true;
            }
        }, 80004, new Bundle());
        JSONObject json = new JSONObject(info[0]);
        assertEquals(1, json.getInt("status"));
        assertEquals("13800138000", json.getString("phone"));
        assertEquals("https://img.example/avatar.jpg", json.getString("photo"));
    }
}
