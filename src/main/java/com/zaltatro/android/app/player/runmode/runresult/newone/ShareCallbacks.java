/*
 * Declares two callback interfaces with no behavior of their own. ResultCallback receives
 * messages, the song list, the saved result log, URLs, listen locations and a config string, and
 * supplies a Context. ShareImageCallback receives a save path, share user, duration, bitmap and
 * run record.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.android.app.player.runmode.RunLocationBss;
import com.zaltatro.android.app.player.runmode.history.protocol.RunHistorySongListProtocol;
import com.zaltatro.android.app.player.runmode.runresult.entity.RunRecord;

import java.util.List;

public interface ShareCallbacks {

    interface ResultCallback {
        void onMessage(String string);
        void onSongListLoaded(RunHistorySongListProtocol.Response response);
        void onResultLogSaved(RunSaveResultLogProtocol.Response response);
        void onQrCodeUrl(String qrCodeUrl);

        void onListenData(List<RunLocationBss> listenData);
        void onHistoryUrl(String HistoryUrl);
        /**
         * This is the only member of either interface that returns a value, so implementers
         * provide the Context instead of receiving it.
         */
        Context getContext();

        void onConfig(String config);
    }

    interface ShareImageCallback {
        void onSavePath(String savePath);
        void onShareUser(String shareUser);

        void onDuration(long duration);

        void onBitmap(Bitmap bitmap);

        void onRecord(RunRecord record);
    }

}
