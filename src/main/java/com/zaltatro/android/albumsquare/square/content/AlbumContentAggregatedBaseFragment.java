/*
 * Shows an aggregated content page for a key word: a collapsible header, a title bar that fades in
 * as the page scrolls, and one or two tabs of child list fragments. The static launch methods pack
 * the view type, key word, title and optional entities into a Bundle. onViewCreated binds the
 * views, reads that Bundle back, builds the tabs, wires up scrolling and then registers for
 * EventBus events. For view type 6 a topic-info request fills the shared conversation that drives
 * the header and follow state, and follow changes go through setFollow, which updates that
 * conversation and the buttons on success. Picking images seeds a new draft with the page's topic
 * or location and renders crops off the main thread before the preview opens.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.content.inter.ConversationClickListener;
import com.zaltatro.android.albumsquare.square.event.AlbumConversationEvent;
import com.zaltatro.android.albumsquare.square.event.AlbumUpdateAggregatedPageEvent;
import com.zaltatro.android.albumsquare.square.util.AlbumScrollableHelper;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.albumsquare.square.entity.AlbumComResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.albumsquare.square.entity.AlbumNewConversation;
import com.zaltatro.android.albumsquare.square.entity.AlbumTopicInfoResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.view.AlbumCreateNewView;
import com.zaltatro.android.albumsquare.square.view.ShareDialog;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.fanxing.core.common.util.MainTaskRunner;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 话题聚合页
 */
@FragmentId(141794554)
public class AlbumContentAggregatedBaseFragment extends AlbumContentSptFragment implements DelegateHelper.DelegateListener,
        View.OnClickListener {
    /** This page's own requests, cancelled when it is destroyed. */
    private final SubscriptionManager2 subscriptions = SubscriptionManager2.getInstance();
    /**
     * Header area whose measured height, read in layoutListener, sets the scroll bounds; it is
     * also handed to each AlbumConversationInfoHolder and holds the cover image view.
     */
    private ConstraintLayout headerContainer;
    private View topicHeaderView;
    private TextView nameText;
    private TextView topicNameText;
    private TextView copyButton;

    /**
     * Null until it is filled from the launch arguments, a successful topic-info response or an
     * AlbumConversationEvent; the follow handlers, the share branch, the scroll listener and the
     * cover-image event all read it.
     */
    AlbumNewConversation conversation;
    /**
     * Read from the arguments. Values 6 and 7 choose the header setup, the number of tabs and
     * which draft fields are set; any other value gets two tabs and no header setup in
     * readArguments.
     */
    private int viewType;
    /**
     * For view type 6 this is parsed as an integer id for getTopicInfo and setTopicId; for view
     * type 7 it is shown as the header text and stored as the draft's address tag.
     */
    private String keyWord;
    private String titleName;
    /**
     * 从搜索打开
     */
    private boolean fromSearch;

    private AlbumCreateNewView createNewView;
    private TextView followButton;
    private KGTransImageButton backButton;

    private TextView headerText;
    private ImageView shareButton;
    private View titleBar;
    private View tabBackground;

    /**
     * Passed straight to setPadding, so it is in raw pixels, not dp.
     */
    private final int tabPaddingBottom = 12;

    /**
     * Filled lazily by getChildFragment. Slot 0 is created in initTabs before initScrollListener
     * hands it to the scroll helper; slot 1 stays null for view type 7.
     */
    private AlbumContentAggregatedChildFragment childFragments[] = new AlbumContentAggregatedChildFragment[2];
    /**
     * Each title is passed as both title arguments of addPage.
     */
    private String tabTitles[] = {"", ""};
    /**
     * Updated from onPageSelected through setCurrentTabIndex.
     */
    private int currentTabIndex = 0;

    /**
     * Fades the header text, share button, tab background and follow button together; its range is
     * set in layoutListener and its offset in onScroll.
     */
    private ScrollFadeController titleAnimator = new ScrollFadeController();
    private ScrollFadeController toolbarAnimator = new ScrollFadeController();

    /**
     * Container height minus headerStartHeight; this is the scroll offset at which the title bar
     * reaches full opacity.
     */
    private int viewHeight;
    /**
     * True once the page has scrolled down past the status bar. It picks the status bar mode and
     * is applied again on resume, so returning to the page restores the right mode.
     */
    private boolean scrolledPastHeader = false;

    private KtvScrollableLayout scrollLayout;
    /**
     * Offset from the previous onScroll call, compared with the new one to tell the scroll
     * direction.
     */
    private int scrollY;
    /**
     * 70dp converted to pixels; the title bar starts fading in at this scroll offset.
     */
    private int headerStartHeight;
    private ViewTreeObserverRegister layoutObserver;

    private int containerHeight;
    private int statusBarHeight;

    /**
     * Rebuilt each time conversation info arrives. It stays null for a search launch, or for view
     * type 6 before the topic-info callback, which is why bindConversation and setFollow check it.
     */
    private AlbumConversationInfoHolder headerController;

    private MessageDialog confirmDialog;

    /**
     * Set only by the header-image event, and used as the share image when no conversation is
     * loaded.
     */
    private String coverImageUrl;

    /**
     * Runs on every global layout, so the scroll bounds follow the header as its content changes
     * height. Example: a container of 800px, headerStartHeight 210 and a status bar of 72 give
     * viewHeight 590, a fade range of 518 and maxY 728.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            containerHeight = headerContainer.getHeight();
            viewHeight = containerHeight - headerStartHeight;
            int maxY = containerHeight - statusBarHeight;
            titleAnimator.setScrollRange(viewHeight - statusBarHeight);
            scrollLayout.setMaxY(maxY, true);
        }
    };

    /**
     * Reports the page-enter event unless viewType is 7, with fo as svar1 and the key word as
     * svar2. The Bundle keys must match the ones readArguments reads.
     */
    public static void launchWithTrace(AbsFrameworkFragment fragment, int viewType, String keyWord, String titleName,
                                       String fo) {
        if (viewType != 7)
            StatisticsReporter.report(
                    new StatisticsEvent(fragment.getActivity(), EasyTraceKeys.AGGREGATED_PAGE_ENTER)
                            .setSvar1(fo)
                            .setSvar2(keyWord));

        Bundle bundle = new Bundle();
        bundle.putInt("view_type", viewType);
        bundle.putString("key_word", keyWord);
        bundle.putString("title_name", titleName);
        fragment.startFragment(AlbumContentAggregatedBaseFragment.class, bundle);
    }

    /**
     * The serialized video entity is read only in onActivityResult for view type 7, where it
     * supplies the city and coordinate of a new draft. This entry point reports no enter event.
     */
    public static void launchWithVideo(AbsFrameworkFragment fragment, int viewType, String keyWord, String titleName,
                                          AlbumVideoEntity data) {
        Bundle bundle = new Bundle();
        bundle.putInt("view_type", viewType);
        bundle.putString("key_word", keyWord);
        bundle.putString("title_name", titleName);
        bundle.putSerializable("data_entity", data);
        fragment.startFragment(AlbumContentAggregatedBaseFragment.class, bundle);
    }


    /**
     * Uses the conversation's id, as a string, for the key word and its name for the title, and
     * passes the conversation itself as a parcelable that readArguments restores. data must be
     * non-null, because getId is called at once for the report.
     */
    public static void launchWithConversation(AbsFrameworkFragment fragment, int viewType, AlbumNewConversation data,
                                              String fo) {

        StatisticsReporter.report(new StatisticsEvent(fragment.getActivity(), EasyTraceKeys.AGGREGATED_PAGE_ENTER)
                .setSvar1(fo)
                .setSvar2(data.getId() + ""));

        Bundle bundle = new Bundle();
        bundle.putInt("view_type", viewType);
        bundle.putString("key_word", data.getId() + "");
        bundle.putString("title_name", data.getName());
        bundle.putParcelable("conversation_data_entity", data);
        fragment.startFragment(AlbumContentAggregatedBaseFragment.class, bundle);
    }

    /**
     * Forces view type 6 with from_search set. readArguments then skips the topic-info request,
     * and the child fragments get singer arguments built from the key word and title.
     */
    public static void launchFromSearch(AbsFrameworkFragment fragment, String keyWord, String titleName) {
        Bundle bundle = new Bundle();
        bundle.putInt("view_type", 6);
        bundle.putString("key_word", keyWord);
        bundle.putString("title_name", titleName);
        bundle.putBoolean("from_search", true);
        fragment.startFragment(AlbumContentAggregatedBaseFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        readArguments();
        initTabs(viewType);
        initScrollListener();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        StatusBarUtils.updateStatusBarMode(getActivity(), scrolledPastHeader);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.updateStatusBarMode(getActivity(), scrolledPastHeader);
    }

    @Override
    public void onDestroy() {
        // Undoes the EventBus registration from onViewCreated, clears the requests this page added
        // to its subscription manager, and detaches the layout observer set up in
        // initScrollListener.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        subscriptions.clear();
        if (layoutObserver != null)
            layoutObserver.destroy();
    }

    /**
     * Without arguments it returns early and viewType keeps its default of 0, so neither header
     * branch below runs.
     */
    private void readArguments() {
        if (getArguments() != null) {
            viewType = getArguments().getInt("view_type");
            keyWord = getArguments().getString("key_word");
            titleName = getArguments().getString("title_name");
            conversation = (AlbumNewConversation) getArguments().getParcelable("conversation_data_entity");
            fromSearch = getArguments().getBoolean("from_search");
        } else {
            return;
        }

        // The header first shows the title name and the location header view is hidden. A search
        // launch returns before the request, so no header holder is built and bindConversation is
        // not called from here.
        if (viewType == 6) {
            StatisticsReporter.report(
                    new StatisticsEvent(getActivity(), EasyTraceKeys.TOPIC_PAGE_SHOW)
                            .setSvar1(titleName));
            headerText.setText(titleName);
            topicHeaderView.setVisibility(View.GONE);
            if (fromSearch) return;
            // The topic id is parsed from the key word, and the result is handled on the main
            // thread. Status 1 replaces the conversation, falls back to the title name if the
            // returned name is blank, and binds a holder built with true; any other status or an
            // error builds a holder with false around whatever conversation was already set.
            Subscription sub = AlbumContentApi.getTopicInfo(Integer.parseInt(keyWord))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AlbumTopicInfoResponse>() {
                        @Override
                        public void call(AlbumTopicInfoResponse response) {
                            if (response.getStatus() == 1) {
                                conversation = response.getData();
                                if (TextUtils.isEmpty(conversation.getName())) {
                                    conversation.setName(titleName);
                                }
                                headerController = new AlbumConversationInfoHolder(headerContainer, true, conversation);
                                bindConversation(conversation);
                            } else {
                                headerController = new AlbumConversationInfoHolder(headerContainer, false, conversation);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            headerController = new AlbumConversationInfoHolder(headerContainer, false, conversation);
                            if (DebugLog.isDebug())
                                DebugLog.log("", "call Throwable : " + throwable.toString());
                        }
                    });
            subscriptions.add(sub);
        } else if (viewType == 7) {
            StatisticsReporter.reportTrace(EasyTraceKeys.LOCATION_PAGE_SHOW);
            headerText.setText(keyWord);
            applyBoldHeaderStyle();
            shareButton.setVisibility(View.INVISIBLE);
            nameText.setText(keyWord);
            topicNameText.setText(titleName);
            topicHeaderView.setVisibility(View.VISIBLE);
            headerController = new AlbumConversationInfoHolder(headerContainer, false, conversation);
        }
    }

    /**
     * 会话信息
     */
    private void bindConversation(AlbumNewConversation conversation) {
        if (headerController != null)
            headerController.setFollowListener(new ConversationClickListener<Integer>() {


                @Override
                public void onConversationClick(int position, final Integer id) {

                    StatisticsReporter.report(
                            new StatisticsEvent(getActivity(), EasyTraceKeys.FOLLOW_CLICK));

                    if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                        ToastUtils.showToast(KGCommonApplication.getContext(), getString(R.string.c2a));
                        return;
                    }
                    if (!UserPrefs.isLogin()) {
                        NavigationUtils.startLoginFragment(getActivity(), "");
                        return;
                    }
                    if (conversation.getIs_follow() == 1) {
                        showFollowConfirm(new Runnable() {
                            @Override
                            public void run() {
                                setFollow(conversation.getId(), false);
                            }
                        });
                    } else {
                        setFollow(conversation.getId(), true);
                    }
                }

            });
        updateHeader(conversation);
    }

    /**
     * 更新HeaderView
     */
    private void updateHeader(AlbumNewConversation conversation) {
        if (conversation == null) return;
        // 话题名称
        String name = conversation.getName();
        int follow = conversation.getIs_follow();
        if (follow == 0) {
            if (!TextUtils.isEmpty(name) && name.length() > 12) {
                name = name.substring(0, 12).concat("..");
            }
            String useNum = CountFormatter.formatCount(conversation.getUse_num());
            String scanNum = CountFormatter.formatCount(conversation.getScan_num());
            if (TextUtils.isEmpty(name)) {
                name = titleName;
            }
            if (TextUtils.isEmpty(scanNum) || "0".equals(scanNum)) {
                headerText.setText(Html.fromHtml(String.format(getResources().getString(R.string.fy), name, useNum)));
            } else {
                headerText.setText(Html.fromHtml(String.format(getResources().getString(R.string.fx), name, useNum, scanNum)));
            }
            headerText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // The title-bar follow button gets its click listener only here, in the not-followed
            // branch.
            followButton.setOnClickListener(this);
            followButton.setVisibility(View.VISIBLE);
            headerText.setEllipsize(null);
        } else {
            applyBoldHeaderStyle();
            headerText.setGravity(Gravity.CENTER);
            if (!TextUtils.isEmpty(name)) {
                headerText.setText(name);
            }
        }
        // 更新关注
        updateFollowButton(conversation.getIs_follow() == 1);

    }

    /**
     * Shared by the location page and the followed-topic header.
     */
    private void applyBoldHeaderStyle() {
        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setSingleLine();
        headerText.setSelected(true);
    }

    /**
     * The selected flag is what handleClick reads to choose between follow and unfollow, so it
     * must match the conversation's follow state. The text turns gray when followed and white
     * otherwise.
     */
    private void updateFollowButton(boolean follow) {
        followButton.setSelected(follow);
        followButton.setText(follow ? "" : "");
        followButton.setTextColor(follow ? 0xffcbd1d7 : 0xffffffff);
    }


    /**
     * The swipe delegate is enabled and initialised before getSwipeDelegate is used below. View
     * type 7 gets one page and hides the tab strip; every other type gets two pages. Passing false
     * reuses a child fragment that already exists.
     */
    private void initTabs(int viewType) {
        enableSwipeDelegate(this);
        initDelegates();
        SwipeDelegate.PageAdapter pageAdapter = new SwipeDelegate.PageAdapter();
        if (viewType == 7) {
            pageAdapter.addPage(getChildFragment(0, false),
                    tabTitles[0],
                    tabTitles[0]);
            getSwipeDelegate().getTabView().setVisibility(View.GONE);
        } else {
            pageAdapter.addPage(getChildFragment(0, false),
                    tabTitles[0],
                    tabTitles[0]);
            pageAdapter.addPage(getChildFragment(1, false),
                    tabTitles[1],
                    tabTitles[1]);
        }
        getSwipeDelegate().setPageAdapter(pageAdapter);
        getSwipeDelegate().getTabView().setPadding(0, 0, 0, tabPaddingBottom);
        getSwipeDelegate().getTabView().setTabIndicatorColor(getResources().getColor(com.zaltatro.common.R.color.album_square_indicator_color));
        getSwipeDelegate().getTabView().setTabItemColor(Color.parseColor(""));
        getSwipeDelegate().getTabView().setBackgroundColor(Color.parseColor(""));
    }


    /**
     * Binds the title-bar and header views and pads the title bar for the status bar. The back,
     * copy and share buttons route to onClick here; the follow button is wired later in
     * updateHeader.
     */
    private void initViews() {
        titleBar = $(com.megvii.meglive_sdk.R.id.title_bar);
        backButton = ($(R.id.z3));
        headerText = ($(R.id.dxo));
        followButton = ($(R.id.es3));
        tabBackground = ($(R.id.es1));
        shareButton = ($(R.id.es2));
        headerContainer = ($(R.id.erp));
        topicHeaderView = $(R.id.ewk);
        nameText = (TextView) findViewById(R.id.ewm);
        topicNameText = (TextView) findViewById(R.id.ewn);
        copyButton = (TextView) findViewById(R.id.ewo);

        scrollLayout = (KtvScrollableLayout) findViewById(R.id.ery);
        scrollLayout.setHelper(new AlbumScrollableHelper());
        DisplayUtils.fitStatusBar(titleBar, getActivity());
        tabBackground.setBackgroundColor(getActivity().getResources().getColor(R.color.a63));

        createNewView = (AlbumCreateNewView) findViewById(R.id.es0);
        // Create only reports two trace events. Album starts the image permission flow. Close
        // opens the draft list, after sending a logged-out user to login.
        createNewView.setOnFunctionClick(new AlbumCreateNewView.OnFunctionClickListener() {
            @Override
            public void onCreateClick() {
                StatisticsReporter.reportTrace(EasyTraceKeys.CREATE_CLICK);
                StatisticsReporter.reportTrace(EasyTraceKeys.CREATE_ENTRY_CLICK);
            }

            @Override
            public void onAlbumClick() {
                requestImagePermission();
            }

            @Override
            public void onCloseClick() {
                if (!UserPrefs.isLogin()) {
                    NavigationUtils.startLoginFragment(getContext(), "");
                    return;
                }
                startFragment(AlbumContentDraftFragment.class, null);
            }

        });

        backButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * 申请权限
     */
    private void requestImagePermission(){
        if (!UserPrefs.isOnline()) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
            return;
        }
        if (!UserPrefs.isLogin()) {
            NavigationUtils.startLoginFragment(getActivity(), "");
            return;
        }
        KGPermission.with(this)
                .runtime()
                .permission(ImageUploadHelper.storagePermissions)
                .rationale(new KGCommonRational.Builder(getActivity())
                        .setTitleResId(R.string.ny)
                        .setContentResId(R.string.o7)
                        .setLocationResId(R.string.no)
                        .build())
                .onGranted(list -> launchImagePicker(list))
                .onDenied(list -> onPermissionDenied(list))
                .start();
    }

    private static void onPermissionDenied(List list) {
    }

    /**
     * Reports the stay duration and turns reportOnPause off before the picker opens;
     * onActivityResult turns it back on when images come back.
     */
    private void launchImagePicker(List list) {

        reportStayDuration();

        reportOnPause = false;

        // Offers only JPEG and PNG, filtered by minimum size, with at most 9 picks. Request code
        // 12 is the one onActivityResult matches.
        ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .addFilter(MinSizeFilter.create())
                .withMediaType(1)
                .withLimit(9)
                .start(12);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 12 that carries data starts a draft; anything
        // else is ignored apart from the call to super.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK && null != data) {
            reportOnPause = true;
            skipNextPauseReport = true;
            List<ChatImageItem> items = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");

            ArrayList<AlbumImageEntry> entries = new ArrayList<>(items.size());
            List<Uri> uriList = new ArrayList<>();
            List<String> pathList = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                pathList.add(items.get(i).getPath());
            }
            for (ChatImageItem item : items) {
                uriList.add(Uri.parse(item.getPath()));
                entries.add(new AlbumImageEntry(item));
            }
            // A new draft is created before its path label and images are set, so these setters
            // write into the new draft.
            AlbumDraftManager.getInstance().createNewDraft();
            AlbumDraftManager.getInstance().setDraftPath("话题聚合页发布");
            AlbumDraftManager.getInstance().setImageEntries(entries);

            // View type 6 stores the key word as an integer topic id with the title as the topic
            // name. View type 7 stores the key word as the address tag and the title as the
            // address, plus city and coordinate when the page was launched with a video entity.
            if (viewType == 6) {
                AlbumDraftManager.getInstance().getContentEntity().setTopicId(Integer.parseInt(keyWord));
                AlbumDraftManager.getInstance().getContentEntity().setTopic(titleName);
            } else if (viewType == 7) {
                AlbumDraftManager.getInstance().getContentEntity().setAddressTag(keyWord);
                AlbumDraftManager.getInstance().getContentEntity().setAddress(titleName);
                if (getArguments() != null && getArguments().getSerializable("data_entity") != null) {
                    AlbumVideoEntity entity = (AlbumVideoEntity) getArguments().getSerializable("data_entity");
                    //设置城市和坐标
                    AlbumDraftManager.getInstance().getContentEntity().setCity(entity.getCity());
                    AlbumDraftManager.getInstance().getContentEntity().setCoordinate(entity.getCoordinate());
                }
            }

            showProgressDialog();
            // On the io thread, a crop config computed from the first image is applied to all
            // images and the crops are rendered from index 0; at least one image is needed because
            // of entries.get(0). The stream emits once and completes. On the main thread, success
            // dismisses the progress dialog and opens the preview, and an error dismisses it and
            // logs.
            Subscription sub = Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    AlbumDraftManager.getInstance().applyConfigToAll(AlbumSquareUtil.computeCropConfig(getContext(), entries.get(0)));
                    AlbumDraftManager.getInstance().renderCropBitmapsFrom(0);
                    ((Subscriber) o).onNext(this);
                    ((Subscriber) o).onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object output) {
                            dismissProgressDialog();
                            startFragment(AlbumContentEditPreviewFragment.class, null);
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object error) {
                            dismissProgressDialog();
                            DebugLog.printException((Throwable) error);
                            if (DebugLog.isDebug())
                                DebugLog.log("albumlog", ((Throwable) error).getMessage());
                        }
                    });
            subscriptions.add(sub);
        }
    }

    private void initScrollListener() {
        // Sets up the values the scroll callback compares against, adds the four title-bar views
        // to titleAnimator starting fully transparent, and points the scroll helper at the first
        // tab.
        statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        headerStartHeight = DisplayUtils.dip2px(getContext(), 70.0F);

        titleAnimator.addView(headerText);

        titleAnimator.addView(shareButton);

        titleAnimator.addView(tabBackground);

        titleAnimator.addView(followButton);
        titleAnimator.setAlpha(0.0F);

        scrollLayout.getHelper().setCurrentScrollableContainer(childFragments[0]);
        // Two steps run on each scroll. First, direction: moving down past the status bar height
        // darkens the back icon and shows the title bar, and moving up below it does the reverse.
        // Second, position, which can override the first step: at an offset of 100, with
        // headerStartHeight 210, the alpha is reset to 0. Between headerStartHeight and viewHeight
        // the fade follows the offset, so 400 gives 190 into a range of 518.
        scrollLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY, int currentStation) {
                if (DebugLog.DEBUG)
                    DebugLog.log("", "" + currentY + " mStartHeight:" + headerStartHeight +
                            " mViewHeight:" + viewHeight);
                //标题栏动画
                if (currentY > scrollY && currentY > DisplayUtils.getStatusBarHeight(getActivity())) {
                    scrolledPastHeader = true;
                    StatusBarUtils.updateStatusBarMode(getActivity(), scrolledPastHeader);
                    // mutate keeps the tint on this button's drawable only, not on other views
                    // that share the same drawable resource.
                    backButton.getDrawable().mutate()
                            .setColorFilter(new PorterDuffColorFilter
                                    (getResources().getColor(com.zaltatro.common.R.color.album_square_aggregate_back_gray), PorterDuff.Mode.SRC_IN));
                    titleAnimator.setAlpha(1.0F);
                    DebugLog.log("", "scrollTo: A");
                } else if (currentY < scrollY && currentY < DisplayUtils.getStatusBarHeight(getActivity())) {
                    scrolledPastHeader = false;
                    StatusBarUtils.updateStatusBarMode(getActivity(), scrolledPastHeader);
                    backButton.getDrawable().mutate()
                            .setColorFilter(new PorterDuffColorFilter
                                    (getResources().getColor(R.color.a63), PorterDuff.Mode.SRC_IN));
                    titleAnimator.setAlpha(0.0F);
                    DebugLog.log("", "scrollTo: B");
                }
                if (currentY >= headerStartHeight && currentY < viewHeight) {
                    int y = currentY - headerStartHeight;
                    titleAnimator.updateOffset(y);
                    DebugLog.log("", "scrollTo: C");
                } else if (currentY >= viewHeight) {
                    titleAnimator.setAlpha(1.0F);
                    DebugLog.log("", "scrollTo: D");
                } else if (currentY < headerStartHeight) {
                    titleAnimator.setAlpha(0.0F);
                    DebugLog.log("", "scrollTo: E");
                }
                // Saved after both comparisons so the next call measures direction against this
                // offset.
                scrollY = currentY;
                //悬浮关注按钮和标题栏关注按钮
                if (currentY == maxY) {
                    if (conversation != null && conversation.getIs_follow() == 0)
                        followButton.setVisibility(View.VISIBLE);

                    headerText.setVisibility(View.VISIBLE);
                } else {
                    followButton.setVisibility(View.GONE);
                    headerText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAction(MotionEvent event, int x, int y, int which) {
            }
        });
        // The observer is destroyed in onDestroy.
        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.observe(headerContainer, layoutListener);
    }

    /**
     * 创建Child Fragment
     */
    private AlbumContentAggregatedChildFragment getChildFragment(int index, boolean force) {
        if (index < 0 || index >= childFragments.length)
            return null;

        switch (index) {
            case 0:
                if (childFragments[0] == null || force) {
                    childFragments[0] = new AlbumContentAggregatedChildFragment();
                    if (fromSearch) {
                        childFragments[0].setArguments(AlbumContentAggregatedChildFragment.
                                createSingerArguments(keyWord, titleName, 2));
                    } else {
                        childFragments[0].setArguments(AlbumContentAggregatedChildFragment.
                                createArguments(viewType, keyWord, 2));
                    }
                }
                break;
            case 1:
                if (childFragments[1] == null || force) {
                    childFragments[1] = new AlbumContentAggregatedChildFragment();
                    if (fromSearch) {
                        childFragments[1].setArguments(AlbumContentAggregatedChildFragment.
                                createSingerArguments(keyWord, titleName, 1));
                    } else {
                        childFragments[1].setArguments(AlbumContentAggregatedChildFragment.
                                createArguments(viewType, keyWord, 1));
                    }
                }
                break;
        }
        childFragments[index].onFragmentFirstStart();
        return childFragments[index];
    }

    public void setCurrentTabIndex(int index) {
        currentTabIndex = index;
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset == 0f && positionOffsetPixels == 0) {
            scrollLayout.getHelper().setCurrentScrollableContainer(childFragments[position]);
        }
    }

    @Override
    public void onPageSelected(int position) {
        try {
            DataCollector.getInstance().trackPage(this);
        } catch (Throwable e) {
        }
        setCurrentTabIndex(position);

    }

    // 界面更新
    public void onEventMainThread(AlbumUpdateAggregatedPageEvent event) {
        DebugLog.log("", "onEventMainThread: " + event.toString());
        if (conversation == null || (TextUtils.isEmpty(conversation.getImg()) &&
                TextUtils.isEmpty(conversation.getDefault_img()))) {
            coverImageUrl = event.getHeaderUrl();
            com.bumptech.glide.Glide.with(this).load(event.getHeaderUrl())
                    .priority(Priority.HIGH)
                    .thumbnail(0.002f)
                    .placeholder(R.drawable.y)
                    .centerCrop()
                    .dontAnimate()
                    .into((ImageView) headerContainer.findViewById(R.id.erq));
        }
    }

    // 会话刷新
    public void onEventMainThread(AlbumConversationEvent event) {
        if (event != null && event.getConversation() != null) {
            conversation = event.getConversation();
            headerController = new AlbumConversationInfoHolder(headerContainer, true, conversation);
            bindConversation(conversation);
        }
    }

    /**
     * Only a response with status 1 writes the new follow flag into the conversation field,
     * updates the title-bar button and refreshes the holder; any other status changes nothing, and
     * an error shows a toast. The request is kept in subscriptions so onDestroy clears it.
     */
    final void setFollow(final int id, final boolean follow) {
        subscriptions.add(AlbumContentApi.followTopic(id, follow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlbumComResponse>() {
                    @Override
                    public void call(AlbumComResponse response) {
                        handleFollowResponse(response);

                    }

                    private void handleFollowResponse(AlbumComResponse response) {
                        if (response.status == 1) {
                            conversation.setIs_follow(follow ? 1 : 0);
                            updateFollowButton(follow);
                            if (headerController != null)
                                headerController.refreshFollowState();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleFollowError(throwable);
                    }

                    private void handleFollowError(Throwable t) {
                        ToastUtils.showToast(KGCommonApplication.getContext(), "");
                    }
                }));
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
    public void onTabReselected(int tabId) {
    }

    @Override
    String getPageName() {
        return "音乐故事聚合页";
    }

    /**
     * A previous dialog that is still showing is dismissed first, so only one confirmation is open
     * at a time. The action runs only on the positive button; the negative button and options do
     * nothing.
     */
    private void showFollowConfirm(Runnable OnConfirm) {
        if (confirmDialog != null && confirmDialog.isShowing())
            confirmDialog.dismiss();
        confirmDialog = new MessageDialog(getContext());
        confirmDialog.setTitleVisible(false);
        confirmDialog.setMessage("");
        confirmDialog.setIcon(false, R.drawable.b00);
        confirmDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (OnConfirm != null)
                    OnConfirm.run();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.z3:
                finish();
                break;
            // Without a conversation, the share uses the key word, the title and the cover URL
            // from the header-image event. With one, it uses the conversation's id, name, use
            // count and image. The avatar URL is URI-encoded, but the nickname is appended as is.
            case R.id.es2:
                StatisticsReporter.report(
                        new StatisticsEvent(getActivity(), EasyTraceKeys.SHARE_CLICK));
                String id = "";
                String title = "";
                String shareTitle = "";
                String imageUrl = "";
                if (conversation == null) {
                    id = keyWord;
                    title = titleName;
                    shareTitle = "许多小伙伴正在火热讨论，\n快来看看吧";
                    imageUrl = !TextUtils.isEmpty(coverImageUrl) ? coverImageUrl : "";
                } else {
                    id = String.valueOf(conversation.getId());
                    shareTitle = conversation.getUse_num() + "人正在火热讨论，\n快来看看吧";
                    title = conversation.getName();

                    imageUrl = !TextUtils.isEmpty(conversation.getImg()) ? conversation.getImg() : "";
                }
                String url = "" + id +
                        "&nickname=" + UserPrefs.getNickname() +
                        "&headimg=" + Uri.encode(UserPrefs.getAvatarUrl());
                ShareCustomContent mShareCustom = new ShareCustomContent();

                mShareCustom.setUrl(url);
                mShareCustom.setTitle(title);
                mShareCustom.setImageUrl(imageUrl);
                mShareCustom.setDescription(shareTitle);


                ShareDialog dialog = new ShareDialog(getActivity(), mShareCustom);
                dialog.show();
                break;
            // Same checks as the holder's follow listener, but the choice between follow and
            // unfollow comes from the button's selected flag; updateFollowButton keeps that flag
            // in step with the conversation.
            case R.id.es3:
                if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    ToastUtils.showToast(KGCommonApplication.getContext(), getString(R.string.c2a));
                    return;
                }
                if (!UserPrefs.isLogin()) {
                    NavigationUtils.startLoginFragment(getActivity(), "");
                    return;
                }
                if (followButton.isSelected()) {
                    showFollowConfirm(new Runnable() {
                        @Override
                        public void run() {
                            setFollow(conversation.getId(), false);
                        }
                    });
                } else {
                    setFollow(conversation.getId(), true);
                }
                break;
            case R.id.ewo:
                //复制
                MainTaskRunner.run(getActivity(), copyButton.getText().toString());
                ToastUtils.show("");
                break;
        }
    }
}
