/*
 * Answers three questions about a page identifier: whether a remote flag string enables it, which
 * Source it maps to, and whether it is in a fixed supported list. isPageEnabled reads one
 * character of the string returned by getConfig. Each known page has its own fixed index from 0 to
 * 10, and only '1' means enabled. toSource and isSupportedPage are plain lookups on the same page
 * strings.
 */
package com.zaltatro.android.mymusic.playing;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.enterproxy.Source;

public class PlayingItemUtil {

    /**
     * For example, with the config "10100000000", local_music_page (index 0) is enabled,
     * network_collect_page (index 1) is disabled, and download_manage_page (index 2) is enabled.
     * Any page not listed keeps '0' and returns false. page must not be null for the string
     * switch.
     */
    public static boolean isPageEnabled(String page) {
        boolean bEnabled = false;

        String configStr = getConfig();
        char targetChar = '0';
        switch (page) {
            case "download_manage_page":
                targetChar = configStr.charAt(2);
                break;

            case "network_collect_page":
                targetChar = configStr.charAt(1);
                break;

            case "recently_play_page":
                targetChar = configStr.charAt(4);
                break;

            case "self_songsheet_page":
                targetChar = configStr.charAt(5);
                break;

            case "album_list_page":
                targetChar = configStr.charAt(8);
                break;

            case "local_music_page":
                targetChar = configStr.charAt(0);
                break;

            case "cloud_disk_page":
                targetChar = configStr.charAt(3);
                break;

            case "music_singer_page":
                targetChar = configStr.charAt(9);
                break;
            case "music_library_rank":
                targetChar = configStr.charAt(7);
                break;

            case "search_list_page_list":
                targetChar = configStr.charAt(6);
                break;

            case "musiclib_songsheet_page":
                targetChar = configStr.charAt(10);
                break;


            default:
                targetChar = '0';
                break;
        }
        if (DebugLog.isDebugEnabled()) {
            DebugLog.log("PlayingItemUtil", "sourceConfig: " + targetChar + " fxQuerySource: " + page);
        }
        bEnabled = targetChar == '1';
        return bEnabled;
    }

    /**
     * 获取配置
     */
    private static String getConfig() {
        String configStr = ConfigManager.getInstance().getString(AppConstants.BG);

        // A missing value, or one shorter than 11 characters, is replaced by eleven '1's. Every
        // known page is then enabled and charAt stays in range. A longer value is kept, and its
        // extra characters are ignored.
        if (TextUtils.isEmpty(configStr) || configStr.length() < 11) {
            configStr = "11111111111";
        }
        if (DebugLog.isDebugEnabled()) {
            DebugLog.log("PlayingItemUtil", "configStr: " + configStr);
        }
        return configStr;
    }

    /**
     * local_music_page and any page not listed, including album_list_page, music_singer_page,
     * music_library_rank and search_list_page_list, get TING_LOCAL_MUSIC. page must not be null.
     */
    public static Source toSource(String page) {
        Source source = Source.TING_LOCAL_MUSIC;
        switch (page) {
            case "cloud_disk_page":
                source = Source.TING_MUSIC_CLOUD_MUSIC;
                break;

            case "network_collect_page":
                source = Source.TING_FAV_MUSIC;
                break;

            case "self_songsheet_page":
                source = Source.TING_MINE_PLAY_LIST_MUSIC;
                break;

            case "recently_play_page":
                source = Source.TING_RECENT_MUSIC;
                break;

            case "download_manage_page":
                source = Source.TING_DOWN_LOAD_MUSIC;
                break;

            case "musiclib_songsheet_page":
                source = Source.TING_LIB_PLAY_LIST_MUSIC;
                break;
        }


        return source;
    }


    public static boolean isSupportedPage(String source) {
        // Accepts exactly seven pages. The other four that isPageEnabled knows (album_list_page,
        // music_singer_page, music_library_rank, search_list_page_list) return false here, as do
        // null and empty input.
        return !TextUtils.isEmpty(source) &&
                ("network_collect_page".equals(source)//我收藏的音乐
                        || "download_manage_page".equals(source)//下载管理
                        || "cloud_disk_page".equals(source)//云盘
                        || "recently_play_page".equals(source)//最近播放
                        || "self_songsheet_page".equals(source)//我创建的歌单
                        || "local_music_page".equals(source)//本地音乐
                        || "musiclib_songsheet_page".equals(source)//乐库歌单
                );


    }


}
