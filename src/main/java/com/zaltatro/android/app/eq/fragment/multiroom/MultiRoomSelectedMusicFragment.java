/*
 * Read-only screen that lists the songs passed in the "arg_selected_music" argument, with a count
 * line and a titled bar. onCreate reads the list, and onCreateView shows the song count.
 * onActivityCreated then wraps each song in an unselected SongItem2 and gives the list to an
 * adapter with no click listener.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;

import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 378865542)
public class MultiRoomSelectedMusicFragment extends DelegateFragment {
    private ArrayList<KGMusic> selectedMusic;
    private RecyclerView selectedRecycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument must be present and hold a list, because onCreateView and onActivityCreated
        // call size() on it without a null check.
        selectedMusic = getArguments().getParcelableArrayList("arg_selected_music");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ctk, container, false);
        TextView selectedCount = (TextView) view.findViewById(R.id.dzy);
        selectedRecycler = (RecyclerView) view.findViewById(R.id.c39);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        selectedRecycler.setLayoutManager(layoutManager);
        selectedRecycler.setHasFixedSize(true);

        // Shows the count between the two literals; for example, three songs give 共3首.
        selectedCount.setText("共" + selectedMusic.size() + "首");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        enableTitleDelegate();
        initDelegates();

        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitleBarColor(getContext().getResources().getColor(R.color.a44));
        getTitleDelegate().setTitle((CharSequence) "已选歌曲");

        // Sized to the selection in advance; each song becomes an unselected item, kept in the
        // same order.
        List<SongListAdapter.SongItem2> songItems = new ArrayList<SongListAdapter.SongItem2>(selectedMusic.size());
        for (KGMusic songItem : selectedMusic) {
            songItems.add(new SongListAdapter.SongItem2(songItem, false));
        }

        // A null listener is passed, so this fragment attaches no click handling to the rows.
        SongListAdapter songListAdapter = new SongListAdapter(songItems, null);
        selectedRecycler.setAdapter(songListAdapter);
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
