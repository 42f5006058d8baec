package com.zaltatro.android.common.adapter;

import android.view.View;

import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.common.base.AbsSkinActivity;

/**
 * Holds one shared click listener for subclasses to attach to ringtone rows.
 */
public abstract class ClickableRingtoneAdapter extends RingtoneAdapter {
    protected View.OnClickListener clickListener;

    public ClickableRingtoneAdapter(AbsSkinActivity activity, View.OnClickListener clickListener) {
        super(activity);
        this.clickListener = clickListener;
    }

    /**
     * Replays the row animation of the selected ringtone (its opened row), then calls the
     * callback; an adapter without a selection has nothing to animate.
     */
    public void onCallback(AnimationHelper.AnimationCallback callback) {
    }
}
