/*
 * An image view that shows one of four drawables, chosen from a VIP flag and a VIP-free flag.
 */
package com.zaltatro.android.audiobook.vip.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.KGTransImageView;

public class VIPLBookImageView extends KGTransImageView {
    public VIPLBookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VIPLBookImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Gives the same result as setVipBookImage with isVipFreeFlag false: emz when true, emx when
     * false.
     */
    public void setMusicVipExist(boolean isVipMusic) {
        if (isVipMusic) {
            setImageResource(R.drawable.emz);
        } else {
            setImageResource(R.drawable.emx);
        }
    }

    /**
     * VIP and free gives en0, VIP only gives emz, free only gives emy, and neither gives emx.
     */
    public void setVipBookImage(boolean isVipFlag, boolean isVipFreeFlag) {
        if (isVipFlag) {
            if (isVipFreeFlag) {
                setImageResource(R.drawable.en0);
            } else {
                setImageResource(R.drawable.emz);
            }
        } else {
            if (isVipFreeFlag) {
                setImageResource(R.drawable.emy);
            } else {
                setImageResource(R.drawable.emx);
            }
        }
    }
}
