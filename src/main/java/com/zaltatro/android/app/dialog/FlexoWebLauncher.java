/*
 * Opens the song web page in KGFelxoWebFragment for a song given either as a KGMusicWrapper or as
 * a KGFile. Both entry points first check availability through MusicStoreUtils and then check for
 * null input, showing a toast when the song is missing. They then pass the name and hash to
 * openWebPage, which appends them as query parameters to a base URL read from config.
 */
package com.zaltatro.android.app.dialog;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.share.countersign.utils.QueryStringBuilder;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Flexo 网页打开工具
 *
 */
public class FlexoWebLauncher {

    /**
     * 通过歌曲包装类打开
     *
     * @param context      上下文
     * @param musicWrapper 歌曲包装类
     */
    public static void openWithWrapper(Context context, KGMusicWrapper musicWrapper) {
        // Defaults to reusing the existing page rather than restarting it.
        openWithWrapper(context, musicWrapper, false);
    }

    /**
     * 通过歌曲包装类打开
     *
     * @param context      上下文
     * @param musicWrapper 歌曲包装类
     * @param newInstance  是否重启页面
     */
    public static void openWithWrapper(Context context, KGMusicWrapper musicWrapper, boolean newInstance) {
        // Availability is checked before the null check, so when it fails the method returns
        // without showing the no-song toast.
        if (!MusicStoreUtils.checkAvailable(context)) {
            return;
        }

        if (musicWrapper == null) {
            ToastUtils.show(context, R.string.player_menu_no_playable_song_been_found);
            return;
        }
        openWebPage(musicWrapper.getSongName(), musicWrapper.getHash(), newInstance);
    }

    /**
     * 通过歌曲文件打开
     *
     * @param context   上下文
     * @param file      歌曲
     * @param newInstance  是否重启页面
     */
    public static void openWithFile(Context context, KGFile file , boolean newInstance) {
        if (!MusicStoreUtils.checkAvailable(context)) {
            return;
        }

        if (file == null) {
            ToastUtils.show(context, R.string.player_menu_no_playable_song_been_found);
            return;
        }
        openWebPage(file.getSongName(), file.getHash(), newInstance);
    }

    /**
     * flexo webview 打开
     *
     * @param songName    歌名
     * @param hash        hash
     * @param newInstance 是否重启页面
     */
    private static void openWebPage(String songName, String hash, boolean newInstance) {
        // Despite its name, context holds the base URL string read from config, and the query
        // built below is appended to it as is.
        String context = ConfigManager.getInstance().getString(AppConstants.SONG_WEB_URL);
        Bundle options = new Bundle();
        // The song name is encoded and the hash lowercased, so the same song gives the same URL
        // whatever case its hash arrives in.
        options.putString("songname", EncodeUtils.encode(songName));
        options.putString("hash", CommentUtils.toLowerCaseSafe(hash));
        context += QueryStringBuilder.build(options);

        Bundle bundle = new Bundle();
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putString("web_url", context);
        // The new-instance flag is added only when requested; otherwise the key is absent from the
        // bundle.
        if (newInstance) {
            bundle.putBoolean("flag_new_instance", true);
        }
        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
    }
}
