package com.zaltatro.common.network.handler;

import com.zaltatro.common.network.NetConfig;

/** Who hears how much of a streamed body was read, under the name the stream receivers know. */
public interface HttpConfig extends NetConfig.ProgressCallback {
}
