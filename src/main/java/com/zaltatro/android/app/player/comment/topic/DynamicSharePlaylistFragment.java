/*
 * Lists playlists loaded through TopicSearchManager, lets two header toggles filter them through a
 * bit mask, and turns a tapped playlist into a TopicRequest posted as a ShareEvent. The adapter is
 * created only when loading succeeds, and it keeps the full loaded list so each toggle re-filters
 * from the original data. When scrolling stops after data has loaded, the keyboard is hidden.
 */
package com.zaltatro.android.app.player.comment.topic;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.comment.topic.highlight.TopicSearchManager;
import com.zaltatro.android.app.player.comment.topic.model.ShareEvent;
import com.zaltatro.android.app.player.comment.topic.model.TopicRequest;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.DataCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@FragmentId(value = 749430173)
public class DynamicSharePlaylistFragment extends DelegateFragment {

    private KGRecyclerView recyclerView = null;
    protected PlaylistAdapter adapter;
    private LayoutInflater layoutInflater = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = layoutInflater.inflate(R.layout.su, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList(view);
    }

    private void initList(View view) {
        recyclerView = (KGRecyclerView) view.findViewById(R.id.fvv);
        KGLinearLayoutManager layoutManager = new KGLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackRecyclerItemClick(parent, view, position, id);
                } catch (Throwable th) {
                }

                Playlist playlist = adapter.getPlaylist(position);
                // Playlists with no songs cannot be shared: a toast is shown, the keyboard is
                // hidden and no event is posted.
                if (playlist.getSongCount() == 0) {
                    showToast("歌单里没有歌曲，无法分享哦");
                    hideSoftInput();
                    return;
                }
                String source;
                String header = playlist.getListName();
                // Two unnamed-playlist cases get the owner name plus a fixed suffix as the header;
                // every other playlist keeps its list name.
                if (PlaylistActions.isUnnamedOwned(playlist)) {
                    header = playlist.getOname() + "喜欢的音乐";
                } else if (PlaylistActions.isUnnamedPlaylist(playlist)) {
                    header = playlist.getOname() + "的默认收藏";
                }
                // Collected playlists use the zero-suffixed form of the global id from
                // GlobalIdUtils; all others use the raw global id.
                if (playlist.isCollected()) {
                    source = GlobalIdUtils.withZeroSuffix(playlist.getGlobalId());
                } else {
                    source = playlist.getGlobalId();
                }
                // Falls back to the type flag when the global id is empty. For example, an empty
                // id with type flag 2 gives "2".
                String hashValue = !TextUtils.isEmpty(playlist.getGlobalId()) ? source : String.valueOf(playlist.getTypeFlag());
                String title = "";
                String album = playlist.getListName();
                String pack = playlist.getIconUrl();
                // Unlike the album and MV paths, title is empty, the list name goes into the third
                // argument and the icon URL into the fourth; pack is then replaced by the owner
                // name, and flags are set to 5.
                TopicRequest request = new TopicRequest(hashValue, title, album, pack);
                request.setFlags(5).setPack(playlist.getOname()).setHeader(header).setSource(source);
                EventBus.getDefault().post(new ShareEvent().setRequest(request));
            }
        });

        TopicSearchManager.getInstance().loadFilteredPlaylists(new DataCallback<ArrayList<Playlist>, Exception>() {
            @Override
            public void onSuccess(final ArrayList<Playlist> playlists) {
                bindPlaylists(playlists);
            }

            private void bindPlaylists(final ArrayList<Playlist> playlists) {
                adapter = new PlaylistAdapter(DynamicSharePlaylistFragment.this, playlists, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable th) {
                        }

                        // A tag of -1 flips bit 2 and a tag of -2 flips bit 1. Starting from 3, a
                        // tap on -1 gives 1 and a second tap restores 3. The tag must be a
                        // non-null Integer.
                        int type = (int) v.getTag();
                        if (type == -1) {
                            filterFlags = filterFlags ^ 2;
                        } else if (type == -2) {
                            filterFlags = filterFlags ^ 1;
                        }
                        // The full loaded list is re-filtered each time, so every toggle can be
                        // undone.
                        adapter.updatePlaylists(playlists, filterFlags);
                        adapter.notifyDataSetChanged();
                    }
                });
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(Exception e) {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (adapter != null) {
                        hideSoftInput();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onDestroyView() {
        setFixInputManagerLeakEnable(false);
        super.onDestroyView();
    }

    /**
     * Starts with both bits set; its meaning is decided by PlaylistAdapter.updatePlaylists. The
     * adapter constructor does not receive it, so the mask first takes effect on a toggle.
     */
    private int filterFlags = 3;
}
