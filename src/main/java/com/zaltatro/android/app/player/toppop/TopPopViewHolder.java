/*
 * Wraps the stub for the top pop view and toggles its visibility. The last visibility state is
 * kept in a flag that can be read without an instance.
 */
package com.zaltatro.android.app.player.toppop;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DisplayUtils;

public class TopPopViewHolder {
    private ViewStub viewStub;

    private View view;

    private Context context;

    /**
     * Static, so isVisible reflects whichever holder last changed its visibility.
     */
    private static boolean visible;

    private int screenWidth;


    public TopPopViewHolder(Context context, ViewStub viewStub) {
        this.viewStub = viewStub;
        this.context = context;
        screenWidth = DisplayUtils.getScreenWidth(KGApplication.getContext());
    }


    private void setVisible(boolean visible) {
        // Does nothing before a view is set, and the flag stays unchanged in that case.
        if (view == null) return;
        this.visible = visible;
        this.view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static boolean isVisible() {
        return visible;
    }

    public void hide() {
        setVisible(false);
    }


}
