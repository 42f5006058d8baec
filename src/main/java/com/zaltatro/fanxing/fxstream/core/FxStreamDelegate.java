/*
 * Supplies the stream layer with reporters for frames, source events and probe results. Every
 * reporter it builds gets the same StreamRoomResolver, so a room tab resolved for one reporter is
 * reused from cache by the others. The stream resolver it hands out does nothing.
 */
package com.zaltatro.fanxing.fxstream.core;

import com.zaltatro.fanxing.allinone.base.fastream.entity.keywords.ReservedWords;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.fxstream.report.FaStreamReporter;
import com.zaltatro.fanxing.fxstream.report.StreamEventReporter;
import com.zaltatro.fanxing.fxstream.report.StreamQualityReporter;

public class FxStreamDelegate implements StreamDataSource.ProviderCallback {

    private StreamDataSource.Observer2 frameHandler;
    private StreamDataSource.SourceObserver playHandler;
    private StreamDataSource.ProbeResult statusHandler;
    /**
     * One resolver per delegate; its cached room, tab and source are shared by all reporters built
     * below.
     */
    private StreamRoomResolver resolver = new StreamRoomResolver();


    /**
     * Each getter call builds a new reporter and keeps only the latest one in its field.
     */
    @Override
    public StreamDataSource.Observer2 getObserver() {
        frameHandler = new StreamQualityReporter(resolver);
        return frameHandler;
    }

    @Override
    public StreamDataSource.SourceObserver getSourceObserver() {
        playHandler = new FaStreamReporter(resolver);
        return playHandler;
    }

    @Override
    public StreamDataSource.StreamResolver getStreamResolver() {
        // A new object is built on each call, and all three callbacks are empty, so resolve events
        // are ignored.
        return new StreamDataSource.StreamResolver() {
            @Override
            public void resolve(ReservedWords fsReporter) {

            }

            @Override
            public void onResolved(ReservedWords fsReporter) {

            }

            @Override
            public void onFailed(ReservedWords fsReporter) {

            }
        };
    }

    @Override
    public StreamDataSource.ProbeResult getProbeResult() {
        statusHandler = new StreamEventReporter(resolver);
        return statusHandler;
    }
}
