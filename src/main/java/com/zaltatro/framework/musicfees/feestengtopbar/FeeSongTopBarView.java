/*
 * Shows a top bar holding a message built from a song count and a button, inflated from a layout
 * into this LinearLayout. Its height grows by the status bar height on API 19 and above, and the
 * button forwards clicks to a TopBarListener set by the owner. setupView fills the message from a
 * FeeSongTopBarEntity.
 */
package com.zaltatro.framework.musicfees.feestengtopbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.feestrengthen.FeeSongTopBarEntity;

public class FeeSongTopBarView extends LinearLayout {
    private View container;
    private Button investBtn;
    private TopBarListener listener;
    private TextView songTv;
    private int statusBarHeight;

    public interface TopBarListener {
        void onTopBarClick();
    }

    /**
     * The layout is inflated and attached to this view before initViews, because initViews looks
     * up children that exist only after inflation.
     */
    public FeeSongTopBarView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.statusBarHeight = 0;
        LayoutInflater.from(getContext()).inflate(R.layout.kg_listen_fee_song_top_bar_layout, this, true);
        initViews();
    }

    public FeeSongTopBarView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    private void initViews() {
        // on API 19+ the bar is drawn below the status bar
        if (DisplayUtils.getSdkInt() >= 19) {
            this.statusBarHeight = DisplayUtil.getStatusBarHeight(getContext());
        }
        // Width -1 is MATCH_PARENT; height is status bar plus the bar dimension, so 24 px and 48
        // px give 72 px, and the 24 px become top padding that leaves 48 px for the content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, this.statusBarHeight + KGCommonApplication.getContext().getResources().getDimensionPixelSize(R.dimen.fee_song_top_bar_height));
        this.container = findViewById(R.id.kg_listen_fee_song_top_bar_layout);
        this.songTv = (TextView) findViewById(com.zaltatro.android.remix.R.id.hoy);
        this.investBtn = (Button) findViewById(com.zaltatro.android.remix.R.id.hoz);
        this.container.setPadding(0, this.statusBarHeight, 0, 0);
        this.container.setLayoutParams(layoutParams);
        this.investBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking errors are swallowed so the click still reaches the listener.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable unused) {
                }
                handleClick(view);
            }

            public void handleClick(View view) {
                // With no listener set the click does nothing.
                if (FeeSongTopBarView.this.listener != null) {
                    FeeSongTopBarView.this.listener.onTopBarClick();
                }
            }
        });
    }

    public void setListener(TopBarListener topBarListener) {
        this.listener = topBarListener;
    }

    /**
     * A null entity leaves the current text unchanged.
     */
    public void setupView(FeeSongTopBarEntity feeSongTopBarEntity) {
        if (feeSongTopBarEntity == null) {
            return;
        }
        // Puts the entity's music package song count into the message through %1$d.
        this.songTv.setText(String.format("添加到播放队列，含%1$d首VIP歌曲可试听", Integer.valueOf(feeSongTopBarEntity.getMusicPkgSongSize())));
    }
}
