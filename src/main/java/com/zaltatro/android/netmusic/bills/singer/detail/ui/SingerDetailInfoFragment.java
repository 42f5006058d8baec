/*
 * Shows a profile page for a singer or user, with a header (avatar, blurred background, identity
 * badge, nickname) and three sections: authentication info, personal info and singer introduction.
 * Fragment arguments supply a SingerInfo, a GuestUserInfoEntity and a user id. onViewCreated binds
 * the views, sets up the scroll-driven title fade and registers listeners, then loadArguments
 * decides which sections to fill and whether to fetch user data on the io scheduler. Both loaders
 * store their result in privateInfo and call buildInfoItems, which collects InfoItem rows that
 * renderInfoItems flattens into one spannable text. EventBus events and login broadcasts patch
 * guestUserInfo or privateInfo and then rebuild the rows or refresh the owner-only buttons.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.zaltatro.android.app.eq.widget.ScrollViewExt;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.denpant.AvatorPendantManager;
import com.zaltatro.android.denpant.PendantDetailSetActivity;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.denpant.event.DenpantChangeEvent;
import com.zaltatro.android.denpant.model.AvatorPendantModel;
import com.zaltatro.android.denpant.widget.AvatorPendantLayout;
import com.zaltatro.android.msgcenter.MessageNavigator;
import com.zaltatro.android.musiccircle.widget.DrawableSpan;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.GuestIntroHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.TitleMoreHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.drawable.SingerTagLink;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.text.TouchSpan;
import com.zaltatro.android.netmusic.bills.special.superior.action.CoverBitmapUtil;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.qrcodescan.UserQRCodeFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.LevelUpgradeDialog;
import com.zaltatro.android.userCenter.avatar.AvatarChangeEvent;
import com.zaltatro.android.useraccount.ModifyUserInfoActivity;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.android.useraccount.model.FaceAuthStatusEvent;
import com.zaltatro.android.useraccount.model.UserInfoChangeEvent;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.useraccount.api.UserInfoLoader2;
import com.zaltatro.common.useraccount.entity.UserAccountEntity;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The header buttons and the avatar pendant share this fragment as their click listener; onClick
 * records the click and handleClick dispatches on the view id.
 */
@FragmentId(id = 936579239)
public class SingerDetailInfoFragment extends DelegateFragment implements View.OnClickListener {
    /**
     * Maps the scroll offset to a title alpha between 0 and 1; initTitle gives it the header
     * height and the title offsets, and its listener recolours the title.
     */
    private ScrollFadeController headerFadeController = new ScrollFadeController();
    private ScrollViewExt scrollView;
    private View infoContainer;
    private View headerView;
    private ImageView backgroundImage;
    private CircleImageView avatarImage;
    private ImageView identityBadge;
    private TextView nicknameText;
    private View qrCodeButton;
    private View editInfoButton;
    private TitleMoreHolder authInfoRow;
    private TitleMoreHolder personalInfoRow;
    private TitleMoreHolder singerIntroRow;
    private ViewGroup authInfoContainer;
    private ViewGroup personalInfoContainer;
    private ViewGroup introContainer;
    private TextView personalInfoText;
    private TextView introText;
    private TextView authInfoText;
    private View introMoreButton;
    private View tipView;
    private KGLoadFailureCommonView1 failureView;
    /**
     * Header height in pixels, converted from 110dp, and used as the fade range. For example, at a
     * density of 3 it is 330px.
     */
    private int headerHeight;
    /**
     * Read from the arguments and compared with the logged-in user id to decide ownership, which
     * request to make and which cache to read.
     */
    private long userId;
    private SingerInfo singerInfo;
    private GuestUserInfoEntity guestUserInfo;
    /**
     * Null until the first loader result or error arrives, and replaced by each later result.
     * buildInfoItems reads it for the birthday, interests, occupation and constellation rows.
     */
    private UserPrivateInfoResultInfo privateInfo;
    /**
     * Cleared and refilled on every buildInfoItems call; the order of the add calls there is the
     * display order.
     */
    private List<InfoItem> infoItems = new ArrayList<>();
    /**
     * The last pendant reported for this userId. It is passed to the pendant settings screen
     * unless isPendantHidden is true.
     */
    private AvatorPendantModel.DenpantData pendantData;
    private ScrollFadeController scrollFadeController = new ScrollFadeController();
    /**
     * Built in findViews around failureView; showOnlyContent reports each state change to it.
     */
    private LoadInfo loadStateController = null;
    /**
     * Bound to avatarPendantLayout in findViews. The lifecycle callbacks below forward to it, and
     * onDestroyView releases it.
     */
    private CommentAdCallback pendantManager = new CommentAdCallback();
    /**
     * Kept so that onDestroyView can cancel an in-flight loadUserInfo before its main-thread
     * callback touches views that have been destroyed.
     */
    private Subscription userInfoSubscription;

    private AvatorPendantLayout avatarPendantLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(
                R.layout.cfr, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because initTitle uses headerView and scrollView, and
        // loadArguments fills views found here.
        findViews();
        initTitle();
        // Registration comes before loadArguments because loadArguments may query the pendant, and
        // the answer arrives as a DenpantChangeEvent that this fragment must already be subscribed
        // to.
        registerReceivers();
        loadArguments();
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops main-thread events from reaching view fields while the view
        // hierarchy is being torn down.
        EventBus.getDefault().unregister(this);
        if (this.userInfoSubscription != null) {
            this.userInfoSubscription.unsubscribe();
        }
        super.onDestroyView();
        this.pendantManager.release();
        BroadcastHelper.unregisterReceiver(this.loginReceiver);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // The pause/resume pair follows fragment visibility inside the host; the stop/start pair
        // below follows the activity's onPause/onResume.
        this.pendantManager.pause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        this.pendantManager.resume(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.pendantManager.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.pendantManager.start(true);
    }

    private void findViews() {
        this.headerView = $(R.id.m2b);
        this.backgroundImage = (ImageView)$(R.id.m2m);
        // The header stays visible even before any data arrives; only its content changes later.
        this.headerView.setVisibility(View.VISIBLE);
        this.avatarImage = (CircleImageView)$(R.id.e6y);
        this.avatarPendantLayout = (AvatorPendantLayout) $(R.id.jo_);
        // Binding happens before loadArguments can trigger a pendant load into this layout.
        this.pendantManager.bindView(this.avatarPendantLayout);
        this.identityBadge = (ImageView)$(R.id.job);
        this.nicknameText = (TextView)$(R.id.e8b);
        this.qrCodeButton = $(R.id.m2o);
        this.editInfoButton = $(R.id.m2p);
        // These three views are dispatched by id in handleClick.
        this.avatarPendantLayout.setOnClickListener(this);
        this.qrCodeButton.setOnClickListener(this);
        this.editInfoButton.setOnClickListener(this);

        this.scrollView = (ScrollViewExt)$(R.id.m2a);
        this.infoContainer = $(R.id.m2k);
        this.tipView = $(R.id.m2l);
        this.failureView = (KGLoadFailureCommonView1)$(R.id.m2j);
        // The load reporter drives failureView itself; showOnlyContent only tells it which state
        // is current.
        this.loadStateController = LoadReporter.newBuilder()
                .setFailureView(this.failureView).build();
        // Until a load finishes or loadArguments decides no load is needed, only the tip view is
        // visible; scrollView and infoContainer stay gone.
        showOnlyContent(this.tipView);
        this.failureView.setOnClickListener(new View.OnClickListener() {
            public void retryLoad(View v) {
                // A retry reloads with the userId stored from the arguments, so it only makes
                // sense after loadArguments has run.
                loadUserInfo(SingerDetailInfoFragment.this.userId);
            }

            @Override
            public void onClick(View v) {
                try {
                    // Tracking errors are swallowed so that analytics can never block the actual
                    // click action; the same pattern repeats in every click handler below.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {
                }
                retryLoad(v);
            }
        });

        // Row titles start empty. A title is set with showText only when its section gets content.
        this.authInfoRow = new TitleMoreHolder(this, $(R.id.m2c));
        this.authInfoRow.showText("");
        this.personalInfoRow = new TitleMoreHolder(this, $(R.id.m2e));
        this.personalInfoRow.showText("");
        this.singerIntroRow = new TitleMoreHolder(this, $(R.id.m2g));
        this.singerIntroRow.showText("");
        this.authInfoContainer = (ViewGroup)$(R.id.m2d);
        // Each section container has a child with the same id, so the lookup is scoped to its
        // container to get the right TextView.
        this.authInfoText = (TextView)this.authInfoContainer.findViewById(R.id.m25);
        this.personalInfoContainer = (ViewGroup)$(R.id.m2f);
        this.personalInfoText = (TextView)this.personalInfoContainer.findViewById(R.id.m25);
        this.introContainer = (ViewGroup)$(R.id.m2h);
        this.introText = (TextView)this.introContainer.findViewById(R.id.m25);
        this.introMoreButton = $(R.id.m2i);

        // All three sections start gone and are made visible individually once they have text.
        this.authInfoContainer.setVisibility(View.GONE);
        this.personalInfoContainer.setVisibility(View.GONE);
        this.introContainer.setVisibility(View.GONE);
        // The gray colour shows until loadAvatarBackground delivers a blurred bitmap.
        this.backgroundImage.setBackgroundColor(Color.GRAY);
    }

    private void showOnlyContent(View view) {
        // 0 is View.VISIBLE and 8 is View.GONE, so exactly one of the three views (the one passed
        // in) is visible and the other two are hidden. failureView is not toggled here; the load
        // reporter shows it.
        this.scrollView.setVisibility((this.scrollView == view) ? 0 : 8);
        this.infoContainer.setVisibility((this.infoContainer == view) ? 0 : 8);
        this.tipView.setVisibility((this.tipView == view) ? 0 : 8);
        if (this.failureView == view) {
            this.loadStateController.showLoadFailedLegacy();
        } else {
            this.loadStateController.notifyContentShown();
        }
        // Only the scroll view counts as a successful load; the tip view counts as content shown
        // without success.
        if (this.scrollView == view) {
            this.loadStateController.succeed();
        }
    }

    private void initTitle() {
        enableTitleDelegate();
        getTitleDelegate().init();
        getTitleDelegate().setDividerVisible(false);
        // Display-dependent conversion, for example 110dp at density 2 gives 220px.
        this.headerHeight = DisplayUtil.dip2px(getContext(), 110.0f);
        // the header also covers the status bar; the fade range uses the plain height
        int headerTotalHeight = this.headerHeight + DisplayUtils.getStatusBarHeight(getContext());
        // A width of -1 is MATCH_PARENT, and the height includes the status bar. For example,
        // 330px plus a 72px status bar gives 402px.
        ViewUtils.setSize(this.headerView, -1, headerTotalHeight);
        updateTitleStyle();
        this.headerFadeController.setHeaderHeight(this.headerHeight);
        this.headerFadeController.setTitleStartOffset(getTitleDelegate().getTitleHeight());
        this.headerFadeController.setTitleEndOffset(getTitleDelegate().getTitleOffset());
        // Below alpha 0.8 the title and its icons are tinted -1, which is opaque white as an
        // Android colour int; above 0.8 they take the skin's primary title colour so they stay
        // readable on the opaque bar.
        this.headerFadeController.addAlphaListener(new ScrollFadeController.ScrollAlphaListener() {
            @Override
            public void onAlphaChanged(float alpha) {
                if (SingerDetailInfoFragment.this.getTitleDelegate() != null) {
                    int titlecolor = -1;
                    if (alpha > 0.8F) {
                        titlecolor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
                    }
                    SingerDetailInfoFragment.this.applyTitleTint(SingerDetailInfoFragment.this.getTitleDelegate().getTitleView(), titlecolor);
                    SingerDetailInfoFragment.this.getTitleDelegate().setTitleTextColor(titlecolor);
                }
            }
        });
        // The title starts fully transparent over the header image.
        this.headerFadeController.setAlpha(0.0F);
        this.scrollView.setScrollViewListener(new ScrollViewExt.ScrollListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
                if (DebugLog.enabled)
                    DebugLog.log("dev_tag", "scrollY=" + y + ",oldScrollY" + oldy);
                // Offsets of zero or less, for example from overscroll, reset the title to
                // transparent instead of feeding a non-positive offset into the controller.
                if (y > 0) {
                    SingerDetailInfoFragment.this.headerFadeController.updateScroll(y);
                } else {
                    SingerDetailInfoFragment.this.headerFadeController.setAlpha(0.0F);
                }
            }
        });
    }

    private void updateTitleStyle() {
        if (getTitleDelegate() == null)
            return;
        // Default and dark skins use the standard opaque title background; every other skin gets a
        // translucent title painted with the skin background colour.
        if (SkinUtils.isDefaultSkin() || SkinUtils.isDarkSkin()) {
            getTitleDelegate().setTranslucent(false);
            getTitleDelegate().resetBackground();
        } else {
            getTitleDelegate().setTranslucent(true);
            getTitleDelegate().setBackgroundColor(SkinManager2.getInstance().getBackgroundColor());
        }
    }

    private void applyTitleTint(View view, int color) {
        ViewUtils.setTint(view, color);
    }

    private void loadArguments() {
        // getArguments must be non-null here; any of the three values may be absent, giving null
        // or 0.
        this.singerInfo = (SingerInfo)getArguments().getParcelable("key_singer_info");
        this.guestUserInfo = (GuestUserInfoEntity)getArguments().getParcelable("key_user_info");
        this.userId = getArguments().getLong("key_user_id");
        if (this.singerInfo != null) {
            getTitleDelegate().setTitle(this.singerInfo.singerName);
            String singerIntro = this.singerInfo.description;
            // Fallback chain: description, then intro, then a fixed placeholder text when both are
            // blank.
            if (StringUtils.isBlank(singerIntro))
                singerIntro = StringUtils.isBlank(this.singerInfo.intro) ? "该歌手暂无介绍资料" : this.singerInfo.intro;
            this.singerIntroRow.showText("歌手介绍");
            this.introContainer.setVisibility(View.VISIBLE);
            this.introText.setText(singerIntro);
            // When status is 1, the intro is capped at 7 lines and both the text and the more
            // button open the web detail page; otherwise the more button is hidden and the text is
            // unlimited (Integer.MAX_VALUE lines).
            if (this.singerInfo.status == 1) {
                this.introText.setOnClickListener(new View.OnClickListener() {
                    public void openDetail(View v) {
                        SingerDetailInfoFragment.this.openSingerDetail();
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable th) {
                        }
                        openDetail(v);
                    }
                });
                this.introMoreButton.setOnClickListener(new View.OnClickListener() {
                    public void openDetail(View v) {
                        SingerDetailInfoFragment.this.openSingerDetail();
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable th) {
                        }
                        openDetail(v);
                    }
                });
                this.introMoreButton.setVisibility(View.VISIBLE);
                this.introText.setMaxLines(7);
            } else {
                this.introMoreButton.setVisibility(View.GONE);
                this.introText.setMaxLines(2147483647);
            }
        }
        // The guest section is filled only when getAge() returns 1; any other value falls through
        // to the else branch, which shows the page immediately.
        if (this.guestUserInfo != null && this.guestUserInfo.getAge() == 1) {
            CharSequence authInfo;
            GuestUserInfoEntity guest = this.guestUserInfo;
            // The auth row appears only when buildAuthInfo returns non-empty text; the callback
            // reports clicks on its badges.
            if (!android.text.TextUtils.isEmpty(authInfo = GuestIntroHolder.buildAuthInfo(this, this.authInfoText, guest, new GuestIntroHolder.BadgeItem.ActionCallback() {
                @Override
                public void onAction() {
                    SingerDetailInfoFragment.this.trackEvent(EasyTraceKeys.CLICK_AUTH_INFO);
                }
            }))) {
                this.authInfoText.setText(authInfo);
                this.authInfoText.setPadding(0, 0, 0, DisplayUtil.dip2px(getContext(), 2.0F));
                this.authInfoRow.showText("认证信息");
                this.authInfoContainer.setVisibility(View.VISIBLE);
            }
            boolean hasVip = (guest.getVipFlag() == 1);
            boolean hasAuth = (guest.getVerifiedFlag() == 1);
            boolean hasFriend = (guest.getFriendStatus() == 1);
            boolean isFanxing = (guest.getSourceType() == 3);
            boolean isAnchor = (guest.getLevel() == 2);
            boolean hasLikeCount = guest.hasKnock();
            // A positive userId starts the network load, and the page is revealed when
            // buildInfoItems runs. Without an id, the content is shown right away with no personal
            // rows.
            if (this.userId > 0L) {
                loadUserInfo(this.userId);
            } else {
                showOnlyContent(this.scrollView);
            }
            // Badge priority is vip, then auth, then friend, then isFanxing, then hasLikeCount,
            // with the last branch reached only when isAnchor alone is true. For example, a user
            // who is both vip and verified gets the vip icon.
            if (!hasAuth && !hasVip && !isFanxing && !isAnchor && !hasLikeCount && !hasFriend) {
                this.identityBadge.setVisibility(View.GONE);
            } else {
                if (hasVip) {
                    this.identityBadge.setImageResource(R.drawable.bfg);
                } else if (hasAuth) {
                    this.identityBadge.setImageResource(R.drawable.di8);
                } else if (hasFriend) {
                    this.identityBadge.setImageResource(R.drawable.di9);
                } else if (isFanxing) {
                    this.identityBadge.setImageResource(com.zaltatro.common.R.drawable.auth_crown_icon_tarento);
                } else if (hasLikeCount) {
                    this.identityBadge.setImageResource(com.zaltatro.common.R.drawable.auth_crown_icon_tarento);
                } else {
                    this.identityBadge.setImageResource(R.drawable.bfh);
                }
                this.identityBadge.setVisibility(View.VISIBLE);
            }
            // Avatar, nickname, pendant and owner buttons depend only on guestUserInfo, so they
            // are set regardless of whether the network load succeeds.
            loadAvatarBackground();
            this.nicknameText.setText(this.guestUserInfo.getUserId());
            updateGuestPendant(this.guestUserInfo);
            updateOwnerViews();
        } else {
            showOnlyContent(this.scrollView);
        }
    }

    private void loadAvatarBackground() {
        // The image source is whatever getAccountName holds; AvatarChangeEvent and
        // UserAccountEntity replace that value and call this method again. Glide is scoped to this
        // fragment, so the request follows its lifecycle.
        com.bumptech.glide.Glide.with(this).load(this.guestUserInfo.getAccountName())
                .asBitmap()
                .placeholder(R.drawable.eo7)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation animation) {
                        applyBitmap((Bitmap) resource, animation);
                    }

                    public void applyBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        // The same bitmap is used twice: as-is for the round avatar, and blurred
                        // with centre crop for the header background.
                        SingerDetailInfoFragment.this.avatarImage.setImageBitmap(bitmap);
                        SingerDetailInfoFragment.this.backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Bitmap back = CoverBitmapUtil.blurBitmap(bitmap);
                        SingerDetailInfoFragment.this.backgroundImage.setImageBitmap(back);
                    }
                });
    }

    /**
     * Ownership requires a logged-in user whose id equals the page's userId; it gates the QR code,
     * edit, level link and all owner-only events.
     */
    private boolean isOwner() {
        return (UserPrefs.hasValidUser() && UserPrefs.getValidUserId() == this.userId);
    }

    private void updateGuestPendant(GuestUserInfoEntity user) {
        // If the viewer is the page's user and pendants are enabled, the query uses the login
        // account name. If the viewer is the page's user with pendants disabled, or a guest whose
        // getAge() is 1 fails canShowPendant, nothing is queried. Every other case queries with an
        // empty source.
        boolean isCurrent = isCurrentUser();
        boolean queryPendant = true;
        String source = "";
        if (isCurrent && PendantUtils.isPendantEnabled()) {
            source = UserPrefs.getLoginAccountName();
        } else if (isCurrentUser() || user != null && user.getAge() == 1 && !PendantUtils.canShowPendant(user)) {
            queryPendant = false;
        }
        if (!queryPendant) {
            return;
        }
        // The result is not returned here; it comes back later as a DenpantChangeEvent.
        AvatorPendantManager.getInstance().queryPendant(this.userId, source);
    }

    private boolean isCurrentUser() {
        return (UserPrefs.hasValidUser() && this.userId == UserPrefs.getValidUserId());
    }

    /**
     * Pendant events are global, so those for other user ids are ignored.
     */
    public void onEventMainThread(DenpantChangeEvent event) {
        AvatorPendantModel model = event.getModel();
        if (model != null && model.getUser_id() == this.userId) {
            this.pendantData = model.getData();
            updateAvatarPendant(this.pendantData);
        }
    }

    private void updateAvatarPendant(AvatorPendantModel.DenpantData data) {
        // A null payload keeps whatever pendant is already shown.
        if (data == null) {
            return;
        }
        String path = PendantUtils.getPendantSource(data);
        this.avatarPendantLayout.loadPendant(path, Glide.with(this));
    }

    /**
     * Both login and logout only re-evaluate the owner-only buttons, because ownership depends on
     * the logged-in id.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_logout".equals(action)) {
                onUserLogout();
            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                onUserLogin();
            }
        }
    };

    /**
     * Only for the owner: the avatar address is taken from preferences into guestUserInfo. The
     * image is reloaded only when source is 0, since only that source reads accountName in
     * getAvatarUrl.
     */
    public void onEventMainThread(UserAccountEntity event) {
        if (!isOwner()) {
            return;
        }
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        String avatar = prefs.getAvatarUrl();
        this.guestUserInfo.setAccountName(avatar);
        if (getSource() == 0) {
            loadAvatarBackground();
        }
    }

    private int getSource() {
        // Selects which guest field holds the avatar: 0 (the default) uses accountName, 1 uses
        // clientVersion and 2 uses channel; see getAvatarUrl.
        return getArguments().getInt("source", 0);
    }

    public void onEventMainThread(AvatarChangeEvent event) {
        if (!isOwner()) {
            return;
        }
        if (event == null) {
            return;
        }
        // The type is compared with source first; a match updates accountName and reloads.
        // Otherwise type 1 updates clientVersion and type 2 updates channel without a reload. For
        // example, with source 0 and type 1, only clientVersion changes.
        if (event.getType() == getSource()) {
            this.guestUserInfo.setAccountName(event.getUrl());
            loadAvatarBackground();
        } else if (event.getType() == 1) {
            this.guestUserInfo.setClientVersion(event.getUrl());
        } else if (event.getType() == 2) {
            this.guestUserInfo.setChannel(event.getUrl());
        }
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.user_login_success");
        // Global broadcasts and EventBus are registered together and are unregistered together in
        // onDestroyView.
        BroadcastHelper.registerReceiver(this.loginReceiver, filter);
        EventBus.getDefault().register(this);
    }

    private void onUserLogin() {
        updateOwnerViews();
    }

    private void onUserLogout() {
        updateOwnerViews();
    }

    private void updateOwnerViews() {
        // These buttons follow ownership; openQrCode and openEditInfo also check it again at click
        // time.
        if (isOwner()) {
            this.qrCodeButton.setVisibility(View.VISIBLE);
            this.editInfoButton.setVisibility(View.VISIBLE);
        } else {
            this.qrCodeButton.setVisibility(View.GONE);
            this.editInfoButton.setVisibility(View.GONE);
        }
    }

    private void openSingerDetail() {
        // singerInfo must be non-null; the listeners that call this are only installed when
        // loadArguments had a SingerInfo with status 1. The singer id is appended to the page
        // address.
        Bundle bundle = new Bundle();
        bundle.putString("web_url", "https://m3ws.music.example/webapp/singerInfo/info.html?id=" + this.singerInfo.singerId);
        bundle.putString("web_title", "歌手详情");
        startFragment(KGFelxoWebFragment.class, bundle);
        trackEvent(EasyTraceKeys.CLICK_SINGER_INTRO);
    }

    private void trackEvent(EasyTraceEvent event) {
        EasyTraceTask task = new EasyTraceTask(event);
        // svar2 carries the singer id only when a SingerInfo was passed; the source path is always
        // attached.
        if (this.singerInfo != null)
            task.setSvar2(String.valueOf(this.singerInfo.singerId));
        task.setSource(getSourcePath());
        StatisticsReporter.report(task);
    }

    public void loadPrivateInfo(final long userId) {
        // observeOn(io) placed before map moves the map step onto the io scheduler, and the second
        // observeOn returns the result to the main thread.
        Observable.just(Long.valueOf(userId)).observeOn(Schedulers.io())
                .map(new Func1<Long, UserPrivateInfoResultInfo>() {
                    @Override
                    public UserPrivateInfoResultInfo call(Long data) {
                        return queryInfo(data);
                    }

                    public UserPrivateInfoResultInfo queryInfo(Long data) {
                        UserPrivateInfoResultInfo userInfo = new UserPrivateInfoResultInfo();
                        // Only the logged-in user's own data is read from the local cache, keyed
                        // by user id. For anyone else an empty result object is returned.
                        if (UserPrefs.getValidUserId() == userId) {
                            String cache = SingerDetailInfoFragment.this.getCachedString("UserCenterPrivateInfo", "" + userId);
                            if (!TextUtils.isEmpty(cache)) {
                                try {
                                    userInfo = new Gson().fromJson(cache, UserPrivateInfoResultInfo.class);
                                } catch (Exception e) {
                                    // A cache entry that fails to parse leaves an empty result
                                    // marked invalid instead of failing the stream.
                                    userInfo.setValid(false);
                                }
                            }
                        }
                        return userInfo;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserPrivateInfoResultInfo>() {
                    @Override
                    public void call(UserPrivateInfoResultInfo data) {
                        onInfoLoaded(data);
                    }

                    public void onInfoLoaded(UserPrivateInfoResultInfo data) {
                        SingerDetailInfoFragment.this.privateInfo = data;
                        SingerDetailInfoFragment.this.buildInfoItems();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable data) {
                        onInfoError(data);
                    }

                    public void onInfoError(Throwable th) {
                        // On error privateInfo keeps its previous value, but the rows are still
                        // rebuilt so the page is revealed.
                        SingerDetailInfoFragment.this.buildInfoItems();
                    }
                });
    }

    /**
     * Owner-only. Type 0 stores the new value with setUserId, which is also where the nickname row
     * reads from; the header and rows are refreshed only when source is also 0. Types 1 and 2
     * update other fields without a rebuild.
     */
    public void onEventMainThread(final UserInfoChangeEvent event) {
        if (!isOwner())
            return;
        if (this.guestUserInfo != null)
            if (event != null)
                if (event.getType() == 0) {
                    this.guestUserInfo.setUserId(event.getValue());
                    if (event.getType() == getSource()) {
                        this.nicknameText.setText(event.getValue());
                        buildInfoItems();
                    }
                } else if (event.getType() == 1) {
                    this.guestUserInfo.setDeviceId(event.getValue());
                } else if (event.getType() == 2) {
                    this.guestUserInfo.setRegisterSource(event.getValue());
                }
    }

    /**
     * No ownership check here. Statuses 0, 1, 2, 3 and 5 patch guestUserInfo, while 4 and 6 patch
     * privateInfo. Each block rebuilds whenever its object exists, so with both present the rows
     * are built twice.
     */
    public void onEventMainThread(FaceAuthStatusEvent event) {
        if (event == null)
            return;
        if (this.guestUserInfo != null) {
            switch (event.getStatus()) {
                case 0:
                    this.guestUserInfo.setBgImage(event.bgImage);
                    break;
                case 1:
                    this.guestUserInfo.setHomepage(event.homepage);
                    break;
                case 2:
                    this.guestUserInfo.setHomepage(event.altText);
                    break;
                case 3:
                    this.guestUserInfo.setCoverUrl(event.signText);
                    break;
                case 5:
                    this.guestUserInfo.setStarLevel(event.levelValue);
                    break;
            }
            buildInfoItems();
        }
        if (this.privateInfo != null) {
            switch (event.getStatus()) {
                case 4:
                    this.privateInfo.setInterests(event.interestsText);
                    break;
                case 6:
                    this.privateInfo.setOccupation(event.occupationText);
                    break;
            }
            buildInfoItems();
        }
    }

    public void loadUserInfo(final long userId) {
        // For the logged-in user, the cached private info is requested too and usually arrives
        // first. The network result from the chain below then replaces privateInfo when it
        // completes.
        if (userId == UserPrefs.getValidUserId())
            loadPrivateInfo(userId);
        this.userInfoSubscription = Observable.just(Long.valueOf(userId)).observeOn(Schedulers.io())
                .map(new Func1<Long, UserPrivateInfoResultInfo>() {
                    @Override
                    public UserPrivateInfoResultInfo call(Long data) {
                        return queryInfo(data);
                    }

                    public UserPrivateInfoResultInfo queryInfo(Long data) {
                        UserInfoLoader2 loader = new UserInfoLoader2();
                        // The user's own profile is requested with the login account name as a
                        // token; other users use the plain load.
                        if (UserPrefs.getValidUserId() == data.longValue())
                            return loader.loadWithToken(SingerDetailInfoFragment.this.getContext(), data, UserPrefs.getLoginAccountName());
                        return loader.load(SingerDetailInfoFragment.this.getContext(), data);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserPrivateInfoResultInfo>() {
                    @Override
                    public void call(UserPrivateInfoResultInfo data) {
                        onInfoLoaded(data);
                    }

                    public void onInfoLoaded(UserPrivateInfoResultInfo data) {
                        SingerDetailInfoFragment.this.privateInfo = data;
                        SingerDetailInfoFragment.this.buildInfoItems();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable data) {
                        onInfoError(data);
                    }

                    public void onInfoError(Throwable th) {
                        // On a network error the rows are rebuilt from whatever privateInfo and
                        // guestUserInfo already hold, which also reveals the page.
                        SingerDetailInfoFragment.this.buildInfoItems();
                    }
                });
    }

    private void buildInfoItems() {
        UserPrivateInfoResultInfo userInfo = this.privateInfo;
        this.infoItems.clear();
        // The nickname row reads getUserId, the same field that UserInfoChangeEvent type 0
        // updates.
        if (this.guestUserInfo != null && !android.text.TextUtils.isEmpty(this.guestUserInfo.getUserId()))
            this.infoItems.add(new InfoItem("昵称：", GuestIntroHolder.buildNickname(this.guestUserInfo, new View.OnClickListener() {
                public void onNicknameClick(View view) {
                    SingerDetailInfoFragment.this.trackEvent(EasyTraceKeys.CLICK_NICKNAME);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable th) {
                    }
                    onNicknameClick(v);
                }
            })));
        // The level is shown as a single tag, for example a count of 5 gives "LV.5". Its click
        // opens the growth page only for the owner.
        if (this.guestUserInfo != null && this.guestUserInfo.getVisitCount() > 0)
            this.infoItems.add((new InfoItem("等级：")).addTags(new String[]{"LV." + this.guestUserInfo.getVisitCount()}).setClickListener(new View.OnClickListener() {
                public void onLevelClick(View view) {
                    if (SingerDetailInfoFragment.this.isOwner()) {
                        MessageNavigator.openWebPage(SingerDetailInfoFragment.this.getContext(), LevelUpgradeDialog.growthUrl, com.zaltatro.common.R.string.kg_user_grade_title);
                        SingerDetailInfoFragment.this.trackEvent(EasyTraceKeys.CLICK_LEVEL);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable th) {
                    }
                    onLevelClick(v);
                }
            }));
        // This row is added unconditionally, so infoItems is never empty after this point and the
        // personal section is always shown.
        this.infoItems.add(new InfoItem("乐听ID：", "" + this.userId));
        if (userInfo != null && userInfo.isBirthdayPublic() && !TextUtils.isEmpty(userInfo.getBirthday())) {
            // The age is added only when the birthday is public and formatAge returns something
            // non-blank.
            String age = UserAccountUtils.formatAge(userInfo.getBirthdayType(), userInfo.getBirthday());
            if (!StringUtils.isBlank(age))
                this.infoItems.add(new InfoItem("乐龄：", age));
        }
        // Shown in minutes; for example, 120 gives "120分钟".
        if (this.guestUserInfo != null && this.guestUserInfo.getRegisterTime() > 0L)
            this.infoItems.add(new InfoItem("听歌时长：", this.guestUserInfo.getRegisterTime() + "分钟"));
        if (this.privateInfo != null && !StringUtils.isBlank(this.privateInfo.getBirthday())) {
            String birthYear = DateUtils2.formatAge(this.privateInfo.getBirthday());
            if (!StringUtils.isBlank(birthYear))
                this.infoItems.add(new InfoItem("年龄：", birthYear));
        }
        if (this.guestUserInfo != null && !StringUtils.isBlank(this.guestUserInfo.getHomepage()))
            this.infoItems.add(new InfoItem("地区：", this.guestUserInfo.getHomepage()));
        if (userInfo != null) {
            String hobby = userInfo.getInterests();
            if (!TextUtils.isEmpty(hobby)) {
                // Splits on comma, semicolon or the bell character. The length check matters:
                // "a,b;c" gives three tags, but "," alone gives an empty array because trailing
                // empty strings are dropped, so no row is added.
                String[] hobbyArray = hobby.split("[,;\\a]");
                if (hobbyArray.length > 0) {
                    InfoItem info = new InfoItem("兴趣爱好：");
                    Collections.addAll(info.tags, hobbyArray);
                    this.infoItems.add(info);
                }
            }
        }
        String constellation = "";
        if (this.privateInfo != null && !StringUtils.isBlank(this.privateInfo.getBirthday()))
            try {
                // A birthday that does not parse throws here; the exception is swallowed,
                // constellation stays empty, and no row is added.
                constellation = UserAccountUtils.getConstellation(UserAccountUtils.parseBirthday(this.privateInfo.getBirthday()), "");
            } catch (Exception e) {
            }
        if (!StringUtils.isBlank(constellation))
            this.infoItems.add(new InfoItem("星座：", constellation));
        if (userInfo != null && !StringUtils.isBlank(userInfo.getOccupation()))
            this.infoItems.add(new InfoItem("职业：", userInfo.getOccupation()));
        if (!StringUtils.isBlank(this.guestUserInfo.getBgImage()))
            this.infoItems.add(new InfoItem("个性签名：", this.guestUserInfo.getBgImage()));
        if (!CollectionUtils.isEmpty(this.infoItems)) {
            renderInfoItems();
            this.personalInfoContainer.setVisibility(View.VISIBLE);
            this.personalInfoRow.showText("个人信息");
        }
        // Every build ends by revealing the scroll view, whether the data came from a result or an
        // error.
        showOnlyContent(this.scrollView);
    }

    private void renderInfoItems() {
        // All rows become one spannable text so that a single TextView holds the whole personal
        // section.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!CollectionUtils.isEmpty(this.infoItems)) {
            for (int i = 0; i < this.infoItems.size(); i++) {
                final InfoItem item = this.infoItems.get(i);
                builder.append(GuestIntroHolder.colorSecondary(item.label));
                if (!CollectionUtils.isEmpty(item.tags)) {
                    for (String tag : item.tags) {
                        SingerTagLink link = new SingerTagLink(getContext(), tag);
                        // In each tag, the dash is replaced by the tag drawable through
                        // DrawableSpan, and the trailing space separates it from the next tag.
                        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                        SpannableString tagString = new SpannableString("- ");
                        tagString.setSpan(new DrawableSpan(link), 0, 1, 33);
                        if (item.clickListener != null)
                            tagString.setSpan(new TouchSpan() {
                                public void onTextClick(TextView widget) {
                                    if (item.clickListener != null) {
                                        item.clickListener.onClick(widget);
                                    }
                                }

                                @Override
                                public void onSpanClick(TextView widget) {
                                    try {
                                        DataCollector.getInstance().trackClick(widget);
                                    } catch (Throwable th) {
                                    }
                                    onTextClick(widget);
                                }
                            }, 0, 1, 33);
                        builder.append(tagString);
                    }
                } else {
                    // Rows without tags show their plain value; when a row has tags, its value is
                    // not shown.
                    builder.append(item.value);
                }
                // Newlines go between rows only, so the text has no trailing blank line.
                if (i < this.infoItems.size() - 1)
                    builder.append("\n");
            }
        }
        this.personalInfoText.setText(builder);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // The label colours come from the current skin, so the text is rebuilt from the stored
        // items.
        renderInfoItems();
        if (this.headerFadeController != null) {
            int titlecolor = -1;
            if (this.headerFadeController.getAlpha() > 0.8F)
                titlecolor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
            applyTitleTint(getTitleDelegate().getTitleView(), titlecolor);
            getTitleDelegate().setTitleTextColor(titlecolor);
            updateTitleStyle();
            // The stored alpha (0 to 1) is scaled to 0 to 255; for example, 0.5 becomes 127.
            getTitleDelegate().setTitleBarAlpha((int)(this.headerFadeController.getAlpha() * 255.0F));
        }
    }

    /**
     * A row of the personal section: a label plus either a value or a list of tags, with an
     * optional listener that is attached only to tag spans.
     */
    private class InfoItem {
        public String label;
        public CharSequence value;
        public List<String> tags = new ArrayList<String>();
        public View.OnClickListener clickListener;

        public InfoItem(String label) {
            this.label = label;
        }

        public InfoItem(String label, CharSequence value) {
            this.label = label;
            this.value = value;
        }

        public InfoItem addTags(String... tags) {
            // Null or empty varargs leave the tag list unchanged; the builder style allows
            // chaining with setClickListener.
            if (tags != null && tags.length > 0)
                for (String tag : tags) {
                    this.tags.add(tag);
                }
            return this;
        }

        public InfoItem setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }
    }

    /**
     * Only the avatar pendant, QR code and edit buttons are registered, and other ids are ignored.
     */
    public void handleClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.jo_:
                openPendantSet();
                return;
            case R.id.m2o:
                openQrCode();
                return;
            case R.id.m2p:
                openEditInfo();
                return;
        }
    }

    private void openPendantSet() {
        Intent intent = new Intent(getContext(), PendantDetailSetActivity.class);
        // Without an avatar address, a local drawable resource id is passed instead.
        String url = getAvatarUrl();
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        } else {
            intent.putExtra("res_id", R.drawable.e72);
        }
        intent.putExtra("is_self", isOwner());
        // The like-related extras are added only when isOnline is true.
        if (this.guestUserInfo != null && this.guestUserInfo.isOnline()) {
            intent.putExtra("nick_name", this.guestUserInfo.getUserId());
            intent.putExtra("to_user_id", this.userId);
            intent.putExtra("like_id", this.guestUserInfo.getIntro());
            intent.putExtra("like_count", this.guestUserInfo.getKnockTimes());
            intent.putExtra("is_like", (this.guestUserInfo.getPraiseCount() == 1));
        }
        // The pendant model is attached only when source is neither 1 nor 2.
        if (!isPendantHidden()) {
            intent.putExtra("user_avator_denpant_model", this.pendantData);
        }
        // A star level of 2 adds the extra face_auth_type with value 2.
        if (this.guestUserInfo != null && this.guestUserInfo.getStarLevel() == 2) {
            intent.putExtra("face_auth_type", 2);
        }
        startActivity(intent);
        trackEvent(EasyTraceKeys.CLICK_AVATAR_PENDANT);
    }

    public String getAvatarUrl() {
        if (this.guestUserInfo == null)
            return "";
        switch (getSource()) {
            // For source 1 every "_45x45.jpg" occurrence is removed, for example "a_45x45.jpg"
            // becomes "a"; source 2 returns channel as-is, and any other source returns
            // accountName.
            case 1:
                return this.guestUserInfo.getClientVersion().replace("_45x45.jpg", "");
            case 2:
                return this.guestUserInfo.getChannel();
        }
        return this.guestUserInfo.getAccountName();
    }

    private boolean isPendantHidden() {
        // The result is true for source 1 or 2 and false for any other source.
        boolean hidden = true;
        if (getSource() != 1 && getSource() != 2) {
            isCurrentUser();
            hidden = false;
        }
        return hidden;
    }

    private void openQrCode() {
        if (!isOwner()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("fromFo", "个人空间二维码");
        startFragment(UserQRCodeFragment.class, bundle);
        trackEvent(EasyTraceKeys.CLICK_QR_CODE);
    }

    private void openEditInfo() {
        if (!isOwner()) {
            return;
        }

        startActivity(new Intent(getActivity(), ModifyUserInfoActivity.class));
        trackEvent(EasyTraceKeys.CLICK_EDIT_INFO);
    }

    /**
     * Called from the io scheduler in loadPrivateInfo; the store is opened by name with the
     * hosting activity as context.
     */
    public String getCachedString(String cacheName, String key) {
        return KeyValueStore.open(getActivity(), cacheName).get(key);
    }

    @Override
    public void onClick(View v) {
        // The click is recorded first, then dispatched by id.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch(Throwable th){
        }
        handleClick(v);
    }
}
