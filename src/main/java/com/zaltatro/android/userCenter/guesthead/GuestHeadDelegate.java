/*
 * Builds and drives the header of a user profile page, both for the signed-in user's own page and
 * for other users' pages. initBase looks up the views and installs click handlers once.
 * initHeadPage then takes a GuestUserInfoEntity, copies selected fields into the StatusGroup
 * shared with HeaderPresenter, and fills in the nickname, avatar, counters, badges, like count,
 * knock or follower row, and value and balance entries. Owner versus guest is decided by comparing
 * mUserId with the signed-in ID. The owner path compares counts with last-seen values in
 * SettingPreferences, and release writes the like count back. Other entry points load a static or
 * GIF background, stretch the head picture by scroll deltas, animate a recommended-friends strip
 * in and out, and decide whether the pendant tip shows.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ScaleXSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentLevelBadge;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.entity.IntHolder;
import com.zaltatro.android.app.navigation.mine.api.MyBalanceApi;
import com.zaltatro.android.app.navigation.mine.entity.MyBalanceResult;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.uiloader.core.gif.GifUtils;
import com.zaltatro.android.audiobook.vip.widget.VIPLBookImageView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.UCenterHeadImageView;
import com.zaltatro.android.denpant.cache.PendantCache;
import com.zaltatro.android.denpant.model.AvatorPendantModel;
import com.zaltatro.android.denpant.widget.AvatorPendantLayout;
import com.zaltatro.android.friend.FriendNavigator;
import com.zaltatro.android.musiccircle.widget.VHRecRecyclerView;
import com.zaltatro.android.mymusic.UserCountRecorder;
import com.zaltatro.android.mymusic.widget.RoundedTagSpan;
import com.zaltatro.android.mymusic.widget.StageImageSpan;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.setting.activity.PrivacySettingActivity;
import com.zaltatro.android.setting.manager.SettingManager;
import com.zaltatro.android.userCenter.guestpage.GuestFansListFragment;
import com.zaltatro.android.userCenter.guestpage.GuestFollowListFragment;
import com.zaltatro.android.userCenter.guestpage.songlist.PlaylistFilter;
import com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment;
import com.zaltatro.android.userCenter.invite.contact.ContactInvitePresenter;
import com.zaltatro.android.userCenter.invite.contact.FriendExposeTracker;
import com.zaltatro.android.userCenter.newest.HeaderPresenter;
import com.zaltatro.android.userCenter.newest.adapter.RecommendFriendAdapter;
import com.zaltatro.android.userCenter.newest.entity.StatusGroup;
import com.zaltatro.android.userCenter.newest.hint.LikeHintDialog;
import com.zaltatro.android.userCenter.newest.task.ImageDownloader;
import com.zaltatro.android.userCenter.newest.task.LaudGifAnimator;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoConfig;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoGiftPanel;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoGuideView;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoNavigator;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoTrace;
import com.zaltatro.android.userCenter.newest.tuhao.TuhaoHelper;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoFollowersEntity;
import com.zaltatro.android.userCenter.newest.tuhao.follow.TuHaoFollowersFragment;
import com.zaltatro.android.userCenter.newest.utils.ItemLikeHintHelper;
import com.zaltatro.android.userCenter.newest.view.UserCenterFollowView;
import com.zaltatro.android.userCenter.util.CountAnimator;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.android.userCenter.visitors.VisitorsFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.VIPMusicImageView;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.VipJumpHelper;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.GuestUserInfoKnockEntity;
import com.zaltatro.common.useraccount.entity.SvipExtInfo;
import com.zaltatro.common.useraccount.entity.UserAccountEntity;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.network.status.NetworkStatus;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.glide.RoundedCornersTransformation;
import com.zaltatro.framework.click.ClickListenerWrapper;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.download.FeeIconFactory;
import com.zaltatro.framework.musicfees.download.FeeIconInfo;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelReportHelper;
import com.zaltatro.glide.CircleTransformation;
import com.zaltatro.ktv.android.common.widget.SpaceItemDecoration;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GuestHeadDelegate extends BaseGuestHeadDelegate {
    /**
     * Distance in dp, converted with dip2px, by which the avatar block and the pendant guide move
     * up while the 260 dp recommended-friends strip opens, and back down when hideRecFriend closes
     * it.
     */
    private static final int REC_FRIEND_VIEW_MOVE_UPDOWN_VALUE = 70;
    private static final String TAG = "GuestHeadDelegate";
    private int zoomDelta;// 放大过程中对应的滑动距离
    /**
     * Running sum of every clamped step in the current zoom gesture. zoomHeadPic stops growing the
     * picture once this passes a seventh of the screen height, and only endZoomHeadPic sets it
     * back to 0.
     */
    private int zoomTotal;
    /**
     * Static, so the head-exposure trace in initHeadPage is sent once per process rather than once
     * per page. The first initHeadPage on any instance flips it to false for every later instance.
     */
    private static boolean firstTraceSent = true;
    private HeadCallback headCallback;
    private SettingManager manager;

    private View headPicView;
    DelegateFragment delegateFragment;
    private ViewGroup kg_userinfo_details_container;
    private RelativeLayout mContainer1;
    private ViewGroup personalSignatureLayout;
    private TextView tvPersonalSignature;
    private View personalSignatureArrows;
    private LinearLayout vipContainer;
    private VIPMusicImageView mVipSymbol;
    private VIPLBookImageView mLBookVipSymbol;
    private ImageView crownIconView;
    private LinearLayout myHeadLayout;
    private ImageView backgroundImage;
    private TextView nicknameText;
    private TextView kugouIdText;
    private TextView registerTimeText;
    private UserCenterFollowView mFollowNumView;
    private UserCenterFollowView mFanNumView;
    private UserCenterFollowView mVistorNumView;
    private ViewGroup pendantGuideLayout;
    private TextView pendantGuideText;
    private AvatorPendantLayout avatorPendantLayout;
    private LinearLayout infoContainer;
    private View headerLayoutView;
    private TuHaoGiftPanel tuHaoGiftDelegate;
    private RecyclerView.AdapterDataObserver adapterDataObserver;

    private int sourceType;// 数据来源
    private UCenterHeadImageView avatarView;
    private View guestCountView;
    private ViewGroup mFragmentRootView;

    private TextView tuhaoValueTextView;
    private ImageView tuhaoValueIconView;
    private View tuhaoValueView;
    private TextView userKnockArrowView;
    private TextView userKnockPicCountView;
    private ImageView userKnockPicFirstView;
    private ImageView userKnockPicSecondView;
    private ImageView userKnockPicThird;
    private View userKnockLayoutView;
    /**
     * Format string read from resources when the class is initialised, so the application context
     * must already exist by then. initLikeCount formats the like count into it with Locale.CHINA.
     */
    public static final String CONST_LIKE_TXT = KGApplication.getContext().getString(R.string.bg_);

    private TextView tvLikeCountTxt;
    private ViewTreeObserverRegister viewTreeObserverRegister;
    private TuHaoGuideView tuHaoGuideView;
    private boolean openTuHaoMode;

    /**
     * True while the knock row owns the shared row views. While it is set, updataTuHaoGift returns
     * early, so follower data cannot overwrite the knock pictures and text.
     */
    private boolean visibleKnockView;

    private boolean pendantQueried;//是否已经查询过挂件

    /**
     * The same StatusGroup instance is handed to the presenter. Every field that initHeadPage and
     * setNicknameAndId later write into headerInfo therefore lands on the object the presenter
     * holds. The gift panel binds its own views inside the inflated rootView.
     */
    public GuestHeadDelegate(DelegateFragment delegateFragment, long userId, HeaderPresenter headerPresenter) {
        super(delegateFragment.getContext(), R.layout.bgs, userId);
        this.delegateFragment = delegateFragment;
        this.headerPresenter = headerPresenter;
        headerInfo = new StatusGroup();
        this.headerPresenter.setHeaderInfo(headerInfo);
        tuHaoGiftDelegate = new TuHaoGiftPanel(delegateFragment, this, userId);
        tuHaoGiftDelegate.bindViews(rootView);
    }

    private StatusGroup headerInfo;
    private HeaderPresenter headerPresenter;
    /** Set as an avatar loads: true for the user's own picture, false for the default one. */
    private boolean ownAvatarShown;

    /**
     * Finds the header views once and installs their listeners; content that depends on data waits
     * for initHeadPage. The count listener is shared by the three counter views and reads
     * guestInfo at click time, so counter taps do nothing until initHeadPage has stored an online
     * entity.
     */
    @Override
    protected void initBase() {
        countClickListener = new ClickListenerWrapper.Listener() {
            public void handleClick(View v) {
                switch (v.getId()) {
                    case R.id.e75:
                    case R.id.e76:
                        // Counters react only for an online entity. For an offline one,
                        // initHeadPage shows type names without numbers, and a tap opens nothing
                        // and sends no trace.
                        if (guestInfo != null && guestInfo.isOnline()) {
                            // On the owner's page the friend screen opens through
                            // openFriendTab(1); fans and visitors below use 2 and 3. On another
                            // user's page the list permission is checked first, and a value of 0
                            // shows a toast and returns before the trace is sent.
                            if (mUserId == UserPrefs.getCurrentUser().userId) {
                                FriendNavigator.getInstance().openFriendTab(1);
                            } else {
                                if (guestInfo != null && guestInfo.getListPermission() == 0) {
                                    ToastUtils.show(context, "由于该用户隐私设置，关注列表无法查看");
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putLong("user_id", mUserId);
                                bundle.putInt("source", sourceType);
                                bundle.putInt("type", 0);
                                openFragment(GuestFollowListFragment.class, bundle);
                            }
                            // The trace labels the view as guest or owner. Only for a guest page
                            // does it carry the viewed user ID; the owner case sends an empty
                            // second value.
                            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_FOLLOWS)
                                    .setSvar1(isGuest() ? "客态" : "主态")
                                    .setSvar2(isGuest() ? "" + mUserId : ""));
                        }
                        break;
                    case R.id.e73:
                    case R.id.e74:
                        if (guestInfo != null && guestInfo.isOnline()) {
                            // For the owner, the current fan total from getSongCount is stored as
                            // the last-seen value and hideVisitorAdd runs. The next first-page
                            // initHeadPage therefore measures any increase from this moment.
                            if (!guestMode) {
                                SettingPreferences.getInstance().setLastFansNum(guestInfo.getSongCount());
                                mFanNumView.hideVisitorAdd();
                            }
                            if (mUserId == UserPrefs.getCurrentUser().userId) {
                                FriendNavigator.getInstance().openFriendTab(2);
                            } else {
                                if (guestInfo != null && guestInfo.getListPermission() == 0) {
                                    ToastUtils.show(context, "由于该用户隐私设置，粉丝列表无法查看");
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putLong("user_id", mUserId);
                                openFragment(GuestFansListFragment.class, bundle);
                            }
                            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_FANS)
                                    .setSvar1(isGuest() ? "客态" : "主态")
                                    .setSvar2(isGuest() ? "" + mUserId : ""));
                        }
                        break;
                    case R.id.e7y:
                        if (guestInfo != null && guestInfo.isOnline()) {
                            if (!guestMode) {
                                // Same last-seen bookkeeping as for fans, using getListenCount.
                                // The visitor list has no permission check and is opened with the
                                // key guest_id instead of user_id.
                                SettingPreferences.getInstance().setLastVistorNum(guestInfo.getListenCount());
                                mVistorNumView.hideVisitorAdd();
                            }
                            if (mUserId == UserPrefs.getCurrentUser().userId) {
                                FriendNavigator.getInstance().openFriendTab(3);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putLong("guest_id", mUserId);
                                delegateFragment.startFragment(VisitorsFragment.class, bundle);
                            }
                            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_VISITORS)
                                    .setSvar1(isGuest() ? "客态" : "主态")
                                    .setSvar2(isGuest() ? "" + mUserId : ""));
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onClick(View v) {
                // Tracking runs inside a catch of Throwable, so any failure in the collector
                // cannot stop handleClick. Every listener in this class wraps its real work the
                // same way.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                handleClick(v);
            }
        };
        avatarView = (UCenterHeadImageView) rootView.findViewById(R.id.e6y);
        avatorPendantLayout = (AvatorPendantLayout) rootView.findViewById(R.id.jo_);
        nicknameText = (TextView) rootView.findViewById(R.id.e8b);
        kugouIdText = (TextView) rootView.findViewById(R.id.iw9);
        // LinkMovementMethod lets ClickableSpans in the nickname, such as the MedalSpan instances
        // built by getMedalSpannableString, receive taps.
        nicknameText.setMovementMethod(LinkMovementMethod.getInstance());
        vipContainer = (LinearLayout) rootView.findViewById(R.id.joe);
        // Long-press and tap both copy the ID shown below the name. The long-press returns the
        // copy's result, so the press is consumed only when something was actually copied.
        kugouIdText.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean handleLongClick(View v) {
                return copyKugouID();
            }

            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().trackLongClick(v);
                } catch (Throwable throwable) {
                }
                return handleLongClick(v);
            }
        });
        kugouIdText.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                copyKugouID();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                handleClick(v);
            }
        });


        registerTimeText = (TextView) rootView.findViewById(R.id.jog);
        headerLayoutView = rootView.findViewById(R.id.jp1);

        // The header sits 60 dp below the top. Below API 19 the status-bar height is subtracted,
        // the same adjustment this method later applies to the details container's top padding.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerLayoutView
                .getLayoutParams();
        if (params != null) {
            params.topMargin = DisplayUtils.dp2px(60.0f);
            if (Build.VERSION.SDK_INT < 19) {
                params.topMargin -= DisplayUtils.getStatusBarHeight();
            }
        }

        // Only the owner's page looks up this layout; on a guest page it stays null and
        // getMyHeadLayout returns null.
        if (mUserId == UserPrefs.getCurrentUser().userId) {
            myHeadLayout = (LinearLayout) rootView.findViewById(R.id.jod);
        }
        infoContainer = (LinearLayout) rootView.findViewById(R.id.jol);
        mContainer1 = (RelativeLayout) rootView.findViewById(R.id.jo9);
        crownIconView = (ImageView) rootView.findViewById(R.id.job);

        mVipSymbol = (VIPMusicImageView) rootView.findViewById(R.id.esp);
        mLBookVipSymbol = (VIPLBookImageView) rootView.findViewById(R.id.iey);

        backgroundImage = (ImageView) rootView.findViewById(R.id.iht);
        kg_userinfo_details_container = (ViewGroup) rootView.findViewById(R.id.ihx);
        headPicView = rootView.findViewById(R.id.ihw);

        // A circular placeholder avatar is shown at once, before any user data arrives.
        // loadAvatarImage later replaces it, and its failure path falls back to this same drawable
        // and transform.
        com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.drawable.eo7)).asBitmap()
          .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
          .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(context)}).into(avatarView);

        avatarView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                onBackgroundClick(v);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                handleClick(v);
            }
        });
        // Taps on the cover area go to HeadCallback.onCoverClick; with no callback set, nothing
        // happens.
        rootView.findViewById(R.id.ihs).setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (headCallback != null) {
                    headCallback.onCoverClick();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                handleClick(v);
            }
        });

        mFollowNumView = (UserCenterFollowView) rootView.findViewById(R.id.e76);
        mFanNumView = (UserCenterFollowView) rootView.findViewById(R.id.e74);
        mVistorNumView = (UserCenterFollowView) rootView.findViewById(R.id.e7y);

        mFollowNumView.setTypeName("关注");
        mFanNumView.setTypeName("粉丝");
        mVistorNumView.setTypeName("访客");

        guestCountView = rootView.findViewById(R.id.btc);

        pendantGuideLayout = (ViewGroup) rootView.findViewById(R.id.joy);
        pendantGuideText = (TextView) rootView.findViewById(R.id.joz);


        mRecContainer = rootView.findViewById(R.id.jom);
        mRecTitle = (TextView) rootView.findViewById(R.id.jon);
        mRecTitleImg = (ImageView) rootView.findViewById(R.id.joo);
        mRecClose = (FrameLayout) rootView.findViewById(R.id.jop);
        mRecFindMore = (Button) rootView.findViewById(R.id.jor);
        mRecyclerView = (VHRecRecyclerView) rootView.findViewById(R.id.joq);

        pendantGuideLayout.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                onPendantGuideClick(v);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                handleClick(v);
            }
        });

        // All three counters share countClickListener through ClickListenerWrapper, and its switch
        // dispatches on the clicked view's ID.
        mVistorNumView.setOnClickListener(new ClickListenerWrapper(countClickListener));
        mFollowNumView.setOnClickListener(new ClickListenerWrapper(countClickListener));
        mFanNumView.setOnClickListener(new ClickListenerWrapper(countClickListener));

        // Same pre-API-19 status-bar adjustment as the header margin above, applied to the details
        // container's top padding.
        if (Build.VERSION.SDK_INT < 19) {
            kg_userinfo_details_container.setPadding(kg_userinfo_details_container.getPaddingLeft(), kg_userinfo_details_container.getPaddingTop() - DisplayUtils.getStatusBarHeight(), kg_userinfo_details_container.getPaddingRight(), kg_userinfo_details_container.getPaddingBottom());
        }

        // The knock row from initKnock and the follower row from updataTuHaoGift share these
        // views: one layout, three pictures, a count text and an arrow text.
        userKnockLayoutView = rootView.findViewById(R.id.ikw);
        userKnockPicFirstView = (ImageView) rootView.findViewById(R.id.ikz);

        userKnockPicSecondView = (ImageView) rootView.findViewById(R.id.iky);
        userKnockPicThird = (ImageView) rootView.findViewById(R.id.ikx);

        userKnockPicCountView = (TextView) rootView.findViewById(R.id.il0);
        userKnockArrowView = (TextView) rootView.findViewById(R.id.il1);

        tuhaoValueView = rootView.findViewById(R.id.fkb);
        tuhaoValueTextView = (TextView) rootView.findViewById(R.id.jkd);
        tuhaoValueIconView = (ImageView) rootView.findViewById(R.id.jke);


        likeAnimIconView = (ImageView) rootView.findViewById(R.id.jp0);
        ivLike = (ImageView) rootView.findViewById(R.id.jp7);
        likeLayout = (ViewGroup) rootView.findViewById(R.id.jp6);
        tvLikeCountTxt = (TextView) rootView.findViewById(R.id.jp9);
        likeCountLayout = (ViewGroup) rootView.findViewById(R.id.jp8);

        personalSignatureLayout = (ViewGroup) rootView.findViewById(R.id.jos);
        tvPersonalSignature = (TextView) rootView.findViewById(R.id.jot);
        personalSignatureArrows = rootView.findViewById(R.id.jou);

        // Both like views stay hidden until initLikeCount runs for an online user; initHeadPage
        // hides them again for offline users.
        likeLayout.setVisibility(View.GONE);
        likeCountLayout.setVisibility(View.GONE);
        personalSignatureLayout.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (headCallback != null) {
                    headCallback.onPendantClick();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                handleClick(v);
            }
        });
        // LikeClickListener gets this delegate, so it can reach the package-visible like views and
        // guestInfo.
        likeLayout.setOnClickListener(new LikeClickListener(this));
        // Opens the like hint dialog with the last-seen like count from preferences and the owner
        // or guest flag. It needs guestInfo, so taps before initHeadPage do nothing.
        likeCountLayout.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (guestInfo != null) {
                    LikeHintDialog likeHintDialog = new LikeHintDialog(delegateFragment.getContext());
                    long lastNum = SettingPreferences.getInstance().getLastLikeNum();
                    likeHintDialog.bind(delegateFragment, guestInfo, lastNum, isGuest());
                    likeHintDialog.show();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                handleClick(v);
            }
        });

        // The enabled flag is read once here and kept in openTuHaoMode. initHeadPage checks the
        // stored value, so a config change only takes effect for a new delegate.
        openTuHaoMode = TuHaoConfig.isTuHaoEnabled();
        if (openTuHaoMode) {
            tuhaoValueView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    // hotCount falls back to 0 when no entity is loaded yet; it is used only as
                    // the trace value.
                    int hotCount = guestInfo != null ? guestInfo.getHotCount() : 0;
                    TuHaoNavigator.openActivityPage(delegateFragment, true, mUserId);
                    TuHaoTrace.newTrace(EasyTraceKeys.CLICK_TUHAO_VALUE)
                      .setOwnerState(mUserId).setIvar1(String.valueOf(hotCount)).report();
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable throwable) {
                    }
                    handleClick(v);
                }
            });
            PlayerUtils.showViews(new View[]{tuhaoValueView});
        } else {
            PlayerUtils.hideViews(new View[]{tuhaoValueView});
        }
        tuohaoKumiLayout = rootView.findViewById(R.id.joh);
        kumiValueView = rootView.findViewById(R.id.joi);
        kumiValueTextView = (TextView) rootView.findViewById(R.id.joj);
        kumiValueIconView = (ImageView) rootView.findViewById(R.id.jok);
        // The balance icon is given a fixed 16 by 18 dp size before the entry is set up.
        ViewUtils.setSize(kumiValueIconView, DisplayUtils.dp2px(16.0f), DisplayUtils.dp2px(18.0f));
        // initKumiView fixes the balance entry's visibility before checkShowKumi lays out the
        // shared row. The order matters because checkShowKumi reads both entries' visibility.
        initKumiView();
        checkShowKumi();

        // The skin tint and the like GIF are prepared last, after every view they touch has been
        // found.
        setupGuestCountMainContainer();
        playLikeAnimation();
    }

    /**
     * Remote switch for the balance entry; it is false when the key is absent.
     */
    private boolean isOpenKumi() {
        return ConfigManager.getInstance().getBoolean(AppConstants.KUMI_ENABLED, false);
    }

    /**
     * The balance entry appears only when the switch is on and the page belongs to the signed-in
     * user; otherwise it is hidden and gets no click handler. It shows 0 first and, when the
     * network is up, requests the real balance asynchronously, so offline it stays at 0.
     */
    private void initKumiView() {
        if (isOpenKumi() &&
          UserPrefs.getUserId() == mUserId) {
            setKumiViewText(0);
            if (NetworkStatus.isNetworkAvailable()) {
                MyBalanceApi.requestBalance(new rx.functions.Action1() {
                    @Override
                    public void call(Object o1) {
                        handleBalance((MyBalanceResult) o1);
                    }

                    public void handleBalance(MyBalanceResult myBalanceResult) {
                        // The response counts only with status 1 and non-null data. A negative
                        // balance is shown as 0: for example -5 becomes 0, while 120 stays 120.
                        // checkShowKumi runs again afterwards.
                        if (myBalanceResult != null &&
                          myBalanceResult.getStatus() == 1 && myBalanceResult.getData() != null) {
                            final int balance = Math.max(0, myBalanceResult.getData().getBalance());
                            setKumiViewText(balance);
                            checkShowKumi();
                        }
                    }
                });
            }
            kumiValueView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    String url = NetworkUtils.getConfigOrDefault(AppConstants.KUMI_ENTRY_URL,
                      "https://activity.musicapp.example/vo-activity/kumi/index.html");
                    NavigationUtils.startFelxoWebFragment(delegateFragment, "", url);
                    StatisticsReporter.onEventWithSource(EasyTraceKeys.CLICK_KUMI, delegateFragment.getSourcePath());
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable throwable) {
                    }
                    handleClick(view);
                }
            });
            PlayerUtils.showViews(new View[]{kumiValueView});
        } else {
            PlayerUtils.hideViews(new View[]{kumiValueView});
        }
    }

    /**
     * EventBus handler named for main-thread delivery. An IntHolder event replaces the shown
     * balance while the switch is on; a null event or a disabled switch is ignored.
     */
    public void onEventMainThread(IntHolder event) {
        if (isOpenKumi() && event != null) {
            setKumiViewText(event.value);
        }
    }

    /**
     * TuhaoHelper.buildCountSpan formats the count together with the unit text passed here.
     */
    private void setKumiViewText(int balance) {
        kumiValueTextView.setText(TuhaoHelper.buildCountSpan(
          balance, "音符 "));
    }

    private boolean isViewShow(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Keeps the value and balance row consistent. The balance entry gets a left margin of 10 only
     * when both entries are visible, and the parent row is shown when at least one is. For
     * example, value shown and balance hidden gives margin 0 and a visible row, while both hidden
     * gives a gone row.
     */
    private void checkShowKumi() {
        if (isViewShow(tuhaoValueView) && isViewShow(kumiValueView)) {
            ViewUtils.setMargins(kumiValueView, 10, 0, 0, 0);
        } else {
            ViewUtils.setMargins(kumiValueView, 0, 0, 0, 0);
        }
        if (isViewShow(tuhaoValueView) || isViewShow(kumiValueView)) {
            tuohaoKumiLayout.setVisibility(View.VISIBLE);
        } else {
            tuohaoKumiLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reapplies the skin colours each time the header is shown, as well as when onSkinChanged is
     * called.
     */
    @Override
    public void onShow() {
        super.onShow();
        setupGuestCountMainContainer();
    }

    /** The skin changed: the guest-count area takes the new skin's colours. */
    public void onSkinChanged() {
        setupGuestCountMainContainer();
    }

    /**
     * On a patterned skin, the existing background is tinted with the skin's USER_RANK colour. On
     * pure-colour or simple skins it is replaced with a fixed drawable. With no view or no
     * background there is nothing to tint, so it returns. After a replacement the view has a
     * background again, so a later switch to a patterned skin tints that drawable.
     */
    private void setupGuestCountMainContainer() {
        if (guestCountView == null || guestCountView.getBackground() == null) {
            return;
        }
        Drawable background = guestCountView.getBackground();
        boolean isSameColor = SkinUtils.isPureColorSkin() ||
          SkinUtils.isSimpleSkin();
        if (!isSameColor) {
            ColorFilter userInfoBgColor = SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.USER_RANK));
            background.setColorFilter(userInfoBgColor);
        } else {
            guestCountView.setBackground(null);
            guestCountView.setBackgroundResource(R.drawable.f1d);
        }
    }

    /**
     * 4.5 dp converted to pixels fills the first two spacing values of SpaceItemDecoration; the
     * last two are 0.
     */
    private RecyclerView.ItemDecoration getSpaceItemDecoration() {
        int space = DisplayUtil.dp2px(delegateFragment.getContext(), 4.5f);
        return new SpaceItemDecoration(space, space, 0, 0);
    }

    private FriendExposeTracker relationFriendExpose;

    /**
     * Created on first use and then reused, so exposure state for the recommended friends stays in
     * one tracker per delegate.
     */
    private FriendExposeTracker getRelationFriendExpose() {
        if (relationFriendExpose == null) {
            relationFriendExpose = new FriendExposeTracker("个人主页（客态）"
              , delegateFragment);
        }
        return relationFriendExpose;
    }

    /**
     * Reports which recommended friends are on screen. With a non-empty adapter and a
     * LinearLayoutManager, it passes the first and last visible positions (for example {0, 2})
     * together with the item list to the exposure tracker. dx and dy are not read, which is why
     * forceScroll can call it with zeros.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (mRecFriendAdapter != null &&
              CollectionUtils.isNotEmpty(mRecFriendAdapter.getItems()) &&
              recyclerView.getLayoutManager() != null &&
              recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                  .getLayoutManager();
                int[] position = new int[]{layoutManager.findFirstVisibleItemPosition(),
                  layoutManager.findLastVisibleItemPosition()};
                getRelationFriendExpose().expose(position, mRecFriendAdapter.getItems());
            }
        }
    };

    private Runnable forceScroll;
    /**
     * Runs the exposure check 200 ms after the adapter changes, without any user scroll, so cards
     * visible right after a load are counted. The Runnable is created once and reused for each
     * post.
     */
    private void forceScroll() {
        if (forceScroll == null) {
            forceScroll = new Runnable() {
                @Override
                public void run() {
                    onScrollListener.onScrolled(mRecyclerView, 0, 0);
                }
            };
        }
        mRecyclerView.postDelayed(forceScroll, 200L);
    }
    /**
     * The first call builds the presenter, adapter, data observer and RecyclerView wiring; later
     * calls go straight to loading. With showAnimation false, the data is only stored in the
     * adapter and the strip's visibility is left as it was.
     */
    public void getRecFriends(final boolean showAnimation) {

        if (mRecFriendUtils == null) {
            mRecFriendUtils = new ContactInvitePresenter(delegateFragment,
              "个人主页（客态）");
            mRecFriendAdapter = new RecommendFriendAdapter(delegateFragment, mRecFriendUtils);
            mRecFriendUtils.applyFilter(mRecFriendAdapter);
            // Changes and insertions both schedule forceScroll. The observer is registered on the
            // adapter here and unregistered in release.
            if (adapterDataObserver == null) {
                adapterDataObserver = new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        forceScroll();
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        forceScroll();
                    }
                };
            } else {
                mRecFriendAdapter.unregisterAdapterDataObserver(adapterDataObserver);
            }
            mRecFriendAdapter.registerAdapterDataObserver(adapterDataObserver);

            if (mRecyclerView != null) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager
                  (context, LinearLayoutManager.HORIZONTAL, false));
                mRecyclerView.addItemDecoration(getSpaceItemDecoration());
                mRecyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
                mRecyclerView.setAdapter(mRecFriendAdapter);
                mRecyclerView.addOnScrollListener(onScrollListener);
            }

            if (mRecTitle != null) {
                mRecTitle.setOnClickListener(mRecBtClickListener);
            }
            if (mRecTitleImg != null) {
                mRecTitleImg.setOnClickListener(mRecBtClickListener);
            }

            if (mRecClose != null) {
                mRecClose.setOnClickListener(mRecBtClickListener);
            }
            if (mRecFindMore != null) {
                mRecFindMore.setOnClickListener(mRecBtClickListener);
            }

        }

        if (mRecFriendUtils != null && mRecFriendAdapter != null && mRecyclerView != null
          && mContainer1 != null
          && infoContainer != null && pendantGuideLayout != null) {
            // The load runs only when every view the callbacks touch was found. An error hides the
            // strip, and a null response changes nothing.
            mRecFriendUtils.loadRecommendFriendsAsync(4, 1,
              new rx.functions.Action1() {
                  @Override
                  public void call(Object o1) {
                      handleResult((MsgFilterConfig) o1);
                  }

                  public void handleResult(MsgFilterConfig networkResp) {
                      if (networkResp != null) {
                          mRecFriendAdapter.setRecommendData(networkResp);
                          if (!showAnimation) {
                              return;
                          }

                          // An empty result hides the strip. A non-empty one shows it, hides the
                          // gift panel's entry (hideRecFriend's end shows it again) and animates
                          // the opening when the layout params allow.
                          if (mRecFriendAdapter.getItemCount() > 0) {
                              boolean condition1 = mContainer1.getLayoutParams() instanceof ViewGroup.MarginLayoutParams;
                              boolean condition2 = infoContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams;
                              boolean condition3 = pendantGuideLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams;
                              if (condition1 && condition2 && condition3) {
                                  ViewGroup.MarginLayoutParams pendantFrameLayoutParams = (ViewGroup.MarginLayoutParams) mContainer1.getLayoutParams();
                                  ViewGroup.MarginLayoutParams containerLLParams = (ViewGroup.MarginLayoutParams) infoContainer.getLayoutParams();
                                  ViewGroup.MarginLayoutParams pendantGuideParams = (ViewGroup.MarginLayoutParams) pendantGuideLayout.getLayoutParams();

                                  final int initMargin1 = pendantFrameLayoutParams.topMargin;
                                  final int initMargin2 = containerLLParams.topMargin;
                                  final int initMargin3 = pendantGuideParams.topMargin;
                                  // Worked example at density 3: heightToChange is 210 px and
                                  // recHeight is 780 px, so ratio is about 0.269. Halfway, at
                                  // height 390, both top margins have dropped by (int)(390 ×
                                  // 0.269) = 105 px, and at the end by about 210 px.
                                  final int heightToChange = DisplayUtils.dip2px(context,
                                    REC_FRIEND_VIEW_MOVE_UPDOWN_VALUE);
                                  final int recHeight = DisplayUtils.dip2px(context, 260.0f);
                                  final float ratio = (float) heightToChange / recHeight;
                                  mValueAnimator = ValueAnimator.ofInt(0, recHeight)
                                    .setDuration(500L);
                                  mValueAnimator.addUpdateListener(
                                    new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            ViewGroup.LayoutParams layoutParams = mRecContainer.getLayoutParams();
                                            int animatorValue = (Integer) animation.getAnimatedValue();
                                            layoutParams.height = animatorValue;
                                            mRecContainer.setLayoutParams(layoutParams);
                                            mRecContainer.requestLayout();
                                            // Only reaching the full height marks the strip as
                                            // opened. hideRecFriend refuses to run until then, so
                                            // a close requested during the opening animation is
                                            // ignored.
                                            if (animatorValue == recHeight) {    //animate end
                                                mbRecHasAnimated = true;
                                            }
                                            ViewGroup.MarginLayoutParams pendantFrameLayoutParams = (ViewGroup.MarginLayoutParams) mContainer1.getLayoutParams();
                                            ViewGroup.MarginLayoutParams containerLLParams = (ViewGroup.MarginLayoutParams) infoContainer.getLayoutParams();
                                            ViewGroup.MarginLayoutParams pendantGuideParams = (ViewGroup.MarginLayoutParams) pendantGuideLayout.getLayoutParams();
                                            pendantFrameLayoutParams.topMargin = initMargin1 - (int) (animatorValue * ratio);
                                            pendantGuideParams.topMargin = initMargin3 - (int) (animatorValue * ratio);
                                            mContainer1.setLayoutParams(pendantFrameLayoutParams);
                                            pendantGuideLayout.setLayoutParams(pendantGuideParams);
                                            mContainer1.requestLayout();
                                            pendantGuideLayout.requestLayout();
                                        }
                                    });
                                  mValueAnimator.start();
                              } else {
                                  if (DebugLog.isDebug) {
                                      DebugLog.error("user center rec friend animate error",
                                        "father container is not framelayout");
                                  }
                              }
                              // In both branches the strip is made visible and the adapter
                              // refreshed; without margin params it shows without the height and
                              // margin animation.
                              tuHaoGiftDelegate.hideEntry();
                              mRecContainer.setVisibility(View.VISIBLE);
                              mRecFriendAdapter.notifyDataSetChanged();
                          } else {
                              mRecContainer.setVisibility(View.GONE);
                          }
                      }
                  }
              }, new rx.functions.Action1() {
                  @Override
                  public void call(Object o1) {
                      handleError((Throwable) o1);
                  }

                  public void handleError(Throwable throwable) {
                      mRecContainer.setVisibility(View.GONE);
                  }
              });
        }
    }

    private View mRecContainer;
    private TextView mRecTitle;
    private ImageView mRecTitleImg;
    private FrameLayout mRecClose;

    private Button mRecFindMore;
    private VHRecRecyclerView mRecyclerView;

    private RecommendFriendAdapter mRecFriendAdapter;
    private ContactInvitePresenter mRecFriendUtils;
    private ValueAnimator mValueAnimator;
    private boolean mbRecHasAnimated = false;
    private int likeCountLayoutWidth;
    ImageView ivLike;
    ViewGroup likeLayout;
    ViewGroup likeCountLayout;
    private ImageView likeAnimIconView;

    private ImageView kumiValueIconView;
    private TextView kumiValueTextView;
    private View kumiValueView;
    private View tuohaoKumiLayout;

    /**
     * Thin forwards to the gift panel; each does nothing when the panel is null.
     */
    public void startLoadGift() {
        if (tuHaoGiftDelegate != null) {
            tuHaoGiftDelegate.refresh();
        }
    }

    /**
     * Only the owner's view, with guestMode false, tells the gift panel it has been shown.
     */
    public void showRecruitTip() {
        if (tuHaoGiftDelegate != null) {
            if (!guestMode)
                tuHaoGiftDelegate.onViewShown();
        }
    }

    public void startUpdataGift() {
        if (tuHaoGiftDelegate != null) {
            tuHaoGiftDelegate.loadGiftEntity();
        }
    }

    /**
     * Writes the value text and picks the icon by sign: a positive value gets one drawable, 0 or a
     * negative value the other. The same number goes to the gift panel as its index. Nothing
     * happens before initBase has found the text view.
     */
    public void updataTuHaoValueView(int i) {
        if (tuhaoValueTextView != null) {
            tuhaoValueTextView.setText(TuhaoHelper.buildLuxuryText(i));
            if (i > 0) {
                tuhaoValueIconView.setImageResource(R.drawable.ez3);
            } else {
                tuhaoValueIconView.setImageResource(R.drawable.ez4);
            }
            if (tuHaoGiftDelegate != null) {
                tuHaoGiftDelegate.setIndex(i);
            }
        }

    }

    /**
     * -1 means there is no like count to save. initHeadPage sets it on the owner's first page, and
     * release writes it to preferences, where it becomes the starting point of the next count
     * animation.
     */
    long mNewLastLikeNum = -1L;
    /**
     * Shared by the strip's title, title image, close button and find-more button, which are told
     * apart by view ID. The title pair opens the rule web page (the configured URL, or a built-in
     * one when the config is empty) without the playing bar. Close runs hideRecFriend, and
     * find-more opens AddFriendFragment and reports the click.
     */
    private View.OnClickListener mRecBtClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable throwable) {

            }
            int id = v.getId();
            if (id == R.id.jon || id == R.id.joo) {
                String visitorRecFaqUrl = ConfigManager.getInstance().getString(AppConstants.REC_FRIEND_RULE_URL);
                if (TextUtils.isEmpty(visitorRecFaqUrl)) {
                    visitorRecFaqUrl = "https://activity.musicapp.example/vo-activity/rec-friend-rule/index.html";
                }
                Bundle bundle = new Bundle();
                bundle.putString("web_title", "推荐好友规则");
                bundle.putString("web_url", visitorRecFaqUrl);
                bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                delegateFragment.startFragment(KGFelxoWebFragment.class, bundle);
            } else if (id == R.id.jop) {
                hideRecFriend();
            } else if (id == R.id.jor) {
                delegateFragment.startFragment(AddFriendFragment.class, null, true);
                StatisticsReporter.onEvent(new EasyTraceTask(EasyTraceKeys.CLICK_ADD_FRIEND)
                  .setFo("个人主页（客态）"));
            }
        }
    };

    /**
     * Prepared by playLikeAnimation during initBase; release recycles its GIF.
     */
    LaudGifAnimator likeAnimation;

    /**
     * Closes the strip with the reverse of the opening animation. It needs a positive current
     * height and a finished opening. The flag is cleared before animating, so a second call during
     * the close returns at once.
     */
    public void hideRecFriend() {
        if (mRecContainer != null
          && mContainer1 != null && infoContainer != null && pendantGuideLayout != null) {
            int curHeight = mRecContainer.getLayoutParams().height;
            if (curHeight <= 0 || !mbRecHasAnimated) {
                return;
            }
            mbRecHasAnimated = false;
            boolean condition1 = mContainer1.getLayoutParams() instanceof ViewGroup.MarginLayoutParams;
            boolean condition2 = infoContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams;
            boolean condition3 = pendantGuideLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams;

            if (condition1 && condition2 && condition3) {
                ViewGroup.MarginLayoutParams pendantFrameLayoutParams = (ViewGroup.MarginLayoutParams) mContainer1.getLayoutParams();
                ViewGroup.MarginLayoutParams containerLLParams = (ViewGroup.MarginLayoutParams) infoContainer.getLayoutParams();
                ViewGroup.MarginLayoutParams pendantGuideParams = (ViewGroup.MarginLayoutParams) pendantGuideLayout.getLayoutParams();

                final int initMargin1 = pendantFrameLayoutParams.topMargin;
                final int initMargin2 = containerLLParams.topMargin;
                final int initMargin3 = pendantGuideParams.topMargin;
                final int heightToChange = DisplayUtils.dip2px(context, REC_FRIEND_VIEW_MOVE_UPDOWN_VALUE);
                // Starts from the current height rather than the fixed 260 dp and gives back
                // margin in proportion. With curHeight 780 px and 210 px to restore, each margin
                // has risen by 105 px at height 390 and by the full amount at 0.
                final int recHeight = curHeight;
                final float ratio = (float) heightToChange / recHeight;
                mValueAnimator = ValueAnimator.ofInt(recHeight, 0)
                  .setDuration(500L);
                mValueAnimator.addUpdateListener(
                  new ValueAnimator.AnimatorUpdateListener() {
                      @Override
                      public void onAnimationUpdate(ValueAnimator animation) {
                          ViewGroup.LayoutParams layoutParams = mRecContainer.getLayoutParams();
                          final int animatorValue = (Integer) animation.getAnimatedValue();
                          layoutParams.height = animatorValue;
                          mRecContainer.setLayoutParams(layoutParams);
                          mRecContainer.requestLayout();
                          ViewGroup.MarginLayoutParams pendantFrameLayoutParams = (ViewGroup.MarginLayoutParams) mContainer1.getLayoutParams();
                          ViewGroup.MarginLayoutParams pendantGuideParams = (ViewGroup.MarginLayoutParams) pendantGuideLayout.getLayoutParams();
                          pendantFrameLayoutParams.topMargin = initMargin1 + (int) ((recHeight - animatorValue) * ratio);
                          pendantGuideParams.topMargin = initMargin3 + (int) ((recHeight - animatorValue) * ratio);
                          mContainer1.setLayoutParams(pendantFrameLayoutParams);
                          pendantGuideLayout.setLayoutParams(pendantGuideParams);
                          mContainer1.requestLayout();
                          pendantGuideLayout.requestLayout();
                      }
                  });
                // When the animation ends, the strip is gone and the gift panel's entry, hidden
                // while the strip was open, comes back.
                mValueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mRecContainer.setVisibility(View.GONE);
                        tuHaoGiftDelegate.showEntry();
                    }
                });
                mValueAnimator.start();
            } else {
                mRecContainer.setVisibility(View.GONE);
                if (DebugLog.isDebug) {
                    DebugLog.error("user center rec friend animate error",
                      "father container is not framelayout");
                }
            }
        }
    }

    /**
     * Copies headerInfo.groupTime, which initHeadPage fills from getCreateTime and
     * setNicknameAndId shows as the ID, as plain text. Nothing is copied while that value is 0 or
     * negative, which includes before any data, or when no clipboard service is returned. Only a
     * copy returns true and shows a toast.
     */
    private boolean copyKugouID() {
        if (headerInfo != null && headerInfo.groupTime > 0L) {
            Context context = KGApplication.getContext();
            ClipboardManager clipboard = (ClipboardManager) context
              .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(null, Long.toString(headerInfo.groupTime));
                clipboard.setPrimaryClip(clip);
                ToastUtils.show(context, "已复制ID到剪贴板");

                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Runs only when a HeadCallback is set. It forwards the click, traces it with the owner or
     * guest label (newState is true on the owner's page), then marks the pendant tip as used and
     * hides the guide.
     */
    private void onBackgroundClick(View v) {
        if (headCallback != null) {
            headCallback.onViewClick(v);
            final boolean newState = !isGuest();
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(),
              EasyTraceEvent.CLICK_AVATAR)
              .setSvar1(newState ? "主态" : "客态")
              .setSvar2(!isGuest() ? "" : mUserId + ""));
            dismissPendantGuide();

            hidePendantGuide(newState);
        }
    }

    /**
     * Like an avatar tap without the callback and trace: the tip is marked as used and the guide
     * hidden.
     */
    private void onPendantGuideClick(View v) {
        dismissPendantGuide();
        final boolean newState = !isGuest();

        hidePendantGuide(newState);
    }

    public ViewGroup getDetailsContainer() {
        return kg_userinfo_details_container;
    }

    private void openFragment(final Class targetClass, final Bundle bundle) {
        if (delegateFragment != null) {
            delegateFragment.startFragment(targetClass, bundle);
        }
    }

    public AvatorPendantLayout getPendantLayout() {
        return avatorPendantLayout;
    }

    /**
     * Shows the owner's version of the pendant tip when the preference says it should appear; it
     * never hides it.
     */
    public void initSelfPendantGuide() {
        SettingPreferences preference = SettingPreferences.getInstance();
        if (preference.isPendantSelfShowGuide()) {
            pendantGuideLayout.setVisibility(View.VISIBLE);
            pendantGuideText.setText(com.zaltatro.common.R.string.kg_avator_denpant_guide_self);
        }
    }

    /**
     * Decides once per delegate whether the pendant tip shows, and later calls return at once. The
     * tip stays hidden when the preference says it was already used, or on a guest page without a
     * pendant URL. Otherwise the cached pendant is read on an IO thread and the decision is made
     * on the main thread.
     */
    public void checkPendantGuide(String pendantUrl) {
        if (pendantQueried) {
            return;
        }
        pendantQueried = true;
        SettingPreferences preference = SettingPreferences.getInstance();
        if (!preference.isUserCenterPendantShowedTips(isGuest())) {
            setPendantGuideVisible(false);
            return;
        } else {
            if (isGuest()) {
                if (TextUtils.isEmpty(pendantUrl)) {
                    setPendantGuideVisible(false);
                    return;
                }
            }
        }
        // The cache is queried for the signed-in user's ID from UserPrefs, not for mUserId.
        rx.Observable.just(Long.valueOf(UserPrefs.getUserId()))
          .subscribeOn(Schedulers.io())
          .
            map(

              new rx.functions.Func1() {
                  @Override
                  public Object call(Object userId) {
                      return toModel((Long) userId);
                  }

                  public AvatorPendantModel toModel(Long userId) {
                      AvatorPendantModel model = PendantCache.queryCachedPendant(userId);
                      return model;
                  }
              }
            )
          .observeOn(AndroidSchedulers.mainThread())
          .
              subscribe(
                new rx.functions.Action1() {
                    @Override
                    public void call(Object model) {
                        handleModel((AvatorPendantModel) model);
                    }

                    public void handleModel(AvatorPendantModel model) {
                        if (DebugLog.isDebug) {
                            DebugLog.error("abc-log-tips", "queryCacheAvatorDenpant：" + model);
                        }
                        String dyUrl = null;
                        // A cached pendant with a dynamic URL means the user already has one, so
                        // the tip is marked as used and hidden. Without one, the tip shows unless
                        // the header layout is currently visible.
                        if (model != null && model.isSuccess()) {
                            dyUrl = model.getDynamicUrlFirst();
                        }
                        if (!TextUtils.isEmpty(dyUrl)) {
                            SettingPreferences.getInstance().setUserCenterPendantShowedTips(false, isGuest());
                            setPendantGuideVisible(false);
                        } else {
                            setPendantGuideVisible(!isHeaderLayoutShown());
                        }
                    }
                },
                new rx.functions.Action1() {
                    @Override
                    public void call(Object e) {
                        handleError((Throwable) e);
                    }

                    // Errors are dropped, which leaves the guide in whatever state it had.
                    public void handleError(Throwable e) {

                    }
                }
              );
    }

    /**
     * Showing also calls dismissPendantGuide, which now sees a visible guide and clears the
     * preference. A tip therefore counts as used as soon as it appears, and checkPendantGuide on a
     * later delegate keeps it hidden.
     */
    private void setPendantGuideVisible(boolean visible) {
        if (DebugLog.isDebug) {
            DebugLog.error("abc-log-tips", "setPendantGuideLayoutVisibility:" + visible);
        }
        if (visible) {
            pendantGuideLayout.setVisibility(View.VISIBLE);
            pendantGuideText.setText(guestMode ? com.zaltatro.common.R.string.kg_avator_denpant_guide_guest :
              com.zaltatro.common.R.string.kg_avator_denpant_guide_self);
            dismissPendantGuide();
        } else {
            pendantGuideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True when the pendant guide layout is visible.
     */
    public boolean isPendantGuideShown() {
        return PlayerUtils.isViewVisible(pendantGuideLayout);
    }

    /**
     * Hides the guide immediately, whatever the argument.
     */
    private void hidePendantGuide(boolean animated) {
        pendantGuideLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the show-tips preference for the current owner or guest mode, and only when the guide
     * is visible and the preference is still set.
     */
    public void dismissPendantGuide() {
        if (isPendantGuideShown() && SettingPreferences.getInstance().isUserCenterPendantShowedTips(isGuest())) {
            SettingPreferences.getInstance().setUserCenterPendantShowedTips(false, isGuest());
        }
    }

    /**
     * zoomDelta holds the negation of the last applied step, so deltaY is -yDelta plus that step.
     * Example: first call with yDelta -5 and zoomDelta 0 gives 5, which is applied, and zoomDelta
     * becomes -5. A next call with yDelta -8 gives 8 + 5 = 13, clamped to 10.
     */
    public void zoomHeadPic(int yDelta) {
        int deltaY = -(yDelta + zoomDelta);// 反向处理，下滑时滑动量为正数，放大效果要取 -yDelta
        if (deltaY > -2 && deltaY < 2) {// 上下2 个像素的临时浮动不处理
            return;
        }
        // After the dead zone, steps are clamped to -10..-2 or 2..10 pixels, so one call never
        // changes the height by more than 10.
        if (deltaY < 0) {
            if (deltaY > -1) {
                deltaY = -1;
            }
            if (deltaY < -10) {
                deltaY = -10;
            }
        } else {
            if (deltaY <= 1) {
                deltaY = 1;
            }
            if (deltaY > 10) {
                deltaY = 10;
            }
        }
        if (DebugLog.isDebugEnabled()) {
            DebugLog.error("alphalog GuestHeadDelegate", "dy :" + deltaY);
        }
        // zoomTotal counts every step, even ones that do not change the height. Once it exceeds
        // screen height / 7 (274 for a 1920 px screen), every later call returns until
        // endZoomHeadPic resets it.
        zoomTotal += deltaY;
        if (zoomTotal > DisplayUtils.getScreenHeight(context) / 7) {
            return;
        }
        // The height changes only when the background's height plus the accumulated zoom reaches
        // the details container's height. Only then is zoomDelta updated with this step.
        if (backgroundImage.getHeight() + zoomTotal >= kg_userinfo_details_container.getHeight()) {
            zoomDelta = -deltaY;
            ViewGroup.LayoutParams param = headPicView.getLayoutParams();
            param.height += deltaY;
            headPicView.setLayoutParams(param);
        }
    }

    /**
     * Ends a zoom gesture. Both counters reset, and the head picture's extra height animates from
     * its current value to 0 over duration ms with accelerate-decelerate easing. For example, a
     * height of 60 with duration 300 shrinks to 0 in 300 ms.
     */
    public void endZoomHeadPic(int duration) {
        zoomDelta = 0;
        zoomTotal = 0;
        ViewGroup.LayoutParams param = headPicView.getLayoutParams();
        final int curHeight = param.height;
        final int endHeight = 0;
        if (DebugLog.isDebugEnabled()) {
            DebugLog.error("alphalog GuestHeadDelegate", "endZoomHeadPic :\ncurHeight:"
              + curHeight + "\nendHeight:" + endHeight);
        }
        ValueAnimator anim1 = ValueAnimator.ofInt(curHeight, endHeight);
        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatorValue = (Integer) animation.getAnimatedValue();
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("alphalog GuestHeadDelegate", "onAnimationUpdate --- animatorValue:" + animatorValue);
                }
                ViewGroup.LayoutParams layoutParams = headPicView.getLayoutParams();
                layoutParams.height = animatorValue;
                headPicView.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet animatorSet1 = new AnimatorSet();  //组合动画
        animatorSet1.setDuration(duration);
        animatorSet1.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet1.play(anim1);
        animatorSet1.start();
    }

    /**
     * 设置数据来源
     */
    public void setSourceType(int type) {
        this.sourceType = type;
    }

    public LinearLayout getMyHeadLayout() {
        return myHeadLayout;
    }

    public View getGuestCountView() {
        return guestCountView;
    }

    /**
     * Owner-only snapshot of the four counts from the last initHeadPage; it is a separate object,
     * so later changes to guestInfo do not alter it.
     */
    private GuestUserInfoEntity selfInfoCopy;
    /**
     * Entity from the latest initHeadPage. The click handlers, getRelation and the like dialog
     * read it and do nothing while it is null.
     */
    GuestUserInfoEntity guestInfo;

    /**
     * Requires a non-null entity and should run after initBase. It fills headerInfo first, because
     * setNicknameAndId reads groupTime for the ID text and the presenter calls below receive the
     * same object. isFirstPage gates the owner-only increase animations for counts and likes.
     */
    public void initHeadPage(GuestUserInfoEntity info, boolean isFirstPage) {
        if (!isGuest()) {
            selfInfoCopy = new GuestUserInfoEntity();
            selfInfoCopy.setGiftCount(info.getGiftCount());
            selfInfoCopy.setSongCount(info.getSongCount());
            selfInfoCopy.setReportCount(info.getReportCount());
            selfInfoCopy.setListenCount(info.getListenCount());
        }
        guestInfo = info;
        boolean isOnline = info.isOnline();
        headerInfo.groupIcon = guestInfo.getSignature();
        headerInfo.groupTime = guestInfo.getCreateTime();
        headerInfo.groupOwner = guestInfo.getBgImage();
        // relationStatus 1 selects the male label, 0 the female label, and any other value the
        // undisclosed label.
        if (guestInfo.getRelationStatus() == 1) {
            headerInfo.groupDesc = "男";
        } else if (guestInfo.getRelationStatus() == 0) {
            headerInfo.groupDesc = "女";
        } else {
            headerInfo.groupDesc = "保密";
        }
        headerInfo.groupType = guestInfo.getVisitCount();

        // Offline users show counter labels only, and the info container and signature are hidden.
        // The rest of the method still runs, hiding the like views further down.
        if (!isOnline) {
            mFollowNumView.updateTypeName();
            mFanNumView.updateTypeName();
            mVistorNumView.updateTypeName();

            infoContainer.setVisibility(View.GONE);
            tvPersonalSignature.setVisibility(View.GONE);
        } else {
            mFollowNumView.setNum(guestInfo.getGiftCount());
            mFanNumView.setNum(guestInfo.getSongCount());
            mVistorNumView.setNum(guestInfo.getListenCount());
            // On the owner's first page, each counter is compared with its last-seen value in
            // preferences. With last 10 and now 13, the difference 3 goes to setUserVistorAdd and
            // the number rolls from 10 to 13. A negative stored value means none was saved, so no
            // difference or animation is applied.
            if (!isGuest() && isFirstPage) {

                final int lastVistorNum = SettingPreferences.getInstance().getLastVistorNum();
                if (lastVistorNum >= 0) {
                    mVistorNumView.setUserVistorAdd(guestInfo.getListenCount() - lastVistorNum);
                    CountAnimator.riseFollowNumber(mVistorNumView, lastVistorNum,
                      guestInfo.getListenCount());
                }
                final int lastFansNum = SettingPreferences.getInstance().getLastFansNum();
                if (lastFansNum >= 0) {
                    mFanNumView.setUserVistorAdd(guestInfo.getSongCount() - lastFansNum);
                    CountAnimator.riseFollowNumber(mFanNumView, lastFansNum, guestInfo.getSongCount());
                }
            }

        }

        // hasDetailLink is 1 when getDetailLink is empty and 0 otherwise; it is sent as the
        // trace's fo value.
        int hasDetailLink = TextUtils.isEmpty(guestInfo.getDetailLink()) ? 1 : 0;
        if (firstTraceSent) {
            firstTraceSent = false;
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(),
              EasyTraceEvent.EXPOSE_GUEST_HEAD)
              .setFo(String.valueOf(hasDetailLink)));
        }
        //设置昵称和头像
        switch (sourceType) {
            // sourceType picks the fields. 0, or any value other than 1 and 2, uses getUserId as
            // the name and getAccountName as the avatar URL. 1 uses getDeviceId and
            // getClientVersion with _45x45.jpg swapped for _100x100.jpg, so a_45x45.jpg becomes
            // a_100x100.jpg. 2 uses getRegisterSource for the name and groupId and getChannel for
            // the avatar.
            default:
                setNicknameAndId(guestInfo.getUserId(), guestInfo);
                headerInfo.groupId = guestInfo.getAccountName();
                loadAvatar(guestInfo.getAccountName());

                break;
            case 1:
                setNicknameAndId(guestInfo.getDeviceId(), guestInfo);
                headerInfo.groupId = guestInfo.getClientVersion().replace("_45x45.jpg", "_100x100.jpg");
                loadAvatar(guestInfo.getClientVersion().replace("_45x45.jpg", "_100x100.jpg"));
                break;
            case 2:
                setNicknameAndId(guestInfo.getRegisterSource(), guestInfo);
                headerInfo.groupId = guestInfo.getRegisterSource();
                loadAvatar(guestInfo.getChannel());
                break;
        }

        // One second later, the avatar URL now in headerInfo.groupId is preloaded through
        // ItemLikeHintHelper.
        if (avatarView != null) {
            avatarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ItemLikeHintHelper.preloadImage(delegateFragment, headerInfo.groupId);
                }
            }, 1000L);
        }
        // The fallback text is written between the two presenter calls. A read of
        // headerInfo.groupOwner during updateBaseInfo sees getBgImage's value, while one during
        // updateDetailInfo sees the fallback when that value is empty.
        headerPresenter.updateBaseInfo(guestInfo);
        if (TextUtils.isEmpty(guestInfo.getBgImage())) {
            headerInfo.groupOwner = "这个人很懒，什么也没留下";
        }
        headerPresenter.updateDetailInfo(guestInfo);
        //会员
        initVipIcon(guestInfo);
        boolean isExpert = guestInfo.getVipFlag() == 1;
        boolean isAddV = guestInfo.getVerifiedFlag() == 1;
        boolean isTarento = guestInfo.getFriendStatus() == 1;
        boolean isEnterPrise = guestInfo.getLevel() == 2;
        boolean isStar = guestInfo.getSourceType() == 3;
        boolean hasKnock = guestInfo.hasKnock();
        // An http image URL in getNickName is loaded as the crown icon itself. Otherwise the first
        // true flag in the order isExpert, isAddV, isTarento, isStar, hasKnock, isEnterPrise picks
        // a bundled drawable, with isStar and hasKnock sharing one. With no flag set, the crown is
        // hidden.
        String nickEnIcon = guestInfo.getNickName();
        if (CommentUtils.isHttpImageUrl(nickEnIcon)) {
            com.bumptech.glide.Glide.with(KGApplication.getContext()).load(nickEnIcon).placeholder((Drawable) null).into(crownIconView);
            crownIconView.setVisibility(View.VISIBLE);
        } else {
            if (isExpert || isAddV || isTarento || isStar || isEnterPrise || hasKnock) {
                if (isExpert) {
                    crownIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.bfg));
                } else if (isAddV) {
                    crownIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.di8));
                } else if (isTarento) {
                    crownIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.di9));
                } else if (isStar) {
                    crownIconView.setImageDrawable(context.getResources().getDrawable(com.zaltatro.common.R.drawable.auth_crown_icon_tarento));
                } else if (hasKnock) {
                    crownIconView.setImageDrawable(context.getResources().getDrawable(com.zaltatro.common.R.drawable.auth_crown_icon_tarento));
                } else if (isEnterPrise) {
                    crownIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.bfh));
                }
                crownIconView.setVisibility(View.VISIBLE);
            } else {
                crownIconView.setVisibility(View.GONE);
            }
        }

        // Guest pages of online users show how long ago the user was last seen. getLastVisitTime
        // is in seconds, so 90 becomes 90000 ms before CountTextFormatter turns the elapsed time
        // into text. An empty result leaves the view's visibility unchanged.
        if (isGuest() && guestInfo.isOnline()
                && guestInfo.getLastVisitTime() > 0L) {
            long timeInMills = guestInfo.getLastVisitTime() * 1000L;
            String text = CountTextFormatter.formatTimeAgo(
                    CountTextFormatter.millisSince(timeInMills));
            if (!TextUtils.isEmpty(text)) {
                registerTimeText.setVisibility(View.VISIBLE);
                registerTimeText.setText(text);
            }
        } else {
            registerTimeText.setVisibility(View.GONE);
        }

        UserCountRecorder.record(info.getGiftCount(), info.getSongCount(),
                info.getCreateTime());

        // initKnock sets visibleKnockView before any later updataTuHaoGift call can claim the
        // shared row.
        initKnock(guestInfo);
        // The value entry shows only when the feature was enabled at initBase and the user is
        // online. The gift panel gets the same hot count, and the user ID string as its source.
        if (openTuHaoMode && guestInfo.isOnline()) {
            updataTuHaoValueView(guestInfo.getHotCount());
            if (tuHaoGiftDelegate != null) {
                tuHaoGiftDelegate.setIndex(guestInfo.getHotCount());
                tuHaoGiftDelegate.setSource(guestInfo.getUserId());
            }
            showTuHaoValueGuide();
            PlayerUtils.showViews(new View[]{tuhaoValueView});
        } else {
            PlayerUtils.hideViews(new View[]{tuhaoValueView});
        }
        // checkShowKumi runs after the value entry's visibility is final for this entity.
        checkShowKumi();
        // The like count comes from getUpdateTime. On the owner's first page, that value is
        // remembered for release and the text animates up from the stored last-seen count, with
        // the like button disabled for the animation's duration.
        if (guestInfo.isOnline()) {
            initLikeCount(guestInfo.getUpdateTime());
            if (isHostFragment() && isFirstPage) {
                mNewLastLikeNum = guestInfo.getUpdateTime();
                long nowLikeNum = SettingPreferences.getInstance().getLastLikeNum();
                if (nowLikeNum >= 0L) {
                    CountAnimator.animateCountText(tvLikeCountTxt, nowLikeNum, guestInfo.getUpdateTime(),
                      new CountAnimator.AnimationCallback() {
                          @Override
                          public void onStart() {
                              likeLayout.setEnabled(false);
                          }

                          @Override
                          public void onEnd() {
                              likeLayout.setEnabled(true);
                          }
                      });
                }
            }
            // The button shows the liked state only when getVipLevel is 1 and a user is signed in.
            boolean isLike = guestInfo.getVipLevel() == 1 && UserPrefs.isLogin();
            initLikeButtonState(isLike);
        } else {
            likeLayout.setVisibility(View.GONE);
            likeCountLayout.setVisibility(View.GONE);
        }
        // The arrow is hidden first and shown again only together with a non-empty signature,
        // which is taken from getBgImage and prefixed with a label.
        personalSignatureArrows.setVisibility(View.GONE);
        if (TextUtils.isEmpty(guestInfo.getBgImage())) {
            tvPersonalSignature.setVisibility(View.GONE);
        } else {
            String desc = "个性签名：" + guestInfo.getBgImage();
            tvPersonalSignature.setVisibility(View.VISIBLE);
            tvPersonalSignature.setText(desc);
            personalSignatureArrows.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Liked and normal states differ in both the drawable and the opacity, 0.8 versus 0.7.
     */
    final void initLikeButtonState(boolean isLiked) {
        ivLike.setAlpha(isLiked ? 0.8f : 0.7f);
        ivLike.setImageResource(
          isLiked ? com.zaltatro.common.R.drawable.kg_ucenter_liked_rotate : com.zaltatro.common.R.drawable.kg_ucenter_like_normal);

    }

    /**
     * Shows both like views. After layout, it measures the count layout and posts its width (at
     * least 70 dp) on EventBus as a PlaylistFilter. post is needed because getWidth returns 0
     * before the first layout pass.
     */
    final void initLikeCount(long currentLikeNum) {
        String tvCount = CountFormatter.format(currentLikeNum);
        tvLikeCountTxt.setText(String.format(Locale.CHINA, CONST_LIKE_TXT, tvCount));
        likeLayout.setVisibility(View.VISIBLE);
        likeCountLayout.setVisibility(View.VISIBLE);
        likeCountLayout.post(new Runnable() {
            @Override
            public void run() {
                likeCountLayoutWidth = likeCountLayout.getWidth();
                EventBus.getDefault().post(new PlaylistFilter(getLikeCountLayoutWidth()));
            }
        });

    }

    /**
     * Built once with rotation keyframes of -12, -18, -24, -18 and -12 degrees. When it ends, the
     * button's rotation returns to 0 and it keeps the liked drawable. getGifFile is called on
     * every invocation.
     */
    private void playLikeAnimation() {
        if (likeAnimation == null) {
            likeAnimation = new LaudGifAnimator(likeAnimIconView, ivLike) {
                @Override
                public PropertyValuesHolder rotationHolder() {
                    return PropertyValuesHolder.ofFloat("Rotation", -12, -18, -24, -18, -12);
                }
            };
            likeAnimation.setAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 重置
                    super.onAnimationEnd(animation);
                    ivLike.setRotation(0.0f);
                    ivLike.setImageResource(com.zaltatro.common.R.drawable.kg_ucenter_liked_rotate);
                }
            });
        }
        likeAnimation.getGifFile();
    }

    /**
     * Measured width with a 70 dp floor. At density 3, a measured 150 px is returned as 210 px,
     * while 300 px stays 300.
     */
    public int getLikeCountLayoutWidth() {
        return Math.max(likeCountLayoutWidth, DisplayUtils.dp2px(70.0f));
    }

    /**
     * Must be set before the value guide can show, because the guide takes its context from this
     * view and is added to it.
     */
    public void setFragmentRootView(ViewGroup fragmentRootView) {
        this.mFragmentRootView = fragmentRootView;
    }

    /**
     * Shows the value guide only on the owner's view, on API 21 and above, and while the
     * preference says it has not been shown. The guide is created once and added to the fragment
     * root at full size. A tap on it removes the pre-draw listener and fades it out.
     */
    private void showTuHaoValueGuide() {
        if (guestMode) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            PlayerUtils.hideViews(new View[]{tuHaoGuideView});
            return;
        }
        if (SettingPreferences.getInstance().isAlreadyShowTuhaoValueGuide()) {
            PlayerUtils.hideViews(new View[]{tuHaoGuideView});
            return;
        }
        if (tuHaoGuideView == null) {
            tuHaoGuideView = new TuHaoGuideView(mFragmentRootView.getContext());
            tuHaoGuideView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (viewTreeObserverRegister != null) {
                        viewTreeObserverRegister.destroy();
                    }
                    if (tuHaoGuideView != null) {
                        tuHaoGuideView.fadeOut();
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable throwable) {
                    }
                    handleClick(v);
                }
            });
            if (mFragmentRootView != null) {
                mFragmentRootView.addView(tuHaoGuideView, ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        if (tuHaoGuideView != null) {
            if (viewTreeObserverRegister != null) {
                viewTreeObserverRegister.destroy();
            }
            viewTreeObserverRegister = new ViewTreeObserverRegister();
            // The pre-draw listener re-anchors the guide to the value view before every frame and
            // returns true so drawing continues. Destroying the previous register first keeps only
            // one listener active.
            viewTreeObserverRegister.observe(this.mFragmentRootView,
              new ViewTreeObserver.OnPreDrawListener() {
                  @Override
                  public boolean onPreDraw() {
                      if (tuHaoGuideView != null) {
                          tuHaoGuideView.setTuHaoValueView(tuhaoValueView);
                      }
                      return true;

                  }
              });
        }

    }

    /**
     * getAgeGroup of the loaded entity, or 0 before any load.
     */
    public int getRelation() {
        return guestInfo != null ? guestInfo.getAgeGroup() : 0;
    }

    /**
     * Forwards to HeadCallback and returns its answer, or false when no callback is set.
     */
    public boolean updateFollowStatus(long pageUserId, int status, int countAdd) {
        if (headCallback != null) {
            return headCallback.onFollowStatusChange(pageUserId, status, countAdd);
        }
        return false;
    }

    /**
     * Fills the shared row with followers unless the knock row holds it. A null entity changes
     * nothing. entity.getData() and its fan list must not be null.
     */
    public void updataTuHaoGift(TuHaoFollowersEntity entity) {
        if (visibleKnockView) {
            return;
        }
        if (entity != null) {
            // The click passes the user ID, the entity's getUserId as nick_name, and tuhao_value
            // only when the hot count is positive. The trace sends -1 in every other case.
            userKnockLayoutView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("user_id", mUserId);
                    final GuestUserInfoEntity theGuest = guestInfo;
                    int hotCount = -1;
                    if (theGuest != null) {
                        bundle.putString("nick_name", theGuest.getUserId());
                        if (theGuest.getHotCount() > 0) {
                            hotCount = theGuest.getHotCount();
                            bundle.putInt("tuhao_value", hotCount);
                        }
                    }
                    openFragment(TuHaoFollowersFragment.class, bundle);
                    //埋点
                    TuHaoTrace.newTrace(EasyTraceKeys.CLICK_TUHAO_FOLLOWERS)
                      .setOwnerState(mUserId).setIvar1(String.valueOf(hotCount)).report();
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable throwable) {
                    }
                    handleClick(view);
                }
            });
            // All three pictures are hidden first and then shown one by one for the first three
            // fans, so with fewer fans the unused slots stay hidden.
            PlayerUtils.showViews(new View[]{userKnockLayoutView, userKnockPicCountView});
            PlayerUtils.hideViews(userKnockPicFirstView, userKnockPicSecondView, userKnockPicThird);
            // The text wording depends on guestMode; the number in it is total_count from the
            // response, not the number of pictures.
            String uiStringPrefix = guestMode ? "等%d人成为了TA的徒弟" : "等%d人成为了我的徒弟";
            String startUiString = String.format(Locale.CHINA, uiStringPrefix, entity.getData().getTotal_count());
            userKnockPicCountView.setText(startUiString);
            userKnockArrowView.setText("查看");

            int endIndex = Math.min(entity.getData().getFans().size(), 3);
            for (int i = 0; i < endIndex; i++) {
                ImageView picView = null;
                TuHaoFollowersEntity.DataBean.FansBean fansBean = entity.getData().getFans().get(i);
                if (i == 0) {
                    picView = userKnockPicFirstView;
                } else if (i == 1) {
                    picView = userKnockPicSecondView;
                } else if (i == 2) {
                    picView = userKnockPicThird;

                }
                if (picView != null) {
                    PlayerUtils.showViews(new View[]{picView});
                    com.bumptech.glide.Glide.with(delegateFragment).load(fansBean.getIcon()).placeholder(R.drawable.e72)
                      .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new RoundedCornersTransformation(KGCommonApplication.getContext(), 200, 0)}).into(picView);
                }
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userKnockPicCountView
              .getLayoutParams();
            // The count text starts after the shown pictures: 30 dp plus 19.5 dp for each picture
            // after the first. With three pictures that is 30 + 39 dp; with an empty fan list it
            // is 30 − 19.5 = 10.5 dp.
            layoutParams.leftMargin = DisplayUtils.dp2px(30.0f) + DisplayUtils.dp2px(19.5f) * (endIndex - 1);
            userKnockPicCountView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Takes the shared row for visit requests when the entity has any. The row then opens privacy
     * settings instead of the followers list.
     */
    public void initKnock(GuestUserInfoEntity guestUserInfoEntity) {
        ArrayList<GuestUserInfoKnockEntity> knockEntities = guestUserInfoEntity.getKnockList();
        // No knocks, or a page index of 0 or less, hides the row, clears visibleKnockView so
        // follower data may use it, and notifies the gift panel.
        if (knockEntities == null || knockEntities.isEmpty()
                || guestUserInfoEntity.getPageIndex() <= 0) {
            PlayerUtils.hideViews(new View[]{userKnockLayoutView});
            visibleKnockView = false;
            tuHaoGiftDelegate.notifyGiftUpdated();
            return;
        }
        visibleKnockView = true;
        userKnockLayoutView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                Intent intent = new Intent(delegateFragment.getActivity(), PrivacySettingActivity.class);
                intent.putExtra("ENTER_TYPE", "privacy_setting");
                delegateFragment.startActivity(intent);
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable throwable) {
                }
                handleClick(view);
            }
        });
        PlayerUtils.showViews(new View[]{userKnockLayoutView, userKnockPicCountView});
        PlayerUtils.hideViews(userKnockPicFirstView, userKnockPicSecondView, userKnockPicThird);
        // The count in the text is getPageIndex, not the list size. Only up to three pictures come
        // from the list, each loading getKnockerName as its image source.
        String uiString = String.format(Locale.CHINA, "等%d个人申请参观空间",
                guestUserInfoEntity.getPageIndex());
        userKnockPicCountView.setText(uiString);

        int endIndex = Math.min(knockEntities.size(), 3);
        for (int i = 0; i < endIndex; i++) {
            ImageView picView = null;
            GuestUserInfoKnockEntity knockEntity = knockEntities.get(i);
            if (i == 0) {
                picView = userKnockPicFirstView;
            } else if (i == 1) {
                picView = userKnockPicSecondView;
            } else if (i == 2) {
                picView = userKnockPicThird;

            }
            if (picView != null) {
                PlayerUtils.showViews(new View[]{picView});
                com.bumptech.glide.Glide.with(delegateFragment).load(knockEntity.getKnockerName()).placeholder(R.drawable.e72)
                        .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new RoundedCornersTransformation(KGCommonApplication.getContext(), 200, 0)}).into(picView);
            }
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userKnockPicCountView
                .getLayoutParams();
        // Same left-margin rule as the follower row; here at least one picture is always shown, so
        // the margin is at least 30 dp.
        layoutParams.leftMargin = DisplayUtils.dp2px(30.0f) + DisplayUtils.dp2px(19.5f) * (endIndex - 1);
        userKnockPicCountView.setLayoutParams(layoutParams);

    }

    /**
     * Decides which of the two VIP badges show beside the nickname, then reserves room for them.
     */
    private void initVipIcon(final GuestUserInfoEntity guestUserInfoEntity) {
        // On the owner's page the signed-in account's SVIP data is used; on a guest page the
        // entity itself serves as the SvipExtInfo.
        SvipExtInfo svipExtInfo =
          !isGuest() ? UserAccountCleaner.getSvipExtInfo()
            : guestUserInfoEntity;

        FeeIconInfo iconInfo = FeeIconFactory.getFeeIconForUser(guestUserInfoEntity.getUserFlag(),
                guestUserInfoEntity.getOnlineStatus(), guestUserInfoEntity.getAttentionCount(),
                guestUserInfoEntity.getCreateTime(), svipExtInfo);
        // The music VIP badge shows only when isFriend, isVerified and isVip are all false and the
        // computed icon info reports VIP.
        if (!guestUserInfoEntity.isFriend() && !guestUserInfoEntity.isVerified()
                && !guestUserInfoEntity.isVip() && iconInfo.isVip()) {
            PlayerUtils.showViews(new View[]{vipContainer, mVipSymbol});
            (new CommentLevelBadge()).bindIconWithLevel(guestUserInfoEntity.getOnlineStatus(),
                    guestUserInfoEntity.getUserFlag(), mVipSymbol, null,
                    guestUserInfoEntity.getAttentionCount(), true,
                    svipExtInfo);
            mVipSymbol.setOnClickListener(new CommentLevelBadge.MusicFeeClickListener(
                    null, 2029, -1) {
                // super.onClick runs the badge listener's own handling first. The trace then
                // labels owner or guest by comparing the signed-in ID with getCreateTime.
                public void handleClick(View v) {
                    super.onClick(v);
                    BackgroundServiceUtil.trace(new StatisticsEvent(delegateFragment.getContext(),
                            EasyTraceEvent.CLICK_VIP_ICON)
                            .setSvar1((UserPrefs.getUserId()
                                    == guestUserInfoEntity.getCreateTime()) ? "主态" : "客态")
                            .setSvar2("" + guestUserInfoEntity.getCreateTime()));
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable throwable) {
                    }
                    handleClick(v);
                }
            });
        } else {
            mVipSymbol.setVisibility(View.GONE);
        }

        // The second badge tells itself whether the music badge is visible, so the two can arrange
        // themselves side by side.
        if (guestUserInfoEntity.hasVerifyLevel()) {
            PlayerUtils.showViews(new View[]{vipContainer, mLBookVipSymbol});
            mLBookVipSymbol.setMusicVipExist(mVipSymbol.getVisibility() == View.VISIBLE);
            mLBookVipSymbol.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    StatisticsReporter.onKeyEvent(EasyTraceKeys.CLICK_LBOOK_VIP);
                    FunnelReportHelper.reportFunnel(10019, 30008);
                    VipJumpHelper.jumpToVipCenterById(10019);
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable throwable) {
                    }
                    handleClick(view);
                }
            });
        } else {
            mLBookVipSymbol.setVisibility(View.GONE);
        }

        // Reserved width by combination: both badges 60 dp, only the second 43 dp, only the music
        // badge 45 dp, neither 0 with the container hidden.
        int musicVipWidth;
        if (PlayerUtils.isViewVisible(mLBookVipSymbol) && PlayerUtils.isViewVisible(mVipSymbol)) {
            musicVipWidth = DisplayUtils.dp2px(60.0f);
        } else if (PlayerUtils.isViewVisible(mLBookVipSymbol)) {
            musicVipWidth = DisplayUtils.dp2px(43.0f);
        } else if (PlayerUtils.isViewVisible(mVipSymbol)) {
            musicVipWidth = DisplayUtils.dp2px(45.0f);
        } else {
            PlayerUtils.hideViews(new View[]{vipContainer});
            musicVipWidth = 0;
        }

        // The container is pulled left by the reserved width while the nickname gets that width
        // plus 2 dp of right padding, so the badges sit over the end of the name's padding. At
        // density 3 with only the music badge, the margin is -135 px and the padding 141 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vipContainer
                .getLayoutParams();
        layoutParams.leftMargin = -musicVipWidth;
        vipContainer.setLayoutParams(layoutParams);
        nicknameText.setPadding(0, 0, musicVipWidth + DisplayUtils.dp2px(2.0f), 0);
        nicknameText.invalidate();
        vipContainer.requestLayout();
    }

    public void showHeaderLayout() {
        headerLayoutView.setVisibility(View.VISIBLE);
    }

    public void hideHeaderLayout() {
        headerLayoutView.setVisibility(View.GONE);
    }

    public boolean isHeaderLayoutShown() {
        return PlayerUtils.isViewVisible(headerLayoutView);
    }

    public Space getSpacer() {
        return (Space) rootView.findViewById(R.id.bsd);
    }

    /**
     * The album-image flag stays false, so a changed URL on the owner's page can update the stored
     * avatar.
     */
    public void loadAvatar(String nickName) {
        loadAvatarImage(nickName, false);
    }

    /** Whether the head shows the user's own avatar rather than the default picture. */
    public boolean hasAvatar() {
        return ownAvatarShown;
    }

    /**
     * Glide.with(delegateFragment) ties the pendant's image requests to the fragment's lifecycle.
     */
    public void setPendantUrl(String pendantUrl) {
        avatorPendantLayout.loadPendant(pendantUrl, com.bumptech.glide.Glide.with(delegateFragment));
    }

    /**
     * The nickName argument is used as the avatar image URL. A default-cover URL on the owner's
     * user-center page shows the bundled picture and marks the avatar as default. Any other
     * non-empty URL is loaded as a circular ARGB_8888 bitmap. In both paths, a changed URL outside
     * album mode is saved to preferences and announced with UserAccountEntity(1).
     */
    public void loadAvatarImage(final String nickName, final boolean isAlbumImage) {
        if (isCachedAvatar(nickName)) {
            com.bumptech.glide.Glide.clear(avatarView);
            avatarView.setImageResource(R.drawable.eeq);
            headerPresenter.setAvatarDefault(true);
            ownAvatarShown = false;
            if (!isAlbumImage && isBackgroundChanged(nickName)) {
                PreferenceManager2.getInstance().setAvatarUrl(nickName);
                UserPrefs.setAvatarUrl(nickName);
                EventBus.getDefault().post(new UserAccountEntity(1));
            }
        } else {
            // An empty URL returns without touching the view, the presenter or ownAvatarShown.
            if (TextUtils.isEmpty(nickName)) {
                return;
            }
            headerPresenter.setAvatarDefault(false);
            ownAvatarShown = true;
            com.bumptech.glide.RequestManager k1 = com.bumptech.glide.Glide.with(delegateFragment);
            com.bumptech.glide.DrawableTypeRequest d_;
            // Only the owner's page reads a locally cached file for this URL, and only when that
            // path exists on disk; otherwise the URL is fetched.
            if (!isGuest()) {
                String cachePy = PreferenceManager2.getInstance().getAvatarCachePath(nickName);
                if (!TextUtils.isEmpty(cachePy) && FileUtils2.isFileExist(cachePy)) {
                    d_ = k1.load(new File(cachePy));
                } else {
                    d_ = k1.load(nickName);
                }
            } else {
                d_ = k1.load(nickName);
            }
            d_.asBitmap().format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(context)})
                    .into(new com.bumptech.glide.request.target.SimpleTarget() {

                        @Override
                        public void onResourceReady(Object obj, com.bumptech.glide.request.animation.GlideAnimation c_) {
                            handleResource((Bitmap) obj, c_);
                        }

                        // The prefs are updated only after the bitmap is on screen, so a failed
                        // load never records the new URL.
                        public void handleResource(final Bitmap bitmap,
                                                   com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            avatarView.setImageBitmap(bitmap);
                            if (!isAlbumImage && isBackgroundChanged(nickName)) {
                                PreferenceManager2.getInstance().setAvatarUrl(nickName);
                                UserPrefs.setAvatarUrl(nickName);
                                EventBus.getDefault().post(
                                        new UserAccountEntity(1));
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            com.bumptech.glide.Glide
                                    .with(context)
                                    .load(Integer.valueOf(R.drawable.eo7))
                                    .asBitmap()
                                    .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(context)})
                                    .into(avatarView);
                        }

                    });
        }
    }

    /**
     * True on the owner's page opened from the user center (sourceType 0) when SkinDrawableFactory
     * recognises the URL as a default cover.
     */
    private boolean isCachedAvatar(String nickname) {
        return !isGuest() && isFromUserCenter()
                && SkinDrawableFactory.isDefaultCoverUrl(nickname);
    }

    /**
     * True under the same owner and user-center conditions when a non-empty URL differs from the
     * stored avatar URL. It decides whether preferences are updated and UserAccountEntity(1) is
     * posted.
     */
    private boolean isBackgroundChanged(String nickname) {
        return !isGuest() && isFromUserCenter() && !TextUtils.isEmpty(nickname)
                && !nickname.equals(PreferenceManager2.getInstance().getAvatarUrl());
    }

    /**
     * Same test for the name against the stored nickname; a true result makes setNicknameAndId
     * store it and post UserAccountEntity(2, name).
     */
    private boolean isNicknameChanged(String nickname) {
        return !isGuest() && isFromUserCenter() && !TextUtils.isEmpty(nickname)
                && !nickname.equals(UserPrefs.getNickname());
    }

    private boolean isFromUserCenter() {
        return sourceType == 0;
    }

    /**
     * Fallback when there is no network: shows the stored avatar URL and nickname of the signed-in
     * user.
     */
    public void setNoNetDefault() {
        loadAvatar(UserPrefs.getAvatarUrl());
        nicknameText.setText(UserPrefs.getNickname());
    }

    /**
     * Shows name(groupName), where groupName is the value setNicknameAndId last stored; an empty
     * argument changes nothing.
     */
    public void setNickname(String nickName) {
        if (!TextUtils.isEmpty(nickName)) {
            headerInfo.groupIcon = nickName;
            nicknameText.setText(nickName + "(" + headerInfo.groupName + ")");
        }
    }

    /**
     * groupName always takes the given name. The label is the name alone when there is no
     * signature, and signature(name) otherwise.
     */
    public void setNicknameAndId(String nickName, GuestUserInfoEntity guestUserInfoEntity) {
        if (isNicknameChanged(nickName)) {
            UserPrefs.setNickname(nickName);
            PreferenceManager2.getInstance().setNickname(nickName);
            EventBus.getDefault().post(
                    new UserAccountEntity(2, nickName));
        }

        headerInfo.groupName = nickName;
        if (guestUserInfoEntity == null || TextUtils.isEmpty(guestUserInfoEntity.getSignature())) {
            nicknameText.setText(nickName);
        } else {
            nicknameText.setText(guestUserInfoEntity.getSignature() + "(" + nickName + ")");
        }
        // The ID text reads headerInfo.groupTime, so this must run after groupTime is filled,
        // which initHeadPage does before calling it.
        kugouIdText.setText(String.format("星音ID：%s", headerInfo.groupTime));
    }


    /**
     * 对长的文字加省略号
     */
    private String processLongText(String content) {
        // Worked example: on a 1080 px wide screen at density 3, the available width is 1080 − 90
        // = 990 px and the ellipsis allowance is 90 px, so text drawn at 48 px size is cut at 900
        // px. Empty or null input is returned unchanged.
        if (TextUtils.isEmpty(content))
            return content;

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DisplayUtils.dip2px(context, 16.0f));
        //可用的总宽度
        int availWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dip2px(context, 30.0f);
        int ellipsisWidth = DisplayUtils.dip2px(context, 30.0f);
        return TextUtils.ellipsize(content, textPaint,
                availWidth - ellipsisWidth, TextUtils.TruncateAt.END).toString();

    }

    private SpannableString getMedalSpannableString(String nickname, GuestUserInfoEntity guestUserInfo) {
        if (nickname == null) {
            nickname = "";
        }
        StringBuilder builder = new StringBuilder(nickname + "\u00A0");
        List<GuestBadgeItem> badges = GuestBadgeBuilder.buildBadges(context, guestUserInfo);
        String addChar = "K";
        for (int i = 0; i < badges.size(); i++) {
            GuestBadgeItem item = badges.get(i);
            if (TextUtils.isEmpty(item.getText())) {
                builder.append(addChar);
            } else {
                builder.append(item.getText());
            }
        }
        String content = builder.toString();
        SpannableString spannableString = new SpannableString(content);
        int start = nickname.length();
        int end = start + 1;
        // The non-breaking space after the name is squeezed to 30% width, leaving a narrow gap
        // before the first badge.
        ScaleXSpan sp = new ScaleXSpan(0.3f);
        spannableString.setSpan(sp, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // start and end walk forward through the built string in the same order the first loop
        // appended, so each span covers exactly its badge's characters.
        for (int i = 0; i < badges.size(); i++) {
            GuestBadgeItem medal = badges.get(i);
            if (medal == null) {
                continue;
            }
            if (!TextUtils.isEmpty(medal.getText())) {
                start = end;
                end = start + medal.getText().length();
                RoundedTagSpan tagSpan = new RoundedTagSpan(context,
                        Color.parseColor("#ff9600"), DisplayUtils.dip2px(context, 2.0f));
                spannableString.setSpan(tagSpan, start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                end = start + medal.getText().length();
            } else {
                start = end;
                end = start + 1;
                StageImageSpan span = new StageImageSpan(context,
                        badges.get(i).getResId(), DisplayUtils.dip2px(context, 2.0f),
                        DisplayUtils.dip2px(context, 15.0f));
                spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // Image badges of type 1, 3 or 5 also get a MedalSpan so taps reach onMedalClick.
                // Text badges and other types are not clickable.
                if (medal.getType() == 3) {
                    MedalSpan click = new MedalSpan(medal);
                    spannableString.setSpan(click, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (medal.getType() == 1) {
                    MedalSpan click = new MedalSpan(medal);
                    spannableString.setSpan(click, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (medal.getType() == 5) {
                    MedalSpan click = new MedalSpan(medal);
                    spannableString.setSpan(click, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }

        return spannableString;
    }

    /**
     * Clickable span carrying one badge. A tap is tracked, then passed to
     * HeadCallback.onMedalClick, or dropped when no callback is set.
     */
    public class MedalSpan extends ClickableSpan {

        private GuestBadgeItem medal;

        public MedalSpan(GuestBadgeItem medal) {
            this.medal = medal;
        }

        public void onSpanClick(View widget) {
            if (headCallback != null) {
                headCallback.onMedalClick(medal);
            }
        }

        @Override
        public void onClick(View widget) {
            try {
                DataCollector.getInstance().trackClick(widget);
            } catch (Throwable throwable) {
            }
            onSpanClick(widget);
        }
    }

    /**
     * Cover, avatar, signature, medal and follow-status events all go through this callback and do
     * nothing while it is null.
     */
    public void setHeadCallback(HeadCallback headCallback) {
        this.headCallback = headCallback;
    }

    public HeadCallback getHeadCallback() {
        return headCallback;
    }

    /** Told the zone list's state (tabs, background) once the page has it. */
    private ZoneListStateListener zoneListStateListener;

    public void setZoneListStateListener(ZoneListStateListener listener) {
        this.zoneListStateListener = listener;
    }

    public ZoneListStateListener getZoneListStateListener() {
        return zoneListStateListener;
    }

    /**
     * Frees what this delegate created: the gift panel, the pre-draw register, the background GIF,
     * the like GIF, the setting manager and the friend presenter, and it detaches the adapter
     * observer. On the owner's page with a like count recorded, that count is saved on a
     * background thread.
     */
    @Override
    public void release() {
        super.release();
        if (tuHaoGiftDelegate != null) {
            tuHaoGiftDelegate.onDestroy();
        }
        if (viewTreeObserverRegister != null) {
            viewTreeObserverRegister.destroy();
        }

        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
        }

        if (likeAnimation != null) {
            likeAnimation.recycleGif();
        }
        if (manager != null) {
            manager.release();
        }
        if (mRecFriendUtils!=null){
            mRecFriendUtils.release();
        }

        if (mRecFriendAdapter != null && adapterDataObserver != null) {
            mRecFriendAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        // mNewLastLikeNum stays -1 unless initHeadPage set it, so a page that never reached the
        // owner's first-page path saves nothing.
        if (!isGuest() && mNewLastLikeNum >= 0L) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SettingPreferences.getInstance().setLastLikeNum(mNewLastLikeNum);
                }
            });
        }
    }

    private GifDrawable gifDrawable = null;

    /**
     * Drawable.setVisible with restart false shows or hides the current background GIF without
     * rewinding it; non-GIF backgrounds are left alone.
     */
    public void setGifVisible(boolean visible) {
        Drawable drawable = backgroundImage.getDrawable();
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).setVisible(visible, false);
        }
    }

    /**
     * Not an album pick, so no toast is shown; defaultBgUrl is used only when a GIF cannot be
     * fetched.
     */
    public void loadBackground(String backgroundUrl, final String defaultBgUrl) {
        loadBackgroundImage(backgroundUrl, false, defaultBgUrl);
    }

    /**
     * Shows the page's background; an empty URL shows the bundled default. The style is the
     * profile's default-background style, of which there is one.
     */
    public void setBackground(String backgroundUrl, int defaultStyle) {
        loadBackground(backgroundUrl, null);
    }

    /** A background the user just chose; isAlbumImage toasts the outcome. */
    public void updateBackground(String backgroundUrl, boolean isAlbumImage, int defaultStyle) {
        loadBackgroundImage(backgroundUrl, isAlbumImage, null);
    }

    private ImageDownloader gifFileCache;

    /**
     * Glide's size override and the SimpleTarget both use the view's measured size. If the size is
     * not known yet, the load waits for one post, and if the size is still zero then, nothing is
     * loaded.
     */
    public void loadBackgroundImage(final String backgroundUrl,
                                    final boolean isAlbumImage, final String defaultBgUrl) {
        if (isBackgroundViewSized()) {
            doLoadBackground(backgroundUrl, isAlbumImage, defaultBgUrl);
        } else {
            getRootView().post(new Runnable() {
                @Override
                public void run() {
                    if (isBackgroundViewSized()) {
                        doLoadBackground(backgroundUrl, isAlbumImage, defaultBgUrl);
                    }
                }
            });
        }
    }

    /**
     * True once layout has given the background view a non-zero width and height.
     */
    private boolean isBackgroundViewSized() {
        return backgroundImage.getWidth() > 0
          && backgroundImage.getHeight() > 0;
    }

    /**
     * Three paths. A GIF URL is fetched to a file and shown as a GifDrawable. Any other URL is
     * loaded by Glide as a bitmap at the view's size. An empty URL shows the bundled default
     * background. isAlbumImage only controls the success and failure toasts.
     */
    private void doLoadBackground(final String backgroundUrl,
                                  final boolean isAlbumImage, final String defaultBgUrl) {
        final Bitmap defaultBitmapBrg;
        if (!TextUtils.isEmpty(backgroundUrl)) {
            if (GifUtils.isGifUrl(backgroundUrl)) {
                if (gifFileCache == null) {
                    gifFileCache = new ImageDownloader(0);
                }
                // downloadImage returns the local file directly to this call, or null; with null
                // and a default URL given, the default is shown center-cropped at the view's size.
                File backgroundFile = gifFileCache.downloadImage(backgroundUrl);
                if (backgroundFile == null && !TextUtils.isEmpty(defaultBgUrl)) {
                    com.bumptech.glide.Glide
                      .with(context)
                      .load(defaultBgUrl).asBitmap()
                      .override(backgroundImage.getWidth(), backgroundImage.getHeight()).centerCrop()
                      .into(backgroundImage);
                }

                if (backgroundFile != null) {
                    try {
                        // The new GIF is on screen before the previous one is recycled, and only a
                        // different, not-yet-recycled GIF is recycled, so release and later loads
                        // never recycle one twice.
                        GifDrawable previousGif = gifDrawable;
                        gifDrawable = new GifDrawable(backgroundFile);
                        backgroundImage.setImageDrawable(gifDrawable);
                        if (previousGif != null && previousGif != gifDrawable && !previousGif.isRecycled()) {
                            previousGif.recycle();
                        }
                    } catch (IOException e) {
                        // A file that GifDrawable cannot read leaves the previous background
                        // showing and returns before the success toast.
                        e.printStackTrace();
                        if (isAlbumImage) {
                            delegateFragment.showToast("网络连接异常，请重试");
                        }
                        return;
                    }
                }

                if (isAlbumImage) {
                    delegateFragment.showToast("更换背景成功");
                }
            } else {
                // Glide loads into a SimpleTarget sized to the view, and the bitmap is set by hand
                // on success.
                com.bumptech.glide.Glide.with(delegateFragment).load(backgroundUrl).asBitmap().format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                    .into(new com.bumptech.glide.request.target.SimpleTarget(backgroundImage.getWidth(),
                            backgroundImage.getHeight()) {
                        @Override
                        public void onResourceReady(Object obj, com.bumptech.glide.request.animation.GlideAnimation c_) {
                            handleResource((Bitmap) obj, c_);
                        }

                        public void handleResource(final Bitmap bitmap,
                                                   com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            backgroundImage.setImageBitmap(bitmap);
                            if (isAlbumImage) {
                                delegateFragment.showToast("更换背景成功");
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            DebugLog.warn("xyz", "e:" + e.getMessage());
                            if (isAlbumImage) {
                                delegateFragment.showToast("网络连接异常，请重试");
                            }
                        }
                    });
            }
        } else {
            // An empty or null URL shows the bundled default background decoded directly.
            defaultBitmapBrg = BitmapUtils.decodeResource(context.getResources(),
                    com.zaltatro.common.R.drawable.kg_newest_user_info_top_bg_drawable);
            backgroundImage.setImageBitmap(defaultBitmapBrg);
        }
    }

    /**
     * Compares with the signed-in ID at call time, so signing in or out changes the answer for an
     * existing delegate.
     */
    public boolean isGuest() {
        return mUserId != UserPrefs.getUserId();
    }

    /**
     * Loading is done by the callers that feed initHeadPage, so this override has nothing to do.
     */
    @Override
    public void loadData(long userId) {

    }

    /**
     * Same answer as !isGuest(): true on the signed-in user's own page.
     */
    public boolean isHostFragment() {
        return !isGuest();
    }

    /**
     * Assigned in initBase and shared by the follow, fan and visitor counters.
     */
    private ClickListenerWrapper.Listener countClickListener;

    /**
     * Receives the zone list's state once it has loaded; stored through setZoneListStateListener.
     */
    public interface ZoneListStateListener {
        void onZoneListStateLoaded(com.zaltatro.android.userCenter.newest.entity.ZoneListState state);
    }

    /**
     * Implemented by the page that hosts this header. Cover, avatar, signature and medal taps, and
     * follow-status changes, are forwarded here.
     */
    public interface HeadCallback {
        void onCoverClick();

        void onViewClick(View v);

        void onPendantClick();

        void onMedalClick(GuestBadgeItem medal);

        boolean onFollowStatusChange(long userId, int status, int countAdd);

    }
}
