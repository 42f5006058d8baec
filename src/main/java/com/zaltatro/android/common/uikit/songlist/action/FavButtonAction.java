/*
 * Song-list action for the favourite button. It finds the regular button or, when showDhFav is on,
 * inflates an extra one from a stub, and binds each to the row's song. A tap removes the favourite
 * through FavTagHelper, after a cloud limit check for cloud songs, or adds it. A menu item adds
 * the song as a favourite. showDhFav comes from the attribute map and decides both lazy inflation
 * and later visibility.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavButtonAction extends SongItemAction {

    /**
     * A missing attribute counts as 0, which keeps the lazy button off.
     */
    FavButtonAction(SongListDelegate host, HashMap<String, Integer> attributes) {
        super(host);
        Integer dhflag = attributes.get("uikit_attribute_showdhfav");
        showDhFav = dhflag != null ? dhflag : 0;
    }

    @Override
    public void collectViews(View container, HashMap<Class, List<View>> viewReference) {
        final ScaleAnimatorImageView favButton = (ScaleAnimatorImageView) container.findViewById(R.id.btn_fav);
        viewReference.put(getClass(), new ArrayList<View>() {
            {
                add(favButton);
            }
        });
    }

    @Override
    public void collectLazyViews(View container, HashMap<Class, List<View>> viewReference) {
        if (!isModeOn(showDhFav)) {
            return;
        }
        // A ViewStub replaces itself when inflated, so a second call on the same container would
        // not find the stub.
        ViewStub stubDHFav = (ViewStub) container.findViewById(com.zaltatro.android.remix.R.id.mbj);
        final ScaleAnimatorImageView favButton = (ScaleAnimatorImageView) stubDHFav.inflate();
        // Uses the same class key as collectViews, so on a shared map this entry replaces the
        // regular button's.
        viewReference.put(getClass(), new ArrayList<View>() {
            {
                add(favButton);
            }
        });
    }

    @Override
    public void bindViews(List<View> viewReference, final KGMusic music, int position) {
        // Binds the first view stored for this class, i.e. whichever button was put last.
        ScaleAnimatorImageView favView = (ScaleAnimatorImageView) viewReference.get(0);
        setupFavButton(favView, music, position);
    }

    @Override
    public void updateViews(List<View> viewReference, final KGMusic music, int position) {
        if (!isModeOn(showDhFav)) {
            return;
        }

        ScaleAnimatorImageView favButton = (ScaleAnimatorImageView) viewReference.get(0);
        // Shown only when the mode is on and the adapter is not hiding items. A hidden button is
        // not rebound.
        boolean shouldShow = showDhFav == 1 && !host.getAdapter().isItemHidden();
        favButton.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        if (shouldShow) {
            setupFavButton(favButton, music, position);
        }
    }


    /**
     * Tags the button with the song, installs the click listener, sets click timing and the
     * not-favourite alpha, and seeds the state from isFavorite.
     */
    private void setupFavButton(ScaleAnimatorImageView favBtn, final KGMusic music, final int position) {
        favBtn.setTag(music);
        favBtn.setClickListener(new View.OnClickListener() {
            public void onFavClick(View v) {
                // A favourited song is removed unless it is a cloud song and checkCloudLimit
                // returns true. In that case, and whenever hasFav is false, control falls through
                // to addFavorite.
                boolean hasFav = v instanceof ScaleAnimatorImageView ? ((ScaleAnimatorImageView) v).hasFav : false;
                if (hasFav) {
                    boolean blockMove = false;
                    Playlist playlist = FavTagHelper.getDefaultPlaylist();
                    ScaleAnimatorImageView favButton = (ScaleAnimatorImageView) v;
                    List<KGMusic> list = new ArrayList<>();
                    list.add(music);

                    if (MusicCloudHelper.getCloudMusic(music) != null) {
                        blockMove = CloudMusicUtil.getInstance().checkCloudLimit(KGCommonApplication.getContext(), playlist, list);
                    }

                    if (!blockMove) {
                        FavTagHelper.getInstance().changeFavorite(false, FavTagHelper.toFavParams(list));
                        favButton.setHasFav(false);
                        return;
                    }

                }
                final DelegateFragment fragment = host.getFragment();
                FavTagHelper.getInstance().addFavorite(fragment.getPageKey(), music, fragment.getClass().getName(), fragment.getContext().getMusicFeesDelegate());
            }

            @Override
            public void onClick(View v) {
                // Failures while recording the click are swallowed so they never stop the
                // favourite toggle.
                try {
                    DataCollector.getInstance().recordClick(v);
                } catch (Throwable e) {

                }
                onFavClick(v);
            }
        });
        favBtn.setInterval(100);
        favBtn.setClickableInterval(600);
        favBtn.setAutoChangeFavState(true);
        favBtn.setmNotFavAlpha(0.6f);
        if (isFavorite(music)) {
            favBtn.setHasFav(true);
        } else {
            favBtn.setHasFav(false);
        }
    }

    /**
     * A song with no hash, no mix hash and an id of 0 or below cannot be looked up, so it counts
     * as not favourite.
     */
    private boolean isFavorite(KGMusic music) {
        long songId = music.getOriginalId();
        String hash = music.getHash();
        String mixHash = music.getMixHash();
        if (TextUtils.isEmpty(hash) && songId <= 0 && TextUtils.isEmpty(mixHash)) {
            return false;
        } else {

            return FavTagHelper.getInstance().isFavorite(songId, hash, mixHash);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item, View menuView, KGMusic music, int position, Bundle bundle) {

        // Only this menu id is handled. false tells the caller the item was not consumed.
        if (item.getItemId() == com.zaltatro.android.remix.R.id.cyx) {
            final DelegateFragment fragment = host.getFragment();
            FavTagHelper.getInstance().addFavorite(fragment.getPageKey()
                    , music
                    , fragment.getClass().getName()
                    , fragment.getContext().getMusicFeesDelegate());
            return true;
        }

        return false;
    }
}
