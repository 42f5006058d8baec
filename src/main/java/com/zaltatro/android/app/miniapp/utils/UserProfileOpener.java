package com.zaltatro.android.app.miniapp.utils;

import android.os.Bundle;

import com.zaltatro.android.app.minigame.achievement.GameLifeFragment;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.GameChatFragment;
import com.zaltatro.android.app.minigame.home.tab.msglist.entity.MsgEntity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserPrefs;

/**
 * Opens the game pages of a user from the mini games: the user's game record page, a game chat with
 * the user, and the game home. Each page is started on the fragment at the top of the stack.
 */
public final class UserProfileOpener {
    private UserProfileOpener() {
    }

    /** The game record page of the user with this id. */
    public static void open(String kugouId, String userName, String userAvatar) {
        AbsFrameworkFragment fragment = FragmentLauncher.getTopFragment();
        if (fragment == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("kugouId", kugouId);
        bundle.putString("userName", userName);
        bundle.putString("userAvatar", userAvatar);
        fragment.startFragment(GameLifeFragment.class, bundle);
    }

    public static void openProfile(String kugouId, String userName, String userAvatar) {
        open(kugouId, userName, userAvatar);
    }

    public static void openUserProfile(String kugouId, String userName, String userAvatar) {
        open(kugouId, userName, userAvatar);
    }

    public static void showUserProfile(String kugouId, String userName, String userAvatar) {
        open(kugouId, userName, userAvatar);
    }

    /** The game record page of the signed-in user. */
    public static void openCurrentUserProfile() {
        open(String.valueOf(UserPrefs.getUserId()), UserPrefs.getUserName(), null);
    }

    /** A game chat with the user. */
    public static void openChat(long userId, int sex, String userName, String userAvatar) {
        AbsFrameworkFragment fragment = FragmentLauncher.getTopFragment();
        if (fragment == null) {
            return;
        }
        MsgEntity entity = new MsgEntity();
        entity.settUid(userId);
        entity.settSex(sex);
        entity.settUserName(userName);
        entity.settAvatarUrl(userAvatar);
        Bundle bundle = new Bundle();
        bundle.putParcelable("msg_entity", entity);
        fragment.startFragment(GameChatFragment.class, bundle);
    }

    /** The game home. */
    public static void openGameHome() {
        AbsFrameworkFragment fragment = FragmentLauncher.getTopFragment();
        if (fragment != null) {
            fragment.startFragment(MgrFragment.class, new Bundle());
        }
    }
}
