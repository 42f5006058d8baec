/*
 * Grid adapter built on ImageAddAdapter that sizes three columns from the screen width and
 * restyles the base class's type 0 cell as type 2. A type 2 cell shows only its lae child, with a
 * rounded background in the skin's BOLD_LINE colour, and takes clickListener. Every other cell
 * hides lae and falls back to the base binding.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.ImageAddAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

public class DynamicGridAdapter extends ImageAddAdapter {
    public DynamicGridAdapter(Context context, View.OnClickListener clickListener, View.OnClickListener removeListener) {
        super(context, clickListener, removeListener);
        // Two 15dp spans and two 7.5dp spans are subtracted from the screen width, and the
        // remainder is split evenly over three columns.
        columnWidth = (DisplayUtil.getScreenWidth(context) - DisplayUtils.dip2px(15.0f) * 2 - DisplayUtils.dip2px(7.5f) * 2) / 3;
    }
    @Override
    public int getViewType(int position) {
        int type = super.getViewType(position);
        // Type 0 is remapped to 2 so that bindView can single these cells out; every other type
        // passes through unchanged.
        return type == 0 ? 2 : type;
    }
    @Override
    public View bindView(int position, View convertView) {
        int type = getViewType(position);
        if (type == 2) {
            // This branch requires convertView to be a ViewGroup; any other view makes the cast
            // throw.
            ViewGroup viewGroup = (ViewGroup) convertView;
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                View view = viewGroup.getChildAt(i);
                if (view.getId() == R.id.lae) {
                    view.setVisibility(View.VISIBLE);
                    // A new drawable is built on each bind, so the skin colour is read at bind
                    // time.
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
                    drawable.setCornerRadius(DisplayUtils.dip2px(8.0f));
                    view.setBackground(drawable);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
            convertView.setOnClickListener(clickListener);
            return convertView;
        } else {
            // Every cell inflated from getLayoutId contains lae, so non-type-2 cells hide it
            // before the base class binds them.
            convertView.findViewById(R.id.lae).setVisibility(View.GONE);
            return super.bindView(position, convertView);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.c3t;
    }
}
