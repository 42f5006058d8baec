package com.zaltatro.android.audiobook.detail;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.entity.ProgramItemInfo;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The row actions of an album's info tab: a tap on a row that carries an audio (the latest
 * updates) plays it, and "play all" plays every such audio from the first. The tab listens to no
 * broadcasts of its own.
 */
public class DetailListenerProvider extends DetailLifecycleDelegate {

    private final DetailBookInfoFragment infoFragment;

    private final RecyclerViewDelegate.Callback operationListener = new RecyclerViewDelegate.Callback() {
        @Override
        public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
            onPlayAtPosition(position);
        }

        @Override
        public boolean isItemEnabled(int position) {
            return audioAt(position) != null;
        }
    };

    public DetailListenerProvider(DetailBookInfoFragment fragment) {
        super(fragment);
        this.infoFragment = fragment;
        this.logTag = "DetailListenerProvider";
    }

    @Override
    public void registerReceiver(Bundle savedInstanceState) {
    }

    @Override
    public void unregisterReceiver() {
    }

    @Override
    public RecyclerViewDelegate.Callback getOperationListener() {
        return operationListener;
    }

    @Override
    public void onPlayAllClick(View view) {
        List<KGSong> songs = new ArrayList<>();
        ProgramListAdapter adapter = infoFragment.tryLoadData();
        if (adapter == null) {
            return;
        }
        for (ProgramItemInfo info : adapter.getDatas()) {
            if (info != null && info.audio != null) {
                songs.add(info.audio);
            }
        }
        if (songs.isEmpty() || getActivity() == null) {
            return;
        }
        PlaybackServiceUtil.playAll(getActivity(), songs.toArray(new KGSong[songs.size()]), 0, -1L,
                Initiator.create(infoFragment.getPageKey()), getActivity().getMusicFeesDelegate());
    }

    @Override
    public void onPlayAtPosition(int position) {
        KGLongAudio audio = audioAt(position);
        if (audio == null || getActivity() == null) {
            return;
        }
        lastClickPosition = position;
        PlaybackServiceUtil.playSong(getActivity(), audio, true,
                Initiator.create(infoFragment.getPageKey()), getActivity().getMusicFeesDelegate());
    }

    /** The audio of the row at position, or null for rows without one (titles, footers). */
    private KGLongAudio audioAt(int position) {
        ProgramListAdapter adapter = infoFragment.tryLoadData();
        if (adapter == null || position < 0 || position >= adapter.getDataCount()) {
            return null;
        }
        ProgramItemInfo info = adapter.getItem(position);
        return info == null ? null : info.audio;
    }
}
