package com.zaltatro.android.common.widget.fade;

import android.content.res.Resources;
import android.view.View;

import com.zaltatro.android.common.widget.fade.effect.FadeEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * Fades views in and out as a page scrolls, such as the title bar that comes in while a header
 * scrolls away. The controller has a range (the distance over which the fade runs) and a start
 * offset; each scroll position y gives the progress (y - start) / range, held between 0 and 1.
 * The views it drives show the progress through their effects (a plain alpha fade-in when none is
 * set), offset by a minimum alpha, and its listeners hear it.
 * <p>
 * The pages name the same steps in their own words; the names below that say the same thing hand
 * on to one another.
 */
public class ScrollFadeController {

    /** Hears the alpha (the progress above the minimum alpha) of each change. */
    public interface ScrollAlphaListener {
        void onAlphaChanged(float alpha);
    }

    /** Hears the progress of each change, from 0 to 1. */
    public interface OnFadeListener {
        void onFade(float fraction);
    }

    /** A title bar's height, in density-independent pixels. */
    private static final float TITLE_BAR_DP = 48f;

    private static int statusBarHeight = -1;
    private static int titleBarHeight = -1;

    private final List<View> views = new ArrayList<>();
    private final List<FadeEffect> effects = new ArrayList<>();
    private final List<ScrollAlphaListener> alphaListeners = new ArrayList<>();
    private OnFadeListener fadeListener;

    private int range;
    private int startOffset;
    private int scrollY;
    private float progress;
    private float minAlpha;

    // ---- the title area's measures, the same for every page

    /** Measures the title area anew (after a change of the display). */
    public static void initialize() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        titleBarHeight = Math.round(TITLE_BAR_DP * res.getDisplayMetrics().density);
    }

    public static void resetState() {
        initialize();
    }

    public static int getStatusBarHeight() {
        if (statusBarHeight < 0) {
            initialize();
        }
        return statusBarHeight;
    }

    /** The title bar's own height, without the status bar. */
    public static int getAlternateTitleHeight() {
        if (titleBarHeight < 0) {
            initialize();
        }
        return titleBarHeight;
    }

    /** The status bar and the title bar together: what a header scrolls under. */
    public static int getTitleAreaHeight() {
        return getStatusBarHeight() + getAlternateTitleHeight();
    }

    /** Where a title's fade starts: below the title area. */
    public static int getStartOffset() {
        return getTitleAreaHeight();
    }

    public static int getOffset() {
        return getTitleAreaHeight();
    }

    // ---- the range and the start

    /** The distance over which the fade runs. */
    public void setRange(int range) {
        this.range = range;
        onScroll(scrollY, true);
    }

    public void setFadeRange(int range) {
        setRange(range);
    }

    public void setScrollRange(int range) {
        setRange(range);
    }

    public void setDistance(int range) {
        setRange(range);
    }

    public void setFadeDistance(int range) {
        setRange(range);
    }

    public void setMaxScroll(int range) {
        setRange(range);
    }

    public void setMaxOffset(int range) {
        setRange(range);
    }

    /** The range; with apply, the views show the progress at once. */
    public void setMaxOffset(int range, boolean apply) {
        this.range = range;
        if (apply) {
            onScroll(scrollY, true);
        }
    }

    public void setHeight(int range) {
        setRange(range);
    }

    public void setHeaderHeight(int range) {
        setRange(range);
    }

    public void setTopOffset(int range) {
        setRange(range);
    }

    public void setFadeThreshold(int range) {
        setRange(range);
    }

    /** The fade runs from start to end. */
    public void setTitleStartOffset(int start) {
        int end = startOffset + range;
        startOffset = start;
        setRange(end - start);
    }

    public void setTitleEndOffset(int end) {
        setRange(end - startOffset);
    }

    public int getFadeRange() {
        return range;
    }

    public int getScrollRange() {
        return range;
    }

    public int getHalfScroll() {
        return range / 2;
    }

    // ---- the scroll

    /** The page is scrolled to y. */
    public void onScroll(int y) {
        onScroll(y, false);
    }

    /** The page is scrolled to y; with force the views are set even when the progress stays. */
    public void onScroll(int y, boolean force) {
        scrollY = y;
        float p = range <= 0 ? (y > startOffset ? 1f : 0f) : (float) (y - startOffset) / range;
        setProgress(Math.max(0f, Math.min(1f, p)), force);
    }

    public void onScrollChanged(int y) {
        onScroll(y);
    }

    public void updateScroll(int y) {
        onScroll(y);
    }

    public void updateOffset(int y) {
        onScroll(y);
    }

    public void applyOffset(int y) {
        onScroll(y);
    }

    public void setScrollOffset(int y) {
        onScroll(y);
    }

    public void setScrollProgress(int y) {
        onScroll(y);
    }

    public void setOffset(int y) {
        onScroll(y);
    }

    public int getScrollOffset() {
        return scrollY;
    }

    public int getScrollY() {
        return scrollY;
    }

    // ---- the progress, set or read directly

    /** Sets the progress (0 to 1) without a scroll, as at the start or after a jump. */
    public void setFadeProgress(float progress) {
        setProgress(Math.max(0f, Math.min(1f, progress)), true);
    }

    public void setAlpha(float progress) {
        setFadeProgress(progress);
    }

    public void setTitleAlpha(float progress) {
        setFadeProgress(progress);
    }

    public void setBackgroundAlpha(float progress) {
        setFadeProgress(progress);
    }

    public void setFadeAlpha(float progress) {
        setFadeProgress(progress);
    }

    public void setInitAlpha(float progress) {
        setFadeProgress(progress);
    }

    public void setStartAlpha(float progress) {
        setFadeProgress(progress);
    }

    public void setFadeRatio(float progress) {
        setFadeProgress(progress);
    }

    public void setFadeTranslation(float progress) {
        setFadeProgress(progress);
    }

    public void setValue(float progress) {
        setFadeProgress(progress);
    }

    public float getFadeProgress() {
        return progress;
    }

    public float getProgress() {
        return progress;
    }

    public float getValue() {
        return progress;
    }

    /** The alpha the views show: the progress above the minimum alpha. */
    public float getAlpha() {
        return minAlpha + (1f - minAlpha) * progress;
    }

    public float getTitleAlpha() {
        return getAlpha();
    }

    public float getCurrentAlpha() {
        return getAlpha();
    }

    /** The alpha the views show when not scrolled. */
    public void setMinAlpha(float minAlpha) {
        this.minAlpha = minAlpha;
        apply(true);
    }

    public float getMinAlpha() {
        return minAlpha;
    }

    // ---- the views, the effects and the listeners

    /** Adds a view that shows the fade. */
    public void addView(View view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
            applyTo(view);
        }
    }

    public void addFadeView(View view) {
        addView(view);
    }

    public void addFadeTarget(View view) {
        addView(view);
    }

    public void setFadeView(View view) {
        addView(view);
    }

    public void setTargetView(View view) {
        addView(view);
    }

    public void setTarget(View view) {
        addView(view);
    }

    public void bindView(View view) {
        addView(view);
    }

    public void attach(View view) {
        addView(view);
    }

    public void attachTarget(View view) {
        addView(view);
    }

    public void setTitleBar(View view) {
        addView(view);
    }

    public void setTitleView(View view) {
        addView(view);
    }

    public void setTitleBackground(View view) {
        addView(view);
    }

    public void setBackgroundView(View view) {
        addView(view);
    }

    public void setBackground(View view) {
        addView(view);
    }

    public void setContentView(View view) {
        addView(view);
    }

    /** Adds an effect that the views show the fade through. */
    public void addEffect(FadeEffect effect) {
        if (effect != null) {
            effects.add(effect);
            apply(true);
        }
    }

    /** Makes the effect the only one. */
    public void setEffect(FadeEffect effect) {
        effects.clear();
        addEffect(effect);
    }

    public void setFadeEffect(FadeEffect effect) {
        setEffect(effect);
    }

    public void setColorTarget(FadeEffect effect) {
        setEffect(effect);
    }

    public void addAlphaListener(ScrollAlphaListener listener) {
        if (listener != null) {
            alphaListeners.add(listener);
        }
    }

    /** Makes the listener the only one. */
    public void setListener(ScrollAlphaListener listener) {
        alphaListeners.clear();
        addAlphaListener(listener);
    }

    public void setOnFadeListener(OnFadeListener listener) {
        fadeListener = listener;
    }

    // ---- showing

    private void setProgress(float p, boolean force) {
        if (!force && p == progress) {
            return;
        }
        progress = p;
        apply(false);
    }

    private void apply(boolean viewsOnly) {
        for (View view : views) {
            applyTo(view);
        }
        if (viewsOnly) {
            return;
        }
        float alpha = getAlpha();
        for (ScrollAlphaListener listener : new ArrayList<>(alphaListeners)) {
            listener.onAlphaChanged(alpha);
        }
        if (fadeListener != null) {
            fadeListener.onFade(progress);
        }
    }

    private void applyTo(View view) {
        float alpha = getAlpha();
        if (effects.isEmpty()) {
            view.setAlpha(alpha);
            return;
        }
        for (FadeEffect effect : effects) {
            effect.apply(view, alpha);
        }
    }
}
