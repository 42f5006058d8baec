/*
 * Builds a vertical block of two entry rows for the program asset page, one for purchased programs
 * and one for downloads, and routes their clicks to the matching pages. The constructor takes the
 * context and host fragment from the passed DelegateFragment and builds the rows at once, so
 * getContainer is ready right after construction. Clicks go through onClick, which records the
 * view and then dispatches on view id in handleClick. The download row's red dot follows a flag in
 * LongAudioPreference: it is shown at build time when the flag is set, and both setDownloadRedHot
 * and a download click write the flag back.
 */
package com.zaltatro.android.audiobook.asset;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.android.netmusic.ablumstore.AudioBookMyFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

public class MineProgramEntryView implements View.OnClickListener, SkinAware {

    /**
     * Holds both rows; built in buildViews and handed out by getContainer for the host to attach.
     */
    private LinearLayout container;
    private ProgramItemView purchasedItem;
    private ProgramItemView downloadItem;

    private Context context;
    private DelegateFragment fragment;

    /**
     * The context read here is the one that the container and both rows are built with.
     */
    public MineProgramEntryView(
            com.zaltatro.android.common.delegate.DelegateFragment delegateFragment) {
        context = delegateFragment.getContext();
        fragment = delegateFragment;
        buildViews();
    }

    public LinearLayout getContainer() {
        return container;
    }

    /**
     * Runs from the constructor; each piece is created only while its field is still null.
     */
    private void buildViews() {
        if (purchasedItem == null) {
            purchasedItem = new ProgramItemView(context);
            purchasedItem.setImageRes(R.drawable.d7b);
            purchasedItem.setName("我的已购");
            purchasedItem.setNum(0);
            // The ids set on the rows are the values handleClick compares against to tell the two
            // rows apart.
            purchasedItem.setId(R.id.b21);
            purchasedItem.setOnClickListener(this);
        }
        if (downloadItem == null) {
            downloadItem = new ProgramItemView(context);
            downloadItem.setImageRes(R.drawable.d7c);
            downloadItem.setName("我的下载");
            downloadItem.setNum(0);
            downloadItem.setId(R.id.b78);
            downloadItem.setOnClickListener(this);
        }
        // Shows the download dot on build only when the stored flag is set; the null check passes
        // here because the row was created just above.
        if (LongAudioPreference.getInstance()
                .isProgramDownloadTime() &&
                downloadItem != null) {
            downloadItem.setRedHotVisible(true);
        }
        if (container == null) {
            container = new LinearLayout(context);
        }
        container.setOrientation(LinearLayout.VERTICAL);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitted to the
        // two rows.
        container.setLayoutParams(
                new LinearLayout.LayoutParams(-1, -2));
        container.addView(purchasedItem);
        container.addView(downloadItem);
    }

    /**
     * Counts go straight to the row; both rows start at 0 from buildViews.
     */
    public void setPurchasedCount(int count) {
        purchasedItem.setNum(count);
    }

    public void setDownloadCount(int count) {
        downloadItem.setNum(count);
    }

    @Override
    public void updateSkin() {
        if (purchasedItem != null) {
            purchasedItem.updateSkin();
        }
        if (downloadItem != null) {
            downloadItem.updateSkin();
        }
    }

    /**
     * Updates the dot and the stored flag together, so the next build of this view starts in the
     * same state.
     */
    public void setDownloadRedHot(boolean visible) {
        downloadItem.setRedHotVisible(visible);
        LongAudioPreference.getInstance()
                .setProgramDownloadTime(visible);
    }

    public void handleClick(View v) {
        int id = v.getId();
        // A purchased click is dropped silently when there is no network, and nothing is shown to
        // the user.
        if (id == R.id.b21) {
            if (!SystemUtils.isNetworkAvailable(context)) return;
            openPurchasedPage();
        } else if (id == R.id.b78) {
            // A download click always opens the page, then clears the dot and the stored flags,
            // then posts a MineListItem of type 13 on the default EventBus.
            openDownloadPage();
            clearDownloadRedHot();
            EventBus.getDefault()
                    .post(new MineListItem(13));
        }
    }

    /**
     * Clears the program-zone flag as well as the download flag, so one visit to downloads resets
     * both stored markers.
     */
    private void clearDownloadRedHot() {
        downloadItem.setRedHotVisible(false);
        LongAudioPreference.getInstance()
                .setProgramDownloadTime(false);
        LongAudioPreference.getInstance()
                .setProgramZoneTime(false);
    }

    private void openPurchasedPage() {
        // Without a logged-in user this opens login instead, and it neither starts the page nor
        // reports the click.
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(context, "其他");
            return;
        }
        Bundle bundle = new Bundle();
        // The page gets the current user id as a string, plus two boolean flags that mark an entry
        // from the asset page opened as a single fragment.
        bundle.putString(
                "uid", String.valueOf(UserPrefs.getValidUserId()));
        bundle.putBoolean("is_from_asset_music", true);
        bundle.putBoolean("key_is_single_fragment", true);
        fragment.startFragment(AudioBookMyFragment.class, bundle);
        // Reported only after the page is started, and tagged with the current tab title from
        // ProgramTabPaths.
        StatisticsReporter.report(
                new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_MY_PURCHASED)
                        .setSvar1(ProgramTabPaths.getTabTitle()));
    }

    /**
     * Opens the download manager with an empty bundle; unlike the purchased page, it needs no
     * login or network check.
     */
    private void openDownloadPage() {
        Bundle bundle = new Bundle();
        fragment.startFragment(
                ProgramDownloadMgrfragment.class, bundle);
        StatisticsReporter.report(
                new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_MY_DOWNLOAD)
                        .setSvar1(ProgramTabPaths.getTabTitle()));
    }

    @Override
    public void onClick(View v) {
        // Recording is wrapped so that any Throwable from the collector is swallowed and never
        // blocks the click handling below.
        try {
            DataCollector.getInstance().record(v);
        } catch (Throwable th) {
        }
        handleClick(v);
    }
}
