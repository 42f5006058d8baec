/*
 * Lets the user build an ordered list of photo Uris in a grid. Each photo cell shows its image, a
 * one-based number and a delete icon, and one trailing cell is the add slot while the list is
 * below maxCount. Binding wires throttled click streams on each cell, and they report back through
 * ImagePickerListener, which the host sets with setListener. Deletion edits the shared list in
 * place and refuses to go below minCount; picking new photos is left to the listener, which hands
 * a list back through setPhotos.
 */
package com.zaltatro.android.app.lyrics_video.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.lyrics_video.util.ContentUriResolver;
import com.zaltatro.android.app.lyrics_video.view.RoundSideTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.rx.RxViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageViewHolder> {
    /**
     * Starts empty, so the grid first shows only the add slot; replaced by the caller's list in
     * setPhotos.
     */
    private List<Uri> photos = new ArrayList<>(0);
    /**
     * Fewest photos a delete may leave; a delete is refused once the list size is at or below this
     * value.
     */
    private final int minCount;
    private int maxCount;
    private ImagePickerListener listener;

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ImagePickerAdapter(int minCount, int maxCount) {
        this.minCount = minCount;
        this.maxCount = maxCount;
    }


    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cqf,
                        parent, false);
        return new ImageViewHolder(view);
    }


    public void bindItem(final ImageViewHolder holder, final int position) {
        // The slot after the last photo is the "add photo" item.
        boolean isAdd = position == photos.size();
        String imagePath = "";
        if (!isAdd) {
            // Resolve the content Uri to a file path for Glide; when the resolver yields nothing,
            // fall back to the Uri's own path component.
            imagePath = ContentUriResolver.getPathFromUri(holder.itemView.getContext().getContentResolver(), photos.get(position));
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = photos.get(position).getPath();
            }
        }

        com.bumptech.glide.Glide.with(holder.image.getContext())
                .load(isAdd ? Integer.valueOf(com.zaltatro.common.R.drawable.lyrics_add_photo) : imagePath)
                .asBitmap()
                .into(holder.image);
        holder.itemView.setTag(isAdd ? "add" : "");
        holder.deleteIcon.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        // Numbers are one-based: the photo at position 0 shows 1, and the add slot shows no
        // number.
        holder.indexText.setText(isAdd ? "" : String.valueOf(position + 1));
        if (!isAdd) {
            final Uri photo = photos.get(position);
            // throttleFirst drops taps within one second of the last accepted one, so a quick
            // double tap cannot remove two photos.
            RxViewUtil.clicks(holder.deleteIcon)
                    .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                    .subscribe(new rx.functions.Action1<Void>() {
                        public void removePhoto(Void aVoid) {
                            // Example: with minCount 1 and one photo, 1 >= 1 so the delete is
                            // refused with a toast; with two photos it goes ahead.
                            if (minCount >= photos.size()) {
                                ToastUtils.show(holder.deleteIcon.getContext(), "至少保留 " + minCount + " 张");
                                return;
                            }
                            // The index is looked up from the captured Uri rather than the bound
                            // position, because earlier deletes may have shifted the list since
                            // this cell was bound; a Uri no longer in the list gives -1 and is
                            // ignored.
                            final int index = photos.indexOf(photo);
                            if (index < 0 || index > photos.size() - 1) {
                                return;
                            }
                            photos.remove(index);
                            notifyDataSetChanged();
                            // The listener hears of the removal after the grid is notified, and of
                            // an empty list only after onPhotoRemoved.
                            if (listener != null) {
                                listener.onPhotoRemoved(index);
                            }
                            if (photos.isEmpty()) {
                                if (listener != null) {
                                    listener.onPhotosEmpty();
                                }
                            }
                        }

                        @Override
                        public void call(Void aVoid) {
                            removePhoto(aVoid);
                        }
                    });
        }
        RxViewUtil.clicks(holder.itemView)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(new rx.functions.Action1<Void>() {
                    public void onAddClick(Void aVoid) {
                        // The whole cell is clickable, but only the add slot forwards a tap; photo
                        // cells act through the pick area instead.
                        if (isAdd && listener != null) {
                            listener.onAddClicked();
                        }
                    }

                    @Override
                    public void call(Void aVoid) {
                        onAddClick(aVoid);
                    }
                });
        if (isAdd) {
            holder.pickArea.setVisibility(View.GONE);
        } else {
            holder.pickArea.setVisibility(View.VISIBLE);
            RxViewUtil.clicks(holder.pickArea)
                    .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                    .subscribe(new rx.functions.Action1<Void>() {
                        public void onPhotoClick(Void aVoid) {
                            // Looks the photo up by the position captured at bind time, then
                            // checks it is still in the list before reporting it with its current
                            // index.
                            final Uri photo = photos.get(position);
                            int index = photos.indexOf(photo);
                            if (index < 0 || index > photos.size() - 1) {
                                return;
                            }

                            if (listener != null) {
                                listener.onPhotoClicked(index, photo);
                            }
                        }

                        @Override
                        public void call(Void aVoid) {
                            onPhotoClick(aVoid);
                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        // One extra item is the add slot, dropped once the list is full: with maxCount 9, four
        // photos give five items with the add slot at position 4, while nine photos give exactly
        // nine.
        return photos.size() == maxCount ? maxCount : photos.size() + 1;
    }

    /**
     * Keeps the caller's list itself, not a copy, so deletes made here also change that list.
     */
    public void setPhotos(List<Uri> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void setListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    public interface ImagePickerListener {
        void onAddClicked();

        void onPhotoRemoved(int index);

        void onPhotoClicked(int index, Uri uriId);

        void onPhotosEmpty();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView deleteIcon;
        public TextView indexText;
        public RoundSideTextView badge;
        public FrameLayout pickArea;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(com.tencent.talvarix.R.id.image);
            deleteIcon = itemView.findViewById(R.id.a3d);
            indexText = itemView.findViewById(R.id.mmy);
            badge = itemView.findViewById(R.id.mn0);
            pickArea = itemView.findViewById(R.id.mmz);
        }
    }
}
