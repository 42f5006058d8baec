/*
 * Button state for loading. The play button, voice button and float input are all disabled, and
 * the status line is hidden.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.button.KGCommonButton;

public class LoadingDisabledState extends VoiceButtonState {
    public LoadingDisabledState(AIWebReaderFragment fragment) {
        super(fragment);

        KGCommonButton button = fragment.getPlayButton();
        button.setText("一键AI朗读");
        button.setStyle(1);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c32, 0, 0, 0);
        // With the button disabled, clicks do not reach this state, and performAction does nothing
        // anyway.
        button.setEnabled(false);

        fragment.getVoiceButton().setEnabled(false);
        fragment.initFloatInput().setEnabled(false);
        fragment.getStatusText().setVisibility(View.GONE);
    }

    @Override
    public void performAction() {
        // Do nothing
    }
}
