/*
 * Supplies the items of an auto-scrolling horizontal label. Each holder wraps a single-line,
 * right-aligned TextView in a FrameLayout, and binding alternates between two fixed labels by
 * position parity. Text colour and alpha live in two fields that updateSkin fills from the current
 * skin. Every new holder calls updateSkin before any bind, so the fields hold a skin value by the
 * time they are applied.
 */
package com.zaltatro.android.app.widget;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AutoHorizontalScrollView;

public class SlideNameAdapter implements AutoHorizontalScrollView.Adapter, SkinAware {

    /**
     * Shared by every holder and applied on each bind; items bound before a later updateSkin keep
     * the old values until they are rebound.
     */
    private int textColor;
    private float textAlpha;

    @Override
    public AutoHorizontalScrollView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        return new SlideNameViewHolder(container);
    }

    @Override
    public void bindViewHolder(AutoHorizontalScrollView.ViewHolder holder, int position) {
        final SlideNameViewHolder item = (SlideNameViewHolder) holder;
        item.textView.setAlpha(textAlpha);
        item.textView.setTextColor(textColor);
        // Odd positions get one label and even ones the other, so 0 and 2 share a label and 1
        // differs; no data list is consulted.
        if (position % 2 == 1) {
            item.textView.setText("歌曲自助发行");
        } else {
            item.textView.setText("音乐人入驻");
        }
    }

    @Override
    public void updateSkin() {
        // Secondary-text skins use their skin colour at 0.6 alpha; otherwise a fixed resource
        // colour at 0.8 alpha is used.
        if (SkinUtils.useSkinSecondaryText() || SkinUtils.useSkinSecondaryTextAlt()) {
            textColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
            textAlpha = 0.6f;
        } else {
            textColor = KGApplication.getContext().getResources().getColor(R.color.kg_slide_menu_bottom_icon_default_color);
            textAlpha = 0.8f;
        }
    }

    class SlideNameViewHolder extends AutoHorizontalScrollView.ViewHolder {

        TextView textView;

        public SlideNameViewHolder(View itemView) {
            super(itemView);
            // Calls the outer adapter's updateSkin, so each holder creation re-reads the skin for
            // every later bind.
            updateSkin();
            textView = new TextView(itemView.getContext());
            // Full width with right gravity keeps the label flush right, while single-line mode
            // with an end ellipsis cuts long text.
            ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setPadding(DisplayUtils.dipToPx(5.0f), 0, 0, 0);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            ((ViewGroup)itemView).addView(textView, textParams);
        }
    }

}
