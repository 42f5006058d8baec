/*
 * Header row that inflates its own layout holding an icon and a name. Callers can set the name and
 * reach the icon view, and the whole row dims while it is pressed, selected or focused.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.widget.SkinBasicIconImageView;

public class AIReadRadioUserHeaderView extends LinearLayout{

    private Context context;
    private LinearLayout container;
    private SkinBasicIconImageView iconView;
    private TextView nameView;

    public AIReadRadioUserHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public AIReadRadioUserHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Used while any of pressed, selected or focused holds; normalAlpha is used otherwise.
     */
    private float pressedAlpha = 0.3f;
    private float normalAlpha = 1f;

    @Override
    protected void drawableStateChanged() {
        // Runs on every drawable state change, so the alpha follows touch and focus without a
        // separate listener.
        super.drawableStateChanged();

        if (isPressed() || isSelected() || isFocused()) {
            setAlpha(pressedAlpha);
        } else {
            setAlpha(normalAlpha);
        }
    }

    private void initViews() {
        // Inflated with this view as the root and attached, so the lookups below search the new
        // children and must come after this call.
        LayoutInflater
                .from(context).inflate(R.layout.ap, this);
        container = findViewById(R.id.dao);
        iconView = findViewById(R.id.eoa);
        nameView = findViewById(R.id.eob);
    }

    public void setHeaderName(String name){
        // nameView is set by initViews, which both constructors reach, so this can be called any
        // time after construction.
        nameView.setText(name);
    }


    public SkinBasicIconImageView getView() {
        return iconView;
    }
}
