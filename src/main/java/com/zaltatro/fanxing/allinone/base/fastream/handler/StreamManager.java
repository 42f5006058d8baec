/*
 * Coordinates a rate controller and a buffer-zone control for each stream index, using modules
 * taken from the hub. init must run before onStart, because onStart registers this object with the
 * player and the log module that init fetched. When the player reports a stream started and that
 * stream has audio, onStart(long, int) creates both controllers and keys them by index. Later
 * player events, frame reports and StreamListener calls look the controllers up by index and
 * forward to them, and do nothing when none is registered. The manager is also the host and
 * strategy listener for those controllers, turning their requests into calls on the player, entity
 * store and network module.
 */
package com.zaltatro.fanxing.allinone.base.fastream.handler;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.fastream.service.BaseServiceModule;
import com.zaltatro.fanxing.allinone.base.fastream.buffer.zone.BufferZoneControl;
import com.zaltatro.fanxing.allinone.base.fastream.buffer.zone.BufferZoneController;
import com.zaltatro.fanxing.allinone.base.fastream.rate.RateController;
import com.zaltatro.fanxing.allinone.base.fastream.rate.StutterDetector;
import com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi;
import com.zaltatro.fanxing.allinone.base.fastream.quality.QualityController;
import com.zaltatro.fanxing.allinone.base.fastream.roomstream.StreamPlayer;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PlayerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ScaleParams;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;

public class StreamManager extends BaseServiceModule implements Handler.Callback,
        StreamPlayer.FrameListener, BufferZoneControl.StrategyListener,
        StreamListener, RateController.SwitchHost,
        PlayerApi.StateListener, PlayerApi.EventListener {
    /**
     * Bound to the hub's looper, but handleMessage returns false for every message, so this
     * callback never consumes one.
     */
    private Handler handler;
    private QualityController deviceMonitor;
    private PlayerApi streamTransport;
    private StreamPlayer channelManager;
    private com.zaltatro.fanxing.allinone.base.fastream.player.PlayerApi entityStore;
    private StreamDataSource mediaController;
    private StreamDataSource.StatsProvider timeBase;

    /**
     * Set by level 8 and cleared by level 9; while true, onEvent stops recording activity for
     * event types 6 and 7.
     */
    private boolean paused;
    // rate manager
    private SparseArray<RateController> streamPlayers = new SparseArray<RateController>();
    // buffer zone manager
    private SparseArray<BufferZoneControl> streamRenderers = new SparseArray<BufferZoneControl>();

    /**
     * Fetches every collaborator from the hub and binds the handler to the hub's looper; the other
     * callbacks dereference these fields, so this must run first.
     */
    @Override
    public void init(Application application, boolean autoStart) {
        super.init(application, autoStart);
        streamTransport = getHub().getClockModule();
        entityStore = getHub().getAudioModule();
        mediaController = getHub().getNetworkModule();
        deviceMonitor = getHub().getFrameModule();
        channelManager = getHub().getLogModule();
        handler = new Handler(getHub().getLooper(), this);
    }

    /**
     * Registers for player events and state changes and attaches to the log module; until this
     * runs, no onStart, onEvent or onFrame callbacks reach this manager.
     */
    @Override
    public void onStart() {
        super.onStart();
        streamTransport.addEventListener(this);
        streamTransport.addStateListener(this);
        channelManager.attachHub(this);
    }

    /**
     * loadConfig must run first because the two StutterDetector flags are read right after it.
     * timeBase is only set here, so buffer controls created before onReady receive null.
     */
    @Override
    public void onReady() {
        StutterDetector.loadConfig(getHub());
        deviceMonitor.loadSettings(StutterDetector.primaryCheckEnabled, StutterDetector.extraCheckEnabled);
        timeBase = mediaController.getStatsProvider();
    }

    /**
     * Levels 8 and 9 only toggle paused, and level 1 only resets rate controllers. Level 3 marks
     * rate controllers as foreground (1) and resumes buffer controls, while level 0 marks them
     * background (0) and pauses them; any other level only reaches super.
     */
    @Override
    public void onLevelChanged(int level) {
        super.onLevelChanged(level);
        if (level == 8) {
            paused = false;
        } else if (level == 9) {
            paused = true;
        }
        // Visits the entries by position with keyAt. Neither map changes inside the loops, so the
        // cached sizes stay valid.
        final int rSize = streamPlayers.size();
        for (int i = 0; i < rSize; i++) {
            int index = streamPlayers.keyAt(i);
            RateController cont = streamPlayers.get(index);
            if (cont != null) {
                // Level 1 resets rate controllers only. Levels 3 and 0 set foreground to 1 or 0
                // and resume or pause buffer controls.
                if (level == 1) {
                    cont.reset();
                } else if (level == 3) {
                    cont.setIsInForeground2(1);
                } else if (level == 0) {
                    cont.setIsInForeground2(0);
                }
            }
        }

        final int bSize = streamRenderers.size();
        for (int i = 0; i < bSize; i++) {
            int index = streamRenderers.keyAt(i);
            BufferZoneControl control = streamRenderers.get(index);
            if (control != null) {
                if (level == 3) {
                    control.resume();
                } else if (level == 0) {
                    control.pause();
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Passes the block report to this stream's rate controller, together with the entity current
     * for that index.
     */
    @Override
    public void onFrame(int index, int type, int count, int duration, int extra) {
        StreamInfo2 info = entityStore.getEntity(index);
        RateController controller = streamPlayers.get(index);
        if (controller != null) {
            controller.onCDNNetBlockReport2(type, count, duration, extra, info);
        }
    }

    @Override
    public void onStreamInfo(long timestamp, int streamIndex, PlayerConfig config, boolean isSuccess) {

    }

    /**
     * Returns the sid chosen by the stream's rate controller from its entity, or -1 when no
     * controller exists, for example when the stream started without audio.
     */
    @Override
    public int sendData(int index) {
        StreamInfo2 entry = entityStore.getEntity(index);
        RateController controller = streamPlayers.get(index);
        if (controller != null) {
            return controller.selectTopSid2(entry);
        }
        return -1;
    }

    /**
     * Hands the key and value array to the rate controller's top-IP transform; this does nothing
     * when the stream has no controller.
     */
    @Override
    public void sendCommand(int index, String key, String[] value) {
        StreamInfo2 entry = entityStore.getEntity(index);
        RateController controller = streamPlayers.get(index);
        if (controller != null) {
            controller.transformUrlWithTopIP2(entry, key, value);
        }
    }

    /**
     * Only the buffer control learns of the stop; the rate controller is left as it is.
     */
    @Override
    public void onStop(int streamIndex) {
        BufferZoneControl control = streamRenderers.get(streamIndex);
        if (control != null) {
            control.notifyStopped();
        }
    }

    /**
     * Controllers exist only for streams where hasAudio is true. put replaces any entries already
     * stored for the index, so restarting index 2 swaps in fresh controllers without resetting the
     * old ones.
     */
    @Override
    public void onStart(long timestamp, int streamIndex) {
        if (streamTransport.hasAudio(streamIndex)) {
            streamPlayers.put(streamIndex, new RateController(streamIndex, this));
            streamRenderers.put(streamIndex, new BufferZoneController(streamIndex, getHub(), this, timeBase));
        }
    }

    /**
     * The rate controller is removed and reset, but the buffer control is only stopped and stays
     * registered, so a later onPause can start it again.
     */
    @Override
    public void onSizeChanged(long timestamp, int streamIndex) {
        RateController controller = streamPlayers.get(streamIndex);
        if (controller != null) {
            streamPlayers.remove(streamIndex);
            controller.reset();
        }

        BufferZoneControl control = streamRenderers.get(streamIndex);
        if (control != null) {
            control.stop();
        }
    }

    @Override
    public void onRelease(long timestamp, int streamIndex) {
        RateController controller = streamPlayers.get(streamIndex);
        if (controller != null) {
            controller.onVideoCompletion2();
        }
    }

    /**
     * Reports the callback's type to the rate controller along with the current smart-rate
     * setting. It then starts the buffer control with the URL the entity store now holds for the
     * stream.
     */
    @Override
    public void onPause(long timestamp, int streamIndex, int type) {
        RateController controller = streamPlayers.get(streamIndex);
        if (controller != null) {
            controller.onFirstFrameRenderComplete2(type,
                    entityStore.getEntity(streamIndex),
                    deviceMonitor.isSmartRateEnabled());
        }
        BufferZoneControl bufferControl = streamRenderers.get(streamIndex);
        if (bufferControl != null) {
            bufferControl.start(entityStore.getUrl(streamIndex));
        }
    }

    /**
     * Forwards the error code and extra value to the rate controller; buffer controls are not
     * told.
     */
    @Override
    public void onStop(long timestamp, int streamIndex, int code, int extra) {
        RateController controller = streamPlayers.get(streamIndex);
        if (controller != null) {
            controller.onVideoError2(code, extra);
        }
    }

    /**
     * Event types 6 and 7 count as buffer activity only while not paused. For the rate controller,
     * only types 14, 15, 21, 22 and 27 are routed; every other type is ignored.
     */
    @Override
    public void onEvent(long timestamp, int streamIndex, int type, int position, Object parcel) {
        RateController controller = streamPlayers.get(streamIndex);
        StreamInfo2 entry = entityStore.getEntity(streamIndex);
        BufferZoneControl control = streamRenderers.get(streamIndex);
        if (control != null && (type == 6 || type == 7) && !paused) {
            control.recordActivity();
        }
        if (controller != null) {
            switch (type) {
                case 14:
                    controller.onServerConnect2(parcel, entry);
                    break;
                case 15:
                    controller.onServerIP2(parcel, entry);
                    break;
                case 21:
                    controller.onCDNNetBlockOfAudio2(position, entry);
                    break;
                case 22:
                    controller.onCDNNetBlockOfVideo2(position, entry);
                    break;
                case 27:
                    controller.onServerDisconnect2();
                    break;
            }
        }
    }

    /**
     * Passes the player's "fps" parameter for the stream to the rate controller; the width and
     * height arguments are unused.
     */
    @Override
    public void onDelay(long timestamp, int streamIndex, int width, int height) {
        RateController controller = streamPlayers.get(streamIndex);
        if (controller != null) controller.onPlayerPrepared2(streamTransport.getParam(streamIndex, "fps"));
    }

    @Override
    public void onFrameDrop(long timestamp, int streamIndex, int value, int extra) {
    }

    @Override
    public void onRecover(long timestamp, int streamIndex) {

    }

    /**
     * Answers a controller's query by returning the player's video size array for the index.
     */
    @Override
    public int[] getSidList(int index) {
        return streamTransport.getVideoSize(index);
    }

    @Override
    public StreamInfo2 getEntity(int index) {
        return entityStore.getEntity(index);
    }

    /**
     * Switches only when rateIndex, lineIp and lineIndex are all positive; for example, rateIndex
     * 0 with valid line values does nothing. isForeground is not used, and the retry is always
     * scheduled with true and null.
     */
    @Override
    public void switchTo(int contextId, int lineIp, int lineIndex, int rateIndex, boolean isForeground) {
        if (rateIndex > 0 && lineIp > 0 && lineIndex > 0) {
            entityStore.scheduleRetry(contextId, lineIp, lineIndex,
                    rateIndex, true, null);
        }
    }

    @Override
    public void preloadUrl(int contextId, String url, int lineIp, int lineIndex) {
        entityStore.setSource(contextId, url, lineIp, lineIndex);
    }

    /**
     * Sets the player's mute for the context using the isForeground flag as given.
     */
    @Override
    public void stopLoading(int contextId, boolean isForeground) {
        streamTransport.setMuteFor(contextId, isForeground);
    }

    /**
     * Ignores lineIp and reports the network module's single switching state.
     */
    @Override
    public boolean isSwitching(int lineIp) {
        return mediaController.isSwitching();
    }

    /**
     * Pushes the buffer control's new scale parameters to the player for that stream id.
     */
    @Override
    public void onStrategyChanged(int id, ScaleParams params) {
        streamTransport.setStreamParamsFor(id, params);
    }

    /**
     * Closes play in the rate controller and resets the buffer control; both stay registered under
     * the id.
     */
    @Override
    public void onTimeout(int id) {
        RateController controller = streamPlayers.get(id);
        if (controller != null) {
            controller.onPlayClose2();
        }
        BufferZoneControl control = streamRenderers.get(id);
        if (control != null) {
            control.reset();
        }
    }

    @Override
    public void onStateChange(int newState) {

    }
}
