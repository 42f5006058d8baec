package com.zaltatro.android.audioidentify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;

/**
 * The songs that a recognition found ("key_song_list"), each by its name and singer; "key_is_guess_audio_result"
 * marks a guess rather than a match.
 */
public class AudioIdentifyResultFragment extends DelegateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        getTitleDelegate().setTitle(args.getBoolean("key_is_guess_audio_result")
                ? R.string.screens_identify_guess : R.string.screens_identify_result);
        ArrayList<KGSong> songs = args.getParcelableArrayList("key_song_list");
        ArrayList<String> rows = new ArrayList<String>();
        if (songs != null) {
            for (KGSong song : songs) {
                rows.add(getString(R.string.screens_song_row, song.getSongName(), song.getSingerName()));
            }
        }
        View root = getView();
        ((ListView) root.findViewById(R.id.screen_page_list)).setAdapter(
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        TextView emptyView = (TextView) root.findViewById(R.id.screen_page_empty);
        emptyView.setText(R.string.screens_identify_none);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
