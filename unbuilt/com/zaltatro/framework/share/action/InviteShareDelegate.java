/*
 * Builds a group invite panel as a grid of item types 8, 1 and 3. createContentView builds the
 * grid and, for logged-in users, puts a generated QR bitmap on the type-8 item if it arrives while
 * the dialog is showing. On selection, interceptShare passes type 8 to the invite listener; for
 * types 1 and 3 it fetches an invite link for groupId and adds a channel suffix, or shows the
 * error and closes. The QQ callback and the WeChat listener set in checkBeforeShare show their own
 * toasts and report invite success.
 */
package com.zaltatro.framework.share.action;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.wxapi.WXEntryActivity;
import com.zaltatro.android.share.countersign.helper.PicGenerator;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.share.ui.ShareItemAdapter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.qq.ShareCallback;
import com.zaltatro.framework.share.qq.ShareToQQ;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class InviteShareDelegate extends GridShareDelegate<ShareCustomContent> {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public static final class EmptyMembersCallback implements com.zaltatro.android.kuqun.kuqunMembers.MembersCallback {

    }

    private com.zaltatro.android.kuqun.kuqunMembers.MembersCallback.InviteListener membersCallback;

    /**
     * Each call changes the ShareToQQ held by the ShareRequest: its own success toast is turned
     * off and its callback is replaced by one that toasts the invite result and reports a success
     * event with the QQ friend label; failure shows nothing.
     */
    @Override
    public ShareToQQ getQqCallback() {
        ShareToQQ qq = super.getQqCallback();
        qq.setShowSuccessToast(false);
        qq.setCallback(new ShareCallback() {

            @Override
            public void onSuccess() {
                ToastUtils.showText(KGApplication.getContext(), "邀请成功");
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.KUQUN_INVITE_SUCCESS).setSvar1("QQ好友"));
            }

            @Override
            public void onCancel() {
                ToastUtils.showText(KGApplication.getContext(), "取消邀请");
            }

            @Override
            public void onFailure() {

            }
        });
        return qq;
    }

    protected InviteShareDelegate() {
        super(null);
    }

    /**
     * Rebuilds the list on every call and stores it in shareItems, which createContentView and the
     * QR callback read; types 8, 1 and 3 are the ones interceptShare switches on.
     */
    @Override
    protected List<ShareItem> createShareItems() {
        shareItems = new ArrayList<>(3);
        shareItems.add(new ShareItem(com.zaltatro.android.remix.R.drawable.kh, "酷狗好友", 8));
        shareItems.add(new ShareItem(com.zaltatro.android.remix.R.drawable.ko, "微信好友", 1));
        shareItems.add(new ShareItem(com.zaltatro.android.remix.R.drawable.kl, "QQ好友", 3));
        return shareItems;
    }

    /**
     * Keeps the created dialog in the dialog field, which the QR callback checks, and gives it a
     * fixed background that ignores the skin.
     */
    @Override
    protected com.zaltatro.common.dialog8.playlist.ShareDialog createDialog() {
        dialog = super.createDialog();
        dialog.disableSkin(com.zaltatro.common.R.drawable.comm_bottom_noskin_dialog_bg);
        return dialog;
    }

    private List<ShareItem> shareItems;
    private GridView gridView;

    /**
     * createShareItems must run before setNumColumns, because it assigns the shareItems list that
     * the column count comes from, which gives one row of three. The QR load starts last because
     * its callback writes through gridAdapter.
     */
    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(activity).inflate(com.zaltatro.android.remix.R.layout.hw, null);
        gridView = (GridView) view.findViewById(com.zaltatro.android.remix.R.id.dh8);
        gridAdapter = new ShareItemAdapter(activity, createShareItems(), new ShareItemAdapter.ShareItemClickListener() {
            @Override
            public void onItemClick(int index) {
                onGridItemClick(index);
            }
        });
        gridAdapter.setUseBitmap(true);
        gridAdapter.setUseSkinColor(false);
        gridView.setNumColumns(shareItems.size());
        gridView.setAdapter(gridAdapter);
        loadInviteQrCode();
        return view;
    }

    @Override
    protected View createTitleView() {
        // titleView is assigned by the inherited createTitleView, so the colour can only be set
        // after that call.
        final View view = super.createTitleView();
        titleView.setTextColor(activity.getResources().getColor(com.zaltatro.android.remix.R.color.skin_primary_text));
        return view;
    }

    @Override
    protected String getTitle() {
        // Falls back to a fixed invite heading whenever inviteTitle is null or empty.
        if (TextUtils.isEmpty(inviteTitle)) {
            return "邀请好友入团";
        } else {
            return inviteTitle;
        }
    }

    /**
     * Returns true only after an error has been shown and the dialog closed. Types 1 and 3 with a
     * usable link, type 8 and every other type return false. For example, a link "L" chosen for
     * type 1 becomes "L&chl=wechat".
     */
    @Override
    public boolean interceptShare(ShareItem mSelectedItem) {
        String code = "";
        switch (mSelectedItem.getType()) {
            case 3:
                code = "&chl=qq_client";
                break;
            case 1:
                code = "&chl=wechat";
                break;
            case 8://酷狗好友
                // Type 8 skips the link request and only notifies the invite listener when one is
                // set.
                if (membersCallback != null) {
                    membersCallback.onInvite();
                }
                return false;
            default:
                return false;
        }

        // The request result picks the message: null keeps the network error text; status 1 with
        // an empty link gives the empty-link text; any other status uses the server message when
        // it is non-empty. An empty errorMsg means success.
        com.zaltatro.android.kuqun.invite.InviteLinkRequest helper = new com.zaltatro.android.kuqun.invite.InviteLinkRequest(getHostContext());
        helper.setGroupId(groupId);
        com.zaltatro.android.kuqun.invite.InviteLinkResult parser = helper.request(0);
        String errorMsg = "网络错误，请稍后重试";
        if (parser != null) {
            if (parser.getStatus() == 1) {
                String link = parser.getInviteInfo().getLink();
                if (TextUtils.isEmpty(link)) {
                    errorMsg = "邀请链接为空";
                } else {
                    shareData.setLink(link + code);
                    if (DebugLog.isDebug) {
                        DebugLog.d("KuQunInviteShareDelegate", "邀请链接: " + shareData.getLink());
                    }
                    errorMsg = "";
                }

            } else {
                if (!TextUtils.isEmpty(parser.getErrorMessage())) {
                    errorMsg = parser.getErrorMessage();
                }
            }
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            showTip(errorMsg);
            dismiss();
            return true;
        }
        return false;
    }

    private String inviteTitle;
    private PicGenerator qrCodeLoader = new PicGenerator();
    private int groupId;

    /**
     * Does nothing for logged-out users. The bitmap is dropped unless it is non-null and the
     * dialog exists and is showing; otherwise it goes on the first type-8 item, and the list is
     * pushed back into the adapter.
     */
    private void loadInviteQrCode() {
        if (!UserPrefs.isLoggedIn()) {
            return;
        }
        qrCodeLoader.generate()
                .a(AndroidSchedulers.mainThread())
                .b(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // 分享框已经显示
                        if (dialog != null && dialog.isShowing() && bitmap != null) {
                            if (shareItems == null) {
                                return;
                            }
                            int size = shareItems.size();
                            for (int i = 0; i < size; i++) {
                                if (shareItems.get(i).getType() == 8) {
                                    shareItems.get(i).setBitmap(bitmap);
                                    gridAdapter.setItems(shareItems);
                                    return;
                                }
                            }
                        }
                    }
                });
    }


    @Override
    public boolean handleShareItem(ShareItem selectedItem) {
        return super.handleShareItem(selectedItem);
    }

    /**
     * Registers a fresh WeChat result listener before every share, replacing any earlier one:
     * result 0 reports success with the WeChat label, while -2 and -4 do nothing. The decision
     * itself comes from canShare with the before-share flag.
     */
    @Override
    public boolean checkBeforeShare(ShareItem item) {
        WXEntryActivity.setShareListener(new WXEntryActivity.ShareResultListener() {
            @Override
            public void onShareResult(int result) {
                switch (result) {
                    case -4:
                    case -2:
                        break;
                    case 0:
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.KUQUN_INVITE_SUCCESS).setSvar1("微信"));
                        break;
                }
            }
        });
        return super.canShare(item, true);
    }

}
