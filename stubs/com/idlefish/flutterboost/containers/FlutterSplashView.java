/*
 * Stand-in for the Flutter page-container library's splash view (the view that holds a Flutter
 * page and covers it until its first frame). The Flutter engine can't be had here: this is a plain
 * container view that lets the project's Flutter container code run.
 */
package com.idlefish.flutterboost.containers;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class FlutterSplashView extends FrameLayout {
    public FlutterSplashView(Context context) {
        super(context);
        // Where the Flutter view would be: an empty view that takes the focus, as the page's input does.
        View flutterView = new View(context);
        flutterView.setFocusableInTouchMode(true);
        addView(flutterView);
    }
}
