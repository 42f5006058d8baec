/*
 * Shows one of two paged lists on a game-gift screen: received gift records, optionally merged
 * with locally stored interaction messages, or a gift contribution ranking. The fragment arguments
 * read in initViews decide which list is shown. GiftApi observables run on the io scheduler and
 * deliver on the main thread into GiftRecordAdapter or GiftRankListAdapter. The shared pageIndex
 * starts at 1, is sent with every request and advances after each successful page; both load-more
 * and the failure view's retry fetch through reloadData. A send button opens a GiftSender wired to
 * the header's GiftController, and a GiftRefreshEvent received over EventBus restarts the ranking
 * from page one.
 */
package com.zaltatro.android.app.minigame.achievement;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.minigame.achievement.api.AchieveUserEntity;
import com.zaltatro.android.app.minigame.achievement.api.GameGiftContributionRankEntity;
import com.zaltatro.android.app.minigame.achievement.api.GameReceiveGiftRecordEntity;
import com.zaltatro.android.app.minigame.achievement.api.GiftApi;
import com.zaltatro.android.app.minigame.achievement.api.UserInfoApi2;
import com.zaltatro.android.app.minigame.utils.PageStayTimer;
import com.zaltatro.android.app.minigame.gift.GiftController;
import com.zaltatro.android.app.minigame.gift.GiftListener;
import com.zaltatro.android.app.minigame.gift.GiftSender;
import com.zaltatro.android.app.minigame.gift.event.GiftRefreshEvent;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.msgchat.revenuechat.entity.RevenueChatMsgEntity;
import com.zaltatro.android.app.player.comment.topic.views.LoadMoreListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.glide.CircleTransformation;

import de.greenrobot.event.EventBus;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements both adapter click callbacks, so a tap on a record row or a ranking avatar opens that
 * user's page unless the row belongs to the current user.
 */
@FragmentId(id = 371419362)
@PageTitle(title = "游戏送礼榜")
public class UserGiftListFragment extends DelegateFragment  implements GiftRankListAdapter.OnAvatarClickListener, GiftRecordAdapter.OnGiftClickListener {

    /**
     * Views of the current user's own rank row and of the total count line; loadGiftRank fills
     * them and showEmptyRank hides most of them again.
     */
    private TextView sendGiftButton,giftCoinsView,rankView,userNameView,giftLabelView;
    private ImageView avatarView,rankIconView;
    private View footerView;
    private ConstraintLayout rankHeaderLayout;
    private LoadMoreListView listView;
    private GiftRecordAdapter receivedAdapter;
    private GiftRankListAdapter rankAdapter;
    /**
     * userId is the logged-in user as a string. targetKugouId is the user whose ranking is
     * requested and who receives gifts from the send button. headImg and nickname cache that
     * target's profile for the gift dialog.
     */
    private String userId,headImg,targetKugouId,nickname;
    private GiftController headerHelper;
    /**
     * One-based page number shared by loadGiftRecords and loadGiftRank; each success handler
     * increments it after showing the page.
     */
    private int pageIndex = 1;
    /**
     * Only consulted when isHostPage is true; a non-host page always shows the ranking whatever
     * this holds.
     */
    private int type = 0;//0互动消息 1送礼榜
    /**
     * initViews and reloadData turn this into the boolean passed to loadGiftRecords.
     */
    private int showInteract = 0;//非0时合并本地互动消息
    /**
     * initViews overwrites these from the arguments, with defaults true, false and false.
     * fromGiftHome true disables the stay timer in all four resume and pause callbacks.
     */
    private boolean isHostPage = true,showTitle = true,fromGiftHome = false;//是否主播送礼榜
    /**
     * Keyed by this class by default; initViews replaces it with a timer named after the title
     * when the titled interaction page is shown.
     */
    private PageStayTimer statsHelper = new PageStayTimer(this.getClass());
    private TextView giftCountView;
    /**
     * Created on the first send click, then reset and dropped in onDestroyView.
     */
    private GiftListener giftSendDialog;
    /**
     * Built around loadFailureView in initLoadFailureView, which must run before any load reports
     * success or failure.
     */
    private LoadInfo loadStatusView;
    private KGLoadFailureCommonView1 loadFailureView;
    View loadingView;
    private TextView emptyTextView;
    private View emptyLayout;

    /**
     * Argument keys read in initViews; callers building this fragment's Bundle must use the same
     * keys.
     */
    public static String hostPageKey = "IS_HOST_PAGE";
    public static String showTitleKey = "IS_SHOW_TITLE";
    public static String fromGiftHomeKey = "IS_FROM_GIFT_HOME";
    public static String taKugouIdKey = "TA_KUGOU_ID";

    /**
     * Cursor for paging local messages: -1 before the first read, then the id of the last message
     * in the most recent page fetched.
     */
    private long lastMsgId = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroyView. The inflater is taken from
        // container's context, so this fragment expects a non-null container.
        EventBus.getDefault().register(this);
        return SkinManager.getInflater(container.getContext()).inflate(R.layout.bzy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews reads arguments and starts the first load. The header controller is created
        // afterwards and is only needed once the send button is clicked.
        initViews();
        initHeaderHelper(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stay timer starts and stops in both the activity-level callbacks and the framework's
        // fragment-level callbacks below.
        if(!fromGiftHome) {
            statsHelper.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!fromGiftHome) {
            statsHelper.stop();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if(!fromGiftHome) {
            statsHelper.start();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if(!fromGiftHome) {
            statsHelper.stop();
        }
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
    public int getStatusBarActionType() {
        return 1;
    }

    /**
     * Binds views, reads arguments, then either shows the failure state or creates the adapter
     * matching the page kind and requests page one.
     */
    private void initViews() {
        giftCountView = (TextView) findViewById(R.id.l5v);
        sendGiftButton = (TextView) findViewById(R.id.l61);
        rankView = (TextView) findViewById(R.id.kzh);
        userNameView = (TextView) findViewById(R.id.kws);
        giftCoinsView = (TextView) findViewById(R.id.l60);
        giftLabelView = (TextView) findViewById(R.id.l5z);
        avatarView = (ImageView) findViewById(R.id.kwr);
        emptyTextView = (TextView) findViewById(R.id.l5x);
        emptyLayout = findViewById(R.id.l3u);
        rankIconView = (ImageView) findViewById(R.id.kzj);
        rankHeaderLayout = (ConstraintLayout) findViewById(R.id.l5y);
        listView = (LoadMoreListView) findViewById(R.id.l5w);

        // Must run before the network checks below, because they use loadingView and
        // loadStatusView.
        initLoadFailureView();
        listView.addLoadingFooter();
        listView.setShowLoadingFooter(true);
        listView.setLoadingEnable(true);
        userId = String.valueOf(UserPrefs.getValidUserId());
        // All argument reads assume getArguments() is non-null.
        type = getArguments().getInt("type",0);

        showInteract = getArguments().getInt("show_interact",0);

        showTitle = getArguments().getBoolean(showTitleKey,false);

        fromGiftHome = getArguments().getBoolean(fromGiftHomeKey,false);

        isHostPage = getArguments().getBoolean(hostPageKey, true);
        //无网络
        if (!DisplayUtils.isNetworkConnected(getActivity())) {
            // With no connection, no adapter is created here; only the failure view is shown.
            loadStatusView.showLoadFailed();
            loadingView.setVisibility(View.GONE);
        } else {
            // Connected but not ready: the network settings prompt is opened and the failure view
            // is shown.
            if (!UserPrefs.isNetworkReady()) {
                DisplayUtils.showNetworkSettings(getActivity());
                loadStatusView.showLoadFailed();
                loadingView.setVisibility(View.GONE);
            } else {
                // Three cases: a host page with type 0 shows records, a host page with any other
                // type shows the user's own ranking, and a non-host page shows a titled ranking
                // for the user passed in the arguments.
                if (isHostPage) {
                    if(type == 0){
                        receivedAdapter = new GiftRecordAdapter(getActivity());
                        receivedAdapter.setGiftClickListener(this);
                        listView.setAdapter(receivedAdapter);
                        // The interaction title bar and its named stay timer appear only when the
                        // caller asks for a title.
                        if(showTitle) {
                            enableTitleDelegate();
                            initDelegates();
                            getTitleDelegate().getTitleBarView().setVisibility(View.VISIBLE);
                            getTitleDelegate().setTitle((CharSequence)"互动消息");
                            statsHelper = new PageStayTimer("互动消息");
                        }
                        if(showInteract == 0) {
                            loadGiftRecords(false);
                        }else {
                            loadGiftRecords(true);
                        }
                    }else {
                        rankAdapter = new GiftRankListAdapter(getActivity());
                        rankAdapter.setOnAvatarClickListener(this);
                        listView.setAdapter(rankAdapter);
                        // On a host ranking page the ranking belongs to the logged-in user.
                        targetKugouId = userId;
                        loadGiftRank();
                    }
                } else {
                    //用户送礼榜
                    enableTitleDelegate();
                    initDelegates();
                    getTitleDelegate().getTitleBarView().setVisibility(View.VISIBLE);
                    getTitleDelegate().setTitle((CharSequence)"礼物贡献榜");
                    // The ranking target comes from the arguments and is null if the key is
                    // absent.
                    targetKugouId = getArguments().getString(taKugouIdKey);
                    rankAdapter = new GiftRankListAdapter(getActivity());
                    rankAdapter.setOnAvatarClickListener(this);
                    listView.setAdapter(rankAdapter);
                    loadGiftRank();
                }
            }
        }

        // The send button and load-more listener are bound whatever the network state was.
        bindSendButton();
        // Load-more fetches whatever page pageIndex points at, so it relies on the success
        // handlers having advanced it.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                reloadData();
            }
        });

        // Inflated without a parent; it is appended to the list once the last page has loaded and
        // removed again on refresh.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.aqf, null);


    }

    /**
     * The onEventMainThread naming makes greenrobot EventBus deliver this on the main thread.
     * Record pages never create rankAdapter, so they ignore the event.
     */
    public void onEventMainThread(GiftRefreshEvent event) {
        if (rankAdapter == null) {
            return;
        }
        // Restarts paging: clears the ranking, removes the end footer and requests page one again.
        pageIndex = 1;
        rankAdapter.clearData();
        listView.removeFooterView(footerView);
        loadGiftRank();
    }

    private void bindSendButton() {
        sendGiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tracking errors are swallowed so the click still proceeds.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {}
                loadUserInfo(targetKugouId);
            }
        });
    }

    private void initHeaderHelper(View ownerView) {
        // The header container handed to GiftController; its load listener is later attached to
        // the gift dialog.
        ViewGroup giftHeaderView = (ViewGroup) ownerView.findViewById(R.id.l5u);
        headerHelper = new GiftController(this, giftHeaderView, false);
    }

    /**
     * Uses the cached avatar and nickname when both are present. Otherwise fetches the profile on
     * the io thread, stores it on the main thread and then opens the dialog.
     */
    private void loadUserInfo(final String targetId) {
        //有头像名字就直接显示
        if(TextUtils.isEmpty(headImg) || TextUtils.isEmpty(nickname)) {
            rx.Observable.just(targetId).subscribeOn(Schedulers.io()).
                    map(new rx.functions.Func1<String, AchieveUserEntity>() {
                        @Override
                        public AchieveUserEntity call(String uid) {
                            // Blocking call, safe here only because subscribeOn moved the map off
                            // the main thread.
                            return UserInfoApi2.fetchUserInfoSync(uid);
                        }
                    }).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new rx.functions.Action1<AchieveUserEntity>() {
                        @Override
                        public void call(AchieveUserEntity achieveUserEntity) {
                            // On an error code or missing data both fields become empty strings,
                            // so the next click fetches the profile again.
                            if(achieveUserEntity.getErrcode() == 0 && achieveUserEntity.getData() != null){
                                headImg = achieveUserEntity.getData().getHeadimg();
                                nickname = achieveUserEntity.getData().getNickname();
                            }else {
                                headImg = "";
                                nickname = "";
                            }
                            showGiftDialog(targetId,headImg,nickname);
                        }
                    });
        }else {
            showGiftDialog(targetId,headImg,nickname);
        }
    }

    /**
     * Shows a toast when offline. Otherwise it creates the sender once, hooking the header's load
     * listener, and on every call passes the target id and nickname, then the avatar.
     */
    private void showGiftDialog(String targetId,String headImg,String nickname) {
        if (!DisplayUtils.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(getActivity(), R.string.c2a);
        } else {
            if (giftSendDialog == null) {
                giftSendDialog = new GiftSender(getActivity(), 3);
                giftSendDialog.onGiftEvent(headerHelper.getLoadListener());
            }
            giftSendDialog.onResult(targetId,nickname);
            giftSendDialog.onMessage(headImg);
        }
    }
    /**
     * Shows the loading view at start, wraps the failure view in a LoadReporter and makes the
     * failure view a retry button.
     */
    private void initLoadFailureView() {
        loadingView = findViewById(R.id.c6p);
        loadingView.setVisibility(View.VISIBLE);
        loadFailureView = (KGLoadFailureCommonView1) findViewById(R.id.d5n);
        loadStatusView = LoadReporter.newBuilder().setFailureView(loadFailureView).build();
        loadFailureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {}
                // Retry re-checks the network. When offline it shows an error toast and calls
                // suppressReport before showing the failure state again.
                if (!DisplayUtils.isNetworkConnected(getActivity())) {
                    KuqunUtils.showErrorToast(R.string.b2u);
                    loadStatusView.suppressReport();
                    loadStatusView.showLoadFailed();
                    return;
                }
                // Not ready: the settings prompt opens and nothing is reloaded.
                if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.showNetworkSettings(getActivity());
                    return;
                }
                // Content state and spinner are restored before the request. The request itself
                // uses the current pageIndex, which is still 1 if page one never succeeded.
                loadStatusView.notifyContentShown();
                loadingView.setVisibility(View.VISIBLE);
                reloadData();

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register in onCreateView so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
        if(headerHelper != null) {
            headerHelper.release();
        }

        if(giftSendDialog != null) {
            // Reset before clearing the reference, so the next view creates a fresh sender.
            giftSendDialog.onReset();
            giftSendDialog = null;
        }
    }

    /**
     * Repeats the page dispatch from initViews without creating adapters or titles, so the adapter
     * for the branch must already exist.
     */
    private void reloadData() {
        if (isHostPage) {
            if(type == 0){
                if(showInteract == 0) {
                    loadGiftRecords(false);
                }else {
                    loadGiftRecords(true);
                }
            }else {
                loadGiftRank();
            }
        } else {
            loadGiftRank();
        }
    }


    /**
     * Requests one page of 10 received-gift records for the current user at pageIndex. When
     * showInteract is true, local interaction messages are merged in and also serve as a fallback
     * when the request fails.
     */
    private void loadGiftRecords(final boolean showInteract){
        GiftApi.fetchGiftRecords(userId,10,pageIndex).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new rx.Observer<GameReceiveGiftRecordEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error with local messages available shows those alone;
                        // otherwise the failure view replaces the list.
                        if(showInteract) {
                            List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> data = new ArrayList<>();
                            List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> msgs = getLocalGiftRecords();
                            if(CollectionUtils.isNotEmpty(msgs)) {
                                data.addAll(msgs);
                                receivedAdapter.setData(data);
                            }else {
                                loadingView.setVisibility(View.GONE);
                                loadStatusView.showLoadFailed();
                            }
                        }else {
                            loadingView.setVisibility(View.GONE);
                            loadStatusView.showLoadFailed();
                        }
                    }

                    @Override
                    public void onNext(GameReceiveGiftRecordEntity giftRecordsEntity) {
                        if(giftRecordsEntity.getErrcode() == 0 && giftRecordsEntity.getData() != null) {
                            // Page one replaces the adapter contents and settles the load status;
                            // later pages append.
                            if(pageIndex == 1) {
                                // A null record list on page one means no server records. Only
                                // local messages can then fill the list, and load-more is turned
                                // off.
                                if (giftRecordsEntity.getData().getRecord_list() == null) {
                                    List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> data = new ArrayList<>();
                                    if(showInteract) {
                                        List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> msgs = getLocalGiftRecords();
                                        if(CollectionUtils.isNotEmpty(msgs)) {
                                            data.addAll(msgs);
                                            receivedAdapter.setData(data);
                                        }else {
                                            emptyLayout.setVisibility(View.VISIBLE);
                                            emptyTextView.setText("没有记录");
                                            listView.setVisibility(View.GONE);
                                        }
                                    }else {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        emptyTextView.setText("没有记录");
                                        listView.setVisibility(View.GONE);
                                    }
                                    listView.setLoadingEnable(false);
                                    listView.removeLoadingFooter();
                                }else {
                                    emptyLayout.setVisibility(View.GONE);
                                    List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> data = new ArrayList<>();
                                    // On page one, local interaction messages come before the
                                    // server records in the list.
                                    if(showInteract) {
                                        List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> msgs = getLocalGiftRecords();
                                        if(CollectionUtils.isNotEmpty(msgs)) {
                                            data.addAll(msgs);
                                        }
                                    }
                                    data.addAll(giftRecordsEntity.getData().getRecord_list());
                                    receivedAdapter.setData(data);
                                }
                                loadingView.setVisibility(View.GONE);
                                loadStatusView.notifyContentShown();
                                loadStatusView.succeed();
                            }else {
                                // Later pages also append the next local page first. Each
                                // getLocalGiftRecords call advances lastMsgId, so local pages move
                                // forward in step with server pages.
                                if(showInteract) {
                                    List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> msgs = getLocalGiftRecords();
                                    if(CollectionUtils.isNotEmpty(msgs)) {
                                        receivedAdapter.addData(msgs);
                                    }
                                }
                                receivedAdapter.addData(giftRecordsEntity.getData().getRecord_list());
                            }
                            receivedAdapter.notifyDataSetChanged();
                            // After the last page, load-more is switched off and the end footer
                            // added. For example, with total_page 3 the footer appears once page 3
                            // arrives, and pageIndex then becomes 4.
                            if (pageIndex == giftRecordsEntity.getData().getTotal_page()) {
                                listView.setLoadingEnable(false);
                                listView.removeLoadingFooter();
                                listView.addFooterView(footerView);
                            } else {
                                listView.setLoading(false);
                            }
                            pageIndex = pageIndex + 1;
                        }else {
                            // An error code or missing data is treated like a network error, with
                            // the same local fallback.
                            if(showInteract) {
                                List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> data = new ArrayList<>();
                                List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> msgs = getLocalGiftRecords();
                                if(CollectionUtils.isNotEmpty(msgs)) {
                                    data.addAll(msgs);
                                    receivedAdapter.setData(data);
                                }else {
                                    loadingView.setVisibility(View.GONE);
                                    loadStatusView.showLoadFailed();
                                }
                            }else {
                                loadingView.setVisibility(View.GONE);
                                loadStatusView.showLoadFailed();
                            }
                        }
                    }
                });
    }

    /**
     * Reads one page of up to 10 messages for a fixed chat key after lastMsgId. It keeps only
     * messages whose interact flag is 1 and copies their type, content, avatar, time and user id
     * into record beans the record adapter can show.
     */
    private List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> getLocalGiftRecords() {
        MsgListEntity listEntity = MsgCenterManager.getMsgListPageWithFlag("mchat:1356336959", lastMsgId, 10, true);
        List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> entities = new ArrayList<>();
        if(listEntity != null && CollectionUtils.isNotEmpty(listEntity.msgList)) {
            for(MsgEntity msg : listEntity.msgList) {
                RevenueChatMsgEntity revenueChatMsgEntity = new RevenueChatMsgEntity(msg);
                if(revenueChatMsgEntity.interact == 1) {
                    GameReceiveGiftRecordEntity.DataBean.RecordListBean mockEntity = new GameReceiveGiftRecordEntity.DataBean.RecordListBean();
                    mockEntity.setInteractType(revenueChatMsgEntity.interact);
                    mockEntity.setInteractContent(revenueChatMsgEntity.interactContent);
                    mockEntity.setUser_img(revenueChatMsgEntity.userImg);
                    mockEntity.setTime(String.valueOf(msg.addtime));
                    mockEntity.setKugouid(revenueChatMsgEntity.interactUserId);
                    entities.add(mockEntity);
                }
            }
            // The cursor moves to the last message of the page, even if it was filtered out, so
            // the next call continues after the whole page.
            lastMsgId = listEntity.msgList.get(listEntity.msgList.size() - 1).msgid;
        }
        return entities;
    }

    /**
     * Requests one page of 10 ranking entries for targetKugouId at pageIndex, on behalf of userId.
     * Page one also fills the current user's own rank row.
     */
    private void loadGiftRank(){
        GiftApi.fetchContributionRank(userId,10,pageIndex,targetKugouId).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new rx.Observer<GameGiftContributionRankEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        loadStatusView.showLoadFailed();
                    }

                    @Override
                    public void onNext(GameGiftContributionRankEntity giftContributionRankEntity) {
                        if(giftContributionRankEntity.getErrcode() == 0 && giftContributionRankEntity.getData() != null) {
                            if(pageIndex == 1) {
                                loadingView.setVisibility(View.GONE);
                                loadStatusView.notifyContentShown();
                                loadStatusView.succeed();

                                // Non-host pages show the rank header and the total sender count,
                                // and raise the list's bottom margin to 124 dp. The cast assumes
                                // the list sits in a LinearLayout.
                                if(!isHostPage){
                                    rankHeaderLayout.setVisibility(View.VISIBLE);
                                    giftCountView.setVisibility(View.VISIBLE);
                                    giftCountView.setText("共有" + giftContributionRankEntity.getData().getTotal() + "人送礼物");
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
                                    layoutParams.bottomMargin = DisplayUtil.dp2px(getActivity(), 124);
                                    listView.setLayoutParams(layoutParams);
                                }
                                // A null rank list shows a message that depends on the page kind,
                                // hides the list and turns off load-more.
                                if (giftContributionRankEntity.getData().getRank_list() == null) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    if(isHostPage) {
                                        emptyTextView.setText("没有收礼记录");
                                    }else {
                                        emptyTextView.setText("暂无送礼记录，送礼上头条吧～");
                                    }
                                    showEmptyRank();
                                    listView.setLoadingEnable(false);
                                    listView.removeLoadingFooter();
                                    listView.setVisibility(View.GONE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    rankAdapter.setData(giftContributionRankEntity.getData().getRank_list());
                                }
                                // A positive rank shows the user's own row: rank number, saved
                                // nickname, coins formatted by formatCoinCount and a circular
                                // avatar, with the avatar's left margin set to 22 dp.
                                if(giftContributionRankEntity.getData().getCur_rank() != null){
                                    if ( giftContributionRankEntity.getData().getCur_rank().getRank()> 0){
                                        giftLabelView.setText("赠送");
                                        giftCoinsView.setVisibility(View.VISIBLE);
                                        rankIconView.setVisibility(View.VISIBLE);
                                        rankView.setVisibility(View.VISIBLE);
                                        userNameView.setVisibility(View.VISIBLE);
                                        ConstraintLayout.LayoutParams layoutParams =(ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
                                        layoutParams.leftMargin = DisplayUtil.dp2px(getActivity(),22);
                                        avatarView.setLayoutParams(layoutParams);
                                        rankView.setText(String.valueOf(giftContributionRankEntity.getData().getCur_rank().getRank()));
                                        userNameView.setText(UserPrefs.getNickname());
                                        giftCoinsView.setText(formatCoinCount(giftContributionRankEntity.getData().getCur_rank().getGift_coins()));
                                        com.bumptech.glide.Glide.with(getActivity()).load(UserPrefs.getBoundPhone()).placeholder(R
                                                .drawable.euk).bitmapTransform(new CircleTransformation(getActivity())).into(avatarView);
                                    }else {
                                        // A rank of zero or less means the user is not on this
                                        // ranking. The own row is emptied, and on another user's
                                        // page a toast invites the user to send a gift.
                                        showEmptyRank();
                                        if(!isHostPage) {
                                            ToastUtils.showText(getActivity(), "快送一个礼物向ta问好吧~");
                                        }
                                    }
                                }
                            }else {
                                rankAdapter.addData(giftContributionRankEntity.getData().getRank_list());
                            }
                            // Runs on every page; on page one it follows setData.
                            rankAdapter.notifyDataSetChanged();
                            if (pageIndex == giftContributionRankEntity.getData().getTotal_page()) {
                                listView.setLoadingEnable(false);
                                listView.removeLoadingFooter();
                                listView.addFooterView(footerView);
                            } else {
                                listView.setLoading(false);
                            }
                            pageIndex = pageIndex + 1;
                        }else {
                            loadingView.setVisibility(View.GONE);
                            loadStatusView.showLoadFailed();
                        }
                    }
                });
    }

    /**
     * Hides the count, coins, rank icon, rank number and name, and sets the not-ranked label. It
     * reloads the avatar without a placeholder and resets its left margin to 15 dp, undoing the 22
     * dp used when a rank is shown.
     */
    private void showEmptyRank() {

        giftCountView.setVisibility(View.GONE);
        giftLabelView.setText("您还没赠送过礼物，不在榜单之内");
        giftCoinsView.setVisibility(View.GONE);
        rankIconView.setVisibility(View.GONE);
        rankView.setVisibility(View.GONE);
        userNameView.setVisibility(View.GONE);
        com.bumptech.glide.Glide.with(getActivity()).load(UserPrefs.getBoundPhone())
                .bitmapTransform(new CircleTransformation(getActivity())).into(avatarView);
         ConstraintLayout.LayoutParams layoutParams =(ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
        layoutParams.leftMargin = DisplayUtil.dp2px(getActivity(),15);
         avatarView.setLayoutParams(layoutParams);

    }

    //将金币数量转换
    public static String formatCoinCount(int count) {
        //小于10w，正常显示
        if (count < 100000) {
            return String.valueOf(count);
        }
        //大于十万，取小数点1位，单位万
        float result = count / 10000f;
        // For example, 123456 becomes 12.3456 and is formatted as "12.3" followed by the unit.
        // Below 100000 the count is returned as plain digits, so 99999 stays "99999".
        return formatNumberWithUnit(result, "万");
    }

    /**
     * Uses the default locale's number format, so grouping and decimal separators follow the
     * device locale; for example, 12345678 gives "1,234.5" in an English locale.
     */
    private static String formatNumberWithUnit(float number, String unit) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        // DOWN truncates rather than rounds, so 19.99 formats as 19.9, not 20.
        nf.setRoundingMode(RoundingMode.DOWN);
        return nf.format(number) + unit;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated. Here the title bar is styled dark on every page, even where
        // initViews enabled it earlier.
        initTitleBar();
    }

    /**
     * Turns off skinning, sets a black background and white title text, and replaces the back icon
     * with a bitmap tinted by a color resource.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        TitleDelegate titleDelegate = getTitleDelegate();
        titleDelegate.setSkinEnabled(false);
        titleDelegate.resetBackground();
        titleDelegate.setTitleBarBackgroundColor(Color.BLACK);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fm8);
        getTitleDelegate().getBackIcon().setImageBitmap(bitmap);
        getTitleDelegate().getBackIcon().getDrawable().setColorFilter(SkinManager2.createColorFilter(getResources().getColor(R.color.az)));
        titleDelegate.setTitleTextColor(Color.WHITE);
    }

    @Override
    public void onGiftClick(GameReceiveGiftRecordEntity.DataBean.RecordListBean giftDetail) {
        // Rows whose id equals the current user's are ignored; others open that user's page with
        // the row's name and avatar.
        if(!String.valueOf(giftDetail.getKugouid()).equals(userId)) {
            MgrFragment.openGameLife(this.getContext(),String.valueOf(giftDetail.getKugouid()),giftDetail.getUser_name(),giftDetail.getUser_img());
        }
    }

    @Override
    public void onAvatarClick(GameGiftContributionRankEntity.DataBean.RankListBean dataBean) {
        // Same rule as onGiftClick, applied to ranking avatars.
        if(!String.valueOf(dataBean.getKugouid()).equals(userId)) {
            MgrFragment.openGameLife(this.getContext(),String.valueOf(dataBean.getKugouid()),dataBean.getUser_name(),dataBean.getUser_img());
        }
    }
}
