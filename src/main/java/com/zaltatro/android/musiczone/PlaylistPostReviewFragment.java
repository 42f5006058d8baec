package com.zaltatro.android.musiczone;

import android.os.Bundle;

import com.zaltatro.android.mymusic.playlist.postguide.PlaylistPostGuideMainFragment;
import com.zaltatro.android.mymusic.playlist.postguide.PlaylistPostReviewGuideSubFragment;

/**
 * The page that follows a playlist sent for review: the posting guide, whose part below the title
 * is the success page's own (its businesses and the button to the user's posts), given the
 * arguments that the edit page built (the tags, the entrance and whether it came from the records).
 */
public class PlaylistPostReviewFragment extends PlaylistPostGuideMainFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (subFragment == null) {
            subFragment = new PlaylistPostReviewGuideSubFragment();
        }
        super.onActivityCreated(savedInstanceState);
    }
}
