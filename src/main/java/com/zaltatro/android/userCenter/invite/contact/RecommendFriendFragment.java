/*
 * Shows a list of recommended friends, built from phone contacts and from recommendations the
 * presenter supplies, with loading, empty and error states. From the list the user can follow,
 * chat with, open or dismiss each entry. The fragment is the presenter's view: onActivityCreated
 * attaches an InviteContactPresenter and asks it for follow status, and the presenter's answers
 * arrive through callbacks such as showContacts and updateRecFriendInfo, which build the adapter.
 * Contact access goes through checkContactPermission: a grant runs loadContacts and a denial opens
 * a settings dialog. EventBus events for nicknames, follow results and paging change the adapter's
 * item list in place, and every refresh re-binds the scroll listener that feeds exposure tracking.
 */
package com.zaltatro.android.userCenter.invite.contact;

import android.Manifest;
import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.AddFollowListBaseFragment;
import com.zaltatro.android.userCenter.UserCenterLoader;
import com.zaltatro.android.userCenter.event.NicknameEvent;
import com.zaltatro.android.userCenter.event.OpenPermissionSettingsEvent;
import com.zaltatro.android.userCenter.event.PagingEvent;
import com.zaltatro.android.userCenter.invite.InviteContract;
import com.zaltatro.android.userCenter.invite.UserHomeNavigator;
import com.zaltatro.android.userCenter.protocol.RecommendFriendCloseProtocol;
import com.zaltatro.android.userCenter.userinfo.UserInfoPrivacyUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.KtvOpusMessage;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig.MsgFilterItem;
import com.zaltatro.common.msgcenter.entity.RecommendFriendInfo;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionRationalDialog;
import com.zaltatro.common.player.queue2.QueueCacheFactory;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.android.userCenter.event.UserCenterRefreshEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.database.contact.ContactRegisterUserDao;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.ktv.framework.common.utils.ListUtils;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 结合通讯录和推荐列表的推荐好友界面
 */
@FragmentId(value = 930368831)
public class RecommendFriendFragment extends AddFollowListBaseFragment implements RecommendFriendAdapter.AdapterListener,
        InviteContract.FriendView, ScrollableHelper.ScrollableContainer {

    /**
     * List of recommendation rows. Together with the empty, loading and error views below it, it
     * makes up the screen states, and most show methods make one of the four visible and hide the
     * others.
     */
    private ListView listView;
    /**
     * A new adapter is created on each updateRecFriendInfo call that has items, so this stays null
     * until the first nonempty result. The event handlers check it before touching items.
     */
    private RecommendFriendAdapter adapter;
    private View emptyView;
    private View loadingView;
    private View errorView;
    /**
     * Set through setPresenter in onActivityCreated and detached in onDestroyView.
     */
    private InviteContactPresenter presenter;
    /**
     * Created once and kept when the view is recreated; loadContacts uses it for its
     * network-checked load.
     */
    private UserCenterLoader dataHelper = null;

    // saved most recent friend list
    private ArrayList<MsgFilterItem> friendList = new ArrayList<>();

    /**
     * Makes updateRecFriendInfo send the page exposure report once per fragment instance, not once
     * per reload.
     */
    private boolean hasReported = false;
    /**
     * Created lazily by getTracker on the first scroll callback that finds items.
     */
    private FriendExposeTracker tracker;

    /**
     * Registers for EventBus as early as possible; any exception, such as a duplicate
     * registration, is only logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a1l, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // onDestroyView unregisters, so a view recreated for the same fragment instance
            // registers again here. The isRegistered check skips a second registration on the
            // first pass after onCreate.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        loadingView = view.findViewById(R.id.c75);
        emptyView = view.findViewById(com.zaltatro.common.R.id.common_empty);
        TextView emptyTextView = emptyView.findViewById(R.id.dhz);
        emptyTextView.setVisibility(View.VISIBLE);
        emptyTextView.setText("暂无好友推荐");
        emptyTextView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        errorView = view.findViewById(R.id.d5u);
        // Retry button on the error view. It reloads follow status with an empty contact list, but
        // only while the presenter's canShowInvite returns true.
        errorView.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable ignored) {
                }
                if (!presenter.canShowInvite()) {
                    return;
                }
                presenter.loadFollowStatus(new ArrayList<LocalContactEntity>());
            }
        });
        listView = view.findViewById(R.id.c4e);
    }

    private FriendExposeTracker getTracker() {
        if (tracker == null) {
            tracker = new FriendExposeTracker("添加好友页", this);
        }
        return tracker;
    }


    @Override
    public void onDestroyView() {
        // Detaches the presenter and unregisters from EventBus together with the view, so events
        // stop reaching handlers that touch views which no longer exist.
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-binds the scroll listener each time the page returns to the foreground.
        bindScrollListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new presenter is made and attached on each call, while an existing dataHelper is kept.
        setPresenter(new InviteContactPresenter());
        presenter.attachView(this);
        if (this.dataHelper == null) {
            dataHelper = new UserCenterLoader();
        }

        // Starting state: presenter disabled, loading view shown, then a first follow-status load
        // with no contacts. The presenter's answer comes back later through the view callbacks.
        presenter.setEnabled(false);
        showEmptyState();
        presenter.loadFollowStatus(new ArrayList<LocalContactEntity>());
    }

    /**
     * Runs once contact permission is granted. If the loader's callback gets true,
     * requestRecommend asks the presenter to refresh sync state; false or null falls back to the
     * presenter's friend list load.
     */
    private void loadContacts() {
        dataHelper.loadWithNetworkCheck(new DataCallback2<Boolean, Void>() {
            @Override
            public void handleResult(Boolean data) {
                if (data != null && data) {
                    requestRecommend();
                } else {
                    presenter.loadFriendList();
                }
            }
        }, true);

    }

    private void requestRecommend() {
        if (presenter != null) {
            presenter.refreshSyncState();
        }
    }

    @Override
    public void showInitLoading() {
        // Uses the base fragment's waitForFragmentFirstStart and changes none of the four state
        // views.
        waitForFragmentFirstStart();
    }

    @Override
    public void showEmptyState() {
        // Despite the name, this shows only the loading view and hides the empty, list and error
        // views.
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showContacts(List<LocalContactEntity> contactList) {
        // Keeps only contacts that have a linked user who is not yet followed.
        List<LocalContactEntity> recommendList = new ArrayList<>();
        if (contactList != null && contactList.size() > 0) {
            for (int i = 0; i < contactList.size(); i++) {
                LocalContactEntity contact = contactList.get(i);
                if (isValidRecommend(contact)) {
                    recommendList.add(contact);
                }
            }
        }

        if (recommendList.size() > 0) {
            // convertToFriendItems is called for its effect on friendList. When no contact
            // qualifies, friendList keeps its earlier entries.
            convertToFriendItems(recommendList);
        }

        // The filtered list is passed on even when it is empty.
        presenter.loadFollowStatus(recommendList);
    }

    @Override
    public void showNetworkError() {
        errorView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void hideEmptyView() {
        // The null check lets this run before onViewCreated has set the views. Unlike the other
        // state methods, it touches no other view.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        // The progress dialog, toast and network settings calls go through getContext(), so they
        // must run while the fragment is attached.
        getContext().showProgressDialog();
    }

    @Override
    public void hideLoading() {
        getContext().dismissProgressDialog();
    }

    @Override
    public void showToast(String msg) {
        getContext().showToast(msg);
    }


    @Override
    public void showNoNetwork() {
        DisplayUtils.showNetworkSettings(getContext());
    }

    @Override
    public void showRefreshView() {
        // Stores a per-user flag that contact permission was denied for the main page, then posts
        // a user-center refresh event with code 5.
        PreferenceUtil.putBoolean("isDenyContactPermissionForMain" + UserPrefs.getValidUserId(), true);
        EventBus.getDefault().post(new UserCenterRefreshEvent(5));
    }

    /**
     * The nickname text lists the followed uids, each followed by a comma, such as "5,12,". A uid
     * matches only as a whole entry. The adapter is refreshed even when nothing matched.
     */
    public void onEventMainThread(NicknameEvent event) {
        if (adapter == null) {
            return;
        }
        List<MsgFilterItem> list = adapter.getItems();
        if (list != null && event.nickname != null && !event.nickname.isEmpty()) {
            for (MsgFilterItem item : list) {
                RecommendFriendInfo info = item.getNext();
                if (info != null) {
                    // Example: nickname "5,12," becomes ",5,12,". Uid 12 looks for ",12," and
                    // matches, while uid 2 looks for ",2," and does not, so a uid that is only the
                    // tail of another uid never matches.
                    if (("," + event.nickname).contains("," + info.getUid() + ",")) {
                        info.setStatus(1);
                    }
                }
            }
        }
        refreshAdapter();
    }

    /**
     * A contact qualifies only when it has a linked user who is not followed. Null entries and
     * contacts without a user are dropped.
     */
    private boolean isValidRecommend(LocalContactEntity entity) {
        //排除已关注的

        if (entity == null || entity.getKgUser() == null) {
            return false;
        }

        return !entity.getKgUser().isFollowed();
    }

    /**
     * Wraps each contact as a type 4 item whose info holds the nickname as content, the avatar as
     * message, the user id as uid and the contact name as tag. friendList is replaced only when
     * the result is nonempty. Every contact must have a linked user, and showContacts filters for
     * that before calling.
     */
    private ArrayList<MsgFilterItem> convertToFriendItems(List<LocalContactEntity> list) {
        ArrayList<MsgFilterItem> recommendList = new ArrayList<>();
        //转化为MsgFilterItem列表

        MsgFilterItem item;
        RecommendFriendInfo info;

        for (LocalContactEntity contact : list) {
            info = new RecommendFriendInfo();
            info.setContent(contact.getKgUser().getKgNickName());
            info.setMessage(contact.getKgUser().getKgAvatar());
            info.setUid(contact.getKgUser().getKgId());
            info.setTag(contact.getContactName());

            item = new MsgFilterItem();
            item.setType(4);
            item.setNext(info);

            recommendList.add(item);
        }

        if (recommendList.size() > 0) {
            friendList.clear();
            friendList.addAll(recommendList);
        }

        return recommendList;
    }

    public void requestRecommendClose() {
        // Public entry point that shows the same permission dialog as refreshList().
        showContactErrorDialog();
    }

    @Override
    public void refreshOnLogin() {
        // Closes the page when the presenter reports a login refresh.
        finish();
    }

    @Override
    public void refreshList() {
        // Deny path for both request branches in checkContactPermission: disables the presenter,
        // then shows the contact-permission dialog. It is a different method from
        // refreshList(List), which only pushes items into the adapter.
        presenter.setEnabled(false);
        showContactErrorDialog();
    }

    /**
     * The dialog cannot be dismissed by touching outside it. The positive button opens this app's
     * system details settings page and posts OpenPermissionSettingsEvent, whose handler in this
     * class does nothing.
     */
    private void showContactErrorDialog() {
        final MessageDialog dialog = new MessageDialog(this.getContext());
        dialog.setTitle("无法获取通讯录联系人");
        dialog.setMessage("请检查通讯录访问权限设置，确保权限已开启");
        dialog.setPositiveHint("去检查");
        dialog.setNegativeHint("取消");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                getContext().startActivity(intent);
                EventBus.getDefault().post(new OpenPermissionSettingsEvent());
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the list from the presenter's config. Items in data take priority; when data is null
     * or has no items, the saved friendList from contacts is shown instead. The empty view appears
     * only if both are empty. Each call creates and binds a new adapter, with contact names from
     * the presenter, before the items are pushed in.
     */
    @Override
    public void updateRecFriendInfo(MsgFilterConfig data) {
        if ((data == null || ListUtils.isEmpty(data.getItems())) && friendList.size() == 0) {
            showEmptyView();
            return;
        }
        if (data != null && ListUtils.isNotEmpty(data.getItems())) {
            // After this step friendList refers to the config's own item list, which refreshList
            // then hands to the adapter.
            friendList.clear();
            friendList = data.getItems();
        }

        if (friendList.size() == 0) {
            if (data.hasMore()) {
                showNetworkError();
            } else {
                showEmptyView();
            }
            return;
        }

        // Page exposure is reported once per fragment instance, on the first call that reaches a
        // nonempty list.
        if (!hasReported) {
            hasReported = true;
            EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.ADD_FRIEND_PAGE);
            easyTraceTask.setFo("添加好友页");
            if (easyTraceTask.getmItem() != null) {
                easyTraceTask.getmItem().setPageName("添加好友页");
            }
            StatisticsReporter.report(easyTraceTask);
        }

        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // The fragment is passed both to the constructor and as listener, so row actions reach
        // onChatClick, onAddClick and the other AdapterListener methods.
        adapter = new RecommendFriendAdapter(getContext(), this);
        if (presenter != null) {
            adapter.setContactNames(presenter.getFriendList());
        }
        adapter.setListener(this);
        listView.setAdapter(adapter);
        refreshList(friendList);
    }

    @Override
    public void setPresenter(InviteContract.InviteItem presenter) {
        // Because of this cast, any presenter passed in must be an InviteContactPresenter, or a
        // ClassCastException is thrown.
        this.presenter = (InviteContactPresenter) presenter;
    }

    @Override
    public void updateContact(LocalContactEntity contact) {

    }

    @Override
    public void updateFollowStatus(HashMap<Long, KtvOpusMessage> followStatusMap) {

    }

    @Override
    public void contactsHasNoPeople() {

    }

    @Override
    public void deleteItem(int position) {
    }

    /**
     * Removes only the first row whose info has this uid. It then trims a leading type 1 row that
     * is followed by a type 2 row, and a trailing row of type 1 or 2. This is the same clean-up
     * removeItem does after a server close. If the list ends up empty, the empty view is shown.
     */
    @Override
    public void deleteItemById(long uid) {
        List<MsgFilterItem> list = this.adapter.getItems();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MsgFilterItem firstItem = list.get(i);
                if (firstItem != null && firstItem.getNext() != null) {
                    if (firstItem.getNext().getUid() == uid) {
                        list.remove(i);
                        break;
                    }
                }
            }
        }
        MsgFilterItem item1 = this.adapter.getItemAt(0);
        MsgFilterItem item2 = this.adapter.getItemAt(1);
        if (item1 != null && item2 != null) {
            if (item1.getType() == 1 && item2.getType() == 2) {
                list.remove(0);
            }
        }
        MsgFilterItem item3 = this.adapter.getItemAt(this.adapter.getCount() - 1);
        if (item3 != null) {
            if (item3.getType() == 2 || item3.getType() == 1) {
                list.remove(this.adapter.getCount() - 1);
            }
        }

        refreshAdapter();
        if (list.size() == 0) {
            showEmptyView();
        }
    }

    /**
     * Reflects a follow result for a positive related id. A failed result first marks the user as
     * unfollowed in the contact database for the current user. Then the first adapter row with
     * that uid gets the success flag, and the whole list is set into the adapter again.
     */
    public void onEventMainThread(UserRelationEvent event) {
        if (event == null) {
            return;
        }
        if (event.relatedId <= 0) {
            return;
        }
        if (!event.success) {
            ContactRegisterUserDao.updateFollowStatus(false, event.relatedId, UserPrefs.getValidUserId());
        }
        // The database update above runs even when no adapter exists yet.
        if (adapter == null || adapter.getItems() == null) {
            return;
        }
        List<MsgFilterItem> list = adapter.getItems();
        for (MsgFilterItem item : list) {
            if (item == null || item.getNext() == null) {
                continue;
            }
            RecommendFriendInfo info = item.getNext();
            if (info.getUid() == event.relatedId) {
                info.setStatusFlag(event.success);
                break;
            }
        }
        refreshList(list);
    }

    /**
     * Empty handler for the event posted by the settings dialog.
     */
    public void onEventMainThread(OpenPermissionSettingsEvent event) {
    }

    @Override
    public void onFollowAllSuccess(int count) {
    }

    @Override
    public void showBottomView() {

    }


    @Override
    public void scrollToTop() {
        if (listView != null) {
            // Used by the scroll container to jump back to the first row.
            listView.setSelection(0);
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onChatClick(RecommendFriendInfo info) {
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.CHAT_CLICK));
        if (info != null) {
            // For rows built by convertToFriendItems, the message field passed here holds the
            // avatar. Items from the presenter's config are passed as they are.
            MsgChatDependInfo dependInfo = new MsgChatDependInfo(null, info.getMessage(), info.getUid(), 30);
            Bundle bundle = new Bundle();
            bundle.putSerializable("chat_depend_info", dependInfo);
            bundle.putString("source_page", "推荐好友列表/私聊");
            startFragment(ChatFragment.class, bundle);
        }
    }

    @Override
    public void onAddClick(RecommendFriendInfo info) {
        info.getType();
        // Follows through the presenter using a minimal contact. Only uid and nickname are set on
        // the user, and the row's type is passed as the position.
        LocalContactEntity c = new LocalContactEntity();
        ContactRegisterUserEntity e = new ContactRegisterUserEntity();
        e.setKgId(info.getUid());
        e.setKgNickName(info.getContent());
        c.setKgUser(e);
        c.setPosition(info.getType());
        presenter.followUser(c, 30);
    }

    @Override
    public void onFollowClick(RecommendFriendInfo info) {
        // Opens the user's home page with the recommendation source label; it does not follow the
        // user.
        UserHomeNavigator.openUserHome(this, info.getUid(), 30, "添加好友-推荐");
    }

    @Override
    public void onInviteClick() {
        checkContactPermission();
    }

    /**
     * Decides whether to show a rationale dialog before the system request. Mode 1 always shows
     * it, mode 0 shows it until the per-user flag is set on its first confirm, and any other mode
     * skips it. Example: mode 0 with the flag already true goes straight to the request. Both
     * paths load contacts on a grant and call refreshList() on a denial.
     */
    public void checkContactPermission() {
        boolean isShowDialog = PreferenceUtil.getBoolean("showContactPermissionDialogForMain" + UserPrefs.getValidUserId(), false);
        int confType = ConfigManager.getInstance().getIntValue(ConfigKeys.CONTACT_PERMISSION_MODE, 0);
        if ((!isShowDialog && confType == 0) || confType == 1) {
            StatisticsReporter.report(new EasyTraceTask(this.getContext(), EasyTraceEvent.PERMISSION_DIALOG_SHOW).setFo("添加好友页-推荐列表"));
            PermissionRationalDialog dialog = new PermissionRationalDialog(this.getActivity(), getResources().getString(com.zaltatro.common.R.string.ktv_contact_permission_dialog_title), getResources().getString(com.zaltatro.common.R.string.ktv_contact_permission_dialog_content));
            dialog.setOnClickListener(new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.PERMISSION_DIALOG_CONFIRM).setFo("添加好友页-推荐列表"));
                    dialog.dismiss();
                    // The flag is set on confirm, not when the dialog is shown, so under mode 0
                    // cancelling keeps the dialog for next time.
                    PreferenceUtil.putBoolean("showContactPermissionDialogForMain" + UserPrefs.getValidUserId(), true);
                    KGPermission.with(getActivity())
                            .runtime()
                            .permission(Manifest.permission.READ_CONTACTS)
                            .onDenied(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> data) {
                                    StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.PERMISSION_DENIED).setFo("添加好友页-推荐列表"));
                                    //拒绝权限
                                    refreshList();
                                    // Only this branch records a permanent denial per user; the
                                    // direct-request branch below does not.
                                    if (KGPermission.hasAlwaysDeniedPermission(getActivity(), data)) {
                                        PreferenceUtil.putBoolean("isAlwaysDenyContactPermission" + UserPrefs.getValidUserId(), true);

                                    }

                                }
                            }).onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.PERMISSION_GRANTED).setFo("添加好友页-推荐列表"));
                            loadContacts();
                        }
                    }).start();
                    // The request-expose report is sent right after start(), without waiting for
                    // the user's answer.
                    StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.PERMISSION_REQUEST_EXPOSE).setFo("添加好友页-推荐列表"));
                }
            });
            dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.PERMISSION_DIALOG_CANCEL).setFo("添加好友页-推荐列表"));
                }
            });
            dialog.show();
        } else {
            KGPermission.with(getActivity())
                    .runtime()
                    .permission(Manifest.permission.READ_CONTACTS)
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.PERMISSION_DENIED).setFo("添加好友页-推荐列表"));
                            //拒绝权限
                            refreshList();
                        }
                    }).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.PERMISSION_GRANTED).setFo("添加好友页-推荐列表"));
                    loadContacts();
                }
            }).start();
            // As in the dialog branch, this report is sent as soon as the request starts.
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.PERMISSION_REQUEST_EXPOSE).setFo("添加好友页-推荐列表"));
        }
    }


    @Override
    public void onAcceptClick(int position) {
        // Passes the accepted position to a privacy update for the current user; the other
        // arguments are fixed at 0.
        UserInfoPrivacyUtil.updateSocialPrivacy(GlobalUser2.getKugouUserId(), 0, position, 0);
    }

    /**
     * Page 0 is handled as success. With size 0, it shows a toast and writes isMatchFriend 0 into
     * the JSON object stored under "<user id>_CannotBeAccessedUsers" in a cache of the same name,
     * keeping the object's other fields. Page 0 then always reloads from the loading state. Any
     * other page with size 0 shows a failure toast; other sizes do nothing.
     */
    public void onEventMainThread(PagingEvent event) {
        if (event.getPage() == 0) {
            if (event.getSize() == 0) {
                ToastUtils.show(getContext(), "开启成功");
                String cacheTable = GlobalUser2.getKugouUserId() + "_CannotBeAccessedUsers";
                KeyValueStore keyValueStore = QueueCacheFactory.createCache(KGCommonApplication.getContext(), cacheTable);
                if (keyValueStore != null) {
                    JSONObject jsonObject = keyValueStore.getJSONObject(cacheTable);
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    try {
                        jsonObject.put("isMatchFriend", 0);
                        keyValueStore.putString(cacheTable, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            showEmptyState();
            presenter.loadFollowStatus(new ArrayList<LocalContactEntity>());
        } else {
            if (event.getSize() == 0) {
                ToastUtils.show(getContext(), "开启失败");
            }
        }
    }

    @Override
    public void onPositionClick(final int position) {
        if (adapter == null || adapter.getItems() == null) {
            return;
        }
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        List<MsgFilterItem> items = adapter.getItems();
        MsgFilterItem msgFilterItem = items.get(position);
        if (msgFilterItem == null || msgFilterItem.getNext() == null) {
            return;
        }
        View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (view == null) {
            return;
        }
        view.animate().translationX(-listView.getWidth()).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeItem(position);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();


    }

    /**
     * Removes the row locally right away. Rows without info, and rows of type 5 or 6, stop there.
     * Other rows also ask the server to stop recommending that uid, off the main thread, and the
     * result is handled on the main thread.
     */
    private void removeItem(final int position) {
        List<MsgFilterItem> items = adapter.getItems();
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }

        MsgFilterItem item = items.remove(position);
        if (item == null || item.getNext() == null) {
            refreshAdapter();
            return;
        }
        // 类型为5、6的条目只在本地移除，不请求关闭推荐
        if (item.getType() == 5 || item.getType() == 6) {
            refreshAdapter();
            return;
        }

        refreshAdapter();
        long uid = item.getNext().getUid();

        new RecommendFriendCloseProtocol()
                .closeRecommendFriend(UserPrefs.getValidUserId(), uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object data) {
                        RecommendFriendCloseProtocol.SetDataResult result = (RecommendFriendCloseProtocol.SetDataResult) data;
                        // On a null or failed result only an error toast appears; the row removed
                        // above is not put back.
                        if (result == null || result.getError_code() != 0) {
                            ToastUtils.showError(getActivity(), "删除失败，请稍后重试");
                            return;
                        }
                        // Same trim as in deleteItemById. Example: rows of types 1, 2, 4 with the
                        // type 4 row removed leave 1, 2. The leading-pair check drops the type 1
                        // row, the trailing check drops the type 2 row, and the now empty list
                        // shows the empty view.
                        MsgFilterItem item1 = items.size() > 0 ? items.get(0) : null;
                        MsgFilterItem item2 = items.size() > 1 ? items.get(1) : null;
                        if (item1 != null && item2 != null) {
                            if (item1.getType() == 1 && item2.getType() == 2) {
                                items.remove(0);
                            }
                        }
                        MsgFilterItem item3 = items.isEmpty() ? null : items.get(items.size() - 1);
                        if (item3 != null) {
                            if (item3.getType() == 2 || item3.getType() == 1) {
                                items.remove(items.size() - 1);
                            }
                        }

                        refreshAdapter();
                        if (items.size() == 0) {
                            showEmptyView();
                        }

                        ToastUtils.showError(getActivity(), "将不再为你推荐该用户");
                    }
                }, new Action1() {
                    @Override
                    public void call(Object obj) {
                        Throwable e = (Throwable) obj;
                        e.printStackTrace();
                        // Network or parsing errors end with the same failure toast; the local
                        // removal also stands here.
                        ToastUtils.showError(getActivity(), "删除失败，请稍后重试");
                    }
                });
    }

    private void refreshList(List<MsgFilterItem> list) {
        // Needs a non-null adapter, which holds once updateRecFriendInfo has built it.
        adapter.setItems(list);
        refreshAdapter();
    }

    /**
     * The adapter may still be null here. Re-binding the scroll listener on every refresh keeps
     * exposure tracking attached to listView.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        bindScrollListener();
    }

    /**
     * Reports exposure for the visible range as a two-element array: the first visible index and
     * that index plus the visible count. Example: first 3 with 5 visible sends {3, 8} together
     * with the adapter's current items.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (adapter != null && CollectionUtils.isNotEmpty(adapter.getItems())) {
                getTracker().expose(new int[]{firstVisibleItem, firstVisibleItem + visibleItemCount}, adapter.getItems());
            }
        }
    };

    private void bindScrollListener() {
        if (listView != null) {
            listView.setOnScrollListener(scrollListener);
        }
    }

    @Override
    public DelegateFragment getDelegateFragment() {
        // The fragment serves as its own delegate fragment.
        return this;
    }

}
