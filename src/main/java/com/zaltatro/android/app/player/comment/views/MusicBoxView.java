/*
 * Builds a song card from a layout chosen by an XML attribute, or a default layout, and exposes
 * its cover, song name, artist, play button and error views through getters. Its own
 * setOnClickListener overload wires two click targets to one listener. The container reports a
 * play-button click, and the rest of the card reports a box click. Both handlers record the click
 * for data collection before calling the listener.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.datacollect.DataCollector;

/**
 * 歌曲框体
 */

public class MusicBoxView extends LinearLayout {

    /**
     * Null until the XML supplies a nonzero layout resource; inflateViews then uses that layout
     * instead of the default.
     */
    private Integer layoutId = null;

    private FrameLayout container = null;
    private ImageView coverImage = null;
    private TextView songNameView = null;
    private TextView artistNameView = null;
    private ImageView playerButton = null;

    private TextView errorView = null;

    private ClickListener listener = null;

    public MusicBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateViews(attrs);
    }

    public MusicBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflateViews(attrs);
    }


    private void inflateViews(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getResources().obtainAttributes(attrs, ResourceIds.Styleable.musicBoxView);

            if (array != null) {
                // Index 0 of the musicBoxView styleable; 0 means the attribute is absent, so the
                // default layout is kept.
                int layoutId_ = array.getResourceId(0, 0);		// 布局
                if (layoutId_ != 0) {
                    this.layoutId = layoutId_;
                }

                array.recycle();
            }
        }

        // A custom layout must contain the same ids, because lookups for missing ids return null.
        // setOnClickListener needs the container in particular.
        LayoutInflater.from(getContext()).inflate(layoutId != null ? layoutId : R.layout.comment_music_box_view, this, true);

        container = (FrameLayout) findViewById(R.id.music_box_container);
        coverImage = (ImageView) findViewById(R.id.music_box_cover);
        playerButton = (ImageView) findViewById(R.id.music_box_play_button);
        // The song name id comes from a different resource package than the other views.
        songNameView = (TextView) findViewById(com.zaltatro.common.R.id.tv_song_name);
        artistNameView = (TextView) findViewById(R.id.music_box_artist_name);
        errorView = (TextView) findViewById(R.id.music_box_error);
    }



    public ImageView getImageViewCover() {
        return coverImage;
    }


    public TextView getTextViewArtistName() {
        return artistNameView;
    }


    public TextView getTextViewSongName() {
        return songNameView;
    }



    public TextView getTextViewError() {
        return errorView;
    }


    public ImageView getImageViewPlayerButton() {
        return playerButton;
    }


    /**
     * Overloads View.setOnClickListener with a different parameter type, and must run after
     * inflation because it uses the container at once. Both handlers read the listener field at
     * click time, so a later call with another listener, or with null, takes effect.
     */
    public void setOnClickListener(ClickListener listener) {
        this.listener = listener;

        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                }
                catch (Throwable e) {
                }

                if (MusicBoxView.this.listener != null) {
                    // Passes the play button view, not the container that was clicked.
                    MusicBoxView.this.listener.onPlayButtonClick(playerButton);
                }
            }
        });

        // Sets a listener on the card itself; taps inside the clickable container are consumed
        // there and do not reach this handler.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                }
                catch (Throwable e) {
                }

                if (MusicBoxView.this.listener != null) {
                    MusicBoxView.this.listener.onBoxClick(MusicBoxView.this);
                }
            }
        });
    }




    public static interface ClickListener {
        public void onPlayButtonClick(ImageView imageView);
        public void onBoxClick(MusicBoxView musicBoxView);
    }

}
