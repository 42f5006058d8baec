/*
 * Base screen for an audiobook album detail page. readArguments fills a shared AlbumPlayInfo in
 * onCreate, and onViewCreated then wires delegates, views, title and listeners in a fixed order.
 * The show* methods switch between the loading, retry and content states, and scroll callbacks
 * drive the program subscribe button and the header widget. Subscribe clicks pass through a login
 * check before ProgramFavSyncer is called. bindFeeInfo stores the fee model on albumData and picks
 * the price layout; startPayFlow later reads that model to build pay params and either buys the
 * album on a background executor or opens a pay dialog.
 */
package com.zaltatro.android.audiobook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.contract.AlbumDetailContract;
import com.zaltatro.android.audiobook.detail.AudioBookDetailHeader;
import com.zaltatro.android.audiobook.detail.util.OpusPager;
import com.zaltatro.android.audiobook.detail.pay.AudioBookPayDialog;
import com.zaltatro.android.audiobook.detail.widget.NewProgramSubscibeCornerTextView;
import com.zaltatro.android.audiobook.entity.AlbumPlayInfo;
import com.zaltatro.android.audiobook.entity.ProgramAlbumFeeModel;
import com.zaltatro.android.audiobook.helper.AlbumFeeHelper;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketHelper;
import com.zaltatro.android.audiobook.vip.VipTextUtils;
import com.zaltatro.android.audiobook.widget.KGTouchScrollableLayout;
import com.zaltatro.android.common.delegate.DelegateHelper.DelegateListener;
import com.zaltatro.android.common.delegate.title.OnShareClickListener;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.common.widget.fade.effect.AlphaEffect;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.sync.ProgramFavSyncer;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.VipJumpHelper;
import com.zaltatro.common.feeswitch.state.VipButtonState;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.musicfees2.MusicFeesLauncher;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.useraccount.LoginHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.scrollayout.KGScrollableLayout;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;
import com.zaltatro.framework.musicfees.ui.DialogUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelParamsBuilder;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelReporter;
import com.zaltatro.framework.statistics.kpi.playsource.LongAudioFeeSource;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * Subclasses must assign detailWidget before scroll events arrive, because onScroll calls it
 * without a null check; they also supply onLoadFinished, which the retry view triggers.
 */
public abstract class BookAlbumBaseFragment extends AbsAlbumFrameworkFragment implements AlbumDetailContract.RetryView, DelegateListener, KGScrollableLayout.OnScrollListener {
    protected final String instanceKey = String.valueOf(this.hashCode());
    /**
     * Stays null until setupLoadHandle runs; showLoading, showRefresh and showContent hand it to
     * LoadingViewHelper as-is.
     */
    private LoadInfo loadHandle = null;


    /**
     * Shared album state: readArguments fills it, normalizeAlbumState rewrites its encoded source
     * id, and subscribe, share and pay all read from it; bindFeeInfo also stores the fee model
     * here.
     */
    protected AlbumPlayInfo albumData = new AlbumPlayInfo();
    protected int position = -1;

    /**
     * Points to the same object as scrollLayout once findViews has run, and is used only for
     * visibility switching.
     */
    protected View scrollView;


    protected View bottomView;


    protected AudioBookDetailHeader detailWidget;

    protected NewProgramSubscibeCornerTextView albumSubscribeView;
    private NewProgramSubscibeCornerTextView programSubscribeView;

    protected Button shareButton;
    protected Button actionButton;

    private AudioBookPayDialog payDialog;

    MessageDialog popDialog;

    protected KGTouchScrollableLayout scrollLayout;
    // 头部的
    protected MarqueeTextView titleView;


    /**
     * Pixel value read in initTitleScroll; it is subtracted from the header fade distance to get
     * the title fade distance.
     */
    private int scrollHeight;


    /**
     * Drives the title bar fade; it starts at alpha 0, and onSkinAllChanged converts its 0..1
     * alpha to the 0..255 range.
     */
    private ScrollFadeController titleAlphaHelper = new ScrollFadeController();
    protected ScrollFadeController scrollHelper = new ScrollFadeController();

    /**
     * Both flags start true and are updated only by the matching resume/pause callbacks below.
     */
    private boolean resumed = true;

    private boolean fragmentResumed = true;

    private KGLoadFailureCommonViewBase loadFailureView;

    // 登录辅助
    private LoginHelper loginHelper = null;

    /**
     * Lazily resolved from the source path; any value of 0 or less counts as unresolved, so
     * ensureSourceId resolves again on the next call.
     */
    private int cachedSourceId = -1;

    private View headerBackground;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so albumData already holds the argument values when
        // onViewCreated reads sourceName for the title.
        readArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: findViews must come before setupTitle (setTitleText writes to
        // titleView) and before bindListeners (listeners go onto the found views), and
        // initTitleScroll needs the title bar that setupDelegates enables.
        normalizeAlbumState();
        setupDelegates();
        findViews(view);
        setupTitle();
        bindListeners();
        initTitleScroll();
    }

    protected void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Integer.MIN_VALUE marks a missing album id; onShareClick skips the share call when
            // it sees this value.
            int id = getArguments().getInt("albumid", Integer.MIN_VALUE);
            String title = args.getString("mTitle");
            String imageUrl = args.getString("imageurl");
            int playCount = args.getInt(AudioBookNavigator.detailAlbumPlayCountKey);
            int songTotal = args.getInt(AudioBookNavigator.detailAlbumSongTotalKey);
            int sortOrder = args.getInt(AudioBookNavigator.tagIdKey, 0);
            boolean locked = args.getBoolean(AudioBookNavigator.albumFromKey, false);
            albumData.setProgress(playCount);
            albumData.setAlbumId(id);
            albumData.setAlbumName(title);
            albumData.setAlbumCover(imageUrl);
            albumData.setBookCount(songTotal);
            albumData.locked = locked;
            albumData.setSortIndex(sortOrder);
            // Defaults to an empty string so that setupTitle can fall back to the generic
            // listen-book title.
            albumData.sourceName = args.getString(AudioBookNavigator.detailTitleNameKey, "");
        }
    }

    private void normalizeAlbumState() {
        // Normalises the encoded source id once, so the subscribe, pay and album-building code all
        // read the same form.
        albumData.setEncodedSourceId(OpusPager.normalizeHash(albumData.getEncodedSourceId()));
    }

    protected void setupDelegates() {
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
    }

    protected void setupTitle() {
        // An empty sourceName shows the kg_radio_listen_book_title string; a non-empty one such as
        // a category name is shown as-is.
        setTitleText(TextUtils.isEmpty(albumData.sourceName) ? getString(R.string.kg_radio_listen_book_title) : albumData.sourceName);
        getTitleDelegate().setShareVisible(true);
        getTitleDelegate().setOnShareClickListener(new OnShareClickListener() {
            @Override
            public void onShareClick(View v) {
                BookAlbumBaseFragment.this.onShareClick(v);
            }
        });
        getTitleDelegate().setMenuVisible(false);
    }

    protected void findViews(View view) {
        headerBackground = view.findViewById(com.zaltatro.android.remix.R.id.dt6);
        // The header background is tinted with the skin's TAB color only for a non-default skin;
        // the default skin keeps the layout's own background.
        if (!SkinUtils.isDefaultSkin()) {
            headerBackground.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.TAB));
        }
        bottomView = view.findViewById(com.zaltatro.android.remix.R.id.c6p);
        loadFailureView = (KGLoadFailureCommonViewBase) view.findViewById(com.zaltatro.android.remix.R.id.d5n);
        scrollLayout = (KGTouchScrollableLayout) view.findViewById(com.zaltatro.android.remix.R.id.eiw);
        scrollView = scrollLayout;

        titleView = (MarqueeTextView) findViewById(com.zaltatro.android.remix.R.id.bde);
        programSubscribeView = $(com.zaltatro.android.remix.R.id.gf3);
        // 22 dp is converted to pixels for the current screen density before being passed as the
        // layout size.
        programSubscribeView.setLayoutParams(DisplayUtils.dip2px(22.0F));
        albumSubscribeView = $(com.zaltatro.android.remix.R.id.gm9);
        actionButton = $(com.zaltatro.android.remix.R.id.ha);
        shareButton = $(com.zaltatro.android.remix.R.id.h9);
        this.feeInfoLayout = $(com.zaltatro.android.remix.R.id.gfo);
        this.normalPriceLayout = $(com.zaltatro.android.remix.R.id.gnd);
        this.programInfoText = $(com.zaltatro.android.remix.R.id.gfr);
        this.priceText = $(com.zaltatro.android.remix.R.id.gfq);
        this.buyButton = $(com.zaltatro.android.remix.R.id.gfp);

        this.vipPriceLayout = $(com.zaltatro.android.remix.R.id.gne);
        this.priceDescText = $(com.zaltatro.android.remix.R.id.gng);
        this.vipIcon = $(com.zaltatro.android.remix.R.id.gnh);
        this.vipButton = $(com.zaltatro.android.remix.R.id.gni);
        vipButton.setButtonState(new VipButtonState());
    }

    protected void bindListeners() {

        // Each click is first reported to DataCollector, and any failure there is swallowed. The
        // real work then runs only when the network check passes, and it calls the onLoadFinished
        // hook so the subclass can reload.
        loadFailureView.setOnClickListener(new View.OnClickListener() {
            public void onClickImpl(View v) {
                if (!MusicStoreUtils.checkNetwork(getContext())) {
                    return;
                }
                onLoadFinished();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                onClickImpl(v);
            }
        });
        scrollLayout.setOnScrollListener(this);
        PlayBarHelper.attach(this, scrollLayout);

        // throttleFirst lets the first click in each 1000 ms window through and drops the rest, so
        // a double tap starts the pay flow once.
        RxViewUtil.clicks(buyButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                startPayFlow();
            }
        });

        RxViewUtil.clicks(vipButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onPayButtonClick();

            }
        });
        // Subscribe taps are throttled the same way, then go through requireLoginAndSubscribe so
        // that only logged-in users can toggle.
        RxViewUtil.clicks(programSubscribeView).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(
                new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        requireLoginAndSubscribe(programSubscribeView);
                    }
                });
    }

    /**
     * With true, subscribes a throttled click on the gnf view that starts the pay flow; with
     * false, sets that view's click listener to null. bindFeeInfo calls false first and then true
     * only for the non-VIP user with a positive price.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            RxViewUtil.clicks($(com.zaltatro.android.remix.R.id.gnf)).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    startPayFlow();
                }
            });
        } else {
            $(com.zaltatro.android.remix.R.id.gnf).setOnClickListener(null);
        }
    }

    /**
     * 初始化title渐隐控制器
     */
    private void initTitleScroll() {
        // The header views fade over 201 dp, and the title over 201 dp minus scrollHeight; for
        // example, at density 3 with scrollHeight 60 px, the title fades over 603 − 60 = 543 px.
        ScrollFadeController.initialize();
        scrollHeight = getResources().getDimensionPixelSize(R.dimen.new_special_title_change_color_limit);
        int maxHeight = DisplayUtils.dip2px(201.0F);
        scrollHelper.setDistance(maxHeight);
        scrollHelper.addView(findViewById(com.zaltatro.android.remix.R.id.gm1));
        scrollHelper.addView(findViewById(com.zaltatro.android.remix.R.id.gm_));

        scrollHelper.addEffect(new AlphaEffect());
        titleAlphaHelper.setDistance(maxHeight - scrollHeight);
        titleAlphaHelper.setTitleBar(getTitleDelegate().getTitleBar());
        titleAlphaHelper.setInitAlpha(0.0F);
    }


    /**
     * Blank text leaves the current title in place, and text equal to what is shown is not set
     * again.
     */
    protected void setTitleText(String text) {
        if (StringUtils.isBlank(text)) {
            return;
        }
        if (!text.equals(titleView.getText())) {
            titleView.setText(text);
        }
    }


    @Override
    public void onScroll(int currentY, int maxY) {
        if (DebugLog.isDebug) {
            DebugLog.print("AlbumBaseFragment", "onScroll:currentY=" + currentY + "/maxY=" + maxY + "/mScrollHeight=" + scrollHeight);
        }
        if (!albumData.newFlag) {
            if (currentY == maxY) {
                programSubscribeView.setVisibility(View.VISIBLE);
            } else if (currentY <= maxY - DisplayUtils.dip2px(15.0F)) { // 滑动一点就隐藏
                programSubscribeView.setVisibility(View.GONE);
            }
        } else {
            programSubscribeView.setVisibility(View.GONE);
        }
        this.detailWidget.onScrolled(currentY, maxY);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        getTitleDelegate().setTitleBarAlpha(
                (int) ((titleAlphaHelper.getAlpha()) * 255));
    }

    /**
     * Not called in this class, so a subclass has to call it after findViews (it needs
     * loadFailureView) and before any show* method.
     */
    protected void setupLoadHandle() {
        loadHandle = LoadReporter.newBuilder().setFailureView(loadFailureView).build();
    }


    @Override
    public void showLoading() {
        // While loading, the content scroll area is hidden and the title background is fully
        // opaque, because the header it normally fades over is not visible.
        bottomView.setVisibility(View.VISIBLE);
        LoadingViewHelper.showLoadingView(loadHandle, loadFailureView);
        scrollView.setVisibility(View.GONE);
        getTitleDelegate().setTitleBackgroundAlpha(255);
    }

    @Override
    public void showRefresh() {
        bottomView.setVisibility(View.GONE);
        LoadingViewHelper.showRetryView(loadHandle, loadFailureView);
        scrollView.setVisibility(View.GONE);
        scrollLayout.setEnable(false);
        getTitleDelegate().setTitleBackgroundAlpha(255);
    }

    @Override
    public void showContent() {

        // The title background becomes transparent so that the scroll fade controllers decide its
        // look once content is visible, and loading is stopped after the views are switched.
        bottomView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(loadHandle, loadFailureView);
        scrollView.setVisibility(View.VISIBLE);
        scrollLayout.setEnable(true);
        getTitleDelegate().setTitleBackgroundAlpha(0);
        LoadingViewHelper.stopLoading(loadHandle);
    }

    @Override
    public void onRetry() {

        // Reloading goes through the base class's first-start wait rather than calling the load
        // directly.
        waitForFragmentFirstStart();
    }

    /**
     * One LoginHelper is created on demand and kept until the login callback completes or the view
     * is destroyed.
     */
    private void ensureLoginHelper() {
        if (loginHelper == null) {
            loginHelper = new LoginHelper();
        }
    }

    private void releaseLoginHelper() {
        if (loginHelper != null) {
            loginHelper.release();
            loginHelper = null;
        }
    }

    public void requireLoginAndSubscribe(View v) {
        // Without a network connection, the toggle stops here after DisplayUtils shows its toast.
        if (!DisplayUtils.checkNetworkWithToast(getContext())) {
            return;
        }
        ensureLoginHelper();

        // onLoginSuccess performs the toggle; onComplete releases the helper, so the next tap
        // creates a new one.
        loginHelper.checkLogin(getActivity(), new LoginHelper.Callback() {
            @Override
            public void onLoginSuccess() {
                toggleProgramSubscribe(v);
            }

            @Override
            public void onComplete() {
                releaseLoginHelper();
            }
        });
    }

    /**
     * 节目订阅
     *
     * @param v 点击的view
     */
    protected void toggleProgramSubscribe(View v) {
        // Builds a LocalProgram snapshot from albumData, which is what ProgramFavSyncer receives
        // on both the fav and unfav paths.
        LocalProgram localProgram = new LocalProgram();
        localProgram.setAlbumId(albumData.getAlbumId());
        localProgram.setEncodedSourceId(albumData.getEncodedSourceId());
        localProgram.setImgUrl(albumData.getAlbumCover());
        localProgram.setTitle(albumData.getAlbumName());
        localProgram.setSpecial_tag(albumData.getBookState());

        // newFlag is treated as "already subscribed": true asks for confirmation before
        // unfavoriting, while false favorites at once.
        if (albumData.newFlag) {
            showUnsubscribeDialog(localProgram);
        } else {
            ProgramFavSyncer.getInstance().favProgram(localProgram);
        }
        // The statistics event is sent right away with the attempted action as its label, before
        // any answer to the confirmation dialog.
        if (albumData.newFlag) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.ALBUM_SUBSCRIBE).setSvar1("取消订阅").setIvar1(String.valueOf(
                    albumData.getAlbumId())));
        } else {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.ALBUM_SUBSCRIBE).setSvar1("订阅").setIvar1(String.valueOf(
                    albumData.getAlbumId())));
        }
    }


    /**
     * Stops on no network or while MusicFeeUtils blocks clicks. The share is built only for a real
     * album id, but the ALBUM_SHARE event is reported whenever the first two checks pass.
     */
    protected void onShareClick(View v) {
        if (!MusicStoreUtils.checkNetwork(getContext()))
            return;
        if (MusicFeeUtils.isClickBlocked()) {
            return;
        }
        if (albumData.getAlbumId() != Integer.MIN_VALUE) {
            String picSmall = DisplayUtils.getSizedImageUrl(getContext(),
                    albumData.getAlbumCover(), 2, false);
            // The large image path is the net bill directory plus a file name derived from the
            // sized small-image URL.
            String picBig = StoragePaths.netBillClassficationDir + StringUtils.toFileName(picSmall);
            Initiator initiator = Initiator.create(getPageKey());
            CountersignHelper.shareAlbum(getContext(), initiator, albumData.getAlbumId(),
                    ShareUtils.shareAlbumShareList(getContext(), albumData.getAlbumId(),
                            albumData.getAlbumName(), picSmall, picBig,
                            albumData.getBookAuthor(), getSourcePath(), "1"), null);
        }
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                EasyTraceKeys.ALBUM_SHARE).setIvar1(String.valueOf(
                albumData.getAlbumId())));
    }

    /**
     * 节目和专辑是一样的订阅
     */
    protected void updateSubscribeState(boolean ifFavorite) {

        if (albumSubscribeView != null) {
            if (UserPrefs.hasValidUser() && ifFavorite) {
                setFavorite(true);
            } else {
                setFavorite(false);
            }
        }

        if (programSubscribeView != null) {
            if (UserPrefs.hasValidUser() && ifFavorite) {
                setProgramSubscribeView(true);
            } else {
                setProgramSubscribeView(false);
            }
        }

    }

    protected void setUnsubscribedState() {
        setFavorite(false);
        setProgramSubscribeView(false);
    }

    protected void setSubscribedState() {
        setFavorite(true);
        setProgramSubscribeView(true);
    }

    /**
     * The content description names the action a tap would perform: "unsubscribe" while subscribed
     * and "subscribe" otherwise. Only the subscribed branch stops the view's animation.
     */
    private void setFavorite(boolean fav) {
        if (DebugLog.isDebug) {
            DebugLog.log("wuFav", "is Fav:" + fav);
        }
        if (albumSubscribeView != null) {
            if (fav) {
                albumSubscribeView.setSubscibed(true);
                albumSubscribeView.stopAnimation();
                albumSubscribeView.setContentDescription(getResources()
                        .getString(R.string.accessibility_unsubscribe));
            } else {
                albumSubscribeView.setSubscibed(false);
                albumSubscribeView.setContentDescription(getResources()
                        .getString(R.string.accessibility_subscribe));
            }
        }
    }

    private void setProgramSubscribeView(boolean fav) {
        if (DebugLog.isDebug) {
            DebugLog.log("wuFav", "is Fav:" + fav);
        }
        if (programSubscribeView != null) {
            if (fav) {
                programSubscribeView.setSubscibed(true);
                programSubscribeView.setContentDescription(getResources()
                        .getString(R.string.accessibility_unsubscribe));
            } else {
                programSubscribeView.setSubscibed(false);
                programSubscribeView.setContentDescription(getResources()
                        .getString(R.string.accessibility_subscribe));
            }
        }
    }

    /**
     * 取消订阅时提示用户弹框
     */
    private void showUnsubscribeDialog(final LocalProgram program) {
        // A dialog that is still showing is dismissed first, so at most one confirmation is on
        // screen.
        if (this.popDialog != null && this.popDialog.isShowing()) {
            this.popDialog.dismiss();
        }

        this.popDialog = new MessageDialog(getContext());
        // Outside touches do not close the dialog; only the positive button unfavorites the
        // program, and the negative button does nothing.
        this.popDialog.setCanceledOnTouchOutside(false);
        this.popDialog.setTitleVisible(false);
        this.popDialog.setMessage(getContext().getString(
                R.string.kg_tip_delete_program_subscribed));
        this.popDialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                ProgramFavSyncer.getInstance().unfavProgram(program);
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
        this.popDialog.show();
    }

    private ImageView vipIcon;

    private KGCommonButton vipButton;

    private ViewGroup normalPriceLayout;
    private ViewGroup feeInfoLayout;
    private TextView programInfoText;
    private TextView priceText;
    private Button buyButton;
    private ViewGroup vipPriceLayout;
    private TextView priceDescText;
    /**
     * Read by bindFeeInfo to decide whether the detail widget shows its VIP label.
     */
    protected MyListenBookTicketResponse ticketResponse;

    private void updateDetailWidget(boolean isSupportTicket) {
        if (detailWidget != null) {
            detailWidget.setVipLabelVisible(isSupportTicket);
        }
    }

    /**
     * The model is stored even when it is null. If the model or its data is null, no views change.
     * When payment is not required, the fee area is hidden and purchased is set to false.
     */
    protected void bindFeeInfo(ProgramAlbumFeeModel feeModel) {
        this.albumData.feeModel = feeModel;
        if (feeModel != null && feeModel.getData() != null) {
            ProgramAlbumFeeModel.DataBean data = feeModel.getData();
            if (AlbumFeeHelper.isPayRequired(feeModel)) {
                // The label is shown only when the fee model supports tickets and
                // ListenBookTicketHelper finds tickets in ticketResponse.
                updateDetailWidget(feeModel.isSupportTicket() && ListenBookTicketHelper.hasTickets(ticketResponse));
                this.feeInfoLayout.setVisibility(View.VISIBLE);
                albumData.setPurchased(true);
                if (!feeModel.isSupportVip()) {
                    String albumName = albumData.getAlbumName();
                    // Names longer than 6 characters are cut to their first 5 plus "..."; for
                    // example, "ABCDEFGH" becomes "ABCDE...", while a 6-character name is kept
                    // whole.
                    if (!TextUtils.isEmpty(albumName) && albumName.length() > 6) {
                        albumName = albumName.substring(0, 5) + "...";
                    }
                    this.programInfoText.setText(getResources().getString(R.string.kg_longaudio_detail_program_info_format, albumName));
                    if (data.getPay_price() > 0) {
                        this.priceText.setVisibility(View.VISIBLE);
                        if (data.isSingleAudioFee()) {
                            // The price is divided by 100 as a float; for example, 250 gives "2.5"
                            // and 300 gives "3.0" before VipPriceHelper.trimTrailingZeros is
                            // applied. Single-audio and whole-album fees use different format
                            // strings.
                            this.priceText.setText(getResources().getString(R.string.kg_longaudio_detail_price_info_format, VipPriceHelper.trimTrailingZeros(String.valueOf(data.getPay_price() / 100f))));
                        } else {
                            this.priceText.setText(getResources().getString(R.string.kg_longaudio_detail_price_info_album_format, VipPriceHelper.trimTrailingZeros(String.valueOf(data.getPay_price() / 100f))));
                        }
                    } else {
                        this.priceText.setVisibility(View.GONE);
                    }

                    this.normalPriceLayout.setVisibility(View.VISIBLE);
                    this.vipPriceLayout.setVisibility(View.GONE);
                } else {
                    this.normalPriceLayout.setVisibility(View.GONE);
                    this.vipPriceLayout.setVisibility(View.VISIBLE);
                    // VIP users see only the free text. Other users see the VIP button, whose
                    // label depends on the daily quota; with a price of 0 or less they also see
                    // the VIP-only tip and get no original-price click.
                    boolean isVip = ListenBookVipUtils.isListenBookVip();
                    setLoading(false);
                    if (isVip) {
                        this.vipIcon.setVisibility(View.GONE);
                        vipButton.setVisibility(View.GONE);
                        this.priceDescText.setText(R.string.kg_longaudio_detail_price_info_vip_free);
                    } else {
                        this.vipIcon.setVisibility(View.VISIBLE);
                        vipButton.setVisibility(View.VISIBLE);
                        vipButton.setText(VipTextUtils.getVipStatusText(ListenBookVipUtils.hasDailyQuota()));
                        if (data.getPay_price() <= 0) {
                            this.vipIcon.setVisibility(View.GONE);
                            this.priceDescText.setText(R.string.kg_longaudio_detail_vip_only_tip);
                        } else if (data.isSingleAudioFee()) {
                            // The original-price text gets the "原价购买" suffix, and setLoading(true)
                            // makes the gnf view start the pay flow when tapped.
                            this.priceDescText.setText(getResources().getString(R.string.kg_longaudio_detail_price_info_format, VipPriceHelper.trimTrailingZeros(String.valueOf(data.getPay_price() / 100f))) + "原价购买");
                            setLoading(true);
                        } else {
                            this.priceDescText.setText(getResources().getString(R.string.kg_longaudio_detail_price_info_album_format, VipPriceHelper.trimTrailingZeros(String.valueOf(data.getPay_price() / 100f))) + "原价购买");
                            setLoading(true);
                        }
                    }
                }
            } else {
                this.feeInfoLayout.setVisibility(View.GONE);
                albumData.setPurchased(false);
            }
        }
    }

    /**
     * Created once; its kind is the stat id at the time of the first call, so later source changes
     * do not update it.
     */
    protected KpiEvent getKpiEntity() {
        if (this.kpiEntity == null) {
            this.kpiEntity = new KpiEvent();
            this.kpiEntity.setKind(getStatId());
        }
        return this.kpiEntity;
    }

    private KpiEvent kpiEntity;

    /**
     * Users who are not logged in are sent to login. Otherwise the VIP center is opened with the
     * stat id, and a funnel event at index 30001 is reported from the shared KPI entity.
     */
    private void onPayButtonClick() {
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(getContext(), "付费");
            return;
        }
        StatisticsReporter.reportTrace(EasyTraceKeys.VIP_OPEN_CLICK);
        VipJumpHelper.jumpToVipCenterById(getStatId());
        FunnelReporter.report(new FunnelParamsBuilder(getKpiEntity().withUnsent(false).setIndex(30001)));
    }

    private void ensureSourceId() {
        // Only a positive result is cached, so a 0 or negative resolution is retried on every
        // getSourceId call.
        if (this.cachedSourceId <= 0) {
            this.cachedSourceId = LongAudioFeeSource.resolveRadioSource(getSourcePath());
        }
    }

    private int getSourceId() {
        ensureSourceId();
        return this.cachedSourceId;
    }

    /**
     * Any id not starting with "10003" maps to 10020. Otherwise every "10003" in the string is
     * replaced with "10020" and the result parsed; for example, 100035 becomes "100205", then
     * 100205, and a failed parse falls back to 10020.
     */
    private int getStatId() {
        String sourceId = String.valueOf(getSourceId());
        if (TextUtils.isEmpty(sourceId) || !sourceId.startsWith("10003")) {
            return 10020;
        }
        sourceId = sourceId.replace("10003", "10020");
        return StringUtils.parseInt(sourceId, 10020);
    }

    /**
     * Requires a logged-in user, a fee model with data, and a positive price; any failed check
     * returns without paying or reporting.
     */
    private void startPayFlow() {
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(getContext(), "付费");
            return;
        }
        if (albumData.feeModel == null) {
            return;
        }
        if (albumData.feeModel.getData() == null || albumData.feeModel.getData().getPay_price() <= 0) {
            // 价格为0是 不走支付的流程
            return;
        }
        String currentPrimaryId = "";
        if (albumData != null && albumData.feeModel != null && albumData.feeModel.getData() != null) {
            currentPrimaryId = albumData.feeModel.getData().getPay_hash();
        }

        boolean needVipFree = false;
        needVipFree = albumData.feeModel.getData().isSupportVip();
        boolean needBuyAlbum = false;
        // Type 2 with needBuyAlbum false is the default; album fees switch to type 1 and take the
        // purchaseAlbum route instead of the dialog.
        int sourceType = 2;
        if (albumData.feeModel.getData().isAlbumFee()) {
            needBuyAlbum = true;
            sourceType = 1;
        }

        // The params are serialised to JSON; the album route passes that string on, and the dialog
        // route rebuilds a ProgramPayParams from it.
        String payParamsJson = ProgramPayParams.newInstance()
                .setAlbumId(albumData.getAlbumId())
                .setAlbumName(albumData.getAlbumName())
                .setAlbumImg(albumData.getAlbumCover())
                .setAlbumImg(albumData.getEncodedSourceId())
                .setCurrentHash(albumData.getEncodedSourceId())
                .setSupportTicket(albumData.feeModel.isSupportTicket())
                .setCurrentHash(currentPrimaryId)
                .setExtraData(getSourcePath())
                .setFeeSourceId(getSourceId())
                .setNoValidFunnelHash(true)
                .setNeedAlbumBuy(needBuyAlbum)
                .setVipFree(needVipFree)
                .setFeeInfo(albumData)
                .setType(sourceType)
                .toJson();
        // Any earlier pay dialog is dismissed before a new one replaces the field, so only one is
        // held.
        DialogUtils.dismiss(payDialog);
        payDialog = new AudioBookPayDialog((AbsFrameworkActivity) getActivity());

        if (needBuyAlbum) {
            purchaseAlbum(payParamsJson);
        } else {
            payDialog.setKpiEntity(new KpiEvent().setKind(getSourceId()));
            FunnelReporter.report(new FunnelParamsBuilder(getSourceId(), 30004));
            payDialog.setFeeInfo(ProgramPayParams.newInstance().fromJson(payParamsJson));
            payDialog.show();
        }
        // The ALBUM_BUY event is reported for both the album route and the dialog route.
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                EasyTraceKeys.ALBUM_BUY).setIvar1(String.valueOf(albumData.getAlbumId())).setFo(getSourcePath()));
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        fragmentResumed = true;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The login helper is released together with the view.
        releaseLoginHelper();
    }

    /**
     * Empty hook, called from the retry view's click once the network check passes.
     */
    protected void onLoadFinished() {

    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        fragmentResumed = false;

    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    public void purchaseAlbum(final String payParams) {

        // The checks are click blocking first, then the network connection (with a toast), then
        // online mode (with the offline dialog); each one stops the purchase.
        if (MusicFeeUtils.isClickBlocked()) {
            return;
        }

        if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
            showToast(com.zaltatro.android.remix.R.string.c2a);
            return;
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(getContext());
            return;
        }
        // The SingerAlbum is built on the calling thread, so the background task works on this
        // snapshot and does not read albumData.
        final SingerAlbum album = buildSingerAlbum(albumData);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // buyAlbum and the funnel report at 30011 run on BackgroundExecutor, away from the
                // calling thread.
                MusicFeesLauncher.buyAlbum(album, payParams, getContext().getMusicFeesDelegate());
                FunnelReporter.report(new FunnelParamsBuilder(getSourceId(), 30011));
            }
        });
    }

    /**
     * Copies the albumPlayInfo fields onto a new SingerAlbum with type fixed at 1; the name it
     * carries comes from getAlbumTitle, because that setter runs last.
     */
    private SingerAlbum buildSingerAlbum(AlbumPlayInfo albumPlayInfo) {
        SingerAlbum album = new SingerAlbum();

        album.setAlbumId(albumPlayInfo.getAlbumId());
        album.setAlbumName(albumPlayInfo.getAlbumName());
        album.setSingerName(albumPlayInfo.getBookAuthor());
        album.setAlbumName(albumPlayInfo.getAlbumTitle());
        album.setImgUrl(albumPlayInfo.getAlbumCover());
        album.setImgUrl(albumPlayInfo.getAlbumCover());
        album.setEncodedSourceId(albumPlayInfo.getEncodedSourceId());
        album.setAlbumChar(albumPlayInfo.getAlbumChar());
        album.setState(albumPlayInfo.getStatus());
        album.setType(1);
        return album;
    }
}
