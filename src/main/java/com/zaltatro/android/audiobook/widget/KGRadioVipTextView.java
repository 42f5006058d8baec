/*
 * A tab text view styled from its selected state and from the entry of tabFlags at selectedIndex.
 * An entry equal to 1 gives colour a59 whether or not the tab is selected. Otherwise the text is
 * primary-coloured when selected and secondary when not. Selected tabs are also fake-bold, and
 * when drawTabBg is set they get a rounded LINE-coloured background.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

import java.util.List;

public class KGRadioVipTextView extends TextView implements SkinAware {
    public KGRadioVipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDimens();
    }

    public KGRadioVipTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadDimens();
    }

    private boolean selected = false;

    private boolean drawTabBg = true;
     List<Integer> tabFlags;
     private int selectedIndex;
    private int cornerRadius = 0;

    private void loadDimens() {
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.a6d);
    }

    public void setTabData(List<Integer> tabFlags,boolean isSelected,int selectedIndex) {
        selected = isSelected;
        this.selectedIndex = selectedIndex;
        // The list is kept by reference and read again on every later updateSkin.
        this.tabFlags = tabFlags;
        updateSkin();
        invalidate();
    }

    /**
     * Does not reapply the style. The change shows at the next setTabData or updateSkin.
     */
    public void setDrawTabBg(boolean is) {
        drawTabBg = is;
    }

    @Override
    public void updateSkin() {
        // Cleared first, so unselected tabs, and selected tabs with drawTabBg false, end up with
        // no background.
        setBackgroundDrawable(null);
        if (selected) {
            getPaint().setFakeBoldText(true);
            // selectedIndex must lie in 0..size-1, and the entry must not be null, which would
            // fail on unboxing. Example: flags [0, 1] with selectedIndex 1 gives colour a59.
            if(tabFlags !=null && tabFlags.size()>0 && tabFlags.get(selectedIndex) == 1){
                int color = getResources().getColor(R.color.a59);
                setTextColor(color);
            }else {
                setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            }
            if (drawTabBg) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
                // Integer division, so a 9px dimension gives a 4px radius.
                gd.setCornerRadius(cornerRadius / 2);
                setBackgroundDrawable(gd);
            }
        } else {
            if(tabFlags !=null && tabFlags.size()>0 && tabFlags.get(selectedIndex) == 1){
                int color = getResources().getColor(R.color.a59);
                setTextColor(color);
            }else {
                setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            }
            getPaint().setFakeBoldText(false);
        }

    }
}
