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
     * getTimes, so callers never get null or an exception from a missing delegate.
     */
    private StreamDataSource.SourceFacade delegate;
    private Application application;

    public PlayerConfigProvider(Application application) {
        this.application = application;
    }

    @Override
    public boolean isReady() {
        // With no delegate the source reports not ready, so callers that check readiness first do
        // nothing further.
        if (delegate == null) {
            return false;
        }
        return delegate.isReady();
    }

    @Override
    public boolean isExpired(long time) {
        if (delegate == null) {
            return false;
        }
        return delegate.isExpired(time);
    }

    @Override
    public int getScaledValue(Context context, float f) {
        if (delegate == null) {
            return 0;
        }
        return delegate.getScaledValue(context, f);
    }

    @Override
    public int getThreshold(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.getThreshold(context);
    }

    @Override
    public boolean isFlagged() {
        if (delegate == null) {
            return false;
        }
        return delegate.isFlagged();
    }

    @Override
    public long[] getTimes() {
        if (delegate == null) {
            // A new two-element array on each call, so a caller writing into it cannot change the
            // next default.
            return new long[]{0,0};
        }
        return delegate.getTimes();
    }

    @Override
    public int getPlayCount(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.getPlayCount(context);
    }

    @Override
    public int getPauseCount(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.getPauseCount(context);
    }

    @Override
    public int getStopCount(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.getStopCount(context);
    }

    @Override
    public int getSeekCount(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.getSeekCount(context);
    }

    @Override
    public int getErrorCount(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.getErrorCount(context);
    }

    @Override
    public boolean isEnabled(Context context) {
        if (delegate == null) {
            return false;
        }
        return delegate.isEnabled(context);
    }

    @Override
    public int getBufferCount(Context context) {
        if (delegate == null) {
            return 0;
        }
        return delegate.getBufferCount(context);
    }
}
