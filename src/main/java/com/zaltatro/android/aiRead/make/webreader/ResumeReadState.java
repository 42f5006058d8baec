/*
 * Button state after a pause. The button shows the resume label in the first style with the same
 * icon as the start state, and all controls are enabled. A click calls the fragment's
 * resumeSpeaking instead of starting a new read.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.button.KGCommonButton;

public class ResumeReadState extends VoiceButtonState {

    public ResumeReadState(AIWebReaderFragment fragment) {
        super(fragment);

        KGCommonButton button = fragment.getPlayButton();
        button.setText("继续朗读");
        button.setStyle(1);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c32, 0, 0, 0);
        button.setEnabled(true);

        fragment.getVoiceButton().setEnabled(true);
        fragment.initFloatInput().setEnabled(true);
        fragment.getStatusText().setVisibility(View.GONE);
    }

    @Override
    public void performAction() {
        if (DebugLog.isDebug) {
            DebugLog.d("TAG", "====resumePlayVoice====继续朗读" + "-----");
        }
        fragment.resumeSpeaking();
    }
}
