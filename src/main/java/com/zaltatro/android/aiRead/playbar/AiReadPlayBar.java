package com.zaltatro.android.aiRead.playbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.aiminibar.AiMiniBar;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The AI reading bar of the main screen: a line with the title of the piece being read. It stays
 * hidden until a piece is set, and takes the skin's colours.
 */
public class AiReadPlayBar extends AiMiniBar {
    private TextView title;

    public AiReadPlayBar(Activity activity) {
        super(activity);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.ai_read_bar_padding);
        title = new TextView(activity);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(padding, padding, padding, padding);
        ((ViewGroup) getView()).addView(title, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getView().setVisibility(View.GONE);
        updateSkin();
    }

    /** The piece being read; null hides the bar. */
    public void setTitle(CharSequence text) {
        title.setText(text);
        getView().setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateSkin() {
        super.updateSkin();
        if (title != null) {
            title.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        }
    }
}
