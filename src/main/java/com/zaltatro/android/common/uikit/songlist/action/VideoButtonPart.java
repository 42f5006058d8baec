/*
 * Shows a watch-video button on song rows whose attached MV has a singer name, and plays that MV
 * from the button or from the czf menu item. collectViews takes the button straight from the
 * layout; when the uikit_attribute_showdhvideo mode is on, collectLazyViews inflates it from a
 * ViewStub instead. bindViews always sets the button's visibility and click handler. updateViews
 * does so only while the mode is on, and it also hides the button in simple mode. Both entry
 * points end in playVideo, which starts MvBatchDownloader with the single MV and sends play traces
 * for certain page ids.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinBasicAlphaTransBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 看视频按钮
 */
public class VideoButtonPart extends SongItemAction {

    private final String sourceFromKey = "SourceFrom";

    /**
     * A missing parameter leaves showDhFav at 0. isModeOn then decides whether the lazy inflate
     * and the updates run.
     */
    VideoButtonPart(SongListDelegate host, HashMap<String, Integer> uiKitParams) {
        super(host);
        Integer mode2 = uiKitParams.get("uikit_attribute_showdhvideo");
        showDhFav = mode2 != null ? mode2 : 0;
    }

    @Override
    public void collectViews(View itemView, HashMap<Class, List<View>> uiKitViews) {
        final SkinBasicAlphaTransBtn lookvideobtn = itemView.findViewById(R.id.mbn);
        uiKitViews.put(getClass(), new ArrayList<View>() {{
            add(lookvideobtn);
        }});
    }

    @Override
    public void collectLazyViews(View itemView, HashMap<Class, List<View>> uiKitViews) {
        // With the mode off, nothing is inflated or registered here.
        if (!isModeOn(showDhFav)) {
            return;
        }
        ViewStub lookvideobtn_vs = itemView.findViewById(R.id.mbh);
        final SkinBasicAlphaTransBtn lookvideobtn = (SkinBasicAlphaTransBtn) lookvideobtn_vs.inflate();
        uiKitViews.put(getClass(), new ArrayList<View>() {{
            add(lookvideobtn);
        }});
    }

    @Override
    public void bindViews(List<View> viewsGroup, final KGMusic music, final int position) {
        // Passing true means visibility here depends only on the MV data and never on simple mode.
        bindWithVideoCheck(viewsGroup, true, music, position);
    }

    @Override
    public void updateViews(List<View> viewsGroup, final KGMusic music, int position) {
        if (!isModeOn(showDhFav)) {
            return;
        }
        bindWithVideoCheck(viewsGroup, !com.zaltatro.common.environment.UserPrefs.isSimpleMode(), music, position);
    }

    private void bindWithVideoCheck(List<View> viewsGroup, boolean checkVersionSmall, final KGMusic music, final int position) {
        View look_video_btn = viewsGroup.get(0);
        // The button shows only when the flag is set, an MV is attached and that MV's singer name
        // is non-empty; for example, an MV with an empty singer name hides it.
        boolean isVisible = checkVersionSmall && music.getExtra().getMv() != null && !TextUtils.isEmpty(music.getExtra().getMv().getSingerName());
        bindClick(look_video_btn, isVisible, music, position);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item, View cellView, KGMusic music, int position, Bundle cmd) {
        if (item.getItemId() == R.id.czf) {
            // The menu path passes fromLongPress true with the source label 歌曲菜单, and only czf is
            // consumed.
            playVideo(music, position, BundleBuilder.create().put(sourceFromKey, "歌曲菜单"), true);
            return true;
        }
        return false;
    }

    private void bindClick(View look_video_btn, boolean isVisible, final KGMusic music, final int position) {
        // The listener is set even on a hidden button, replacing the one from the previous bind.
        look_video_btn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        look_video_btn.setOnClickListener(new View.OnClickListener() {
            // Button taps go through openVideoFromMenu with the label 歌曲列表, which reaches
            // playVideo with fromLongPress false.
            private void handleClick(View v) {
                //UI按钮打开视频
                openVideoFromMenu(music, position,
                        BundleBuilder.create().put(sourceFromKey, "歌曲列表"));
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {}
                handleClick(v);
            }
        });
    }

    /**
     * 看视频按钮
     */
    protected void openVideoFromMenu(KGMusic music, int position, Bundle args) {
        playVideo(music, position, args, false);
    }

    /**
     * 看视频
     */
    protected void playVideo(KGMusic music, int position, Bundle args, boolean fromLongPress) {
        // The source label is read before the null check; a missing key yields an empty string.
        final String sourceFrom = args.getString(sourceFromKey, "");

        if (music == null) {
            return;
        }
        try {
            // Songs without an MV play nothing. Otherwise a one-element list is started at index
            // 0.
            if (music.getExtra().getMv() != null) {
                MvBatchDownloader downloader = new MvBatchDownloader(host.getFragment());
                ArrayList<MV> mvs = new ArrayList<>();
                MV mv = music.getExtra().getMv();
                mvs.add(mv);
                downloader.startPlay(mvs, mv.getSourceName(), 0, mv.getRemark(), 2);
                int pageId = PageIdHelper.getPageId(host.getFragment());
                // The first page id sends traces from both entry points. The other two send them
                // only from the button, because the menu path passes fromLongPress true.
                if (pageId == 124613662
                        || (!fromLongPress && (pageId == 751314543 || pageId == 516841423))) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.MV_PLAY).setSourceType(9));
                    BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.MV_PLAY_WITH_SOURCE).setSourceType(9).setSvar1(sourceFrom));
                }
            }
        } catch (Exception e) {
            // Any exception from starting playback or tracing is logged and swallowed.
            DebugLog.logException(e);
        }
    }
}
