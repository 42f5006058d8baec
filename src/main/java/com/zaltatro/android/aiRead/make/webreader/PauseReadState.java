/*
 * Button state while speech plays. The button takes the second style, the pause label and a
 * different icon, and all controls stay enabled. A click pauses speech through the fragment. The
 * first click on each instance also sends a pause trace event.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.view.View;

import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class PauseReadState extends VoiceButtonState {
    /**
     * Cleared on the first performAction, so later clicks on the same instance only pause. A new
     * instance starts at true again.
     */
    private boolean firstPause = true;

    public PauseReadState(AIWebReaderFragment fragment) {
        super(fragment);

        KGCommonButton button = fragment.getPlayButton();
        button.setText("暂停朗读");
        button.setStyle(2);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c31, 0, 0, 0);
        button.setEnabled(true);

        fragment.getVoiceButton().setEnabled(true);
        fragment.initFloatInput().setEnabled(true);
        fragment.getStatusText().setVisibility(View.GONE);
    }

    @Override
    public void performAction() {
        if (DebugLog.isDebug) {
            DebugLog.d("TAG", "====pausePlayVoice====暂停朗读" + "-----");
        }
        fragment.pauseSpeaking();
        if (firstPause) {
            // reported only on the first pause of this state
            EasyTraceReporter.report(EasyTraceKeys.AI_READ_PAUSE);
            firstPause = false;
        }
    }
}
