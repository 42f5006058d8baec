package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The singer page's own state, which its tabs read through it: the singer asked for (id and name
 * from the arguments "singer_id_search" and "singer_search"), the singer's info once loaded, the
 * singer's user account and its profile.
 */
public class SingerDetailBaseFragment extends DelegateFragment {

    /** The loaded singer; null until the singer's info has come. */
    protected SingerInfo singerInfo;
    /** The profile of the singer's user account; null until loaded. */
    protected GuestUserInfoEntity guestUserInfo;
    /** The user id of the singer's account; 0 when there is none. */
    protected long singerUserId;
    /** The page opens on the MV tab. */
    protected boolean isMvMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMvMode = getArguments() != null && getArguments().getBoolean("singer_show_mv_tab", false);
    }

    /** Switches the page's parts on and binds them to its views. */
    protected void initBaseViews() {
        enableSwipeDelegate();
        initTitleDelegate();
    }

    /** Switches the title bar on and binds it, once. */
    protected void initTitleDelegate() {
        if (getTitleDelegate() == null) {
            enableTitleDelegate();
        }
        initDelegates();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public long getSingerId() {
        if (singerInfo != null && singerInfo.singerId > 0) {
            return singerInfo.singerId;
        }
        return getArguments() == null ? 0 : getArguments().getInt("singer_id_search", 0);
    }

    public String getSingerName() {
        if (singerInfo != null && singerInfo.singerName != null) {
            return singerInfo.singerName;
        }
        return getArguments() == null ? null : getArguments().getString("singer_search");
    }

    public SingerInfo getSingerInfo() {
        return singerInfo;
    }

    public GuestUserInfoEntity getGuestUserInfo() {
        return guestUserInfo;
    }

    /** The singer's user account id, the one its profile and dynamics load by. */
    public long getKugouId() {
        return singerUserId;
    }

    public long getSingerUserId() {
        return singerUserId;
    }

    /** A singer's page without a user account (the other pages are the account's user page). */
    public boolean isSingerPage() {
        return !isUserMode();
    }

    /** The page was opened from the user's favourites. */
    public boolean isFromMyFav() {
        return getArguments() != null && getArguments().getBoolean("is_from_my_fav", false);
    }

    public boolean isDataReady() {
        return singerInfo != null;
    }

    /** The singer has a user account, so the page also shows the user's side (dynamics, fans ...). */
    public boolean isUserMode() {
        return singerUserId > 0L;
    }

    /** The page is the signed-in user's own (the singer's account is the user's). */
    public boolean isSelfPage() {
        return isUserMode() && singerUserId == com.zaltatro.common.environment.UserPrefs.getValidUserId();
    }

    public boolean isOwnPage() {
        return isSelfPage();
    }

    /** Seen by someone else than the singer's own account. */
    public boolean isGuestView() {
        return !isSelfPage();
    }

    public boolean isGuestInfoLoaded() {
        return guestUserInfo != null;
    }

    /** Called when the singer's info failed to load, after the page shows the failure. */
    protected void onLoadFailed() {
    }

    /**
     * A trace of this page for the event, as the page's parts report theirs: the singer's id as
     * svar2 and the page's source path.
     */
    public EasyTraceTask createTraceTask(EasyTraceEvent event) {
        EasyTraceTask task = new EasyTraceTask(event);
        task.setSvar2(String.valueOf(getSingerId()));
        task.setSource(getSourcePath());
        return task;
    }

    /** Reports the event as a trace of this page (see createTraceTask). */
    public void trace(EasyTraceEvent event) {
        StatisticsReporter.report(createTraceTask(event));
    }

    public void traceEvent(EasyTraceEvent event) {
        trace(event);
    }
}
