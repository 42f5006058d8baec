/*
 * Picture grid layout built on UserCenterPictureLayout. It sets the inherited itemSize to a third
 * of the inherited layoutWidth after a 64dp margin, rounds corners by 6dp, and builds square item
 * frames with an optional 5dp right margin.
 */
package com.zaltatro.android.userCenter.newest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

public class NewUserCenterPictureLayout extends UserCenterPictureLayout {
    public NewUserCenterPictureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewUserCenterPictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // For example, a layoutWidth of 1080 with 64dp at 192px gives (1080 - 192) / 3 = 296.
        itemSize = (layoutWidth - DisplayUtil.dp2px(KGApplication.getContext(), 64.0f)) / 3;
    }

    @Override
    public void setPictures(List<ChatImageItem> list, RequestManager requestManager, boolean hasSpecialImage) {
        // Recomputed before the superclass lays out the pictures, so the size follows layoutWidth
        // at the time of the call.
        itemSize = (layoutWidth - DisplayUtil.dp2px(KGApplication.getContext(), 64.0f)) / 3;
        super.setPictures(list, requestManager, hasSpecialImage);
    }

    @Override
    protected float getRoundPx() {
        return DisplayUtils.dpToPx(6.0f);
    }

    @Override
    protected FrameLayout createItemLayout(boolean showSpecial, boolean showRightMargin) {
        FrameLayout layout = new FrameLayout(getContext());
        LinearLayout.LayoutParams parms;
        if (showSpecial) {
            parms = new LinearLayout.LayoutParams(largeItemSize, largeItemSize);
        } else {
            parms = new LinearLayout.LayoutParams(itemSize, itemSize);
        }
        if (showRightMargin) {
            parms.rightMargin = DisplayUtils.dipToPx(getContext(), 5.0f);
        }

        layout.setLayoutParams(parms);
        layout.setBackgroundResource(R.drawable.a0v);
        return layout;
    }
}
