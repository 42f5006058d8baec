/*
 * Main-thread result step of the favourite button, which receives the song and the favourites
 * playlist loaded by DownloadManagerFragment$36$3. If the button already showed a favourite and
 * the song has no cloud entry or checkCloudLimit returns false, it clears the favourite tag and
 * the button and stops. Otherwise it hands over to the outer fragment's doFavorite.
 */
package com.zaltatro.android.download;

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

class DownloadManagerFragment$36$1 implements Action1<DownloadManagerFragment$36.MusicPlaylistPair> {
    final DownloadManagerFragment$36 this$1;
    /**
     * Captured from handleClick: checkFav is the button's hasFav at click time, and isAnimView
     * says whether the view is a ScaleAnimatorImageView.
     */
    final boolean val$checkFav;
    final boolean val$isAnimView;
    final View val$view;

    DownloadManagerFragment$36$1(DownloadManagerFragment$36 outer, boolean checkFav, View view, boolean isAnimView) {
        this.this$1 = outer;
        this.val$checkFav = checkFav;
        this.val$view = view;
        this.val$isAnimView = isAnimView;
    }

    @Override
    public void call(DownloadManagerFragment$36.MusicPlaylistPair musicPlaylistPair) {
        KGMusic kGMusic = musicPlaylistPair.music;
        Playlist playlist = musicPlaylistPair.playlist;
        if (this.val$checkFav) {
            // checkFav is true only when isAnimView is true, so the cast matches the view type.
            ScaleAnimatorImageView scaleAnimatorImageView = (ScaleAnimatorImageView) this.val$view;
            ArrayList arrayList = new ArrayList();
            arrayList.add(kGMusic);
            if (MusicCloudHelper.getCloudMusic(kGMusic) == null || !CloudMusicUtil.getInstance().checkCloudLimit(KGCommonApplication.getContext(), playlist, arrayList)) {
                FavTagHelper.getInstance().updateFavState(false, FavTagHelper.buildFavTag(arrayList));
                scaleAnimatorImageView.setHasFav(false);
                return;
            }
        }
        // Also reached when checkFav is false, and then no cloud check is made.
        this.this$1.this$0.doFavorite(kGMusic, this.val$checkFav, this.val$isAnimView);
    }
}
