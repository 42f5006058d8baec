/*
 * Button state with the default label, style and icon, every control enabled and the status line
 * hidden. Unlike StartReadState, a click calls the fragment's skipNext rather than
 * startSpeakingHtml.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.button.KGCommonButton;

public class FloatReadState extends VoiceButtonState {

    public FloatReadState(AIWebReaderFragment fragment) {
        super(fragment);

        KGCommonButton button = fragment.getPlayButton();
        button.setText("一键AI朗读");
        button.setStyle(1);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c32, 0, 0, 0);
        button.setEnabled(true);

        fragment.getVoiceButton().setEnabled(true);
        fragment.initFloatInput().setEnabled(true);
        fragment.getStatusText().setVisibility(View.GONE);
    }

    @Override
    public void performAction() {
        fragment.skipNext();
    }
}
