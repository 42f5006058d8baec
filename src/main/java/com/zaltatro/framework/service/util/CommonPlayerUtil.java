package com.zaltatro.framework.service.util;

import android.os.RemoteException;

import com.zaltatro.common.player.base.BasePlayerManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.player.common.CommonPlayerConfig;
import com.zaltatro.framework.service.player.common.IDataSourceListener;

/**
 * The app's one player for short sounds beside the queue (try-listens, read-aloud previews). Each
 * play replaces the source; the source listener of the replaced play hears it through
 * onDataSourceChange with its session and the position it had reached.
 */
public class CommonPlayerUtil extends BasePlayerManager implements PlaybackInfo {
    private static final String TAG = "CommonPlayerUtil";
    private static volatile CommonPlayerUtil instance;

    private IDataSourceListener sourceListener;
    private int session;

    public static CommonPlayerUtil getInstance() {
        if (instance == null) {
            synchronized (CommonPlayerUtil.class) {
                if (instance == null) {
                    instance = new CommonPlayerUtil();
                }
            }
        }
        return instance;
    }

    private CommonPlayerUtil() {
    }

    /**
     * Plays url, from the start once it is prepared when the config asks for auto-play. Returns the
     * new session; a null or empty url stops nothing and returns -1.
     */
    public synchronized int play(String url, CommonPlayerConfig config) {
        if (url == null || url.length() == 0) {
            return -1;
        }
        IDataSourceListener replaced = sourceListener;
        int replacedSession = session;
        int position = getCurrentPosition();
        sourceListener = config == null ? null : config.getCallback();
        session++;
        if (replaced != null) {
            try {
                replaced.onDataSourceChange(replacedSession, position);
            } catch (RemoteException e) {
                DebugLog.e(TAG, "onDataSourceChange: " + e);
            }
        }
        stop();
        reset();
        setAutoPlay(config != null && config.isAutoPlay());
        setDataSource(url);
        prepareAsync();
        return session;
    }

    /** Goes on from where a pause left off. */
    public void resume() {
        start();
    }
}
