/*
 * Backs a RecyclerView grid of picked images in which an entry with an empty path is drawn as an
 * add tile and every other entry loads its file through Glide with a delete button. Images
 * arriving through setItems, prependItems or prependItem get a fresh id from a running counter and
 * are reported to the ImageSelectListener, which also hears about taps on the add tile, taps on an
 * image and deletions. Prepending trims the list when its size hits exactly ten, and deleting
 * appends an empty add tile when fewer than nine images remain and the list does not already end
 * in one. getNonEmptyItems and getPaths read the images back in display order, skipping empty
 * entries.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own list: setItems and the prepend methods copy entries into it rather than
     * keeping the caller's list.
     */
    public ArrayList<ChatImageItem> items;

    private LayoutInflater inflater;

    private DelegateFragment fragment;

    private Context context;

    /**
     * Only ever incremented, so each image added during the adapter's life gets a distinct id;
     * removing an image does not free its id.
     */
    private int picCounter;

    private ImageSelectListener listener;

    /**
     * The two view types: the add tile and a loaded image.
     */
    private final int itemTypeAdd = 1;
    private final int itemTypeImage = 2;

    public ImageSelectAdapter(DelegateFragment fragment, ArrayList<ChatImageItem> items, ImageSelectListener listener) {
        // A fresh list is created before setItems so its identity check cannot match the caller's
        // list, and the listener is set first so the initial images are reported through
        // onImageAdded.
        this.items = new ArrayList<>();
        context = fragment.getActivity();
        this.fragment = fragment;
        this.listener = listener;
        setItems(items);
        inflater = fragment.getLayoutInflater(null);
    }

    @Override
    public int getItemViewType(int position) {
        ChatImageItem item = getItemAt(position);
        // A null or empty path marks the add-tile placeholder.
        if (TextUtils.isEmpty(item.getPath())) {
            return itemTypeAdd;
        } else {
            return itemTypeImage;
        }
    }

    /**
     * Returns null for any type other than the two that getItemViewType produces.
     */
    public RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == itemTypeAdd) {
            View view = inflater.inflate(R.layout.a7y, null);
            AddImageViewHolder viewHolder = new AddImageViewHolder(view);
            return viewHolder;
        } else if (viewType == itemTypeImage) {
            View view = inflater.inflate(R.layout.a7z, null);
            ImageViewHolder viewHolder = new ImageViewHolder(view);
            return viewHolder;
        } else {
            return null;
        }
    }


    /**
     * Replaces the contents rather than the list object; passing the adapter's own list is a
     * no-op.
     */
    private void setItems(List<ChatImageItem> images) {
        if (items == images) {
            return;
        }
        items.clear();
        if (images != null) {
            assignPicIds(images);
            items.addAll(images);
        }
    }

    /**
     * Entries with an empty path get no id and no callback. Example: with the counter at 3, the
     * list [a, empty, b] gives a id 4 and b id 5.
     */
    public void assignPicIds(List<ChatImageItem> images) {
        for (ChatImageItem newItem : images) {
            if (!TextUtils.isEmpty(newItem.getPath())) {
                picCounter++;
                newItem.setPicId(picCounter);
                if (listener != null) {
                    listener.onImageAdded(newItem);
                }
            }
        }
    }

    public void assignPicId(ChatImageItem images) {
            if (!TextUtils.isEmpty(images.getPath())) {
                picCounter++;
                images.setPicId(picCounter);
                if (listener != null) {
                    listener.onImageAdded(images);
                }
            }
    }

    /**
     * Ids are assigned and listeners called before the entries are inserted at the front.
     */
    public void prependItems(List<ChatImageItem> newItems) {
        if (items == newItems) {
            return;
        }
        if (newItems != null) {
            assignPicIds(newItems);
            items.addAll(0, newItems);
            // Example: nine entries ending in the empty add tile plus one prepended image make
            // ten, so the entry at index 9, the add tile, is removed, leaving nine images.
            if (items.size() == 10)
                items.remove(items.size() - 1);
        }
    }

    public void prependItem(ChatImageItem newItem) {
        if (newItem != null) {
            assignPicId(newItem);
            items.add(0, newItem);
            if (items.size() == 10)
                items.remove(items.size() - 1);
        }
    }

    
    public void bindImageViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder != null) {
            final ChatImageItem item = getItemAt(position);
            int type = getItemViewType(position);
            if (type == itemTypeAdd) {
                ((AddImageViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    public void onAddClick(View v) {
                        if (listener != null)
                            listener.onAddClicked();
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {}
                        onAddClick(v);
                    }
                });
            } else if (type == itemTypeImage) {
                final ImageViewHolder holder1 = (ImageViewHolder) holder;
                // Decodes the file on the image path as a bitmap, showing the placeholder drawable
                // until it loads.
                com.bumptech.glide.Glide.with(context)
                        .load(new File(item.getPath()))
                        .asBitmap()
                        .placeholder(R.drawable.eon)
                        .into(holder1.imageView);
                holder1.deleteView.setOnClickListener(new View.OnClickListener() {
                    public void onRemove(View v) {
                        // Removes by the position captured at bind time; notifyDataSetChanged then
                        // rebinds every row, so the listeners are recreated with the shifted
                        // positions.
                        items.remove(position);
                        // Example: nine images with no add tile, delete one, leaving eight images
                        // whose last entry is not empty, so an empty item is appended as the add
                        // tile.
                        if (getNonEmptyItems().size() < 9 && !isLastEmpty())
                            items.add(new ChatImageItem());
                        notifyDataSetChanged();
                        if (listener != null)
                            listener.onImageRemoved(item);
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {}
                        onRemove(v);
                    }
                });
                // Reports the item together with its bind-time position.
                holder1.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onImageClick(View v) {
                        if (listener != null)
                            listener.onImageClicked(item, position);
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {}
                        onImageClick(v);
                    }
                });
            }
        }
    }

    /**
     * Returns null for out-of-range positions instead of throwing.
     */
    public ChatImageItem getItemAt(int pos) {
        if (pos < 0 || pos >= items.size()) {
            return null;
        }
        return items.get(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move with the entries.
        return position;
    }

    public List<ChatImageItem> getNonEmptyItems() {
        List<ChatImageItem> list = new ArrayList<>();
        for (ChatImageItem item : items) {
            if (!TextUtils.isEmpty(item.getPath())) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Collects the image paths in display order, leaving out the add tile.
     */
    public List<String> getPaths() {
        List<String> list = new ArrayList<>();
        for (ChatImageItem item : items) {
            if (!TextUtils.isEmpty(item.getPath())) {
                if (DebugLog.isDebug)
                    DebugLog.log("zhpu_import", "setpath \uff1a" + item.getPath());
                list.add(item.getPath());
            }
        }
        return list;
    }


    /**
     * Reads the last element, so the list must not be empty when this is called.
     */
    public boolean isLastEmpty() {
        int size = items.size();
        if (TextUtils.isEmpty(items.get(size - 1).getPath()))
            return true;
        else
            return false;
    }

    private class AddImageViewHolder extends RecyclerView.ViewHolder {

        public AddImageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView deleteView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT; the row is inflated without
            // a parent, so it has no layout params of its own.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            imageView = (ImageView) itemView.findViewById(R.id.azc);
            deleteView = (ImageView) itemView.findViewById(R.id.ay_);
        }
    }

    /**
     * Callbacks through which the adapter reports additions, removals, image taps and add-tile
     * taps.
     */
    public interface ImageSelectListener {
        void onImageAdded(ChatImageItem item);

        void onImageRemoved(ChatImageItem item);

        void onImageClicked(ChatImageItem item, int pos);

        void onAddClicked();
    }
}
