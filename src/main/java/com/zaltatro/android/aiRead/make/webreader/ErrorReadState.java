/*
 * Button state for a failed read. It enables the play button, voice button and float input, and
 * shows the given text in the status line. A click calls the fragment's startPlayback.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.button.KGCommonButton;

public class ErrorReadState extends VoiceButtonState {

    public ErrorReadState(AIWebReaderFragment fragment, String statusText) {
        super(fragment);

        KGCommonButton button = fragment.getPlayButton();
        button.setText("继续朗读");
        button.setStyle(1);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c32, 0, 0, 0);
        button.setEnabled(true);

        fragment.getVoiceButton().setEnabled(true);
        fragment.initFloatInput().setEnabled(true);
        TextView statusView = fragment.getStatusText();
        statusView.setVisibility(View.VISIBLE);
        // The status line keeps this text until a state that sets it to GONE replaces this one.
        statusView.setText(statusText);
    }

    @Override
    public void performAction() {
        fragment.startPlayback();
    }
}
