/*
 * Opens the MV for one song row when its MV icon is tapped. It sends two trace events and builds a
 * one-entry MV list from the row's file and the fragment's source path. It then hands an
 * MvLoadTask to MvPlayHelper.checkFeeThenRun together with the song's author id, so
 * MvBatchDownloader playback starts only through that helper. Any Exception raised along the way
 * is caught and logged.
 */
package com.zaltatro.android.mymusic.playlist;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

class MvClickListener implements View.OnClickListener {
    final PlaylistAdapter3.SongViewHolder holder;
    final KGFileForUI file;

    MvClickListener(PlaylistAdapter3.SongViewHolder songViewHolder, KGFileForUI file) {
        this.holder = songViewHolder;
        this.file = file;
    }

    public void onMvClick(View v) {
        try {
            BackgroundServiceUtil.trace(new EasyTraceTask(holder.adapter.context9, EasyTraceEvent.MV_ICON_CLICK).setChannel(9));
            BackgroundServiceUtil.trace(new EasyTraceTask(holder.adapter.context9, EasyTraceEvent.MV_ENTRY_CLICK).setChannel(9).setSvar1("歌曲列表"));
            final MvBatchDownloader downloader = new MvBatchDownloader(holder.adapter.fragment);
            String id = holder.adapter.fragment.getIdentifier();
            // One fixed identifier literal is replaced by an empty string before being passed on
            // as the play identifier.
            if (!TextUtils.isEmpty(id) && id.equals("未知来源")) {
                id = "";
            }
            final String finalId = id;
            // With a null file only the two trace events are sent and no playback is attempted.
            if (file != null) {
                final ArrayList mvList = new ArrayList();
                MV mv = new MV(holder.adapter.fragment.getSourcePath());
                mv.setGenre(file.getGenre());
                mv.setSongName(file.getTrackName());
                mv.setSingerName(file.getKgMusic().getMvHash());
                mvList.add(mv);
                // The author id goes to the fee check, while the task keeps the downloader, list
                // and identifier for the later play call.
                final long authorId = file.getKgMusic().getAuthorId();
                MvLoadTask task = new MvLoadTask(this, downloader, mvList, finalId);
                MvPlayHelper.checkFeeThenRun(authorId, "/最近播放/单曲", task);
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().onClick(v);
        } catch (Throwable e) {

        }
        onMvClick(v);
    }
}
