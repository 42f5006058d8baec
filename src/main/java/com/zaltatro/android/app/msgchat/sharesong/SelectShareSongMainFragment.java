package com.zaltatro.android.app.msgchat.sharesong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.adapter.ShareSongAdapter;
import com.zaltatro.android.app.msgchat.song.ChatSongInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The song picker that a chat ("分享歌曲") or a post opens: the user's local songs, each with a
 * try-listen and a send button ({@link ShareSongAdapter}). The page that opened it is the one
 * {@link ShareSongManager} holds; the sent song reaches a chat as the adapter's ChatSongInfo, and
 * any other page as a {@link ShareSongEvent} whose source is the id that page registered.
 */
public class SelectShareSongMainFragment extends DelegateFragment {

    private ShareSongAdapter adapter;
    private ListView listView;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_share_song_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.share_song_picker_list);
        emptyView = (TextView) view.findViewById(R.id.share_song_picker_empty);
        adapter = new ShareSongAdapter(this);
        adapter.setSourceId(ShareSongManager.getInstance().getTargetId());
        listView.setAdapter(adapter);
        EventBus.getDefault().register(this);
        loadSongs();
    }

    /** The local songs are read off the main thread and shown on it. */
    private void loadSongs() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<LocalMusic> musics = LocalMusicHelper.getLocalMusicList();
                final ArrayList<KGSong> songs = new ArrayList<>();
                if (musics != null) {
                    for (LocalMusic music : musics) {
                        songs.add(music.toKGSong());
                    }
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAlive()) {
                            return;
                        }
                        adapter.setData(songs);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    /**
     * The adapter sends the picked song as a ChatSongInfo, which a chat hears itself; a post page
     * hears a ShareSongEvent, so the pick is passed on as one when the picker was not opened by a
     * chat.
     */
    public void onEvent(ChatSongInfo songInfo) {
        ShareSongManager manager = ShareSongManager.getInstance();
        if (songInfo.getType() != 0 || manager.isTarget(ChatFragment.class)) {
            return;
        }
        ShareSongEvent event = new ShareSongEvent();
        event.type = 4;
        event.sourceType = (int) manager.getTargetId();
        event.targetUserId = manager.getTargetId();
        event.song = songInfo.getSong();
        event.kgSong = songInfo.getSong();
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
