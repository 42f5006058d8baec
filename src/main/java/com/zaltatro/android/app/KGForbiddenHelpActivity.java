package com.zaltatro.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/**
 * The help page of a song that can't be had here (copyright or region limits): it says why. The fee
 * delegates open it (SongBuyDelegate.openForbiddenHelp).
 */
public class KGForbiddenHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.forbidden_tips);
        setContentView(text);
    }
}
