/*
 * Handles a favorite result delivered as an RxJava Action1 and decides whether the outer
 * fragment's favorite state is updated. When favorited is true, the song must have a cloud match
 * and pass the playlist's cloud limit check, or its favorite tag and icon are rolled back.
 * Otherwise the result goes to updateFavState.
 */
package com.zaltatro.android.download.downloaded;

import android.view.View;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;

import java.util.ArrayList;

import rx.functions.Action1;

class DownloadedManagerFragment$22$1
    implements Action1
{

    final boolean favorited;
    final View view;
    final DownloadedManagerFragment$22 this$1;
    final boolean isScaleView;

    @Override
    public void call(Object obj)
    {
        // The untyped argument is cast to FavoriteParams, so any other emitted type throws
        // ClassCastException.
        handleFavoriteResult((DownloadedManagerFragment$22.FavoriteParams)obj);
    }

    /**
     * favorited is only true when the click came from a ScaleAnimatorImageView, so the cast below
     * holds.
     */
    public void handleFavoriteResult(DownloadedManagerFragment$22.FavoriteParams params)
    {
        KGMusic kgmusic = params.music;
        Playlist playlist = params.playlist;
        if (favorited)
        {
            ScaleAnimatorImageView scaleview = (ScaleAnimatorImageView)view;
            // A one-song list is built because both toFavTags and checkCloudLimit take lists.
            ArrayList arraylist = new ArrayList();
            arraylist.add(kgmusic);
            // If the song has no cloud match or the limit check fails, the favorite tag and icon
            // are cleared and updateFavState is skipped.
            if (MusicCloudHelper.getCloudMusic(kgmusic) == null || !CloudMusicUtil.getInstance().checkCloudLimit(KGCommonApplication.getContext(), playlist, arraylist))
            {
                FavTagHelper.getInstance().setFavorite(false, FavTagHelper.toFavTags(arraylist));
                scaleview.setHasFav(false);
                return;
            }
        }
        // Reached when favorited is false or both cloud checks pass, with the flags captured at
        // construction passed through unchanged.
        this$1.this$0.updateFavState(kgmusic, favorited, isScaleView);
    }

    /**
     * Argument order matters: flag becomes favorited and flag1 becomes isScaleView.
     */
    DownloadedManagerFragment$22$1(DownloadedManagerFragment$22 outer, boolean flag, View view1, boolean flag1)
    {
        this$1 = outer;
        favorited = flag;
        view = view1;
        isScaleView = flag1;
    }
}
