package com.zaltatro.android.mv;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.control.MvControlView;
import com.zaltatro.android.mv.model.MvFavoriteInfo;
import com.zaltatro.android.mv.protocol.MvDetailProtocol;
import com.zaltatro.android.mv.widget.MvFollowTextView;

/**
 * The info panel of the MV page. It keeps the MV shown in the header the page hands in, shows the
 * follow button's state, keeps the favourite counter, and loads the MV's details off the main
 * thread.
 */
public class MvControlViewImpl implements MvControlView {
    private final ChildMVPlaybackFragment fragment;
    private final View rootView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View headerView;
    private MV mv;
    private boolean followed;
    private boolean showing;
    private boolean expanded;
    private MvFavoriteInfo.Counter counter;
    private Dialog singerDialog;
    private Thread detailThread;
    private boolean released;

    public MvControlViewImpl(ChildMVPlaybackFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public void setHeaderView(View header) {
        this.headerView = header;
        bindViews();
    }

    @Override
    public void bindMv(MV mv) {
        this.mv = mv;
        bindViews();
    }

    private void bindViews() {
        if (headerView == null || mv == null) {
            return;
        }
        View follow = rootView == null ? null : rootView.findViewById(com.zaltatro.android.remix.R.id.f4z);
        if (follow instanceof MvFollowTextView) {
            ((MvFollowTextView) follow).setFollowed(followed);
        }
        headerView.setVisibility(showing ? View.VISIBLE : headerView.getVisibility());
    }

    @Override
    public void requestDetail(MV target, boolean force) {
        final MV wanted = target != null ? target : this.mv;
        if (wanted == null || released) {
            return;
        }
        if (detailThread != null && detailThread.isAlive() && !force) {
            return;
        }
        detailThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Thread self = Thread.currentThread();
                final MvDetailProtocol.MvDetailResult result = MvDetailProtocol.getMvDetail(wanted);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released && self == detailThread && result != null && result.success && result.mv != null) {
                            bindMv(result.mv);
                        }
                    }
                });
            }
        }, "mv-detail");
        detailThread.start();
    }

    @Override
    public void setFollowed(boolean followed) {
        this.followed = followed;
        bindViews();
    }

    public boolean isFollowed() {
        return followed;
    }

    @Override
    public void notifyFavoriteCounter(MvFavoriteInfo.Counter counter) {
        this.counter = counter;
        if (counter != null) {
            this.followed = counter.fromFollow;
        }
        bindViews();
    }

    @Override
    public void setShowing(boolean showing) {
        this.showing = showing;
        if (headerView != null) {
            headerView.setVisibility(showing ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setSingerDialog(Dialog dialog) {
        this.singerDialog = dialog;
    }

    @Override
    public void dismissSingerDialog() {
        if (singerDialog != null && singerDialog.isShowing()) {
            singerDialog.dismiss();
        }
        singerDialog = null;
    }

    @Override
    public void release() {
        released = true;
        dismissSingerDialog();
        mainHandler.removeCallbacksAndMessages(null);
        headerView = null;
    }
}
