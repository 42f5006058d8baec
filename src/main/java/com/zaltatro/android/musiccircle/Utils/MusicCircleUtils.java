/*
 * Static helpers for the circle feed: an age check, a page-name check, image-viewer duration
 * reporting, navigation to a circle's detail or web page and to the publish screen, bitmap
 * scaling, and the floating publish button. Image-viewer timing is split over two calls:
 * reportImageViewerEvent stores a StatisticsEvent in TimedCache under a key built from svar2, and
 * finishImageViewer takes it back under the same key and passes it to reportViewDuration. The
 * publish button's view tag is a Boolean shared by loadEntryImage, stopPublishEntry,
 * resetAnimationFlag and LoopAnimationRunnable. A true tag means the GIF icon has been started,
 * and loadEntryImage then skips reloading it.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.audiobook.nav.TransAlphaImageView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.event.DynamicCircleHolder;
import com.zaltatro.android.musiccircle.fragment.DynamicCircleDetailFragment;
import com.zaltatro.android.musiccircle.fragment.NewMusicZoneDynamicFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class MusicCircleUtils {

    /**
     * createTime is in epoch milliseconds. A time at or after now (delta below 1 ms) counts as
     * outdated, and so does anything older than 31 whole days. Integer division truncates, so 31
     * days 23 hours gives days = 31 and is still current, while 32 days is outdated.
     */
    public static boolean isOutdated(long createTime) {
        long deltaTime = System.currentTimeMillis() - createTime;
        if (deltaTime < 1) {
            return true;
        }

        long days = deltaTime / 1000 / 60 / 60 / 24;
        if (days > 31) {
            // 一个月
            return true;
        }
        return false;
    }

    /** Whether the frame of the page in front shows its menus in the compact layout. */
    public static boolean isCompactMode() {
        // A null activity, delegate or menu card anywhere in the chain yields false rather than
        // throwing.
        com.zaltatro.common.base.AbsFrameworkActivity activity = com.zaltatro.android.app.n.ProgressDialogHelper.getActivity();
        com.zaltatro.common.base.ViewPagerFrameworkDelegate delegate = activity == null ? null : activity.getDelegate();
        return delegate != null && delegate.getMenuCard() != null && delegate.getMenuCard().isCompactMode();
    }

    public static boolean isCirclePage(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            return false;
        }

        // Exact, case-sensitive match against three fixed page names; any other name is false.
        if ("圈子发现页".equals(pageName)
                || "圈子主页".equals(pageName)
                || "圈子活动页".equals(pageName)) {
            return true;
        }
        return false;
    }

    public static void reportImageViewerEvent(String svar2, String absSvar3) {
        if (TextUtils.isEmpty(svar2)) {
            return;
        }
        // The key must be built the same way as in finishImageViewer, or the stored event is never
        // taken back and reported.
        String cacheKey = TimedCache.joinNonEmpty("image_viewer_", svar2);
        StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(),
                EasyTraceKeys.IMAGE_VIEWER_DURATION);
        // svar2 serves both as the cache key suffix and as the event's svar1; absSvar3 is passed
        // through unchanged.
        event.setSvar1(svar2);
        event.setAbsSvar3(absSvar3);
        TimedCache.getInstance().put(cacheKey, event);
    }

    public static void finishImageViewer(String svar2) {
        if (TextUtils.isEmpty(svar2)) {
            return;
        }
        String cacheKey = TimedCache.joinNonEmpty("image_viewer_", svar2);
        // reportViewDuration tolerates a null entry, so no check is needed here.
        TimedCache.TimedEntry entry = TimedCache.getInstance().take(cacheKey);
        reportViewDuration(entry);
    }

    public static void reportViewDuration(TimedCache.TimedEntry entry) {
        if (entry == null) {
            return;
        }
        // Only entries whose tag is a StatisticsEvent are reported; entries cached for other
        // purposes are skipped silently.
        if (entry.getTag() == null) {
            return;
        }
        if (!(entry.getTag() instanceof StatisticsEvent)) {
            return;
        }

        // Example: start 1000 and end 4500 give 3500, which is sent as the string "3500" in ivar1.
        // Zero or negative durations are not reported.
        long duration = entry.getEndMillis() - entry.getStartMillis();
        if (duration < 1) {
            return;
        }

        StatisticsEvent event = (StatisticsEvent) entry.getTag();
        event.setIvar1("" + duration);
        StatisticsReporter.report(event);
        if (DebugLog.isDebug) {
            DebugLog.d("log.test.report.duration.circle.detail", entry.toString());
        }
    }

    public static int getSourceType(CommentEntity entity, int defaultSoureType) {
        // Only a DynamicEntity attached to a circle gets source type 45; any other comment entity,
        // or null, gets the caller's default.
        if (entity != null && entity instanceof DynamicEntity) {
            DynamicEntity dynamic = (DynamicEntity) entity;
            if (dynamic.circle != null) {
                return 45;
            }
        }
        return defaultSoureType;
    }

    public static void openCircleDetail(final DynamicCircle circle, Bundle bundle) {
        // Nothing opens without a current fragment to start from, or without a circle.
        AbsFrameworkFragment currentFragment = FragmentLauncher.getCurrentFragment();
        if (currentFragment == null) {
            return;
        }
        if (circle == null) {
            return;
        }
        // A circle with a fans-discussing URL opens that URL in a web fragment with no menu or
        // playing bar, instead of the native detail page.
        if (!TextUtils.isEmpty(circle.getUrlForFansDiscussing())) {
            Bundle webArgs = new Bundle();
            webArgs.putString("web_url", circle.getUrlForFansDiscussing());
            webArgs.putBoolean("felxo_fragment_has_menu", false);
            webArgs.putBoolean("felxo_fragment_has_playing_bar", false);
            currentFragment.startFragment(KGFelxoWebFragment.class, webArgs);

            // After 500 ms on the main thread, the circle is broadcast over EventBus, but only if
            // it has a positive id, a cover and a title; otherwise nothing is posted.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (circle.getId() > 0
                            && !TextUtils.isEmpty(circle.getCover())
                            && !TextUtils.isEmpty(circle.getTitle())) {
                        EventBus.getDefault().post(new DynamicCircleHolder(circle));
                    }
                }
            }, 500);
            return;
        }

        Bundle args;
        if (bundle == null) {
            args = new Bundle();
        } else {
            // Copying keeps the caller's bundle free of the keys added below.
            args = new Bundle(bundle);
        }
        args.putBoolean("flag_new_instance", true);
        args.putSerializable("KEY_CURRENT_CIRCLE", circle);
        // The current page is replaced only when the caller asked for it and that page is the web
        // fragment; in every other case the detail page is started on top.
        if (args.getBoolean("replace_web_page", false)
                && currentFragment instanceof KGFelxoWebFragment) {
            currentFragment.replaceFragment(DynamicCircleDetailFragment.class, args);
        } else {
            currentFragment.startFragment(DynamicCircleDetailFragment.class, args);
        }
    }

    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // The scale factors map the source onto the exact target size. For example, 200x100 to
        // 100x100 gives 0.5 horizontally and 1.0 vertically, so aspect ratio is not kept.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap.Config destConfig;
        // ARGB_4444 uses two bytes per pixel against four for ARGB_8888, at the cost of colour
        // depth. Bitmap.createBitmap throws IllegalArgumentException when either target size is
        // zero or negative. origin is left untouched.
        destConfig = Bitmap.Config.ARGB_4444;
        Bitmap newBM = Bitmap.createBitmap(newWidth, newHeight, destConfig);
        Canvas canvas = new Canvas(newBM);
        Paint paint = new Paint();
        canvas.drawBitmap(origin, matrix, paint);
        return newBM;
    }

    public static void startDynamicPublish(DelegateFragment caller, DynamicConfigInfo configInfo) {
        Bundle args = new Bundle();

        if (configInfo != null) {
            // 最多文字
            args.putInt("MAX_INPUT_NUMBER", configInfo.getTxtLimit());
            // 是否显示图片插入按钮
            args.putBoolean("SHOW_IMAGE_PICKER_ENTRY", configInfo.getShowPicEntry() == 1);
            // 是否有图片上传权限
            args.putInt("HAS_PERMISSION_FOR_UPLOADING_IMAGE", configInfo.getCanUploadPic());
            // 申请H5地址
            args.putString("URL_FOR_APPLYING_PERMISSION", configInfo.getUrl());
            // 无权限弹toast
            args.putString("TOAST_FOR_NO_PERMISSION", configInfo.getToast());
            // 提示语
            args.putString("UGC_RESOURCE_LIMITED_MESSAGE", configInfo.getTipMusic());
            args.putString("UGC_RESOURCE_LIMITED", configInfo.getUgcContent());
        }
        // These entry values are set whether or not config info was given.
        args.putInt("PAGE_FROM", 1);
        args.putInt("PAGE_INIT", 1);
        // 混合放图片发布
        args.putBoolean("extra_key_camera_pic_mix_gallery", true);

        args.putInt("from_", 1);
        caller.startFragment(NewMusicZoneDynamicFragment.class, args);
    }

    public static void addPublishButton(final DelegateFragment caller,
                                        final DynamicConfigInfo configInfo, View[] outViews) {
        // outViews is an in/out holder. Slot 0 carries the publish button between calls and is
        // filled here on first creation, so later calls reuse that button instead of adding a
        // second view.
        ImageView btnPublish = (ImageView) outViews[0];
        View vipPublish = outViews[1];
        boolean enable = UserPrefs.isPublishEntryEnabled();
        if (btnPublish == null) {
            btnPublish = new TransAlphaImageView(caller.getContext());
            outViews[0] = btnPublish;
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(DisplayUtils.dip2px(55), DisplayUtils.dip2px(55));
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;

            // For example, with a playing bar on a light skin the bottom margin is 44 dp + 15 dp +
            // the publish_button_bottom_offset dimension. Without a playing bar on a dark skin it
            // is 16 dp plus that dimension only. The margin is computed once, when the button is
            // created.
            int bottomMargin = PlaybackServiceUtil.hasPlayingBar() ? 44 : 16;
            lp.bottomMargin =
                    DisplayUtils.dip2px(bottomMargin) + (isDarkSkin() ? 0 : DisplayUtils.dip2px(15))
                            + caller.getResources().getDimensionPixelSize(R.dimen.publish_button_bottom_offset);
            lp.rightMargin = DisplayUtils.dip2px(16);
            btnPublish.setLayoutParams(lp);
            btnPublish.setScaleType(ImageView.ScaleType.CENTER_CROP);
            btnPublish.setImageResource(R.drawable.ic_publish_dynamic);
            // Next the button is added to the caller's root view, which must be a FrameLayout or
            // the cast throws ClassCastException.
            btnPublish.setBackground(
                    caller.getContext().getResources().getDrawable(R.drawable.bg_publish_dynamic));
            ((FrameLayout) (caller.getView())).addView(btnPublish);
            btnPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failure in click tracking is swallowed so that the click still opens the
                    // publish screen.
                    try {
                        //插桩
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable th) {
                    }
                    openPublish(v);
                }

                public void openPublish(View v) {
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                            EasyTraceKeys.CLICK_PUBLISH_DYNAMIC));
                    startDynamicPublish(caller, configInfo);
                }
            });
        }

        // Visibility follows the preference on every call, not only at creation. It is set before
        // loading because loadEntryImage only loads into a visible button.
        btnPublish.setVisibility(enable ? View.VISIBLE : View.GONE);

        loadEntryImage(caller.getContext(), btnPublish);
    }

    public static void refreshEntryIcon(Context context, ViewGroup publishContainer) {
        if (publishContainer != null) {
            final ImageView button = (ImageView) publishContainer.findViewById(R.id.publish_dynamic_button);
            loadEntryImage(context, button);
        }
    }

    public static void loadEntryImage(final Context context, ImageView button) {
        // Loading needs an existing, visible button, a configured icon URL and a tag that is not
        // true; a missing tag and a false tag both allow it.
        final String iconStr = ConfigManager.getInstance().getString(AppConstants.PUBLISH_ENTRY_ICON);
        // the tag holds whether the entry animation has already been started
        if (button != null
                && !TextUtils.isEmpty(iconStr)
                && !(button.getTag() != null && (Boolean) button.getTag())
                && button.getVisibility() == View.VISIBLE) {

            final ImageView imageView = button;


            // The icon is decoded as a GIF, with the transformed result kept on disk and the
            // memory cache bypassed. The default icon shows until the GIF is ready.
            com.bumptech.glide.Glide.with(context)
                    .load(iconStr)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(true)
                    .placeholder(R.drawable.ic_publish_dynamic_default)
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            showResource((GifDrawable) resource, glideAnimation);
                        }

                        public void showResource(GifDrawable drawable,
                                                 GlideAnimation<? super GifDrawable> glideAnimation) {
                            imageView.setBackground(context.getResources().getDrawable(R.drawable.bg_publish_dynamic));
                            imageView.setImageDrawable(drawable);
                            // setLoopCount(1) plays the GIF once. The tag becomes true only when
                            // the drawable is animatable, so with a static drawable later calls
                            // stay free to load again.
                            if (imageView.getDrawable() instanceof Animatable) {
                                GifDrawable gg = ((GifDrawable) imageView.getDrawable());
                                gg.setLoopCount(1);
                                gg.start();
                                imageView.setTag(true);
                            }
                        }
                    });
        }

    }

    /**
     * Stops the entry's icon animation when the page leaves the screen; the next loadEntryImage
     * plays it again.
     */
    public static void stopPublishEntry(ViewGroup publishContainer) {
        if (publishContainer == null) {
            return;
        }
        ImageView button = (ImageView) publishContainer.findViewById(R.id.publish_dynamic_button);
        if (button != null) {
            if (button.getDrawable() instanceof GifDrawable) {
                ((GifDrawable) button.getDrawable()).stop();
            }
            resetAnimationFlag(button);
        }
    }

    public static void resetAnimationFlag(View button) {
        if (button != null) {
            button.setTag(false);
        }
    }

    /**
     * Replays the publish icon's GIF through the view's own message queue every 8000 ms. The weak
     * reference lets the view be collected, and the chain stops once it is gone, because only a
     * live view reposts the runnable.
     */
    public static class LoopAnimationRunnable implements Runnable {
        WeakReference<ImageView> imageRef;

        public LoopAnimationRunnable(WeakReference<ImageView> imageRef) {
            this.imageRef = imageRef;
        }

        @Override
        public void run() {
            if (imageRef != null) {
                ImageView imageView = imageRef.get();
                if (imageView != null) {
                    if (imageView.getDrawable() instanceof Animatable) {
                        GifDrawable gg = ((GifDrawable) imageView.getDrawable());
                        // A running GIF is left alone. Only a stopped one is restarted for a
                        // single loop, with the tag set true as in loadEntryImage.
                        if (!gg.isRunning()) {
                            gg.setLoopCount(1);
                            gg.start();
                            imageView.setTag(true);
                        }
                    }
                    // The runnable is reposted whether or not the GIF was restarted, so the check
                    // repeats every 8 seconds for as long as the view exists.
                    imageView.postDelayed(this, 8000);
                }
            }
        }
    }

    /**
     * True for black, night or custom skins, for which addPublishButton leaves out the extra 15 dp
     * of bottom margin.
     */
    public static boolean isDarkSkin() {
        return SkinUtils.isBlackSkin() || SkinUtils.isNightSkin() || SkinUtils.isCustomSkin();
    }

}
