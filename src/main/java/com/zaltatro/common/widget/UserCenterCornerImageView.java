package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rounded picture of the user-centre and singer-page cards (covers, photos, honours): a
 * {@link KGCornerImageView} whose corner radius the cards set in pixels under the names they use.
 */
public class UserCenterCornerImageView extends KGCornerImageView {

    public UserCenterCornerImageView(Context context) {
        super(context);
    }

    public UserCenterCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCenterCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The corner radius, in pixels. */
    public void setCornerSize(float size) {
        setRadius(size);
    }

    /** The corner radius of the new card style, in pixels. */
    public void setXRadius(float radius) {
        setRadius(radius);
    }
}
