package com.zaltatro.android.netmusic.ablumstore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.netmusic.ui.AlbumConcertSubFragment;
import com.zaltatro.android.remix.R;

/**
 * The record store tab of AlbumConcertMainFragment: it shows the user's albums of the store
 * (AlbumStoreMyFragment) with the tab's arguments.
 */
public class AlbumStoreMainFragment extends AlbumConcertSubFragment {

    private static final String TAG_PAGE = "album_store_my";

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
            Fragment page = new AlbumStoreMyFragment();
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
