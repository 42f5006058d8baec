package com.zaltatro.framework.avatar.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The singer avatar that the player pages show for the playing song. The pages load the picture
 * themselves when told that the avatar changed.
 */
public class AvatarManager {
    private static final AvatarManager INSTANCE = new AvatarManager();

    private String currentHash;

    public static AvatarManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param avatarPath a picture already at hand, or null to have the pages look it up
     * @param music the song whose singer is shown
     */
    public synchronized void loadAvatar(String avatarPath, KGMusicWrapper music) {
        String hash = music == null ? null : music.getHash();
        if (avatarPath == null && TextUtils.equals(hash, currentHash)) {
            return;
        }
        currentHash = hash;
        Intent intent = new Intent("com.zaltatro.android.music.avatarchanged");
        if (avatarPath != null) {
            intent.putExtra("avatar_path", avatarPath);
        }
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Asks the pages to fetch the singer picture of a song that plays later (the next song being
     * cached), without showing it: avatarPath as in loadAvatar.
     */
    public void preload(String avatarPath, KGMusicWrapper music) {
        if (music == null || TextUtils.isEmpty(music.getHash())) {
            return;
        }
        Intent intent = new Intent("com.zaltatro.android.music.avatar_preload");
        intent.putExtra("hash", music.getHash());
        if (avatarPath != null) {
            intent.putExtra("avatar_path", avatarPath);
        }
        BroadcastHelper.sendBroadcast(intent);
    }
}
