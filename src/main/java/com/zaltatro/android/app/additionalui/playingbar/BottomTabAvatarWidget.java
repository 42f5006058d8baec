package com.zaltatro.android.app.additionalui.playingbar;

import android.content.Context;
import android.widget.ImageView;

/** The signed-in user's picture on the bottom bar's "mine" tab. */
public class BottomTabAvatarWidget extends ImageView {

    public BottomTabAvatarWidget(Context context) {
        super(context);
    }
}
