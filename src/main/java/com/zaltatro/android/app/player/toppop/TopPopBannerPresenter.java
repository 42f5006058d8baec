/*
 * Holds the top pop banner state for the player page and hides its view holder when the song
 * changes. refresh hides the holder and clears the song name, the URL and the loaded flag.
 * resetData clears the same data fields without touching the view, and that includes the ad cache
 * shared by every instance. The margin event keeps topMargin in pixels.
 */
package com.zaltatro.android.app.player.toppop;

import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.domain.func.data.MarginChangedEvent;
import com.zaltatro.android.app.player.domain.func.data.ViewConfig;
import com.zaltatro.android.app.player.shortvideo.entity.ShortVideoAdCache;
import com.zaltatro.android.app.player.shortvideo.entity.ShortVideoBanner;
import com.zaltatro.android.app.player.shortvideo.protocol.ShortVideoProtocol;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class TopPopBannerPresenter extends PlayerDomainBase {

    private boolean loaded = false;

    private ShortVideoBanner.DataBean.AdsBean adBean;

    private int topMargin;

    private TopPopViewHolder holder;
    private DelegateFragment fragment;


    public TopPopBannerPresenter(DelegateFragment fragment, TopPopViewHolder holder) {
        this.holder = holder;
        this.fragment = fragment;
        protocolListener = new ShortVideoProtocol.ProtocolListener() {
        };

    }


    private ShortVideoProtocol.ProtocolListener protocolListener;

    public void resetData() {
        cachedSongName = null;
        sharedAdData = null;
        adBean = null;
        cachedUrl = null;
    }

    private String cachedSongName;

    /**
     * With no holder set, only adBean is cleared.
     */
    public void clearHolder() {
        if (holder != null) {
            holder.hide();
        }
        adBean = null;
    }

    /**
     * The song changed: the banner shown for the last song goes, and the next one is looked up
     * afresh.
     */
    public void refresh() {
        clearHolder();
        cachedSongName = null;
        cachedUrl = null;
        loaded = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void onEventMainThread(MarginChangedEvent event) {
        // Adds 38 dp, converted to pixels, to the event's margin. For example, a margin of 100 px
        // on a density-2 screen gives 100 + 76 = 176.
        topMargin = event.getMargin() + DisplayUtils.dipToPx(38.0f);
        if (DebugLog.isDebug) DebugLog.log("dev-log-banner", "topMargin:" + topMargin);
    }

    @Override
    protected String getName() {
        return null;
    }

    @Deprecated
    public void onEventMainThread(ViewConfig event) {
    }


    /**
     * Static, so calling resetData on any one presenter clears it for all of them.
     */
    private static ShortVideoAdCache sharedAdData;
    private String cachedUrl;

}
