package com.zaltatro.android.musiccircle.protocol2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads a music circle answer that comes AES-encrypted with the request's key and iv, and parses
 * its JSON into the type that the subclass gives as T.
 */
public abstract class SecondaryColorType<T> extends BaseResponseHandler {

    private String responseText;

    public SecondaryColorType(String key, String iv) {
        super(key, iv);
    }

    /** The parsed answer, or null when none came; a malformed body throws. */
    public T parseResult() {
        if (TextUtils.isEmpty(responseText)) {
            return null;
        }
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(responseText, type);
    }

    @Override
    public NetworkResponseTypes.ResponseType getResponseType() {
        return NetworkResponseTypes.ResponseType.TEXT;
    }

    @Override
    public void getResponseData(Object obj) {
    }

    @Override
    public void setContext(byte[] response) {
        responseText = decodeResponse(response);
    }
}
