/*
 * Builds a share panel for a game with WeChat and QQ channels. It reports each outcome to a
 * GameShareListener and then reopens a target activity by class name. createLayout inflates the
 * panel, fills in the game name and icon, and for logged-in users adds a generated bitmap as the
 * first list item; createDialog restyles the dialog from the base. A click must pass the network
 * and online checks in onShareItemClick; QQ items then go to EmptyShareActivity and the others go
 * to the base handling. canShare, shareToQq and shareToQzone send the content for their channel
 * and then defer to the base, while results come back through shareCallback or onActivityResult.
 */
package com.zaltatro.framework.share.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.main.process.contact.MiniAppShareHelper;
import com.zaltatro.android.app.miniapp.main.process.contact.net.KuKeyEntity;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.wxapi.WXEntryActivity;
import com.zaltatro.android.share.ShareMoreDialog;
import com.zaltatro.android.share.countersign.entity.GameShareInfo;
import com.zaltatro.android.share.countersign.helper.PicGenerator;
import com.zaltatro.android.userCenter.ShareFriendListActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.share.model.QQInstallChecker;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.share.ui.ShareItemAdapter2;
import com.zaltatro.common.dialog8.playlist.ShareDialog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.miniapp.EmptyShareActivity;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareCallback;
import com.zaltatro.framework.share.qq.ShareToQQ;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 分享处理
 *
 */
public class GameShareDialog extends ShareDelegate<GameShareInfo> {

    /**
     * Set in createLayout to the channel panel inside the inflated view; the game name and icon
     * views are looked up beneath it.
     */
    private View channelPanel;//分享面板
    /**
     * Started by launchTargetActivity after every share outcome reported through shareCallback.
     */
    private String targetActivityName;//分享结束后拉起的目标activity
    /**
     * Gets the outcome calls, so it must be non-null by the time any share can complete.
     */
    private GameShareListener resultListener;
    /**
     * Produces the bitmap that loadGameIcon inserts as the first item of the channel list.
     */
    private PicGenerator countersignPresenter;

    public GameShareDialog(GameShareInfo shareData, String targetActivityName, GameShareListener resultListener) {
        super(shareData);
        // Each construction replaces the static instanceRef, so getInstance returns the most
        // recently built dialog, held weakly so the reference alone does not keep it alive.
        this.instanceRef = new WeakReference<GameShareDialog>(this);
        this.targetActivityName = targetActivityName;
        this.resultListener = resultListener;
        this.countersignPresenter = new PicGenerator();
    }

    private void launchTargetActivity() {
        Intent intent = new Intent();
        Context context = MiniAppShareHelper.getContext();
        // setClassName resolves targetActivityName inside the package of the helper's context, so
        // the name must be a full class name from that package.
        intent.setClassName(context, targetActivityName);
        // The flag lets startActivity work even when this context is not an Activity, which
        // Android otherwise rejects.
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

    @Override
    protected View inflateCurrentSongView() {
        View view = LayoutInflater.from(activity).inflate(com.zaltatro.common.R.layout.share_game_layout, null);
        final RecyclerView list = (RecyclerView) view.findViewById(com.zaltatro.android.remix.R.id.dh8);
        list.setLayoutManager(createLayoutManager(list));
        // Grid clicks pass the position to onShareItemSelected, while the extra item always opens
        // ShareMoreDialog whatever its position.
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
        list.setAdapter(shareAdapter);
        return view;
    }

    @Override
    protected List<ShareItem> createShareItems() {
        // The third argument is the type that onShareItemClick switches on, so 3 and 4 here are
        // the QQ items that get routed to EmptyShareActivity.
        List<ShareItem> shareItems = new ArrayList<>(6);
        shareItems.add(new ShareItem(com.zaltatro.android.remix.R.drawable.ko, "微信好友", 1));
        shareItems.add(new ShareItem(com.zaltatro.android.remix.R.drawable.kf, "微信朋友圈", 0));
        shareItems.add(new ShareItem(com.zaltatro.android.remix.R.drawable.kl, "QQ好友", 3));
        shareItems.add(new ShareItem(com.zaltatro.android.remix.R.drawable.km, "QQ空间", 4));
        return shareItems;
    }

    @Override
    public boolean checkNetworkBeforeShare(ShareItem shareItem) {
        // When connected, the base decides; when not, a toast is shown and the progress dialog
        // dismissed before returning true.
        if (NetworkUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            return super.checkNetworkBeforeShare(shareItem);
        } else {
            ToastUtils.showResToast(KGCommonApplication.getContext(), com.zaltatro.android.remix.R.string.b2p);
            activity.dismissProgressDialog();
        }
        return true;
    }

    @Override
    protected boolean canShare(ShareItem shareItem, final boolean fromAdd) {
        // If the entity is null or its URI has an empty path, nothing extra is sent and only the
        // base canShare runs.
        KuKeyEntity kuKeyEntity = MiniAppShareHelper.requestKuKey(shareData.getGameId());
        if (kuKeyEntity != null) {
            Uri uri = Uri.parse(kuKeyEntity.getData());
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // Every slash is stripped from the path, so a data URI whose path is /ab/cd/ puts
                // abcd between the brackets of the invitation text.
                final String str = String.format("[嘿哈]快来加入我：\n复制本消息「%s」后打开声海app，就能上车和我一起打游戏。\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n点击打开声海：\nhttp://a.app.qq.com/o/simple.jsp?pkgname=com.kugou.android", path.replaceAll("/", ""));
                // Success is reported here, before EmptyShareActivity is even started, not after a
                // share result comes back.
                notifySuccess();
                if (!TextUtils.isEmpty(str)) {
                    // The start is posted to the main thread; fromAdd travels as
                    // ku_key_share_is_friend, and any exception from starting the activity is
                    // dropped so canShare still reaches the base.
                    AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                        @Override
                        public void call() {
                            try {
                                Intent intent = new Intent(getContext(), EmptyShareActivity.class);
                                intent.putExtra("ku_key_share", str);
                                intent.putExtra("ku_key_share_is_friend", fromAdd);
                                getContext().startActivity(intent);
                            } catch (Exception e) {

                            }
                        }
                    });

                }
            }
        }
        return super.canShare(shareItem, fromAdd);
    }

    @Override
    public boolean shareToQq(ShareItem shareItem) {
        // shareCallback is attached before sending, so the QQ result reaches the listener and then
        // reopens the target activity.
        final ShareToQQ wxScene = getQqCallback();
        wxScene.setCallback(shareCallback);
        wxScene.shareCustomContent(buildShareContent());
        return super.shareToQq(shareItem);
    }

    @Override
    public boolean shareToQzone(ShareItem shareItem) {
        // Without QQ installed nothing is sent and message 4 goes to the handler; the base
        // shareToQzone runs either way.
        if (QQInstallChecker.isQQInstalled(activity)) {
            final QQShareSender shareSender = getExtraCallback();
            shareSender.setCallback(shareCallback);
            shareSender.shareCustomContent(buildShareContent());
        } else {
            getHandler().sendEmptyMessage(4);
        }
        return super.shareToQzone(shareItem);
    }

    /**
     * Copies title, description, target URL and icon URL from shareData into fresh content for
     * each QQ send.
     */
    private ShareCustomContent buildShareContent() {
        ShareCustomContent shareContent = new ShareCustomContent();
        shareContent.setTitle(shareData.getTitle());
        shareContent.setDescription(shareData.getDescription());
        shareContent.setTargetUrl(shareData.getTargetUrl());
        shareContent.setImageUrl(shareData.getIconUrl());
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

        boolean handled;
        switch (shareItem.getType()) {
            case 8://分享给好友列表
                // Opens the friend picker with the game info under request code 10;
                // onActivityResult turns its answer into a listener call and dismisses the dialog.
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
                // Types 3 and 4 are not shared here: the item is passed under minigame_relaunch to
                // EmptyShareActivity, and both branches report the click as handled.
                if (QQInstallChecker.isQQInstalled(getContext())) {
                    Intent shareIntent = new Intent(getContext(), EmptyShareActivity.class);
                    shareIntent.putExtra("minigame_relaunch", shareItem);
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

    /**
     * Returns null before any instance is constructed, and the referent may be gone once the
     * dialog is collected.
     */
    public static WeakReference<GameShareDialog> getInstance() {
        return instanceRef;
    }

    private static WeakReference<GameShareDialog> instanceRef;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10, the friend picker, is handled; RESULT_OK (-1) counts as success
        // and any other code, cancel included, as auth denied.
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

    private WXEntryActivity.ShareResultListener wxCallback = new WXEntryActivity.ShareResultListener() {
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
        // Stores the base dialog in the dialog field, which loadGameIcon checks before adding its
        // bitmap.
        dialog = super.createDialog();
        dialog.findViewById(com.zaltatro.android.remix.R.id.yt).setVisibility(View.GONE);
        dialog.findViewById(com.zaltatro.android.remix.R.id.dxa).setVisibility(View.GONE);
        dialog.setDialogBackground(false, com.zaltatro.android.remix.R.drawable.skin_dialog_bg);
        dialog.getBodyView().findViewById(com.zaltatro.android.remix.R.id.b63).setBackgroundColor(this.getResources().getColor(com.zaltatro.android.remix.R.color.skin_line));
        // Keeps the soft keyboard hidden and stops it from resizing or panning the window.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Opaque black in ARGB.
        dialog.getTitleView().setTextColor(0xff000000);
        return dialog;
    }

    @Override
    protected View createLayout() {
        View panel = inflateCurrentSongView();
        channelPanel = panel.findViewById(com.zaltatro.common.R.id.comm_share_channel_panel_layout);
        ImageView sdvGameIcon = (ImageView) channelPanel.findViewById(com.zaltatro.common.R.id.kg_dialog_invite_game_icon);
        TextView gameName = (TextView) channelPanel.findViewById(com.zaltatro.common.R.id.kg_dialog_invite_game_name);
        gameName.setText(shareData.getGameName());
        // Glide shows the placeholder until the icon URL has loaded into the image view.
        com.bumptech.glide.Glide.with(sdvGameIcon.getContext()).load(shareData.getIconUrl())
                .placeholder(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center).into(sdvGameIcon);
        // The generated bitmap is requested only for logged-in users.
        if (UserPrefs.isLoggedIn()) {
            loadGameIcon();
        }
        return panel;
    }

    private void loadGameIcon() {
        // The result is observed on the main thread because applyBitmap changes the adapter.
        countersignPresenter.generate().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object bitmap) {
                applyBitmap((Bitmap) bitmap);

            }

            public void applyBitmap(Bitmap bitmap) {
                // A bitmap that arrives after the dialog is dismissed, or a null one, is dropped;
                // otherwise it becomes item 0 of the channel list.
                if (dialog != null && dialog.isShowing() && bitmap != null) {
                    shareAdapter.insertFriendItem(0, bitmap);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    public interface GameShareListener {
        void onSuccess();

        void onAuthDenied();

        void onCancel();
    }
}
