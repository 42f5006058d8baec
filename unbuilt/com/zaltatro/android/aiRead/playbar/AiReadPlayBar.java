package com.zaltatro.android.aiRead.playbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.aiminibar.AiMiniBar;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;

/**
 * The AI reading bar of the main screen: a line with the title of the piece being read. It stays
 * hidden until a piece is set, and takes the skin's colours.
 */
public class AiReadPlayBar implements AiMiniBar {
    private final LinearLayout root;
    private final TextView title;

    public AiReadPlayBar(Activity activity) {
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.h13_ai_read_bar_padding);
        root.setPadding(padding, padding, padding, padding);
        title = new TextView(activity);
        title.setSingleLine(true);
        root.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.setVisibility(View.GONE);
        updateSkin();
    }

    /** The piece being read; null hides the bar. */
    public void setTitle(CharSequence text) {
        title.setText(text);
        root.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void updateSkin() {
        SkinManager2 skin = SkinManager2.getInstance();
        root.setBackgroundColor(skin.getBackgroundColor());
        title.setTextColor(skin.getColor(SkinColorType.PRIMARY_TEXT));
    }
}
