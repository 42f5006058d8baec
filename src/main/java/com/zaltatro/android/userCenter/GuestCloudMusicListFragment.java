package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * Another user's song list, named by "userid" and "playlist_id", under the list's name "playlist_name".
 */
public class GuestCloudMusicListFragment extends DelegateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        String title = getArguments() == null ? null : getArguments().getString("playlist_name");
        if (TextUtils.isEmpty(title)) {
            getTitleDelegate().setTitle(R.string.screens_guest_list);
        } else {
            getTitleDelegate().setTitle(title);
        }
    }

    /** The id of the list shown ("playlist_id"). */
    public int getPlaylistId() {
        return getArguments() == null ? 0 : getArguments().getInt("playlist_id");
    }

    /** The user whose list is shown ("userid"). */
    public long getUserId() {
        return getArguments() == null ? 0 : getArguments().getLong("userid");
    }

    /**
     * A click handed on to the page. The play queue hands on none (a null view) when this list is
     * already on top: the page stays as it is.
     */
    public void handleClick(View v) {
    }
}
