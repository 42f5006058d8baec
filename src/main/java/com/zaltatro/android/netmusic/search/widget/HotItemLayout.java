/*
 * Builds one hot-search chip from a SearchHotBean and its list position: it inflates the layout,
 * shows the keyword, colors it by the bean's hot level and gives the container a faint rounded
 * background. The whole view's tag is a Pair of index and bean, and refreshSkin reads it back to
 * recolor the text after a skin change. setSearchHotIvVisible shows or hides the hot icon and
 * changes the text's width limit to match.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.netmusic.search.hintword.SearchHotBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

public class HotItemLayout extends LinearLayout {
    private LinearLayout container;
    private TextView keywordView;
    private ImageView hotIcon;

    public HotItemLayout(Context context, SearchHotBean keywordBean, int index){
        super(context);
        inflate(getContext(), R.layout.brt, this);
        container = (LinearLayout) findViewById(R.id.khw);
        keywordView = (TextView) findViewById(R.id.khy);
        hotIcon = (ImageView) findViewById(R.id.khx);
        keywordView.setText(keywordBean.getKeyword());

        // refreshSkin reads this tag back as a Pair of index and bean.
        setTag(new Pair<Integer, SearchHotBean>(index, keywordBean));

        setHotTextColor(keywordBean.getHot());

        setBackgroundKeepPadding(container, getStrokeRoundCornerStatedDrawable());
    }

    public void setSearchHotIvVisible(boolean visible){
        if (visible){
            // The icon's room comes out of the text width: 131dp without the icon, 117dp with it,
            // 14dp apart, plus a 4dp gap before the text.
            LayoutParams params = (LayoutParams) keywordView.getLayoutParams();
            params.leftMargin = DisplayUtils.dpToPx(4f);
            keywordView.setLayoutParams(params);

            hotIcon.setVisibility(View.VISIBLE);
            keywordView.setMaxWidth(DisplayUtils.dpToPx(117f));
        } else {
            keywordView.setMaxWidth(DisplayUtils.dpToPx(131f));
            hotIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Levels 1 to 3 map to fixed colors that do not follow the skin. Any other value, zero or
     * negative included, uses the skin's secondary text color.
     */
    private void setHotTextColor(int hot){
        int color;
        switch (hot){
            case 1:
                color = Color.parseColor("#FDAE00");
                break;
            case 2:
                color = Color.parseColor("#FD7202");
                break;
            case 3:
                color = Color.parseColor("#E70200");
                break;
            default:
                color = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
                break;
        }
        keywordView.setTextColor(color);
    }

    private void setBackgroundKeepPadding(View view, Drawable background){
        int leftPadding = view.getPaddingLeft();
        int topPadding = view.getPaddingTop();
        int rightPadding = view.getPaddingRight();
        int bottomPadding = view.getPaddingBottom();

        view.setBackgroundDrawable(background);

        view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    /**
     * Filled rounded rectangle with 16dp corners in the primary text color at alpha 10 of 255. The
     * transparent color set first is replaced right away.
     */
    private Drawable getStrokeRoundCornerStatedDrawable(){
        GradientDrawable tagShape = new GradientDrawable();
        tagShape.setCornerRadius(DisplayUtils.dpToPx(16f));
        tagShape.setColor(Color.TRANSPARENT);
        tagShape.setColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        tagShape.setAlpha(10);
        return tagShape;
    }

    public void refreshSkin(){
        Pair<Integer, SearchHotBean> viewItem = (Pair<Integer, SearchHotBean>) getTag();
        // A null tag or a null bean skips only the text recolor; the background is rebuilt in
        // every case.
        if (viewItem != null){
            SearchHotBean keywordBean = viewItem.second;
            if (keywordBean != null){
                setHotTextColor(keywordBean.getHot());
            }
        }

        setBackgroundKeepPadding(container, getStrokeRoundCornerStatedDrawable());
    }
}
