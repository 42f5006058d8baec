package com.zaltatro.android.voicehelper.view;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

/** The voice request dialog over the lock screen, which it turns the screen on for. */
public class KeyguardVoiceDialog extends VoiceHelperDialog {

    public KeyguardVoiceDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
}
