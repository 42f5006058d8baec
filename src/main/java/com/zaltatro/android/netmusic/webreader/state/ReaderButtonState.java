/*
 * Base of the read-aloud button states. Subclasses style the fragment's controls when they are
 * constructed and act in onClick.
 */
package com.zaltatro.android.netmusic.webreader.state;

import com.zaltatro.android.netmusic.webreader.WebReaderFragment;

public abstract class ReaderButtonState {
    protected WebReaderFragment fragment;

    public ReaderButtonState(WebReaderFragment fragment) {
        this.fragment = fragment;
    }

    public abstract void onClick();
}
