package com.zaltatro.android.concerts.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.netmusic.ui.AlbumConcertSubFragment;
import com.zaltatro.android.remix.R;

/** The shows tab of AlbumConcertMainFragment: it shows the list of concerts (ConcertListFragment) with the tab's arguments. */
public class ConcertsMainFragment extends AlbumConcertSubFragment {

    private static final String TAG_PAGE = "concert_list";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout page = new FrameLayout(inflater.getContext());
        page.setId(R.id.fragment_container);
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentByTag(TAG_PAGE) == null) {
            Fragment page = new ConcertListFragment();
            page.setArguments(getArguments() == null ? new Bundle() : new Bundle(getArguments()));
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, page, TAG_PAGE).commit();
        }
    }

    @Override
    public void updateSkin() {
        if (getView() != null) {
            getView().invalidate();
        }
    }
}
