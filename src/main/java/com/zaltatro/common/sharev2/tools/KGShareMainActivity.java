package com.zaltatro.common.sharev2.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.sharev2.base.ShareBase;

/**
 * The see-through activity a share runs in (ShareBase.show): it takes the share handed to start,
 * lets it show its panel, and passes it the results and new intents (QQ, Weibo, friend picker)
 * that come back. shareType is the channel being sent. Without a share it ends at once.
 */
public class KGShareMainActivity extends AbsBaseActivity {

    private static ShareBase pendingShare;

    /** The channel type being sent (ShareItem.getType()). */
    public int shareType = -1;
    private ShareBase share;

    /** Opens the host for share; intent's extras come along, requestCode >= 0 asks for a result. */
    public static void start(Context context, ShareBase share, Intent intent, int requestCode) {
        if (context == null || share == null) {
            return;
        }
        synchronized (KGShareMainActivity.class) {
            pendingShare = share;
        }
        Intent start = new Intent(context, KGShareMainActivity.class);
        if (intent != null && intent.getExtras() != null) {
            start.putExtras(intent.getExtras());
        }
        if (context instanceof Activity && requestCode >= 0) {
            ((Activity) context).startActivityForResult(start, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(start);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (KGShareMainActivity.class) {
            share = pendingShare;
            pendingShare = null;
        }
        if (share == null) {
            finish();
            return;
        }
        share.attachActivity(this);
        share.onCreate(savedInstanceState);
    }

    public ShareBase getShare() {
        return share;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (share != null) {
            share.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (share != null) {
            share.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (share != null) {
            share.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (share != null) {
            share.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (share != null) {
            share.onDestroy();
        }
        super.onDestroy();
    }

    /** Closes the activity with no closing animation. */
    public void finishWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }
}
