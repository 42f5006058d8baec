/*
 * Fills a three-column media grid where each cell is either a camera entry or a square photo
 * thumbnail with an optional select toggle. Camera entries get a freshly inflated row that only
 * reports clicks. Photo rows are recycled, reset on every bind, loaded through Glide and drawn as
 * checked or unchecked from selectionState. Clicks on a thumbnail go to
 * OnItemActionListener.onItemClick. A tap on the select toggle first passes the listener's
 * canSelect limit and ActionChain.tryHandleItem, then reports onSelectChanged. The listener
 * decides what changes in selectionState.
 */
package com.zaltatro.android.gallery.albums;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.app.msgchat.image.widget.LoadingDrawable;
import com.zaltatro.android.app.uiloader.core.gif.GifUtils;
import com.zaltatro.android.gallery.data.CameraMediaItem;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.helpers.ActionChain;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.io.File;
import java.util.List;

/**
 * 媒体列表适配器<br/>
 * 这里会显示照片列表和拍照项
 *
 */
public class MediaGridAdapter extends AbstractKGAdapter<MediaItem> {

    private LoadingDrawable placeholderDrawable;
    private Activity activity;
    /**
     * A third of the screen width, used as both sides of each thumbnail, e.g. 1080 / 3 = 360
     * pixels.
     */
    private int columnWidth;
    /**
     * Queried through containsItem both to draw the check state and to decide whether a select tap
     * may go through.
     */
    private final AlbumLoader selectionState;
    private boolean hideSelect = false;
    private OnItemActionListener listener;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    /**
     * 构造器
     *
     * @param activity
     * @param data
     * @param hideSelect
     * @param selectionState
     * @param listener
     */
    public MediaGridAdapter(Activity activity, List<MediaItem> data, boolean hideSelect, AlbumLoader selectionState,
            OnItemActionListener listener) {
        super(data);
        this.activity = activity;
        this.hideSelect = hideSelect;
        this.listener = listener;
        int[] wh = DisplayUtils.getScreenSize(activity);
        columnWidth = wh[0] / 3;
        this.selectionState = selectionState;
        // mutate() gives this drawable its own state, so the skin-colour tint applied with SRC_IN
        // stays off other users of the same resource.
        checkedDrawable = activity.getResources().getDrawable(R.drawable.com_circle_drawable).mutate();
        checkedDrawable.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), PorterDuff.Mode.SRC_IN);
        // Unchecked cells get a transparent background in place of the tinted circle.
        uncheckedDrawable = new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();
        final MediaItem item = getItem(position);
        // Camera items always get a new view that ignores convertView and return early, so none of
        // the photo-row binding below applies to them.
        if (item instanceof CameraMediaItem) {
            View view = LayoutInflater.from(context).inflate(R.layout.kg_dynamic_camera_item, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, item);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        // ignore
                    }
                    handleClick(v);
                }
            });
            return view;
        }
        // A recycled view is reused only if it is a photo row, since camera rows lack
        // image_item_image; the square size is set only when a row is newly inflated and then
        // stays with the row.
        if (convertView == null || convertView.findViewById(R.id.image_item_image) == null) {
            convertView = (LayoutInflater.from(context).inflate(R.layout.kg_album_square_select_photo_item, null));
            ImageView imageView = (ImageView) ViewHolderUtils.get(convertView, R.id.image_item_image);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params != null) {
                params.width = columnWidth;
                params.height = columnWidth;
            }
        }

        ImageView thumbnailImageView = (ImageView) ViewHolderUtils.get(convertView, R.id.image_item_image);
        RelativeLayout selectContainer = (RelativeLayout) ViewHolderUtils.get(convertView, R.id.image_item_select_container);
        ImageButton selectImageView = (ImageButton) ViewHolderUtils.get(convertView, R.id.image_item_select);
        View coverView = ViewHolderUtils.get(convertView, R.id.image_item_cover);
        ImageView flagView = (ImageView) ViewHolderUtils.get(convertView, R.id.image_item_sign_gif);
        TextView selectOrderView = (TextView) ViewHolderUtils.get(convertView, R.id.image_item_select_2);
        // The order label, the cover, the GIF flag and the select image are reset on every bind
        // because the row may still show another item's state.
        selectOrderView.setVisibility(View.INVISIBLE);

        // One LoadingDrawable is created lazily and shared by every photo row.
        if (placeholderDrawable == null) {
            placeholderDrawable = new LoadingDrawable(context);
        }

        thumbnailImageView.setImageDrawable(placeholderDrawable);
        coverView.setVisibility(View.GONE);
        selectImageView.setImageResource(R.drawable.kg_image_preview_unselected);
        flagView.setVisibility(View.GONE);

        try {
            // The GIF flag is decided from the item's path alone.
            if (GifUtils.isGif(item.getPath())) {
                flagView.setVisibility(View.VISIBLE);
            }
            Glide
                    .with(context)
                    .load(new File(item.getPath()))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.kg_multi_images_item_default)
                    .into(thumbnailImageView);
        } catch (OutOfMemoryError e) {
            // If decoding runs out of memory, the cell falls back to the default image rather than
            // keeping the loading drawable.
            e.printStackTrace();
            thumbnailImageView.setImageResource(R.drawable.kg_multi_images_item_default);
        }

        // With hideSelect the toggle is hidden and gets no listener, so only thumbnail clicks
        // work.
        if (hideSelect) {
            selectContainer.setVisibility(View.GONE);
        } else {
            selectContainer.setVisibility(View.VISIBLE);
            selectContainer.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (listener != null) {
                        // An already selected item always gets past both checks. An unselected
                        // item needs canSelect() and then ActionChain.tryHandleItem to return
                        // true, so once the limit is reached a tap on an unselected cell does
                        // nothing.
                        if (selectionState.containsItem(item) || listener.canSelect()) {
                            if (selectionState.containsItem(item) || ActionChain.tryHandleItem(activity, item)) {
                                // The flag passed is the item's membership at tap time, so true
                                // means the tapped item was already selected.
                                listener.onSelectChanged(selectionState.containsItem(item), item);
                            }
                        }
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        // ignore
                    }
                    handleClick(v);
                }
            });
        }


        // Thumbnail taps report the grid position and item without touching selection.
        thumbnailImageView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // ignore
                }
                handleClick(v);
            }
        });

        // Selected cells show the cover, the check-box image and the tinted circle; others hide
        // the cover with INVISIBLE and show the unselected image on a transparent background.
        if (selectionState.containsItem(item)) {
            coverView.setVisibility(View.VISIBLE);
            selectImageView.setVisibility(View.VISIBLE);
            selectImageView.setImageResource(R.drawable.kg_image_picker_album_check_box);
            selectImageView.setBackgroundDrawable(checkedDrawable);
        } else {
            coverView.setVisibility(View.INVISIBLE);
            selectImageView.setVisibility(View.VISIBLE);
            selectImageView.setImageResource(R.drawable.kg_image_preview_unselected);
            selectImageView.setBackgroundDrawable(uncheckedDrawable);
        }

        return convertView;
    }

    /**
     * 点击回调
     */
    public interface OnItemActionListener {

        /**
         * 点击事件
         *
         * @param position
         * @param item
         */
        void onItemClick(int position, MediaItem item);

        /**
         * 选择事件
         *
         * @param selected
         * @param item
         */
        void onSelectChanged(boolean selected, MediaItem item);

        /**
         * 是否可以点击选择项
         *
         * @return
         */
        boolean canSelect();
    }
}
