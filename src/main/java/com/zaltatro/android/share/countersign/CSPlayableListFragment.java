package com.zaltatro.android.share.countersign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A shared song list that can be played: the songs handed in as "musics_data", under the list's
 * name "playlist_name".
 */
public class CSPlayableListFragment extends DelegateFragment {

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
        String name = args.getString("playlist_name");
        if (TextUtils.isEmpty(name)) {
            getTitleDelegate().setTitle(R.string.screens_shared_list);
        } else {
            getTitleDelegate().setTitle(name);
        }
        ArrayList<String> rows = new ArrayList<String>();
        Serializable data = args.getSerializable("musics_data");
        if (data instanceof List) {
            for (Object item : (List<?>) data) {
                if (item instanceof KGMusic) {
                    rows.add(((KGMusic) item).getDisplayName());
                }
            }
        }
        View root = getView();
        ((ListView) root.findViewById(R.id.screen_page_list)).setAdapter(
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        TextView emptyView = (TextView) root.findViewById(R.id.screen_page_empty);
        emptyView.setText(R.string.screens_shared_list_empty);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
