/*
 * Binds one SingerAlbum to a recycler row: the name as title, getPriority formatted by
 * CountFormatter as subtitle, the song count in a rank string, a cover loaded with Glide and the
 * album's special tags. The constructor looks up the views once and puts a placeholder on the
 * cover. refresh runs on each bind, casts its item and hands it to bindAlbum.
 */
package com.zaltatro.android.audiobook.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

public class SingerAlbumViewHolder extends KGRecyclerView.ViewHolder {
    private TextView title;
    private ImageView cover;
    private TextView subtitle;
    private TextView rankText;
    private RelativeLayout container;
    private DelegateFragment fragment;
    private BookTagMixLayout tagLayout;

    @Override
    public void refresh(Object item, int position) {
        bindAlbum((SingerAlbum) item, position);
    }

    public SingerAlbumViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        container = (RelativeLayout) itemView.findViewById(R.id.j84);
        container.setBackgroundDrawable(SkinManager2.getInstance().getBackgroundDrawable());
        title = (TextView) itemView.findViewById(R.id.gpt);
        cover = (ImageView) itemView.findViewById(com.tencent.talvarix.R.id.icon);
        // The cover shows the placeholder from creation, before any bind has run.
        cover.setImageResource(R.drawable.chp);
        subtitle = (TextView) itemView.findViewById(R.id.j87);
        rankText = (TextView) itemView.findViewById(R.id.j88);
        tagLayout = (BookTagMixLayout) itemView.findViewById(R.id.gk6);
    }

    public void bindAlbum(SingerAlbum album, int position) {
        super.refresh(album, position);
        title.setText(album.getAlbumName());
        subtitle.setText(CountFormatter.formatCount(album.getPriority()));
        rankText.setText(String.format(fragment.getString(com.zaltatro.common.R.string.kg_singer_program_rank_format), album.getSongCount()));
        // A null or empty image address leaves imageUrl empty, which sends the cover to the
        // placeholder branch without calling DisplayUtils.
        String imageUrl = TextUtils.isEmpty(album.getImgUrl()) ? "" : DisplayUtils.getImageUrl(fragment.getApplicationContext(), album.getImgUrl(), 2, false);
        cover.setTag(imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            // Glide.with(fragment) ties the load to the fragment's lifecycle, and the placeholder
            // stays until the image arrives.
            Glide.with(fragment)
                    .load(imageUrl)
                    .placeholder(R.drawable.chp)
                    .fitCenter()
                    .crossFade()
                    .into(cover);
        } else {
            // Rows are reused, so without this reset a recycled row would keep the previous
            // album's cover.
            cover.setImageResource(R.drawable.chp);
        }
        AudiobookViewUtils.setBookTagMark(album.getSpecial_tag(), tagLayout);
        // The container's tag is overwritten with the album on every bind.
        container.setTag(album);
    }
}
