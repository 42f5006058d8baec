/*
 * Shows a draggable floating ball whose inflated content holds a GIF image and a close button, and
 * routes exposure, image clicks and close clicks to a listener with the current item. show() must
 * run first, because it assigns imageView and ballView, which every other method uses. setImages()
 * stores a GIF drawable and shows its bitmap at once. showWhenReady() clears the view, then the
 * inner loader installs the stored GIF right away, sizes the view to it and makes the ball visible
 * but not enabled.
 */
package com.zaltatro.android.app.pendant;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.DragBall;

import pl.droidsonroids.gif.GifDrawable;

public class GifPendantView extends PendantViewBase {
    private GifFirstImageView imageView;
    private Context context;
    private DragBall ballView;
    private OneShotAdEntity currentItem;
    private Listener<OneShotAdEntity> listener;
    private GifFirstImageView.DrawCallback callback;
    private Bitmap bitmap;
    private GifDrawable gifDrawable;

    public GifPendantView(Context context) {
        this.context = context;
    }

    /**
     * Shows the bitmap now and keeps the GIF for a later showWhenReady call. It must follow
     * show(), because imageView is null until then.
     */
    public void setImages(Bitmap bitmap, GifDrawable gifDrawable) {
        this.bitmap = bitmap;
        this.gifDrawable = gifDrawable;
        imageView.setImageBitmap(this.bitmap);
    }

    public void show(ViewGroup root, float alpha) {
        // ballView is set only by show(), so calling show() a second time on the same instance
        // throws.
        if (isAttached()) {
            throw new IllegalStateException("this has attached");
        }

        View ballContent = LayoutInflater.from(context).inflate(R.layout.yi, null);
        ExposureLayout.ExposeCallback exposeCallback = new ExposureLayout.ExposeCallback() {
            @Override
            public void onExposed() {
                // The field is read into a local once, so the null check and the callback see the
                // same item. The item is null between reset and apply, so exposures in that window
                // are dropped.
                OneShotAdEntity item = currentItem;
                if (listener != null && item != null) {
                    listener.onExpose(item);
                }
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener() {
            public void handleClick(View view) {
                int viewId = view.getId();
                OneShotAdEntity item = currentItem;
                // Clicks are ignored when no listener is set or no item is shown.
                if (listener == null || item == null) return;

                if (viewId == R.id.g_4) {
                    listener.onItemClick(view, item);
                } else if (viewId == com.zaltatro.common.R.id.close) {
                    listener.onClose(item);
                }
            }

            @Override
            public void onClick(View v) {
                // Any failure in click collection is swallowed, so the listener still receives the
                // click.
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        };
        ((ExposureLayout) ballContent).setExposeCallback(exposeCallback);
        View gifImage = ballContent.findViewById(R.id.g_4);
        View close = ballContent.findViewById(com.zaltatro.common.R.id.close);
        gifImage.setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);
        // This is the view that setImages, reset and the loader write to.
        imageView = (GifFirstImageView) gifImage;

        // A non-null ballView is what marks this pendant as attached.
        ballView = new DragBall(context);
        ballView.withContent(ballContent)
                .withAlpha(alpha)
                .attachTo(root);
    }

    public boolean isAttached() {
        return ballView != null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBallEnabled(boolean enabled) {
        ballView.setBallEnabled(enabled);
    }

    public void setBallVisible(boolean visible) {
        ballView.setBallVisible(visible);
    }

    /**
     * The callback is stored before reset so that apply can register it on the image view.
     */
    public void showWhenReady(OneShotAdEntity item, GifFirstImageView.DrawCallback callback) {
        this.callback = callback;
        reset(false);
        new GifPendantLoader(item).apply();

        DebugLog.d("pendant", "openBallOnReady");
    }

    /**
     * Clears the image and the item, so clicks and exposures are ignored until the next apply.
     */
    public void reset(boolean visible) {
        imageView.setImageDrawable(null);
        currentItem = null;
        setBallVisible(visible);
    }

    private class GifPendantLoader {
        private OneShotAdEntity item;
        private GifDrawable[] drawables;

        GifPendantLoader(OneShotAdEntity item) {
            this.item = item;
            drawables = new GifDrawable[2];
        }

        public void apply() {
            imageView.addCallback(callback);
            currentItem = item;
            // The size is set before the drawable, so layout uses the new dimensions.
            resizeTo(gifDrawable);
            imageView.setImageDrawable(gifDrawable);
            // The ball is shown but left disabled.
            setBallEnabled(false);
            setBallVisible(true);
        }

        private void resizeTo(GifDrawable target) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Layout params can be null before the view is laid out in a parent, and then resizing
            // is skipped.
            if (layoutParams != null) {
                // For a 300x240 GIF this yields 100x80 dp, converted to pixels.
                int[] size = PendantSizeUtils.computeSize(target);
                layoutParams.width = size[0];
                layoutParams.height = size[1];
                imageView.requestLayout();
            }
        }
    }
}
