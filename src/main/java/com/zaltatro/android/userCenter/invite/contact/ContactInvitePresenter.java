/*
 * Coordinates the contacts-permission flow and the recommended-friends actions for a hosting
 * DelegateFragment. showInviteDialog decides whether to do nothing, show the AddFriendDialog, or
 * go straight to the system READ_CONTACTS request. It bases this on per-user preference flags, a
 * remote config value and whether the permission is already held. Every request passes through
 * checkContactPermission, whose callbacks open the invite-contact page, re-enable and reload the
 * InviteContactPresenter, or disable it and show a settings prompt. Preference keys end with the
 * valid user id, so counters and flags are kept per account. Recommendation lists load either on
 * the calling thread or on an io thread with delivery on the main thread, and the async requests
 * stay tracked until release().
 */
package com.zaltatro.android.userCenter.invite.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.userCenter.SearchFriendFragment;
import com.zaltatro.android.userCenter.UserCenterLoader;
import com.zaltatro.android.userCenter.collect.RecommendUserList;
import com.zaltatro.android.userCenter.event.ContactPermissionSettingEvent;
import com.zaltatro.android.userCenter.invite.InviteContract;
import com.zaltatro.android.userCenter.invite.addfriend.AddFriendDialog;
import com.zaltatro.android.userCenter.protocol.RecommendFriendCloseProtocol;
import com.zaltatro.android.userCenter.userinfo.UserInfoPrivacyUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.msgcenter.entity.RecommendFriendInfo;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.permission.PermissionRationalDialog;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ContactInvitePresenter {

    private UserCenterLoader dataHelper = null;
    private DelegateFragment fragment;
    private RecommendFriendCloseProtocol closeProtocol;
    private RecommendUserList friendListModel;
    /**
     * Holds the contact-list state. A grant re-enables and reloads it, a denial disables it, and
     * follow and remove actions are forwarded to it.
     */
    private InviteContactPresenter permissionController;
    /**
     * Tracks the async recommendation-list subscriptions so release() can cancel them together.
     * The close-recommendation request is not added here.
     */
    private SubscriptionManager2 requestManager;
    /**
     * Fallback label used for reporting and for the dialog whenever a caller passes a null or
     * empty source.
     */
    private String defaultSource;

    /**
     * 30天毫秒数
     */
    private static final long THIRTY_DAYS_MILLIS = TimeUnit.DAYS.toMillis(30);
    /**
     * 是否由用户主动触发
     */
    private boolean userTriggered = false;
    /**
     * Created lazily on the first showInviteDialog call for a signed-in user and then reused, so
     * its listeners and source are set again before each show().
     */
    private AddFriendDialog addFriendDialog;

    public ContactInvitePresenter(DelegateFragment fragment, String defaultSource) {
        this.fragment = fragment;
        closeProtocol = new RecommendFriendCloseProtocol();
        // The model starts with user id -1 until a list load sets the real id.
        friendListModel = new RecommendUserList(-1);
        permissionController = new InviteContactPresenter();
        dataHelper = new UserCenterLoader();
        requestManager = SubscriptionManager2.create();
        this.defaultSource = defaultSource;
    }

    /**
     * Pairs with release(), which detaches this view again.
     */
    public void applyFilter(InviteContract.FriendView view){
        permissionController.attachView(view);
    }

    /**
     * Detaches the view and unsubscribes the tracked list requests so their callbacks stop
     * reaching the host.
     */
    public void release(){
        permissionController.detachView();
        requestManager.unsubscribe();
    }

    /**
     * Per-user counter that showInviteDialog compares with the deny maximum. A stored 5 becomes 6
     * here, and with the default maximum of 6 that stops further automatic prompts.
     */
    private void recordPermissionDenied() {
        int denyCount = PreferenceUtil.getInt("showContactPermissionDenyCount" + UserPrefs.getValidUserId(),
                0);
        PreferenceUtil.putInt("showContactPermissionDenyCount" + UserPrefs.getValidUserId(),
                denyCount + 1);
    }

    /**
     * System request with the caller's source. A denial bumps the deny counter; a grant either
     * navigates or reloads in place.
     */
    private void requestContactPermission(String source) {
        checkContactPermission(new Runnable() {
            @Override
            public void run() {
                recordPermissionDenied();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Reads the flag stored by the most recent showInviteDialog call at the moment the
                // grant arrives, not when the request started.
                if (userTriggered) {
                    NavigationUtils.startInviteContactFragment((AbsFrameworkFragment) fragment, "添加好友");
                } else {
                    if(permissionController != null) {
                        permissionController.setEnabled(true);
                        permissionController.loadData();
                    }
                }
            }
        }, source);
    }

    /**
     * 未经过二次确认dialog，直接申请权限
     */
    private void requestPermissionSilently() {
        // Passes no onDenied runnable and a null source. A denial still disables the list and
        // shows the settings prompt through checkContactPermission, but the deny counter is not
        // bumped, and the default source is reported.
        checkContactPermission(null, new Runnable() { // 静默去获取权限
            @Override
            public void run() {
                if (permissionController != null) {
                    permissionController.setEnabled(true);
                    permissionController.loadData();
                }
            }
        }, null);
    }

    /**
     * Shared request path. It reports the request. On denial it records a permanent refusal,
     * disables the list and shows the settings dialog, then posts onDenied. On grant it updates
     * the per-user flags and posts onGranted. Either runnable may be null, and both run through
     * fragment.runOnUiThread.
     */
    private void checkContactPermission(final Runnable onDenied, final Runnable onGranted, String source) {
        // Falls back to the default so every trace event below carries a label.
        if(TextUtils.isEmpty(source)){
            source = defaultSource;
        }
        StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.CONTACT_PERMISSION_REQUEST)
                .setFo(source));
        // Needed because source is reassigned above, so it is not effectively final and the
        // anonymous callbacks could not capture it directly.
        String sourceName = source;
        KGPermission.with(fragment.getActivity())
                .runtime()
                .permission("android.permission.READ_CONTACTS")
                .onDenied(new Action() {
                    @Override
                    public void onAction(Object permissions) {
                        StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.CONTACT_PERMISSION_DENIED)
                                .setFo(sourceName));
                        // Only a never-ask-again refusal sets this flag. Afterwards automatic
                        // prompts stop entirely, and user-started attempts skip the dialog unless
                        // the config value is 1.
                        if (KGPermission.hasAlwaysDeniedPermission(fragment.getActivity(), (List<String>) permissions)) {
                            PreferenceUtil.putBoolean("isAlwaysDenyContactPermission" + UserPrefs.getValidUserId(), true);
                        }
                        onPermissionDenied();
                        if (onDenied != null) {
                            fragment.runOnUiThread(onDenied);
                        }
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(Object permissions) {
                        StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.CONTACT_PERMISSION_GRANTED)
                                .setFo(sourceName));
                        PreferenceUtil.putBoolean("isDenyContactPermissionForMain" + UserPrefs.getValidUserId(), true);
                        // A grant clears the permanent-refusal flag, so a later revocation is
                        // judged afresh.
                        PreferenceUtil.putBoolean("isAlwaysDenyContactPermission" + UserPrefs.getValidUserId(), false);
                        if (onGranted != null) {
                            fragment.runOnUiThread(onGranted);
                        }
                    }
                }).start();
    }

    /**
     * 展示二次确认dialog
     */
    public void showInviteDialog(boolean userTriggered, String source) {
        // Kept in a field because the grant callback in requestContactPermission reads it later to
        // choose between opening the invite page and reloading in place.
        this.userTriggered = userTriggered;
        // Signed-out users (id 0 or less) get no dialog, no request and no trace.
        if (UserPrefs.getValidUserId() > 0) {
            boolean alwaysDenyPermission = PreferenceUtil.getBoolean("isAlwaysDenyContactPermission" + UserPrefs.getValidUserId(), false);
            // With a null fragment the dialog stays null, and the dialog branch below then does
            // nothing.
            if (addFriendDialog == null && fragment != null) {
                addFriendDialog = new AddFriendDialog(fragment.getContext());
            }
            // In the automatic path only the value 0 lets an already confirmed dialog be skipped.
            // In the user path any value other than 1 allows skipping.
            int directPopConfig = ConfigManager.getInstance().getInt(ConfigKeys.CONTACT_PERMISSION_DIRECT_POP, 0);
            boolean permissionDialogShowed = PreferenceUtil.getBoolean("showContactPermissionDialogForMain" + UserPrefs.getValidUserId(), false);
            // 为true时直接申请系统权限，不展示二次确认dialog
            boolean moreDirectToSysPop = false;
            // An automatic prompt ends silently when the user refused permanently, has reached the
            // deny limit, or already holds the permission.
            if (!userTriggered) {//自动弹出
                if(alwaysDenyPermission) {
                    return;
                }
                int denyCount = PreferenceUtil.getInt("showContactPermissionDenyCount" + UserPrefs.getValidUserId(),
                        0);
                int permissionDenyMax = ConfigManager.getInstance().getInt(ConfigKeys.CONTACT_PERMISSION_DENY_MAX, 6);
                // With the default limit of 6, a stored count of 6 returns here (6 >= 6), while a
                // count of 5 continues.
                if (denyCount >= permissionDenyMax) {
                    //本地弹窗次数达到上限
                    return;
                }
                boolean hasPermission = PermissionHandler.hasReadContactsPermission(KGCommonApplication.getContext());
                if (hasPermission) {
                    return;
                }
                // Example: the dialog was confirmed before and the config is 0, so the system
                // request is made directly. With config 1, or before the first confirmation, the
                // dialog is shown instead.
                if (permissionDialogShowed && directPopConfig == 0) {
                    moreDirectToSysPop = true;
                }
            } else {//主动触发添加好友
                // Already granted: go straight to the invite-contact page with no dialog and no
                // trace.
                boolean hasPermission = PermissionHandler.hasReadContactsPermission(KGCommonApplication.getContext());
                if (hasPermission) {
                    NavigationUtils.startInviteContactFragment((AbsFrameworkFragment) fragment, "添加好友");
                    return;
                }
                // Example: a permanent refusal with config 0 goes directly to the system request,
                // while config 1 still shows the dialog.
                if (directPopConfig != 1 && (alwaysDenyPermission || permissionDialogShowed)) {
                    moreDirectToSysPop = true;
                }
            }
            // Resolved here because the dialog stores the source and its click handlers pass it
            // back into the permission request.
            if (TextUtils.isEmpty(source)) {
                source = defaultSource;
            }
            if (moreDirectToSysPop) {
                requestContactPermission(source);
            } else {
                if (addFriendDialog != null) {
                    // The header click continues to the permission request, and the confirm click
                    // dismisses and counts as a denial. Both read the dialog's stored source when
                    // clicked.
                    addFriendDialog.setHeaderClickListener(denyClickListener);
                    addFriendDialog.setConfirmClickListener(laterClickListener);
                    addFriendDialog.setSource(source);
                    addFriendDialog.show();
                    StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.CONTACT_DIALOG_SHOW)
                            .setFo(addFriendDialog.getSource()));
                }
            }
        }
    }

    /**
     * 获取推荐人列表
     */
    public MsgFilterConfig loadRecommendFriends(int page, int id) {
        // Blocking: the request runs on the calling thread. The filter list passed in is always a
        // fresh empty list, and the id is written into the shared model before each request.
        ArrayList<ContactRegisterUserEntity> filterList = new ArrayList<>();
        friendListModel.setUserId(id);
        MsgFilterConfig mCurrentConfig = friendListModel.requestRecommendList(filterList, page);
        return mCurrentConfig;
    }

    /**
     * 异步获取推荐人列表
     */
    public void loadRecommendFriendsAsync(final int id, final int page, Action1<MsgFilterConfig> onNextAction,
                                          Action1<Throwable> onThrowable) {
        // The page is the single emitted item. The mapping, including setUserId on the shared
        // model, runs on an io thread, and the result or error is delivered on the main thread.
        Subscription subscription = rx.Observable.just(page).subscribeOn(Schedulers.io()).map(new Func1<Integer,
                MsgFilterConfig>() {
            @Override
            public MsgFilterConfig call(Integer page) {
                ArrayList<ContactRegisterUserEntity> filterList = new ArrayList<>();
                friendListModel.setUserId(id);
                MsgFilterConfig mCurrentConfig = friendListModel.requestRecommendList(filterList, page);
                return mCurrentConfig;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(onNextAction, onThrowable);
        // Tracked so release() can cancel it.
        requestManager.add(subscription);
    }

    /**
     * 用户搜索
     */
    public void openSearchFriend() {
        fragment.startFragment(SearchFriendFragment.class, new Bundle(), false);

    }

    public void reportInviteClick(int myID) {
        // Sends myID as the third argument of the social-privacy update for the current user, the
        // same call that updateSocialPrivacy makes with its value.
        UserInfoPrivacyUtil.updateSocialPrivacy(GlobalUser2.getKugouUserId(), 0, myID, 0);
    }

    public void updateSocialPrivacy(int value) {
        UserInfoPrivacyUtil.updateSocialPrivacy(GlobalUser2.getKugouUserId(), 0, value, 0);
    }

    /**
     * 展开用户详情
     */
    public void openUserProfile(long id, int pageSource) {
        NavigationUtils.openUserProfile(fragment, id, pageSource);
    }

    public void updateRecommendState(int value) {
        // Only forwards to the contact presenter; no state here changes.
        permissionController.removeItem(value);
    }

    /**
     * 关闭推荐人
     */
    public void closeRecommendFriend(long userId) {
        // Uses a new protocol instance rather than the closeProtocol field, and the subscription
        // is not tracked, so release() does not cancel it. Each callback checks the context first
        // and skips the toast once the fragment has no context.
        new RecommendFriendCloseProtocol().closeRecommendFriend(UserPrefs.getValidUserId(), userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendFriendCloseProtocol.SetDataResult>() {
                    @Override
                    public void call(RecommendFriendCloseProtocol.SetDataResult result) {
                        if (fragment.getContext() == null) {
                            return;
                        }
                        // Success means a non-null result with error code 0; any other result
                        // shows the failure toast.
                        if (result != null && result.getError_code() == 0) {
                            ToastUtils.show(fragment.getContext(), "将不再为你推荐该用户");
                        } else {
                            ToastUtils.show(fragment.getContext(), "删除失败，请稍后重试");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (fragment.getContext() == null) {
                            return;
                        }
                        ToastUtils.show(fragment.getContext(), "删除失败，请稍后重试");
                    }
                });
    }

    /**
     * 展示权限申请弹窗
     */
    public void showPermissionRationale() {
        showContactPermissionRationale();
    }

    /**
     * 展示权限申请Dialog
     */
    public void showContactPermissionRationale() {
        // Shows the rationale dialog when it has never been confirmed under config 0, or always
        // under config 1. Every other case, including other config values, goes straight to the
        // silent request.
        int directPopConfig = ConfigManager.getInstance().getInt(ConfigKeys.CONTACT_PERMISSION_DIRECT_POP, 0);
        boolean permissionDialogShowed = PreferenceUtil.getBoolean("showContactPermissionDialogForMain" + UserPrefs.getValidUserId(), false);
        if ((!permissionDialogShowed && directPopConfig == 0) || directPopConfig == 1) {//未弹出弹窗 or 直接弹出弹窗
            StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.CONTACT_DIALOG_SHOW).setFo(defaultSource));
            PermissionRationalDialog contactsPermissionDialog = new PermissionRationalDialog(fragment.getActivity(),
                    fragment.getResources().getString(com.zaltatro.common.R.string.ktv_contact_permission_dialog_title),
                    fragment.getResources().getString(com.zaltatro.common.R.string.ktv_contact_permission_dialog_content));
            contactsPermissionDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.CONTACT_DIALOG_CONFIRM)
                            .setFo(defaultSource));
                    dialog.dismiss();
                    // Marked as shown before requesting, so the next call under config 0 skips the
                    // rationale. Cancelling does not set the flag, so the rationale appears again.
                    PreferenceUtil.putBoolean("showContactPermissionDialogForMain" + UserPrefs.getValidUserId(), true);
                    requestPermissionSilently();//直接跳转系统弹窗
                }
            });
            contactsPermissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.CONTACT_DIALOG_CANCEL)
                            .setFo(defaultSource));
                }
            });
            contactsPermissionDialog.show();
        } else {//直接弹出KGPermission申请弹窗
            requestPermissionSilently();
        }
    }

    /**
     * Attached to the dialog header by showInviteDialog. It reports a confirm, marks the dialog as
     * shown, then opens the invite page if the permission is already held or otherwise requests
     * it.
     */
    private View.OnClickListener denyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Tracking errors are swallowed so they cannot stop the click handling below.
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleDenyClick(v);
        }

        public void handleDenyClick(View v) {
            // addFriendDialog is non-null here, because this listener is only attached to that
            // dialog after the null check.
            addFriendDialog.dismiss();
            StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.CONTACT_DIALOG_CONFIRM)
                    .setFo(addFriendDialog.getSource()));
            PreferenceUtil.putBoolean("isDenyContactPermissionForMain" + UserPrefs.getValidUserId(), true);
            // Once set, later showInviteDialog calls may skip the dialog depending on the config
            // value.
            PreferenceUtil.putBoolean("showContactPermissionDialogForMain" + UserPrefs.getValidUserId(), true);
            if (PermissionHandler.hasReadContactsPermission(KGCommonApplication.getContext())) {
                NavigationUtils.startInviteContactFragment((AbsFrameworkFragment) fragment, "添加好友");
            } else {
                requestContactPermission(addFriendDialog.getSource());
            }
        }
    };

    /**
     * Attached to the dialog's confirm view. It reports a cancel, dismisses, and bumps the deny
     * counter, so repeated dismissals move the automatic flow toward the deny limit.
     */
    private View.OnClickListener laterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleLaterClick(v);

        }

        public void handleLaterClick(View v) {
            StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.CONTACT_DIALOG_CANCEL)
                    .setFo(addFriendDialog.getSource()));
            addFriendDialog.dismiss();
            recordPermissionDenied();
        }
    };


    /**
     * 权限被拒绝
     */
    public void onPermissionDenied() {
        // Reached from the shared denial callback before any onDenied runnable is posted.
        permissionController.setEnabled(false);
        showPermissionSettingsDialog();
    }

    /**
     * @param fragment Fragment容器
     * @param source   跳转来源
     */
    public void openFriendSearchPage(DelegateFragment fragment, String source) {
        // Sets the same per-user flag that the header click writes before navigating, and reports
        // with the given source rather than defaultSource.
        PreferenceUtil.putBoolean("isDenyContactPermissionForMain" + UserPrefs.getValidUserId(), true);
        NavigationUtils.startInviteContactFragment((AbsFrameworkFragment) fragment, source);
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.INVITE_CONTACT_CLICK).setFo(source));
    }


    /**
     * 申请授权被拒绝，弹窗提示到设置页开启
     */
    private void showPermissionSettingsDialog() {
        // The dialog cannot be dismissed by touching outside it. The negative option only
        // dismisses it.
        final MessageDialog dialog = new MessageDialog(fragment.getContext());
        dialog.setTitle("无法获取通讯录联系人");
        dialog.setMessage("请检查通讯录访问权限设置，确保权限已开启");
        dialog.setPositiveHint("去检查");
        dialog.setNegativeHint("取消");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption option) {

            }

            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI opens this app's own details page in system settings.
                intent.setData(Uri.parse("package:" + fragment.getContext().getPackageName()));
                fragment.getContext().startActivity(intent);
                // Posted on the default EventBus after the settings activity is started.
                EventBus.getDefault().post(new ContactPermissionSettingEvent());
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void openChat(RecommendFriendInfo model) {
        // A null model does nothing. The chat info carries the recommendation's message and uid
        // plus the constant 30 as given.
        if (model != null) {
            MsgChatDependInfo dependInfo = new MsgChatDependInfo(null, model.getMessage(), model.getUid(), 30);
            Bundle bundle = new Bundle();
            bundle.putSerializable("chat_depend_info", dependInfo);
            bundle.putString("source_page", "推荐好友列表/私聊");
            fragment.startFragment(ChatFragment.class, bundle);
        }
    }

    public void saveRecommendFriend(long id, String title, int users_friend, int position) {
        // Builds a minimal local contact holding only the id, nickname and list position, then
        // hands it together with users_friend to the contact presenter's followUser.
        LocalContactEntity item = new LocalContactEntity();
        ContactRegisterUserEntity account = new ContactRegisterUserEntity();
        account.setKgId(id);
        account.setKgNickName(title);
        item.setKgUser(account);
        item.setPosition(position);
        permissionController.followUser(item, users_friend);
    }
}
