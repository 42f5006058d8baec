package com.zaltatro.fanxing.delegate;

import android.content.Context;

/** The calls the app makes into the loaded live plug-in. */
public interface IFanxingTargetWrapper {

    /** The live service's system config has been loaded (or failed to load). */
    void doSomethingAfterGetSystemConfig(Context context);

    /** Opens the live room with the given id, of the given kind, counting the entry for source. */
    void enterLiveRoom(Context context, String roomId, com.zaltatro.fanxing.enterproxy.LiveRoomType type,
                       com.zaltatro.fanxing.enterproxy.Source source);

    /** Opens a room the live service picks, counting the entry for source. */
    void enterRandomLiveRoom(Context context, com.zaltatro.fanxing.enterproxy.Source source);

    /** Opens the live page that an enter request's JSON names. */
    void handleEnterJson(Context context, String json);

    /** Hands the plug-in the share link that opened the app, after the live page it names is open. */
    void handleShareEntrance(Context context, String url);
}
