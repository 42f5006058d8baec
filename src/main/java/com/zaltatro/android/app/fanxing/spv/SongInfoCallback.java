/*
 * Fills the special-video page's song panel from a KGMusic delivered by an Rx stream and makes the
 * panel play that song. A click either resumes the song that is already loaded or, when the
 * network or a local copy allows, plays it after a note animation; on both paths the player page
 * then opens.
 */
package com.zaltatro.android.app.fanxing.spv;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import rx.functions.Action1;

/**
 * Raw Action1, so call casts its argument, and any value that is neither a KGMusic nor null throws
 * ClassCastException.
 */
class SongInfoCallback implements Action1 {
    private final KanSpecialVideoFragment fragment;

    SongInfoCallback(KanSpecialVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object songInfo) {
        this.showSongInfo((KGMusic) songInfo);
    }

    public void showSongInfo(final KGMusic music) {
        if (music != null) {
            fragment.songNameText.setText(music.getSongName());
            fragment.artistText.setText(music.getSingerName());
            // Removes the size segment from the cover URL, e.g. ".../{size}/a.jpg" becomes
            // ".../a.jpg"; with no URL the icon is left as it was.
            if (!TextUtils.isEmpty(music.getAlbumImageUrl())) {
                com.bumptech.glide.Glide.with(fragment.getContext())
                        .load(music.getAlbumImageUrl().replace("/{size}/", "/"))
                        .placeholder(R.drawable.chp)
                        .into(fragment.playIcon);
            }
            fragment.songPanelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Errors from click collection are swallowed so they never stop playback.
                    try {
                        DataCollector.getInstance().collectClick(view);
                    } catch (Throwable t) {
                    }

                    this.playSong(view);
                }

                public void playSong(View view) {
                    // If this song is the current one, it is only resumed when paused, and no new
                    // play request is made.
                    if (PlaybackServiceUtil.comparePlaySongAndInputSong(music)) {
                        if (!PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.play();
                        }
                    } else {
                        // With no network and no local or cached copy, the check runs again with
                        // true and the method returns before the player opens.
                        if (!MusicZoneUtils.checkNetworkAvailable(fragment.getContext(), false) && !ScanUtil.isMusicLocalOrCached(music)) {
                            MusicZoneUtils.checkNetworkAvailable(fragment.getContext(), true);
                            return;
                        }

                        ActionSheetHelper.animateToPlayNoteOffset(fragment.getContext(), view, new ActionSheetHelper.ActionSheetCallback() {
                            @Override
                            public void onAnimationEnd() {
                                // Playback starts only when the animation ends, tagged with this
                                // page's key and source path; a PlaybackException is only printed.
                                Initiator initiator = Initiator.create(fragment.getPageKey()).setSourcePath(fragment.getSourcePath());
                                try {
                                    PlaybackServiceUtil.playMusic(fragment.getContext(), music, true, initiator, fragment.getContext().getMusicFeesDelegate());
                                } catch (PlaybackException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Reached on the resume path and right after the animation starts, so the
                    // player page opens before the new song begins.
                    fragment.showPlayerFragment(true);
                }
            });
        } else {
            // With no song, the panel keeps any click listener it already had.
            fragment.songNameText.setText("未获取到歌曲信息");
        }
    }
}
