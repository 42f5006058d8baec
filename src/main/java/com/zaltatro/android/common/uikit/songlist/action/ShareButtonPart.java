/*
 * Connects a share button on each song row and a share menu entry to one sharing path.
 * collectViews registers the row's btn_share under this class, and bindViews attaches a click
 * handler to the view at index 0. onMenuItemClick reacts to the czr item. Both routes call
 * shareSong and differ only in the page type they pass: 5 for the button and 2 for the menu.
 * shareSong stops early with a toast or an offline dialog, or otherwise builds a traced ShareSong
 * and hands it to ShareUtils.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.widget.SkinBasicAlphaTransBtn;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享按钮
 */
public class ShareButtonPart extends SongItemAction {
    /**
     * uiKitParams is not read, so this part has no configuration.
     */
    ShareButtonPart(SongListDelegate host, HashMap<String, Integer> uiKitParams) {
        super(host);
    }

    @Override
    public void collectViews(View itemView, HashMap<Class, List<View>> uiKitViews) {
        final SkinBasicAlphaTransBtn share_song_btn = itemView.findViewById(R.id.btn_share);
        uiKitViews.put(getClass(), new ArrayList<View>() {{
            add(share_song_btn);
        }});
    }

    @Override
    public void bindViews(List<View> viewsGroup, final KGMusic music, final int position) {
        SkinBasicAlphaTransBtn share = (SkinBasicAlphaTransBtn) viewsGroup.get(0);
        // Each bind overwrites both the tag and the listener, so a row view holds only the song
        // from its latest bind.
        share.setTag(music);
        share.setOnClickListener(new View.OnClickListener() {
            private void handleClick(View v) {
                shareSong(music, 5);
            }

            @Override
            public void onClick(View v) {
                // Any Throwable from click tracking is swallowed so the share still runs.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {}
                handleClick(v);
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item, View cellView, KGMusic music, int position, Bundle cmd) {
        // Only the czr item is consumed with true; every other item returns false and is left to
        // other handlers.
        if (item.getItemId() == com.zaltatro.android.remix.R.id.czr) {
            shareSong(music, 2);
            return true;
        }
        return false;
    }

    private void shareSong(KGMusic music, int pageType) {
        final DelegateFragment fragment = host.getFragment();
        // Network connectivity is checked first and shows a toast when missing; a connected but
        // offline EnvManager shows the offline dialog. Both cases return before any share object
        // is built.
        if (!DisplayUtils.isNetworkConnected()) {
            fragment.showToast(com.zaltatro.android.remix.R.string.b2p);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(fragment.getContext());
            return;
        }
        // The Initiator is keyed by the fragment's page key. The trace carries the fragment's
        // source path, the caller's page type and share type 2, and the fixed quality and URL
        // fields are set on the ShareSong before it is shared.
        Initiator initiator = Initiator.create(fragment.getPageKey());
        ShareSong songInfo = ShareSong.fromKGMusic(music);
        ExtendTrace extendTrace = new ExtendTrace();
        extendTrace.setName(fragment.getSourcePath());
        extendTrace.setPageType(pageType);
        extendTrace.setShareType(2);
        songInfo.setExtendTrace(extendTrace);
        songInfo.quality = 25;
        songInfo.shareUrl = "14";
        songInfo.shareImageUrl = "1";
        ShareUtils.share(fragment.getContext(), initiator, songInfo);
    }

}
