/*
 * Binds a CategoryTagItem as a detail row: cover, title, optional description, play count and
 * episode count. The tag layout is hidden once in the constructor, yet bindData still passes it
 * the tag group id. Clicks are tracked first and then forwarded to the item's click listener when
 * one is present.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.categoryRec.adapter.CategoryTagItem;
import com.zaltatro.android.audiobook.categoryRec.adapter.contract.BookItemData;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.android.audiobook.widget.SkinSecondaryAlphaIconText;
import com.zaltatro.common.utils.DisplayUtils;

public class BookDetailHolder extends AudioBookBaseViewHolder {

    private ImageView cover;
    private TextView title;
    private TextView description;
    private TextView playCountText;
    private TextView countText;
    private BookTagMixLayout tagLayout;

    /**
     * Package-private and null until the first bind; handleClick reads the value left by the last
     * bindData.
     */
    BookItemData itemData;

    @Override
    public void bind(Object o, int i) {
        bindData((RadioItem) o, i);
    }

    public BookDetailHolder(View view, DelegateFragment delegateFragment2) {
        super(view, delegateFragment2);

        cover = (ImageView) findView(R.id.emo);
        title = (TextView) findView(R.id.ems);
        description = (TextView) findView(R.id.emt);
        playCountText = (TextView) findView(R.id.emv);
        tagLayout = (BookTagMixLayout) findView(R.id.gk6);
        countText = (TextView) findView(R.id.emw);
        // Nothing in this class shows the tag layout again. Both count views are then cast to
        // SkinSecondaryAlphaIconText to set their press alpha to 1.0, so their layout types must
        // match or the cast fails.
        tagLayout.setVisibility(View.GONE);
        ((SkinSecondaryAlphaIconText) playCountText).setPressAlpha(1.0f);
        ((SkinSecondaryAlphaIconText) countText).setPressAlpha(1.0f);
    }

    public void bindData(RadioItem item, int i) {
        super.bind(item, i);
        itemData = ((CategoryTagItem) item).getData();

        title.setText(itemData.getTitle());

        String url = itemData.getCoverUrl();
        // The cover is handled as on the cover card: a null URL becomes an empty string, and any
        // other URL is resized with size value 3.
        String cover_url = url != null ? DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), url, 3, false) : "";
        com.bumptech.glide.Glide.with(fragment)
                .load(cover_url)
                .placeholder(R.drawable.f3d)
                .into(cover);

        String descriptionText = itemData.getDescription();
        // A null or empty description is set to GONE so it takes no space. The else branch makes
        // it visible again, because a recycled holder may have hidden it on an earlier bind.
        if (TextUtils.isEmpty(descriptionText)) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(descriptionText);
        }

        AudiobookViewUtils.setBookTagLabel(itemData.getTagGroupId(), tagLayout);

        // The play count and the episode count go through different helpers, and the episode count
        // gets the 集 suffix appended.
        AudiobookViewUtils.setCountText(itemData.getPlayCount(), playCountText);
        countText.setText(AudioBookFormatter.formatCount(itemData.getEpisodeCount()) + "集");

        itemView.setOnClickListener(this);
    }

    public void handleClick(View view) {
        super.onClick(view);
        // These checks skip the call when nothing has been bound or the item has no listener.
        if (itemData != null) {
            if (itemData.getClickListener() != null) {
                itemData.getClickListener().onClick(view);
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable ignored) {
        }
        handleClick(view);
    }
}
