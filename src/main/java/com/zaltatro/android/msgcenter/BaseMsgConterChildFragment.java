package com.zaltatro.android.msgcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import c.s;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.delegate.ExposeDelegate;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.dialog.DownloadOptionDialog;
import com.zaltatro.android.msgcenter.model.FriendApplyInfo;
import com.zaltatro.android.msgcenter.model.LoadMoreEvent;
import com.zaltatro.android.msgcenter.model.MessageActionEvent;
import com.zaltatro.android.msgcenter.model.PositionPair;
import com.zaltatro.android.msgcenter.protocol.CheckWeChatPublicAccountProtocol;
import com.zaltatro.android.msgcenter.tab.AbstractMsgCenterChildFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.setting.activity.SettingMsgFragment;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.activity.adapter.MessageCenterAdapter;
import com.zaltatro.common.msgcenter.badge.TopTagManager;
import com.zaltatro.common.msgcenter.entity.MessageEntity;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.protocol.GetUserMeetStatusProtocol;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMsgConterChildFragment
        extends AbstractMsgCenterChildFragment implements View.OnClickListener {
    protected MessageCenterAdapter adapter;
    public ListView listView;
    protected LinearLayout headerView;
    protected RelativeLayout emptyLayout;
    private RelativeLayout loginTipLayout;
    private TextView loadMoreText;
    protected TextView emptyMsgView;
    private Button loginButton;
    private ImageView emptyIconView;
    private ViewStub stubView;
    private MessageDialog clearMsgDialog;
    private DownloadOptionDialog popMenuDialog;
    private View loadMoreView;
    private ArrayList<MessageEntity> msgList;
    private View notifyTipView;
    private View notifyTipCloseView;
    private boolean notifyTipShown;
    private boolean canLoadMore = false;
    private LinearLayout wechatCardLayout;
    private TextView wechatCardText;
    private KGCommonButton wechatFollowButton;
    private KGImageView wechatCloseButton;
    private boolean isCheckingWeChat = false;
    private int headerOffset = 0;
    public boolean hasPendingRefresh = false;
    private MessageCenterFragment.ItemCallback tabSwitchListener;
    private boolean isHeaderEntryEnabled;
    private View unreadBarView;
    private boolean hasPendingData = false;
    private ArrayList<MessageEntity> pendingMsgList;
    private boolean hasDestroyed = false;

    private boolean noFollowUserPage = false;
    private boolean hasExposedWeChatCard = false;

    private ExposeDelegate exposeDelegate;
    private boolean canTraceExpose;
    private boolean hasInitialized = false;
    private String tabName;
    private boolean isFromXMain;

    private ImageView[] badgeIcons = new ImageView[4];
    private TextView[] badgeTexts = new TextView[4];
    private int[] badgeIconRes = new int[]{R.drawable.d2e, R.drawable.d2f, R.drawable.d2d, com.zaltatro.common.R.drawable.comm_msg_item_fans_icon};
    private int[] badgeTitleRes = new int[]{com.zaltatro.common.R.string.kg_message_center_review, com.zaltatro.common.R.string.kg_message_center_upvote, com.zaltatro.common.R.string.kg_message_center_at, com.zaltatro.common.R.string.kg_message_center_fans};

    LayoutChangeListener layoutListener;
    public interface LayoutChangeListener {
        void onLayoutChanged();
    }

    public void setLayoutListener(LayoutChangeListener listener) {
        layoutListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasDestroyed = false;
        EventBus.getDefault().register(this);
        isHeaderEntryEnabled = ConfigManager.getInstance().getBoolean(ConfigKeys.MSG_CLEAR_UNREAD_ENABLE, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hasDestroyed = true;
        EventBus.getDefault().unregister(this);
    }

    public void setTabSwitchListener(MessageCenterFragment.ItemCallback listener) {
        this.tabSwitchListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ape, container, false);
    }

    public void onEventMainThread(final PositionPair message) {
        setHeaderRedPoint(message.start, message.end);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            noFollowUserPage = getArguments().getBoolean("key_no_follow_user_msg_page", false);
            isFromXMain = getArguments().getBoolean("IS_FROM_X_MAIN", false);
            tabName = getArguments().getString("key_tab_name");
        }
        adapter = createAdapter();

        headerOffset = DisplayUtils.dipToPx(getActivity(), 40.0f);

        EasyTraceEvent event = new EasyTraceEvent(15125,
                "我的-消息", "曝光", "各页面有效曝光");
        EasyTraceTask task = new EasyTraceTask(event);
        task.setSvar1(tabName);

        exposeDelegate = new ExposeDelegate(this, task);

        bindViews(view);

        addListSpacer();
        adjustBottomMargin();

        refreshWeChatCard();
    }

    protected void addListSpacer() {
        if (isFromXMain) {
            int size = getResources().getDimensionPixelSize(R.dimen.c_);
            Space space = new Space(getContext());
            space.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            listView.addFooterView(space);
        }
    }

    protected void adjustBottomMargin() {
        if (isFromXMain) {
            int size = getResources().getDimensionPixelSize(R.dimen.c_);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyLayout.getLayoutParams();
            layoutParams.bottomMargin = size;
            emptyLayout.setLayoutParams(layoutParams);
        }

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isFragmentOnResume = true;
        traceExpose();

        updateWeChatTip();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isFragmentOnResume = false;
        traceExpose();
    }

    public void refreshWeChatCard() {
        if (UserPrefs.hasValidUser() && !isWeChatCardShown() && !noFollowUserPage) {
            checkWeChatSubscribe();
        } else if (isWeChatCardShown()) {
            if (wechatCardLayout != null) {
                wechatCardLayout.setVisibility(View.GONE);
            }
        }
    }

    public void updateLoginTip() {
        if(loginTipLayout != null){
            if (!UserPrefs.hasValidUser()) {
                loginTipLayout.setVisibility(View.VISIBLE);
            } else {
                loginTipLayout.setVisibility(View.GONE);
            }
        }
    }

    private void traceExpose() {
        if (hasInitialized && isFromXMain) {
            if (DebugLog.isLogEnabled()) {
                DebugLog.logInfo("expose15125-",
                        "tabName :" + tabName +
                                "canTraceExpose :" + canTraceExpose +
                                " -- isOnResume:" + isOnResume +
                                " -- isFragmentOnResume:" + isFragmentOnResume
                );
            }
            if (canTraceExpose && isOnResume && isFragmentOnResume && isUserVisible) {
                exposeDelegate.start();
                canTraceExpose = false;
            } else {
                exposeDelegate.stop();
                if (!isFragmentOnResume || !isOnResume) {
                    canTraceExpose = true;
                }
            }
        }
    }

    public void checkWeChatSubscribe() {
        if (isCheckingWeChat) {
            return;
        }
        isCheckingWeChat = true;
        if (ConfigManager.getInstance().getInt(ConfigKeys.WECHAT_CARD_ENABLE, 1) != 1) {
            // 功能被关闭
            isCheckingWeChat = false;
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            isCheckingWeChat = false;
            return;
        }
        if (wechatCardLayout == null) {
            isCheckingWeChat = false;
            return;
        }

        if (getTabType() == 0 && UserPrefs.hasValidUser()) {
            final int noticeWidththreshold = PreferenceManager2.getInstance().getWeChatTipThreshold();
            final int currentWidth = DisplayUtils.getScreenWidth(getContext());
            boolean isClosedBefore = PreferenceManager2.getInstance().isWeChatCardHidden();
            if (currentWidth <= noticeWidththreshold && isClosedBefore) {
                wechatCardLayout.setVisibility(View.GONE);
                isCheckingWeChat = false;
                return;
            }
            boolean isSubscribed = PreferenceManager2.getInstance().getSubscribeState(UserPrefs.getValidUserId()) == 1;
            if (isSubscribed) {
                wechatCardLayout.setVisibility(View.GONE);
            } else {
                if (currentWidth >= noticeWidththreshold) {
                    PreferenceManager2.getInstance().setWeChatTipThreshold(currentWidth);
                    PreferenceManager2.getInstance().setWeChatCardHidden(false);
                    wechatCardLayout.setVisibility(View.VISIBLE);

                    if (!hasExposedWeChatCard) {
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WECHAT_CARD_EXPOSE));
                        hasExposedWeChatCard = true;
                    }
                }
            }

            new CheckWeChatPublicAccountProtocol(getContext(), UserPrefs.getValidUserId()).prepare().a(new c.d_2<CheckWeChatPublicAccountProtocol.CheckWeChatAccountResult>() {
                @Override
                public void a(c.b_2<CheckWeChatPublicAccountProtocol.CheckWeChatAccountResult> call, s<CheckWeChatPublicAccountProtocol.CheckWeChatAccountResult> response) {
                    isCheckingWeChat = false;
                    if (response.d() != null && response.d().getStatus() == 1 && response.d().getData() != null) {
                        int subscribeInt = response.d().getData().getSubscribe();
                        boolean isSubscribed = subscribeInt == 1;
                        String nickName = response.d().getData().getNickname();
                        if (isSubscribed) {
                            wechatCardLayout.setVisibility(View.GONE);
                        } else {
                            if (currentWidth >= noticeWidththreshold) {
                                PreferenceManager2.getInstance().setWeChatTipThreshold(currentWidth);
                                PreferenceManager2.getInstance().setWeChatCardHidden(false);
                                wechatCardLayout.setVisibility(View.VISIBLE);

                                if (!hasExposedWeChatCard) {
                                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WECHAT_CARD_EXPOSE));
                                    hasExposedWeChatCard = true;
                                }
                            }
                        }
                        PreferenceManager2.getInstance().saveSubscribeState(subscribeInt, UserPrefs.getValidUserId());
                    }
                }

                @Override
                public void a(c.b_2<CheckWeChatPublicAccountProtocol.CheckWeChatAccountResult> call, Throwable t) {
                    isCheckingWeChat = false;
                }
            });
        } else {
            wechatCardLayout.setVisibility(View.GONE);
            isCheckingWeChat = false;
        }
    }


    protected MessageCenterAdapter createAdapter() {
        return new MessageCenterAdapter(getActivity());
    }

    private void bindViews(View view) {
        emptyLayout = (RelativeLayout) view.findViewById(R.id.sx);
        loginTipLayout = (RelativeLayout) view.findViewById(R.id.bej);
        emptyMsgView = (TextView) view.findViewById(com.zaltatro.common.R.id.comm_tv_empty_msg);
        loginButton = (Button) view.findViewById(R.id.v_);
        emptyIconView = (ImageView) view.findViewById(R.id.tc);
        listView = (ListView) view.findViewById(R.id.beh);


        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.apl, null);
        bindHeaderViews(headerView);
        listView.addHeaderView(headerView, null, false);

        stubView = (ViewStub) view.findViewById(R.id.bdq);

        loadMoreView = getLayoutInflater().inflate(com.zaltatro.common.R.layout.comm_msg_apply_friend_load_more, null);
        loadMoreText = (TextView) loadMoreView.findViewById(com.zaltatro.common.R.id.kg_msg_friend_load_tv);
        loadMoreView.setVisibility(View.GONE);
        listView.addFooterView(loadMoreView);


        notifyTipView = view.findViewById(R.id.hvt);
        updateWeChatTip();
        notifyTipView.setOnClickListener(this);

        notifyTipCloseView = view.findViewById(R.id.hvw);
        notifyTipCloseView.setOnClickListener(this);

        wechatCardLayout = (LinearLayout) view.findViewById(R.id.hvs);
        wechatCardText = (TextView) wechatCardLayout.findViewById(R.id.hw4);
        wechatFollowButton = (KGCommonButton) wechatCardLayout.findViewById(R.id.hw5);
        wechatFollowButton.setOnClickListener(this);
        wechatCloseButton = (KGImageView) wechatCardLayout.findViewById(R.id.hw6);
        wechatCloseButton.setOnClickListener(this);

        String configWeChatTip = ConfigManager.getInstance().getString(ConfigKeys.WECHAT_CARD_TIP);
        String configWeChatName = ConfigManager.getInstance().getString(ConfigKeys.WECHAT_ACCOUNT_NAME);
        DebugLog.log("check", "完整的: " + configWeChatTip);
        DebugLog.log("check", "公众号名字: " + configWeChatName);

        if (TextUtils.isEmpty(configWeChatTip)) {
            if (!TextUtils.isEmpty(configWeChatName)) {
                wechatCardText.setText("关注“" + configWeChatName + "”微信号，开启微信通知，重要消息不错过~");
            }
        } else {
            wechatCardText.setText(configWeChatTip);
        }

        loginButton.setOnClickListener(this);
        loginTipLayout.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                    // tracking failures are ignored
                }
                handleItemClick(parent, view, position, id);
            }

            private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    position--;
                    state = listView.onSaveInstanceState();
                    if (msgList == null) {
                        return;
                    } else if (msgList.size() == 0) {
                        return;
                    }
                    if (msgList.size() > position) {
                        MessageEntity msgEntity = msgList.get(position);
                        boolean shouldShowBadge = false;
                        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > position) {
                            shouldShowBadge = adapter.shouldShowBadge(position);
                        }
                        EventBus.getDefault().post(new FriendApplyInfo(getTabType(), msgEntity, position, shouldShowBadge));
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    position--;
                    if (msgList == null) {
                        return true;
                    } else if (msgList.size() == 0) {
                        return true;
                    }
                    if (msgList.size() > position) {
                        if (position < msgList.size()) {
                            MessageEntity msgEntity = msgList.get(position);
                            if (msgEntity != null && msgEntity.longClickDisabled == true) {
                                return true;
                            }
                        }
                        if (adapter.getItems() != null && adapter.getItems().size() > position) {
                            showPopMenu(view, position, adapter.getItemViewType(position));
                        }
                    }
                }
                return true;
            }

        });

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (canLoadMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    state = listView.onSaveInstanceState();
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }

        });

        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (layoutListener != null) {
                    layoutListener.onLayoutChanged();
                }
            }
        });

        ViewCompat.setOverScrollMode(listView, ViewCompat.OVER_SCROLL_NEVER);

        loadMoreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // tracking failures are ignored
                }
                loadMoreOnClick(v);
            }

            private void loadMoreOnClick(View v) {
                loadMore();
            }
        });

        if (hasPendingData && pendingMsgList != null && pendingMsgList.size() > 0) {
            onMsgListLoaded(pendingMsgList);
        }

    }

    private void bindHeaderViews(View headerView) {
        unreadBarView = headerView.findViewById(R.id.hwq);
        View disturbModeView = headerView.findViewById(R.id.hwk);
        disturbModeView.setVisibility(isHeaderEntryEnabled ? View.VISIBLE : View.GONE);
        disturbModeView.setOnClickListener(this);

        for (int i = 0; i < 4; i++) {
            View itemRoot = null;
            switch (i) {
                case 1:
                    itemRoot = headerView.findViewById(R.id.hwn);
                    break;
                case 2:
                    itemRoot = headerView.findViewById(R.id.hwo);
                    break;
                case 3:
                    itemRoot = headerView.findViewById(R.id.hwp);
                    break;
                case 0:
                default:
                    itemRoot = headerView.findViewById(R.id.hwm);


                    break;
            }
            if (itemRoot != null) {
                CircleImageView iconView = (CircleImageView) itemRoot.findViewById(R.id.u7);
                TextView titleView = (TextView) itemRoot.findViewById(R.id.ud);
                iconView.setBackgroundResource(badgeIconRes[i]);
                titleView.setText(badgeTitleRes[i]);

                badgeIcons[i] = (ImageView) itemRoot.findViewById(R.id.u9);
                badgeTexts[i] = (TextView) itemRoot.findViewById(R.id.u8);

                itemRoot.setOnClickListener(this);
            }
        }
    }

    private void setHeaderRedPoint(int currentTab, int noReadMsgCount) {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("BaseMsgConterChildFragment", "setHeaderRedPoint currentTab = " + currentTab + ", noReadMsgCount = " + noReadMsgCount);
        }
        int redNumShow = ConfigManager.getInstance().getInt(AppConfigKeys.MSG_RED_NUM_SHOW, 1);
        if (DebugLog.isDebug) {
            DebugLog.logDebug("BaseMsgConterChildFragment", "redNumShow = " + redNumShow);
        }
        int index = -1;
        switch (currentTab) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 4:
                index = 2;
                break;
            case 5:
                index = 3;
                break;
            default:
                return;
        }
        if (noReadMsgCount > 0) {
            badgeIcons[index].setVisibility(View.VISIBLE);
            if (redNumShow == 1) {
                badgeTexts[index].setVisibility(View.VISIBLE);
                if (noReadMsgCount > 99) {
                    badgeIcons[index].setImageResource(R.drawable.ak1);
                    badgeTexts[index].setText("99+");
                } else if (noReadMsgCount > 9) {
                    badgeIcons[index].setImageResource(R.drawable.ak2);
                    badgeTexts[index].setText(noReadMsgCount + "");
                } else {
                    badgeIcons[index].setImageResource(R.drawable.ak0);
                    badgeTexts[index].setText(noReadMsgCount + "");
                }
            } else {
                badgeIcons[index].setImageResource(R.drawable.ajz);
                badgeTexts[index].setVisibility(View.GONE);
            }
        } else {
            badgeIcons[index].setVisibility(View.GONE);
            badgeTexts[index].setVisibility(View.GONE);
        }
    }

    public boolean hasRedPoint(int currentTab) {
        int index = -1;
        switch (currentTab) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 5:
                index = 3;
                break;
            case 4:
                index = 2;
                break;
            default:
                break;
        }
        if (index >= 0 && badgeIcons[index] != null && badgeIcons[index].getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnResume = true;
        traceExpose();
        updateWeChatTip();
        if (isWeChatCardShown()) {
            wechatCardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnResume = false;
        traceExpose();
    }

    private void updateWeChatTip() {
        if (notifyTipView == null || getParentFragment() instanceof MessageNoFollowUserFragment) {
            return;
        }
        if (getTabType() != 0) {
            notifyTipView.setVisibility(View.GONE);
            return;
        }
        if (DisplayUtils.isNoNetwork(getContext())
                || PreferenceManager2.getInstance().isWeChatTipClosed()) {
            notifyTipView.setVisibility(View.GONE);
        } else {
            notifyTipView.setVisibility(View.VISIBLE);
            if (!notifyTipShown) {
                notifyTipShown = true;
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.NOTIFY_TIP_EXPOSE));
            }
        }
    }

    public boolean isWeChatCardShown() {
        return notifyTipView != null && notifyTipView.getVisibility() == View.VISIBLE;
    }

    public abstract int getTabType();

    private void loadMore() {
        loadMoreText.setText("正在加载中...");
        EventBus.getDefault().post(new LoadMoreEvent());
    }

    private void showPopMenu(View view, int position, int mode) {
        MessageEntity msgEntity = adapter.getItem(position);
        popMenuDialog = new DownloadOptionDialog(getContext(), popMenuListener);
        popMenuDialog.setOptions(buildPopMenuItems(mode, msgEntity.tag));
        popMenuDialog.setPosition(position);
        popMenuDialog.setMode(mode);
        popMenuDialog.show();
    }

    private List<Pair<Integer, String>> buildPopMenuItems(int mode, String id) {
        boolean isTopTag = TopTagManager.getInstance().isTopTag(id);
        List<Pair<Integer, String>> priList = new ArrayList<>();

        boolean isEnabledTopTag = !id.startsWith("kcompetition") && !id.startsWith("kjudgeinfo") ? true : false;

        String topName = isTopTag ? "取消置顶" : "置顶";
        switch (mode) {
            case 0:
                if (isEnabledTopTag) {
                    priList.add(Pair.create(OPTION_TOP, topName));
                }
                priList.add(Pair.create(OPTION_REMOVE, "删除"));
                break;
            case 1:
                priList.add(Pair.create(OPTION_DISMISS_DISTURBING, "免打扰"));
                if (isEnabledTopTag) {
                    priList.add(Pair.create(OPTION_TOP, topName));
                }
                priList.add(Pair.create(OPTION_REMOVE, "删除"));
                break;
            case 2:
                priList.add(Pair.create(OPTION_CANCEL_DISTURBING, "解除免打扰"));
                priList.add(Pair.create(OPTION_TOP, topName));
                priList.add(Pair.create(OPTION_REMOVE, "删除"));
                break;
            default:
                break;
        }
        return priList;
    }

    private static final int OPTION_REMOVE = 0;
    private static final int OPTION_DISMISS_DISTURBING = 1;
    private static final int OPTION_CANCEL_DISTURBING = 2;
    private static final int OPTION_TOP = 3;

    private final DownloadOptionDialog.OptionListener popMenuListener = new DownloadOptionDialog.OptionListener() {

        @Override
        public void onOptionSelected(int key, int position) {
            if (adapter.getItems().size() < (position + 1)) {
                return;
            }
            MessageEntity msg = adapter.getItems().get(position);
            switch (key) {
                case OPTION_REMOVE:
                    if (DebugLog.isDebug) {
                        DebugLog.log("popmenu", "message_pop_rightmenu_delete");
                    }
                    EventBus.getDefault().post(new MessageActionEvent(0, getTabType(), msg, position));
                    break;
                case OPTION_DISMISS_DISTURBING:
                    if (DebugLog.isDebug) {
                        DebugLog.log("popmenu", "message_pop_rightmenu_not_disturb");
                    }
                    EventBus.getDefault().post(new MessageActionEvent(1, getTabType(), msg, position));
                    break;
                case OPTION_CANCEL_DISTURBING:
                    if (DebugLog.isDebug) {
                        DebugLog.log("popmenu", "message_pop_rightmenu_disturb");
                    }
                    EventBus.getDefault().post(new MessageActionEvent(2, getTabType(), msg, position));
                    break;
                case OPTION_TOP:
                    if (DebugLog.isDebug) {
                        DebugLog.log("popmenu", "message_pop_rightmenu_top");
                    }
                    EventBus.getDefault().post(new MessageActionEvent(3, getTabType(), msg, position));
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public DownloadOptionDialog getPopMenuDialog() {
        return popMenuDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        exposeDelegate.stop();
    }

    public void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.v_ || id == R.id.bej) {
            TaskDispatcher.dispatch(new EasyTraceTask(getActivity(), StatisticsKeys.LOGIN_CLICK));
            KGSystemUtil.startLoginFragment(getContext(), false, "其他");
        } else if (id == R.id.hvt) {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.NOTIFY_TIP_CLICK));
            Intent intent = new Intent(getContext(), SettingMsgFragment.class);
            startActivity(intent);
        } else if (id == R.id.hvw) {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.NOTIFY_TIP_CLOSE_CLICK));
            PreferenceManager2.getInstance().closeWeChatCard();
            updateWeChatTip();
        } else if (id == R.id.hw5) {
            Bundle data = new Bundle();
            data.putString("key_wechat_source_page", "消息中心");
            startFragment(SubscribeWeChatAccountFragment.class, data);
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WECHAT_CARD_FOLLOW_CLICK));
        } else if (id == R.id.hw6) {
            PreferenceManager2.getInstance().setWeChatCardHidden(true);
            if (wechatCardLayout.getVisibility() == View.VISIBLE) {
                wechatCardLayout.setVisibility(View.GONE);
            }
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WECHAT_CARD_CLOSE_CLICK));
        } else if (id == R.id.hwm) {
            if (this.tabSwitchListener != null) {
                this.tabSwitchListener.onTabChosen(1);
            }
        } else if (id == R.id.hwn) {
            if (this.tabSwitchListener != null) {
                this.tabSwitchListener.onTabChosen(2);
            }
        } else if (id == R.id.hwo) {
            if (this.tabSwitchListener != null) {
                this.tabSwitchListener.onTabChosen(4);
            }
        } else if (id == R.id.hwp) {
            if (this.tabSwitchListener != null) {
                this.tabSwitchListener.onTabChosen(5);
            }
        } else if (id == R.id.hwk) {
            showClearDialog();
        }
    }

    private void showClearDialog() {
        if (clearMsgDialog == null) {
            clearMsgDialog = new MessageDialog(getContext());
            clearMsgDialog.setTitleVisible(false);
            clearMsgDialog.setMessage("确定清除所有通知和私聊的未读吗？");
            clearMsgDialog.setPositiveHint("确定");
            clearMsgDialog.setNegativeHint("取消");
            clearMsgDialog.setOnDialogClickListener(new DialogClickListener() {

                @Override
                public void onPositiveClick() {
                    if (tabSwitchListener != null) {
                        tabSwitchListener.onClearRequested();
                    }
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }

                @Override
                public void onNegativeClick() {
                }

            });
        }

        if (!clearMsgDialog.isShowing()) {
            clearMsgDialog.show();
        }
    }

    @Override
    public void showEmptyState() {
        if (!isAlive()) {
            new SafeHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showEmptyState();
                }
            }, 3000L);
            return;
        }
        if (unreadBarView != null) {
            unreadBarView.setVisibility(View.GONE);
        }
        emptyLayout.setVisibility(View.VISIBLE);
        emptyMsgView.setVisibility(View.VISIBLE);
        loginTipLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        emptyIconView.setImageResource(com.zaltatro.common.R.drawable.empty_icon);
        emptyMsgView.setText("暂无消息");

        if (!hasInitialized) {
            hasInitialized = true;
            canTraceExpose = true;
            traceExpose();
        }
    }

    @Override
    public void onMsgListLoaded(ArrayList<MessageEntity> msgs) {
        DebugLog.logInfo("msglist", "isAlive:" + isAlive());
        if (!isAlive()) {
            hasPendingData = true;
            if (msgs != null && msgs.size() > 0) {
                pendingMsgList = msgs;
                if (hasDestroyed) {
                    return;
                }
                new SafeHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onMsgListLoaded(msgs);
                    }
                }, 3000L);
            }
            return;
        }
        if (msgs != null && msgs.size() > 0) {
            if (!UserPrefs.hasValidUser()) {
                loginTipLayout.setVisibility(View.VISIBLE);
            } else {
                loginTipLayout.setVisibility(View.GONE);
            }
            if (unreadBarView != null) {
                unreadBarView.setVisibility(View.VISIBLE);
            }
        } else {
            if (unreadBarView != null) {
                unreadBarView.setVisibility(View.GONE);
            }
        }

        this.msgList = msgs;
        emptyLayout.setVisibility(View.GONE);
        emptyMsgView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
        adapter.setItems(msgs);

        if (!hasInitialized) {
            hasInitialized = true;
            canTraceExpose = true;
            traceExpose();
        }
    }

    @Override
    public void showLoginTip() {
        if (!isAlive()) {
            return;
        }

        emptyLayout.setVisibility(View.VISIBLE);
        emptyMsgView.setVisibility(View.VISIBLE);
        loginTipLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyIconView.setImageResource(R.drawable.dnc);
        loginButton.setVisibility(View.VISIBLE);
        emptyMsgView.setText("登录帐号，查看聊天消息和更多内容");

        if (!hasInitialized) {
            hasInitialized = true;
            canTraceExpose = true;
            traceExpose();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public String getSourcePath() {
        return "消息中心";
    }

    @Override
    public void onStarVipResult(StarVipApi.StarVipResult starVipResult) {

    }

    @Override
    public void onMeetStatusResult(GetUserMeetStatusProtocol.UserMeetStatusResult userMeetStatusResult) {

    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // tracking failures are ignored
        }
        onViewClick(v);
    }
}
