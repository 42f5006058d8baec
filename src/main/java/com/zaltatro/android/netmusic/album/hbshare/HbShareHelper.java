package com.zaltatro.android.netmusic.album.hbshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.netmusic.album.hbshare.callback.HbShareCallback;
import com.zaltatro.android.netmusic.album.hbshare.callback.HbShareProvider;
import com.zaltatro.android.netmusic.album.hbshare.entity.HbPurchaseEvent;
import com.zaltatro.android.netmusic.album.hbshare.entity.HbShareConfig;
import com.zaltatro.android.netmusic.album.hbshare.entity.HbShareEntity;

import de.greenrobot.event.EventBus;

/**
 * Offers the red-packet share after a purchase made from a page. It listens for
 * {@link HbPurchaseEvent} while started, and shares only while the page is in front; the callback
 * hears when the share starts and, once the page is back in front, when it finished.
 * <p>
 * {@link #MODE_DEFAULT} pages (comments) need a request hash and drive the helper through their
 * lifecycle; {@link #MODE_WEB} pages call only {@link #start()} and {@link #stop()}.
 */
public class HbShareHelper {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_WEB = 1;

    private final Context context;
    private final int mode;
    private HbShareCallback callback;
    private String requestHash;
    private View anchor;
    private boolean started;
    private boolean resumed;
    private boolean sharing;
    private HbPurchaseEvent pending;

    public HbShareHelper(Context context) {
        this(context, MODE_WEB);
    }

    public HbShareHelper(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        // A web page has no lifecycle calls here: it counts as in front while started.
        this.resumed = mode == MODE_WEB;
    }

    public void init() {
        start();
    }

    public void start() {
        if (!started) {
            started = true;
            EventBus.getDefault().register(this);
        }
        if (mode == MODE_WEB) {
            finishWebShare();
        }
    }

    public void stop() {
        if (started) {
            started = false;
            EventBus.getDefault().unregister(this);
        }
        pending = null;
        if (mode == MODE_WEB) {
            finishWebShare();
        }
    }

    private void finishWebShare() {
        if (sharing) {
            sharing = false;
            if (callback != null) {
                callback.onShareFinish();
            }
        }
    }

    public void attachView(View view) {
        this.anchor = view;
    }

    public void setRequestHash(String requestHash) {
        this.requestHash = requestHash;
    }

    public void setCallback(HbShareCallback callback) {
        this.callback = callback;
    }

    public boolean isSharing() {
        return sharing;
    }

    public void onEventMainThread(HbPurchaseEvent event) {
        if (event == null || event.refresh || !HbShareConfig.isEnabled()) {
            return;
        }
        if (mode == MODE_DEFAULT && TextUtils.isEmpty(requestHash)) {
            return;
        }
        if (resumed) {
            share();
        } else {
            // Shared when the page comes back to the front.
            pending = event;
        }
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
        if (sharing) {
            sharing = false;
            if (callback != null) {
                callback.onShareFinish();
            }
        }
        if (pending != null) {
            pending = null;
            share();
        }
    }

    public void onPause() {
        resumed = mode == MODE_WEB;
    }

    public void onStop() {
    }

    public void onDestroy() {
        stop();
        callback = null;
        anchor = null;
    }

    public void onDetach() {
        callback = null;
    }

    private HbShareEntity getEntity() {
        HbShareEntity entity = null;
        if (callback instanceof HbShareProvider) {
            entity = ((HbShareProvider) callback).getShareEntity();
        }
        if (entity != null && TextUtils.isEmpty(entity.hash)) {
            entity.hash = requestHash;
        }
        return entity;
    }

    private void share() {
        HbShareEntity entity = getEntity();
        if (entity == null || (TextUtils.isEmpty(entity.url) && TextUtils.isEmpty(entity.content))) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(entity.content)) {
            text.append(entity.content);
        }
        if (!TextUtils.isEmpty(entity.url)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(entity.url);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, entity.title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(intent, entity.title);
        Context from = anchor != null ? anchor.getContext() : context;
        if (from == null) {
            return;
        }
        if (!(from instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            from.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            return;
        }
        sharing = true;
        if (callback != null) {
            callback.onShareStart();
        }
    }
}
