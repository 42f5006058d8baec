/*
 * A single voice option tile with an avatar, check mark and name, filled from one
 * VoiceConfig.PersonConfig when it is built. The person's id is used directly as the avatar's
 * drawable resource and the voice code as the shown name. setChoose swaps the check icon between
 * two drawables, and the tile starts with the unchosen one.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.CircleImageView;

public class AIPersonItemView extends RelativeLayout {

    private CircleImageView avatarView;
    private ImageView checkIcon;
    private TextView nameView;
    private VoiceConfig.PersonConfig person;

    public AIPersonItemView(Context context, VoiceConfig.PersonConfig person) {
        super(context);
        this.person = person;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.a0a, this);
        avatarView = findViewById(R.id.gb4);
        checkIcon = findViewById(R.id.gb5);
        nameView = findViewById(R.id.gb6);
        avatarView.setImageResource(person.getId());
        checkIcon.setImageResource(R.drawable.c20);
        nameView.setText(person.getVoiceCode());
    }


    /**
     * 设置选中状态
     */
    public void setChoose(boolean chosen) {
        // Only the check icon changes; the avatar and name stay as set at construction.
        if (chosen) {
            checkIcon.setImageResource(R.drawable.c1z);
        } else {
            checkIcon.setImageResource(R.drawable.c20);
        }
    }
}
