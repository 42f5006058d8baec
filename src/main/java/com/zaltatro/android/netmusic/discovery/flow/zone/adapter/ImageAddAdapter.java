package com.zaltatro.android.netmusic.discovery.flow.zone.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a post's image grid: the picked images, each with a delete mark, and after them an
 * add tile while fewer than the maximum are picked. The add tile calls clickListener (the page
 * opens its picker); deleting an image calls removeListener after the image is gone.
 */
public class ImageAddAdapter {
    /** The add tile. */
    public static final int TYPE_ADD = 0;
    /** A picked image. */
    public static final int TYPE_IMAGE = 1;

    /** Told when the cells changed, so the grid lays them out again. */
    public interface OnChangedListener {
        void onChanged();
    }

    protected final Context context;
    protected final View.OnClickListener clickListener;
    protected final View.OnClickListener removeListener;
    /** The width of a cell, set by the grid or by a subclass; 0 until then. */
    protected int columnWidth;
    /** The add tile's icon, which skins tint. */
    protected Drawable singerNameView;
    protected final List<ChatImageItem> images = new ArrayList<>();
    protected int maxCount = 9;
    /** How the pictures fill their cells: 1 crops them to the cell, 0 leaves the cover's own scaling. */
    protected int type;
    private OnChangedListener changedListener;

    public ImageAddAdapter(Context context, View.OnClickListener clickListener,
                           View.OnClickListener removeListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.removeListener = removeListener;
        this.singerNameView = context.getResources().getDrawable(android.R.drawable.ic_input_add).mutate();
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.changedListener = listener;
    }

    public void notifyDataSetChanged() {
        if (changedListener != null) {
            changedListener.onChanged();
        }
    }

    public void setMaxSelectCount(int maxCount) {
        this.maxCount = maxCount;
        while (images.size() > maxCount) {
            images.remove(images.size() - 1);
        }
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    public int getMaxSelectCount() {
        return maxCount;
    }

    /** Cells per row of the grid that shows these cells; 0 leaves the grid's own count. */
    public int getColumnCount() {
        return 0;
    }

    /** How many more images may be picked. */
    public int getAvailableCount() {
        return Math.max(0, getMaxSelectCount() - images.size());
    }

    public List<ChatImageItem> getImages() {
        return images;
    }

    public void addImage(ChatImageItem image) {
        if (image != null && images.size() < getMaxSelectCount()) {
            images.add(image);
            notifyDataSetChanged();
        }
    }

    public void addImages(List<ChatImageItem> list) {
        if (list == null) {
            return;
        }
        for (ChatImageItem image : list) {
            if (image != null && images.size() < getMaxSelectCount()) {
                images.add(image);
            }
        }
        notifyDataSetChanged();
    }

    /** The images and, while there is room, the add tile. */
    public int getCount() {
        return images.size() + (images.size() < getMaxSelectCount() ? 1 : 0);
    }

    public int getViewType(int position) {
        return position < images.size() ? TYPE_IMAGE : TYPE_ADD;
    }

    public int getLayoutId() {
        return R.layout.zone_image_add_item;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public View createView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
    }

    /** Shows cell position in convertView (made by {@link #createView}) and returns it. */
    public View bindView(final int position, View convertView) {
        View addView = convertView.findViewById(R.id.lae);
        ImageView cover = (ImageView) convertView.findViewById(R.id.zone_image_cover);
        View delete = convertView.findViewById(R.id.zone_image_delete);
        if (getViewType(position) == TYPE_ADD) {
            show(addView, true);
            show(cover, false);
            show(delete, false);
            if (addView instanceof ImageView) {
                ((ImageView) addView).setImageDrawable(singerNameView);
            }
            if (cover != null) {
                bindCoverView(true, cover);
            }
            convertView.setOnClickListener(clickListener);
            return convertView;
        }
        show(addView, false);
        show(cover, true);
        show(delete, true);
        convertView.setOnClickListener(null);
        ChatImageItem image = images.get(position);
        if (cover != null) {
            if (type == 1) {
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            bindCoverView(false, cover);
            String source = image.getPath() != null ? image.getPath() : image.url;
            Glide.with(context).load(source).into(cover);
        }
        if (delete != null) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < images.size()) {
                        images.remove(position);
                        notifyDataSetChanged();
                        if (removeListener != null) {
                            removeListener.onClick(v);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /** Styles a cell's cover: showAddView for the add tile, else for a picked image. Nothing by default. */
    public void bindCoverView(boolean showAddView, ImageView ivCover) {
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
