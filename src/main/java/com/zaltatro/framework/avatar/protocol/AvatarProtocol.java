package com.zaltatro.framework.avatar.protocol;

import android.text.TextUtils;

import com.zaltatro.framework.avatar.manager.AvatarManager;

import java.io.File;

/**
 * Takes a finished singer-avatar download into the player pages, in the form their background
 * style shows: the album-sized avatar, or the clipped full-screen one. Both are the downloaded
 * picture, handed to the pages through AvatarManager; a download that left no file is dropped.
 */
public class AvatarProtocol {

    private static final AvatarProtocol instance = new AvatarProtocol();

    public static AvatarProtocol getInstance() {
        return instance;
    }

    /** For the album styles. */
    public void downloadAvatar(AvatarDownloadApm.AvatarApm apm) {
        apply(apm);
    }

    /** For the full-screen and clip styles. */
    public void downloadClipAvatar(AvatarDownloadApm.AvatarApm apm) {
        apply(apm);
    }

    private void apply(AvatarDownloadApm.AvatarApm apm) {
        if (apm == null || !apm.success || TextUtils.isEmpty(apm.avatarPath) || !new File(apm.avatarPath).isFile()) {
            return;
        }
        AvatarManager.getInstance().loadAvatar(apm.avatarPath, null);
    }
}
