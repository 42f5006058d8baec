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

/**
 * A row of the search results, as TagSongItemLayout is a tagged song's: the song row, a divider,
 * then the row that folds the song's other versions away again, hidden until they are shown.
 */
public class SearchParentLayout extends LinearLayout implements SkinAware {

    private SearchSongItem songItem;
    private View divider;
    private LinearLayout hideMoreLayout;
    private TextView hideContentView;
    private ImageButton collapseIcon;

    public SearchParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        songItem = new SearchSongItem(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(songItem, layoutParams);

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
        collapseIcon.setBackgroundResource(com.zaltatro.android.remix.R.color.a44);
        collapseIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        collapseIcon.setImageResource(com.zaltatro.android.remix.R.drawable.elb);
        hideMoreLayout.addView(collapseIcon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayUtil.dpToPxSize(getContext(), 6.0f);
        layoutParams.gravity = Gravity.CENTER;
        hideContentView = new TextView(getContext());
        hideContentView.setText("收起更多版本");
        hideContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.zaltatro.android.remix.R.dimen.ep));
        hideContentView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        hideMoreLayout.addView(hideContentView, layoutParams);
    }

    @Override
    public void updateSkin() {
        collapseIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        hideContentView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        divider.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
    }

    public SearchSongItem getSongItem() {
        return songItem;
    }

    public LinearLayout getHideMoreLayout() {
        return hideMoreLayout;
    }

    public TextView getHideContentView() {
        return hideContentView;
    }
}
