package com.zaltatro.android.launcher.view;

import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that shows another one (set with {@link #setDrawable(Drawable)}) at its own bounds,
 * passing on state, level, alpha and colour filter; subclasses change how it is drawn. Its
 * constant state keeps the wrapped drawable's state, so a copy wraps a copy; subclasses make
 * their own state in {@link #createConstantState()}, which {@link #mutate()} calls.
 */
public abstract class DrawableWrapper2 extends Drawable implements Drawable.Callback {

    private WrapperState wrapperState;
    private Drawable drawable;
    private boolean mutated;

    protected DrawableWrapper2(WrapperState state, Resources res) {
        wrapperState = state;
        if (state != null && state.drawableState != null) {
            setDrawable(state.drawableState.newDrawable(res));
        }
    }

    /** A fresh state of the subclass's kind, copied from its current one. */
    abstract WrapperState createConstantState();

    /** Shows this drawable (null for none), taking over its callback. */
    public void setDrawable(Drawable dr) {
        if (drawable != null) {
            drawable.setCallback(null);
        }
        drawable = dr;
        if (dr != null) {
            dr.setCallback(this);
            dr.setVisible(isVisible(), true);
            dr.setState(getState());
            dr.setLevel(getLevel());
            dr.setBounds(getBounds());
            if (wrapperState != null) {
                wrapperState.drawableState = dr.getConstantState();
            }
        }
        invalidateSelf();
    }

    public Drawable getWrappedDrawable() {
        return drawable;
    }

    /** The wrapped drawable, for callers that know this class by its framework name. */
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        return drawable != null && drawable.setLevel(level);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return drawable != null && drawable.setState(state);
    }

    @Override
    public boolean isStateful() {
        return drawable != null && drawable.isStateful();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (drawable != null) {
            changed |= drawable.setVisible(visible, restart);
        }
        return changed;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return drawable != null ? drawable.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public ConstantState getConstantState() {
        if (wrapperState != null && drawable != null && drawable.getConstantState() != null) {
            wrapperState.drawableState = drawable.getConstantState();
            wrapperState.changingConfigurations = getChangingConfigurations();
            return wrapperState;
        }
        return null;
    }

    @Override
    public Drawable mutate() {
        if (!mutated && super.mutate() == this) {
            wrapperState = createConstantState();
            if (drawable != null) {
                drawable.mutate();
                wrapperState.drawableState = drawable.getConstantState();
            }
            mutated = true;
        }
        return this;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    /** What copies of a wrapper share: the wrapped drawable's state; subclasses add their own. */
    abstract static class WrapperState extends ConstantState {
        ConstantState drawableState;
        int changingConfigurations;

        WrapperState(WrapperState copy) {
            if (copy != null) {
                drawableState = copy.drawableState;
                changingConfigurations = copy.changingConfigurations;
            }
        }

        @Override
        public Drawable newDrawable() {
            return newDrawable(null);
        }

        @Override
        public abstract Drawable newDrawable(Resources res);

        @Override
        public int getChangingConfigurations() {
            return changingConfigurations;
        }
    }
}
