/*
 * Subclass of AudioBookBaseHolder that adds nothing; its constructor passes the view and fragment
 * straight to the base holder.
 */
package com.zaltatro.android.audiobook.asset.main;

import android.view.View;

import com.zaltatro.android.audiobook.AudioBookBaseHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;

class PlaylistItemHolder extends AudioBookBaseHolder {

    public PlaylistItemHolder(View view, DelegateFragment fragment) {
        super(view, fragment);
    }
    
}
