/*
 * Shows one audiobook album as a grid cell. The bind method casts the row data to an album item,
 * fills the name, intro, tag mark and play count, loads the resized cover with Glide and makes the
 * whole cell clickable. A click is first passed to DataCollector, then opens the album and records
 * the selection with the fragment's source path. Clicks rely on the item and album fields that
 * bind sets, so bind must run before any click. The intro's bottom margin depends on whether the
 * cell sits in the last row of a three-column grid.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class RecAlbumHolder extends AudioBookBaseViewHolder {

    public ImageView cover;
    public ImageView badgeView;
    public TextView nameView;
    public TextView countView;
    public TextView playTimesView;
    public TextView introView;
    private BookTagMixLayout tagLayout;

    private AudioBookAlbumItem item;
    private AudioBookAlbumBean album;

    public RecAlbumHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);

        cover = (ImageView) findView(R.id.ao8);
        nameView = (TextView) findView(R.id.aov);
        introView = (TextView) findView(R.id.gr1);
        countView = (TextView) findView(R.id.aoy);
        playTimesView = (TextView) findView(R.id.ckj);
        badgeView = (ImageView) findView(R.id.aob);
        tagLayout = (BookTagMixLayout) findView(R.id.gk6);
    }

    @Override
    public void onClick(View view) {
        // A failure in click collection is swallowed, so it can never stop the album from opening.
        try {
            DataCollector.getInstance().onClick(view);
        } catch (Throwable e) {
        }
        onItemClick(view);
    }

    public void onItemClick(View view) {
        // Base click handling runs before the album opens.
        super.onClick(view);

        // 打开专辑
        AlbumLauncher.openAudioBookAlbum(fragment, album);

        NavClickUtils.clickSelected(item.getItem(), fragment.getSourcePath());
    }

    @Override
    public void bind(RadioItem data, int position) {
        super.bind(data, position);

        this.item = (AudioBookAlbumItem) data;
        album = item.getData();

        introView.setText(album.getValidIntro());
        nameView.setText(album.getAlbum_name());
        AudiobookViewUtils.setBookTagMark(album.getSpecial_tag(), tagLayout);

        AudiobookViewUtils.setCountTextFromString(album.getPlay_times(), playTimesView);

        String coverUrl = album.getSizable_cover();
        // A null cover URL is replaced by an empty string. Any other URL goes through
        // resizeImageUrl before Glide loads it, with the placeholder drawable shown meanwhile.
        if (coverUrl == null) {
            coverUrl = "";
        } else {
            coverUrl = DisplayUtils.resizeImageUrl(KGCommonApplication.getContext(), coverUrl, 3, false);
        }

        Glide.with(fragment)
                .load(coverUrl)
                .placeholder(R.drawable.f3d)
                .into(cover);

        // The listener is this holder and is set again on each bind. Because the holder is reused,
        // a click always acts on the latest bound album.
        itemView.setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams =   (RelativeLayout.LayoutParams) introView.getLayoutParams();
        // Cells in the last row of a three-column layout get 0dp under the intro, and all others
        // get 20dp.
        if (PageEdgeUtils.isInLastRowAlbum(item, 3)) {
            layoutParams.bottomMargin = DisplayUtils.dip2px(0.0F);
        } else {
            layoutParams.bottomMargin = DisplayUtils.dip2px(20.0F);
        }
        introView.setLayoutParams(layoutParams);
    }
}
