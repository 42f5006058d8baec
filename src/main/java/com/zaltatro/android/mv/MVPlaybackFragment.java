package com.zaltatro.android.mv;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.base.FragmentLauncher;

import java.util.ArrayList;

/**
 * The MV playback page. Its screen is the one that ChildMVPlaybackFragment builds, which child
 * mode opens directly; this is the name the rest of the app opens it by.
 */
public class MVPlaybackFragment extends ChildMVPlaybackFragment {

    /**
     * Opens the page on one MV, whose details the page then fetches by hash. extras, when given,
     * go into the page's arguments as well.
     */
    public static void startPlayback(AbsFrameworkFragment fragment, String fileName, String singerName, String mvHash,
                                     String thumbnail, Bundle extras) {
        MV mv = new MV("");
        mv.setFileName(fileName);
        mv.setSingerName(singerName);
        mv.setHash(mvHash);
        mv.setThumbnail(thumbnail);
        ArrayList<MV> list = new ArrayList<>(1);
        list.add(mv);
        Bundle args = new Bundle();
        if (extras != null) {
            args.putAll(extras);
        }
        args.putBoolean("mv_is_list_data", false);
        args.putBoolean("mv_is_update_data", true);
        args.putString("mv_hash_key", mvHash);
        args.putString("mv_filename_key", fileName);
        args.putString("mv_singer_key", singerName);
        args.putInt("mv_play_pos", 0);
        args.putParcelableArrayList("mv_quick_play_array", list);
        args.putBoolean("mv_quick_play", true);
        FragmentLauncher.startFragment(MVPlaybackFragment.class, args, true);
    }
}
