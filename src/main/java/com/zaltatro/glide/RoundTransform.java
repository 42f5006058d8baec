package com.zaltatro.glide;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtil;

/** A cover drawn with the list rows' rounded corners (4dp). */
public class RoundTransform extends CornerTransformation {

    public RoundTransform(Context context) {
        super(context, DisplayUtil.dip2px(context, 4f), DisplayUtil.dip2px(context, 4f));
    }
}
