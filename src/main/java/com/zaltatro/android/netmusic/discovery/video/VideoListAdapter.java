/*
 * Turns a list of VideoInfo2 items into cells that show a video thumbnail and its duration, and
 * marks the cell at selectedPosition as selected. A thumbnail comes from CoverBitmapHolder when
 * cached. Otherwise a frame is extracted and scaled on an IO thread, shown on the main thread only
 * if the cell still belongs to the same path, and stored back into CoverBitmapHolder on
 * BackgroundExecutor.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.netmusic.discovery.video.upload.CoverBitmapHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.TimeFormatter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoListAdapter extends AbstractKGAdapter<VideoInfo2> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Defaults to 0, so the first item shows as selected until setSelectedPosition is called.
     */
    private int selectedPosition;
    private int thumbWidth;

    public VideoListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Square thumbnails one third of the screen wide, e.g. a 1080 px screen gives 360 x 360.
        thumbWidth = DisplayUtils.getScreenWidth(context) / 3;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The a5f tag key holds the ViewHolder on the row root and the path being loaded on the
        // thumbnail image. A convertView without a holder is replaced by a fresh inflation.
        if (convertView != null && convertView.getTag(R.id.a5f) instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag(R.id.a5f);
        }
        if (viewHolder == null) {
            convertView = inflater.inflate(R.layout.btp, null);
            viewHolder = new ViewHolder(convertView);
        }
        final VideoInfo2 videoInfo = getItem(position);
        if (videoInfo != null) {
            String path = videoInfo.getPath();
            loadThumbnail(path, viewHolder.thumbView, thumbWidth, thumbWidth, MediaStore.Video.Thumbnails.MINI_KIND);
            // The long is cast to int before dividing, turning milliseconds into whole seconds,
            // e.g. 65432 becomes 65.
            viewHolder.durationView.setText(TimeFormatter.formatDuration((int) videoInfo.getDuration() / 1000));
        }
        if (position == selectedPosition) {
            viewHolder.container.setSelected(true);
        } else {
            viewHolder.container.setSelected(false);
        }

        return convertView;
    }

    private void loadThumbnail(final String path, final ImageView view, final int width, final int height, final int kind) {
        // Tagging the view with its path before any async work lets the callback drop a result
        // once the recycled view shows another video.
        view.setTag(R.id.a5f, path);
        // Uses the same path and 10000 argument as the put below, so an entry stored there is
        // found here.
        Bitmap bitmap = CoverBitmapHolder.get(path, 10000);
        if (bitmap != null && !bitmap.isRecycled()) {
            view.setImageBitmap(bitmap);
        } else {
            Observable.just(null)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Object, Bitmap>() {
                        @Override
                        public Bitmap call(Object o) {
                            // createVideoThumbnail can return null for an unreadable file, and
                            // extractThumbnail then returns null too; OPTIONS_RECYCLE_INPUT frees
                            // the full-size frame once it is scaled.
                            final Bitmap bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(path, kind), width, height,
                                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            return bitmap;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(final Bitmap bitmap) {
                            // Stale result: the view now belongs to another path, so neither the
                            // image nor the cache is touched.
                            if (!TextUtils.equals((String) view.getTag(R.id.a5f), path)) {
                                return;
                            }
                            if(bitmap != null && !bitmap.isRecycled()) {
                                view.setImageBitmap(bitmap);
                                // Caching runs off the main thread; the bitmap is already on
                                // screen.
                                BackgroundExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        CoverBitmapHolder.put(bitmap, path, 10000);
                                    }
                                });
                            } else {
                                // A null or recycled bitmap falls back to the default album art.
                                view.setImageResource(com.zaltatro.common.R.drawable.default_album);
                            }
                        }
                    });
        }
    }

    private class ViewHolder {
        public ImageView thumbView;
        public TextView durationView;
        public LinearLayout container;

        public ViewHolder(View view) {
            thumbView = (ImageView) view.findViewById(com.zaltatro.common.R.id.video_img);
            durationView = (TextView) view.findViewById(R.id.jv4);
            container = (LinearLayout) view.findViewById(R.id.kk8);
            view.setTag(R.id.a5f, this);
        }


    }
}
