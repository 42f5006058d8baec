/*
 * Base for adapters over ImageRingtone data: the constructor takes the activity's layout inflater
 * once, so the activity must be non-null, and items map one-to-one to their indexes.
 */
package com.zaltatro.android.common.adapter;

import android.view.LayoutInflater;

import com.zaltatro.common.base.AbsSkinActivity;
import com.zaltatro.common.module.ringtone.model.ImageRingtone;

public abstract class RingtoneAdapter extends BaseDataAdapter<ImageRingtone> {
    private AbsSkinActivity activity;
    private LayoutInflater inflater;

    public RingtoneAdapter(AbsSkinActivity activity) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
    }

    public LayoutInflater getInflater() {
        return inflater;
    }


    /**
     * Builds the identity mapping, so four ringtones give {0, 1, 2, 3}; getItemId below likewise
     * returns the position itself.
     */
    @Override
    public int[] getDataPositions() {
        int[] arr = new int[getDatas().size()];
        for (int i = 0; i < getDatas().size(); i++) {
            arr[i] = i;
        }
        return arr;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
