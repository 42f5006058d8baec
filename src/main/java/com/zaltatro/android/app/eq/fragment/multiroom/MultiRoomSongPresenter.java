/*
 * Loads a playlist's songs, marks the ones already chosen and hands them to a PlaylistContract
 * view. start queues instruction 1 on a SongQueryWorker, which reads the playlist through
 * PlaylistSongDao and posts the result as message 1 to a ResultHandler. That handler builds
 * SongItem2 rows, stores them in songItems, shows them and starts a fee check; when the check
 * completes, the view is asked to refresh. Both helpers hold the presenter only weakly, so once it
 * is collected they drop their work silently.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.android.app.eq.fragment.multiroom.SongListAdapter.SongItem2;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.feesmgr.FeeCallbacks;
import com.zaltatro.framework.musicfees.feesmgr.model.FeeCheckInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MultiRoomSongPresenter implements PlaylistContract.PlaylistPresenter {
    private PlaylistContract.PlaylistView view;

    private int playlistId;
    private String title;
    /**
     * Songs chosen before this screen opened; playlist rows whose hash matches one of these start
     * out selected.
     */
    private ArrayList<KGMusic> selectedSongs;

    private List<SongItem2> songItems;
    private SongQueryWorker songQueryWorker;
    private ResultHandler resultHandler;

    MultiRoomSongPresenter(PlaylistContract.PlaylistView view, int playlistId, String title, ArrayList<KGMusic> selectedSongs) {
        this.view = view;
        this.playlistId = playlistId;
        this.title = title;
        // A null selection becomes an empty list, so the hash-matching loop in ResultHandler can
        // iterate without a null check.
        this.selectedSongs = selectedSongs == null ? new ArrayList<>() : selectedSongs;
        // The handler must exist before start() runs, because the worker reads
        // presenter.resultHandler when it posts. A no-argument Handler binds to the Looper of the
        // thread running this constructor, so results are handled there.
        this.resultHandler = new ResultHandler(this);
        songQueryWorker = new SongQueryWorker(this);
    }

    @Override
    public void start() {
        // This only queues the load; rows reach the view later through ResultHandler, and calling
        // start again queues another full load.
        songQueryWorker.sendEmptyInstruction(1);
    }

    @Override
    public String getPlaylistName() {
        return title;
    }

    @Override
    public ArrayList<KGMusic> getSelectedSongs() {
        return selectedSongs;
    }

    @Override
    public void release() {

    }

    /**
     * Sends the converted songs to FeesManager; once fee info resolves, the view is asked to
     * refresh its song rows.
     */
    private void checkMusicFees(List<KGMusic> songs) {
        FeesManager.getInstance().createRequest(songs).setListener(new FeeCallbacks.ResultListener() {
            @Override
            public void onFeesResolved(List<FeeCheckInfo> musicFeeInfos) {
                view.refreshSongs();
            }
        }).start();
    }

    private static class ResultHandler extends Handler {

        private final WeakReference<MultiRoomSongPresenter> presenterRef;

        public ResultHandler(MultiRoomSongPresenter presenter) {
            this.presenterRef = new WeakReference<MultiRoomSongPresenter>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MultiRoomSongPresenter presenter = presenterRef.get();
            if (presenter == null)
                return;

            switch (msg.what) {
                case 1: {
                    // A null obj means the playlist had no songs; songItems then stays empty, no
                    // fee check runs, and the view still receives the empty list.
                    List<CloudMusicItem> items = (List<CloudMusicItem>) msg.obj;
                    List<SongItem2> songItems = new ArrayList<>();
                    if (items != null) {
                        int size = items.size();
                        List<KGMusic> musics = new ArrayList<>(size);
                        for (int i = 0; i < size; ++i) {
                            CloudMusicItem item = items.get(i);
                            KGMusic music = item.toKGMusic();
                            musics.add(music);
                            // A song counts as selected when its hash is already in the selection
                            boolean selected = false;
                            // This is a linear scan per song: 50 playlist songs against 10
                            // selected ones cost at most 500 hash comparisons.
                            for (KGMusic selectedSong : presenter.selectedSongs) {
                                if (selectedSong.getHash().equals(music.getHash())) {
                                    selected = true;
                                    break;
                                }
                            }
                            songItems.add(new SongItem2(music, selected));
                        }
                        presenter.checkMusicFees(musics);
                    }
                    // songItems is replaced rather than merged, so each load fully redefines the
                    // displayed list.
                    presenter.songItems = songItems;
                    presenter.view.showSongs(presenter.songItems);
                    break;
                }
            }
        }
    }

    private static class SongQueryWorker extends InstructionHandler {

        private final WeakReference<MultiRoomSongPresenter> presenterRef;

        public SongQueryWorker(MultiRoomSongPresenter presenter) {
            this.presenterRef = new WeakReference<MultiRoomSongPresenter>(presenter);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            MultiRoomSongPresenter presenter = presenterRef.get();
            if (presenter == null)
                return;

            switch (instruction.what) {
                case 1: {
                    List<CloudMusicItem> items = PlaylistSongDao.getPlaylistSongs(presenter.playlistId, "");
                    // A null or empty result skips fillSongInfo and posts a null payload, which
                    // the handler treats as no songs.
                    if (items == null || items.isEmpty()) {
                        Message.obtain(presenter.resultHandler, 1, null).sendToTarget();
                        return;
                    }
                    // The list goes through fillSongInfo before it is posted, so the handler never
                    // touches it while that call is running.
                    PlaylistSongDao.fillSongInfo(items);
                    Message.obtain(presenter.resultHandler, 1, items).sendToTarget();
                    break;
                }
            }
        }
    }
}
