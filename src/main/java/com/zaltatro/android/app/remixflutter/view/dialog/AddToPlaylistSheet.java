/*
 * Shows a bottom sheet that lists the user's playlists so one song can be added to a chosen list.
 * The constructor starts an asynchronous load and builds a height-capped list view. The load runs
 * queryPlaylists on an RxJava IO thread and returns the result on the main thread to
 * showPlaylists, which installs a PlaylistAdapter. Tapping a row checks the playlist's stored
 * songs for the same mix id, then either shows a toast or asks CloudMusicUtil to add the song, and
 * the sheet closes in both cases. An exposure event is reported on creation and a click event on
 * each row tap.
 */
package com.zaltatro.android.app.remixflutter.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.eq.widget.MaxHeightRecyclerView;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 加入歌单的底部面板
 */
public class AddToPlaylistSheet extends BaseDialog implements View.OnClickListener {

    /**
     * List that holds one row per playlist; its height is capped so a long set of playlists
     * scrolls inside the sheet instead of growing it.
     */
    private MaxHeightRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    /**
     * Stays null until the asynchronous load delivers a result to showPlaylists.
     */
    private List<Playlist> playlists;

    /**
     * Song to add; it is handed to the adapter and used in the exposure report.
     */
    private KGMusic music;
    public AddToPlaylistSheet(Context context,KGMusic music) {
        super(context);
        FlutterContainerFragment.suspendFlutterCallbacks();
        this.music= music;
        // The load only starts here, and its result arrives through the main-thread scheduler;
        // showPlaylists then uses recyclerView, which is assigned a few lines below.
        loadPlaylists();
        View view = LayoutInflater.from(context).inflate(R.layout.c_s, null);
        recyclerView = view.findViewById(R.id.cv2);
        // The 500dp cap is converted to pixels for the current display before it is applied.
        recyclerView.setMaxHeight(
                DisplayUtil.dip2px(context, 500));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));


        // Title, dividers and button area of the base dialog are hidden, so only the list body is
        // shown.
        addBodyView(view);
        this.goneTitleArea();
        this.setTitleDividerVisible(false);
        goneBottomDivider();
        goneBodyDivider();
        this.goneButtonArea();

    }

    /**
     * Called on the main thread with the filtered list. It replaces any earlier adapter and gives
     * the new one the song, so row taps can add it.
     */
    void showPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
        adapter = new PlaylistAdapter(this.playlists);
        adapter.setMusic(this.music);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After base setup, reports that the sheet was shown, with the song's mix id, hash and
        // album id; the numeric ids become strings through concatenation.
        super.onCreate(savedInstanceState);
        //曝光
        TraceReporter.reportMixSong(RemixStatEvent.PLAY_ADD_TO_LIST_DIALOG_EXPOSE, music.getMixId() + "", music.getHashValue(), music.getAlbumId() + "");

    }

    /**
     * Holds the title TextView of one playlist row.
     */
    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.cv4);
        }
    }

    /**
     * Binds playlists to rows. It is an inner class so that it can dismiss the enclosing sheet
     * after an add.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {

        private List<Playlist> playlists;
        private KGMusic music;
        public PlaylistAdapter(List<Playlist> playlists) {
            this.playlists = playlists;
        }

        public void setMusic(KGMusic music) {
            this.music = music;
        }

        @Override
        public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PlaylistViewHolder holder = inflateItemView(parent,viewType);

            return holder;
        }

        public PlaylistViewHolder inflateItemView(ViewGroup parent,int  viewType) {
            // Inflates with attachToRoot false, so the RecyclerView attaches the row itself.
            return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ca1,parent,false));
        }


        @Override
        public void onBindViewHolder(PlaylistViewHolder holder, int position) {

            bindItem(holder,position);
        }

        public void bindItem(PlaylistViewHolder holder, int position) {
            // Row text is the playlist name. The click listener captures this row's Playlist, and
            // a rebind installs a new listener, so a recycled holder never adds to a stale
            // playlist.
            holder.title.setText(playlists.get(position).getListName());
            Playlist playlist= playlists.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Errors from click tracking are swallowed so that they cannot block the add.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    //点击已有歌单
                    TraceReporter.reportMixSongFull(RemixStatEvent.ADD_TO_LIST_EXISTING_CLICK, music.getMixId() + "", music.getHashValue(), music.getAlbumId() + "", playlist.getGlobalId());

                    if (music != null) {
                        addSongToPlaylist(music, playlist);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // The adapter is created only after the load has produced a list, so this list is
            // already set.
            return playlists.size();
        }

        /**
         * Duplicates are detected by mix id alone: the playlist's stored songs are read and
         * scanned in order, stopping at the first match. Example: if a stored item has mix id 42
         * and the song's mix id is 42, only the "already exists" toast is shown. Otherwise a
         * one-item list goes to CloudMusicUtil with the target playlist and a model that carries
         * the success message. The sheet is dismissed in either case.
         */
        void addSongToPlaylist(KGMusic music, Playlist playlist) {
            List<CloudMusicItem> files = PlaylistSongDao.getPlaylistSongs(playlist.getListId(), "歌曲更多弹窗/添加到歌单");
            boolean isExistMusic =false;
            for (CloudMusicItem fileData : files) {
                if (fileData.getMixId() == music.getMixId()) {
                    isExistMusic =true;
                    break;
                }
            }
            if(isExistMusic){
                ToastUtils.show(getContext(),"歌曲已存在");
            }else{
                List<KGMusic> musics = new ArrayList<>();
                musics.add(music);
                CloudMusicUtil.getInstance().playMusicList(
                            Initiator.create(8388608L),
                            true,
                            musics,
                            playlist,
                            new CloudMusicModel(true, true,
                                    "已收藏到歌单", null, false), null);

            }
            AddToPlaylistSheet.this.dismiss();
        }
    }


    @Override
    public void onClick(View v) {

    }


    /**
     * 加载可用歌单
     */
    void loadPlaylists() {
        // A single value starts the chain. The query runs on the IO scheduler and the result or
        // error is observed on the main thread, so a failure is logged and does not reach the UI
        // as an exception.
        rx.Observable.just(Integer.valueOf(0)).map(integer -> queryPlaylists(integer)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(playlists -> onPlaylistsLoaded(playlists), throwable -> onLoadError(throwable));

    }


    /**
     * Song counts are refreshed only after a sync stored songs (CloudPlaylistHelper.hasSyncedSongs). Null entries are
     * skipped during that refresh.
     */
    private static ArrayList queryPlaylists(Integer integer) {
        ArrayList<Playlist> list=KGPlayListDao.getPlaylists(2, false,0);
        if(list.size()>0){
            for(Playlist playlist:list){
                if(playlist!=null){
                    // A synced count replaces the stored count only when it is positive. Example:
                    // a map value of 12 sets the count to 12, while a missing entry or a 0 keeps
                    // the stored count.
                    if(CloudPlaylistHelper.hasSyncedSongs){
                        Integer syncedCount = CloudPlaylistHelper.syncedSongCounts.get(playlist.getListId());
                        int newSongCount = syncedCount == null ? 0 : syncedCount;
                        if (newSongCount>0) {
                            playlist.setSongCount(newSongCount);
                        }
                    }
                }
            }
        }
        // Builds a new list in the same order as the stored playlists, dropping only the playlist
        // whose name matches exactly.
        ArrayList<Playlist> realLists = new ArrayList<>();
        for (Playlist playlist : list) {
            // 排除「默认收藏」歌单
            if (playlist.getListName().equals("默认收藏")) continue;
            realLists.add(playlist);
        }
        return realLists;
    }

    /**
     * Main-thread success callback of loadPlaylists.
     */
    private void onPlaylistsLoaded(ArrayList playlists) {
        showPlaylists(playlists);
    }

    /**
     * Errors only go to the debug log, so the sheet stays without an adapter and shows no rows.
     */
    private static void onLoadError(Throwable throwable) {
        DebugLog.d("AddToPlaylistSheetDialo", throwable.getLocalizedMessage());
    }


}
