package com.zaltatro.android.app.player.comment.topic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.player.comment.topic.model.ShareEvent;
import com.zaltatro.android.app.player.comment.topic.model.TopicRequest;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.database.PlaylistSongDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The picker page of the songs the user likes (the favourite playlist): a tap shares the song to
 * the topic being written, as the recently played page does.
 */
public class FavedPickableMusicFragment extends DelegateFragment {
    private ListView listView;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.sl, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.fvo);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KGMusic music = (KGMusic) parent.getAdapter().getItem(position);
                EventBus.getDefault().post(new ShareEvent().setRequest(new TopicRequest("", String.valueOf(music.getSongId()),
                        music.getHashValue(), music.getDisplayName(), music.getAlbumIdString()).setFlags(2)
                        .setPack(music.getSongName()).setHeader(music.getSingerName())));
            }
        });
        Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, List<KGMusic>>() {
            @Override
            public List<KGMusic> call(Object o) {
                List<KGMusic> musics = new ArrayList<KGMusic>();
                Playlist favorites = FavTagHelper.getFavoritePlaylist();
                if (favorites == null) {
                    return musics;
                }
                List<CloudMusicItem> items = PlaylistSongDao.getPlaylistSongs(favorites.getListId(), "");
                PlaylistSongDao.fillSongInfo(items);
                for (CloudMusicItem item : items) {
                    musics.add(item.getKGMusic());
                }
                return musics;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<KGMusic>>() {
            @Override
            public void call(List<KGMusic> musics) {
                if (listView != null) {
                    listView.setAdapter(new MusicAdapter(musics));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private class MusicAdapter extends BaseAdapter {
        private final List<KGMusic> musics;

        MusicAdapter(List<KGMusic> musics) {
            this.musics = musics;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.c_i, null);
            }
            StateTextView titleView = (StateTextView) convertView.findViewById(R.id.fwj);
            titleView.setText(musics.get(position).getDisplayName());
            return convertView;
        }
    }
}
