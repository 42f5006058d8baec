/*
 * Downloads the currently playing song by voice. The constructor checks once whether that song is
 * already local or may be downloaded now, and execute, isFinal and getReply all read those two
 * flags. The flags describe the song playing at construction, while the login, current-song and
 * Wi-Fi checks run again on each call. Only execute sends the download broadcast.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;


import org.json.JSONObject;

/**
 * 下载command
 * <p>
 * 1.未登录
 * 2.是否已下载过该歌曲，提示已下载，不需要确认
 * 3. 当前非wifi环境下载，提示
 *
 */
public class DownloadCommand extends BaseCommand {

    /**
     * Stays false when no user is logged in, no song is playing, or the song is already local.
     */
    private boolean downloadable;
    private boolean alreadyDownloaded;

    public DownloadCommand(SemanticResult semanticResult, JSONObject json) {
        super(semanticResult, json);
        if (UserPrefs.hasValidUser()) {
            final KGSong song = com.zaltatro.framework.service.util
                    .PlaybackServiceUtil.getCurKGSong();
            if (song != null) {
                KGMusic kgMusic = song.toKGMusic();
                if (ScanUtil.isMusicLocal(kgMusic)) {
                    //已经下载过，提示
                    alreadyDownloaded = true;
                } else {
                    // Downloadable now: a free song, or a VIP song while the music VIP is active.
                    // A song to be bought or without rights is not.
                    int privilege = song.getPrivilege();
                    downloadable = MusicFeeUtils.isFree(privilege)
                            || (MusicFeeUtils.isVipSong(privilege) && UserPrefs.isMusicVipActive());
                }
            }
        }
    }

    @Override
    public int execute(Context context) {
        if (!UserPrefs.hasValidUser()) {
            return 2;

        }
        if (com.zaltatro.framework.service.util.PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
            return 5;

        }
        // The checks run in this order, so a song that cannot be downloaded returns 4 rather than
        // 7 when off Wi-Fi. An already local song skips the Wi-Fi check.
        if (!alreadyDownloaded && !DisplayUtils.isWifi(KGCommonApplication.getContext())) {
            return 4;
        }
        if (!downloadable && !alreadyDownloaded) {
            return 7;
        }
        // An already local song returns 1 and sends no broadcast.
        if (!alreadyDownloaded) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.download_current_song"));
        }
        return 1;
    }

    @Override
    public boolean isFinal() {
        // Also true for an already local song, because downloadable is never set on that path.
        return !UserPrefs.hasValidUser() || !downloadable;
    }


    @Override
    public String getReply() {
        if (UserPrefs.hasValidUser()) {
            if (alreadyDownloaded) {
                return "您已下载该歌曲";
            }

            if (downloadable) {
                // Here Wi-Fi is checked only for downloadable songs; a song that cannot be
                // downloaded gets the 暂时不能下载 reply on any network.
                if (!DisplayUtils.isWifi(KGCommonApplication.getContext())) {
                    return "当前非wifi环境下载，请在手机上确认";
                }

                return "好的，正在为您下载";
            }

            return "暂时不能下载该歌曲，请在手机上确认";
        }

        return "请先登录后操作";
    }
}
