package com.zaltatro.android.app.player.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.eq.util.EqHelper;
import com.zaltatro.android.common.entity.KGSong;

/**
 * The player page's sound-effect panel for the song that plays: the song, where it was played
 * from, and which sound effects are switched on.
 */
public class EqualizerWidget extends Dialog {

    private static final int[] EFFECT_TYPES = {EqHelper.TYPE_VIPER_EQ, EqHelper.TYPE_ANY,
            EqHelper.TYPE_CAR, EqHelper.TYPE_NORMAL_EQ, EqHelper.TYPE_AMBIENT};
    private static final String[] EFFECT_NAMES = {"Viper EQ", "Effect", "Car", "EQ", "Ambient"};

    private final KGSong song;
    private final String sourcePath;

    public EqualizerWidget(Activity activity, KGSong song, String sourcePath) {
        super(activity);
        this.song = song;
        this.sourcePath = sourcePath;
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(17);
        title.setText(song.getDisplayName());
        content.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (sourcePath != null) {
            TextView source = new TextView(activity);
            source.setText(sourcePath);
            content.addView(source);
        }
        for (int i = 0; i < EFFECT_TYPES.length; i++) {
            TextView row = new TextView(activity);
            row.setText(EFFECT_NAMES[i] + (EqHelper.isEqEnabled(EFFECT_TYPES[i]) ? ": on" : ": off"));
            content.addView(row);
        }
        setContentView(content);
    }

    public KGSong getSong() {
        return song;
    }

    public String getSourcePath() {
        return sourcePath;
    }
}
