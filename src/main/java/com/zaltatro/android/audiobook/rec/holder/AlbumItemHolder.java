/*
 * Binds one audiobook album row in a recommendation list. bind casts the item to
 * AudioBookAlbumItem, keeps it and its album bean in fields, and fills the title, intro, cover,
 * tag label, play count and episode count. A click goes through onClick, which records the click
 * for data collection, and then to onAlbumClick, which opens the album page and reports the
 * selection using the fields that bind stored, so bind has to run before any click.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.AudioBookAlbumItem;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.helper.AlbumLauncher;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.mainv2.navigation.NavClickUtils;
import com.zaltatro.android.audiobook.rec.PageEdgeUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

public class AlbumItemHolder extends AudioBookBaseViewHolder {

    private ImageView coverView;
    private TextView titleView;
    private TextView introView;
    private TextView playTimesView;
    private TextView audioTotalView;
    private BookTagMixLayout tagLayout;
    /**
     * Set by bind and read by onAlbumClick; both stay null until the first bind.
     */
    private AudioBookAlbumItem albumItem;
    private AudioBookAlbumBean album;

    public AlbumItemHolder(View itemView, final DelegateFragment fragment) {
        super(itemView, fragment);

        // View lookups happen once per holder; because the holder is reused for many items, bind
        // only changes what these views show.
        coverView = (ImageView) this.findView(R.id.gpl);
        titleView = (TextView) findView(R.id.gpt);
        introView = (TextView) findView(R.id.ixa);
        playTimesView = (TextView) findView(R.id.gpu);
        audioTotalView = (TextView) findView(R.id.emw);
        tagLayout = (BookTagMixLayout) findView(R.id.gk6);
    }

    @Override
    public void onClick(View v) {
        // Any failure in click tracking is swallowed, so it can never stop the album from opening.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onAlbumClick(v);
    }

    public void onAlbumClick(View v) {
        super.onClick(v);

        AlbumLauncher.openAudioBookAlbum(fragment, album);

        // Reports the raw item held inside the AudioBookAlbumItem rather than the album bean.
        NavClickUtils.clickSelected(albumItem.getItem(), fragment.getSourcePath());
    }

    @Override
    public void bind(RadioItem item, int position) {
        super.bind(item, position);

        // The cast assumes the adapter binds only AudioBookAlbumItem instances to this holder; any
        // other RadioItem subtype throws ClassCastException here.
        albumItem = (AudioBookAlbumItem) item;
        album = albumItem.getData();

        titleView.setText(album.getAlbum_name());
        introView.setText(album.getValidIntro());

        String sizableCover = album.getSizable_cover();
        // A null sizable cover becomes an empty string, so no sized URL is built from null.
        String cover = sizableCover == null ? "" : DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), sizableCover, 3, false);
        com.bumptech.glide.Glide.with(fragment).load(cover).placeholder(R.drawable.f3d).into(coverView);

        AudiobookViewUtils.setBookTagLabel(album.getSpecial_tag(), tagLayout);
        AudiobookViewUtils.setCountTextFromString(album.getPlay_times(), playTimesView);
        // Made visible on every bind so a recycled row always shows the episode count.
        audioTotalView.setVisibility(View.VISIBLE);
        AudiobookViewUtils.setEpisodeCountText(album.getAudio_total(), audioTotalView);

        // The holder itself is the listener, so item clicks reach onClick above.
        itemView.setOnClickListener(this);

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Both last-row albums and all other albums get a 0dp bottom margin here; the params are
        // written back afterward so the margin takes effect.
        if (PageEdgeUtils.isInLastRowAlbum(albumItem, 1)) {
            lp.bottomMargin = DisplayUtils.dpToPx(0f);
        } else {
            lp.bottomMargin = DisplayUtils.dpToPx(0f);
        }
        itemView.setLayoutParams(lp);
    }
}
