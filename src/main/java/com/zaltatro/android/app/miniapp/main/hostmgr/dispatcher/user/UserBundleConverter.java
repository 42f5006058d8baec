package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.user;

import android.os.Bundle;

import com.zaltatro.android.app.miniapp.main.page.game.entity.GameUserEntity;

/**
 * Reads the account that the host process hands back (GameUserIdMapper.provideAccount's reply:
 * key_account_id, key_account_sex, key_account_name, key_account_url) into a game user.
 */
public final class UserBundleConverter {

    private UserBundleConverter() {
    }

    public static GameUserEntity toGameUser(Bundle data) {
        return new GameUserEntity(data.getLong("key_account_id"), data.getString("key_account_name"),
                data.getString("key_account_url"), data.getInt("key_account_sex"));
    }
}
