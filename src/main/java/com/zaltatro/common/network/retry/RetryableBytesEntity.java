package com.zaltatro.common.network.retry;

import org.apache.http.entity.ByteArrayEntity;

/**
 * An upload body held in memory: the bytes can be written again, so a request that the retry
 * handling sends once more carries the same body.
 */
public class RetryableBytesEntity extends ByteArrayEntity {

    public RetryableBytesEntity(byte[] data) {
        super(data);
    }
}
