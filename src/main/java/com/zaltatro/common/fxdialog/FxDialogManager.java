package com.zaltatro.common.fxdialog;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fxdialog.event.FollowListChangedEvent;
import com.zaltatro.common.fxdialog.followstar.FollowListProtocol;
import com.zaltatro.common.fxdialog.model.FollowLiveDataResult;
import com.zaltatro.common.fxdialog.model.FollowRequestParams;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.BackgroundExecutor;

import de.greenrobot.event.EventBus;

/**
 * The panel of the followed singers who are live: show() fetches the list off the main thread and
 * hands it to the panel (a FollowListChangedEvent), query() fetches it on the calling thread. The
 * panel's page moves on with each shown fetch and starts again at the default page.
 */
public class FxDialogManager {

    private static final int DEFAULT_PAGE = 1;
    private static final FxDialogManager instance = new FxDialogManager();

    private volatile int page = DEFAULT_PAGE;
    private volatile boolean showing;

    public static FxDialogManager getInstance() {
        return instance;
    }

    public int getPage() {
        return page;
    }

    public int getDefaultPage() {
        return DEFAULT_PAGE;
    }

    public boolean isShowing() {
        return showing;
    }

    /** The list for the request, fetched now; never null. */
    public FollowLiveDataResult query(FollowRequestParams params) {
        MvPageLoader.getInstance().onLoadStarted();
        FollowLiveDataResult result = null;
        try {
            result = new FollowListProtocol().fetchFollowList(params.userId, params.page, params.requestType);
            return result;
        } finally {
            MvPageLoader.getInstance().onLoadFinished(result);
            FollowDataHolder.getInstance().put(result);
        }
    }

    public void show(final FollowRequestParams params) {
        showing = true;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FollowLiveDataResult result = query(params);
                if (result.isSuccess() && result.getRoomInfos() != null && !result.getRoomInfos().isEmpty()) {
                    page = params.page + 1;
                    FollowListChangedEvent event = new FollowListChangedEvent(true, params.requestType, params.page,
                            result.getRoomInfos());
                    event.setSourceType(params.requestType);
                    EventBus.getDefault().post(event);
                } else {
                    showing = false;
                }
            }
        });
    }

    /** As show(), for the panel that stays up across pages. */
    public void showPersistent(FollowRequestParams params) {
        show(params);
    }

    /** A live event's notice (a message of the followed singers) brings the special list up. */
    public void show(MsgEntity msg) {
        if (msg == null || !UserPrefs.hasValidUser()) {
            return;
        }
        show(new FollowRequestParams(UserPrefs.getValidUserId(), FollowRequestParams.TYPE_SPECIAL));
    }

    public void release() {
        showing = false;
        page = DEFAULT_PAGE;
    }
}
