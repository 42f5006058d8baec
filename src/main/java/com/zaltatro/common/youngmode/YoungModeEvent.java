package com.zaltatro.common.youngmode;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;

/**
 * Asks the screen on top to tell the user that young mode stops playback now: type 1 when
 * today's listening time is used up, 2 in the night hours.
 */
public class YoungModeEvent {
    private final int type;
    private final YoungModeDialog.Callback listener;

    public YoungModeEvent(int type, YoungModeDialog.Callback listener) {
        this.type = type;
        this.listener = listener;
    }

    public int getType() {
        return type;
    }

    public YoungModeDialog.Callback getListener() {
        return listener;
    }

    public String getTitle() {
        return KGCommonApplication.getContext().getString(R.string.young_mode_dialog_title);
    }

    public String getMessage() {
        return KGCommonApplication.getContext().getString(YoungModeDialog.messageOf(type));
    }
}
