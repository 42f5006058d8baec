package com.zaltatro.android.app.minelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.minelist.entity.PlaylistItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.DiscoverySpecialFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows of the "mine" list show their data. */
@RunWith(RobolectricTestRunner.class)
public class MineListHoldersTest {

    /** A shown playlist row is visible and carries its numbers; a hidden one is gone. */
    @Test
    public void playlistRowShowsItsNumbersAndHides() {
        View row = new View(RuntimeEnvironment.getApplication());
        row.setVisibility(View.GONE);
        PlaylistViewHolder holder = new PlaylistViewHolder(row);
        holder.bindData(new PlaylistItem(new PlaylistItem.Info(12, 3, 7), true), 0);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertArrayEquals(new int[]{12, 3, 7}, (int[]) row.getTag());
        holder.refresh(new PlaylistItem(new PlaylistItem.Info(12, 3, 7), false), 0);
        assertEquals(View.GONE, row.getVisibility());
    }

    /** The entry card gets its outline when bound, and a tap on it opens the playlist square. */
    @Test
    public void entryCardIsOutlinedAndOpensThePlaylistSquare() throws Exception {
        AppLaunch.start();
        DelegateFragment page = (DelegateFragment) FragmentLauncher.getCurrentFragment();
        FrameLayout card = new FrameLayout(page.getContext());
        TextView entry = new TextView(page.getContext());
        entry.setId(R.id.idz);
        card.addView(entry);
        new SpecialEntryViewHolder(card, page).bind(new HeaderCardData(), 0);
        assertTrue(entry.getBackground() instanceof GradientDrawable);
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FragmentLauncher.getCurrentFragment() instanceof DiscoverySpecialFragment);
    }
}
