/*
 * Static helpers for the player screen. They cover volume reads, memory-saving bitmap decoding, a
 * cached screen size, the current song's fee status and content mode, window fullscreen and cutout
 * flags, view visibility and enabled state, and copying the playing song's metadata into a
 * KGMusic. The only shared state is the screenSize cache, filled on first use. The helpers near
 * the end are aliases that delegate to the ones above.
 */
package com.zaltatro.android.app.player.sv;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.app.player.setting.PlayModeInfo;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.recommend.report.EverydayRecReporter;
import com.zaltatro.android.ugc.history.UgcHistoryHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.lang.reflect.Field;

public class PlayerUtils {
    /**
     * Filled by the first getCachedScreenSize call and never refreshed afterwards.
     */
    private static int[] screenSize;

    /**
     * Reads the maximum volume of stream 3 from the system audio service; the context must be
     * non-null.
     */
    public static final int getMaxVolume(Context context) {
        return ((AudioManager) context.getSystemService("audio")).getStreamMaxVolume(3);
    }

    /**
     * Current volume of the same stream 3 that getMaxVolume reads.
     */
    public static final int getCurrentVolume(Context context) {
        return ((AudioManager) context.getSystemService("audio")).getStreamVolume(3);
    }

    /**
     * Returns the largest power of two that does not exceed the smaller of the rounded height and
     * width ratios. On high-end devices it returns 1, so those decode at full size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (DisplayUtils.isHighEndDevice()) {
            return 1;
        }
        if (height > reqHeight || width > reqWidth) {
            // Example: a 2000x1000 image with a 500x500 request gives round(4)=4 and round(2)=2,
            // so min is 2. The loop accepts 2, rejects 4 and returns 2.
            int round = Math.round((float) height / reqHeight);
            int min = Math.min(Math.round((float) width / reqWidth), round);
            while (true) {
                int doubled = inSampleSize * 2;
                if (doubled <= min) {
                    inSampleSize = doubled;
                } else {
                    return inSampleSize;
                }
            }
        } else {
            return 1;
        }
    }

    /**
     * Two passes: the first decodes only the bounds to pick inSampleSize, and the second decodes
     * pixels in RGB_565, which takes 2 bytes per pixel. size must hold at least a width and a
     * height. An OutOfMemoryError is logged and yields null.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources resources, int resId, int[] size, boolean mutable) {
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, options);
            options.inSampleSize = calculateInSampleSize(options, size[0], size[1]);
            options.inJustDecodeBounds = false;
            options.inMutable = mutable;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeResource(resources, resId, options);
            // If a mutable bitmap was asked for but the decoder returned an immutable one, a
            // mutable copy replaces it and the original is recycled to free its memory at once.
            if (mutable && bitmap != null && !bitmap.isRecycled() && !bitmap.isMutable()) {
                Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                bitmap.recycle();
                bitmap = copy;
            }
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * File counterpart of decodeSampledBitmapFromResource, with the same two-pass decode, the same
     * copy step and null on OutOfMemoryError.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int[] size, boolean mutable) {
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, size[0], size[1]);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inMutable = true;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (mutable && bitmap != null && !bitmap.isRecycled() && !bitmap.isMutable()) {
                Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                bitmap.recycle();
                bitmap = copy;
            }
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Computed once, then the context is ignored. The two values are stored swapped relative to
     * DisplayUtils.getScreenSize. The cached array itself is returned, so writing into it changes
     * what every later call gets.
     */
    public static int[] getCachedScreenSize(Context context) {
        if (screenSize == null) {
            int[] size = DisplayUtils.getScreenSize(context);
            screenSize = new int[2];
            int[] cached = screenSize;
            cached[0] = size[1];
            cached[1] = size[0];
        }
        return screenSize;
    }

    /**
     * Returns false when nothing is loaded; otherwise MusicFeeUtils judges the current wrapper's
     * privilege.
     */
    public static boolean isCurrentSongFee() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper != null) {
            return MusicFeeUtils.isFeeSong(wrapper.getPrivilege());
        }
        return false;
    }

    /**
     * Maps the playback service's content-mode code to a PlayModeInfo. Code 0 is the only one
     * reported as inactive. An unknown code is reported as an unexpected state and then treated as
     * Normal.
     */
    public static PlayModeInfo getPlayContentModeInfo() {
        int playContentMode = PlaybackServiceUtil.getPlayContentMode();
        if (playContentMode == 0) {
            return new PlayModeInfo(false, "NotInit");
        }
        if (playContentMode == 1) {
            return new PlayModeInfo(true, "Normal");
        }
        if (playContentMode == 4) {
            return new PlayModeInfo(true, "LongAudio");
        }
        if (playContentMode == 5) {
            return new PlayModeInfo(true, "SpecialRadio");
        }
        if (playContentMode == 2) {
            return new PlayModeInfo(true, "Radio");
        }
        if (playContentMode == 3) {
            return new PlayModeInfo(true, "KuqunMode");
        }
        AppUtils.reportUnexpectedState();
        return new PlayModeInfo(true, "Normal");
    }

    /**
     * The null check is still needed after checkNotNull, so a null view is skipped rather than
     * dereferenced.
     */
    public static void setViewKeepScreenOn(View view, boolean keepOn) {
        AppUtils.checkNotNull(view);
        if (view != null) {
            view.setKeepScreenOn(keepOn);
        }
    }

    /**
     * The bottom padding follows PlayerSettings.channelMode: KuqunMode uses the radio button
     * height, the other four known modes use the normal one, and an unknown mode reports an
     * unexpected state and uses 0. channelMode must be non-null, because switching on a null
     * String throws a NullPointerException.
     */
    public static void adjustPaddingForPlayButton(View view) {
        int modeIndex;
        int paddingBottom;
        String mode = PlayerSettings.channelMode;
        switch (mode) {
            case "Normal":
                modeIndex = 0;
                break;
            case "SpecialRadio":
                modeIndex = 3;
                break;
            case "Radio":
                modeIndex = 2;
                break;
            case "KuqunMode":
                modeIndex = 4;
                break;
            case "LongAudio":
                modeIndex = 1;
                break;
            default:
                modeIndex = -1;
                break;
        }
        if (modeIndex == 0 || modeIndex == 1 || modeIndex == 2 || modeIndex == 3) {
            paddingBottom = view.getResources().getDimensionPixelSize(R.dimen.player_playback_btn_height_from_bottom);
        } else if (modeIndex != 4) {
            AppUtils.reportUnexpectedState();
            paddingBottom = 0;
        } else {
            paddingBottom = view.getResources().getDimensionPixelSize(R.dimen.player_radio_playback_btn_height_from_bottom);
        }
        // Only the bottom padding changes; the other three sides are read back and kept.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
    }

    /**
     * Converts by the screen density; for example, 10 dip at density 2.0 gives 20 px.
     */
    public static float dipToPixels(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static float dipToPixelsFromResources(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static PlayStateHolder.BackgroundStyle getCurrentPlayerMode() {
        return PlayerSettings.getCurrentStyle();
    }

    // True when FLAG_FULLSCREEN (0x400) is not set on the window.
    public static boolean isFullscreenFlagCleared(Activity activity) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // -1025 is the complement of 1024, so the masked value equals flags only when that bit was
        // already clear. For example, flags 0x480 mask to 0x080, which differs, so the result is
        // false.
        return (attributes.flags & -1025) == attributes.flags;
    }

    public static void clearFullscreenFlag(Activity activity) {
        activity.getWindow().clearFlags(1024);
    }

    public static void setFullscreenFlag(Activity activity) {
        activity.getWindow().setFlags(1024, 1024);
        // Fullscreen also switches the window's cutout mode, so content may extend into the
        // display cutout.
        enableCutoutMode(activity);
    }

    /**
     * Sets the cutout mode by reflection on API 28 and later. A lookup or access failure is only
     * printed, and the attributes are written back either way.
     */
    public static void enableCutoutMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            try {
                // 1 = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                Field declaredField = attributes.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                declaredField.set(attributes, 1);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            }
            // setAttributes is needed because changing the LayoutParams object alone does not
            // update the window.
            window.setAttributes(attributes);
        }
    }

    /**
     * Same reflective assignment as enableCutoutMode, but on params the caller applies itself;
     * nothing is written back here.
     */
    public static void enableCutoutModeOnParams(WindowManager.LayoutParams layoutParams) {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                Field declaredField = layoutParams.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                declaredField.set(layoutParams, 1);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            }
        }
    }

    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == 0;
    }

    public static void setViewsVisible(boolean visible, View... views) {
        if (visible) {
            showViews(views);
        } else {
            hideViews(views);
        }
    }

    /**
     * A null array and null entries are skipped. Only views not already VISIBLE (0) are changed,
     * and hideViews changes only views that are VISIBLE.
     */
    public static void showViews(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null && view.getVisibility() != 0) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void hideViews(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null && view.getVisibility() == 0) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike hideViews, this keeps the views' layout space by using INVISIBLE (4), and it acts on
     * views that are GONE as well.
     */
    public static void invisibleViews(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null && view.getVisibility() != 4) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void disableViews(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null && view.isEnabled()) {
                view.setEnabled(false);
            }
        }
    }

    public static void enableViews(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null && !view.isEnabled()) {
                view.setEnabled(true);
            }
        }
    }

    /**
     * Gives each view a pressed look: it dims to half while a finger is down on it and comes back
     * when the finger lifts or the touch is cancelled. The touch still goes on to the view's clicks.
     */
    public static void applyPressEffect(View... views) {
        if (views == null) {
            return;
        }
        // One listener serves every view. It acts on the view passed to onTouch, so sharing it is
        // harmless, but it replaces any touch listener each view already had.
        View.OnTouchListener pressListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                int action = event.getActionMasked();
                if (action == android.view.MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (action == android.view.MotionEvent.ACTION_UP
                        || action == android.view.MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                }
                return false;
            }
        };
        for (View view : views) {
            if (view != null) {
                view.setOnTouchListener(pressListener);
            }
        }
    }

    /**
     * A null view yields {0, 0}, which cannot be told apart from a view at the top-left corner.
     */
    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        return location;
    }

    public static float getFractionValue(Resources resources, int resId) {
        // With base and pbase both 1 the fraction resource comes back unscaled, so 25% and 25%p
        // both give 0.25.
        return resources.getFraction(resId, 1, 1);
    }

    /**
     * Copies the playing song's metadata into music. The source path, module id, extraInfo and
     * tracker info are always overwritten. Mix id, bitrate, singer image and remark are filled
     * only where music lacks them. Does nothing if music is null or nothing is playing.
     */
    public static void fillMusicFromCurrentWrapper(KGMusic music) {
        KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (music == null || curKGMusicWrapper == null) {
            return;
        }
        music.setSourcePath(curKGMusicWrapper.getSourcePath());
        music.setModuleId(curKGMusicWrapper.getModuleId());
        EverydayRecReporter.copyFromWrapper(music, curKGMusicWrapper);
        if (curKGMusicWrapper.isKGMusic()) {
            music.setAlbumId(curKGMusicWrapper.getKGMusic().getAlbumId());
            music.setAlbumName(curKGMusicWrapper.getKGMusic().getAlbumName());
            music.extraInfo = curKGMusicWrapper.getKGMusic().extraInfo;
            music.setTrackerInfo(curKGMusicWrapper.getKGMusic().getTrackerInfo());
            if (music.getMixId() <= 0) {
                music.setMixId(curKGMusicWrapper.getKGMusic().getMixId());
            }
            if (music.getBitrate() <= 0) {
                music.setBitrate(curKGMusicWrapper.getKGMusic().getBitrate());
            }
            if (TextUtils.isEmpty(music.getSingerImageUrl())) {
                music.setSingerImageUrl(curKGMusicWrapper.getKGMusic().getSingerImageUrl());
            }
            if (TextUtils.isEmpty(music.getRemark())) {
                music.setRemark(curKGMusicWrapper.getKGMusic().getRemark());
            }
        } else {
            music.extraInfo = curKGMusicWrapper.getKGFile().getExtraInfo();
            music.setTrackerInfo(curKGMusicWrapper.getKGFile().getTrackerInfo());
            // For a file-backed wrapper the mix id is stored as text. It is parsed only when music
            // has none; text that does not parse is logged and the mix id stays as it was.
            if (music.getMixId() <= 0 && !TextUtils.isEmpty(curKGMusicWrapper.getKGFile().getMixIdText())) {
                try {
                    music.setMixId(Long.parseLong(curKGMusicWrapper.getKGFile().getMixIdText()));
                } catch (NumberFormatException e) {
                    DebugLog.e(e);
                }
            }
            if (TextUtils.isEmpty(music.getRemark())) {
                music.setRemark(curKGMusicWrapper.getKGFile().getRemark());
            }
        }
        if (UgcHistoryHelper.isUgcMusic(curKGMusicWrapper.getKGMusic())) {
            music.setUgcInfo(curKGMusicWrapper.getKGMusic().getUgcInfo());
        }
    }

    /**
     * Fills target's bitrate, singer image, mix id and remark only when they are missing and the
     * source has them. extraInfo and source path are always copied, even when the source's values
     * are null.
     */
    public static void fillMusicFrom(KGMusic target, KGMusic source) {
        if (target == null || source == null) {
            return;
        }
        if (target.getBitrate() <= 0 && source.getBitrate() > 0) {
            target.setBitrate(source.getBitrate());
        }
        if (TextUtils.isEmpty(target.getSingerImageUrl()) && !TextUtils.isEmpty(source.getSingerImageUrl())) {
            target.setSingerImageUrl(source.getSingerImageUrl());
        }
        if (target.getMixId() <= 0 && source.getMixId() > 0) {
            target.setMixId(source.getMixId());
        }
        if (TextUtils.isEmpty(target.getRemark()) && !TextUtils.isEmpty(source.getRemark())) {
            target.setRemark(source.getRemark());
        }
        EverydayRecReporter.copyFromMusic(target, source);
        target.extraInfo = source.extraInfo;
        target.setSourcePath(source.getSourcePath());
    }

    public static int getBottomBarOffset(Context context, boolean useGivenIconState, boolean showSingIcon, boolean extraSpacing) {
        // Always includes the margins, by passing withMargin as true.
        return calculateBottomOffset(context, useGivenIconState, showSingIcon, extraSpacing, true);
    }

    /**
     * The height is the bottom bar height, plus 4 dp when withMargin is set, plus 7 dp with
     * extraSpacing. The icon panel is the screen height times the resource fraction; for example,
     * 2000 px times 0.1 gives 200 px.
     */
    public static int calculateBottomOffset(Context context, boolean useGivenIconState, boolean showSingIcon, boolean extraSpacing, boolean withMargin) {
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.common_bottom_bar_height) + DisplayUtils.dip2px(withMargin ? 4.0f : 0.0f);
        if (extraSpacing) {
            dimensionPixelSize += DisplayUtils.dip2px(7.0f);
        }
        int screenHeight = DisplayUtils.getDisplaySize(context)[1];
        int iconPanelHeight = (int) (screenHeight * getFractionValue(context.getResources(), R.fraction.ktv_float_sing_icon_panel_h));
        // Without a given icon state, the panel height is added only while the playback service
        // reports the floating sing icon as shown, and there is no 10 dp margin.
        if (!useGivenIconState) {
            return dimensionPixelSize + (!PlaybackServiceUtil.isKtvFloatIconShown() ? 0 : iconPanelHeight);
        }
        // With a given state, another 10 dp is added when withMargin is set, plus the panel when
        // showSingIcon is true.
        return dimensionPixelSize + DisplayUtils.dip2px(withMargin ? 10.0f : 0.0f) + (showSingIcon ? iconPanelHeight : 0);
    }

    public static String getGoToLiveRoomText() {
        return "去直播间";
    }

    // The names other screens call these helpers by.

    public static boolean isVisible(View view) {
        return isViewVisible(view);
    }

    public static boolean isShowing(View view) {
        return isViewVisible(view);
    }

    public static boolean isViewShown(View view) {
        return isViewVisible(view);
    }

    public static void show(View... views) {
        showViews(views);
    }

    public static void a(View... views) {
        showViews(views);
    }

    public static void hide(View... views) {
        hideViews(views);
    }

    public static void b(View... views) {
        hideViews(views);
    }

    public static void setVisibility(boolean visible, View... views) {
        setViewsVisible(visible, views);
    }

    public static void setVisible(boolean visible, View... views) {
        setViewsVisible(visible, views);
    }

    public static void setPageVisible(View page, boolean visible) {
        setViewsVisible(visible, page);
    }

    public static int[] getWindowSize(Context context) {
        // Returns the same cached and swapped array as getCachedScreenSize.
        return getCachedScreenSize(context);
    }

    public static Bitmap decodeBitmap(String path, int[] size, boolean mutable) {
        return decodeSampledBitmapFromFile(path, size, mutable);
    }

    public static int getVolume(Context context) {
        return getCurrentVolume(context);
    }

    public static float dpToPx(Context context, float dip) {
        return dipToPixels(context, dip);
    }

    public static float spToPx(Context context, float sp) {
        // Unlike the dip converters, this scales by the scaled density, so the user's font size
        // setting changes the result.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getBottomMargin(Context context, boolean useGivenIconState, boolean showSingIcon, boolean extraSpacing) {
        // Same result as getBottomBarOffset, margins included.
        return getBottomBarOffset(context, useGivenIconState, showSingIcon, extraSpacing);
    }

    public static PlayStateHolder.BackgroundStyle getBackgroundStyle() {
        return getCurrentPlayerMode();
    }

    /**
     * Tells the app's favourite tags that a song leaves the favourite list, before the list row
     * (playlistSongId) is deleted, so the song's heart clears at once.
     */
    public static void notifyUnfav(long playlistSongId, KGMusic music) {
        if (music == null) {
            return;
        }
        // A single-element list is built from music, and false marks it as removed from the
        // favourites.
        com.zaltatro.common.utils.FavTagHelper.getInstance().notifyFavChanged(false,
                com.zaltatro.common.utils.FavTagHelper.buildFavList(java.util.Collections.singletonList(music)));
    }
}
