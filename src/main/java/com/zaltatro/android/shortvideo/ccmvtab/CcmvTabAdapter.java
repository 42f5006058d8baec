/*
 * Feeds a two-column RecyclerView grid of recommendation items and picks one of two card layouts
 * for each item. getItemViewType sorts each item into an MV card (type 0, also the fallback) or an
 * H5 card (type 1), and onCreateViewHolder builds the matching holder with the cell size the
 * constructor computed once from the screen width. Each holder's bind casts the item, fills its
 * views, then loads the cover bitmap with Glide. The cover URL is kept as the ImageView tag so
 * that a recycled holder rebound to the same image skips a new request. addData appends later
 * pages to the inherited dataList.
 */
package com.zaltatro.android.shortvideo.ccmvtab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.util.FsStatUtil;
import com.zaltatro.shortvideorecord.base.adapter.AbsRecyclerAdapter;
import com.zaltatro.shortvideorecord.base.adapter.BaseRecyclerAdapter;

import java.util.List;

public class CcmvTabAdapter extends BaseRecyclerAdapter {

    /**
     * Held for the adapter's lifetime; it is used to inflate every card and to measure the screen
     * once.
     */
    private Context context;
    private int itemWidth;
    private int itemHeight;

    public CcmvTabAdapter(Context context) {
        this.context = context;
        // Two columns share the screen width minus 22dp; e.g. a 1080px-wide screen at density 3
        // gives (1080 - 66) / 2 = 507px per cell.
        itemWidth = (DisplayUtil.getScreenWidth(this.context) - DisplayUtil.dip2px(this.context, 22f)) / 2;
        // Height follows from a fixed width-to-height ratio of 0.632, so a 507px cell is (int)
        // (507 / 0.632) = 802px tall.
        itemHeight = (int) (itemWidth / 0.632f);
    }

    @Override
    public void addData(List list) {
        // Null or empty pages are ignored, so no zero-length insert is notified.
        if (list != null && list.size() > 0) {
            // The old size is where the inserted range starts, so only the appended rows are bound
            // instead of the whole list being refreshed.
            int pos = dataList.size();
            dataList.addAll(list);
            notifyItemRangeInserted(pos, list.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every element of dataList must be an SvCCMVItemData, or this cast throws.
        SvKanCCMVTabRecEntity.SvCCMVItemData item = (SvKanCCMVTabRecEntity.SvCCMVItemData) getItem(position);
        // Null items, MV items and items of any other kind all map to 0; only an item that is H5
        // and not MV gets 1, because isMvType is checked first.
        if (item == null) {
            return 0;
        }

        if (item.isMvType()) {
            return 0;
        }

        if (item.isH5Type()) {
            return 1;
        }

        return 0;
    }

    @Override
    public BaseItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder stays null only for a view type other than 0 or 1, and getItemViewType
        // returns nothing else.
        BaseItemHolder holder = null;
        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.cjj, parent, false);
            holder = new MvItemHolder(v, itemWidth, itemHeight);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.cji, parent, false);
            holder = new H5ItemHolder(v, itemWidth, itemHeight);
        }
        return holder;
    }

    static abstract class BaseItemHolder extends AbsRecyclerAdapter.BaseRecyclerHolder<SvKanCCMVTabRecEntity.SvCCMVItemData> {

        protected int itemWidth;
        protected int itemHeight;

        /**
         * Sizes are copied only when positive, so a zero or negative value leaves the field at 0;
         * both holders read that 0 as "don't override Glide's size".
         */
        public BaseItemHolder(View itemView, int itemWidth, int itemHeight) {
            super(itemView);
            if (itemWidth > 0) {
                this.itemWidth = itemWidth;
            }
            if (itemHeight > 0) {
                this.itemHeight = itemHeight;
            }
        }
    }

    static class MvItemHolder extends BaseItemHolder {

        SVShadowRoundRelativeLayout container;
        ImageView cover;
        TextView tagView;
        TextView songView;
        TextView singerView;
        TextView likesView;
        int coverWidth;
        int coverHeight;

        public MvItemHolder(View itemView, int itemWidth, int itemHeight) {
            super(itemView, itemWidth, itemHeight);
            container = itemView.findViewById(R.id.m_7);
            cover = itemView.findViewById(R.id.m_8);
            tagView = itemView.findViewById(R.id.m__);
            songView = itemView.findViewById(R.id.cht);
            singerView = itemView.findViewById(R.id.m_a);
            likesView = itemView.findViewById(R.id.m_b);
            // These feed Glide's override below and are 0 when the adapter passed a non-positive
            // size.
            coverWidth = this.itemWidth;
            coverHeight = this.itemHeight;

            // Fixing the cover box to the full cell at creation gives every MV card the same cover
            // size, whatever the bitmap's shape.
            ViewGroup.LayoutParams param = cover.getLayoutParams();
            if (param != null) {
                if (itemWidth > 0) {
                    param.width = itemWidth;
                }
                if (itemHeight > 0) {
                    param.height = itemHeight;
                }
            }
        }

        @Override
        public void bind(Object o) {
            bindData((SvKanCCMVTabRecEntity.SvCCMVItemData) o);
        }

        public void bindData(SvKanCCMVTabRecEntity.SvCCMVItemData entity) {
            if (entity == null) {
                return;
            }

            // The badge appears only for a non-empty tag. Three known tag texts each get their own
            // background and any other text shares a default. GONE both frees the space and clears
            // a badge left over from this holder's previous item.
            if (!TextUtils.isEmpty(entity.tag)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(entity.tag);
                switch (entity.tag) {
                    case "热门":
                        tagView.setBackgroundResource(R.drawable.at2);
                        break;
                    case "最新":
                        tagView.setBackgroundResource(R.drawable.at3);
                        break;
                    case "飙升":
                        tagView.setBackgroundResource(R.drawable.at6);
                        break;
                    default:
                        tagView.setBackgroundResource(R.drawable.at4);
                        break;
                }
            } else {
                tagView.setVisibility(View.GONE);
            }

            singerView.setText(entity.singer);
            songView.setText(entity.song);
            // The formatted count gets a fixed suffix before it is shown.
            String likes = com.zaltatro.fanxing.core.util.NumberUtils.formatCount(entity.likes);
            likesView.setText(likes + "赞");

            // The tag holds the URL last requested for this view, so equal URLs skip reloading.
            // TextUtils.equals treats two nulls as equal, so a null cover on a fresh holder starts
            // no load.
            Object curTag = cover.getTag();
            if (!TextUtils.equals((String) curTag, entity.cover)) {
                // Clearing first cancels a pending load for the previous item, so a late bitmap
                // can't land on this recycled view.
                Glide.clear(cover);
                cover.setTag(entity.cover);
                // The size is overridden only when both sides are positive; otherwise Glide
                // measures the ImageView itself.
                boolean setSize = coverWidth > 0 && coverHeight > 0;

                BitmapRequestBuilder glide = Glide.with(cover.getContext())
                        .load(entity.cover)
                        .asBitmap()
                        .placeholder(com.zaltatro.common.R.drawable.fx_listen_short_video_default_img);
                if (setSize) {
                    glide.override(coverWidth, coverHeight);
                }
                glide.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(cover) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(bitmap, glideAnimation);
                    }

                    // Dropping the tag when a load is cleared or fails lets the next bind of the
                    // same URL retry instead of being skipped.
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                        super.onLoadCleared(drawable);
                        cover.setTag(null);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        cover.setTag(null);
                    }
                });
            }
        }
    }

    static class H5ItemHolder extends BaseItemHolder {

        SVShadowRoundRelativeLayout container;
        ImageView cover;
        TextView title;

        public H5ItemHolder(View itemView, int itemWidth, int itemHeight) {
            super(itemView, itemWidth, itemHeight);
            container = itemView.findViewById(R.id.m_7);
            // Its background is removed here; the MV card leaves the same container as the layout
            // sets it.
            container.setBackground(null);
            cover = itemView.findViewById(R.id.m_8);
            // FIT_XY stretches the bitmap to the box. Once the box height is set from the bitmap's
            // own ratio, the stretch keeps the proportions.
            cover.setScaleType(ImageView.ScaleType.FIT_XY);
            title = itemView.findViewById(R.id.m_9);

            // setCompoundDrawables draws nothing without bounds, so the drawable is given 4x6 dp
            // and placed right of the title with 2dp padding.
            Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.bqy);
            drawable.setBounds(0, 0, DisplayUtils.dp2px(4), DisplayUtils.dp2px(6));
            title.setCompoundDrawablePadding(DisplayUtils.dp2px(2));
            title.setCompoundDrawables(null, null, drawable, null);

            // Only the width is fixed; the height stays as the layout declares until a bitmap
            // arrives.
            ViewGroup.LayoutParams param = cover.getLayoutParams();
            if (param != null && itemWidth > 0) {
                param.width = itemWidth;
            }
        }

        @Override
        public void bind(Object o) {
            bindData((SvKanCCMVTabRecEntity.SvCCMVItemData) o);
        }

        public void bindData(SvKanCCMVTabRecEntity.SvCCMVItemData entity) {
            if (entity == null) {
                return;
            }

            // It is captured as final so the Glide callback can resize this same cover box.
            final ViewGroup.LayoutParams param = cover.getLayoutParams();
            if (param != null) {
                if (entity.height > 0) {
                }
            }
            title.setText(entity.title2);

            Object curTag = cover.getTag();
            if (!TextUtils.equals((String) curTag, entity.cover)) {
                Glide.clear(cover);
                cover.setTag(entity.cover);
                // Unlike the MV card, this override reads the base fields directly, which are 0
                // when the adapter passed a non-positive size.
                boolean setSize = itemHeight > 0 && itemWidth > 0 ;

                BitmapRequestBuilder glide = Glide.with(cover.getContext())
                        .load(entity.cover)
                        .asBitmap()
                        .placeholder(com.zaltatro.common.R.drawable.fx_listen_short_video_default_img);

                if (setSize) {
                    glide.override(itemWidth, itemHeight);
                }

                glide.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(cover) {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        // keep the cover's width and follow the bitmap's aspect ratio
                        if (param != null && resource != null) {
                            if (resource.getHeight() > 0 && resource.getWidth() > 0) {

                                // e.g. a 600x900 bitmap gives x = 1.5, so a 507px-wide cover gets
                                // height (int) (507 * 1.5) = 760.
                                float x = 1f * resource.getHeight() / resource.getWidth();
                                param.height = (int) (param.width * x);
                                if (DebugLog.isDebug()) {
                                    DebugLog.d("resource.getHeight()=: " + resource.getHeight() + ",resource.getWidth()=" + resource.getWidth() + ",param.height=" + param.height + ",param.width=" + param.width);
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                        super.onLoadCleared(drawable);
                        // As on the MV card, clearing the tag lets a later bind with the same URL
                        // load again.
                        cover.setTag(null);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        cover.setTag(null);
                    }
                });
            }
        }
    }

}
