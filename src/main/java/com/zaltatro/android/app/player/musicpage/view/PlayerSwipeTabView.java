/*
 * Swipe tab strip for the player page that builds each tab from its own item layout and recolors
 * the tab labels whenever the selection changes, leaving the rest of the tab behavior to
 * SwipeTabView.
 */
package com.zaltatro.android.app.player.musicpage.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.swipeTab.SwipeTabView;

public class PlayerSwipeTabView extends SwipeTabView {

    public PlayerSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected View getItemView() {
        // Inflating with a null root means the layout params declared on the item's root element
        // are not applied at this point.
        return LayoutInflater.from(getContext()).inflate(R.layout.c7e, null);
    }

    @Override
    protected void updateSelectedTab(int current) {
        super.updateSelectedTab(current);
        int color = -1;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tv = tabContainer.getChildAt(i).findViewById(R.id.dt1);

            int styleMode = PlayerSettings.styleIndex;
            PlayerSettings.refreshStyle();
            PlayStateHolder.BackgroundStyle style = PlayStateHolder.BackgroundStyle.Album_SQUARE_BIG;
            color = Color.parseColor("#7fffffff");
            Color.parseColor("#4cffffff");
            // -1 as an ARGB int is opaque white, so only the label at index current is fully
            // opaque and every other label gets the translucent white held in color.
            tv.setTextColor(i == current ? -1 : color);
        }
    }
}
