/*
 * Button state with the default label and icon. The play button, voice button and float input are
 * all disabled, the status line is hidden, and a click does nothing.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.button.KGCommonButton;

public class ReadyDisabledState extends VoiceButtonState {
    public ReadyDisabledState(AIWebReaderFragment fragment) {
        super(fragment);

        KGCommonButton button = fragment.getPlayButton();
        button.setText("一键AI朗读");
        button.setStyle(1);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c32, 0, 0, 0);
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
