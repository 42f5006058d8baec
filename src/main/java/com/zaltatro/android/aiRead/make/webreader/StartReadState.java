/*
 * Start button state with the default label, style and icon, every control enabled and the status
 * line hidden. A click asks the fragment to start speaking the page HTML, and debug builds log the
 * request afterward.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.button.KGCommonButton;

public class StartReadState extends VoiceButtonState {

    public StartReadState(AIWebReaderFragment fragment) {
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
        fragment.startSpeakingHtml();
        if (DebugLog.isDebug) {
            DebugLog.d("TAG", "====requestWebVoice====一键AI朗读" + "-----");
        }
    }
}
