package com.zaltatro.android.musiccloud.collection;

import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

/**
 * The handler of a PostRequest's answer: the answer is encrypted with the request's key and IV,
 * which decrypt turns back into its text.
 */
public abstract class ResponseCallback implements ResponseHandler<Object> {
    private final String aesKey;
    private final String aesIv;
    /** The HTTP status that a subclass records from a failed answer (onHeaderException); 0 otherwise. */
    protected int statusCode;

    protected ResponseCallback(String aesKey, String aesIv) {
        this.aesKey = aesKey;
        this.aesIv = aesIv;
    }

    protected String decrypt(byte[] content) {
        return AesCipher.decrypt(content, "UTF-8", aesKey, aesIv);
    }
}
