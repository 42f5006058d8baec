/*
 * Screen shown once a playlist import has finished. It has no playing bar or menu and sets a fixed
 * title. Its single done button replaces it with the user's own playlist list. The arguments it
 * reads, playlistId and playlistname, are the success broadcast's extras plus the name that
 * ImportPlaylistingFragment adds before opening it.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * 导入歌单成功提示界面
 */
@com.zaltatro.common.base.FragmentId(id = 782101329)
public class ImportPlaylistSuccFragment extends DelegateFragment {

    private KGCircleAndPercentButton doneButton;

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.akb, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Delegates are enabled and initialized before getTitleDelegate is called; both title
        // buttons are hidden, so the done button is the only way onward on this screen.
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setLeftButtonVisible(false);
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setTitle((CharSequence) "导入成功");
        getTitleDelegate().setTitleBackgroundColor(getResources().getColor(com.zaltatro.common.R.color.kg_webview_title_background));
        setupButton(view);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    private void setupButton(View view) {
        doneButton = (KGCircleAndPercentButton) view.findViewById(R.id.ld);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tracking failure is swallowed so it cannot stop the navigation that follows.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                openMyPlaylists(v);
            }

        });

    }

    /**
     * Replaces this screen with MyCloudMusicListFragment for the current user's lists;
     * getArguments must be non-null, and a missing playlistId reads as 0.
     */
    private void openMyPlaylists(View view) {
        Bundle bundle = new Bundle();
        bundle.putLong("list_user_id", com.zaltatro.common.environment.CommonEnvManager.getUserId());
        bundle.putBoolean("from_discovery", false);
        bundle.putString("list_user_name", com.zaltatro.common.environment.CommonEnvManager.getUserName());
        bundle.putInt("playlistId", getArguments().getInt("playlistId"));
        bundle.putString("playlist_name", getArguments().getString("playlistname"));
        bundle.putString("key_custom_identifier", "自建歌单");
        bundle.putString("list_user_pix_path", PreferenceManager2.getInstance().getUserImagePath());
        // A user id of 0 is sent as -1; this put, and the nick name on the next line, replace the
        // values stored under the same keys a few lines up.
        bundle.putLong("list_user_id", com.zaltatro.common.environment.CommonEnvManager.getUserId() == 0 ? -1 : com.zaltatro.common.environment.CommonEnvManager.getUserId());
        bundle.putString("list_user_name", com.zaltatro.common.environment.CommonEnvManager.getNickName());
        bundle.putInt("list_type", 0);
        replaceFragment(MyCloudMusicListFragment.class, bundle);
    }
}
