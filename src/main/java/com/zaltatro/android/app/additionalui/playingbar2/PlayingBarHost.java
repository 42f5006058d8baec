package com.zaltatro.android.app.additionalui.playingbar2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/** The views of the playing bar that its helpers reach: buttons, cover and the playlist part. */
public interface PlayingBarHost {

    View getSecondaryView();

    ImageButton getPlayButton();

    ImageButton getQueueButton();

    View getPlaylistContainer();

    ImageView getCoverImage();
}
