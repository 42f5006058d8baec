package com.zaltatro.shortvideoplay.shortvideo.musiccollection.request;

import com.zaltatro.android.app.fanxing.live.hall.request.SignedRequest;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * A signed request of the short-video service: the subclass puts its parameters, prepareParams
 * adds the common ones of the live service (version, platform, user, channel, device), and
 * buildEntity makes the signed JSON body of the request to the URL.
 */
public class MusicCollectionBaseRequest extends SignedRequest {

    protected void prepareParams() {
        fillBaseParams(null, true);
    }

    protected HttpEntity buildEntity(String url) throws UnsupportedEncodingException {
        StringEntity entity = new StringEntity(new JSONObject(buildParams()).toString(), "UTF-8");
        entity.setContentType("application/json");
        return entity;
    }
}
