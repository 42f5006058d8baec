/*
 * Shows the phone's contacts as a followable list and guides the user through the contacts
 * permission before loading it. onActivityCreated attaches a ContactListPresenter, then either
 * shows the upload screen or starts requestContactPermission, whose grant path runs loadContacts,
 * a network-checked load that has the presenter refresh or load contacts. The presenter calls back
 * through the InviteContract.FriendView methods such as showContacts, updateFollowStatus and
 * showNetworkError, which switch the loading, empty, error and list views and drive the match bar
 * and bottom bar. EventBus events for paging, follow ids, remarks and follow results update the
 * adapter in place, and most trace and stored-flag branches switch on pageSourceType.
 */
package com.zaltatro.android.userCenter.invite.contact;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.friend.FriendRemarkHelper;
import com.zaltatro.android.friend.remark.RemarkItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.UserCenterLoader;
import com.zaltatro.android.userCenter.event.FollowIdsEvent;
import com.zaltatro.android.userCenter.event.PagingEvent;
import com.zaltatro.android.userCenter.event.SettingsReturnEvent;
import com.zaltatro.android.userCenter.invite.ContactInvitePrefs;
import com.zaltatro.android.userCenter.invite.ContactItemListener;
import com.zaltatro.android.userCenter.invite.ContactRefreshEvent;
import com.zaltatro.android.userCenter.invite.ContactUploadedEvent;
import com.zaltatro.android.userCenter.invite.InviteContract;
import com.zaltatro.android.userCenter.invite.UserHomeNavigator;
import com.zaltatro.android.userCenter.invite.VisitContactDialogProtocol;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.KtvOpusMessage;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.permission.PermissionRationalDialog;
import com.zaltatro.common.player.queue2.QueueCacheFactory;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.UserIdName;
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.LetterListView;
import com.zaltatro.common.widget.OnTouchingLetterChangedListener;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.database.contact.ContactRegisterUserDao;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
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
 * Acts as both the presenter's view and the adapter's item listener, so one instance receives data
 * callbacks and row clicks; pageSourceType chooses which preference keys and trace labels each
 * step uses.
 */
@FragmentId(id = 274745357)
public class InviteContactFragment extends DelegateFragment implements View.OnClickListener, InviteContract.FriendView, ContactItemListener
{
    /**
     * Created and attached in onActivityCreated and detached in onDestroyView; onResume and the
     * retry button use it without a null check, so they expect onActivityCreated to have run.
     */
    private ContactListPresenter presenter;
    /**
     * The last non-empty list kept by showContacts, with the current user removed;
     * updateFollowStatus and the FollowIdsEvent handler pass it back to the adapter.
     */
    ArrayList<LocalContactEntity> friendEntities;

    private String logTag = "InviteContactFragmentLog";
    private UserCenterLoader inviteManager = null;
    private boolean clearNewStatus = false;
    /** 手动关掉系统权限设置返回后才默认需要刷新 */
    private boolean returnFromSettings = false;
    /** 是否显示好友匹配,用作返回true但关闭的情况*/
    private boolean showMatchTip = true;
    /**
     * Lets the unfollowed-count callback force the match bar visible only on its first positive
     * count; later counts update the bar's text while showMatchTip stays true, but leave its
     * visibility alone.
     */
    private boolean firstMatchShow = true;
    /** 是否有通讯录权限，true有 */
    private boolean contactsEnabled = true;
    /** 页面来源类型 */
    private int pageSourceType = 0;

    /**
     * The show methods below switch these together with the letter index, hiding the others when
     * one is shown.
     */
    private View loadingView,emptyView,errorView;
    private ListView contactList;
    private ContactListAdapter adapter;
    /**
     * Built once in onViewCreated; bindScrollListener installs it again whenever a new adapter is
     * set or the list is redrawn.
     */
    private AbsListView.OnScrollListener scrollListener;
    private LetterListView letterListView;
    private RelativeLayout bottomLayout;
    private TextView noFriendTip;
    private View noFriendButton;
    private SkinSelectorTextView noFriendAction;
    private RelativeLayout matchBar;
    private TextView matchTipText;
    private View matchActionView;
    private SkinSelectorTextView matchActionText;
    private ImageView closeMatchBar;
    /**
     * Total from the last FollowIdsEvent, and the mode passed to the adapter with it; reset to 0
     * when a PagingEvent reports success on page 0.
     */
    private int friendCount = 0;

    /**
     * Page size from the last FollowIdsEvent, sent with sendInviteStat when the match action is in
     * state 8.
     */
    private int matchCount = 0;
    /**
     * Created lazily by getContactsLoader and given the visible row range on scrolls once contacts
     * are listed.
     */
    private FriendExposeTracker contactsLoader;

    private View permissionView;
    private View uploadButton;
    /**
     * Set when the stored flag lets onActivityCreated skip the upload screen, or when the upload
     * button is tapped; while false, onDestroyView sends a page-destroy trace for sources 1, 2 and
     * 4.
     */
    private boolean permissionGranted = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments both values keep their defaults, so pageSourceType stays 0 and none of
        // the source branches below match.
        if (getArguments() != null)
        {
            clearNewStatus = getArguments().getBoolean("clear_new_status", false);
            pageSourceType = getArguments().getInt("page_source_type", 0);
        }
        // A failed registration is only logged; onViewCreated checks and registers again if it is
        // missing.
        try
        {
            EventBus.getDefault().register(this);
        }
        catch (Exception e)
        {
            DebugLog.logError(e);
        }
        //添加来源统计
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.PAGE_ENTER).setFo(getArguments() != null ? getArguments().getString("PAGE_SOURCE_KEY_ICF","") : ""));

        // Only sources 1, 2 and 4 get a page-create trace, and only source 1 also reports the
        // add-friend entry key; other source values send nothing here.
        if (pageSourceType == 2) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                    EasyTraceEvent.PAGE_CREATE).setFo("唱-我的"));
        } else if (pageSourceType == 1) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                    EasyTraceEvent.PAGE_CREATE).setFo("添加好友页-顶部栏"));
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.ADD_FRIEND_ENTRY).
                    setFo("添加好友页-顶部栏"));
        } else if (pageSourceType == 4) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                    EasyTraceEvent.PAGE_CREATE).setFo("我的-关注tab"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.bfy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        try
        {
            // onDestroyView unregisters, so a view recreated while the fragment survives needs
            // this; the isRegistered check avoids registering twice.
            if (!EventBus.getDefault().isRegistered(this))
            {
                EventBus.getDefault().register(this);
            }
        }
        catch (Exception e)
        {
            DebugLog.logError(e);
        }
        loadingView = view.findViewById(R.id.c75);
        emptyView = view.findViewById(com.zaltatro.common.R.id.common_empty);
        // The shared empty layout's tip is made visible and given its text once here;
        // showEmptyView later only toggles the container.
        TextView tips = (TextView) emptyView.findViewById(R.id.dhz);
        tips.setVisibility(View.VISIBLE);
        tips.setText("暂无通讯录好友");

        errorView = view.findViewById(R.id.d5u);
        // The retry button reloads through the presenter only when canShowInvite allows it;
        // otherwise the tap only records the click.
        errorView.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener()
        {
            public void handleClick(View v)
            {
                if(!presenter.canShowInvite())
                    return;
                //重新加载数据
                presenter.loadData();
            }

            @Override
            public void onClick(View v)
            {
                // Click tracking runs first and any Throwable it throws is swallowed, so the real
                // handler always runs.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        contactList = view.findViewById(R.id.c4e);

        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The tracker gets the first visible position and first plus visible count, e.g.
                // {10, 17} when seven rows start at row 10; nothing is sent while the adapter is
                // missing or empty.
                if (adapter != null && CollectionUtils.isNotEmpty(adapter.getContacts()))
                    getContactsLoader().expose(new int[]{firstVisibleItem, firstVisibleItem + visibleItemCount}, adapter.getContacts());
            }
        };
        // Installed here for the empty list; showContacts and every refreshList3 call install it
        // again.
        bindScrollListener();

        letterListView = view.findViewById(R.id.c2i);
        letterListView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener()
        {
            @Override
            public void onTouchingLetterChanged(String s)
            {
                if (adapter == null)
                {
                    return;
                }
                // getLetterPosition returns -1 when no contact is under that letter, and the list
                // then stays where it is.
                int position = adapter.getLetterPosition(s);
                if (position != -1)
                {
                    contactList.setSelection(position);
                }
            }

            @Override
            public void onScrolledAndHandUp() {

            }

        });
        initBottomBar(view);

        permissionView = view.findViewById(R.id.jnd);
        // Taps on the upload button go through this fragment's onClick to onUploadClick, which
        // checks the view id.
        uploadButton = view.findViewById(com.zaltatro.common.R.id.btn_upload);
        uploadButton.setOnClickListener(this);
    }

    /**
     * Created on first use, which the scroll listener reaches only once the adapter has contacts;
     * the fixed label is passed to the tracker with this fragment.
     */
    private FriendExposeTracker getContactsLoader() {
        if (contactsLoader == null) contactsLoader = new FriendExposeTracker("手机联系人", this);
        return contactsLoader;
    }

    /**
     * Finds the no-friend bar and the match bar and tints them from the skin; their visibility is
     * then switched by the unfollowed-count callback, showBottomView, onFollowAllSuccess and the
     * PagingEvent handler.
     */
    private void initBottomBar(View view) {
        bottomLayout = (RelativeLayout)view.findViewById(R.id.jn5);
        noFriendTip = (TextView) view.findViewById(R.id.jn6);
        noFriendButton = view.findViewById(R.id.jn7);
        noFriendAction = (SkinSelectorTextView) view.findViewById(R.id.jn8);

        // The skin widget color at 6% alpha is a faint background for both bars; the close icon
        // gets the same color at 40%.
        int transColor = SkinColorUtils.withAlpha(
                SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), 0.06f);
        noFriendTip.setBackgroundColor(transColor);

        matchBar = (RelativeLayout)view.findViewById(R.id.jn9);
        matchTipText = (TextView) view.findViewById(R.id.jn_);
        matchActionView = view.findViewById(R.id.jna);
        matchActionText = (SkinSelectorTextView) view.findViewById(R.id.jnb);
        closeMatchBar = (ImageView) view.findViewById(R.id.jnc);
        matchBar.setBackgroundColor(transColor);
        closeMatchBar.setColorFilter(SkinColorUtils.withAlpha(
                SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), 0.4f));
        closeMatchBar.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                matchBar.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        matchActionView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // State 8 is set by showBottomView and by the zero-count branch, and a tap then
                // calls loadFriendsPage and reports the switch click; any other state, such as 6
                // set with the follow-all text, follows every listed contact.
                if (matchActionText.getCurrType() == 8) {
                    loadFriendsPage();
                    EasyTraceTask easyTraceTask = new EasyTraceTask(getActivity(), EasyTraceKeys.MATCH_SWITCH_CLICK_KEY);
                    easyTraceTask.setFo("手机联系人");
                    // getmItem can be null, so the fo override is applied only when the task has
                    // an item.
                    if (easyTraceTask.getmItem() != null)
                        easyTraceTask.getmItem().setFo("手机联系人");
                    StatisticsReporter.report(easyTraceTask);
                } else followAll();
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        /*对加载暂无好友的提示语做点击监听*/
        noFriendButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                followAll();
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The page-destroy trace goes out only if neither the stored flag nor the upload button
        // set permissionGranted.
        if (!permissionGranted) {
            if (pageSourceType == 2) {
                StatisticsReporter.report(new EasyTraceTask(getContext(),
                        EasyTraceEvent.PAGE_DESTROY).setFo("唱-我的"));
            } else if (pageSourceType == 1) {
                StatisticsReporter.report(new EasyTraceTask(getContext(),
                        EasyTraceEvent.PAGE_DESTROY).setFo("添加好友页-顶部栏"));
            } else if (pageSourceType == 4) {
                StatisticsReporter.report(new EasyTraceTask(getContext(),
                        EasyTraceEvent.PAGE_DESTROY).setFo("我的-关注tab"));
            }
        }
        // Clears the is-new marks on the current user's registered contacts on every view
        // teardown, however far the flow got.
        ContactRegisterUserDao.clearIsNew(UserPrefs.getValidUserId());
        // presenter is set only in onActivityCreated, so the null check covers a view destroyed
        // before that ran.
        if(presenter != null)
            presenter.detachView();
        try
        {
            EventBus.getDefault().unregister(this);
        }
        catch (Exception e)
        {
            DebugLog.logError(e);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is set just before the system app settings open from the permission dialog, so
        // contacts refresh once when the user comes back, not on every resume.
        if (returnFromSettings)
        {
            returnFromSettings = false;
            presenter.refreshContacts();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        initTitle();

        //添加逻辑执行者针对View进行数据的读取和展示
        setPresenter(new ContactListPresenter());
        // Attached before requestContactPermission, whose grant and deny callbacks reach the
        // presenter.
        presenter.attachView(this);

        // Created only when missing, so an existing loader is reused.
        if (inviteManager == null)
        {
            inviteManager = new UserCenterLoader();
        }
        // Holds the per-source flag that loadContacts, showRefreshView and showPermissionPrompt
        // store as true; main sources 1 and 5 to 9 key it by user id, sources 2 and 4 use fixed
        // keys, and any other source gives false.
        boolean hasPermission;
        if (pageSourceType == 1 || pageSourceType == 5 || pageSourceType == 6 || pageSourceType == 7 || pageSourceType == 8 || pageSourceType == 9)//通讯录读取权限区分
        {
            hasPermission = PreferenceUtil.getBoolean("isDenyContactPermissionForMain" + UserPrefs.getValidUserId(), false);
        }
        else if (pageSourceType == 2)
        {
            hasPermission = PreferenceUtil.getBoolean("isDenyContactPermissionForZone", false);
        }
        else if (pageSourceType == 4)
        {
            hasPermission = PreferenceUtil.getBoolean("isDenyContactPermissionForMusic", false);
        }
        else
        {
            hasPermission = false;
        }

        // With the flag set the upload screen is skipped and the permission check runs at once;
        // otherwise the upload screen waits for its button.
        if(hasPermission == true)
        {
            DebugLog.logDebug(logTag, "onActivityCreated hasPermission true");
            permissionGranted = true;
            permissionView.setVisibility(View.GONE);
            requestContactPermission();
        }
        else
        {
            permissionGranted = false;
            showUploadPrompt();
        }
    }

    /**
     * Shows the upload-authorisation screen and title; source 4 gets its own tip text and title.
     * The first title is set even when permissionView is null.
     */
    private void showUploadPrompt()
    {
        getTitleDelegate().setTitle("上传通讯录授权");
        if(permissionView != null)
        {
            permissionView.setVisibility(View.VISIBLE);
            if (pageSourceType == 4) {
                View permissionTip = permissionView.findViewById(com.zaltatro.common.R.id.tv_tips);
                if (permissionTip != null && permissionTip instanceof TextView) {
                    ((TextView) permissionTip).setText("用于查看通讯录中使用音乐圈的人");
                }
                getTitleDelegate().setTitle("需要上传通讯录");
            }
        }
    }

    /**
     * Chooses between loading, the in-app rationale dialog and a system READ_CONTACTS request.
     * hasShowDialog is the per-source flag that reportVisitContactDialog stores after a confirm;
     * for source 2 it reads the isDenyContactPermissionForZone key. Permission held with flag set
     * goes to loadContacts, held without it goes to showPermissionRationaleDialog, and not held
     * starts the runtime request.
     */
    private void requestContactPermission()
    {
        boolean hasShowDialog = false;
        if (pageSourceType == 1 || pageSourceType == 5 || pageSourceType == 6 || pageSourceType == 7 || pageSourceType == 8 || pageSourceType == 9)//通讯录读取权限区分
        {
            hasShowDialog  = PreferenceUtil.getBoolean("showContactPermissionDialogForMain" + UserPrefs.getValidUserId(), false);
        }
        else if (pageSourceType == 2)
        {
            hasShowDialog = PreferenceUtil.getBoolean("isDenyContactPermissionForZone", false);
        }
        else if (pageSourceType == 4)
        {
            hasShowDialog = PreferenceUtil.getBoolean("showContactPermissionDialogForMusic", false);
        }
        if (PermissionHandler.hasReadContactsPermission(getActivity())) {
            DebugLog.logDebug(logTag, "onActivityCreated hasPermission true");
            if (hasShowDialog) {
                loadContacts();
            } else {
                showPermissionRationaleDialog();
            }
        } else {
            // A permission-request trace is sent only for sources 1, 2 and 4, before the request
            // starts.
            if (pageSourceType == 2) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                        EasyTraceEvent.PERMISSION_REQUEST).setFo("唱-我的"));
            } else if (pageSourceType == 1) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                        EasyTraceEvent.PERMISSION_REQUEST).setFo("添加好友页-顶部栏"));
            } else if (pageSourceType == 4) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                        EasyTraceEvent.PERMISSION_REQUEST).setFo("我的-关注tab"));
            }

            // Both requests send a denial to refreshList and a grant to loadContacts; they differ
            // only in whether the rationale from createRationale is attached.
            if (hasShowDialog){
                KGPermission.with(getActivity())
                        .runtime()
                        .permission("android.permission.READ_CONTACTS")
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                refreshList();
                            }
                        }).onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        loadContacts();
                    }
                }).start();

            }else{
                KGPermission.with(getActivity())
                        .runtime()
                        .permission("android.permission.READ_CONTACTS")
                        .rationale(createRationale())
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                refreshList();
                            }
                        }).onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        loadContacts();
                    }
                }).start();
            }
        }
    }

    /**
     * Sends the rationale-show trace when the rationale is built, then returns one whose confirm
     * and cancel actions go to onRationaleConfirmed and onRationaleCancelled.
     */
    private KGCommonRational createRationale() {
        if (pageSourceType == 2) {
            StatisticsReporter.report(new EasyTraceTask(getContext(),
                    EasyTraceEvent.RATIONALE_SHOW).setFo("唱-我的"));
        } else if (pageSourceType == 1) {
            StatisticsReporter.report(new EasyTraceTask(getContext(),
                    EasyTraceEvent.RATIONALE_SHOW).setFo("添加好友页-顶部栏"));
        } else if (pageSourceType == 4) {
            StatisticsReporter.report(new EasyTraceTask(getContext(),
                    EasyTraceEvent.RATIONALE_SHOW).setFo("我的-关注tab"));
        }
        return new KGCommonRational.Builder(getActivity())
                .setTitleResId(com.zaltatro.common.R.string.comm_rational_contact_ask)
                .setContentResId(com.zaltatro.common.R.string.comm_rational_contact_content_add_friend)
                .setLocationResId(R.string.no)
                .setRequestPermissionListener(() -> {
                            onRationaleConfirmed();
                })
                .setCancelRequestListener(() -> {
                            onRationaleCancelled();
                })
                .build();
    }

    /**
     * Reports the confirm and stores the shown flag through reportVisitContactDialog; loading is
     * left to the request's onGranted action.
     */
    private void onRationaleConfirmed() {
        if (pageSourceType == 2) {
            StatisticsReporter.report(new EasyTraceTask(getContext(),
                    EasyTraceEvent.RATIONALE_CONFIRM).setFo("唱-我的"));
        } else if (pageSourceType == 1) {
            StatisticsReporter.report(new EasyTraceTask(getContext(),
                    EasyTraceEvent.RATIONALE_CONFIRM).setFo("添加好友页-顶部栏"));
        } else if (pageSourceType == 4) {
            StatisticsReporter.report(new EasyTraceTask(getContext(),
                    EasyTraceEvent.RATIONALE_CONFIRM).setFo("我的-关注tab"));
        }
        reportVisitContactDialog();
    }

    private void onRationaleCancelled() {
        if (pageSourceType == 2) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                    EasyTraceEvent.RATIONALE_CANCEL).setFo("唱-我的"));
        } else if (pageSourceType == 1) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                    EasyTraceEvent.RATIONALE_CANCEL).setFo("添加好友页-顶部栏"));
        } else if (pageSourceType == 4) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                    EasyTraceEvent.RATIONALE_CANCEL).setFo("我的-关注tab"));
        }

        // The upload screen is hidden when onActivityCreated went straight to the permission
        // check, and cancelling then closes the page; from the upload screen the user stays on it.
        if (permissionView != null && permissionView.getVisibility() == View.GONE){
            finish();
        }
    }

    /**
     * Sends the allow-contact-use request on the io scheduler and logs the result on the main
     * thread; errors are only printed. The shown flag is written at once, without waiting for the
     * response, for sources 2, 1, 5 and 4 only.
     */
    private void reportVisitContactDialog(){
        new VisitContactDialogProtocol()
                .requestAllowContactUse(pageSourceType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onReportResult((VisitContactDialogProtocol.ReportVisitContactDialogResult) o);
                    }

                    // A null result or null data is ignored; otherwise only the success field is
                    // logged.
                    private void onReportResult(VisitContactDialogProtocol.ReportVisitContactDialogResult result) {
                        if (result != null && result.getData() != null) {
                            DebugLog.logDebug(logTag, "VisitContactDialogProtocol " + result.getData().success);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onReportError((Throwable) o);
                    }

                    private void onReportError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        if (pageSourceType == 2) {
            PreferenceUtil.setBoolean("isDenyContactPermissionForZone", true);
        } else if (pageSourceType == 1 || pageSourceType == 5) {
            PreferenceUtil.setBoolean("showContactPermissionDialogForMain" + UserPrefs.getValidUserId(), true);
        } else if (pageSourceType == 4) {
            PreferenceUtil.setBoolean("showContactPermissionDialogForMusic", true);
        }
    }

    /**
     * In-app rationale used when the system permission is already held but this source's shown
     * flag is unset; confirm reports, stores the flag and loads, cancel closes the page. Source 4
     * gets its own content string.
     */
    public void showPermissionRationaleDialog()
    {
        if (pageSourceType == 2) {
            StatisticsReporter.report(new EasyTraceTask(getContext(),
                    EasyTraceEvent.RATIONALE_SHOW).setFo("唱-我的"));
        } else if (pageSourceType == 1) {
            StatisticsReporter.report(new EasyTraceTask(getContext(),
                    EasyTraceEvent.RATIONALE_SHOW).setFo("添加好友页-顶部栏"));
        } else if (pageSourceType == 4) {
            StatisticsReporter.report(new EasyTraceTask(getContext(),
                    EasyTraceEvent.RATIONALE_SHOW).setFo("我的-关注tab"));
        }
        int commResId = com.zaltatro.common.R.string.comm_rational_contact_content_add_friend;
        if(pageSourceType == 4)
        {
            commResId = com.zaltatro.common.R.string.comm_rational_contact_content_mz;
        }
        PermissionRationalDialog dialog = new PermissionRationalDialog(getActivity(), com.zaltatro.common.R.string.comm_rational_contact_ask, commResId, R.string.no);
        dialog.setOnClickListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                if (pageSourceType == 2) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                            EasyTraceEvent.RATIONALE_CONFIRM).setFo("唱-我的"));
                } else if (pageSourceType == 1) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                            EasyTraceEvent.RATIONALE_CONFIRM).setFo("添加好友页-顶部栏"));
                } else if (pageSourceType == 4) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                            EasyTraceEvent.RATIONALE_CONFIRM).setFo("我的-关注tab"));
                }
                // The dialog closes, the shown flag is written, then contacts load.
                arg0.dismiss();
                reportVisitContactDialog();
                loadContacts();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface arg0)
            {
                if (pageSourceType == 2) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                            EasyTraceEvent.RATIONALE_CANCEL).setFo("唱-我的"));
                } else if (pageSourceType == 1) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                            EasyTraceEvent.RATIONALE_CANCEL).setFo("添加好友页-顶部栏"));
                } else if (pageSourceType == 4) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                            EasyTraceEvent.RATIONALE_CANCEL).setFo("我的-关注tab"));
                }
                arg0.dismiss();
                InviteContactFragment.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Stores the per-source flag so later visits skip the upload screen, then asks
     * UserCenterLoader for a network-checked load; true hides the upload screen and refreshes
     * through the presenter, while false or null falls back to presenter.loadContacts.
     */
    private void loadContacts()
    {
        DebugLog.logDebug(logTag, "getContacts");
        if (pageSourceType == 2)
        {
            PreferenceUtil.setBoolean("isDenyContactPermissionForZone", true);
        }
        else if (pageSourceType == 1
                 || pageSourceType == 5
                 || pageSourceType == 6
                 || pageSourceType == 7
                 || pageSourceType == 8
                 || pageSourceType == 9)
        {
            PreferenceUtil.setBoolean("isDenyContactPermissionForMain" + UserPrefs.getValidUserId(), true);
        }
        else if (pageSourceType == 4)
        {
            PreferenceUtil.setBoolean("isDenyContactPermissionForMusic", true);
        }

        //检测手机通讯录权限
        if (!PermissionHandler.hasReadContactsPermission(getActivity()))
        {
            if (pageSourceType == 2) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                        EasyTraceEvent.CONTACTS_NO_PERMISSION).setFo("唱-我的"));
            } else if (pageSourceType == 1) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                        EasyTraceEvent.CONTACTS_NO_PERMISSION).setFo("添加好友页-顶部栏"));
            } else if (pageSourceType == 4) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                        EasyTraceEvent.CONTACTS_NO_PERMISSION).setFo("我的-关注tab"));
            }
        }
        inviteManager.loadWithNetworkCheck(new DataCallback2()
        {

            @Override
            public void onResult(Object data)
            {
                // The callback data must be a Boolean or null; any other type throws at this cast.
                Boolean scessOrNo = (Boolean) data;
                if (scessOrNo != null && scessOrNo)
                {
                    if(permissionView != null)
                    {
                        permissionView.setVisibility(View.GONE);
                    }
                    DebugLog.logDebug(logTag, "getContacts initData");
                    reloadData();
                }
                else
                {
                    presenter.loadContacts();
                }
            }
        }, true);
    }

    private void reloadData()
    {
        presenter.refreshContacts();
    }

    /**
     * 加入标题
     */
    private void initTitle()
    {
        // enableTitleDelegate comes before initDelegates and the title calls; the back, right and
        // menu items are hidden.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setBackVisible(false);
        getTitleDelegate().setRightVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle(getResources().getString(com.zaltatro.common.R.string.invite_title_add_contact));
    }

    @Override
    public void showInitLoading() {
        // Calls waitForFragmentFirstStart and changes no view here.
        waitForFragmentFirstStart();
    }

    @Override
    public void showEmptyState() {
        // Shows the loading view and hides the empty, list, error and letter index views.
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        contactList.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        letterListView.setVisibility(View.GONE);
    }

    @Override
    public void showContacts(List<LocalContactEntity> contacts) {
        // Checks both the runtime permission and contactsEnabled, which refreshList clears after a
        // denial, so data that arrives after a denial brings back the upload screen instead of a
        // list.
        if (!(contactsEnabled && PermissionHandler.hasReadContactsPermission(getActivity()))) {
            showUploadPrompt();
            return;
        }

        ArrayList<LocalContactEntity> entities = new ArrayList<>();
        // Drops the current user's own entry by id; null entries and entries without a linked user
        // are kept. A list of the user plus two others leaves two entries.
        for (LocalContactEntity entity : contacts) {
            if (entity != null && entity.getKgUser() != null && entity.getKgUser().getKgId() == UserPrefs.getValidUserId()) {
                continue;
            }
            entities.add(entity);
        }
        // If the user's own entry was the only one, no adapter is built and the empty view is
        // shown.
        if (entities.size() == 0) {
            showEmptyView();
            return;
        }

        friendEntities = entities;

        // A new adapter is built on every call. The list itself becomes visible only after
        // loadFollowStatus reports back through updateFollowStatus.
        adapter = new ContactListAdapter(null, getContext());
        adapter.setContactListener(this);
        contactList.setAdapter(adapter);
        bindScrollListener();
        presenter.loadFollowStatus(entities);
        // The listener runs whenever the adapter reports its unfollowed total; a positive total
        // fills in the follow-all bar, zero shows the matching-off prompt or the no-followable
        // tip.
        adapter.setCountListener(new ContactListAdapter.OnUnfollowedCountListener() {
            @Override
            public void onUnfollowedCountChanged(int total) {
                if (total > 0) {
                    // The number starts at index 5, after the four-character prefix and its space,
                    // and spans its digits: for total 12 the span is 5 to 7, exclusive, coloring
                    // "12" in the headline color.
                    SpannableString tips = new SpannableString("为你找到 " + total + " 个可关注的好友");
                    int digitSize = String.valueOf(total).length();
                    int tipsColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
                    int position = 5;
                    tips.setSpan(new ForegroundColorSpan(tipsColor), position, digitSize + position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Only the first positive count forces the match bar on and the bottom bar
                    // off; after the close button hides the bar, later counts update its content
                    // without showing it again.
                    if (firstMatchShow) {
                        showMatchTip = true;
                        matchBar.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        firstMatchShow = false;
                    }
                    //显示底部全部关注按钮
                    if (showMatchTip) {
                        matchTipText.setText(tips);
                        matchActionText.setText("全部关注");
                        matchActionView.setVisibility(View.VISIBLE);
                        matchActionView.setBackgroundDrawable(
                                SkinDrawableFactory.createSkinFillDrawable(getActivity(),
                                        SkinColorType.COMMON_WIDGET));
                        // Type 6 sends the action's click to followAll; type 8, set in the
                        // zero-count branch and showBottomView, sends it to loadFriendsPage.
                        matchActionText.setCurrType(6);
                    }
                } else if (showMatchTip) {
                    if (adapter.getMode() == 1) {
                        bottomLayout.setVisibility(View.GONE);
                        matchBar.setVisibility(View.VISIBLE);
                        matchTipText.setText("您已关闭好友匹配，开启后发现更多好友");
                        matchActionView.setVisibility(View.VISIBLE);
                        matchActionView.setBackgroundDrawable(
                                SkinDrawableFactory.createSkinFillDrawable(getActivity(),
                                        SkinColorType.COMMON_WIDGET));
                        matchActionText.setCurrType(8);
                    } else {
                        matchBar.setVisibility(View.GONE);
                        noFriendTip.setText("暂无可关注的通讯录好友");
                        noFriendButton.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Applies the same matching-off prompt as the zero-count branch, only when an adapter exists
     * and is in mode 1.
     */
    @Override
    public void showBottomView() {
        if (adapter != null) {
            if (adapter.getMode() == 1) {
                bottomLayout.setVisibility(View.GONE);
                matchBar.setVisibility(View.VISIBLE);
                matchTipText.setText("您已关闭好友匹配，开启后发现更多好友");
                matchActionView.setVisibility(View.VISIBLE);
                matchActionView.setBackgroundDrawable(
                        SkinDrawableFactory.createSkinFillDrawable(getActivity(),
                                SkinColorType.COMMON_WIDGET));
                matchActionText.setCurrType(8);
            }
        }
    }

    /**
     * The message depends on connectivity at call time: the shared retry string when offline, a
     * generic load-failure text otherwise.
     */
    @Override
    public void showNetworkError() {
        errorView.setVisibility(View.VISIBLE);
        View result = errorView.findViewById(R.id.d5s);

        if (result instanceof TextView) {
            boolean isConnected = DisplayUtils.isNetworkConnected();
            if (!isConnected) {
                ((TextView) result).setText(com.zaltatro.common.R.string.commond_retry_title);
            } else {
                ((TextView) result).setText("加载失败，请稍后再试");
            }
        }

        contactList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        letterListView.setVisibility(View.GONE);
    }

    /**
     * The empty view shows only once the upload screen is hidden; while it is visible, or
     * permissionView is null, the other views are hidden and the upload screen is the only
     * content.
     */
    @Override
    public void showEmptyView() {
        if(permissionView != null && permissionView.getVisibility() == View.GONE)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        errorView.setVisibility(View.GONE);
        contactList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        letterListView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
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
        DisplayUtils.openNetworkSettings(getContext());
    }

    /**
     * Ignores the entity; the adapter recounts its unfollowed contacts and the list is redrawn.
     */
    @Override
    public void updateContact(LocalContactEntity entity) {
        if (adapter != null) {
            adapter.notifyUnfollowedCount();
            refreshList3();
        }
    }

    /**
     * Without an adapter nothing happens, the report included. The report carries fo "5" and the
     * followed total in svar1, with the item's fo replaced when an item exists.
     */
    @Override
    public void onFollowAllSuccess(int total) {
        if (adapter != null) {
            matchBar.setVisibility(View.GONE);
            adapter.notifyUnfollowedCount();
            refreshList3();
            //全部关注上报
            EasyTraceTask easyTraceTask = new EasyTraceTask(getContext(), EasyTraceKeys.FOLLOW_ALL_SUCCESS);
            easyTraceTask.setFo("5").setSvar1(Integer.toString(total));
            //replace fo
            if (easyTraceTask.getmItem() != null)
                easyTraceTask.getmItem().setFo("手机联系人");
            StatisticsReporter.report(easyTraceTask);
        }
    }

    /**
     * Re-enables contacts that refreshList turned off, stores the per-source flag, reloads through
     * the presenter, hides the upload screen and restores the normal title.
     */
    @Override
    public void showRefreshView() {
        if (pageSourceType == 2) {
            PreferenceUtil.setBoolean("isDenyContactPermissionForZone", true);
        } else if (pageSourceType == 1 || pageSourceType == 5 || pageSourceType == 6 || pageSourceType == 7 || pageSourceType == 8 || pageSourceType == 9) {
            PreferenceUtil.setBoolean("isDenyContactPermissionForMain" + UserPrefs.getValidUserId(), true);
        } else if (pageSourceType == 4) {
            PreferenceUtil.setBoolean("isDenyContactPermissionForMusic", true);
        }
        contactsEnabled = true;
        presenter.loadData();
        if (permissionView != null) {
            permissionView.setVisibility(View.GONE);
        }
        getTitleDelegate().setTitle(getResources().getString(com.zaltatro.common.R.string.invite_title_add_contact));
    }

    /**
     * Opens the permission settings dialog rather than hiding a view.
     */
    @Override
    public void hideEmptyView() {
        showPermissionPrompt();
    }

    @Override
    public void updateFollowStatus(HashMap<Long, KtvOpusMessage> entities)
    {
        // Makes the list the visible state; the letter index keeps its current visibility and is
        // hidden only if the adapter ends up with no rows.
        loadingView.setVisibility(View.GONE);
        contactList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // The presenter's recommend status goes to the adapter as its mode, along with the
        // filtered list from showContacts (1 hides registered users). It is 0 without a presenter.
        if (adapter != null)
        {
            int total = presenter != null ? presenter.getRecommendStatus() : 0;
            adapter.setContacts(friendEntities, total);
            adapter.applyKtvOpusMap(entities);
            // With no rows left the page falls back to the empty view, and the bottom bar and
            // match action are hidden.
            if (adapter.getCount() == 0) {
                letterListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                //隐藏匹配条和底部全部关注条
                bottomLayout.setVisibility(View.GONE);
                matchActionView.setVisibility(View.GONE);
            }
            adapter.notifyUnfollowedCount();
            refreshList3();
        }
    }

    /**
     * A login change closes the page.
     */
    @Override
    public void refreshOnLogin()
    {
        finish();
    }

    /**
     * 读取手机通讯录，没有权限就提示
     */
    @Override
    public void refreshList()
    {
        // Denial path of the permission request. With contactsEnabled false, later showContacts
        // calls show the upload screen; the list and letter index are hidden only when both are
        // visible, then the settings dialog opens.
        contactsEnabled = false;
        if (contactList != null && contactList.getVisibility() == View.VISIBLE && letterListView != null && letterListView.getVisibility() == View.VISIBLE)
        {
            contactList.setVisibility(View.GONE);
            letterListView.setVisibility(View.GONE);
        }

        showPermissionPrompt();
        if (pageSourceType == 2) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                    EasyTraceEvent.PERMISSION_DENIED).setFo("唱-我的"));
        } else if (pageSourceType == 1) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                    EasyTraceEvent.PERMISSION_DENIED).setFo("添加好友页-顶部栏"));
        } else if (pageSourceType == 4) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                    EasyTraceEvent.PERMISSION_DENIED).setFo("我的-关注tab"));
        }
    }

    /**
     * 通讯录上传完毕但是该用户并没有好友，直接显示没有好友状态
     */
    @Override
    public void contactsHasNoPeople() {
        // After the empty view is shown, the empty-contacts preference is set and upload and
        // refresh events are posted for other subscribers.
        showEmptyView();
        ContactInvitePrefs.getInstance().setContactEmpty(true);
        EventBus.getDefault().post(new ContactUploadedEvent());
        EventBus.getDefault().post(new ContactRefreshEvent());
    }

    /**
     * Stores the per-source flag so the next visit goes straight to the permission check, then
     * shows a dialog that outside touches can't close: positive opens this app's system settings
     * page and sets returnFromSettings, negative closes the page.
     */
    private void showPermissionPrompt() {
        if (pageSourceType == 2) {
            PreferenceUtil.setBoolean("isDenyContactPermissionForZone", true);
        } else if (pageSourceType == 1 || pageSourceType == 5 || pageSourceType == 6 || pageSourceType == 7 || pageSourceType == 8 || pageSourceType == 9) {
            PreferenceUtil.setBoolean("isDenyContactPermissionForMain" + UserPrefs.getValidUserId(), true);
        } else if (pageSourceType == 4) {
            PreferenceUtil.setBoolean("isDenyContactPermissionForMusic", true);
        }
        final MessageDialog messageDialog = new MessageDialog(getContext());
        messageDialog.setTitle("无法获取通讯录联系人");
        messageDialog.setMessage("请检查通讯录访问权限设置，确保权限已开启");
        messageDialog.setPositiveHint("去检查");
        messageDialog.setNegativeHint("取消");
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Set before leaving so onResume, on return, refreshes contacts once.
                returnFromSettings = true;
                messageDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI selects this app's details page in system settings.
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                getContext().startActivity(intent);
                EventBus.getDefault().post(new SettingsReturnEvent());
            }

            @Override
            public void onNegativeClick() {
                messageDialog.dismiss();
                InviteContactFragment.this.finish();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        messageDialog.show();
    }

    @Override
    public void setPresenter(InviteContract.InviteItem presenter) {
        // The cast needs a ContactListPresenter; any other InviteContract.InviteItem throws
        // ClassCastException.
        this.presenter = (ContactListPresenter) presenter;
    }

    @Override
    public void updateRecFriendInfo(MsgFilterConfig config) {

    }

    /**
     * Opens an SMS composer addressed to the contact's mobile number with a prefilled invite text;
     * if no app handles smsto, a toast is shown instead.
     */
    @Override
    public void onInviteClicked(LocalContactEntity entity) {
        BackgroundServiceUtil.trace(new EasyTraceTask(this.getApplicationContext(),
                EasyTraceEvent.SMS_INVITE));
        try
        {
            Uri smsToUri = Uri.parse("smsto:" + entity.getContactMobile());

            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

            //添加短信的内容
            intent.putExtra("sms_body", "邀请你使用悦听，体验音乐新玩法！http://a.app.qq.com/o/simple.jsp?pkgname=com.zaltatro.android");

            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            ToastUtils.showToastMessage(getContext(), "找不到程序来发短信");
        }
    }

    /**
     * Reports the invite click and, immediately, the share channel, then follows the contact
     * through the presenter with 6 as the second argument.
     */
    @Override
    public void onInviteCancelled(LocalContactEntity entity) {
        StatisticsEvent clickEvent = new StatisticsEvent(getContext(), EasyTraceEvent.INVITE_CLICK);
        clickEvent.setSource(getSourcePath());
        BackgroundServiceUtil.trace(clickEvent);

        StatisticsEvent event = new StatisticsEvent(getContext(), EasyTraceEvent.SHARE_CHANNEL);
        event.setSource(getSourcePath());
        event.setSvar1("全网");
        StatisticsReporter.reportImmediate(event);

        presenter.followUser(entity, 6);
    }

    /**
     * Expects adapter to be set; its whole contact list goes to the presenter, and
     * onFollowAllSuccess handles the success callback.
     */
    public void followAll() {
        presenter.followContacts(adapter.getContacts());
    }

    /**
     * Sends page 0 with the matchCount from the last FollowIdsEvent.
     */
    public void loadFriendsPage() {
        presenter.sendInviteStat(0, matchCount);
    }

    /**
     * Acts only on events of size 1: page 0 resets friendCount, hides the match bar, writes
     * isMatchFriend 0 into the user's cached JSON config and reloads; any other page shows the
     * failure toast.
     */
    public void onEventMainThread(PagingEvent event) {
        if (event.getSize() == 1) {
            if (event.getPage() == 0) {
                friendCount = 0;
                matchBar.setVisibility(View.GONE);
                ToastUtils.showToast(getContext(), "开启成功");
                // The account id plus a fixed suffix serves both as the cache name and as the
                // entry key.
                String KEY_USER_ID = GlobalUser2.getKugouUserId() + "_CannotBeAccessedUsers";
                KeyValueStore keyValueStore = QueueCacheFactory.createCache(KGCommonApplication.getContext(), KEY_USER_ID);
                if (keyValueStore != null) {
                    JSONObject configObj = keyValueStore.getJson(KEY_USER_ID);
                    // A missing config starts from an empty object; existing fields are kept and
                    // only isMatchFriend is set.
                    if (configObj == null) configObj = new JSONObject();
                    try {
                        configObj.put("isMatchFriend", 0);
                        keyValueStore.put(KEY_USER_ID,configObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (presenter != null) {
                    presenter.loadData();
                }
            } else {
                ToastUtils.showToast(getContext(), "开启失败");
            }
        }
    }

    @Override
    public void onContactStatusChanged(LocalContactEntity entity, int position) {
        UserHomeNavigator.openUserHomeByRecord(this, entity,position,"添加好友-查看通讯录好友");
    }

    @Override
    public void onContactClicked(LocalContactEntity contact) {
        // Only contacts linked to a registered user open the remark page and send the click trace;
        // others are ignored.
        if (contact != null && contact.getKgUser() != null) {
            long mid = contact.getKgUser().getKgId();
            String nickName = contact.getKgUser().getKgNickName();
            FriendRemarkHelper.openRemarkFragment(this, mid, contact.getExtraInfo(), nickName);
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CONTACT_CLICK));
        }
    }

    /**
     * Stores the total as friendCount, which is also the adapter mode, and the page size as
     * matchCount, reloads friendEntities with that mode, then removes the event's ids. The list
     * and letter index are shown even without a presenter or adapter.
     */
    public void onEventMainThread(FollowIdsEvent event) {
        if (presenter != null) {
            friendCount = event.getTotal();
            matchCount = event.getPageSize();
            if (adapter != null) {
                // setContacts runs before removeContacts so the removal applies to the list just
                // loaded.
                adapter.setContacts(friendEntities, friendCount);
                adapter.removeContacts(friendCount, event.getIds());
                refreshList3();
            }
        }
        contactList.setVisibility(View.VISIBLE);
        letterListView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread; the new remark for that user
     * goes to the adapter and the list is redrawn.
     */
    public void onEventMainThread(UserIdName remarkEvent) {
        if (remarkEvent != null) {
            if (adapter != null) {
                adapter.setRemark(new RemarkItem(remarkEvent.userId, remarkEvent.userName));
                refreshList3();
            }
        }
    }

    /**
     * Ignores events without a positive id. On success the first contact with that id is marked
     * followed and new, and the adapter gets its own list back with its current mode; on failure
     * the stored follow status is cleared and contacts refresh through the presenter.
     */
    public void onEventMainThread(UserRelationEvent followEvent) {
        if (followEvent == null || followEvent.relatedId <= 0)
            return;
        if (followEvent.success == true) {
            if (adapter == null) return;
            List<LocalContactEntity> entities = adapter.getContacts();
            for (LocalContactEntity entity : entities) {
                if (entity == null || entity.getKgUser() == null)
                    continue;
                if (entity.getKgUser().getKgId() == followEvent.relatedId) {
                    entity.getKgUser().setFollowStatus(followEvent.success);
                    entity.getKgUser().setIsNew(true);
                    break;
                }
            }
            adapter.setContacts(entities, adapter.getMode());
            refreshList3();
        } else {
            ContactRegisterUserDao.updateFollowStatus(false, (int)followEvent.relatedId, UserPrefs.getValidUserId());
            DebugLog.logDebug(logTag, "onEventMainThread initData");
            reloadData();
        }
    }

    /**
     * Acts only for the upload button id: it sets permissionGranted, which stops the destroy
     * trace, reports the click and starts the permission flow.
     */
    public void onUploadClick(final View v)
    {
        if (v.getId() == com.zaltatro.common.R.id.btn_upload)
        {
            permissionGranted = true;
            if (pageSourceType == 2) {
                StatisticsReporter.report(new EasyTraceTask(getContext(),
                        EasyTraceEvent.UPLOAD_CLICK).setFo("唱-我的"));
            } else if (pageSourceType == 1) {
                StatisticsReporter.report(new EasyTraceTask(getContext(),
                        EasyTraceEvent.UPLOAD_CLICK).setFo("添加好友页-顶部栏"));
            } else if (pageSourceType == 4) {
                StatisticsReporter.report(new EasyTraceTask(getContext(),
                        EasyTraceEvent.UPLOAD_CLICK).setFo("我的-关注tab"));
            }
            requestContactPermission();
        }
    }

    /**
     * Redraws the adapter when present and installs the scroll listener again so exposure tracking
     * stays bound to the list.
     */
    private void refreshList3() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        bindScrollListener();
    }

    private void bindScrollListener() {
        if (contactList != null && scrollListener != null) {
            contactList.setOnScrollListener(scrollListener);
        }
    }

    /**
     * Fixed answers for the delegate fragment: no fake navigation bar, menu or playing bar, and
     * item deletion does nothing here.
     */
    @Override public DelegateFragment getDelegateFragment() {return this;}
    @Override public boolean hasFakeNavigationBar() {return false;}
    @Override public boolean hasMenu() {return false;}
    @Override public boolean hasPlayingBar() {return false;}
    @Override public void deleteItem(int position) {}
    @Override public void deleteItemById(long id) {}

    /**
     * Fragment-level click handler registered on the upload button; tracking errors are swallowed
     * before onUploadClick runs.
     */
    @Override

    public void onClick(View v) {
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onUploadClick(v);
    }
}
