package com.zaltatro.fanxing.media;

import com.zaltatro.fanxing.enterproxy.EnterRequest;

import rx.Observable;

import android.content.Context;

import java.util.List;

/**
 * The live plug-in's media part, handed out once the plug-in is loaded. The plug-in is not part of
 * this build (see com.zaltatro.fanxing.delegate.FanxingModule), so nothing here implements it.
 */
public interface IFanxingMediaModule {

    /** Fetches ahead the streams of the given rooms, so that entering one of them starts at once. */
    void getBatchStream(Context context, int type, List<Integer> roomIds);

    /** Opens the live page that the request's link names; emits once the page is entered. */
    Observable<?> handleEnterUrl(Context context, EnterRequest request);

    /** Opens the live page that the request's JSON names; emits once the page is entered. */
    Observable<?> handleEnterJson(Context context, EnterRequest request);

    /** Fetches the list of devices whose hardware video decoding fails, so that the player decodes in software on them. */
    void requestHardDecodeBlackList();
}
