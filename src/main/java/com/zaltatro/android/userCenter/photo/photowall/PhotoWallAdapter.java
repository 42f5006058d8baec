/*
 * Adapts a list of PhotoInfo into a two-column photo grid, with an optional loading footer as the
 * last row. The owning fragment toggles the footer through setLoadingFooter, and getItemCount and
 * getItemViewType both read that flag to place the footer after the last photo. Each bound photo
 * gets click and long-click handlers that pass its position to the ItemListener. Images load
 * through Glide: GIF URLs load as a center-cropped bitmap, and other URLs take a scale from the
 * photo's ratio plus a per-holder request listener that switches the view's matrix mode once the
 * image arrives.
 */
package com.zaltatro.android.userCenter.photo.photowall;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.widget.AudioAdFitCenterImageView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

public class PhotoWallAdapter extends RecyclerView.Adapter {
    /**
     * Receives the adapter position captured when the item was bound, so positions stay correct
     * only while items are rebound after the list changes.
     */
    interface ItemListener {
        void openGallery(int position);

        void confirmDelete(int position);
    }

    private static final int TYPE_LOADING = 1;  // footer view
    private static final int TYPE_PHOTO = 2;    // normal
    /**
     * Has the same value as TYPE_PHOTO, so own and other users' walls yield the same view type and
     * share recycled holders.
     */
    private static final int TYPE_PHOTO_SELF = 2;
    private List<PhotoInfo> photos;
    private LayoutInflater inflater;
    private DelegateFragment fragment;
    private ItemListener listener;
    private boolean showFooter;
    private int itemWidth;
    private boolean isSelf;

    public PhotoWallAdapter(DelegateFragment fragment, List<PhotoInfo> photos, boolean isSelf) {
        this.fragment = fragment;
        this.photos = photos;
        this.inflater = LayoutInflater.from(this.fragment.getContext());
        this.isSelf = isSelf;

        // Half of the screen width less the DisplayUtils.dp2px(40) margin: on a 1080 px screen
        // where 40 dp is 120 px, this gives (1080 - 120) / 2 = 480 px.
        itemWidth = ((DisplayUtil.getScreenWidth(this.fragment.getContext()) - DisplayUtils.dp2px(40.0F)) / 2);
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * The footer always sits at index photos.size(), just after the last photo. The flag is set
     * before notifying so that getItemCount already includes or excludes the footer when
     * RecyclerView asks.
     */
    public void setLoadingFooter(boolean show) {
        if (show) {
            this.showFooter = true;
            notifyItemInserted(photos.size());
        } else {
            this.showFooter = false;
            notifyItemRemoved(photos.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while the footer flag is set; every
        // other position is a photo.
        if (showFooter && position == getItemCount() - 1) {
            return TYPE_LOADING;
        }
        return isSelf ? TYPE_PHOTO_SELF : TYPE_PHOTO;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Makes the footer span both columns of the staggered grid instead of taking one column
        // like a photo.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams && holder.getItemViewType() == TYPE_LOADING) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_LOADING gets a photo holder, so both photo constants
        // inflate the same layout.
        if (viewType == TYPE_LOADING) {
            if (DebugLog.DEBUG) {
                DebugLog.logDebug("photo fragment", "hhhh show loading footer...");
            }
            return new LoadingViewHolder(inflater.inflate(R.layout.bt9, parent, false));
        } else {
            return new PhotoViewHolder(inflater.inflate(R.layout.bg3, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_PHOTO || itemViewType == TYPE_PHOTO_SELF) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) viewHolder;
            photoHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable ignored) {
                        // click tracking must never break the click itself
                    }
                    if (listener != null) {
                        listener.openGallery(position);
                    }
                }
            });
            photoHolder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        DataCollector.getInstance().trackLongClick(view);
                    } catch (Throwable ignored) {
                        // click tracking must never break the click itself
                    }
                    if (listener != null) {
                        listener.confirmDelete(position);
                    }
                    // Returning true consumes the long press, so the plain click that would open
                    // the gallery does not also fire.
                    return true;
                }
            });
            // GIF URLs skip the ratio logic: asBitmap makes Glide decode a still bitmap rather
            // than an animated drawable, and RESULT caches the transformed result on disk.
            if (SkinDrawableFactory.isGifUrl(photos.get(position).getUrl())) {
                try {
                    photoHolder.photoView.setMatrixMode(false);
                    photoHolder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoHolder.photoView.setScale(1.0f);
                    com.bumptech.glide.Glide.with(fragment)
                            .load(photos.get(position).getUrl())
                            .asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .placeholder(R.drawable.c_v)
                            .centerCrop()
                            .into(photoHolder.photoView);
                } catch (OutOfMemoryError e) {
                    DebugLog.printException(e);
                    photoHolder.photoView.setImageResource(R.drawable.c_v);
                }
            } else {
                try {
                    photoHolder.photoView.setMatrixMode(false);
                    photoHolder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A positive ratio is inverted before being passed as the view scale, e.g. a
                    // ratio of 2 gives setScale(0.5). Zero or a negative ratio falls back to scale
                    // 1 and marks the ratio as unknown for the Glide listener.
                    if (photos.get(position).getRatio() > 0) {
                        photoHolder.ratioKnown = true;
                        photoHolder.photoView.setScale(1f / photos.get(position).getRatio());
                    } else {
                        photoHolder.ratioKnown = false;
                        photoHolder.photoView.setScale(1.0f);
                    }
                    // In Glide 3 Integer.MIN_VALUE is Target.SIZE_ORIGINAL, so the image loads at
                    // its source size rather than the view's size.
                    com.bumptech.glide.Glide.with(fragment)
                            .load(photos.get(position).getUrl())
                            .placeholder(R.drawable.c_v)
                            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .listener(photoHolder.glideListener)
                            .crossFade()
                            .into(photoHolder.photoView);
                } catch (OutOfMemoryError e) {
                    DebugLog.printException(e);
                    photoHolder.photoView.setImageResource(R.drawable.c_v);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (photos == null) {
            return getDataSize();
        }
        if (showFooter) {
            return getDataSize() + 1;
        } else {
            return getDataSize();
        }
    }

    /**
     * Excludes the footer, so this is the number of photos only.
     */
    public int getPhotoCount() {
        if (photos == null) {
            return 0;
        }
        return photos.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        AudioAdFitCenterImageView photoView;
        ImageView badgeView;
        /**
         * Written during bind before the Glide request starts and read by glideListener when the
         * image is ready, so the listener acts on the holder's current photo.
         */
        boolean ratioKnown;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (AudioAdFitCenterImageView) itemView.findViewById(R.id.b9x);
            badgeView = (ImageView) itemView.findViewById(R.id.b9u);
            photoView.setNeedDrawStateMask(false);   //可以屏蔽默认透明蒙层状态
        }

        private RequestListener<String, GlideDrawable> glideListener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> glideDrawableGlideTarget, boolean isFromMemoryCache, boolean isFirstResource) {
                // with a known ratio the view scales through its matrix, otherwise it falls back to center crop
                if (ratioKnown) {
                    photoView.setMatrixMode(true);
                } else {
                    photoView.setMatrixMode(false);
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Returning false lets Glide set the loaded drawable on the view itself, with its
                // cross-fade.
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> glideDrawableGlideTarget, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide, so no error is shown here.
                return false;
            }
        };
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the footer row; nothing is bound to it.
         */
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Same count as getPhotoCount: photos only, 0 for a null list.
     */
    public int getDataSize() {
        return photos == null ? 0 : photos.size();
    }
}
