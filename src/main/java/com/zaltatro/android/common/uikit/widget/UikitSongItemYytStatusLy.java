/*
 * Row layout for a song item's status that inflates song_item_singer_yyt_layout into itself, keeps
 * a reference to its base layout and takes part in skin updates through SkinAware.
 */
package com.zaltatro.android.common.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.widget.BaseTransLinearLayout;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class UikitSongItemYytStatusLy extends LinearLayout implements SkinAware {

    private BaseTransLinearLayout baseLayout;

    public UikitSongItemYytStatusLy(Context context, AttributeSet attributeset) {
        this(context, attributeset, 0);
    }

    public UikitSongItemYytStatusLy(Context context,AttributeSet attributeset,int defStyleAttr) {
        super(context, attributeset, defStyleAttr);
        // Inflation happens in the constructor, so baseLayout is set before any other method runs.
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.song_item_singer_yyt_layout, this, true);
        // The id comes from the remix R class while the layout comes from com.zaltatro.common.R; both
        // must resolve to the same id.
        baseLayout = (BaseTransLinearLayout) findViewById(com.zaltatro.android.remix.R.id.lvu);
    }

    /**
     * The method does nothing, so skin changes leave this view's own state as it is.
     */
    @Override
    public void updateSkin() {

    }
}
