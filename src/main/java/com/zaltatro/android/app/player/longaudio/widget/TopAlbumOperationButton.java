/*
 * A self-contained subscribe button that inflates its own label and icon, sizes them for the
 * screen width, and forwards taps to a listener set from outside. It registers itself as its own
 * click listener, records each tap with DataCollector, then passes the view on to btnClickListener
 * if one is set. setSubscribed switches between two states by changing the label text, its color
 * and whether the icon is shown.
 */
package com.zaltatro.android.app.player.longaudio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.nav.recmodule.helper.RecDisplayUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

public class TopAlbumOperationButton extends LinearLayout implements View.OnClickListener {
    private OnClickListener btnClickListener;
    private TextView titleView;
    private ImageView iconView;

    public TopAlbumOperationButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopAlbumOperationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.c6u, this, true);
        setClickable(true);
        initViews();
        // Runs after inflation and initViews, because it reads the icon's layout params and
        // changes the title view.
        applyIconSize();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.lhr);
        iconView = (ImageView) findViewById(R.id.lhq);
        setOnClickListener(this);
    }

    /**
     * Narrow screens get 13dp text and a 13dp square icon; other screens get 11dp for both. The
     * params are set back on the icon so the new size takes effect.
     */
    private void applyIconSize() {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
        if (RecDisplayUtil.isNarrowScreen()) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            int c = DisplayUtils.dpToPx(13.0f);
            layoutParams.height = c;
            layoutParams.width = c;
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            int c2 = DisplayUtils.dpToPx(11.0f);
            layoutParams.height = c2;
            layoutParams.width = c2;
        }
        iconView.setLayoutParams(layoutParams);
    }

    public void setOnBtnClickListener(OnClickListener clickListener) {
        this.btnClickListener = clickListener;
    }

    public void dispatchClick(View v) {
        // With no listener set, a tap is only tracked and nothing else happens.
        OnClickListener listener = this.btnClickListener;
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * The icon image is set only in the subscribed state. The unsubscribed state hides the icon
     * and uses color a63 for the label.
     */
    public void setSubscribed(boolean isSubscribed) {
        if (isSubscribed) {
            titleView.setText("已订阅");
            titleView.setTextColor(getResources().getColor(com.zaltatro.common.R.color.white_60alpha));
            PlayerUtils.showViews(new View[]{iconView});
            this.iconView.setImageResource(R.drawable.ffp);
            return;
        }
        this.titleView.setText("订阅电台");
        this.titleView.setTextColor(this.getResources().getColor(R.color.a63));
        PlayerUtils.hideViews(new View[]{iconView});
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are swallowed so the click is still forwarded.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable th) {
        }
        dispatchClick(v);
    }
}
