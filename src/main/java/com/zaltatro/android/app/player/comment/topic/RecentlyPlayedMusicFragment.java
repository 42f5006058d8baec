/*
 * Lists the user's recently played songs and turns a tap into a song pick. initViews wires the
 * list, then asks TopicSearchManager for recent songs; the result arrives in a DataCallback2 that
 * installs a fresh MusicListAdapter. A row click builds a TopicRequest from that row's KGMusic and
 * posts it as a ShareEvent on the default EventBus. A finger-down on the list hides the soft
 * keyboard. The adapter inflates rows with the inflater saved in onCreateView, so it relies on
 * onCreateView having run first.
 */
package com.zaltatro.android.app.player.comment.topic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.player.comment.topic.highlight.TopicSearchManager;
import com.zaltatro.android.app.player.comment.topic.model.ShareEvent;
import com.zaltatro.android.app.player.comment.topic.model.TopicRequest;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.DataCallback2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近播放
 *
 */
@FragmentId(id = 728619277)
public class RecentlyPlayedMusicFragment extends DelegateFragment {
    private ListView listView = null;
    /**
     * Saved in onCreateView so the adapter can inflate rows with it.
     */
    private LayoutInflater inflater = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return this.inflater.inflate(R.layout.sl, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        listView = (ListView)getView().findViewById(R.id.fvo);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void postSongEvent(AdapterView<?> parent, View view, int position, long id) {
                // The KGMusic comes from whichever adapter the list holds at click time.
                KGMusic music = (KGMusic) listView.getAdapter().getItem(position);
                // The request carries an empty first field, then the song id as text, the hash,
                // the display name and the album id. It also sets flags 2, the song name as pack
                // and the singer as header.
                ShareEvent event =
                        new ShareEvent().setRequest(new TopicRequest("", String.valueOf(music.getSongId()), music.getHashValue(),
                                music.getDisplayName(), music.getAlbumIdString()).setFlags(2).setPack(music.getSongName()).setHeader(music.getSingerName()));
                EventBus.getDefault().post(event);
            }

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    // Tracking failures are swallowed so they cannot block the song event.
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {}
                postSongEvent(parent, view, position, id);
            }
        });

        DataCallback2<List<KGMusic>, Void> callback = new DataCallback2<List<KGMusic>, Void>() {
            @Override
            public void onResult(List<KGMusic> kgMusics) {
                // Each result replaces the list's adapter with a new one instead of updating the
                // old one.
                MusicListAdapter adapter = new MusicListAdapter(kgMusics);
                listView.setAdapter(adapter);
            }
        };

        TopicSearchManager.getInstance().loadRecentSongs(callback);

        /**
         * 收起软键盘
         */
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean handleTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN hides the keyboard, so this happens once per gesture.
                // getActivity can return null when the fragment is detached, hence the check.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        DisplayUtils.hideSoftInput(activity);
                    }
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // delivers item clicks.
                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {}
                return handleTouch(v, event);
            }
        });
    }

    @Override
    public void onDestroyView() {
        setFixInputManagerLeakEnable(false);
        super.onDestroyView();
    }

    private class MusicListAdapter extends BaseAdapter {
        /**
         * The adapter owns this list: the caller's list is never kept, only its elements are
         * copied in.
         */
        private List<KGMusic> musicList = new ArrayList<>();

        private class SongViewHolder {
            public SongViewHolder() {

            }
            StateTextView titleView = null;
        }
        public MusicListAdapter(List<KGMusic> musicList) {
            replaceData(musicList);
        }

        private void replaceData(List<KGMusic> musicList) {
            this.musicList.clear();
            // Null or empty input leaves the adapter empty, so getCount returns 0 and the list
            // shows no rows.
            if (musicList != null && musicList.size() > 0) {
                this.musicList.addAll(musicList);
            }
        }

        @Override
        public int getCount() {
            return this.musicList.size();
        }

        public KGMusic getMusic(int position) {
            return this.musicList.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getMusic(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, so ids follow position rather than song.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports type 1, within the two types declared above, so getView
            // builds each row with getSongView.
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type =getItemViewType(position);
            if (type == 0) {
                return getHeaderView(convertView);
            } else {
                return getSongView(position, convertView);
            }
        }

        private View getSongView(int position, View convertView) {
            SongViewHolder holder = null;
            // Uses the view holder pattern: a new row is inflated and its title view cached in the
            // tag. A recycled row reuses the cached holder, so only the text is rebound.
            if (convertView == null) {
                holder = new SongViewHolder();
                convertView = inflater.inflate(R.layout.c_i, null);
                holder.titleView = (StateTextView) convertView.findViewById(R.id.fwj);
                convertView.setTag(holder);
            } else {
                holder = (SongViewHolder)convertView.getTag();
            }
            holder.titleView.setText(getMusic(position).getDisplayName());
            return convertView;
        }

        private View getHeaderView(View convertView) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cpa, null);
            }
            return convertView;
        }
    }
}
