/*
 * Sets up each song row's look and its tap handling for the song list. The constructor gives the
 * row a skinned selector background and installs click and long-click listeners. Each listener
 * reports the event to DataCollector, then hands off to the overridable onItemClick and
 * onItemLongClick hooks. Subclasses fill viewCache and set music and position in refresh, and the
 * hooks and toggleSelection read those fields. Selection state lives in the presenter's item
 * helper, and the holder only asks the adapter to redraw its own row after a change.
 */
package com.zaltatro.android.common.uikit.songlist.adapter;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.HashMap;
import java.util.List;

public class BaseSongHolder extends KGRecyclerView.ViewHolder {

    /**
     * Shared with the rows and used for the item helper, the data provider and the adapter; it
     * must be non-null before any click arrives.
     */
    protected SongListDelegate presenter;
    protected KGMusic music;
    /**
     * Views grouped by class; subclasses hand this map to the data provider to fill at bind time
     * and read it back on refresh.
     */
    protected HashMap<Class, List<View>> viewCache = new HashMap<>();
    /**
     * The adapter position from the last refresh; selection and playback use it, so it is only
     * valid after the row is bound.
     */
    protected int position;

    public BaseSongHolder(SongListDelegate presenter, View itemView) {
        super(itemView);
        this.presenter = presenter;

        Drawable drawable = SkinManager2.getInstance().applySkin(
                KGCommonApplication.getContext().getResources().getDrawable(R.drawable.skin_list_selector));

        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            itemView.setBackground(drawable);
        } else {
            itemView.setBackgroundDrawable(drawable);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            public void clickAction(View v) {
                onItemClick(v);
            }
            @Override
            public void onClick(View v) {
                //统计itemView点击事件
                try {
                    // Tracking errors are swallowed so a failing collector can never stop the
                    // click from reaching onItemClick.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                clickAction(v);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean longClickAction(View v) {
                // A long press that toggled the selection is consumed, so the view does not also
                // deliver a normal click on release; any other long press still ends in a click.
                return onItemLongClick(v);
            }
            @Override
            public boolean onLongClick(View v) {
                //统计itemView长点击事件
                try {
                    DataCollector.getInstance().trackLongClick(v);
                } catch (Throwable e) {
                }
                return longClickAction(v);
            }
        });
    }

    /**
     * Does nothing by default, so a plain row ignores taps unless a subclass overrides this.
     */
    protected void onItemClick(View v) {

    }

    protected boolean onItemLongClick(View v) {
        // A long press toggles selection only in helper mode 0 and only when the list has its
        // edit mode switched on.
        if (presenter.getItemHelper().getMode() == 0) {
            if (presenter.getItemHelper().isEditModeEnabled()) {
                toggleSelection(music, position);
                return true;
            }
        }
        return false;
    }

    /**
     * The item helper holds the selected state, so the decision is made from it rather than from
     * the view.
     */
    protected void toggleSelection(KGMusic music, int position) {
        if (presenter.getItemHelper().isSelected(position)) {
            presenter.getItemHelper().deselect(position, music);
        } else {
            presenter.getItemHelper().select(position, music);
        }
        // The payload false asks for a partial rebind of this one row instead of a full rebuild.
        presenter.getAdapter().notifyItemChanged(position, false);
    }
}
