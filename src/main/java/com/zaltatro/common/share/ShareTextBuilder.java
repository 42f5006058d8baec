/*
 * Builds user-facing share text and links. It turns a share item's name into a channel label and
 * forms titles and messages for albums, radio albums and playlists, using the VIP wording of
 * ShareVipTextBuilder on request. It also assembles song share URLs from a configured base address
 * plus query parameters.
 */
package com.zaltatro.common.share;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.utils.AlbumTypeChecker;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.utils.AppInstallChecker;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.framework.share.entity.ShareSong;

/**
 * 处理分享时应用显示名与拼接文案。
 */
public class ShareTextBuilder {

    /**
     * The rules run in order and later ones override earlier ones. A name containing "微信" becomes
     * "微信". A name containing "朋友圈" becomes "微信" when the direct flag is set and "朋友圈" otherwise.
     * The exact name "QQ好友" (ignoring case) becomes "QQ" when isQqActionDirect is set. Example:
     * "微信朋友圈" with isWxActionDirect false is first set to "微信" and then to "朋友圈".
     */
    public static String resolveChannelName(ShareItem item, boolean isWxActionDirect, boolean isQqActionDirect) {
        if (item == null || TextUtils.isEmpty(item.getName())) {
            return "";
        }
        String channel = item.getName();
        if (item.getName().contains("微信")) {
            channel = "微信";
        }
        if (item.getName().contains("朋友圈") && isWxActionDirect) {
            channel = "微信";
        } else if (item.getName().contains("朋友圈") && !isWxActionDirect) {
            channel = "朋友圈";
        }
        if (item.getName().equalsIgnoreCase("QQ好友") && isQqActionDirect) {
            channel = "QQ";
        }
        return channel;
    }

    /**
     * Returns false for a null activity; otherwise returns whether the checker reports the package
     * as installed.
     */
    public static boolean isWeiboAvailable(Activity activity) {
        if (activity == null) {
            return false;
        }
        return !AppInstallChecker.isAppNotInstalled(activity, "com.sina.weibo");
    }

    /**
     * An empty type returns the bare name. "album" gets the radio or the album prefix, depending
     * on sourcePath, and any other type gets the playlist prefix.
     */
    public static String buildShareTitle(String type, String albumName, String sourcePath) {
        String title = albumName;
        if (!TextUtils.isEmpty(type)) {
            if ("album".equals(type)) {
                if (AlbumTypeChecker.isRadioAlbum(sourcePath)) {
                    title = "电台：" + albumName;
                } else {
                    title = "专辑：" + albumName;
                }
            } else {
                title = "歌单：" + albumName;
            }
        }
        return title;
    }

    public static String buildShareMessage(String specialName, String type, String albumName, String sourcePath) {
        return buildShareMessageWithSpecial(specialName, type, albumName, sourcePath, false);
    }

    /**
     * For "album", the album name is used; for every other type, specialName and the playlist
     * prefix are used. An empty or placeholder name gives a generic sentence built on the prefix.
     * VIP text is tried only for "special" and "album".
     */
    public static String buildShareMessageWithSpecial(String specialName, String type,
                                                      String albumName, String sourcePath, boolean useVipText) {
        String shareMessage = "";
        String name = albumName;
        String prefix;
        if ("album".equals(type)) {
            if (AlbumTypeChecker.isRadioAlbum(sourcePath)) {
                prefix = "电台";
            } else {
                prefix = "专辑";
            }
        } else {
            name = specialName;
            prefix = "歌单";
        }
        if (TextUtils.isEmpty(name) || "示例用户".equals(name)) {
            shareMessage = "分享一个不错的" + prefix + "，你也来听听吧!";
        } else if (useVipText) {
            if ("special".equals(type)) {
                shareMessage = ShareVipTextBuilder.buildVipSpecialText(name);
            } else if ("album".equals(type)) {
                shareMessage = ShareVipTextBuilder.buildVipAlbumText(name, AlbumTypeChecker.isRadioAlbum(sourcePath));
            }
        }

        // Covers every case still without text, for example useVipText false or a type other than
        // "special" or "album", by formatting the normal resource with the name.
        if (TextUtils.isEmpty(shareMessage)) {
            shareMessage = KGCommonApplication.getContext().getString(R.string.kg_share_normal_common_text, name);
        }
        return shareMessage;
    }

    /**
     * A "?" is added unless the base already ends with one. Only the file name is URL-encoded; the
     * other values are appended as they are. A channel matching the literal below gets one extra
     * flag.
     */
    public static String buildSongShareUrl(ShareSong song, String channel) {
        StringBuilder sb = new StringBuilder();
        String baseUrl = getShareBaseUrl();
        sb.append(baseUrl);
        if (!baseUrl.endsWith("?")) {
            sb.append("?");
        }
        sb.append("hash=");
        sb.append(song.hashValue);
        sb.append("&tid=");
        sb.append(song.albumTitle);
        sb.append("&mixsongid=");
        sb.append(song.mixId);
        sb.append("&chl=");
        sb.append(channel);
        if (!TextUtils.isEmpty(song.fileName)) {
            sb.append("&filename=");
            sb.append(EncodeUtils.urlEncode(song.fileName));
        }
        if (!TextUtils.isEmpty(song.singerName)) {
            sb.append("&specialchildid=");
            sb.append(song.singerName);
        }
        if ("sina".equals(channel)) {
            sb.append("&forcepathsonghtml=1");
        }
        return sb.toString();
    }

    /**
     * Builds the same query layout as buildSongShareUrl from separate values, putting specialId in
     * place of the singer name.
     */
    public static String buildShareUrl(String hash, long mixSongId, String albumTitle,
                                       String specialId, String filename, String channel) {
        StringBuilder sb = new StringBuilder();
        String baseUrl = getShareBaseUrl();
        sb.append(baseUrl);
        if (!baseUrl.endsWith("?")) {
            sb.append("?");
        }
        sb.append("hash=");
        sb.append(hash);
        sb.append("&tid=");
        sb.append(albumTitle);
        sb.append("&mixsongid=");
        sb.append(mixSongId);
        sb.append("&chl=");
        sb.append(channel);
        if (!TextUtils.isEmpty(filename)) {
            sb.append("&filename=");
            sb.append(EncodeUtils.urlEncode(filename));
        }
        if (!TextUtils.isEmpty(specialId)) {
            sb.append("&specialchildid=");
            sb.append(specialId);
        }
        if ("sina".equals(channel)) {
            sb.append("&forcepathsonghtml=1");
        }
        return sb.toString();
    }

    /**
     * Uses the configured base address, and the built-in default when the config value is empty.
     */
    public static String getShareBaseUrl() {
        String baseUrl = ConfigManager.getInstance().getConfig(AppConstants.SHARE_SONG_BASE_URL);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "https://activity.example/vo-activity/d4e66d00-4d43-11ea-8b2a-c3556712becb/index.html";
        }
        return baseUrl;
    }
}
