/*
 * Builds a list row by inflating a fixed layout that holds an icon, a name, a number and a red
 * dot, and tints the icon to match the current skin. The setters fill these views. The icon tint
 * is applied both when a new image is set and when updateSkin is called on a skin change.
 */
package com.zaltatro.android.audiobook.asset;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.KGTransImageView;

public class ProgramItemView extends LinearLayout implements SkinAware {

    private TextView nameText;
    private TextView numberText;
    private KGTransImageView iconView;
    private ImageView redDot;

    /**
     * Kept for the inflation in initViews.
     */
    private Context context;

    public ProgramItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ProgramItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.bwd, this);

        iconView = (KGTransImageView) findViewById(R.id.kqj);
        nameText = (TextView) findViewById(R.id.kqk);
        numberText = (TextView) findViewById(R.id.ick);
        // The number text uses the shared Akrobat typeface.
        numberText.setTypeface(AkrobatFont.getInstance().getTypeface());
        redDot = (ImageView) findViewById(R.id.uy);
    }

    public void setImageRes(int res) {
        // Resource id 0 is ignored, so the previous image and tint stay.
        if (res != 0) {
            iconView.setImageResource(res);
            applyIconTint();
        }
    }

    public void setRedHotVisible(boolean isVisiable) {
        if (null != redDot) {
            redDot.setVisibility(isVisiable ? VISIBLE : GONE);
        }
    }

    public void setName(String text) {
        // A null or empty name leaves the current text in place.
        if (!TextUtils.isEmpty(text)) {
            nameText.setText(text);
        }
    }

    public void setNum(int num) {
        numberText.setText(String.valueOf(num));
    }

    @Override
    public void updateSkin() {
        applyIconTint();
    }

    /**
     * 更新图标的tint
     */
    private void applyIconTint() {
        // The order of checks sets priority: solid or dark skins come before local-only mode,
        // which comes before widget-tint skins. If none apply, the filter is cleared so a tint
        // from an earlier skin does not remain.
        boolean onlyLocalMode = SkinUtils.isOnlyLocalMode();
        if (SkinUtils.isSolidColorSkin() || SkinUtils.isDarkSkin()) {
            iconView.setColorFilter(new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.LOCAL_TEXT), PorterDuff.Mode.SRC_IN));
        } else if (onlyLocalMode) {
            iconView.setColorFilter(new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.LOCAL_TEXT), PorterDuff.Mode.SRC_IN));
        } else if (SkinUtils.isWidgetTintSkin()) {
            iconView.setColorFilter(new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), PorterDuff.Mode.SRC_IN));
        } else {
            iconView.setColorFilter(null);
        }
    }
}
