/*
 * Composite song row built entirely in code: a TagSongItem, a thin divider line, and a collapse
 * bar holding a tinted icon and the label "收起更多版本". The bar starts GONE, so it takes no space
 * until a caller shows it through getHideMoreLayout. Colors come from SkinManager2 when the
 * children are built. updateSkin reads them again so the divider, icon tint and label follow a
 * skin change. Getters hand out the children for callers to configure.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.pressedLayout.KGRressedBlackTransLinearLayout;

public class TagSongItemLayout extends LinearLayout implements SkinAware {

    private TagSongItem songItem;
    private View divider;
    private LinearLayout hideMoreLayout;
    private TextView hideContentView;
    private ImageButton collapseIcon;


    /**
     * Only this attrs constructor exists, so the view is made by XML inflation or with an explicit
     * attribute set.
     */
    public TagSongItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        songItem = new TagSongItem(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A minimum height taken from the three-line search item dimension keeps the row from
        // shrinking below that when its content is shorter.
        songItem.setMinimumHeight((int) getResources().getDimension(R.dimen.search_list_three_item_height));
        addView(songItem, layoutParams);

        // The divider is 0.5 dp tall, converted to whole pixels, and indented by the checkbox root
        // width so it starts after that left column.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPxSize(getContext(), 0.5f));
        layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.kg_song_item_icon_checkbox_root_width);
        divider = new View(getContext());
        divider.setBackgroundColor(Color.TRANSPARENT);
        divider.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
        addView(divider, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources()
                .getDimension(R.dimen.kg_result_list_item_more_song_height));
        layoutParams.gravity = Gravity.CENTER;
        hideMoreLayout = new KGRressedBlackTransLinearLayout(getContext());
        hideMoreLayout.setGravity(Gravity.CENTER);
        hideMoreLayout.setOrientation(HORIZONTAL);
        hideMoreLayout.setVisibility(GONE);
        addView(hideMoreLayout, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        collapseIcon = new ImageButton(getContext());
        // The icon's background is a color resource, while the icon itself is tinted by a color
        // filter with the BASIC_WIDGET skin color.
        collapseIcon.setBackgroundResource(com.zaltatro.android.remix.R.color.a44);
        collapseIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        collapseIcon.setImageResource(com.zaltatro.android.remix.R.drawable.elb);
        hideMoreLayout.addView(collapseIcon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hideContentView = new TextView(getContext());
        // A 6 dp gap separates the icon from the label.
        layoutParams.leftMargin = DisplayUtil.dpToPxSize(getContext(), 6.0f);
        layoutParams.gravity = Gravity.CENTER;
        hideContentView.setText("收起更多版本");
        // The unit is pixels because getDimension already returns a pixel value; using sp here
        // would apply scaling twice.
        hideContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.zaltatro.android.remix.R.dimen.ep));
        hideContentView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        hideMoreLayout.addView(hideContentView, layoutParams);
    }


    @Override
    public void updateSkin() {
        // Re-reads the three skin colors used at construction; the song item itself is not
        // recolored here.
        if (collapseIcon != null) {
            collapseIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        }
        if (hideContentView != null) {
            hideContentView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        }
        if (divider != null) {
            divider.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
        }

    }

    public LinearLayout getHideMoreLayout() {
        return hideMoreLayout;
    }

    public View getDivider() {
        return divider;
    }

    public TagSongItem getSongItem() {
        return songItem;
    }

    public TextView getHideContentView() {
        return hideContentView;
    }
}
