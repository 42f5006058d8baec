package com.zaltatro.android.mymusic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.localmusic.LocalMusicController;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.SortItem;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;

/**
 * Actions and looks shared by the local music pages and the pages around the user's own songs:
 * the skin's card and button backgrounds, sharing a local song, and the state of the favourites'
 * sync and of the local music.
 */
public class LocalMusicActions {

    /** A card: no fill, a thin line of the skin's line colour around rounded corners (dp). */
    public static Drawable createCardBackground(Context context, float radiusDp, float strokeDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dip2px(context, radiusDp));
        drawable.setStroke(DisplayUtils.dip2px(context, strokeDp), SkinManager2.getInstance().getColor(SkinColorType.LINE));
        return drawable;
    }

    /** A button: filled with the skin's widget colour, rounded corners (dp). */
    public static Drawable createButtonBackground(Context context, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dip2px(context, radiusDp));
        drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        return drawable;
    }

    /** Shares the local song from the page. */
    public static void share(DelegateFragment fragment, LocalMusic music) {
        if (fragment == null || music == null || fragment.getContext() == null) {
            return;
        }
        ShareUtils.share(fragment.getContext(), Initiator.create(fragment.getPageKey()), ShareSong.fromLocalMusic(music));
    }

    /** Opens the MV of a local song, with the MVs of the list it was tapped in around it. */
    public static void playMv(DelegateFragment fragment, LocalMusic music, java.util.List<LocalMusic> musics, String sourcePath) {
        if (fragment == null || music == null || musics == null) {
            return;
        }
        java.util.ArrayList<KGSong> songs = new java.util.ArrayList<KGSong>();
        for (LocalMusic m : musics) {
            songs.add(m.toKGSong());
        }
        MvPlayHelper.checkAndOpenMvFromSongList(songs, sourcePath, Math.max(musics.indexOf(music), 0), 2);
    }

    /** The favourites have come in from the cloud at least once. */
    public static boolean isFavoriteSynced() {
        return CloudPlaylistHelper.isFavoriteInitialized();
    }

    public static boolean isSyncEnabled() {
        return isFavoriteSynced();
    }

    /** The local music can be used (scanned and on). */
    public static boolean isEnabled() {
        return LocalMusicController.getInstance().isEnabled();
    }

    /**
     * The orders the local songs (and the songs of the music cloud) can be sorted by, in the order
     * the sort menu lists them: each with the sort type the settings keep, its name and its icon.
     */
    public static SortItem[] getSortItems(Context context) {
        return new SortItem[]{
                new SortItem(0, context.getString(com.zaltatro.common.R.string.kg_sorted_by_time_new_to_old), com.zaltatro.android.remix.R.drawable.fau),
                new SortItem(7, context.getString(com.zaltatro.common.R.string.kg_sorted_by_time_old_to_new), com.zaltatro.android.remix.R.drawable.fat),
                new SortItem(1, context.getString(com.zaltatro.android.remix.R.string.be9), com.zaltatro.android.remix.R.drawable.eno),
                new SortItem(2, context.getString(com.zaltatro.android.remix.R.string.be7), com.zaltatro.android.remix.R.drawable.enn),
                new SortItem(3, context.getString(com.zaltatro.android.remix.R.string.be8), com.zaltatro.android.remix.R.drawable.fkp),
                new SortItem(6, context.getString(com.zaltatro.android.remix.R.string.be1), com.zaltatro.android.remix.R.drawable.enm),
                new SortItem(13, context.getString(com.zaltatro.common.R.string.kg_sorted_by_bpm_desc_for_report), com.zaltatro.android.remix.R.drawable.enk),
                new SortItem(14, context.getString(com.zaltatro.common.R.string.kg_sorted_by_bpm_asc_for_report), com.zaltatro.android.remix.R.drawable.enl),
        };
    }
}
