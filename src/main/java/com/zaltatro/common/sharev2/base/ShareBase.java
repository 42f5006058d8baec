package com.zaltatro.common.sharev2.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.playlist.ShareDialog;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.share.model.ShareModel;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.share.ui.ShareItemAdapter2;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.common.web.WebViewBridge;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One share: what is shared and how each channel sends it. share()/show() open KGShareMainActivity,
 * which hosts it (attachActivity, then onCreate): the panel (createDialog) lists the channels
 * (createShareItems); a tap runs performShare, which hands the item to the channel's method:
 * type 1 WeChat friend (checkBeforeShare), 0 Moments (checkShare), 3 QQ (shareToQq), 4 Qzone
 * (shareToQzone), 5 Weibo (shareToWeibo), 8 in-app friend (shareToKugouFriend), 12 copy link
 * (copyLink), any other the system share sheet (shareToOther). Subclasses send the content in
 * those methods; a false answer keeps the panel's progress showing. Closing the panel without a
 * share ends the host activity.
 */
public abstract class ShareBase {

    public static final int TYPE_MOMENTS = 0;
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_QQ = 3;
    public static final int TYPE_QZONE = 4;
    public static final int TYPE_WEIBO = 5;
    public static final int TYPE_OTHER = 6;
    public static final int TYPE_FRIEND = 8;
    public static final int TYPE_COPY_LINK = 12;
    /** A post to the user's dynamic (乐享动态). */
    public static final int TYPE_DYNAMIC = 13;

    protected KGShareMainActivity activity;
    protected Context context;
    protected ShareDialog dialog;
    protected ShareItemAdapter2 shareAdapter;
    protected HashMap<String, Object> extras = new HashMap<String, Object>();
    /** Where the share was started from (the page that asked). */
    protected Initiator source;
    /** The web page that asked for the share, when one did: it may take a channel itself. */
    protected WebViewBridge shareTarget;
    /** The in-app friend share's group mode, chosen friends and typed text; each friend share takes them once. */
    protected boolean loadingShown;
    protected ArrayList<Long> songIds;
    protected String shareKey;
    private boolean shared;

    public ShareBase() {
    }

    /** Opens the share panel from context for the page initiator names. */
    public void share(Context context, Initiator initiator) {
        show(context, initiator, null, -1);
    }

    /** Opens the host activity for this share with the extras of intent, not for a result. */
    public void show(Context context, Initiator initiator, Intent intent) {
        show(context, initiator, intent, -1);
    }

    /**
     * Opens the host activity for this share; extras of intent go to it, and requestCode >= 0
     * starts it for a result when context is an activity.
     */
    public void show(Context context, Initiator initiator, Intent intent, int requestCode) {
        this.source = initiator;
        this.context = context;
        KGShareMainActivity.start(context, this, intent, requestCode);
    }

    /** The host activity took this share. */
    public void attachActivity(KGShareMainActivity shareMainActivity) {
        this.activity = shareMainActivity;
        this.context = shareMainActivity;
    }

    /** The host is created: the share prepares and its panel shows, unless shouldSkipShare. */
    public void onCreate(Bundle savedInstanceState) {
        onInitState(savedInstanceState);
        onPrepare();
        if (shouldSkipShare()) {
            return;
        }
        dialog = createDialog();
        if (dialog == null) {
            return;
        }
        dialog.setTitle(getTitle());
        View footer = createFooterView();
        View content = createLayout();
        if (footer != null) {
            android.widget.LinearLayout column = new android.widget.LinearLayout(activity);
            column.setOrientation(android.widget.LinearLayout.VERTICAL);
            column.addView(content);
            column.addView(footer);
            content = column;
        }
        dialog.setShareContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                ShareBase.this.onDismiss(d);
            }
        });
        dialog.show();
        onShow();
    }

    protected void onPrepare() {
    }

    /** The panel has just shown. */
    public void onShow() {
    }

    /** The panel closed: without a share sent, the share and its host end. */
    public void onDismiss(DialogInterface dialog) {
        if (!shared) {
            onClose();
        }
    }

    /** The panel closed without a share sent: the host ends. True when handled. */
    public boolean onClose() {
        finish();
        return true;
    }

    /** A channel was tapped, before anything is sent: true takes the tap, and nothing is shared. */
    public boolean interceptItemClick(ShareItem item) {
        return false;
    }

    /** The chosen channel is confirmed (see onChannelSelected): false stops the share. */
    public boolean onConfirmClick(ShareItem item) {
        return true;
    }

    /** Hides the share's own title above the channels; the panel shows none of its own here. */
    protected void hideTitle() {
    }

    /** The host is created (again, with the state it saved): the share restores what it keeps. */
    public void onInitState(Bundle instanceState) {
    }

    /** True when the share sends itself at once, without the panel. */
    public boolean shouldSkipShare() {
        return false;
    }

    protected ShareDialog createDialog() {
        return new ShareDialog(activity);
    }

    /** The panel's content: the channel grid. */
    protected View createContentView() {
        RecyclerView grid = new RecyclerView(activity);
        List<ShareItem> items = createShareItems();
        grid.setLayoutManager(new GridLayoutManager(activity, Math.max(1, Math.min(5, items.size()))));
        shareAdapter = new ShareItemAdapter2(activity, items, new ShareItemAdapter2.OnGridItemClickListener() {
            @Override
            public void onItemClick(int index) {
                ShareItem item = shareAdapter.getItem(index);
                if (item != null) {
                    onShareItemClick(item);
                }
            }
        });
        grid.setAdapter(shareAdapter);
        return grid;
    }

    /** The panel's whole content; the channel grid unless a share lays out more around it. */
    protected View createLayout() {
        return createContentView();
    }

    /** A view under the content; null for none. */
    protected View createFooterView() {
        return null;
    }

    /** A channel was tapped in the panel: true when the share went out (the panel then closes). */
    protected boolean onShareItemClick(ShareItem item) {
        if (interceptItemClick(item)) {
            return false;
        }
        boolean sent = handleChannelClick(item);
        if (sent) {
            onShareDone(null);
        }
        return sent;
    }

    /**
     * Handles a tap on a channel: without a network it stops there (see checkNetworkBeforeShare),
     * else the share is readied for the channel and sent. True when it went out.
     */
    protected boolean handleChannelClick(ShareItem item) {
        if (checkNetworkBeforeShare(item)) {
            return false;
        }
        onPrepareShare(item.getType());
        return performShare(item);
    }

    /** True (with a toast) when there is no network to share over, which stops the share. */
    public boolean checkNetworkBeforeShare(ShareItem item) {
        Context c = activity != null ? activity : context;
        if (!com.zaltatro.common.utils.NetworkUtils.isNetworkAvailable(c)) {
            com.zaltatro.common.utils.ToastUtils.show(c, "网络不可用，请检查网络后重试");
            return true;
        }
        return false;
    }

    /** Readies the share for the channel of the given type before it is sent. */
    protected void onPrepareShare(int channel) {
        applyShareType(channel);
    }

    /** The channel type (TYPE_WECHAT ...) the host shares to. */
    protected void applyShareType(int shareType) {
        if (activity != null) {
            activity.shareType = shareType;
        }
    }

    /** The share went out (data: what the channel answered, if anything): the panel closes. */
    public void onShareDone(Bundle data) {
        shared = true;
        dismissDialog();
    }

    /** Closes the panel that previews the share. */
    protected void dismissPreview() {
        dismissDialog();
    }

    protected String getTitle() {
        return getResources().getString(R.string.share_panel_title);
    }

    /** The channels the panel lists. */
    protected List<ShareItem> createShareItems() {
        return buildShareChannels();
    }

    /** The channels a share offers; the usual ones unless it offers others. */
    protected List<ShareItem> buildShareChannels() {
        return getShareItems();
    }

    /** The usual channels: WeChat, Moments, QQ, Qzone, Weibo and the system share sheet. */
    protected List<ShareItem> getShareItems() {
        Resources res = getResources();
        List<ShareItem> items = new ArrayList<ShareItem>(6);
        items.add(new ShareItem(R.drawable.ko, res.getString(R.string.share_panel_wechat), TYPE_WECHAT));
        items.add(new ShareItem(R.drawable.kf, res.getString(R.string.share_panel_moments), TYPE_MOMENTS));
        items.add(new ShareItem(R.drawable.kl, res.getString(R.string.share_panel_qq), TYPE_QQ));
        items.add(new ShareItem(R.drawable.km, res.getString(R.string.share_panel_qzone), TYPE_QZONE));
        items.add(new ShareItem(R.drawable.kn, res.getString(R.string.share_panel_weibo), TYPE_WEIBO));
        items.add(new ShareItem(R.drawable.share_panel_other, res.getString(R.string.share_panel_other), TYPE_OTHER));
        return items;
    }

    /** The model of the share that a channel helper keeps, where one does. */
    protected ShareModel getShareModel() {
        return null;
    }

    /**
     * Sends item's channel: onChannelSelected first (false stops), then the channel's method.
     */
    protected boolean performShare(ShareItem item) {
        if (!onChannelSelected(item)) {
            return false;
        }
        apmThirdPartyStartStat(item);
        boolean result;
        switch (item.getType()) {
            case TYPE_WECHAT:
                result = checkBeforeShare(item);
                break;
            case TYPE_MOMENTS:
                result = checkShare(item);
                break;
            case TYPE_QQ:
                result = shareToQq(item);
                break;
            case TYPE_QZONE:
                result = shareToQzone(item);
                break;
            case TYPE_WEIBO:
                result = shareToWeibo(item);
                break;
            case TYPE_FRIEND:
                result = shareToKugouFriend(item);
                break;
            case TYPE_COPY_LINK:
                result = shareByLink(item);
                break;
            case TYPE_DYNAMIC:
                result = shareToDynamic(item);
                break;
            default:
                result = shareToOther(item);
                break;
        }
        if (result) {
            item.shareParams.shared = true;
        }
        return result;
    }

    /** A channel was chosen; subclasses may switch content for it. False stops the share. */
    public boolean onChannelSelected(ShareItem item) {
        return onConfirmClick(item);
    }

    /** Sends to a WeChat friend. */
    public boolean checkBeforeShare(ShareItem item) {
        return true;
    }

    /** Sends to WeChat Moments. */
    public boolean checkShare(ShareItem item) {
        return true;
    }

    public boolean shareToQq(ShareItem item) {
        return true;
    }

    public boolean shareToQzone(ShareItem item) {
        return true;
    }

    public boolean shareToWeibo(ShareItem item) {
        return true;
    }

    public boolean shareToOther(ShareItem item) {
        return true;
    }

    public boolean shareToKugouFriend(ShareItem item) {
        return true;
    }

    public boolean copyLink(ShareItem item) {
        return true;
    }

    /** Sends the share's link (the copy-link channel); as copyLink unless a share sends its link otherwise. */
    public boolean shareByLink(ShareItem item) {
        return copyLink(item);
    }

    /** Posts the share to the user's dynamic (TYPE_DYNAMIC). */
    public boolean shareToDynamic(ShareItem item) {
        return openDynamicPost(item);
    }

    /** Opens the page that posts a dynamic with the shared content; none here. */
    public boolean openDynamicPost(ShareItem item) {
        return false;
    }

    /** Sends to Weibo through its client (Sina); as shareToWeibo unless a share sends it otherwise. */
    public boolean shareToSina(ShareItem item) {
        return shareToWeibo(item);
    }

    /** The user left the panel without sharing. */
    public boolean onCancel(ShareItem item) {
        return false;
    }

    public void apmThirdPartyStartStat(ShareItem clickedItem) {
    }

    public void apmThirdPartySuccessStat(ShareItem clickedItem) {
    }

    /** A result for the host activity (QQ, Weibo and friend pickers answer here). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The Weibo client answered through the host's new intent. */
    protected void onShareSinaCallBack(Intent intent, WbShareCallback baseResp) {
    }

    /** The Weibo helper that takes the Weibo client's answers for this share; null when it sends none there. */
    protected WbShareCallback createWeiboHelper() {
        return null;
    }

    /** The host received a new intent: the Weibo client's answer, handed to the share's Weibo helper. */
    public void onNewIntent(Intent intent) {
        WbShareCallback helper = createWeiboHelper();
        if (helper != null) {
            new WbShareHandler(activity).doResultIntent(intent, helper);
        }
        onShareSinaCallBack(intent, helper);
    }

    public void onShareFinished() {
    }

    /** The host came to the front (back from a channel's app). */
    public void onResume() {
    }

    /** The host left the front (a channel's app opened). */
    public void onPause() {
    }

    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Closes the panel. */
    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Closes the panel, for the listeners of its dialogs. */
    public void dismissShareDialog() {
        dismissDialog();
    }

    public Context getContext() {
        return context;
    }

    public KGShareMainActivity getActivity() {
        return activity;
    }

    public Activity getHostActivity() {
        return activity;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /** Ends the share and its host activity. */
    public void finish() {
        onShareFinished();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
