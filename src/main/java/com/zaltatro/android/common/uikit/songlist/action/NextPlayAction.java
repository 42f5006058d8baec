/*
 * Song-list action for the play-next button and its menu entry. Each row's button is looked up
 * lazily and shown unless the adapter hides items. Its NextPlayClickListener animates, then hands
 * the song to PlaybackServiceUtil.playMusic through NextPlayCallback. The menu path animates the
 * menu view and calls playMusic right away, then notifies the host.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.widget.songItem.SongItemImageView;
import com.zaltatro.common.R;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NextPlayAction extends SongItemAction {

    NextPlayAction(SongListDelegate host, HashMap<String, Integer> attributes) {
        super(host);
    }


    @Override
    public void collectLazyViews(View container, HashMap<Class, List<View>> viewReference) {
        final SongItemImageView NextSongView = (SongItemImageView) container.findViewById(R.id.btn_nextplay);
        NextSongView.setChangeAlpha(true);
        viewReference.put(getClass(), new ArrayList<View>() {
            {
                add(NextSongView);
            }
        });

    }

    @Override
    public void updateViews(List<View> viewReference, final KGMusic music, int position) {

        SongItemImageView NextSongView = (SongItemImageView) viewReference.get(0);
        boolean shouldShow = !host.getAdapter().isItemHidden();
        NextSongView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        // A new listener on each update ties the button to the song passed in last for this row.
        NextSongView.setOnClickListener(new NextPlayClickListener(this, music));

    }


    @Override
    public boolean onMenuItemClick(MenuItem item, View menuView, final KGMusic music, int position, Bundle bundle) {

        if (item.getItemId() == com.zaltatro.android.remix.R.id.czj) {
            try {
                final DelegateFragment fragment = host.getFragment();
                Initiator initiator = Initiator.of(fragment.getPageKey());
                // Unlike the button path, playback is requested right after starting the animation
                // rather than when it ends.
                ActionSheetHelper.animateToInsertNote(fragment.getContext(), menuView);
                PlaybackServiceUtil.playMusic(fragment.getContext().getApplicationContext(), music, false, initiator, fragment.getContext().getMusicFeesDelegate());
            } catch (PlaybackException e) {
                DebugLog.e(e);
            }

            // The host gets code 2 and a one-entry SparseArray mapping the position to the song.
            host.notifyItemClick(2, new SparseArray<KGMusic>() {
                {
                    put(position, music);
                }
            });
            return true;

        }
        return false;
    }
}
