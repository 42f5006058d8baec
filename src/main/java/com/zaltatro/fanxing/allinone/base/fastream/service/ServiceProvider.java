/*
 * Contract for the hub that modules reach through getHub: start it with the application and flag,
 * then use its background Handler or Looper, dispatch level changes, and fetch sibling modules
 * through the typed getters. ServiceHub implements it, and in that implementation the getters
 * return modules created at construction, while getHandler and dispatchLevel depend on start
 * having run.
 */
package com.zaltatro.fanxing.allinone.base.fastream.service;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.handler.StreamListener;
import com.zaltatro.fanxing.allinone.base.fastream.player.PlayerApi;
import com.zaltatro.fanxing.allinone.base.fastream.quality.QualityController;
import com.zaltatro.fanxing.allinone.base.fastream.playback.roominfo.RoomStreamService;
import com.zaltatro.fanxing.allinone.base.fastream.roomstream.StreamPlayer;

public interface ServiceProvider {
    void dispatchLevel(int level);

    PlayerApi getAudioModule();

    com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi getClockModule();

    QualityController getFrameModule();

    StreamListener getDecodeModule();

    Handler getHandler();

    Looper getLooper();

    StreamPlayer getLogModule();

    StreamDataSource getNetworkModule();

    RoomStreamService getRenderModule();

    void start(Application application, boolean enabled);
}
