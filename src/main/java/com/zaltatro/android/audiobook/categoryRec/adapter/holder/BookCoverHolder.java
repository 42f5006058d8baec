/*
 * Binds a CategoryTagItem as a cover card: cover image, a title of up to two lines, a tag label
 * and a play count, with the title's bottom margin chosen by a flag. A tap is tracked by
 * DataCollector first. It is then passed to the BookItemData click listener if one exists, using
 * the itemData kept from the last bind.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.categoryRec.adapter.CategoryTagItem;
import com.zaltatro.android.audiobook.categoryRec.adapter.contract.BookItemData;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

public class BookCoverHolder extends AudioBookBaseViewHolder {

    public ImageView cover;
    public TextView title;
    public TextView subtitle;
    public TextView extraText;
    public ImageView badge;
    private BookTagMixLayout tagLayout;
    private BookItemData itemData;

    @Override
    public void bind(Object o, int i) {
        bindData((RadioItem) o, i);
    }

    public BookCoverHolder(View view, DelegateFragment delegateFragment2) {
        super(view, delegateFragment2);
        cover = (ImageView) findView(R.id.ao8);
        title = (TextView) findView(R.id.aov);
        subtitle = (TextView) findView(R.id.aoy);
        extraText = (TextView) findView(R.id.ckj);
        badge = (ImageView) findView(R.id.aob);
        tagLayout = (BookTagMixLayout) findView(R.id.gk6);
    }


    public void bindData(RadioItem item, int i) {
        super.bind(item, i);
        // The row must be a CategoryTagItem; its getData result is the BookItemData that every
        // later step reads.
        itemData = ((CategoryTagItem) item).getData();
        title.setMaxLines(2);
        title.setText(itemData.getTitle());
        AudiobookViewUtils.setBookTagLabel(itemData.getTagGroupId(), tagLayout);
        // The play count is written into extraText with an empty string as the extra text
        // argument.
        AudiobookViewUtils.setPlayCountText(itemData.getPlayCount(), "", extraText);

        String url = itemData.getCoverUrl();
        // A null cover URL becomes an empty string, so Glide is still called with the f3d
        // placeholder. A non-null URL is first resized through DisplayUtils with size value 3.
        String cover_url = url != null ? DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), url, 3, false) : "";
        com.bumptech.glide.Glide.with(fragment)
                .load(cover_url)
                .placeholder(R.drawable.f3d)
                .into(cover);

        // The whole row is the tap target, and it is set again on each bind.
        itemView.setOnClickListener(this);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // With flag 3 the title's bottom margin is 0 dp; without it, 20 dp is reserved below the
        // title. The margin is set on every bind, so a recycled card never keeps the previous
        // value.
        if (itemData.hasFlag(3)) {
            params.bottomMargin = DisplayUtils.dpToPx(0f);
        } else {
            params.bottomMargin = DisplayUtils.dpToPx(20f);
        }
        title.setLayoutParams(params);
    }

    public void handleClick(View view) {
        super.onClick(view);

        if (itemData != null && itemData.getClickListener() != null) {
            itemData.getClickListener().onClick(view);
        }
    }

    @Override
    public void onClick(View view) {
        // Tracking errors are swallowed so the click still reaches handleClick.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable ignored) {
        }
        handleClick(view);
    }
}
