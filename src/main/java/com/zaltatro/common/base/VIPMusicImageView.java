package com.zaltatro.common.base;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.KGTransImageView;

/** The music VIP badge beside a user's name; CommentLevelBadge picks its picture from the VIP level. */
public class VIPMusicImageView extends KGTransImageView {

    public VIPMusicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VIPMusicImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
