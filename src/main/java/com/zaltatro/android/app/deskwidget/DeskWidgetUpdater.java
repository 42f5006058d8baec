package com.zaltatro.android.app.deskwidget;

import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastHelper;

/**
 * Redraws the home-screen widgets that carry the desk lyric's switch (the 4x2 and 4x1 ones) when
 * the desk lyric shows.
 */
public class DeskWidgetUpdater {

    public void update() {
        BroadcastHelper.sendBroadcast(new Intent("appwidgetupdate4"));
        BroadcastHelper.sendBroadcast(new Intent("appwidgetupdate2"));
    }
}
