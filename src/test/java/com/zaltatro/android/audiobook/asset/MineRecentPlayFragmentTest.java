package com.zaltatro.android.audiobook.asset;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.audiobook.ListHeaderView;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.ChannelDao;
import com.zaltatro.framework.database.program2.PlaylistDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recent-play tab of the user's programs page: with records, it offers to clear them. */
@RunWith(RobolectricTestRunner.class)
public class MineRecentPlayFragmentTest {

    @Test
    public void aRecentProgramAndARecentChannelShowTheClearHistoryHeader() throws Exception {
        AppLaunch.start();
        SongItem2 program = new SongItem2();
        program.setTotal(7001);
        program.setTitle("Evening Stories");
        program.setUserId(UserPrefs.getValidUserId());
        PlaylistDao.save(program);
        Channel channel = new Channel();
        channel.setCategoryId(501);
        channel.setSourceType(1);
        channel.setChannelName("Night Radio");
        ChannelDao.getInstance().saveChannel(channel, true);

        // No page of this version opens the programs page: the test opens it as MineProgramTabHelper would.
        Bundle args = new Bundle();
        args.putBoolean("is_from_mine_tab", true);
        FragmentLauncher.startFragment(MineProgramMainFragment.class, args);
        shadowOf(Looper.getMainLooper()).idle();
        final MineRecentPlayFragment[] tab = new MineRecentPlayFragment[1];
        DartSide.await(() -> {
            Fragment page = FragmentLauncher.getTopFragment();
            if (page instanceof MineProgramMainFragment) {
                for (Fragment child : page.getChildFragmentManager().getFragments()) {
                    if (child instanceof MineRecentPlayFragment && child.getView() != null) {
                        tab[0] = (MineRecentPlayFragment) child;
                    }
                }
            }
            return tab[0] != null && tab[0].getController().getDataList().size() == 1
                    && tab[0].getController().getDisplayList().size() == 1;
        });
        // the list takes the header with the clear button, shown, beside the records
        DartSide.await(() -> {
            for (int i = 0; i < tab[0].getController().getCount(); i++) {
                if (tab[0].getController().getItem(i) instanceof ListHeaderView) {
                    View header = ((ListHeaderView) tab[0].getController().getItem(i)).getView();
                    return header.getVisibility() == View.VISIBLE && header.findViewById(R.id.h7q) != null;
                }
            }
            return false;
        });
    }
}
