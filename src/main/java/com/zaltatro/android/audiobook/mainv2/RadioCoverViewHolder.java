/*
 * View holder that finds a cover image and a title text in its item view, and binds a RadioItem
 * only through the base class bind. The screen width is read once at construction and kept.
 */
package com.zaltatro.android.audiobook.mainv2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;

public class RadioCoverViewHolder extends AudioBookBaseViewHolder {
    private Context context;
    public ImageView coverImage;
    public TextView titleText;
    private int screenWidth;

    public RadioCoverViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        this.context = itemView.getContext();
        this.screenWidth = DisplayUtil.getScreenWidth(context);
        initHolder();
    }

    private void initHolder() {
        coverImage = (ImageView) findView(R.id.ao8);
        titleText = (TextView) findView(R.id.aov);
    }

    @Override
    public void bind(Object item, int position) {
        // Casts to RadioItem, so an item of another type throws ClassCastException.
        bindRadioItem((RadioItem) item, position);
    }

    public void bindRadioItem(RadioItem item, int position) {
        super.bind(item, position);
    }

    public ViewGroup getItemContainer() {
        // The item view must be a ViewGroup for this cast to succeed.
        return (ViewGroup) this.itemView;
    }
}
