package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.graphics.Bitmap;

/** The page that an avatar is picked for (EaseOutInterpolator): where the picker opens, and the picture picked. */
public interface DiscoveryTagHelper {
    Activity getHostActivity();

    void setAvatarBitmap(Bitmap bitmap);
}
