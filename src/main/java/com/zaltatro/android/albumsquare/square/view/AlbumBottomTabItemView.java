/*
 * A bottom-bar tab made of an icon and a title, both taken from XML attributes. The constructor
 * reads the attributes before inflating, so initViews can apply the icon and title right away.
 * setChecked switches the icon tint and the text color between the main color and fixed colors.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class AlbumBottomTabItemView extends RelativeLayout {

    private int iconResId;
    private String title;
    private ImageView icon;
    private TextView titleView;
    private ColorFilter selectedFilter;
    private ColorFilter normalFilter;

    public AlbumBottomTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews();
    }

    /**
     * Index 1 holds the icon, which falls back to comm_bottom_bar_ting_def when unset. Index 0
     * holds the title, which is null when unset. Both are read before recycle, because the
     * TypedArray must not be used after it.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.zaltatro.android.remix.Styleable.AlbumBottomTabItemView);
        iconResId = typedArray.getResourceId(1,
            com.zaltatro.common.R.drawable.comm_bottom_bar_ting_def);
        title = typedArray.getString(0);
        typedArray.recycle();
    }

    /**
     * Both color filters are built once here, so setChecked only swaps them. initViews must run
     * after readAttributes, because it applies iconResId and title.
     */
    private void initViews() {
        inflate(getContext(), com.zaltatro.android.remix.R.layout.bl, this);
        selectedFilter = SkinManager2.createColorFilter(getContext().getResources().getColor(com.zaltatro.common.R.color.album_square_main_color));
        normalFilter = SkinManager2.createColorFilter(Color.parseColor("#E9EDF2"));
        icon = (ImageView) findViewById(com.zaltatro.android.remix.R.id.erj);
        titleView = (TextView) findViewById(com.zaltatro.android.remix.R.id.erk);
        icon.setImageResource(iconResId);
        titleView.setText(title);
    }

    /**
     * The icon reuses the filters from initViews, while the text color looks up the main color
     * resource again on each call.
     */
    public void setChecked(boolean checked) {
        icon.setColorFilter(checked ? selectedFilter : normalFilter);
        titleView.setTextColor(checked ?
            getContext().getResources().getColor(com.zaltatro.common.R.color.album_square_main_color)
            :
            Color.parseColor("#888888"));
    }
}
