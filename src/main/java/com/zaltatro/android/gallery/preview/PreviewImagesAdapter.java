/*
 * Backs the preview pager with one inflated page per MediaItem. Each page loads the item's local
 * file with Glide and shows a play button for videos that hands the path to an external video
 * viewer. The adapter keeps its own copy of the list, so later changes to the caller's list do not
 * change the page count.
 */
package com.zaltatro.android.gallery.preview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览适配器
 */
public class PreviewImagesAdapter extends PagerAdapter {

    private List<MediaItem> items = new ArrayList<>();
    private Context context;

    public PreviewImagesAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        // A null list leaves the adapter empty, with a count of zero.
        if(items != null) {
            setItems(items);
        }
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void setItems(List<MediaItem> items) {
        // The same list instance is ignored, because clearing it first would empty the source
        // before addAll could copy it.
        if (this.items == items) return;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final MediaItem item = getItem(position);

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.album_squaure_preview_item, container, false);

        ImageView coverImageView = (ImageView) view.findViewById(R.id.album_square_preview_cover);
        // Both branches skip the disk cache, so each page decodes the local file again. GIFs go
        // through a GlideDrawableImageViewTarget rather than straight into the ImageView.
        if (item.isGif()){
            Glide.with(context).load(new File(item.getPath())).diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideDrawableImageViewTarget(coverImageView));
        } else {
            Glide.with(context).load(new File(item.getPath())).diskCacheStrategy(DiskCacheStrategy.NONE).into(coverImageView);
        }
        ImageView playView = (ImageView) view.findViewById(R.id.album_square_preview_play);
        if (item.isVideo()) {
            playView.setVisibility(View.VISIBLE);
        } else {
            playView.setVisibility(View.GONE);
        }
        // The listener is attached on every page, but a tap can only happen when the play view is
        // visible, which is only for videos.
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                openVideo(v);
            }

            public void openVideo(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(item.getPath()), "video/*");
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showFailToast(context, "无法打开");
                }
            }
        });
        // The page view itself is added and returned, because isViewFromObject matches pages to
        // views by identity.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * 移除不再显示的页面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public MediaItem getItem(int position) {
        // There is no bounds check, so an out-of-range position throws from the list.
        return items.get(position);
    }
}
