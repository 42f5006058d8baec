package com.zaltatro.android.common.adapter;

import android.view.View;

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
}
