package com.zaltatro.android.musiccloud.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the songs of the user's music cloud: the songs the cloud page hands over
 * ("musiccloud_datas"), narrowed to those whose song or singer name holds what is typed. When the
 * cloud page marks its songs again ("update_MusicCloudSearchFragment"), the cloud's files are read
 * anew.
 */
public class MusicCloudSearchFragment extends DelegateFragment {
    static final String ACTION_UPDATE = "com.zaltatro.android.update_MusicCloudSearchFragment";

    private final List<MusicCloudFile> songs = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    private EditText searchEdit;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<MusicCloudFile> files = MusicCloudManager.getInstance().loadFiles(true);
            songs.clear();
            if (files != null) {
                songs.addAll(files);
            }
            showMatches();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.mymusic_cloud_search_title);
        Bundle args = getArguments();
        ArrayList<MusicCloudFile> given = args == null ? null : args.<MusicCloudFile>getParcelableArrayList("musiccloud_datas");
        if (given != null && songs.isEmpty()) {
            songs.addAll(given);
        }
        View root = getView();
        emptyView = (TextView) root.findViewById(R.id.screen_page_empty);
        emptyView.setText(R.string.mymusic_cloud_search_empty);
        ListView list = (ListView) root.findViewById(R.id.screen_page_list);
        searchEdit = new EditText(getActivity());
        searchEdit.setSingleLine(true);
        searchEdit.setHint(R.string.mymusic_cloud_search_hint);
        list.addHeaderView(searchEdit, null, false);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showMatches();
            }
        });
        BroadcastHelper.registerReceiver(updateReceiver, new IntentFilter(ACTION_UPDATE));
        showMatches();
    }

    private void showMatches() {
        if (adapter == null) {
            return;
        }
        String query = searchEdit.getText().toString().trim().toLowerCase(Locale.getDefault());
        adapter.clear();
        for (MusicCloudFile song : songs) {
            if (song != null && matches(song, query)) {
                adapter.add(song.getDisplayName());
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getCount() == 0 && !TextUtils.isEmpty(query) ? View.VISIBLE : View.GONE);
    }

    private static boolean matches(MusicCloudFile song, String query) {
        if (TextUtils.isEmpty(query)) {
            return true;
        }
        return contains(song.getSongName(), query) || contains(song.getSingerName(), query)
                || contains(song.getDisplayName(), query);
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastHelper.unregisterReceiver(updateReceiver);
    }
}
