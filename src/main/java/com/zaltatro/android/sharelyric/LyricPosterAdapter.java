/*
 * Binds a list of poster choices to recycler rows, each showing a thumbnail, a title and a check
 * mark on the one selected index, plus a text watermark, lock icon or loading overlay depending on
 * the item type. Thumbnails come from app resources, local files, a disk cache of full posters or
 * Glide network loads, and are kept in each PosterItem's bitmap field so later binds reuse them.
 * Remote posters not yet on disk get a click handler that downloads the full image with Glide,
 * writes it as JPEG on an RxJava io thread, records its path in the shared cachedPaths list and
 * then selects the row on the main thread. Selection always goes through setSelectedPosition,
 * which refreshes the old and new rows and posts a PosterEvent on the default EventBus.
 */
package com.zaltatro.android.sharelyric;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.setting.util.CacheCleaner;
import com.zaltatro.android.sharelyric.entity.VipLyricPosterResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.TopCropRoundedImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Rows are backed by the PosterItem list handed to the super constructor and read back through
 * mDatas and getDatas().
 */
class LyricPosterAdapter extends AbstractKGRecyclerAdapter<LyricPosterAdapter.PosterItem> {

    /**
     * Index of the checked row, starting at the first item; it can hold an index past the end of
     * the list, see setSelectedPosition.
     */
    private int selectedPosition = 0;

    /**
     * Used for inflation, resource decoding, Glide requests, dialogs and toasts.
     */
    Context context;
    /**
     * Full paths of poster JPEGs known to be on disk, compared by exact string equality with
     * getPosterPath output. The main thread reads it while binding and the io thread appends after
     * a save, so each later access locks on the list itself.
     */
    private ArrayList<String> cachedPaths = new ArrayList<>();

    /**
     * Keeps the trailing slash so a file name can be appended directly; returns null when
     * CacheCleaner yields no directory.
     */
    private String getPosterDirectory(Context context) {
        java.io.File cacheDirectory = CacheCleaner.getCacheDirectory(context);
        String directory = cacheDirectory == null ? null : cacheDirectory.getPath();
        if (directory != null) {
            return directory + "/.posters/";
        }

        return null;
    }

    private String getPosterPath(Context context, VipLyricPosterResult.DataBean.Poster data) {
        if (data != null) {
            String directory = getPosterDirectory(context);
            if (directory != null) {
                // The poster id and image value are joined and URI-encoded into one file name, so
                // slashes in the image value cannot create subfolders: id 12 with image a/b gives
                // "12a%2Fb.jpg" inside the posters folder.
                return directory + Uri.encode(data.getPoster_id() + data.getImage()) + ".jpg";
            }
        }

        return "";
    }

    LyricPosterAdapter(Context context, List<LyricPosterAdapter.PosterItem> datas) {
        super(datas);
        this.context = context;

        // Seeds the cache list from what the folder already holds; the null and length checks skip
        // seeding when nothing is listed.
        File[] files = FileUtils2.listFiles(getPosterDirectory(context));
        if (files != null && files.length > 0) {
            for (File file : files) {
                cachedPaths.add(file.getPath());
            }
        }
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the recycler attaches the row itself.
        return new PosterViewHolder(LayoutInflater.from(context).inflate(R.layout.ce7, parent, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, final int position) {
        final PosterViewHolder posterHolder = (PosterViewHolder) holder;
        final PosterItem item = mDatas.get(position);
        // The tag marks which item this recycled image view currently shows; async callbacks below
        // compare it before drawing so a late load never lands on a row rebound to another item.
        posterHolder.posterImage.setTag(item);
        // Default row click selects this row; an uncached remote poster swaps this listener below
        // for one that starts a download.
        posterHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onItemClick(View v) {
                int prevPosition = selectedPosition;
                if (prevPosition != position) {
                    setSelectedPosition(position);
                }
            }

            @Override
            public void onClick(final View v) {
                try {
                    // Tracking errors are swallowed so the click still reaches its handler.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onItemClick(v);
            }
        });
        // Passes the four optional overlays to PlayerUtils.hideViews; the branches below then set
        // visibility only on the ones each type uses.
        PlayerUtils.hideViews(posterHolder.selectedBorder, posterHolder.lockIcon, posterHolder.loadingContainer, posterHolder.watermarkImage);
        if (selectedPosition == position) {
            posterHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            posterHolder.checkIcon.setVisibility(View.INVISIBLE);
        }
        posterHolder.titleView.setText(item.title);
        posterHolder.itemView.setSelected(selectedPosition == position);

        // One black placeholder per bind, shown at once when no bitmap is memoized and reused as
        // the Glide placeholder and for downloadPoster.
        final ColorDrawable placeholder = new ColorDrawable(Color.BLACK);

        Bitmap bitmap = item.bitmap;
        if (bitmap != null) {
            posterHolder.posterImage.setImageBitmap(bitmap);
        } else {
            posterHolder.posterImage.setImageDrawable(placeholder);
        }
        // Credit items use a fixed drawable, decoded once at about 50dp in both dimensions and
        // memoized in the item.
        if (item.type == PosterItem.TYPE_CREDIT) {
            if (bitmap == null) {
                int pxSize = DisplayUtils.dip2px(KGCommonApplication.getContext(), 50f);
                bitmap = item.bitmap = PlayerUtils.decodeSampledBitmapFromResource(context.getResources(),
                        R.drawable.e7e, new int[]{pxSize, pxSize}, false);
                posterHolder.posterImage.setImageBitmap(bitmap);
            }
            // The watermark resource is decoded on every bind; its pixel size decides the size of
            // the label bitmap built from it.
            Bitmap watermarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dbc);
            int width = watermarkBitmap.getWidth();
            int height = watermarkBitmap.getHeight();

            posterHolder.watermarkImage.setVisibility(View.VISIBLE);
            posterHolder.watermarkImage.setImageDrawable(createTextDrawable("信笺", watermarkBitmap, width, height));
        } else if (item.type == PosterItem.TYPE_CUSTOM || item.type == PosterItem.TYPE_EMPTY) {
            if (bitmap == null) {
                int pxSize = DisplayUtils.dip2px(KGCommonApplication.getContext(), 50f);
                bitmap = item.bitmap = PlayerUtils.decodeSampledBitmapFromFile(item.localPath, new int[]{pxSize, pxSize}, false);
                posterHolder.posterImage.setImageBitmap(bitmap);
            }
        } else if (item.type == PosterItem.TYPE_POSTER) {
            // A remote poster with no poster data shows only the placeholder and keeps the plain
            // select listener.
            if (item.poster != null) {
                final String path = getPosterPath(context, item.poster);

                boolean cached;
                // Locked because the io thread may be appending a freshly saved path at the same
                // moment.
                synchronized (cachedPaths) {
                    cached = cachedPaths.contains(path);
                }
                if (bitmap == null) {
                    // A poster already on disk is decoded from that file, and localPath is pointed
                    // at it so the selection event carries the full local image.
                    if (cached) {
                        int pxSize = DisplayUtils.dip2px(KGCommonApplication.getContext(), 50f);
                        bitmap = item.bitmap = PlayerUtils.decodeSampledBitmapFromFile(path, new int[]{pxSize, pxSize}, false);
                        item.localPath = path;
                        posterHolder.posterImage.setImageBitmap(bitmap);
                    } else {
                        // Otherwise only the thumbnail URL is loaded; the result is memoized in
                        // the item even if the row has since been rebound, so the next bind shows
                        // it without a reload.
                        com.bumptech.glide.Glide.with(context)
                                .load(item.poster.getThumbnail())
                                .asBitmap()
                                .placeholder(placeholder)
                                .dontAnimate()
                                .into(new com.bumptech.glide.request.target.SimpleTarget() {
                                    @Override
                                    public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                                        Bitmap loaded = (Bitmap) resource;
                                        item.bitmap = loaded;
                                        if (posterHolder.posterImage.getTag() == item) {
                                            posterHolder.posterImage.setImageBitmap(loaded);
                                        }
                                    }
                                });
                    }
                }

                // While a download is running the row shows the selection border instead of the
                // loading overlay.
                if (item.downloadState == PosterItem.STATE_DOWNLOADED) {
                    posterHolder.selectedBorder.setVisibility(View.VISIBLE);
                } else {
                    // Cached posters keep the plain select listener; only uncached ones get the
                    // overlay and the download handler.
                    if (!cached) {
                        posterHolder.loadingContainer.setVisibility(View.VISIBLE);
                        posterHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    DataCollector.getInstance().trackClick(v);
                                } catch (Throwable e) {
                                }
                                onItemClick(v);
                            }

                            public void onItemClick(View v) {
                                // With no network the click does nothing.
                                if (!NetworkUtils.isNetworkAvailable(context)) {
                                    return;
                                }

                                // ask before downloading when the user has to confirm
                                if (DisplayUtils.needMobileNetworkConfirm(context)) {
                                    String string = "继续下载";
                                    // The confirm button starts the same download; the return
                                    // keeps it from starting before the user answers.
                                    DisplayUtils.showConfirmDialog(context, string, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                DataCollector.getInstance().trackClick(v);
                                            } catch (Throwable e) {
                                            }
                                            onItemClick(v);
                                        }

                                        public void onItemClick(View v) {
                                            downloadPoster(position, posterHolder, item, placeholder, path);
                                        }
                                    });
                                    return;
                                }
                                downloadPoster(position, posterHolder, item, placeholder, path);
                            }
                        });
                    }
                }
                // The lock shows only when the permission value is exactly "1"; any other value,
                // including null, hides it.
                posterHolder.lockIcon.setVisibility("1".equals(item.poster.getPermission()) ? View.VISIBLE : View.GONE);
            }
        } else {  // normal
            // Default items get a blurred background: with no local path a bundled drawable is
            // decoded at about 50dp and blurred synchronously.
            if (bitmap == null) {
                if (TextUtils.isEmpty(item.localPath)) {
                    int pxSize = DisplayUtils.dip2px(KGCommonApplication.getContext(), 50f);
                    bitmap = item.bitmap = blurBitmap(PlayerUtils.decodeSampledBitmapFromResource(context.getResources(),
                            R.drawable.dbb, new int[]{pxSize, pxSize}, false));
                    posterHolder.posterImage.setImageBitmap(bitmap);
                } else {
                    com.bumptech.glide.Glide.with(context)
                            .load(item.localPath)
                            .asBitmap()
                            .dontAnimate()
                            .into(new com.bumptech.glide.request.target.SimpleTarget() {
                                @Override
                                public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                                    // The item keeps the blurred bitmap, while the view gets a
                                    // copy whose every pixel alpha is set to half.
                                    Bitmap blurBitmap = blurBitmap((Bitmap) resource);
                                    item.bitmap = blurBitmap;
                                    if (posterHolder.posterImage.getTag() == item) {
                                        posterHolder.posterImage.setImageBitmap(applyAlpha(blurBitmap, 50));
                                    }
                                }
                            });
                }
            }

            // Same watermark construction as the credit branch, with a different label.
            Bitmap watermarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dbc);
            int width = watermarkBitmap.getWidth();
            int height = watermarkBitmap.getHeight();

            posterHolder.watermarkImage.setVisibility(View.VISIBLE);
            posterHolder.watermarkImage.setImageDrawable(createTextDrawable("默认", watermarkBitmap, width, height));
        }
    }

    /**
     * Marks the item as downloading before the load starts, so a rebind during the download shows
     * the border, not the loading overlay, and skips the download listener. Position, holder and
     * path are the values captured at bind time.
     */
    final void downloadPoster(final int position, final PosterViewHolder holder, final PosterItem posterItem, final Drawable placeholder, final String path) {
        holder.loadingContainer.setVisibility(View.GONE);
        holder.selectedBorder.setVisibility(View.VISIBLE);
        posterItem.downloadState = PosterItem.STATE_DOWNLOADED;

        com.bumptech.glide.Glide.with(context).load(posterItem.poster.getImage())
                .asBitmap()
                .placeholder(placeholder)
                .into(new com.bumptech.glide.request.target.SimpleTarget() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        ToastUtils.showToast(context, "图片下载失败");
                        holder.loadingContainer.setVisibility(View.VISIBLE);
                        posterItem.downloadState = PosterItem.STATE_NONE;
                        holder.selectedBorder.setVisibility(View.GONE);
                        super.onLoadFailed(e, errorDrawable);
                    }

                    @Override
                    public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                        final Bitmap loaded = (Bitmap) resource;
                        posterItem.bitmap = loaded;
                        // The full image replaces the thumbnail only if the holder still shows
                        // this item.
                        if (holder.posterImage.getTag() == posterItem) {
                            holder.posterImage.setImageBitmap(loaded);
                        }
                        // save the poster on an io thread, then select it on the main thread
                        rx.Observable.just(loaded).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
                            // Runs on the io thread; it writes the already loaded bitmap, and the
                            // duplicate check keeps the path listed once when a poster is saved
                            // twice.
                            public Object saveBitmap(Bitmap bitmap) {
                                BitmapUtil.saveBitmap(loaded, path, Bitmap.CompressFormat.JPEG);
                                synchronized (cachedPaths) {
                                    if (!cachedPaths.contains(path)) {
                                        cachedPaths.add(path);
                                    }
                                }
                                // The mapped value is unused; the subscriber only needs the signal
                                // that the write finished.
                                return null;
                            }

                            @Override
                            public Object call(Object o) {
                                return saveBitmap((Bitmap) o);
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                // Back on the main thread: the row leaves the downloading look,
                                // localPath now names the saved file, and selecting the row posts
                                // the open event even if it was already selected.
                                posterItem.downloadState = PosterItem.STATE_NONE;
                                holder.loadingContainer.setVisibility(View.GONE);
                                holder.selectedBorder.setVisibility(View.GONE);
                                posterItem.localPath = path;
                                setSelectedPosition(position);
                            }
                        });
                    }
                });
    }

    /**
     * Copies the watermark bitmap 1:1 into a new ARGB bitmap of the given size, then draws the
     * label in white 13dp text centred horizontally: a label 26px wide on an 80px bitmap starts at
     * x 27.
     */
    private Drawable createTextDrawable(String text, Bitmap watermarkBitmap, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, width, height);
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(watermarkBitmap, src, dst, paint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(DisplayUtils.dip2px(context, 13f));
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(Color.parseColor("#FFFFFF"));
        float textWidth = textPaint.measureText(text);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // top is negative and bottom positive, so with top -14, bottom 4 and height 40 the sum is
        // -10 and the baseline lands at y 25, putting the glyphs roughly in the vertical middle.
        float textHeight = fontMetrics.bottom + fontMetrics.top;
        canvas.drawText(text, (width - textWidth) / 2, (height - textHeight) / 2, textPaint);

        canvas.save();
        canvas.restore();

        return new BitmapDrawable(this.context.getResources(), bitmap);
    }

    /**
     * Returns a new bitmap with each pixel's RGB kept and its alpha replaced by the given percent;
     * the buffer holds one int per pixel, so memory grows with width times height.
     */
    private static Bitmap applyAlpha(final Bitmap input, final int alpha) {
        int[] argbBuffer = new int[input.getWidth() * input.getHeight()];
        input.getPixels(argbBuffer, 0, input.getWidth(), 0, 0, input.getWidth(), input.getHeight());

        // Percent to 0..255 with integer division: 50 gives 12750 / 100 = 127.
        final int alphaValue = (alpha * 255) / 100;
        for (int i = 0; i < argbBuffer.length; i++) {
            // & binds tighter than |, so this is the alpha shifted into the top byte OR the
            // pixel's low 24 RGB bits.
            argbBuffer[i] = alphaValue << 24 | argbBuffer[i] & 0xFFFFFF;
        }

        return Bitmap.createBitmap(argbBuffer, input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Inputs rejected by BitmapUtils.isAvailable are replaced with a 64x64 gray bitmap so a blur
     * is still produced.
     */
    private Bitmap blurBitmap(Bitmap bitmap) {
        if (!BitmapUtils.isAvailable(bitmap)) {
            bitmap = BitmapUtil.createColorBitmap(Color.GRAY, 64, 64);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Shrinks to a twentieth per side with integer division before blurring, so the blur works
        // on few pixels: 200x300 becomes 10x15, and the gray fallback 64x64 becomes 3x3.
        bitmap = Bitmap.createScaledBitmap(bitmap, w / 20, h / 20, true);
        bitmap = BlurUtils.blur(KGCommonApplication.getContext(), bitmap, 5);
        return bitmap;
    }

    /**
     * For an index inside the list, refreshes the old and new rows with payload false so they
     * rebind their check state, then posts a WHAT_OPEN PosterEvent with the index and its item;
     * both refreshes hit the same row when the index is unchanged.
     */
    public void setSelectedPosition(int position) {
        if (getDatas().size() > position) {
            PosterItem posterItem = getDatas().get(position);
            notifyItemChanged(selectedPosition, false);
            selectedPosition = position;
            notifyItemChanged(selectedPosition, false);
            EventBus.getDefault().post(new ShareLyricPosterRecyclerView.PosterEvent(ShareLyricPosterRecyclerView.PosterEvent.WHAT_OPEN, position, posterItem));
        } else {
            selectedPosition = position;
        }
    }

    @Override
    public void clearData() {
        super.clearData();
    }

    public void onRelease() {
    }

    /**
     * Caches the row's child views, looked up once by id when the holder is created.
     */
    static class PosterViewHolder extends KGRecyclerView.ViewHolder {
        TopCropRoundedImageView posterImage;
        TopCropRoundedImageView watermarkImage;
        ImageView checkIcon;
        TextView titleView;
        ImageView lockIcon;
        View selectedBorder;
        ViewGroup loadingContainer;

        PosterViewHolder(View itemView) {
            super(itemView);
            posterImage = itemView.findViewById(R.id.ly_);
            watermarkImage = itemView.findViewById(R.id.lyn);
            checkIcon = itemView.findViewById(R.id.lyp);
            titleView = itemView.findViewById(R.id.lyr);
            lockIcon = itemView.findViewById(R.id.lyq);
            selectedBorder = itemView.findViewById(R.id.lyo);
            loadingContainer = itemView.findViewById(R.id.k08);
        }
    }

    /**
     * One choice in the list; onBoundViewHolder fills bitmap lazily and may rewrite localPath and
     * downloadState as posters are cached or downloaded.
     */
    public static class PosterItem {
        /**
         * STATE_DOWNLOADED is set while a full-size download runs and reset to STATE_NONE on both
         * success and failure.
         */
        public static int STATE_NONE = 0;
        public static int STATE_DOWNLOADED = 1;
        /**
         * TYPE_DEFAULT and any unlisted type take the blurred background branch; TYPE_EMPTY is
         * bound the same way as TYPE_CUSTOM.
         */
        public static int TYPE_DEFAULT = 1;
        public static int TYPE_CUSTOM = 2;
        public static int TYPE_CREDIT = 3;
        public static int TYPE_POSTER = 4;
        public static int TYPE_EMPTY = 5;
        public int type;
        public String localPath;
        public String title;
        public int downloadState = STATE_NONE;
        public VipLyricPosterResult.DataBean.Poster poster;
        /**
         * Memoized thumbnail; once set, binds show it directly and skip decoding or loading.
         */
        public Bitmap bitmap = null;

        public PosterItem(int type, String localPath, String title) {
            this.type = type;
            this.localPath = localPath;
            this.title = title;
        }
    }
}
