/*
 * Shows a draggable floating ball whose icon is loaded from a pendant item's URLs as GIFs through
 * Glide. An optional pre-icon and the main icon are fetched in parallel and collected in a
 * two-slot array. Once every needed image has arrived, the view is sized to the main icon and the
 * pre-icon plays once before the main icon loops; without a pre-icon the main icon loops at once.
 * Each showWhenReady call cancels the previous loader by flag, so late Glide results from an old
 * item never reach the view. show() must run before the other methods, because it creates iconView
 * and ballView.
 */
package com.zaltatro.android.app.pendant;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.DragBall;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class PendantBallView extends PendantViewBase {

    private ImageView iconView;
    private Context context;
    private DragBall ballView;
    private PendantItem currentItem;
    private Listener<PendantItem> listener;
    /**
     * The loader still in flight, kept so the next showWhenReady can cancel it. Its Glide requests
     * still finish, but their results are then ignored.
     */
    private PendantGifLoader gifLoader;

    public PendantBallView(Context context) {
        this.context = context;
    }

    public void show(ViewGroup root, float alpha) {
        if (isAttached()) throw new IllegalStateException("this has attached");

        View ballContent = LayoutInflater.from(context).inflate(com.zaltatro.android.remix.R.layout.yi, null);
        ExposureLayout.ExposeCallback exposeCallback = new ExposureLayout.ExposeCallback() {
            @Override
            public void onExposed() {
                PendantItem item = currentItem;
                if (listener != null && item != null) {
                    listener.onExpose(item);
                }
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener() {
            public void handleClick(View view) {
                int viewId = view.getId();
                PendantItem item = currentItem;
                if (listener == null || item == null) return;

                if (viewId == com.zaltatro.android.remix.R.id.g_4) {
                    listener.onItemClick(view, item);
                } else if (viewId == com.zaltatro.common.R.id.close) {
                    listener.onClose(item);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        };
        ((ExposureLayout) ballContent).setExposeCallback(exposeCallback);
        View gifImage = ballContent.findViewById(com.zaltatro.android.remix.R.id.g_4);
        View close = ballContent.findViewById(com.zaltatro.common.R.id.close);
        gifImage.setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);
        iconView = (ImageView) gifImage;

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

    public void showWhenReady(PendantItem item) {
        // Cancelling before reset ensures the old loader's callbacks cannot overwrite the view
        // cleared below.
        if (gifLoader != null) {
            gifLoader.cancel();
        }
        // Hides the ball and clears the item, so clicks and exposures are ignored while the images
        // load.
        reset(false);

        PendantGifLoader loader = new PendantGifLoader(item);
        loader.load();
        gifLoader = loader;
        DebugLog.d("pendant", "openBallOnReady");
    }

    public void reset(boolean visible) {
        iconView.setImageDrawable(null);
        currentItem = null;
        gifLoader = null;
        setBallVisible(visible);
    }

    private class PendantGifLoader {
        private PendantItem item;
        /**
         * Once set, both onLoaded and the pre-icon completion listener return without touching the
         * view.
         */
        private boolean cancelled;
        private GifDrawable[] drawables;
        /**
         * Fixed in load() and used in onLoaded to decide which drawables must be present.
         */
        private boolean hasPreIcon;
        private Target<GifDrawable> preIconTarget = new SimpleTarget<GifDrawable>() {
            @Override
            public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                onLoaded(true, resource);
            }
        };

        private Target<GifDrawable> iconTarget = new SimpleTarget<GifDrawable>() {
            @Override
            public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                onLoaded(false, resource);
            }
        };

        PendantGifLoader(PendantItem item) {
            this.item = item;
            drawables = new GifDrawable[2];
        }

        void cancel() {
            cancelled = true;
        }

        public void load() {
            // A null or empty pre-icon URL means only the main icon is requested.
            hasPreIcon = !TextUtils.isEmpty(item.preIconUrl);

            if (hasPreIcon) {
                // The memory cache is skipped and the source bytes are cached on disk, so each
                // load decodes a new GifDrawable that this loader can start and stop on its own.
                Glide.with(context)
                        .load(item.preIconUrl)
                        .asGif().dontAnimate().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into((Target) preIconTarget);
            }

            Glide.with(context)
                    .load(item.iconUrl)
                    .asGif().dontAnimate().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into((Target) iconTarget);
        }

        private void onLoaded(boolean isPreIcon, GifDrawable gifDrawable) {
            if (cancelled) return;

            // Slot 0 holds the pre-icon and slot 1 the main icon, since Glide may deliver them in
            // either order.
            drawables[isPreIcon ? 0 : 1] = gifDrawable;
            GifDrawable preIcon = drawables[0];
            GifDrawable icon = drawables[1];

            // Wait until every needed drawable has loaded
            boolean canShow = hasPreIcon ?
                    preIcon != null && icon != null :
                    icon != null;

            if (!canShow) return;
            // The item becomes current only once it can be shown, so listener events before this
            // point are dropped.
            currentItem = item;

            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            if (layoutParams != null) {
                int w = icon.getIntrinsicWidth();
                int h = icon.getIntrinsicHeight();

                // The main icon's size is used even while the pre-icon plays. A 300x240 icon
                // becomes 100x80 dp, converted to pixels.
                layoutParams.width = DisplayUtil.dipToPx(context, w / 3f);
                layoutParams.height = DisplayUtil.dipToPx(context, h / 3f);
                iconView.requestLayout();
            }

            final GifDrawable finalIcon = icon;
            Runnable showIcon = new Runnable() {
                @Override
                public void run() {
                    // In android-gif-drawable a loop count of 0 means the GIF loops forever.
                    finalIcon.setLoopCount(0);
                    finalIcon.start();
                    iconView.setImageDrawable(finalIcon);
                }
            };

            // Play the pre icon once, then loop the main icon
            if (hasPreIcon) {
                final GifDrawable finalPreIcon = preIcon;
                final Runnable finalTask = showIcon;
                AnimationListener animationListener = new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {
                        // Removing itself keeps the switch to the main icon from running more than
                        // once.
                        finalPreIcon.removeAnimationListener(this);
                        if (!cancelled) finalTask.run();
                    }
                };
                // A loop count of 1 plays the pre-icon once, so onAnimationCompleted fires after a
                // single pass.
                preIcon.setLoopCount(1);
                preIcon.addAnimationListener(animationListener);
                preIcon.start();
                iconView.setImageDrawable(preIcon);
            } else {
                showIcon.run();
            }
            // The ball is enabled only when no pre-icon plays. Nothing in showIcon changes this.
            setBallEnabled(!hasPreIcon);
            setBallVisible(true);
        }
    }
}
