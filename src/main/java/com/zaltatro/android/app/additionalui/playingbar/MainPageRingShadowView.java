/*
 * Inflates main_page_ring_shadow_layout into this layout and starts hidden (GONE), so nothing
 * shows until a caller changes its visibility.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.remix.R;

public class MainPageRingShadowView extends RelativeLayout {
    private int shadowMode = 1;

    public MainPageRingShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageRingShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // -2 is WRAP_CONTENT in both directions.
        setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
        LayoutInflater.from(getContext()).inflate(R.layout.main_page_ring_shadow_layout, this);
        setVisibility(View.GONE);
    }
}
