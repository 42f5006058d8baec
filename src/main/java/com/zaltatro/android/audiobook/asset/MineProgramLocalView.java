/*
 * Shows a row of three tappable entries for downloads, purchased assets and listen updates. It
 * keeps their counts, the download red dot and the skin-dependent container background up to date,
 * and sends each tap to the matching screen. Building the view inflates the layout, finds the two
 * containers, creates the entries and then paints the background. Callers push counts and the red
 * dot through the public setters. The red-dot flag is also stored in LongAudioPreference, so a
 * newly built view shows it again.
 */
package com.zaltatro.android.audiobook.asset;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.android.netmusic.ablumstore.AudioBookMyFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

public class MineProgramLocalView extends RelativeLayout implements View.OnClickListener {

    private LinearLayout bottomContainer;
    private LinearLayout entryContainer;
    private MineProgramLocalEntry downloadEntry;
    private MineProgramLocalEntry mineAssetEntry;
    private MineProgramLocalEntry listenUpdateEntry;
    private ValueAnimator animator;
    private View pendingView;

    public MineProgramLocalView(Context context) {
        this(context, null);
    }

    public MineProgramLocalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so initViews runs whether the view is built in code or inflated
     * from XML.
     */
    public MineProgramLocalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children directly to this view,
        // which is what lets the findViewById calls below find both containers.
        LayoutInflater.from(getContext()).inflate(R.layout.bwg, this);


        entryContainer = findViewById(R.id.kqm);
        bottomContainer = findViewById(R.id.kqi);
        // createEntries adds its views to entryContainer, so it must run after that lookup;
        // updateBackground likewise reads entryContainer's background.
        createEntries();

        updateBackground();
    }

    public void setDownLoadCount(int count) {
        // The typeface is set after the count, and only when the entry exposes a count TextView,
        // since getCountTv may return null.
        downloadEntry.setCountTxt(count);
        if (downloadEntry.getCountTv() != null) {
            downloadEntry.getCountTv().setTypeface(AkrobatFont.getInstance().getTypeface());
        }

    }

    /**
     * 设置下载管理界面 展示小红点
     */
    public void setDownLoadEntryViewRedVisible(boolean b) {

        // The flag is written both to the entry and to LongAudioPreference, so the next
        // createEntries call can show the dot again.
        downloadEntry.setRedHotVisible(b);
        LongAudioPreference.getInstance().setDownloadUpdated(b);

    }

    public void setMineAssetCount(int count) {
        mineAssetEntry.setCountTxt(count);
        if (mineAssetEntry.getCountTv() != null) {
            mineAssetEntry.getCountTv().setTypeface(AkrobatFont.getInstance().getTypeface());
        }
    }

    public void setListenUpdateCount(int count) {
        // A positive count is shown as a number in the widget color; zero or a negative count
        // shows the default update string in secondary text color. For example, 3 takes the first
        // branch and 0 takes the second.
        if (count > 0) {
            listenUpdateEntry.setCountTxtString(count);
            listenUpdateEntry.setCountTxtColor(SkinColorType.COMMON_WIDGET);
        } else {
            listenUpdateEntry.setCountTxt(getContext().getString(com.zaltatro.common.R.string.kg_mine_program_default_update_format));
            listenUpdateEntry.setCountTxtColor(SkinColorType.SECONDARY_TEXT);
        }
        // Applied in both branches, so the count text is size 11 whichever form it takes.
        listenUpdateEntry.setTextSize(11);
    }

    /**
     * Immutable set of resource ids for one entry; containerId becomes the entry's view id, which
     * handleClick later matches against.
     */
    private static final class EntryConfig {
        public final boolean hasUpdate;
        public final int containerId;
        public final int labelRes;
        public final int iconRes;
        public final int iconNameResId;

        EntryConfig(boolean hasUpdate, int containerId, int labelRes, int iconRes, int iconNameResId) {
            this.hasUpdate = hasUpdate;
            this.containerId = containerId;
            this.labelRes = labelRes;
            this.iconRes = iconRes;
            this.iconNameResId = iconNameResId;
        }
    }

    private void createEntries() {
        EntryConfig downloadConfig = new EntryConfig(
            false,
            com.zaltatro.common.R.id.kg_mine_local_entry_download_container,
            com.zaltatro.common.R.string.kg_program_sel_free_download,
            R.drawable.f7u,
            com.zaltatro.common.R.string.mine_program_download_iv
        );
        EntryConfig mineentryconfig = new EntryConfig(
            false,
            com.zaltatro.common.R.id.kg_mine_local_entry_mine_asset_container,
            com.zaltatro.common.R.string.kg_program_sel_mine_asset,
            R.drawable.f7t,
            com.zaltatro.common.R.string.mine_program_buyed_iv
        );
        EntryConfig listenUpdateConfig = new EntryConfig(
            true,
            com.zaltatro.common.R.id.kg_mine_local_entry_listen_container,
            com.zaltatro.common.R.string.kg_program_sel_listen_update,
            R.drawable.f7x,
            com.zaltatro.common.R.string.mine_program_update_iv
        );
        // Creation order fixes the left-to-right order inside entryContainer: download, then
        // purchased assets, then listen updates.
        downloadEntry = createEntry(entryContainer, downloadConfig);
        mineAssetEntry = createEntry(entryContainer, mineentryconfig);
        listenUpdateEntry = createEntry(entryContainer, listenUpdateConfig);

        downloadEntry.setOnClickListener(this);
        mineAssetEntry.setOnClickListener(this);
        listenUpdateEntry.setOnClickListener(this);
        // The show event is reported each time this view is built, since createEntries runs only
        // from the constructor path.
        EasyTraceReporter.report(EasyTraceKeys.MINE_PROGRAM_LOCAL_SHOW);
        // Restores a red dot that setDownLoadEntryViewRedVisible stored earlier and that
        // clearDownloadRedHot has not yet cleared.
        if (LongAudioPreference.getInstance().isDownloadUpdated()) {
            downloadEntry.setRedHotVisible(true);
        }

    }

    public void setLayoutParams(int bottom) {
        // Only the bottom margin of bottomContainer changes; the cast works only when that
        // container's layout params are RelativeLayout.LayoutParams.
        LayoutParams params = (LayoutParams) bottomContainer.getLayoutParams();
        params.bottomMargin = bottom;
        bottomContainer.setLayoutParams(params);
    }

    private MineProgramLocalEntry createEntry(ViewGroup parent, EntryConfig config) {
        MineProgramLocalEntry entry = new MineProgramLocalEntry(parent.getContext());
        entry.setId(config.containerId);
        entry.setLabel(config.labelRes);
        entry.setIconRes(config.iconRes);
        entry.setIconResNameID(config.iconNameResId);

        // Width 0 with weight 1 for each of the three entries makes them share the container's
        // width equally, with each taking a third.
        parent.addView(entry,
                new LinearLayout.LayoutParams(DisplayUtils.dip2px(0), LinearLayout.LayoutParams.MATCH_PARENT, 1));

        entry.setGravity(Gravity.CENTER);
        return entry;
    }

    public void updateSkin() {

        // Each entry refreshes its own skin first, then the shared container background is
        // recolored to match.
        if (downloadEntry != null) {
            downloadEntry.updateSkin();
        }
        if (mineAssetEntry != null) {
            mineAssetEntry.updateSkin();
        }
        if (listenUpdateEntry != null) {
            listenUpdateEntry.updateSkin();
        }
        updateBackground();
    }


    private void updateBackground() {
        // Only a GradientDrawable background is recolored; the instanceof test is false for a
        // missing background, so any other background stays untouched.
        if (entryContainer.getBackground() != null && entryContainer.getBackground() instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) entryContainer.getBackground();

            // Light and default skins get a white fill; every other skin takes the BOLD_LINE color
            // from the current skin.
            if (SkinUtils.isLightSkin() || SkinUtils.isDefaultSkin()) {
                drawable.setColor(Color.parseColor("#FFFFFF"));
            } else {
                drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
        if (pendingView != null) {
            pendingView.removeCallbacks(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Any Throwable from data collection is swallowed, so a collection failure never stops
        // handleClick from running.
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable e) {

        }
        handleClick(v);
    }

    /**
     * Dispatch depends only on the view id that createEntry assigned, so callers can pass any view
     * carrying one of those three ids to trigger the same navigation.
     */
    public void handleClick(View v) {
        int id = v.getId();
        if (id == com.zaltatro.common.R.id.kg_mine_local_entry_download_container) {
            //清除下载管理界面小红点
            clearDownloadRedHot();
            EventBus.getDefault().post(new MineListItem(13));
            openDownloadManager();

        } else if (id == com.zaltatro.common.R.id.kg_mine_local_entry_mine_asset_container) {
            // The purchased-assets screen opens only when checkNetwork returns true; otherwise
            // this tap does nothing here.
            if (NetworkUtils.checkNetwork(getContext())) {
                openMineAsset();
            }
        } else if (id == com.zaltatro.common.R.id.kg_mine_local_entry_listen_container) {
            EasyTraceReporter.report(EasyTraceKeys.MINE_PROGRAM_LISTEN_UPDATE_CLICK);
            openListenUpdate();
        }
    }


    /**
     * 清除下载管理界面展示小红点
     */
    private void clearDownloadRedHot() {
        downloadEntry.setRedHotVisible(false);
        LongAudioPreference.getInstance().setDownloadUpdated(false);
        // Besides the red-dot flag, this also resets the program download time preference to
        // false.
        LongAudioPreference.getInstance().setProgramDownloadTime(false);

    }

    private void openListenUpdate() {
        // Users who are not logged in go to the login screen with a fixed source label instead of
        // the listen-update list.
        if (!UserPrefs.isLoggedIn()) {
            NavigationUtils.startLoginFragment(this.getContext(), "其他");
        } else {
            FragmentLauncher.startFragment(MineProgramListenUpdateFragment.class, null);
        }
    }

    private void openMineAsset() {
        if (!UserPrefs.isLoggedIn()) {
            NavigationUtils.startLoginFragment(this.getContext(), "其他");
        } else {
            Bundle args = new Bundle();
            // The user id is passed as a decimal string, together with two boolean flags that
            // AudioBookMyFragment reads from its arguments.
            args.putString("uid", String.valueOf(UserPrefs.getValidUserId()));
            args.putBoolean("is_from_asset_music", true);
            args.putBoolean("key_is_single_fragment", true);

            FragmentLauncher.startFragment(AudioBookMyFragment.class, args);

            // The click is reported only after the fragment launch, with the current tab title as
            // svar1; the not-logged-in branch reports nothing.
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.MINE_PROGRAM_ASSET_CLICK)
                .setSvar1(ProgramTabPaths.getTabTitle()));

        }
    }

    private void openDownloadManager() {
        // An empty bundle is passed, so the download manager starts with no arguments set.
        Bundle bundle = new Bundle();
        FragmentLauncher.startFragment(ProgramDownloadMgrfragment.class, bundle);

        // Reported on every download tap, after the red dot is cleared, again tagged with the
        // current tab title.
        StatisticsReporter.report(new StatisticsEvent(
            KGCommonApplication.getContext(),
            EasyTraceKeys.MINE_PROGRAM_DOWNLOAD_CLICK)
            .setSvar1(ProgramTabPaths.getTabTitle())
        );
    }
}
