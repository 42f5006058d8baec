package com.zaltatro.fanxing.fxstream.core;

import com.zaltatro.fanxing.allinone.base.fastream.entity.report.StreamEventInfo;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.fxstream.report.FaStreamReporter;
import com.zaltatro.fanxing.fxstream.report.StreamEventReporter;
import com.zaltatro.fanxing.fxstream.report.StreamQualityReporter;

/**
 * All reporters made here share one StreamRoomResolver, so they also share its cached room tab.
 */
public class FxStreamDelegate implements StreamDataSource.ProviderCallback {

    private StreamDataSource.Observer2 frameHandler;
    private StreamDataSource.SourceObserver playHandler;
    private StreamDataSource.ProbeResult statusHandler;
    private StreamRoomResolver resolver = new StreamRoomResolver();


    /**
     * Each create call builds a new reporter and keeps only the latest one in its field.
     */
    @Override
    public StreamDataSource.Observer2 createObserver() {
        frameHandler = new StreamQualityReporter(resolver);
        return frameHandler;
    }

    @Override
    public StreamDataSource.SourceObserver createSourceObserver() {
        playHandler = new FaStreamReporter(resolver);
        return playHandler;
    }

    @Override
    public StreamDataSource.StreamResolver createStreamResolver() {
        // Stream resolver events are ignored. Each call returns a fresh instance that does
        // nothing.
        return new StreamDataSource.StreamResolver() {
            @Override
            public void onStart(StreamEventInfo fsReporter) {

            }

            @Override
            public void onUpdate(StreamEventInfo fsReporter) {

            }

            @Override
            public void onStop(StreamEventInfo fsReporter) {

            }
        };
    }

    @Override
    public StreamDataSource.ProbeResult createProbeResult() {
        statusHandler = new StreamEventReporter(resolver);
        return statusHandler;
    }
}
