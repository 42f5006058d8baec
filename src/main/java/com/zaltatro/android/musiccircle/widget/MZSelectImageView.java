/*
 * Sets the inherited count field to 3 in both constructors.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.netmusic.discovery.flow.zone.widget.SelectImageView;

public class MZSelectImageView extends SelectImageView {


    public MZSelectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCount();
    }

    public MZSelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCount();
    }

    private void initCount(){
        // Runs after the superclass constructor, so it replaces any value that constructor gave
        // count.
        count = 3;
    }

}
