/*
 * Shows one audiobook album as a cell with a cover, name, tag mark and play count, like the plain
 * album cell but without an intro line. A click is passed to DataCollector, then opens the album
 * and records the selection with the fragment's source path. Items of view type 51 also get a long
 * press: it reports the album id and opens a dialog whose confirm button reports again and opens
 * the album. The name's line limits depend on the album's category, and its bottom margin depends
 * on whether the cell is in the last row of three columns.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.android.audiobook.AudioBookAlbumItem;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.helper.AlbumLauncher;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.helper.AudioBookTabNames;
import com.zaltatro.android.audiobook.mainv2.navigation.NavClickUtils;
import com.zaltatro.android.audiobook.rec.PageEdgeUtils;
import com.zaltatro.android.audiobook.widget.AlbumRecommendDialog;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RecSingleAlbumHolder extends AudioBookBaseViewHolder {

    public ImageView cover;
    public ImageView badgeView;
    public TextView nameView;
    public TextView countView;
    public TextView playTimesView;
    private BookTagMixLayout tagLayout;

    private AudioBookAlbumItem item;
    private AudioBookAlbumBean album;

    public RecSingleAlbumHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);

        cover = (ImageView) findView(R.id.ao8);
        nameView = (TextView) findView(R.id.aov);
        countView = (TextView) findView(R.id.aoy);
        playTimesView = (TextView) findView(R.id.ckj);
        badgeView = (ImageView) findView(R.id.aob);
        tagLayout = (BookTagMixLayout) findView(R.id.gk6);
    }

    @Override
    public void onClick(View view) {
        // Collection errors are swallowed so that the album still opens.
        try {
            DataCollector.getInstance().onClick(view);
        } catch (Throwable e) {
        }
        onItemClick(view);
    }

    public void onItemClick(View view) {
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
        // Daily recommend albums take exactly two lines, and all others take zero to two. Each
        // branch sets both limits, because setLines(2) fixes both the minimum and the maximum, and
        // a reused view would otherwise keep them.
        if (TextUtils.equals(AudioBookTabNames.dailyRecommend, album.getCategory_name())) {
            nameView.setLines(2);
        } else {
            nameView.setMinLines(0);
            nameView.setMaxLines(2);
        }
        nameView.setText(album.getAlbum_name());

        AudiobookViewUtils.setBookTagMark(album.getSpecial_tag(), tagLayout);
        AudiobookViewUtils.setCountTextFromString(album.getPlay_times(), playTimesView);

        String coverUrl = album.getSizable_cover();
        // A null cover URL becomes an empty string, and any other URL is resized before Glide
        // loads it.
        if (coverUrl == null) {
            coverUrl = "";
        } else {
            coverUrl = DisplayUtils.resizeImageUrl(KGCommonApplication.getContext(), coverUrl, 3, false);
        }

        Glide.with(fragment)
                .load(coverUrl)
                .placeholder(R.drawable.f3d)
                .into(cover);

        itemView.setOnClickListener(this);

        // Only view type 51 sets a long-press listener here.
        if (item.getViewType() == 51) {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        DataCollector.getInstance().onLongClick(v);
                    } catch (Throwable e) {
                    }
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return handleLongClick(v);
                }

                public boolean handleLongClick(View v) {
                    EasyTraceReporter.reportIvar1(EasyTraceKeys.ALBUM_LONG_CLICK,
                            String.valueOf(album.getAlbum_id()));

                    // Passes the holder's item field as it is at the moment of the press.
                    showMoreDialog(item);
                    return true;
                }
            });
        }


        RelativeLayout.LayoutParams layoutParams =   (RelativeLayout.LayoutParams) nameView.getLayoutParams();
        // Last-row cells of a three-column layout get 0dp under the name, and all others get 20dp.
        if (PageEdgeUtils.isInLastRowAlbum(item, 3)) {
            layoutParams.bottomMargin = DisplayUtils.dip2px(0.0F);
        } else {
            layoutParams.bottomMargin = DisplayUtils.dip2px(20.0F);
        }
        nameView.setLayoutParams(layoutParams);
    }

    /**
     * 长按弹出专辑对话框，确认后打开专辑
     */
    private void showMoreDialog(final AudioBookAlbumItem albumItem) {
        // A new dialog is built for each long press.
        AlbumRecommendDialog dialog = new AlbumRecommendDialog(fragment.getContext());
        dialog.bindAlbum(albumItem.getData())
                .setOnConfirmListener(new AlbumRecommendDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                        // The reported id comes from the holder's album field at confirm time,
                        // while the album opened comes from the item passed in.
                        EasyTraceReporter.reportIvar1(EasyTraceKeys.ALBUM_DIALOG_CONFIRM,
                                String.valueOf(album.getAlbum_id()));

                        AlbumLauncher.openAudioBookAlbum(fragment, albumItem.getData());
                    }
                })
                .show();
    }
}
