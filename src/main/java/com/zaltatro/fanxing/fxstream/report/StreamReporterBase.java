/*
 * Shared base for stream reporters. It holds the room resolver and an optional source provider.
 * Its helpers give fixed defaults when that provider is missing.
 */
package com.zaltatro.fanxing.fxstream.report;

import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.fxstream.core.StreamRoomResolver;
import com.zaltatro.fanxing.fxstream.core.StreamSourceProvider;

public abstract class StreamReporterBase {
    protected StreamRoomResolver resolver;
    /**
     * Not set by the constructor; while it stays null, getTab and getSource return their defaults.
     */
    protected StreamSourceProvider sourceProvider;

    public StreamReporterBase(StreamRoomResolver resolver) {
        this.resolver = resolver;
    }

    protected String getTab(String roomIdStr) {
        // "0-0-0" is the tab used whenever there is no provider.
        return sourceProvider == null ? "0-0-0" : sourceProvider.getTab(roomIdStr);
    }

    protected Source getSource(String roomIdStr) {
        return sourceProvider == null ? null : sourceProvider.getSource(roomIdStr);
    }

    protected long getUserId() {
        // Logged-out users are reported with user id 0.
        return GlobalUser.isLogin() ? GlobalUser.getFanxingUserId() : 0l;
    }

}
