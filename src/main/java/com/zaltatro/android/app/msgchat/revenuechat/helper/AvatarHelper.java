package com.zaltatro.android.app.msgchat.revenuechat.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.DiscoveryTagHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;

import java.io.File;

/**
 * The avatars of a chat's rows: the user's own (the avatar file kept on the device, else its
 * address), the other side's address, and the pictures shown while one loads or when none is set.
 */
public class AvatarHelper {

    private final DiscoveryTagHelper chat;
    private String localPath;
    private Bitmap localAvatar;
    private Bitmap defaultAvatar;
    private int defaultColorType = -1;

    public AvatarHelper(DiscoveryTagHelper chat) {
        this.chat = chat;
    }

    /** Whether the user's own avatar file is on the device. */
    public boolean hasLocalAvatar() {
        return getLocalAvatar() != null;
    }

    /** The user's own avatar read from its file (read again when the file's path changes); null without one. */
    public Bitmap getLocalAvatar() {
        String path = PreferenceManager2.getInstance().getUserImagePath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!path.equals(localPath)) {
            localPath = path;
            localAvatar = new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
        }
        return localAvatar;
    }

    /** The other side's avatar address (other true) or the user's own. */
    public String getAvatarUrl(boolean other) {
        return other ? chat.getAvatarUrl() : chat.getMyAvatarUrl();
    }

    public int getDefaultAvatarRes() {
        return R.drawable.kg_common_singer_default_head_img;
    }

    public int getLoadingRes() {
        return R.drawable.e72;
    }

    /** The other side's avatar picture for the skin's colour type, made again when the type changes. */
    public Bitmap getAvatarBitmap(int colorType) {
        if (defaultAvatar == null || colorType != defaultColorType) {
            defaultColorType = colorType;
            defaultAvatar = BitmapFactory.decodeResource(KGCommonApplication.getContext().getResources(),
                    getDefaultAvatarRes());
        }
        return defaultAvatar;
    }
}
