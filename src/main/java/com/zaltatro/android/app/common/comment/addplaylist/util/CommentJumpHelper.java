/*
 * Opens comment-related pages from a DelegateFragment and fills image size placeholders. Each open
 * method returns without effect when its arguments are null or MusicStoreUtils reports no login.
 * Otherwise it stores a page label from resolvePageIdentifier in the caller's own arguments under
 * "key_custom_identifier", then opens the target page. The label depends on the
 * "cmt_code_generator" argument the caller was given.
 */
package com.zaltatro.android.app.common.comment.addplaylist.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.CommentMusicPlayer;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.StringUtils;

/**
 * Navigation helpers for the add-to-playlist comment pages.
 */
public class CommentJumpHelper {

    /** Fill the {size} placeholder of an image URL */
    public static String applyImageSize(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Markers are tested in this order and the first match picks the size; String.replace
        // swaps every {size}. Example: ".../stdmusic/{size}/a.jpg" becomes
        // ".../stdmusic/150/a.jpg"; a URL with no marker gets 76, and one without {size} comes
        // back unchanged.
        if (url.contains("yzone_songs/{size}")) {
            url = url.replace("{size}", "76");
        } else if (url.contains("stdmusic/{size}")) {
            url = url.replace("{size}", "150");
        } else if (url.contains("custom/{size}")) {
            url = url.replace("{size}", "150");
        } else {
            url = url.replace("{size}", "76");
        }
        return url;
    }

    /** Open the playlist detail page */
    public static void openPlaylistDetail(
            DelegateFragment fragment, CommentContentEntity.Playlist list) {
        if (fragment == null || list == null) {
            return;
        }
        if (!MusicStoreUtils.isLoggedIn(fragment.getContext())) {
            return;
        }
        Bundle bundle = new Bundle();
        // A numeric gid goes in as an int specialid, any other as a string global collection id.
        // Example: "12345" gives specialid 12345, while "ab12" gives global_collection_id "ab12".
        if (StringUtils.isNumeric(list.getGid())) {
            bundle.putInt("specialid", NumberParser2.parseInt(list.getGid()));
        } else {
            bundle.putString("global_collection_id", list.getGid());
        }
        bundle.putInt("source_type", 3);
        bundle.putInt("list_type", 2);
        bundle.putLong("list_user_id", list.getUser_id());
        bundle.putBoolean("flag_new_instance", true);

        String s = resolvePageIdentifier(fragment);
        // The label goes into the caller's arguments, not into the bundle for the new page, and
        // only when the caller has arguments.
        if (fragment.getArguments() != null) {
            fragment.getArguments().putString(
                    "key_custom_identifier", s);
        }

        fragment.startFragment(SpecialDetailFragment.class, bundle);
    }

    /** Open the special of the comment */
    public static void openZoneSpecial(
            DelegateFragment fragment, CommentEntity entity) {
        if (fragment == null || entity == null) {
            return;
        }
        if (!MusicStoreUtils.isLoggedIn(fragment.getContext())) {
            return;
        }

        String s = resolvePageIdentifier(fragment);
        if (fragment.getArguments() != null) {
            fragment.getArguments().putString(
                    "key_custom_identifier", s);
        }

        // special_id is held as a string on the entity and is parsed to an int here; the cover
        // passes through StringUtils.resizeUrl with 240 first.
        ZoneArticleUtils.openSongListComments(
                StringUtils.resizeUrl(entity.cover, 240),
                entity.special_child_name,
                NumberParser2.parseInt(entity.special_id),
                entity.specialPic, fragment.getSourcePath());
    }

    /** Open the comments of the comment's song */
    public static void playCommentSong(
            DelegateFragment fragment, CommentEntity entity) {
        if (fragment == null || entity == null) {
            return;
        }
        if (!MusicStoreUtils.isLoggedIn(fragment.getContext())) {
            return;
        }
        KGMusic music = CommentMusicPlayer.createMusicFromEntity(
                entity, fragment.getSourcePath());

        String s = resolvePageIdentifier(fragment);
        if (fragment.getArguments() != null) {
            fragment.getArguments().putString(
                    "key_custom_identifier", s);
        }

        CommentHelper.openCommentWithMusic(fragment,
                entity.hash,
                entity.special_child_name,
                3,
                null,
                "动态来自歌曲评论区",
                music);
    }

    private static String resolvePageIdentifier(DelegateFragment fragment) {
        // A null fragment yields an empty label. The type-two check runs before the type-one
        // check, so a generator accepted by both gets the first label; with no arguments or no
        // match, the default label is returned.
        if (fragment == null) return "";
        if (fragment.getArguments() != null) {
            /* 传进来的模块标志 */
            String generator = fragment.getArguments().getString(
                    "cmt_code_generator");
            /* 使用api type two的模块 */
            if (CommentUtils.isTypeTwoModule(generator)) {
                return "歌单评论页";
            }
            /* 使用api type one的模块 */
            if (CommentUtils.isTypeOneModule(generator)) {
                return "歌曲评论页";
            }
        }
        /* 默认来源为动态列表 */
        return "动态列表";
    }
}
