/*
 * Shows a share panel for a mini program with WeChat, QQ, Qzone and Sina Weibo channels, plus a
 * card share row when opened from the client. It reports each outcome to a MiniAppShareListener
 * and then reopens the target activity by class name. Every click that passes the network and
 * online checks is logged to statistics and announced to the target with sendShareAction, and
 * dismissal announces again with a different code. The canShare, shareToQq, shareToQzone and
 * shareToWeibo overrides send an image when the data has a desc and rich content otherwise, then
 * defer to the base. Results come through the QQ shareCallback, the WeChat listener set in
 * canShare, or onActivityResult for the friend picker.
 */
package com.zaltatro.framework.share.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.process.contact.MiniAppShareHelper;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.wxapi.WXEntryActivity;
import com.zaltatro.android.share.ShareMoreDialog;
import com.zaltatro.android.share.countersign.entity.MiniAppShareInfo;
import com.zaltatro.android.share.countersign.helper.PicGenerator;
import com.zaltatro.android.userCenter.ShareFriendListActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.playlist.ShareDialog;
import com.zaltatro.common.share.model.QQInstallChecker;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.share.ui.ShareItemAdapter2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.miniapp.EmptyShareActivity;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareCallback;
import com.zaltatro.framework.share.qq.ShareToQQ;
import com.sina.weibo.sdk.WbSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享处理
 *
 */
public class MiniAppShareDialog extends ShareDelegate<MiniAppShareInfo> {
    private View channelPanel;//分享面板
    private String targetActivityName;//分享结束后拉起的目标activity
    /**
     * Gets the outcome calls, so it must be non-null by the time any share can complete.
     */
    private MiniAppShareListener resultListener;
    private PicGenerator countersignPresenter;
    /**
     * Compared with from_client in inflateCurrentSongView; only that value shows the card share
     * row.
     */
    private String shareFrom;
    /**
     * Reported as ivar1 with every click statistic.
     */
    private String sourceId;


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Sends action 1 for the target activity on every dismissal, before the base handles it;
        // item clicks send 0 instead.
        MiniAppUtil.sendShareAction(targetActivityName, 1);
        super.onDismiss(dialog);
    }

    public MiniAppShareDialog(MiniAppShareInfo shareData, String targetActivityName, String sourceId, String shareFrom, MiniAppShareListener resultListener) {
        super(shareData);
        // Each construction replaces the static instanceRef, so getInstance returns the most
        // recently built dialog, held weakly so the reference alone does not keep it alive.
        this.instanceRef = new WeakReference<MiniAppShareDialog>(this);
        this.targetActivityName = targetActivityName;
        this.sourceId = sourceId;
        this.shareFrom = shareFrom;
        this.resultListener = resultListener;
        this.countersignPresenter = new PicGenerator();
    }

    private void launchTargetActivity() {
        Intent intent = new Intent();
        Context context = MiniAppShareHelper.getContext();
        intent.setClassName(context, targetActivityName);
        // The flag lets startActivity work even when the helper's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void notifyAuthDenied() {
        this.resultListener.onAuthDenied();
    }

    private void notifySuccess() {
        this.resultListener.onSuccess();
    }

    private void notifyCancel() {
        this.resultListener.onCancel();
    }

    /**
     * Built only when shareFrom is from_client; otherwise it stays null and the card row is
     * hidden.
     */
    private ShareItemAdapter2 cardAdapter;//卡片分享adapter

    @Override
    protected View inflateCurrentSongView() {
        View view = LayoutInflater.from(activity).inflate(com.zaltatro.common.R.layout.share_mini_app_layout, null);
        final RecyclerView list = (RecyclerView) view.findViewById(com.zaltatro.android.remix.R.id.dh8);
        // Second list that holds the card share item; it and the divider line are shown or hidden
        // together.
        final RecyclerView cardList = (RecyclerView) view.findViewById(com.zaltatro.common.R.id.share_bottom_grid_id);
        final View line = view.findViewById(com.zaltatro.common.R.id.mini_app_share_line);
        list.setLayoutManager(createLayoutManager(list));
        cardList.setLayoutManager(createLayoutManager(cardList));
        shareAdapter = new ShareItemAdapter2(activity, createShareItems(), new ShareItemAdapter2.OnGridItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onShareItemSelected(position);
            }
        });
        shareAdapter.setExtraItemClickListener(new ShareItemAdapter2.OnExtraItemClickListener() {
            @Override
            public void onExtraItemClick(int position) {
                new ShareMoreDialog(activity).show();
            }
        });
        // Icons are 43dp and labels size 11 in both lists.
        shareAdapter.setIconSize(DisplayUtils.dpToPx(43f));
        shareAdapter.setTextSize(11);
        shareAdapter.setItemSpacing(0xff000000);

        // Only the exact string from_client shows the card row; null or any other source hides the
        // list and the line.
        boolean fromClient = "from_client".equals(shareFrom);
        if (fromClient) {
            cardList.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            List<ShareItem> shareItems = new ArrayList<>();
            ShareItem cardItem = new ShareItem(com.zaltatro.common.R.drawable.comm_share_logo_card, "卡片分享", 11);
            shareItems.add(cardItem);
            // The card item has type 11 and its clicks go to shareAt with cardAdapter, not to
            // onShareItemSelected, so positions index the card list rather than the main one.
            cardAdapter = new ShareItemAdapter2(activity, shareItems, new ShareItemAdapter2.OnGridItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    shareAt(position, cardAdapter);
                }
            });
            cardAdapter.setIconSize(DisplayUtils.dpToPx(43f));
            cardAdapter.setTextSize(11);
            cardAdapter.setItemSpacing(0xff000000);
            cardList.setAdapter(cardAdapter);
        } else {
            cardList.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        list.setAdapter(shareAdapter);
        return view;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(RecyclerView recyclerView) {
        // Both lists scroll horizontally, left to right.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        // A null view still gets a layout manager, but no decoration and no layout params.
        if (recyclerView != null) {
            recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.left = DisplayUtils.dip2px(getContext(), 0f);
                    outRect.right = DisplayUtils.dip2px(getContext(), 0f);
                }
            });
            // The cast requires the list's parent to be a LinearLayout; each list is fixed at 85dp
            // high with a 5dp left margin.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.leftMargin = DisplayUtils.dip2px(recyclerView.getContext(), 5f);
            lp.bottomMargin = DisplayUtils.dip2px(recyclerView.getContext(), 0f);
            lp.height = DisplayUtils.dip2px(recyclerView.getContext(), 85f);
            recyclerView.setLayoutParams(lp);
        }
        return layoutManager;
    }

    @Override
    protected List<ShareItem> createShareItems() {
        // The same four channels as the game dialog plus Sina Weibo as type 5.
        List<ShareItem> shareItems = new ArrayList<>(6);
        shareItems.add(new ShareItem(com.zaltatro.android.remix.R.drawable.ko, "微信好友", 1));
        shareItems.add(new ShareItem(com.zaltatro.android.remix.R.drawable.kf, "微信朋友圈", 0));
        shareItems.add(new ShareItem(com.zaltatro.android.remix.R.drawable.kl, "QQ好友", 3));
        shareItems.add(new ShareItem(com.zaltatro.android.remix.R.drawable.km, "QQ空间", 4));
        shareItems.add(new ShareItem(com.zaltatro.android.remix.R.drawable.kn, "新浪微博", 5));
        return shareItems;
    }

    @Override
    public boolean checkNetworkBeforeShare(ShareItem shareItem) {
        if (NetworkUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            return super.checkNetworkBeforeShare(shareItem);
        } else {
            ToastUtils.showResToast(KGCommonApplication.getContext(), com.zaltatro.android.remix.R.string.b2p);
            activity.dismissProgressDialog();
        }
        return true;
    }

    @Override
    protected boolean canShare(ShareItem shareItem, boolean fromAdd) {
        // 是否是微信朋友圈
        boolean timeLine = !fromAdd;
        // Registers mWxShareListener with WXEntryActivity before sending, so the WeChat result is
        // reported to this dialog's listener.
        WXEntryActivity.setShareListener(mWxShareListener);
        // A non-empty desc is shared as an image with a title; otherwise a mini program card is
        // built from title, image URL, path and user name. fromAdd false means timeline, so
        // fromAdd true sends to a single chat.
        if (!TextUtils.isEmpty(shareData.getDesc())) {
            getWxApi().shareImageWithTitle(shareData.getDesc(), activity, null,
                    null, !fromAdd);
        } else {
            getWxApi().shareMiniProgram(activity, timeLine,
                    shareData.getTitle(), shareData.getImageUrl(), shareData.getPath(), shareData.getUserName());
        }
        return super.canShare(shareItem, fromAdd);
    }

    @Override
    public boolean shareToQq(ShareItem shareItem) {
        final ShareToQQ wxScene = getQqCallback();
        wxScene.setCallback(shareCallback);
        // A non-empty desc is sent as an image; otherwise the content from buildShareContent is
        // sent.
        if (!TextUtils.isEmpty(shareData.getDesc())) {
            wxScene.shareImage(shareData.getDesc());
        } else {
            wxScene.shareCustomContent(buildShareContent());
        }
        return super.shareToQq(shareItem);
    }

    @Override
    public boolean shareToQzone(ShareItem shareItem) {
        // Applies the same desc rule as shareToQq, but only when QQ is installed; otherwise
        // message 4 goes to the handler, and the base shareToQzone runs in both cases.
        if (QQInstallChecker.isQQInstalled(activity)) {
            final QQShareSender shareSender = getExtraCallback();
            shareSender.setCallback(shareCallback);
            if (!TextUtils.isEmpty(shareData.getDesc())) {
                shareSender.shareImage(null, shareData.getDesc());
            } else {
                shareSender.shareCustomContent(buildShareContent());
            }
        } else {
            getHandler().sendEmptyMessage(4);
        }
        return super.shareToQzone(shareItem);
    }

    @Override
    public boolean shareToWeibo(ShareItem shareItem) {
        // No share data returns false at once and skips the base shareToWeibo.
        if (shareData == null) {
            return false;
        }
        ShareCustomContent shareContent = buildShareContent();
        // When shareTarget exists, resultHandled is set and the Weibo SDK reports multi-image
        // support, the page's multiCallBack('weibo') script is run and the dialog is closed
        // instead of sending from here.
        if (shareTarget != null && resultHandled && WbSdk.supportMultiImage(activity)) {
            shareTarget.loadUrl("javascript:multiCallBack('weibo')");
            dialog.dismiss();
        } else {
            if (!TextUtils.isEmpty(shareData.getDesc())) {
                // The caption joins description and target URL with one space; for example, d and
                // u give d u.
                getWeiboCallback().shareImage(shareData.getDesc(), shareContent.getDescription() + " " + shareContent.getTargetUrl());
            } else {
                getWeiboCallback().shareContent(getActivity(), shareContent.getTitle(), shareContent.getDescription(),
                        shareContent.getImageUrl(), shareContent.getTargetUrl());
            }
        }
        return super.shareToWeibo(shareItem);
    }

    @Override
    public boolean onChannelSelected(ShareItem newItem) {
        // Each channel selection sends message 130016 addressed to targetActivityName and claims
        // the event by returning true.
        MiniAppProcessManager.getInstance().sendKMAMessage(targetActivityName, MessageBuilder.create(130016).build());
        return true;
    }

    private ShareCustomContent buildShareContent() {
        // This content is sent by the QQ, Qzone and Weibo paths when desc is empty; the mapping is
        // title as title, image URL as description, user name as target URL and path as image URL.
        ShareCustomContent shareContent = new ShareCustomContent();
        shareContent.setTitle(shareData.getTitle());
        shareContent.setDescription(shareData.getImageUrl());
        shareContent.setTargetUrl(shareData.getUserName());
        shareContent.setImageUrl(shareData.getPath());
        return shareContent;
    }

    @Override
    protected boolean onShareItemClick(ShareItem shareItem) {
        // Both guards return true without sharing, first when the network is unusable and then
        // when the app is in offline mode.
        if (!DisplayUtils.isNetworkUsable(getContext())) {
            ToastUtils.showResToast(getContext(), com.zaltatro.android.remix.R.string.c2a);
            return true;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineModeTip(getContext());
            return true;
        }
        String partUrl = "";
        // Maps the item type to its channel label for statistics; an unlisted type such as 8 keeps
        // the empty string.
        switch (shareItem.getType()) {
            case 1:
                partUrl = "微信好友";
                break;
            case 0:
                partUrl = "微信朋友圈";
                break;
            case 3:
                partUrl = "QQ好友";
                break;
            case 4:
                partUrl = "QQ空间";
                break;
            case 5:
                partUrl = "新浪微博";
                break;
            case 11:
                partUrl = "卡片分享";
                break;
        }
        // Logs the click with the label as svar1 and sourceId as ivar1, then sends action 0,
        // before the routing below, so QQ items and the friend picker are counted as well.
        HashMap<String, Object> map = new HashMap<>();
        map.put("svar1", partUrl);
        map.put("ivar1", sourceId);
        MiniAppUtil.reportStatistics(new StatisticsKeys(15611, "小程序-分享", "点击", "分享"), map);
        MiniAppUtil.sendShareAction(targetActivityName, 0);
        boolean handled;
        switch (shareItem.getType()) {
            case 8://分享给好友列表
                // Opens the friend picker under request code 10; onActivityResult turns its answer
                // into a listener call and dismisses the dialog.
                Intent intent = new Intent(getContext(), ShareFriendListActivity.class);
                intent.putExtra("inActivity", true);
                intent.putExtra("multiMode", false);
                intent.putExtra("inputContent", false);
                intent.putExtra("shareType", 5);
                intent.putExtra("shareGameInfo", shareData);
                activity.startActivityForResult(intent, 10);
                handled = false;
                break;
            case 3:
            case 4:
                // Types 3 and 4 go to EmptyShareActivity under miniapp_relaunch, and both branches
                // report the click as handled.
                if (QQInstallChecker.isQQInstalled(getContext())) {
                    Intent shareIntent = new Intent(getContext(), EmptyShareActivity.class);
                    shareIntent.putExtra("miniapp_relaunch", shareItem);
                    startActivity(shareIntent);
                    handled = true;
                } else {
                    ToastUtils.showToast(KGCommonApplication.getContext(), "请安装QQ客户端");
                    handled = true;
                }
                break;
            default:
                // A fresh ShareRequest on this dialog's activity replaces any one left by
                // shareFromActivity before the base handles the click.
                shareHelper = new ShareRequest(getActivity());
                handled = super.onShareItemClick(shareItem);
                break;
        }
        return handled;
    }

    /**
     * Runs the base click handling with a ShareRequest bound to the given activity instead of this
     * dialog's own.
     */
    public void shareFromActivity(Activity qqActivity, ShareItem shareItem) {
        shareHelper = new ShareRequest(qqActivity);
        super.onShareItemClick(shareItem);
    }

    public static WeakReference<MiniAppShareDialog> getInstance() {
        return instanceRef;
    }

    private static WeakReference<MiniAppShareDialog> instanceRef;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is handled; RESULT_OK (-1) counts as success and any other code,
        // cancel included, as auth denied.
        if (10 == requestCode) {
            if (resultCode == -1) {
                notifySuccess();
            } else {
                notifyAuthDenied();
            }
            dismissDialog();
        }
    }

    /**
     * Each outcome first notifies the listener and then starts the target activity, so that
     * activity is reopened on success, denial and cancel alike.
     */
    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onSuccess() {
            notifySuccess();
            launchTargetActivity();
        }

        @Override
        public void onAuthDenied() {
            notifyAuthDenied();
            launchTargetActivity();
        }

        @Override
        public void onCancel() {
            notifyCancel();
            launchTargetActivity();
        }
    };

    /**
     * Installed on WXEntryActivity by canShare; any result other than the three listed gets no
     * listener call and no relaunch.
     */
    private WXEntryActivity.ShareResultListener mWxShareListener = new WXEntryActivity.ShareResultListener() {
        @Override
        public void onShareResult(int result) {
            // 微信返回码：-4 拒绝授权，-2 用户取消，0 成功
            switch (result) {
                case -4:
                    notifyAuthDenied();
                    launchTargetActivity();
                    break;
                case 0:
                    ToastUtils.showSuccessToast(KGCommonApplication.getContext(), "分享成功");
                    notifySuccess();
                    launchTargetActivity();
                    break;
                case -2:
                    notifyCancel();
                    launchTargetActivity();
                    break;
            }
        }
    };

    @Override
    protected ShareDialog createDialog() {
        // Stores the base dialog in the dialog field that shareToWeibo later dismisses.
        dialog = super.createDialog();
        dialog.findViewById(com.zaltatro.android.remix.R.id.yt).setVisibility(View.GONE);
        dialog.findViewById(com.zaltatro.android.remix.R.id.dxa).setVisibility(View.GONE);
        // Keeps the soft keyboard hidden and stops it from resizing or panning the window.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setDialogBackground(false, com.zaltatro.android.remix.R.drawable.b00);
        dialog.getBodyView().findViewById(com.zaltatro.android.remix.R.id.b63).setBackgroundColor(this.getResources().getColor(com.zaltatro.android.remix.R.color.skin_line));
        dialog.getTitleView().setTextColor(0xff000000);
        return dialog;
    }

    @Override
    protected View createLayout() {
        // Unlike the game dialog, no name, icon or generated bitmap is loaded into the panel here.
        View panel = inflateCurrentSongView();
        channelPanel = panel.findViewById(com.zaltatro.common.R.id.comm_share_channel_panel_layout);
        return panel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    public interface MiniAppShareListener {
        void onSuccess();

        void onAuthDenied();

        void onCancel();
    }
}
