/*
 * One selectable voice-person cell. It inflates layout a0i into itself, fills the icon from the
 * person's resource id and the title from its name, and shows a choose indicator. setChoose swaps
 * that indicator between the c1z and c20 drawables.
 */
package com.zaltatro.android.netmusic.webreader.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.netmusic.webreader.VoiceConfig;
import com.zaltatro.android.remix.R;

public class PersonItemView extends RelativeLayout {
    private ImageView iconView;
    private ImageView chooseView;
    private TextView titleView;
    private VoiceConfig.VoicePerson option;

    public PersonItemView(Context context, VoiceConfig.VoicePerson option) {
        super(context);
        this.option = option;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.a0i, this);

        this.iconView = (ImageView) findViewById(R.id.gb4);
        this.chooseView = (ImageView) findViewById(R.id.gb5);
        this.titleView = (TextView) findViewById(R.id.gb6);

        this.iconView.setImageResource(option.getResId());
        // Every item starts on c20, the drawable setChoose(false) sets, so a new item looks
        // unchosen until setChoose(true) is called.
        this.chooseView.setImageResource(R.drawable.c20);
        this.titleView.setText(option.getName());
    }

    public void setChoose(boolean isChoose){
        if (isChoose){
            chooseView.setImageResource(R.drawable.c1z);
        }else {
            chooseView.setImageResource(R.drawable.c20);
        }
    }

}
