package com.zaltatro.android.netmusic.bills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.concerts.adapter.ConcertAdapter;
import com.zaltatro.android.concerts.entity.ConcertInfo;
import com.zaltatro.android.concerts.ui.ConcertsDetailsFragment;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;

/**
 * A singer's concerts, opened from the concert section of the singer's page with the list it
 * loaded ("concert_data"). A tap opens the concert: its web page when it is sold on one, else the
 * concert's own page with its performers.
 */
public class SingerConcertListFragment extends DelegateFragment {

    private ArrayList<ConcertInfo> concerts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.screen_page_title, container, false);
        ListView listView = new ListView(inflater.getContext());
        listView.setId(R.id.singer_concert_list);
        listView.setDivider(null);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.singer_concerts_title);

        Bundle arguments = getArguments();
        concerts = arguments == null ? null : arguments.<ConcertInfo>getParcelableArrayList("concert_data");
        ConcertAdapter adapter = new ConcertAdapter(this);
        adapter.setConcerts(concerts);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object position = v.getTag();
                if (position instanceof Integer && concerts != null && (Integer) position < concerts.size()) {
                    openConcert(concerts.get((Integer) position));
                }
            }
        });
        ((ListView) getView().findViewById(R.id.singer_concert_list)).setAdapter(adapter);
    }

    private void openConcert(ConcertInfo concert) {
        if (concert.isWebPage()) {
            NavigationUtils.startWebFragment(this, concert.getWebUrl(), concert.getTitle());
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key_item_id", Integer.parseInt(concert.getId()));
        bundle.putString("extra_key_from", getSourcePath());
        bundle.putInt("key_from_type", 6);
        if (concert.getSingers() != null && !concert.getSingers().isEmpty()) {
            bundle.putParcelableArrayList("key_item_performers", concert.getSingers());
        }
        startFragment(ConcertsDetailsFragment.class, bundle);
    }
}
