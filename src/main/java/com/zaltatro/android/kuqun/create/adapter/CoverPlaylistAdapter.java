/*
 * Concrete PlaylistGroupAdapter that shows both groups with dividers and loads covers through
 * Glide, center-cropped then rounded. The playlist whose name matches the my-fav string resource
 * gets an empty load with favDefaultCover as placeholder. Other playlists load a sized cover URL
 * when one exists, else an empty load with playlistDefaultCover. Transformations and placeholders
 * are built once in the constructor and shared by every row.
 */
package com.zaltatro.android.kuqun.create.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.glide.RoundedCornersTransformation;

/**
 * 显示圆角封面的分组歌单列表
 */
public class CoverPlaylistAdapter extends PlaylistGroupAdapter {
    private BitmapTransformation centerCrop;
    private BitmapTransformation roundedCorners;
    private Drawable favDefaultCover;
    private Drawable playlistDefaultCover;

  
	public CoverPlaylistAdapter(Fragment fragment) {
		super(fragment);

        // The same 3dp value goes to RoundedCornersTransformation and to both default covers, so
        // placeholders and loaded covers get the same value.
        int padding = DisplayUtil.dpToPx(fragment.getActivity(), 3.0f);
        // The fragment must be attached here, since each object below is built from getActivity().
        centerCrop = new CenterCrop(fragment.getActivity());
        roundedCorners = new RoundedCornersTransformation(fragment.getActivity(), padding, padding);
        favDefaultCover = KuqunUtils.createRoundedDrawable(fragment.getActivity(),
                R.drawable.kg_ucenter_my_fav_list_default_icon, padding);
        playlistDefaultCover = KuqunUtils.createRoundedDrawable(fragment.getActivity(),
                R.drawable.kg_ucenter_playlist_default_icon_without_song, padding);
    }

    @Override
    protected boolean showDividers() {
        // true makes the base class append the favorited group after the created one.
        return true;
    }

    // 设置条目的可见性
    @Override
    protected void setItemVisibility(View view, int location, int position) {
        // location is createdCount while the created group is open, else 0. With 3 created
        // playlists, rows 0 to 3 are the header and items, so the last created item at row 3 loses
        // its divider unless it is the last row. When collapsed, 0 matches only a header row, so
        // every item keeps its divider.
        if (position == getCount() - 1 || position != location) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindExtra(View view, int position) {
    }

    // 加载图片
    @Override
    protected void loadCover(Fragment fragment, ImageView imageView, Playlist playlist) {
        // "我喜欢"歌单使用默认封面
        if (imageView.getContext()
                .getString(R.string.kg_navigation_my_fav)
                .equals(playlist.getListName())) {
            Glide
                    .with(fragment)
                    .load("")
                    .transform(new BitmapTransformation[] { centerCrop, roundedCorners })
                    .placeholder(favDefaultCover)
                    .into(imageView);
        } else {
            // The 76 variant only decides whether a cover exists; the loaded address is the -1
            // template with {size} filled in.
            if (!TextUtils.isEmpty(playlist.getUrl(76))) {
                // 按地址类型选择封面尺寸
                String url = playlist.getUrl(0).contains("soft/collection")
                        ? playlist.getUrl(-1).replace("{size}", "93")
                        : playlist.getUrl(-1).replace("{size}", "150");

                // An empty template falls back to the 76 variant as is.
                if (TextUtils.isEmpty(url)) {
                    url = playlist.getUrl(76);
                }

                imageView.setTag(url);

                Glide
                        .with(fragment)
                        .load(url)
                        .transform(new BitmapTransformation[] { centerCrop, roundedCorners })
                        .placeholder(playlistDefaultCover)
                        .into(imageView);
            } else {
                Glide
                        .with(fragment)
                        .load("")
                        .transform(new BitmapTransformation[] { centerCrop, roundedCorners })
                        .placeholder(playlistDefaultCover)
                        .into(imageView);
            }
        }
    }
  
}
