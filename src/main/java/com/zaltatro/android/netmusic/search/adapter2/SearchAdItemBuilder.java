/*
 * Fills an ad row of the search list from a SongMeta. When no view is passed in, it inflates the
 * layout and keeps the child views in a holder stored as the view's tag; recycled views get the
 * holder back from that tag. After a null check it loads the cover image and rewrites the color
 * number embedded in the title HTML to the current headline color. It then sets both side texts
 * and shows the tag strip only when both of them are non-empty.
 */
package com.zaltatro.android.netmusic.search.adapter2;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.framework.netmusic.entity.SongMeta;

public class SearchAdItemBuilder {
    private DelegateFragment fragment;

    public SearchAdItemBuilder(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public View bindView(View convertView, SongMeta songMeta) {
        final AdItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.buu, null);
            holder = new AdItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AdItemViewHolder) convertView.getTag();
        }
        // A null meta still returns the view, so a recycled row keeps whatever the previous item
        // put into it.
        if (songMeta == null) {
            return convertView;
        }
        Glide.with(fragment).load(songMeta.getTitle()).placeholder(R.drawable.d3l).into(holder.cover);
        int newColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        // getLevel() is used as the color number already written into the title HTML. Each
        // occurrence of its decimal text is swapped for the skin's headline color. For example,
        // level 123 and skin color 456 turn every "123" into "456". replaceAll reads its first
        // argument as a regex.
        int oldColor = songMeta.getLevel();
        String title = songMeta.getContent().toString();
        if (newColor != oldColor) {
            title = title.replaceAll(String.valueOf(oldColor), String.valueOf(newColor));
        }
        holder.title.setText(Html.fromHtml(title));
        // Both texts are still set below even when hidden; the container disappears if either one
        // is empty.
        if (TextUtils.isEmpty(songMeta.getSinger()) || TextUtils.isEmpty(songMeta.getCover())) {
            holder.tagContainer.setVisibility(View.GONE);
        } else {
            holder.tagContainer.setVisibility(View.VISIBLE);
        }
        holder.subtitle.setText(songMeta.getSinger());
        holder.extraText.setText(songMeta.getCover());

        return convertView;
    }

    private class AdItemViewHolder {
        ImageView cover;
        TextView title;
        TextView subtitle;
        View tagContainer;
        TextView extraText;

        public AdItemViewHolder(View convertView) {
            cover = (ImageView) convertView.findViewById(R.id.kmr);
            title = (TextView) convertView.findViewById(R.id.kms);
            subtitle = (TextView) convertView.findViewById(R.id.kmt);
            tagContainer = convertView.findViewById(R.id.kmu);
            extraText = (TextView) convertView.findViewById(R.id.kmv);
        }
    }
}
