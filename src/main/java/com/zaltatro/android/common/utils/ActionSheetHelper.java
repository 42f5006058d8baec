/*
 * Plays the small fly-to-player animations that list screens use when a song is played, collected
 * or queued, and shows a two-entry popup sheet. Each page registers its own play-note and
 * insert-note views in noteViews, keyed by FragmentLauncher's current page key, and the animate
 * methods fetch them through getPlayMusicNote or getInsertMusicNote. Play-note paths turn a
 * button's screen position into start and end points and all end in playSongAnimation, whose
 * completion callback is posted through messageHandler. Insert-note paths first check the playback
 * state and end in insertSongFlyAnimation, which runs its callback straight from the animation
 * listener. The remaining helpers slide, fade or wobble any view with property animators.
 */
package com.zaltatro.android.common.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.HashMap;

public class ActionSheetHelper {

    /**
     * Delivers the delayed completion callbacks scheduled by playSongAnimation: a message with
     * what 1 carries an ActionSheetCallback in obj, and anything else is ignored. The no-argument
     * constructor ties it to the looper of the thread that first initialises this class.
     */
    private static Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Object obj = msg.obj;

                if (obj instanceof ActionSheetCallback) {
                    ((ActionSheetCallback) obj).run();
                }
            }
        }
    };


    /** Told which entry of the listen-or-download sheet was picked, by its title. */
    public interface OnItemSelectListener {
        /**
         * The title arrives as a String, so callers compare it with the same literals that show
         * adds.
         */
        void onSelect(String title);
    }

    /** Shows the sheet of a badged chart at anchor: "听" (listen) or "下载" (download). */
    public static void show(Context context, View anchor, final OnItemSelectListener listener) {
        android.widget.PopupMenu menu = new android.widget.PopupMenu(context, anchor);
        menu.getMenu().add("听");
        menu.getMenu().add("下载");
        menu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A null listener is allowed, and the click is still consumed by returning true.
                if (listener != null) {
                    listener.onSelect(String.valueOf(item.getTitle()));
                }
                return true;
            }
        });
        menu.show();
    }

    /** Drops the animation callbacks still waiting, when the main screen goes. */
    public static void dismissAll() {
        // A null token removes every pending message, so any ActionSheetCallback queued by
        // playSongAnimation is dropped and never runs. Animations already on screen still finish
        // and hide their view.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 点击加入排序动画
     */
    public static void animateFromView(final Context context, View fromView, final View jumpingView, final ActionSheetCallback callback) {
        // Only the left and top of fromView's visible rectangle are used, in root-view
        // coordinates.
        Rect bounds = new Rect();
        fromView.getGlobalVisibleRect(bounds);

        // jumpingView moves straight down: X stays at bounds.left, and Y goes from bounds.top to
        // 100 dp above the second value of getScreenSize.
        playDefaultSongAnimation(jumpingView, callback, bounds.left, bounds.top, bounds.left,
                DisplayUtils.getScreenSize(context)[1] - DensityUtil.dip2px(context, 100));

    }

    public static void animateToPlayNote(final Context context, View btnToPlay,
            final ActionSheetCallback callback) {
        int scrPixes[] = new int[2];
        // The start is the button's top-left on screen and X is kept fixed, so the play note drops
        // vertically.
        btnToPlay.getLocationOnScreen(scrPixes);
        playDefaultSongAnimation(getPlayMusicNote(), callback, scrPixes[0], scrPixes[1], scrPixes[0],
                DisplayUtils.getScreenSize(context)[1] - DensityUtil.dip2px(context, 100));
    }

    /** A collect that plays the list: the note flies from the button to the play bar, then the callback runs. */
    public static void animateCollect(final Context context, View btnCollect, final ActionSheetCallback callback) {
        // Follows the same path as animateToPlayNote, including its 200 ms offset and 500 ms
        // flight.
        animateToPlayNote(context, btnCollect, callback);
    }

    public static void animateToPlayNoteFromLeft(final Context context, View btnToPlay,
            final ActionSheetCallback callback) {
        int scrPixes[] = new int[2];
        btnToPlay.getLocationOnScreen(scrPixes);
        // X is pinned to 10 px at both ends, so only the vertical start comes from btnToPlay.
        playDefaultSongAnimation(getPlayMusicNote(), callback, 10, scrPixes[1], 10,
                DisplayUtils.getScreenSize(context)[1] - DensityUtil.dip2px(context, 100));
    }

    public static void animateToPlayNoteCentered(final Context context, View btnToPlay,
            final ActionSheetCallback callback) {

        // Unlike the other play-note entry points, a missing note or button here still runs the
        // callback at once.
        if (getPlayMusicNote() == null || btnToPlay == null) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        int scrPixes[] = new int[2];
        btnToPlay.getLocationOnScreen(scrPixes);
        int noteWidth = getPlayMusicNote().getWidth();
        int btnWidth = btnToPlay.getWidth();
        // Centres the note over the button using integer halves: a button at X 100 that is 80 px
        // wide, with a 20 px note, gives 100 + 40 - 10 = 130.
        int startX = scrPixes[0] + btnWidth / 2 - noteWidth / 2;

        playDefaultSongAnimation(getPlayMusicNote(), callback, startX, scrPixes[1], startX,
                DisplayUtils.getScreenSize(context)[1] - DensityUtil.dip2px(context, 100));
    }

    public static void animateToPlayNoteOffset(final Context context, View btnToPlay,
            final ActionSheetCallback callback) {
        int scrPixes[] = new int[2];
        btnToPlay.getLocationOnScreen(scrPixes);
        // Start and end X are the button's centre minus 8 dp. Width is read at call time, so a
        // button that has not been laid out (width 0) starts the note 8 dp left of its left edge.
        playDefaultSongAnimation(getPlayMusicNote(), callback, scrPixes[0] + btnToPlay.getWidth() / 2 - DensityUtil.dip2px(context, 8), scrPixes[1],
                scrPixes[0] + btnToPlay.getWidth() / 2 - DensityUtil.dip2px(context, 8),
                DisplayUtils.getScreenSize(context)[1] - DensityUtil.dip2px(context, 100));
    }

    /**
     * Coordinates are TranslateAnimation deltas from imageView's own laid-out position, not
     * absolute positions. The callback is not run by the animation; it is posted when the alpha
     * part reports its start, delay + duration ms later (200 + 500 = 700 ms with the defaults).
     */
    public static void playSongAnimation(final View imageView, final ActionSheetCallback callback,
    final float x1, final float y1, final float x2, final float y2, final long delay,
            final long duration, final float alphaStart, final float alphaEnd) {

        // A null view only logs when DebugLog.isDebug is set and returns, and the callback is then
        // never run.
        if (imageView == null) {
            if (DebugLog.isDebug)
                DebugLog.logInfo("demo_listItemClick", "doPlaySongAnimation  view == null");
            return;
        }
        // The note is GONE after each flight, so it must be shown again and raised above its
        // siblings before the next one.
        imageView.bringToFront();
        imageView.setVisibility(View.VISIBLE);
        // Passing false lets each child keep its own interpolator: the move accelerates while the
        // fade keeps the default one.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setStartOffset(delay);
        Animation translate = new TranslateAnimation(x1, x2, y1, y2);
        translate.setDuration(duration);
        translate.setInterpolator(new AccelerateInterpolator(1.0f));
        Animation alpha = new AlphaAnimation(alphaStart, alphaEnd);
        alpha.setDuration(duration);
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Only one callback is pending at a time; a new flight cancels the previous queued
                // message, so when flights overlap only the latest callback runs.
                messageHandler.removeMessages(1);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = callback;
                messageHandler.sendMessageDelayed(msg, duration + delay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.GONE);
            }
        });
        animationSet.addAnimation(translate);
        animationSet.addAnimation(alpha);
        if (DebugLog.isDebug)
            DebugLog.logInfo("demo_listItemClick", "doPlaySongAnimation  " + animationSet);
        imageView.startAnimation(animationSet);
    }

    /**
     * Default flight: 200 ms start offset, 500 ms duration, fading from full opacity to 40 %.
     */
    private static void playDefaultSongAnimation(final View imageView, final ActionSheetCallback callback, final float x1, final float y1, final float x2, final float y2) {
        playSongAnimation(imageView, callback, x1, y1, x2, y2, 200, 500, 1.0f, 0.4f);
    }

    public static void animateToInsertNote(final Context context, View btnToInsert) {

        // Runs the insert-note flight without the playback checks of insertSongAnimation and with
        // no callback, and returns silently when the current page registered no insert note.
        if (getInsertMusicNote() == null) {
            return;
        }

        int metrics[] = DisplayUtils.getScreenSize(context);
        int playMusicNoteScreenXY[] = DeviceUtil.getPlayNoteLocation();

        int scrPixes[] = new int[2];

        // 动画传参插入歌曲出现动画时，根据其传的参数设定起行点;
        btnToInsert.getLocationOnScreen(scrPixes);
        float x1, y1 = 0;
        // The start point is 10 px up and 10 px right of the button's top-left on screen.
        y1 = scrPixes[1] - 10;
        x1 = scrPixes[0] + 10;

        float x2 = 0;

        // A MenuItem tag lifts the start by 45 dp and shifts it 10 dp right, scaled by densityDpi
        // / 160 (at 320 dpi that is 90 px up and 20 px right), and the flight starts from that X.
        // Other buttons start centred, as in animateToPlayNoteCentered.
        if (btnToInsert.getTag() instanceof MenuItem) {
            y1 -= 45 * (context.getResources().getDisplayMetrics().densityDpi / 160f);
            x1 += 10 * (context.getResources().getDisplayMetrics().densityDpi / 160f);
            x2 = x1;
        } else {
            int insertNoteWidth = getInsertMusicNote().getWidth();
            int btnToplayWidth = btnToInsert.getWidth();
            x2 = scrPixes[0] + btnToplayWidth / 2 - insertNoteWidth / 2;
        }

        // End Y is the second value of DeviceUtil.getPlayNoteLocation. When that is 0, it falls
        // back to 100 dp above the second screen-size value.
        float x3 = playMusicNoteScreenXY[1] == 0 ? metrics[1] - DensityUtil.dip2px(context, 100) : playMusicNoteScreenXY[1];

        // The arguments are, in order, start X, end X (half the first screen-size value), start Y
        // and end Y.
        insertSongFlyAnimation(getInsertMusicNote(), x2, metrics[0] / 2, y1, x3, null);

    }

    public static void animateInsertSong(final Context context, View fromView, final ActionSheetCallback callback) {
        // Passes checkQueue true, so a program playing from a non-empty queue also blocks the
        // insert.
        insertSongAnimation(context, fromView, callback, true);
    }

    public static void insertSongAnimation(final Context context, View fromView, final ActionSheetCallback callback, boolean checkQueue) {
        // Each unsupported playback mode shows its message and returns before any animation, so
        // the callback is not run on these paths.
        if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
            // 收音机播放中，暂不支持插入歌曲
            KGCommonApplication.showMsg("收音机播放中，暂不支持插入歌曲");
            return;
        } else if (PlaybackServiceUtil.isPlayChannelMusic() ||
                MyMusicHelper.isPersonalFmPlaying()) {
            // 电台播放中，暂不支持插入歌曲
            KGCommonApplication.showMsg("电台播放中，暂不支持插入歌曲");
            return;
        } else if (PlaybackServiceUtil.isRadioStationPlaying()) {
            // 电台播放中，暂不支持插入歌曲
            KGCommonApplication.showMsg("电台播放中，暂不支持插入歌曲");
            return;
        } else if (PlaybackServiceUtil.isKuqunPlaying()) {
            KGCommonApplication.showMsg("播放中，暂不支持插入歌曲");
            return;
        } else if (checkQueue && !PlaybackServiceUtil.isQueueEmpty() && PlaybackServiceUtil.isProgramPlaying()) {
            KGCommonApplication.showMsg("收听节目中，暂不支持插入歌曲");
            return;
        }

        // Past the checks, a page without a registered insert note also returns without running
        // the callback.
        if (getInsertMusicNote() == null) {
            return;
        }

        int metrics[] = DisplayUtils.getScreenSize(context);
        int playMusicNoteScreenXY[] = DeviceUtil.getPlayNoteLocation();

        int scrPixes[] = new int[2];

        // 动画传参插入歌曲出现动画时，根据其传的参数设定起行点;
        fromView.getLocationOnScreen(scrPixes);
        float x1, y1 = 0;
        y1 = scrPixes[1] - 10;
        x1 = scrPixes[0] + 10;

        float x2 = 0;

        // Uses the same start-point rules as animateToInsertNote.
        if (fromView.getTag() instanceof MenuItem) {
            y1 -= 45 * (context.getResources().getDisplayMetrics().densityDpi / 160f);
            x1 += 10 * (context.getResources().getDisplayMetrics().densityDpi / 160f);
            x2 = x1;
        } else {
            int insertNoteWidth = getInsertMusicNote().getWidth();
            int btnToplayWidth = fromView.getWidth();
            x2 = scrPixes[0] + btnToplayWidth / 2 - insertNoteWidth / 2;
        }

        float x3 = playMusicNoteScreenXY[1] == 0 ? metrics[1] - DensityUtil.dip2px(context, 100) : playMusicNoteScreenXY[1];

        // Unlike animateToInsertNote, the caller's callback is passed on and runs when the flight
        // ends.
        insertSongFlyAnimation(getInsertMusicNote(), x2, metrics[0] / 2, y1, x3, callback);
    }

    /**
     * X moves linearly from x1 to x3 while Y eases out from y1 to y2, both over 800 ms, so the
     * note follows a curve rather than a straight line while it fades to 40 %.
     */
    private static void insertSongFlyAnimation(final View view, float x1, float x3, float y1, float y2, final ActionSheetCallback callback) {

        view.bringToFront();
        view.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation translateX = new TranslateAnimation(x1, x3, 0, 0);
        translateX.setDuration(800);
        TranslateAnimation translateY = new TranslateAnimation(0, 0, y1, y2);
        translateY.setDuration(800);

        translateY.setInterpolator(new EaseOutInterpolator());

        Animation alpha = new AlphaAnimation(1, 0.4f);
        alpha.setDuration(800);
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view == null) {
                    return;
                }
                // The callback runs directly from the listener rather than through messageHandler,
                // so dismissAll does not cancel it. DeviceUtil is told afterwards that the insert
                // flight finished.
                view.setVisibility(View.GONE);
                if (callback != null) {
                    callback.run();
                }
                DeviceUtil.onInsertNoteAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

        });
        animationSet.addAnimation(alpha);
        animationSet.addAnimation(translateX);
        animationSet.addAnimation(translateY);
        view.setAnimation(animationSet);
        animationSet.start();
    }

    /** Told when a song animation has ended; implementers override onAnimationEnd. */
    public interface ActionSheetCallback {
        /**
         * messageHandler calls run, which forwards to onAnimationEnd. An implementer that
         * overrides run replaces that forwarding.
         */
        default void run() {
            onAnimationEnd();
        }

        void onAnimationEnd();
    }

    /**
     * Static and keyed by page key plus a suffix, so each page sees only its own notes, and
     * entries stay until clearNoteViews runs for that page.
     */
    static HashMap<String, View> noteViews = new HashMap<String, View>();

    /**
     * Registers both views under the page that is current at call time. A second call on the same
     * page replaces them, and null values are stored as given, which makes the getters return
     * null.
     */
    public static void setNoteViews(View playMusicNote, View insertMusicNote) {
        noteViews.put(FragmentLauncher.getCurrentPageKey() + "_PlayMusicNote", playMusicNote);
        noteViews.put(FragmentLauncher.getCurrentPageKey() + "_InsertMusicNote", insertMusicNote);
    }

    /**
     * Removes only the current page's keys, so it has to run while that page is still current.
     */
    public static void clearNoteViews() {
        noteViews.remove(FragmentLauncher.getCurrentPageKey() + "_PlayMusicNote");
        noteViews.remove(FragmentLauncher.getCurrentPageKey() + "_InsertMusicNote");
    }

    /**
     * Returns null when the current page registered nothing, which the animate methods check
     * before flying.
     */
    public static View getPlayMusicNote() {
        View v = noteViews.get(FragmentLauncher.getCurrentPageKey() + "_PlayMusicNote");
        return v == null ? null : v;
    }

    public static View getInsertMusicNote() {
        View v = noteViews.get(FragmentLauncher.getCurrentPageKey() + "_InsertMusicNote");
        return v == null ? null : v;
    }

    /**
     * Slides v down by its own height while fading it out, and the set's 300 ms applies to both
     * animators. getHeight is read once here, so a view with height 0 only fades. The listener
     * gets the set's start and end events.
     */
    public static void fadeSlideOut(View v, Animator.AnimatorListener callback){
        ObjectAnimator translate = ObjectAnimator.ofFloat(v, "translationY", 0, v.getHeight());
        translate.setDuration(300);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.0f);
        translate.setDuration(300);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.addListener(callback);

        set.playTogether(translate, alpha);
        set.start();

    }

    /**
     * Mirror of fadeSlideOut: v starts one height lower and fully transparent, and ends at
     * translation 0 and opacity 1.
     */
    public static void fadeSlideIn(View v, Animator.AnimatorListener callback){
        ObjectAnimator translate = ObjectAnimator.ofFloat(v, "translationY", v.getHeight(), 0);
        translate.setDuration(300);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 0.0f, 1.0f);
        translate.setDuration(300);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.addListener(callback);

        set.playTogether(translate, alpha);
        set.start();
    }

    /**
     * Over 500 ms the view grows to 1.2x, dips to 0.9x and settles at 1.0x while tilting as far as
     * -16 degrees and back to 0, so it ends in its normal state.
     */
    public static void wobbleView(View view) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("ScaleX", 1.1f, 1.15f, 1.2f, 1.1f, 0.9f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("ScaleY", 1.1f, 1.15f, 1.2f, 1.1f, 0.9f, 1.0f);
        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("Rotation", -8.0f, -12.0f, -16.0f, -8.0f, 0);
        ObjectAnimator
                .ofPropertyValuesHolder(view, scaleX, scaleY, rotation)
                .setDuration(500).start();
    }

}
