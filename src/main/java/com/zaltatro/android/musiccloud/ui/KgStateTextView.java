/*
 * Shows a start/pause label: state 0 and state 1 each pick a text and a left icon, taken from XML
 * attributes or bundled defaults, and any other value hides the view. The constructor loads the
 * attributes, tints both icons with the skin's widget color, then draws the current state.
 * setState and updateSkin run the same drawing step, so the text, icon and tint stay in step.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.KGTransTextView;

public class KgStateTextView extends KGTransTextView implements SkinAware {

    /**
     * Starts at 0, so a newly inflated view shows the start text and icon.
     */
    private int state;
    private String startText;
    private String pauseText;
    private Drawable startIcon;
    private Drawable pauseIcon;
    private Context context;

    public KgStateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public KgStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Attributes must load first: the tint step only touches icons that already exist, and
        // drawing the state needs the texts.
        loadAttributes(attrs);
        applySkinColorFilter();
        updateViewState();
    }

    private void loadAttributes(AttributeSet attrs) {
        // Styleable indices 0 to 3 hold the start text, start icon, pause text and pause icon. An
        // empty string or a missing drawable falls back to a bundled resource, so once the array
        // is obtained all four fields are non-null.
        TypedArray typedArray = getResources().obtainAttributes(attrs, ResourceIds.Styleable.bg);
        if (null != typedArray) {
            startText = typedArray.getString(0);
            if (TextUtils.isEmpty(startText)) {
                startText = context.getResources().getString(R.string.kg_musiccloud_uploading_all_start);
            }

            startIcon = typedArray.getDrawable(1);
            if (startIcon == null) {
                startIcon = context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.eph);
            }

            pauseText = typedArray.getString(2);
            if (TextUtils.isEmpty(pauseText)) {
                pauseText = context.getResources().getString(R.string.kg_musiccloud_uploading_all_pause);
            }

            pauseIcon = typedArray.getDrawable(3);
            if (pauseIcon == null) {
                pauseIcon = context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.epg);
            }

            typedArray.recycle();
        }
    }

    /**
     * 根据当前状态更新视图：0 显示开始，1 显示暂停，其他状态隐藏
     */
    private void updateViewState() {
        switch (state) {
            case 0:
                setText(startText);
                setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, null);
                break;

            case 1:
                setText(pauseText);
                setCompoundDrawablesWithIntrinsicBounds(pauseIcon, null, null, null);
                break;

            default:
                setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置状态
     */
    public void setState(int state) {
        // Visibility is restored only when moving from a hidden state to 0 or 1, because
        // updateViewState sets GONE but never sets VISIBLE. For example, going from 5 to 1 shows
        // the view again, while going from 0 to 1 leaves visibility alone.
        if (this.state != 0 && this.state != 1 && (state == 0 || state == 1)) {
            setVisibility(View.VISIBLE);
        }
        this.state = state;
        updateViewState();
    }

    /**
     * 获取当前状态
     */
    public int getCurrentState() {
        return state;
    }

    @Override
    public void updateSkin() {
        // The filter goes onto the same drawable objects before they are attached again, so the
        // redrawn icons take the new skin color.
        applySkinColorFilter();
        updateViewState();
        invalidate();
    }

    private void applySkinColorFilter() {
        int color = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        SkinManager2.getInstance();
        ColorFilter colorFilter = SkinManager2.createColorFilter(color);
        if (null != startIcon) {
            startIcon.setColorFilter(colorFilter);
        }
        if (null != pauseIcon) {
            pauseIcon.setColorFilter(colorFilter);
        }
    }
}
