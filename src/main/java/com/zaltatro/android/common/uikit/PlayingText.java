package com.zaltatro.android.common.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.common.uikit.songlist.UIKitPlayingViewTextView;

/**
 * The "title - artist" line of the playing song: the callback its views implement, the click
 * listeners they hand their taps to, and the view that the playing rows declare.
 */
public final class PlayingText {

    private PlayingText() {
    }

    /** A playing-text view: it redraws its colours on a skin change. */
    public interface PlayingTextCallback extends PlayingTextListeners {

        void updateSkin();
    }

    /** The listeners that a playing-text view hands its taps to. */
    public interface PlayingTextListeners {

        /**
         * Taps on the title (song name) and on the artist part. Callers name the two callbacks
         * differently; each default hands on to the next name, so the one that a listener
         * overrides receives the tap.
         */
        interface NameClickListener {

            default void onTitleClick(View view) {
                onSongNameClick(view);
            }

            default void onSongNameClick(View view) {
                onSearchNameClick(view);
            }

            default void onSearchNameClick(View view) {
                onNameClick(view);
            }

            default void onNameClick(View view) {
            }

            default void onArtistClick(View view) {
                onSingerNameClick(view);
            }

            default void onSingerNameClick(View view) {
                onSubtitleClick(view);
            }

            default void onSubtitleClick(View view) {
                onSearchClick(view);
            }

            default void onSearchClick(View view) {
            }
        }

        /** A tap on the line past the title and artist. */
        interface ContentClickListener {

            void onContentClick(View view);
        }
    }

    /** The playing line that the playing-song rows declare in their layouts. */
    public static class PlayingViewTextView extends UIKitPlayingViewTextView {

        public PlayingViewTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PlayingViewTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }
}
