package com.zaltatro.android.mymusic.localmusic.invalid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.MyMusicUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.subscriptions.CompositeSubscription;

/**
 * A page of songs whose files can't be played (argument "invalid_song", a list of LocalMusic): the
 * user checks songs (their positions go to EnvManager's selection) and deletes them with the bar's
 * button (R.id.mn), or deletes one song with its row's button. While such a page is open (a()),
 * the songs found invalid since (InvalidMusicEvent) replace its list. The subclass deletes.
 */
public abstract class AbsInvalidMusicFragment extends DelegateFragment implements View.OnClickListener {

    private static volatile boolean shown;

    /** Whether an invalid-songs page is open, so that new findings are posted to it. */
    public static boolean a() {
        return shown;
    }

    /** The loads the page started, ended with its view. */
    protected final CompositeSubscription songItemContent = new CompositeSubscription();
    /** The page's list of songs. */
    protected InvalidSongList songNameView;

    protected abstract void deleteMusic(LocalMusic localMusic);

    /** The source path of the page's downloads, for statistics. */
    protected abstract String getDownloadSourcePath();

    protected abstract int getPlaylistCode();

    protected abstract int getFragmentType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invalid_music_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EnvManager.clearSelectedList();
        List<LocalMusic> musics = getArguments() == null ? null
                : getArguments().<LocalMusic>getParcelableArrayList("invalid_song");
        songNameView = new InvalidSongList();
        songNameView.setMusics(musics);
        ((ListView) findViewById(R.id.invalid_music_list)).setAdapter(songNameView);
        findViewById(R.id.mn).setOnClickListener(this);
        shown = true;
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(InvalidMusicEvent event) {
        EnvManager.clearSelectedList();
        songNameView.setMusics(event.getMusics());
    }

    @Override
    public String getSourcePath() {
        return getDownloadSourcePath();
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    /** A song of the list was tapped in its row's menu: the list plays from it. */
    public void onSongItemClick(LocalMusic music) {
        List<LocalMusic> musics = songNameView.getDatas();
        PlaybackServiceUtil.playSongs(getContext(), musics.toArray(new KGMusic[0]), Math.max(musics.indexOf(music), 0),
                getPlaylistCode(), Initiator.create(getPageKey()), getMusicFeesDelegate(), false);
    }

    /** A song's heart was tapped: the song goes into the favourites, or leaves them. */
    public void onFavoriteClick(LocalMusic music, boolean hasFav, boolean isScaleView) {
        MyMusicUtils.toggleFavorite(Initiator.create(getPageKey()), music, this, "", null, false, isScaleView);
    }

    /** A click on the page's bar; a row's delete button deletes its song. */
    protected void onViewClick(View v) {
        if (v.getId() == R.id.invalid_music_item_delete) {
            deleteMusic((LocalMusic) v.getTag());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shown = false;
        EventBus.getDefault().unregister(this);
        songItemContent.clear();
        EnvManager.clearSelectedList();
    }

    /** The rows: each song's name, a check box that selects it, and its delete button. */
    protected class InvalidSongList extends BaseAdapter {
        private final List<LocalMusic> musics = new ArrayList<LocalMusic>();

        void setMusics(List<LocalMusic> list) {
            musics.clear();
            if (list != null) {
                musics.addAll(list);
            }
            notifyDataSetChanged();
        }

        public List<LocalMusic> getDatas() {
            return musics;
        }

        /** The page's path, which the statistics of its rows' menus start with. */
        public String getPagePath() {
            return getSourcePath();
        }

        public LocalMusic getMusicAt(int position) {
            return musics.get(position);
        }

        public int getSongCount() {
            return musics.size();
        }

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public Object getItem(int position) {
            return musics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.invalid_music_item, parent, false);
            LocalMusic music = musics.get(position);
            ((TextView) row.findViewById(R.id.invalid_music_item_name)).setText(music.getDisplayName());
            CheckBox check = (CheckBox) row.findViewById(R.id.invalid_music_item_check);
            check.setOnCheckedChangeListener(null);
            check.setChecked(EnvManager.isSelectedListContain(position));
            check.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    EnvManager.addToSelectedList(position, position);
                } else {
                    EnvManager.removeFromSelectedList(position, position);
                }
            });
            View delete = row.findViewById(R.id.invalid_music_item_delete);
            delete.setTag(music);
            delete.setOnClickListener(AbsInvalidMusicFragment.this);
            return row;
        }
    }
}
