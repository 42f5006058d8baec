package com.zaltatro.android.app.player.trashcan.view;

import android.view.LayoutInflater;

/**
 * The screen that shows the trash can list; TrashCanAdapter inflates its rows with its inflater.
 */
public interface TrashCanHost {

    LayoutInflater getLayoutInflater();
}
