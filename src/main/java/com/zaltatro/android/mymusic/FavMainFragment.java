package com.zaltatro.android.mymusic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.WifiAutoDownloadManager;

/**
 * The favourites page of "my music" ("song_source" names the source its songs play from).
 */
public class FavMainFragment extends DelegateFragment {

    /**
     * Adds a playlist's Wi-Fi auto-download switch (item R.id.cym) to its menu while the feature is
     * on; its title says what a tap does for the playlist now.
     */
    public static void addPlaylistMenus(Menu menu, int playlistId) {
        WifiAutoDownloadManager manager = WifiAutoDownloadManager.getInstance();
        if (menu == null || !manager.isEnabled()) {
            return;
        }
        int title = manager.isPlaylistAutoDownload(playlistId)
                ? R.string.cloud_wifi_auto_download_turn_off
                : R.string.cloud_wifi_auto_download_turn_on;
        menu.add(0, R.id.cym, 0, title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.screens_fav_main);
    }
}
