package com.zaltatro.fanxing.fxstream.adapter;

import android.app.Application;
import android.content.Context;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;

/**
 * 转发到内部实现,未设置时返回默认值
 */
public class PlayerConfigProvider implements StreamDataSource.SourceFacade {

    /**
     * Every override returns a neutral default while this is null: false, 0, or {0, 0} from
     * getFacadeHandles, so callers never get null or an exception from a missing delegate.
     */
    private StreamDataSource.SourceFacade delegate;
    private Application application;

    public PlayerConfigProvider(Application application) {
        this.application = application;
    }

    @Override
    public boolean isFacadeReady() {
        // With no delegate the source reports not ready, so callers that check readiness first do
        // nothing further.
        if (delegate == null) {
            return false;
        }
        return delegate.isFacadeReady();
    }

    @Override
    public boolean facadeCheck(long time) {
        if (delegate == null) {
            return false;
        }
        return delegate.facadeCheck(time);
    }

    @Override
    public int facadeScale(Context context, float f) {
        if (delegate == null) {
            return 0;
        }
        return delegate.facadeScale(context, f);
    }

    @Override
    public int facadeInit(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.facadeInit(context);
    }

    @Override
    public boolean isFacadeEnabled() {
        if (delegate == null) {
            return false;
        }
        return delegate.isFacadeEnabled();
    }

    @Override
    public long[] getFacadeHandles() {
        if (delegate == null) {
            // A new two-element array on each call, so a caller writing into it cannot change the
            // next default.
            return new long[]{0,0};
        }
        return delegate.getFacadeHandles();
    }

    @Override
    public int facadeIf(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.facadeIf(context);
    }

    @Override
    public int facadeFor(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.facadeFor(context);
    }

    @Override
    public int facadeInt(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.facadeInt(context);
    }

    @Override
    public int facadeNew(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.facadeNew(context);
    }

    @Override
    public int facadeBytes(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.facadeBytes(context);
    }

    @Override
    public boolean facadeTry(Context context) {
        if (delegate == null) {
            return false;
        }
        return delegate.facadeTry(context);
    }

    @Override
    public int facadeCase(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.facadeCase(context);
    }

    @Override
    public int getPlayingLayout() {
        if (delegate == null) {
            return 0;
        }
        return delegate.getPlayingLayout();
    }

    @Override
    public boolean isSwitching() {
        if (delegate == null) {
            return false;
        }
        return delegate.isSwitching();
    }

    @Override
    public boolean isGlCompatible() {
        if (delegate == null) {
            return false;
        }
        return delegate.isGlCompatible();
    }

    @Override
    public void flush() {
        if (delegate != null) {
            delegate.flush();
        }
    }
}
