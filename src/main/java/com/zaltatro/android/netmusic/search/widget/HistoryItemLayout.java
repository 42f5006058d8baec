/*
 * Builds one search-history chip from a keyword: it inflates the row, shows the keyword in a
 * skin-colored text view with a faint rounded background, and adds a delete button. The keyword is
 * stored as the text view's tag, and the delete button's tag is a Pair of this row and the
 * keyword, so a shared click handler can tell which chip and which keyword were hit. refreshSkin
 * rebuilds the text color and both backgrounds after a skin change.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.common.utils.DisplayUtils;

public class HistoryItemLayout extends RelativeLayout{
    private SkinBasicTransText textView;
    private ImageButton deleteBtn;

    public HistoryItemLayout(Context context, String keyword){
        super(context);
        inflate(getContext(), R.layout.brs, this);
        textView = (SkinBasicTransText) findViewById(R.id.khu);
        deleteBtn = (ImageButton) findViewById(R.id.khv);

        textView.setPressTrans(true);
        textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        textView.setText(keyword);
        textView.setClickable(true);
        textView.setTag(keyword);
        setBackgroundKeepPadding(textView, getStrokeRoundCornerStatedDrawable());

        deleteBtn.setTag(new Pair<HistoryItemLayout, String>(this, keyword));
        deleteBtn.setContentDescription("删除");
        deleteBtn.setBackground(getDefaultStatedDrawable());
    }

    /**
     * Setting a background can replace a view's padding with the drawable's own, so the four
     * values are read first and written back afterwards.
     */
    private void setBackgroundKeepPadding(View view, Drawable background){
        int leftPadding = view.getPaddingLeft();
        int topPadding = view.getPaddingTop();
        int rightPadding = view.getPaddingRight();
        int bottomPadding = view.getPaddingBottom();

        view.setBackgroundDrawable(background);

        view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    /**
     * Returns one filled rounded rectangle with no stroke and no state list. The transparent color
     * is overwritten at once by the primary text color, and alpha 10 of 255 leaves about 4%
     * opacity.
     */
    private Drawable getStrokeRoundCornerStatedDrawable(){
        GradientDrawable tagShape = new GradientDrawable();
        tagShape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.o0));
        tagShape.setColor(Color.TRANSPARENT);
        tagShape.setColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        tagShape.setAlpha(10);
        return tagShape;
    }

    /**
     * Button backing with 14dp corners in the primary text color at alpha 38 of 255, about 15%
     * opacity.
     */
    private Drawable getDefaultStatedDrawable(){
        GradientDrawable md = new GradientDrawable();
        md.setGradientType(GradientDrawable.RECTANGLE);
        md.setCornerRadius(DisplayUtils.dpToPx(14f));
        md.setColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        md.setAlpha(38);
        return md;
    }

    /**
     * New drawables are built rather than recolored, so they pick up the skin's current colors.
     */
    public void refreshSkin(){
        textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        setBackgroundKeepPadding(textView, getStrokeRoundCornerStatedDrawable());
        deleteBtn.setBackground(getDefaultStatedDrawable());
    }

    public SkinBasicTransText getTextView(){
        return textView;
    }

    public ImageButton getDeleteBtn(){
        return deleteBtn;
    }
}
