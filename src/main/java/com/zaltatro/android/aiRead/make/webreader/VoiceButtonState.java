/*
 * Base for the button states. Each subclass sets up the fragment's controls in its constructor and
 * defines what a click does in performAction.
 */
package com.zaltatro.android.aiRead.make.webreader;

public abstract class VoiceButtonState {

    protected AIWebReaderFragment fragment;

    public VoiceButtonState(AIWebReaderFragment fragment) {
        this.fragment = fragment;
    }

    // 状态点击时的行为
    public abstract void performAction();
}
