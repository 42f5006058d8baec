/*
 * Static entry card that opens the singer page when tapped. It reads no item data, so the click is
 * wired once in the constructor and bind does nothing.
 */
package com.zaltatro.android.app.navigation.cards;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;

public class SingerEntryHolder extends BaseHolder {

    public static BaseHolder create(DelegateFragment fragment, ViewGroup vg) {
        return new SingerEntryHolder(fragment, inflate2(R.layout.aq4, vg));
    }

    public SingerEntryHolder(DelegateFragment fragment, View itemView) {
        super(fragment, itemView);

        getItemView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    // Tracking errors are swallowed so navigation still runs.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {}

                openSingerPage(v);
            }

            public void openSingerPage(View v) {
                // Navigates from the fragment that FragmentLauncher reports as current, not from
                // the holder's own fragment.
                SingerPageNavigator.openSingerPageEntry(FragmentLauncher.getCurrentFragment());
            }
        });
    }

    @Override
    public void bind(NavigationItem item) {
    }
}
