/*
 * Sets up the read-aloud controls the same way IdleListenState does: 朗读 label, style 1, c32 icon,
 * play, person and float-input controls disabled, and title hidden.
 */
package com.zaltatro.android.netmusic.webreader.state;

import android.view.View;

import com.zaltatro.android.netmusic.webreader.WebReaderFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.button.KGCommonButton;

public class InitialListenState extends ReaderButtonState {

    public InitialListenState(WebReaderFragment fragment) {
        super(fragment);

        KGCommonButton btnPlay = fragment.getPlayButton();
        btnPlay.setText("朗读");
        btnPlay.setStyle(1);
        btnPlay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c32, 0, 0, 0);
        // With the play button disabled, clicks do not reach onClick, so its empty body needs no
        // action.
        btnPlay.setEnabled(false);
        fragment.getPersonButton().setEnabled(false);
        fragment.initFloatInput().setEnabled(false);
        fragment.getTitleView().setVisibility(View.GONE);
    }

    @Override
    public void onClick() {
        // controls are disabled in this state
    }

}
