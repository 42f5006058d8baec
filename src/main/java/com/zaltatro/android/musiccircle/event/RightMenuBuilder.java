package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.MainDynamicUpdateAvatarResult;

import java.util.ArrayList;

/**
 * Posted on the EventBus by the updaters popup for the right-hand menu: the users whose new
 * dynamics it shows now (empty once the user cleared the list).
 */
public class RightMenuBuilder {
    private final ArrayList<MainDynamicUpdateAvatarResult.User> users;

    public RightMenuBuilder(ArrayList<MainDynamicUpdateAvatarResult.User> users) {
        this.users = users;
    }

    public ArrayList<MainDynamicUpdateAvatarResult.User> getUsers() {
        return users;
    }
}
