/*
 * Creates every stream as a new LiveStreamImpl, passing both flags straight to its constructor.
 */
package com.zaltatro.fanxing.allinone.base.fastream.agent.stream.impl;

import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.LiveStream;
import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.StreamFactory;

public class StreamFactoryImpl implements StreamFactory {

    @Override
    public LiveStream create(boolean enableCache, boolean enableClock) {
        return new LiveStreamImpl(enableCache, enableClock);
    }
}
