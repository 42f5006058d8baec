/*
 * Gives a view a rounded-rectangle outline with a fixed corner radius.
 */
package com.zaltatro.android.app.lyrics_video.view;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundRectOutlineProvider extends ViewOutlineProvider {

    int insetLeft = 0;
    int insetTop = 0;
    
    private float radius;

    public RoundRectOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Insets are mirrored: insetLeft trims both side edges and insetTop trims both top and
        // bottom, so a 100-pixel-wide view with insetLeft 5 gets an outline from 5 to 95.
        Rect rect = new Rect(insetLeft, insetTop,
                view.getWidth() - insetLeft, view.getHeight() - insetTop);
        outline.setRoundRect(rect, this.radius);
    }
}
