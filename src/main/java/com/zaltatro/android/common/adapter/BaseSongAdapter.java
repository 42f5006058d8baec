package com.zaltatro.android.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.netmusic.bills.localplaying.IndexRange;
import com.zaltatro.common.base.AbsSkinActivity;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * Base of the song list adapters (search results, playlist songs): the rows' data, the row of the
 * playing song (position and hash), the edit mode and the callbacks of a row's menu. Subclasses
 * make and bind each row; getView hands them the recycled view, or null to make a new one.
 */
public abstract class BaseSongAdapter<T> extends AbstractKGAdapter<T> {
    protected AbsSkinActivity activity;
    protected View.OnClickListener clickListener;
    /** The row of the playing song, -1 when none is known. */
    public int playingPosition = -1;
    /** The hash of the playing song the list marks. */
    public String playingHash;
    /** Hears the clicks on a row's menu items. */
    protected CommentListCallback commentCallback;
    protected CommentListCallback itemMenuCallback;
    private boolean editMode;

    public BaseSongAdapter() {
    }

    public BaseSongAdapter(AbsSkinActivity activity, View.OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
    }

    public LayoutInflater getLayoutInflater() {
        return activity.getLayoutInflater();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /** A row's action button over the given range of rows; subclasses act on it. */
    public void onItemAction(IndexRange range, int position, View actionView) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
