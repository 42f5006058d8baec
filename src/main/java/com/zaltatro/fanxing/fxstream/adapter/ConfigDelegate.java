/*
 * Implements the stream data source's count provider by forwarding getCount to a held provider;
 * the stored application is not read by getCount.
 */
package com.zaltatro.fanxing.fxstream.adapter;

import android.app.Application;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;

/**
 * 转发到内部实现,未设置时返回 0
 */
public class ConfigDelegate implements StreamDataSource.CountProvider {

    private StreamDataSource.CountProvider delegate;
    private Application application;

    public ConfigDelegate(Application application) {
        this.application = application;
    }

    @Override
    public int getCount() {
        // With no provider held, the count is reported as zero instead of forwarding.
        if (delegate == null) {
            return 0;
        }
        return delegate.getCount();
    }
}
