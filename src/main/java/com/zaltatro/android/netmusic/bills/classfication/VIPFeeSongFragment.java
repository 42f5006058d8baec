/*
 * Lists the songs passed in the list argument under a header whose button opens the VIP jump.
 * setupViews converts each KGSong into a KGMusic with source id 206503, fills the header and song
 * list view, and registers a broadcast receiver that onDestroyView unregisters.
 * onFragmentFirstStart reports a first-page KPI event and registers with DialogShowManager. Its
 * callbacks show or hide the header by VIP state. The header button jumps with a stat key and hash
 * built from the first song and reports again from the same KpiEvent.
 */
package com.zaltatro.android.netmusic.bills.classfication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.uikit.songlist.UIKitSongListView;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.manager.DialogActionListener;
import com.zaltatro.common.dialog8.manager.DialogShowManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.musicfees.label.ContentLabelManager;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import java.util.ArrayList;

@FragmentId(id = 344619794)
@FragmentConfig(value = 11)
public class VIPFeeSongFragment extends DelegateFragment implements DialogActionListener {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.crd, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setupViews();
    }

    private void setupViews() {
        enableTitleDelegate();
        getTitleDelegate().init();
        getTitleDelegate().setTitle((CharSequence) "试听歌曲");
        getTitleDelegate().setMenuButtonVisible(false);
        context = getContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.cloud_music_delete_success");
        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view. Four actions are filtered, and onReceive acts on two of them.
        BroadcastHelper.registerReceiver(songChangeReceiver, filter);
        songList = new ArrayList<KGMusic>();
        // A missing list argument leaves songList empty, so the header count is 0 and buildStatKey
        // and getFirstSongHash return empty strings.
        ArrayList<KGSong> list = getArguments().getParcelableArrayList("list");
        if (list != null) {
            for (KGSong song : list) {
                KGMusic tmp = song.toKGMusic();
                // The same 206503 is passed as the funnel source id on the jump and as the KPI
                // kind.
                tmp.setSourceId(206503);
                songList.add(tmp);
            }
        }
        extContent = getArguments().getString("extContent");
        header = (VipSongListHeader) findViewById(R.id.mo3);
        // %1$d takes the song count; three songs put 3 into the header text.
        header.setText(String.format("以下%1$d首歌曲开通会员可播放完整版", songList.size()));
        header.setButtonText(getVipButtonText());
        header.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable ignored) {
                }
                // buildStatKey reads the first song, and gives an empty key when the list has none.
                VipJumpUtils.create().setJumpType(0).setStatKey(buildStatKey()).setSongHash(getFirstSongHash())
                        .setFunnelSourceId(206503).setFunnelExtContent(extContent).addParam("mode", "1")
                        .addParam("form_index", "1").jump(getContext());
                reportVipStat(false);
            }
        });

        songListView = (UIKitSongListView) findViewById(R.id.eix);
        songListView.setFragment(this);
        songListView.setMenu(AnimationHelper.createMenu(this));
        songListView.setData(songList);
    }

    private static String getVipButtonText() {
        return ContentLabelManager.getInstance().getContent(8, "开通会员");
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        findViewById(R.id.fau).setVisibility(View.GONE);
        reportVipStat(true);
        DialogShowManager.getInstance().register(this);
    }

    private String buildStatKey() {
        // Like getFirstSongHash, an empty string is returned when there is no first song.
        if (songList == null || songList.isEmpty() || songList.get(0) == null) {
            return "";
        }
        // Built by KpiEvent.formatValue from the first song's display name and stat source.
        return KpiEvent.formatValue(songList.get(0).getDisplayName(), songList.get(0).getStatSource());
    }

    private String getFirstSongHash() {
        if (songList != null && songList.size() > 0 && songList.get(0) != null) {
            return songList.get(0).getHash();
        }
        return "";
    }

    /**
     * statEntity is built once, on the first call, using the stat key and extContent of that
     * moment. Later calls only change the unsent flag and, for clicks, the index 4000 before each
     * report.
     */
    public void reportVipStat(boolean firstPage) {
        if (statEntity == null) {
            statEntity = new KpiEvent();
            statEntity.setLevel(304701);
            statEntity.setKind(206503);
            statEntity.setValue(buildStatKey());
            statEntity.setCategory(extContent);
        }
        // true comes from onFragmentFirstStart, false from the header button.
        if (firstPage) {
            statEntity.setUnsent(true);
        } else {
            statEntity.setUnsent(false);
            statEntity.setIndex(4000);
        }
        KpiReporter.report(new KpiEntityTask(statEntity));
    }

    private BroadcastReceiver songChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.zaltatro.android.music.metachanged".equals(action)) {

                if (needsRefresh && songListView != null) {

                    songListView.releaseResources();
                }

                // Cleared on every metachanged broadcast, whether or not resources were released.
                needsRefresh = false;

            } else if ("com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                if (songListView != null) {
                    songListView.releaseResources();
                }
            }
        }
    };

    protected int selectedIndex = -1;

    private UIKitSongListView songListView;

    private VipSongListHeader header;
    private Context context;
    private KpiEvent statEntity;
    private ArrayList<KGMusic> songList;
    private String extContent;
    private boolean needsRefresh = false;

    @Override
    public void onDestroyView() {
        BroadcastHelper.unregisterReceiver(songChangeReceiver);
        // Matches the receiver registered in setupViews and the DialogShowManager registration in
        // onFragmentFirstStart.
        DialogShowManager.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Unlike onVipCheck, this also shows the header again when VIP is not active.
        if (header != null)
            header.setVisibility(UserPrefs.isMusicVipActive() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onReset() {
        if (header != null)
            header.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVipCheck() {
        // Only ever hides; showing the header again is left to onRefresh and onReset.
        if (UserPrefs.isMusicVipActive() && header != null) {
            header.setVisibility(View.GONE);
        }
    }

    @Override
    public void onIdle() {

    }
}
