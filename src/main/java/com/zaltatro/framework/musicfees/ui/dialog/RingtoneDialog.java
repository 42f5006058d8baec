package com.zaltatro.framework.musicfees.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.module.ringtone.RingtoneHelper;
import com.zaltatro.common.module.ringtone.model.Ringtone;

/**
 * Sets a song on this device as the phone's ringtone: the user picks for incoming calls,
 * notifications or alarms, and the song's file becomes that sound (RingtoneHelper).
 */
public class RingtoneDialog {

    private static final String[] KINDS = {"设为来电铃声", "设为通知铃声", "设为闹钟铃声"};

    private final Activity activity;
    private final KGMusic music;
    /** Where the dialog was opened from, as the ringtone reports name it (3: the search page). */
    private int fromType;

    public RingtoneDialog(Activity activity, KGMusic music) {
        this.activity = activity;
        this.music = music;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getFromType() {
        return fromType;
    }

    public void show() {
        if (activity == null || music == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(KINDS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Ringtone ringtone = new Ringtone();
                        ringtone.setId(String.valueOf(music.getMixId()));
                        ringtone.setName(music.getDisplayName());
                        ringtone.setSingerName(music.getSingerName());
                        ringtone.setPath(music.getFilePath());
                        RingtoneHelper.setAsSystemRingtone(activity, ringtone, which == 0, which == 1, which == 2);
                    }
                })
                .show();
    }
}
