/*
 * One speed-option cell. It inflates layout a0j into itself, labels it with the option's name and
 * shows a check image that setChoose swaps between c1z and c20.
 */
package com.zaltatro.android.netmusic.webreader.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.netmusic.webreader.VoiceConfig;
import com.zaltatro.android.remix.R;

public class SpeedItemView extends RelativeLayout {
    private ImageView checkView;
    private TextView labelView;
    private VoiceConfig.SpeedOption option;

    public SpeedItemView(Context context, VoiceConfig.SpeedOption option) {
        super(context);
        this.option = option;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.a0j, this);

        this.checkView = (ImageView) findViewById(R.id.gbp);
        this.labelView = (TextView) findViewById(R.id.gbq);

        // Items start on c20, the drawable setChoose(false) uses, so they look unchecked until
        // setChoose(true) is called.
        this.checkView.setImageResource(R.drawable.c20);
        this.labelView.setText(option.getName());
    }

    public void setChoose(boolean isChoose){
        if (isChoose){
            checkView.setImageResource(R.drawable.c1z);
        }else {
            checkView.setImageResource(R.drawable.c20);
        }
    }

}
