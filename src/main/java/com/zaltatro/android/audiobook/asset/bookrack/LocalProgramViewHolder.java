/*
 * Shows one local program row. bindData takes the program out of its LocalProgramItem, sets the
 * title and tag badge, loads a sized cover with a placeholder, and makes the row clickable. A
 * click is recorded and then opens the last bound program through the navigator, using the
 * fragment.
 */
package com.zaltatro.android.audiobook.asset.bookrack;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * Declared over BookItem, but bindData casts each item to LocalProgramItem, so only those may be
 * bound here.
 */
public class LocalProgramViewHolder extends BaseBookViewHolder<BookItem> implements View.OnClickListener {

    public ImageView coverImage;
    public TextView titleView;
    private BookTagMixLayout tagLayout;

    /**
     * Set in bindData and read by openProgram, so a click before any bind passes null.
     */
    private LocalProgram program;

    public LocalProgramViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        coverImage = findView(R.id.ao8);
        titleView = findView(R.id.aov);
        tagLayout = findView(R.id.gk6);
    }

    public void openProgram(View v) {
        AudioBookNavigator.openLocalProgram(fragment, program);
    }

    @Override
    public void bindData(BookItem data, int position) {
        super.bindData(data, position);
        program = ((LocalProgramItem) data).getProgram();
        titleView.setText(program.getName());
        AudiobookViewUtils.setBookTagBadge(program.getSpecial_tag(), tagLayout);

        String cover = DisplayUtils.getSizedImageUrl(fragment.getContext(), program.getImgUrl(), 3, false);
        // Glide.with(fragment) ties the image request to the fragment's lifecycle.
        com.bumptech.glide.Glide.with(fragment)
                .load(cover)
                .placeholder(R.drawable.f3d)
                .into(coverImage);

        // The listener is set again on every bind; a reused holder opens whichever program was
        // bound last.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {

        }
        openProgram(v);
    }
}
