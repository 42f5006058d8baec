package com.zaltatro.common.network.handler;

import com.zaltatro.common.network.NetConfig;

import java.io.InputStream;

/** Takes an answer's body as a stream and writes it where it belongs. */
public interface StreamReceiver extends NetConfig.StreamHandler {

    void writeToFile(InputStream input, long size, HttpConfig config) throws Exception;

    @Override
    default void handleStream(InputStream in, long length, NetConfig.ProgressCallback progress) throws Exception {
        writeToFile(in, length, progress instanceof HttpConfig ? (HttpConfig) progress : null);
    }
}
