/*
 * Builds and updates the header of a user center page: avatar, tip overlay, tag badge, unlock
 * banner, VIP background, the auth crown, grade, listen time, the school and gender row, and the
 * master rank view. The page drives it through the UserCenterTabPresenter and NewestTabPresenter
 * methods, and most of them forward to an internal member. Most views are inflated lazily on first
 * need and kept in fields, so later calls only toggle visibility. A StatusGroup passed to
 * setUserCenterEntity is shared state: bindAuthTags and bindUserInfo write into it and the detail
 * dialog reads it, so it must be set before those calls. On the host's own page the constructor
 * registers a grade listener, which release() unregisters.
 */
package com.zaltatro.android.userCenter.newest;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.usergrade.UserGradeInfoHelper;
import com.zaltatro.android.msgcenter.MessageNavigator;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.android.useraccount.model.UserTabEvent;
import com.zaltatro.android.userCenter.LevelUpgradeDialog;
import com.zaltatro.android.userCenter.avatar.AvatarPopup;
import com.zaltatro.android.userCenter.newest.entity.StatusGroup;
import com.zaltatro.android.userCenter.newest.utils.UserCenterKnockHelper;
import com.zaltatro.android.userCenter.newest.view.UserCenterFragmentView;
import com.zaltatro.android.userCenter.newest.view.UserDetailDialog;
import com.zaltatro.android.userCenter.newest.widget.SpecialMasterRankLayout;
import com.zaltatro.android.userCenter.newest.widget.UserCenterFixLinearLayout;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.useraccount.UserGradeInfoNew;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCenterHeaderPresenter implements NewestTabPresenter, UserCenterTabPresenter, SkinAware {


    /**
     * Besides naming the tabs, both keys serve as output file paths in saveCoverImages.
     */
    public static final String SINGER_TAB_KEY = UserCenterKeys.getSingerTabKey();
    public static final String WORK_TAB_KEY = UserCenterKeys.getWorkTabKey();

    private NewestUserCenterMainFragment fragment;
    private UserCenterFragmentView headerView;
    private RelativeLayout container; // 主页根容器
    private View unlockBannerView; // 解锁bannerView
    private UserCenterKnockHelper knockHelper; // 敲门助手
    private View tipView; // 式音提示view
    private View gradeDetailView; // 等级历程View
    private KGSexImageView genderView;
    private TextView schoolNameText;
    private TextView gradeText;
    private View listenTimeContainer;
    private TextView listenTimeText;
    private UserCenterFixLinearLayout authCrownLayout; // 认证Layout
    private View authCrownView;
    private TextView authTagText;
    private View extraTagView;
    /**
     * Built by initLayoutParams, so init must run before setTagVisible first inflates the tag,
     * because View.setLayoutParams rejects null.
     */
    private RelativeLayout.LayoutParams badgeLayoutParams;
    private View tagContainer; // 用户标签View
    private TextView tagTextView;
    /**
     * Not null-checked by bindAuthTags, bindUserInfo, showUserCenterDialog or openStudentAuth, so
     * it must be set before any of them runs.
     */
    private StatusGroup userCenterEntity;
    /**
     * Cached after the stub inflates, because an inflated ViewStub leaves the hierarchy and a
     * second lookup of its id finds nothing.
     */
    private View bottomStubView;
    private View bottomMarginTarget;
    private View vipBgView;
    private SpecialMasterRankLayout masterRankLayout; // 大师动画view
    /**
     * The rank layout's on-screen y minus the status bar height, measured in a posted runnable in
     * bindUserInfo; it stays 0 until then.
     */
    private int topOffsetY;
    /**
     * Stays -1, with hasMasterRank false, until setMasterRankConfig runs; both are kept so that
     * ensureHeaderInflated can apply the latest values to a rank layout inflated later.
     */
    private int masterRankType = -1;
    private boolean hasMasterRank;
    /**
     * Passed to the rank layout in setLikeWidth only when that layout already exists.
     */
    private int likeLayoutWidth;

    /**
     * Takes the fragment and the root layout from the header view. On the own page it also
     * registers for grade updates and asks for a refresh, with false passed as the flag.
     */
    public UserCenterHeaderPresenter(UserCenterFragmentView headerView) {
        this.headerView = headerView;
        this.fragment = headerView.getFragment();
        this.container = headerView.getRootLayout();
        // gradeListener is a field initialised where it is declared, so it is already non-null
        // when the constructor body runs.
        if (headerView.isSelfPage()) {
            UserGradeInfoHelper.getInstance().registerListener(gradeListener);
            UserGradeInfoHelper.getInstance().refreshUserGrade(false);
        }
    }

    @Override
    public void setUserCenterEntity(StatusGroup entity) {
        this.userCenterEntity = entity;
    }

    // The page drives the header through UserCenterTabPresenter: each call hands on to the member that does its job.
    @Override
    public void init() {
        initLayoutParams();
    }

    @Override
    public void setHeaderInfo(StatusGroup headerInfo) {
        setUserCenterEntity(headerInfo);
    }

    @Override
    public void updateBaseInfo(GuestUserInfoEntity guestInfo) {
        bindUserInfo(guestInfo);
    }

    @Override
    public void updateDetailInfo(GuestUserInfoEntity guestInfo) {
        bindAuthTags(guestInfo);
    }

    /**
     * Negative positions are ignored, and so is the call when the fragment has no swipe delegate.
     */
    @Override
    public void setJumpPosition(int position, boolean smooth) {
        if (position >= 0 && fragment.getSwipeDelegate() != null) {
            fragment.getSwipeDelegate().setCurrentItem(position, smooth);
        }
    }

    @Override
    public void onScroll(int scrollY) {
        onScrollChanged(scrollY);
    }

    /** The back key first closes the tip, when one shows. */
    @Override
    public boolean onBackPressed() {
        return dismissTip();
    }

    @Override
    public void onSkinChanged() {
        updateSkin();
    }

    @Override
    public void hideGuide() {
        dismissTip();
    }

    /**
     * The badge takes the height of a dimension resource, aligns its bottom with view R.id.yz and
     * sits at the parent's right edge with a 10dp margin, converted to pixels for the activity's
     * density.
     */
    @Override
    public void initLayoutParams() {
        int badgeHeight = fragment.getResources().getDimensionPixelSize(R.dimen.oh);
        badgeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , badgeHeight);
        badgeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.yz);
        badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        badgeLayoutParams.rightMargin = DisplayUtils.dipToPixels(fragment.getActivity(), 10);
    }

    /**
     * 这是给别人看的话展示这个，自己是看不到的
     *
     * @param visible
     */
    @Override
    public void setTagVisible(boolean visible) {
        // The own page returns before anything is inflated, so the tag badge never exists there.
        if (headerView.isSelfPage()) {
            return;
        }
        // Inflated only on the first call that asks for visibility; later calls reuse the same
        // view.
        if (tagContainer == null && visible) {
            tagContainer = LayoutInflater.from(fragment.getActivity())
                    .inflate(R.layout.ayn, null);
            tagContainer.setLayoutParams(badgeLayoutParams);
            // Added to the root RelativeLayout, where the rules in badgeLayoutParams position it.
            container.addView(tagContainer);

            // 配置颜色
            tagTextView = (TextView) tagContainer.findViewById(R.id.ij2);
            // The tag's text takes the title bar's text colour; its background is tinted below.
            TextView titleView = headerView.getTitleDelegate().getTitleView();
            if (titleView != null) {
                tagTextView.setTextColor(titleView.getCurrentTextColor());
            }
            applyTagTint();

        }
        PlayerUtils.setViewsVisible(visible, tagContainer);
    }


    /**
     * Has no effect until the tag has been inflated, because applyTagTint checks for the text view
     * and its background.
     */
    @Override
    public void refreshTagTint() {
        applyTagTint();
    }

    /**
     * Unregisters the grade listener unconditionally, including on guest pages where it was never
     * registered. The knock helper and the rank animations are cleaned up only if they were
     * created.
     */
    @Override
    public void release() {
        UserGradeInfoHelper.getInstance().unregisterListener(gradeListener);
        if (knockHelper != null) {
            knockHelper.clearSubscriptions();
        }
        if (masterRankLayout != null) {
            masterRankLayout.cancelAnimations();
        }
    }

    /**
     * mutate() gives this view its own drawable state, so the colour filter does not tint other
     * drawables loaded from the same resource.
     */
    private void applyTagTint() {
        if (tagTextView != null && tagTextView.getBackground() != null) {
            final Drawable background = tagTextView.getBackground().mutate();
            background.setColorFilter(SkinManager2.getInstance().getColorFilter(SkinColorType.TITLE_PRIMARY_COLOR));
            tagTextView.setBackground(background);
        }
    }

    /**
     * 解锁
     *
     * @param visible
     */
    @Override
    public void setUnlockBannerVisible(boolean visible) {
        fragment.showPlayingBar = visible;
        if (!visible && unlockBannerView == null) {
            unlockBannerView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.biu, null);
            headerView.getStickyLayout().addView(unlockBannerView);
            // Registers the banner as the sticky layout's extra view; the removal branch
            // unregisters it with false.
            headerView.getStickyLayout().setExtraView(unlockBannerView, true);
            View verifyButton = unlockBannerView.findViewById(R.id.js6);
            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }

                    knockUser(v);

                }

                // Blocks repeat clicks on the button for 500 ms, then knocks on the host user
                // through the lazily created helper.
                private void knockUser(View v) {
                    DisplayUtils.preventRepeatClick(v, 500);
                    getBannerHelper().knock(fragment.getHostUserId());
                }
            });
            if (fragment.getDelegate() != null) {
                fragment.getDelegate().setPlayingBarVisibility(false, false, false);
            }
            //adjust top margin
            try {
                // With the banner shown, the details content gets a 150dp top margin, and 140dp
                // once the banner is gone. The exception is swallowed if the view is missing or
                // its params are not FrameLayout params.
                View content = fragment.getHeadPresenter().getDetailsContainer().findViewById(R.id.jo9);
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) content.getLayoutParams();
                flp.topMargin = DisplayUtils.dpToPx(150);
                content.setLayoutParams(flp);
            } catch (Exception e) {
            }
            headerView.getStickyLayout().setDisableScroll(true);
        } else if (visible && unlockBannerView != null) {
            headerView.getStickyLayout().setDisableScroll(false);
            //adjust top margin
            try {
                View content = fragment.getHeadPresenter().getDetailsContainer().findViewById(R.id.jo9);
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) content.getLayoutParams();
                flp.topMargin = DisplayUtils.dpToPx(140);
                content.setLayoutParams(flp);
            } catch (Exception e) {
            }
            headerView.getStickyLayout().removeView(unlockBannerView);
            headerView.getStickyLayout().setExtraView(unlockBannerView, false);
            // Cleared so that a later call with false builds a fresh banner.
            unlockBannerView = null;
            if (fragment.getDelegate() != null) {
                // Restores the playing bar to whatever the fragment reports it has, not simply to
                // visible.
                fragment.getDelegate().setPlayingBarVisibility(fragment.hasPlayingBar(), false, false);
            }
        }
    }

    /**
     * Created on first knock and reused. release() clears its subscriptions.
     */
    private UserCenterKnockHelper getBannerHelper() {
        if (knockHelper == null) {
            knockHelper = new UserCenterKnockHelper(fragment);
        }
        return knockHelper;
    }

    /**
     * 式音提示
     *
     * @param visible
     */
    public void setTipVisible(boolean visible) {
        // Inflated only on a show request, so hiding before any show does nothing. A click on the
        // tip hides it again through this same method.
        if (tipView == null && visible) {
            tipView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.bec, null);
            container.addView(tipView);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }

                    hideTip(v);

                }

                private void hideTip(View v) {
                    setTipVisible(false);
                }
            });
        }
        if (tipView != null) {
            tipView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 清除背景
     */
    @Override
    public void clearBackground() {
        setTipVisible(false);
        // This is the same view that loadAvatar fills with the avatar bitmap.
        ImageView backgroundView = (ImageView) container.findViewById(R.id.akd);
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
        }
    }

    /**
     * 关闭提示
     */
    @Override
    public boolean dismissTip() {
        // Returns true only when it actually hid a visible tip, so onBackPressed consumes the back
        // key only in that case.
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void setAvatarUrl(String avatarUrl) {
        loadAvatar(avatarUrl);
    }

    /**
     * Every call shows the tip, reveals the avatar click area and starts a Glide load bound to the
     * activity; a failed load shows a fallback drawable instead.
     */
    @Override
    public void loadAvatar(String userHeadUrl) {
        // 开启式音提示
        setTipVisible(true);

        // 取图
        final ImageView avatarView = (ImageView) container.findViewById(R.id.akd);

        final View avatarClickView = container.findViewById(R.id.kq);

        avatarClickView.setVisibility(View.VISIBLE);

        RequestManager requestManager = Glide.with(fragment.getActivity());
        String localPath = PreferenceManager2.getInstance().getLocalPath(userHeadUrl);
        DrawableTypeRequest<?> request;
        // A cached local file is used when the preferences map the URL to a non-empty path that is
        // a valid file. Otherwise the network URL is loaded with its first "/165/" segment
        // removed, so ".../165/a.jpg" becomes ".../a.jpg".
        if (!TextUtils.isEmpty(localPath) && FileUtils2.isValidFile(localPath)) {
            request = requestManager.load(new File(localPath));
        } else {
            request = requestManager.load(userHeadUrl.replaceFirst("/165/", "/"));
        }
        // Decoded as an ARGB_8888 bitmap and set straight on the avatar view.
        request.asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        setBitmap(resource, glideAnimation);
                    }

                    public void setBitmap(final Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                        avatarView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        avatarView.setImageResource(R.drawable.eo7);
                    }
                });

        // Each click builds a new AvatarPopup from the host's current totals and user info.
        avatarClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                showAvatarPopup(v);
            }

            private void showAvatarPopup(View v) {
                new AvatarPopup(fragment, fragment.getHostTotal(),
                        fragment.getHostUserInfo()).show();
            }
        });
    }

    @Override
    public void saveCoverImages() {
        // Both captures run on the main thread, where the views are drawn. The tab keys are used
        // directly as output file paths.
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                saveViewAsImage(fragment.getHeaderView(), SINGER_TAB_KEY);
                saveViewAsImage(fragment.getContentView(), WORK_TAB_KEY);
            }
        });
    }

    /**
     * Discards any old drawing cache, builds a new one from the view's current drawing, writes it
     * to photoPath as PNG and returns the cached bitmap. Any Throwable, for example a view with
     * zero width or height or a null cache, is printed and gives null.
     */
    public Bitmap saveViewAsImage(View view, String photoPath) {
        try {
            view.destroyDrawingCache();
            int h = view.getHeight();
            Bitmap bmp = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.ARGB_8888);
            bmp.setDensity(fragment.getResources().getDisplayMetrics().densityDpi);
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap b = view.getDrawingCache();
            FileUtils2.createParentDirs(new LocalFile(photoPath));
            FileUtils2.createParentDirs(new LocalFile(photoPath));
            FileOutputStream out = new FileOutputStream(photoPath);
            try {
                // For PNG the quality value 50 has no effect, because the format is lossless.
                b.compress(Bitmap.CompressFormat.PNG, 50, out);
            } finally {
                // Closing in finally releases the file even when compress throws.
                out.close();
            }
            return b;
        } catch (Throwable e) {
            System.out.println("创建图片---->出现异常");
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void updateSkin() {
    }

    @Override
    public void setBottomStubVisible(boolean visible) {
        // The stub is inflated only on a show request.
        if (bottomStubView == null && visible) {
            bottomStubView = ((ViewStub) fragment.getHeadPresenter().getDetailsContainer()
                    .findViewById(R.id.joc)).inflate();
        }
        if (bottomStubView != null) {
            bottomStubView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds userCenterEntity.groupItems in this order: knock item, source-type badge, student
     * item. Only the knock label feeds the crown: if there is no knock, authText stays empty and
     * the crown is hidden.
     */
    @Override
    public void bindAuthTags(GuestUserInfoEntity entity) {

        boolean isVip = entity.getVerifiedFlag() == 1;
        boolean isMember = entity.getFriendStatus() == 1;
        boolean isStudent = entity.getLevel() == 2;
        boolean knockUser = entity.hasKnock();
        String authText = "";
        List<StatusGroup.StatusGroupItem> groupItems = new ArrayList<>();

        if (knockUser) {
            StatusGroup.StatusGroupItem knockGroup = new StatusGroup.StatusGroupItem();
            knockGroup.itemType = com.zaltatro.common.R.drawable.auth_crown_icon_tarento;
            // A user with no email gets a default label chosen by DisplayUtils.isSuperManBrand();
            // otherwise the email string is the label.
            if (TextUtils.isEmpty(entity.getEmail())) {
                knockGroup.itemLabel = DisplayUtils.isSuperManBrand() ? "乐听超人" : "乐听达人";
            } else {
                knockGroup.itemLabel = entity.getEmail();
            }

            authText = knockGroup.itemLabel;
            groupItems.add(knockGroup);
        }


        // Source type 3 adds a visible badge that opens the apply page. getLastLoginIp is appended
        // to its label only when the user is neither member, verified nor knock. Source type 1
        // adds the same badge hidden, and any other type adds none.
        if (entity.getSourceType() == 3) {

            StatusGroup.StatusGroupItem badgeGroup = new StatusGroup.StatusGroupItem();
            badgeGroup.itemType = com.zaltatro.common.R.drawable.auth_crown_icon_tarento;
            if (!isMember && !isVip && !knockUser) {
                badgeGroup.itemLabel = "乐听号" + entity.getLastLoginIp();
            } else {
                badgeGroup.itemLabel = "乐听号";
            }
            badgeGroup.setCallback(applyClickCallback);
            groupItems.add(badgeGroup);
        } else if (entity.getSourceType() == 1) {
            StatusGroup.StatusGroupItem badgeGroup = new StatusGroup.StatusGroupItem();
            badgeGroup.itemLabel = "乐听号"; // 无论什么情况都隐藏
            badgeGroup.visible = false;
            badgeGroup.setCallback(applyClickCallback);
            groupItems.add(badgeGroup);

        }

        // Added only when getLevel() is 2, and still added with an empty label when getAvatarUrl()
        // is empty.
        if (isStudent) {
            StatusGroup.StatusGroupItem studentGroup = new StatusGroup.StatusGroupItem();
            studentGroup.itemType = R.drawable.bfh;
            SpannableString spannableString = null;
            if (!TextUtils.isEmpty(entity.getAvatarUrl())) {
                spannableString = new SpannableString(String.format(Locale.getDefault(), "已认证：%s学生", entity.getAvatarUrl()));
                spannableString.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(0xE6FFFFFF);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        try {
                            DataCollector.getInstance().trackClick(widget);
                        } catch (Throwable e) {
                        }
                        openStudentAuth();
                    }
                }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (spannableString != null) {
                // toString() gives the formatted text alone, without the span.
                studentGroup.itemLabel = spannableString.toString();
            } else {
                studentGroup.itemLabel = "";
            }
            groupItems.add(studentGroup);
        }
        // Replaces any list from an earlier bind rather than appending to it.
        userCenterEntity.groupItems = groupItems;
        if (!TextUtils.isEmpty(authText)) {

            // The crown views live in the stub inflated here, so they must exist before they are
            // shown or filled.
            ensureHeaderInflated();
            PlayerUtils.showViews(authCrownView, authCrownLayout);
            bindTitleText(authText, entity);


        } else {
            PlayerUtils.hideViews(authCrownView);
        }

    }

    /**
     * Matches without regard to case and collects every non-overlapping match in order; no match
     * gives an empty list.
     */
    private ArrayList<String> findRegexMatches(String regex, String input) {
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);
        ArrayList<String> matches = new ArrayList<>();
        while (matcher.find()) {
            matches.add(matcher.group());
        }
        return matches;
    }

    /**
     * 绑定title
     *
     * @param authText
     * @param entity
     */
    private void bindTitleText(String authText, GuestUserInfoEntity entity) {

        try {

            boolean fromBill = entity != null && entity.getCommentCount() > 0;

            StringBuilder mainCrown = new StringBuilder();


            final String REGEX_MAIN = "(?=(：|\\b|、))[\\u4E00-\\u9FA5]+(?!：)(?=(、|\\b))";

            final String REGEX = "(?=(：|\\b|、))[\\u4E00-\\u9FA5]+(\\(.*\\)|（.*）)(?=(、|\\b))";

            // The appended separator lets the final entry satisfy the trailing lookahead in both
            // patterns, as the entries before it do.
            authText = authText + "、";

            // 先取出带括号说明的条目，剩下的再按普通条目匹配
            List<String> matches = findRegexMatches(REGEX, authText);

            // Removing each bracketed match first keeps the plain pattern from matching its
            // leading characters a second time. When the comment count is positive, the first
            // bracketed entry containing the playlist word becomes the main crown.
            for (String match : matches) {

                authText = authText.replace(match, "");

                if (fromBill && TextUtils.isEmpty(mainCrown) && match.contains("歌单")) {
                    mainCrown.append(match);
                }
            }

            List<String> mainMatches = findRegexMatches(REGEX_MAIN, authText);
            // Plain entries come before bracketed ones, so a plain entry is preferred for the
            // secondary crown.
            mainMatches.addAll(matches);

            final int filterLength = 2;
            int i = 0;
            // Only the first entry is ever taken: for [X, Y, Z], subList gives [X, Y] and the loop
            // stops after X.
            List<String> commentList = mainMatches.size() > filterLength ? mainMatches.subList(0, filterLength) : mainMatches;
            StringBuilder secondaryCrown = new StringBuilder();
            for (String text : commentList) {
                if (i < 1) {
                    secondaryCrown.append(text);
                    i++;
                } else {
                    break;
                }
            }


            if (TextUtils.isEmpty(secondaryCrown)) {
                secondaryCrown.append(DisplayUtils.isSuperManBrand() ? "乐听超人" : "乐听达人");
            }

            StringBuilder crownText = TextUtils.isEmpty(mainCrown) ? secondaryCrown : mainCrown;


            authTagText.setText(crownText);
            // Called after the text changes so the custom layout measures its trailing width
            // again.
            authCrownLayout.resetTrailingWidth();

            PlayerUtils.showViews(extraTagView);


            // The click opens the ability page for the host user id, with the singer-detail and
            // user-center flags set.
            authCrownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }

                    openAbility(v);

                }

                private void openAbility(View v) {
                    if (fragment == null)
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putLong("extra_userid", fragment.getHostUserId());
                    bundle.putBoolean("extra_singer_detail", true);
                    bundle.putBoolean("extra_user_center", true);
                    FragmentLauncher.startFragment(UserCenterAbilityFragment.class, bundle);
                }
            });
        } catch (Exception e) {
            // 防崩溃
            PlayerUtils.hideViews(authCrownView);
        }
    }

    /**
     * 调整到最贴近的地方
     */
    private void adjustAuthCrownLayout() {
        // Runs only when the rank layout exists and is showing a rank.
        if (masterRankLayout == null || authCrownView == null || !masterRankLayout.isShowingRank()) {
            return;
        }
        // 认证标签回到靠近大师动效的位置
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) authCrownView.getLayoutParams();
            // Puts the crown below the listen time container and aligns its top with the rank
            // layout. It also drops the horizontal rules so that the wrap-content width holds.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.iha);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ihi);
            layoutParams.removeRule(RelativeLayout.END_OF);
            layoutParams.removeRule(RelativeLayout.RIGHT_OF);
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            // 重置为-2
            authCrownView.setLayoutParams(layoutParams);
            // Turns off the custom layout's own adjustment, so it does not undo the new params.
            authCrownLayout.setShouldAdjust(false);
            authCrownView.requestLayout();
            DebugLog.logInfo("resetAuthCrownLayout", "layoutParams:" + layoutParams);

            // 大师Rank挨着认证标签
            RelativeLayout.LayoutParams rankLp = (RelativeLayout.LayoutParams) masterRankLayout.getLayoutParams();
            // Places the rank layout right of the crown view, so the two sit side by side.
            rankLp.addRule(RelativeLayout.RIGHT_OF, R.id.ihf);
            masterRankLayout.setLayoutParams(rankLp);
        }
    }

    @Override
    public void bindUserInfo(final GuestUserInfoEntity userInfo) {
        // Built from getVisitCount(), e.g. 12 gives "LV.12". A count of zero or less hides the
        // grade text.
        String gradeInfoString = String.format(Locale.getDefault(), "LV.%d", userInfo.getVisitCount());
        String sexString = UserAccountUtils.formatAccountName(userInfo.getGender(), "");
        String homePage = userInfo.getHomepage();
        String schoolName = UserAccountUtils.formatAge(0, userInfo.getCoverUrl());
        int relationStatus = userInfo.getRelationStatus();
        // These three fields are what the detail dialog later reads from the shared entity.
        userCenterEntity.groupExtra = sexString;
        userCenterEntity.groupUrl = homePage;
        userCenterEntity.groupTag = schoolName;


        ensureHeaderInflated();
        // Must follow ensureHeaderInflated, because bindListenTime writes into the inflated views.
        bindListenTime(userInfo);

        if (authCrownLayout != null) {
            if (userInfo.getVisitCount() <= 0) {
                gradeText.setVisibility(View.GONE);
            } else {
                gradeText.setVisibility(View.VISIBLE);
                authCrownLayout.setVisibility(View.VISIBLE);
                gradeText.setText(gradeInfoString);
                gradeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        openGradeMessage(v);
                    }

                    private void openGradeMessage(View v) {
                        // Opens the growth page only when the signed-in user id equals the value
                        // returned by getCreateTime().
                        if (UserPrefs.getValidUserId() == userInfo.getCreateTime()) {
                            MessageNavigator.openWebPage(fragment.getContext(), LevelUpgradeDialog.growthUrl, com.zaltatro.common.R.string.kg_user_grade_title);
                            BackgroundServiceUtil.trace(EasyTraceEvent.CLICK_USER_GRADE);
                        }
                    }
                });

            }

            // adjustAuthCrownLayout runs after this, so its isShowingRank check sees the layout
            // with this user's data applied.
            masterRankLayout.setUserInfo(userInfo);
            // 大师布局position需要调整
            adjustAuthCrownLayout();

            masterRankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    openRankPage(v);

                }

                private void openRankPage(View v) {
                    PlaylistActions.openPlaylistWebPage(fragment, userInfo.getPhotoCount(), "个人中心");
                }
            });

            // Posted so the position is read after layout. For example, a y of 600 with a 72px
            // status bar stores 528, and onScrollChanged compares scroll values with it.
            masterRankLayout.post(new Runnable() {
                @Override
                public void run() {
                    int location[] = new int[2];
                    masterRankLayout.getLocationOnScreen(location);
                    topOffsetY = location[1] - DisplayUtils.getStatusBarHeight(fragment.getActivity());
                }
            });

            // Only the own page makes the listen time open the play-time growth page.
            if (headerView.isSelfPage()) {
                listenTimeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        openGradeDetail(v);

                    }

                    private void openGradeDetail(View v) {
                        MessageNavigator.openWebPage(fragment.getContext(), LevelUpgradeDialog.growthPlayUrl, com.zaltatro.common.R.string.grade_title_and_listensong_time);
                    }
                });
            }
            // 绑定user info
            if (TextUtils.isEmpty(schoolName) && relationStatus != 1 && relationStatus != 0) {
                PlayerUtils.hideViews(gradeDetailView);
            } else {
                PlayerUtils.showViews(gradeDetailView);
                if (TextUtils.isEmpty(schoolName)) {// 没有大学名称
                    PlayerUtils.hideViews(schoolNameText);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) genderView.getLayoutParams();
                    layoutParams.rightMargin = 0;
                    genderView.setLayoutParams(layoutParams);
                } else { // 有大学Name，显示高校名称
                    PlayerUtils.showViews(schoolNameText);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) genderView.getLayoutParams();
                    lp.rightMargin = DisplayUtils.dpToPx(5);
                    genderView.setLayoutParams(lp);
                    schoolNameText.setText(schoolName);
                }
                genderView.setSex(relationStatus);
                authCrownLayout.setVisibility(View.VISIBLE);
                // A click on the row opens the detail dialog through the shared
                // detailClickListener.
                gradeDetailView.setOnClickListener(detailClickListener);
            }
            // 设置底层margin bottom
            if (bottomMarginTarget == null) {
                bottomMarginTarget = fragment.getHeadPresenter().getDetailsContainer().findViewById(R.id.e8a);
            }
            // Counts the visible children of the head layout: exactly 2 gives a 2dp bottom margin,
            // and any other count gives 0. Exceptions are swallowed, such as params that are not
            // margin params.
            if (bottomMarginTarget != null) {
                try {
                    int activeCount = 0;
                    int marginLevel = 0;
                    LinearLayout group = fragment.getHeadPresenter().getMyHeadLayout();
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                            activeCount++;
                        }
                    }

                    if (activeCount > 1 && activeCount == 2) {
                        marginLevel = 2;
                    }

                    ViewGroup.MarginLayoutParams layoutParams =
                            (ViewGroup.MarginLayoutParams) bottomMarginTarget.getLayoutParams();
                    layoutParams.bottomMargin = DisplayUtils.dpToPx(marginLevel);
                    bottomMarginTarget.setLayoutParams(layoutParams);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Every click records a trace and opens a new detail dialog on the shared entity.
     */
    private final View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            showDetailDialog(v);
        }

        private void showDetailDialog(View v) {
            showUserCenterDialog();
        }
    };
    /**
     * Acts only on the own page and only once the header is inflated; a callback that arrives
     * before bindUserInfo updates nothing. Milliseconds become whole minutes, e.g. 7,260,000 ms
     * gives 121, and a null grade shows 0.
     */
    private UserGradeInfoHelper.UserGradeListener gradeListener = new UserGradeInfoHelper.UserGradeListener() {

        @Override
        public void onGradeChanged(UserGradeInfoNew ugin) {
            if (!headerView.isSelfPage())
                return;
            if (listenTimeText != null) {
                PlayerUtils.showViews(listenTimeContainer);
                long multiTime = ugin != null ? ugin.localMillis : 0;
                long time = multiTime / 1000 / 60;
                String formatText = String.format(fragment.getResources().
                        getString(R.string.bga), CountFormatter.format(time));
                listenTimeText.setText(formatText);
            }
        }

        @Override
        public void onCleared() {

        }
    };
    /**
     * Posts UserTabEvent(5) on the default EventBus instead of opening a page itself.
     */
    private final View.OnClickListener messageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            openMessageCenter(v);

        }

        private void openMessageCenter(View v) {
            EventBus.getDefault().post(new UserTabEvent(5));
        }
    };

    /**
     * The trace records whether this is the own page or a guest page, together with groupTime. The
     * dialog shows whatever bindUserInfo and bindAuthTags have written into the entity.
     */
    private void showUserCenterDialog() {
        BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(),
                EasyTraceEvent.CLICK_USER_DETAIL).setSvar1(headerView.isSelfPage() ? "主态" : "客态")
                .setSvar2("" + userCenterEntity.groupTime));
        UserDetailDialog userDetailDialog = new UserDetailDialog(fragment, userCenterEntity);
        userDetailDialog.show();
    }

    /**
     * Opens the apply page in a web fragment, with the auto web view flag set.
     */
    private StatusGroup.StatusGroupItem.ActionCallback applyClickCallback = new StatusGroup.StatusGroupItem.ActionCallback() {
        @Override
        public void onAction() {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", "http://m.musicapp.example/webapp/app/apply.html");
            bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
            FragmentLauncher.startFragment(FlowSpecialWebFragment.class, bundle);
        }
    };

    /**
     * Uses the student-auth URL from preferences, or a fixed default when that value is empty. The
     * click is traced only when groupTime differs from the signed-in user id.
     */
    private void openStudentAuth() {
        String studentAuthUrl = PreferenceManager2.getInstance().getStudentAuthUrl();
        KugouWebUtils.openWebPage(fragment.getActivity(), "在校学生认证",
                TextUtils.isEmpty(studentAuthUrl)
                        ? "http://www2.musicapp.example/apps/studentAccount/html/upload.html"
                        : studentAuthUrl
        );
        if (userCenterEntity.groupTime != UserPrefs.getValidUserId()) {
            BackgroundServiceUtil.trace(new StatisticsEvent(fragment.getContext(),
                    EasyTraceEvent.CLICK_STUDENT_AUTH).setSvar1("客态"));
        }
    }

    /**
     * A null authCrownLayout marks the stub as not yet inflated, and all header fields are filled
     * in one pass. The stored rank config is applied here, so a setMasterRankConfig call made
     * before inflation is not lost.
     */
    private void ensureHeaderInflated() {
        if (authCrownLayout == null) {
            View view = ((ViewStub) fragment.getHeadPresenter().getDetailsContainer().findViewById(R.id
                    .jov)).inflate();

            authCrownLayout = (UserCenterFixLinearLayout) view.findViewById(R.id.ih9);
            gradeText = (TextView) view.findViewById(R.id.ih_);
            listenTimeContainer = view.findViewById(R.id.iha);
            listenTimeText = (TextView) view.findViewById(R.id.ihb);
            schoolNameText = (TextView) view.findViewById(R.id.ihe);
            genderView = (KGSexImageView) view.findViewById(R.id.ihd);
            gradeDetailView = view.findViewById(R.id.ihc);
            authTagText = (TextView) view.findViewById(R.id.ihg);
            authCrownView = view.findViewById(R.id.ihf);
            extraTagView = view.findViewById(R.id.ihh);
            masterRankLayout = (SpecialMasterRankLayout) view.findViewById(R.id.ihi);
            masterRankLayout.setFo(fragment.getSourcePath());
            masterRankLayout.setAnimState(masterRankType, hasMasterRank);

        }
    }

    /**
     * @param visible
     */
    @Override
    public void setVipBgVisible(boolean visible) {
        // Inflated on the first show request, filling the root container; later calls only toggle
        // it.
        if (vipBgView == null && visible) {
            vipBgView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.ay6, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            vipBgView.setLayoutParams(lp);
            container.addView(vipBgView);
        }

        if (vipBgView != null) {
            vipBgView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only guest pages are handled here; the own page gets its value from gradeListener. Online
     * users show getRegisterTime() in the same format string, and offline users hide the row.
     */
    private void bindListenTime(GuestUserInfoEntity userInfo) {
        if (!headerView.isSelfPage()) {
            if (userInfo.isOnline()) {
                PlayerUtils.showViews(listenTimeContainer);
                long time = userInfo.getRegisterTime();
                String formatText = String.format(fragment.getResources().
                        getString(R.string.bga), CountFormatter.format(time));
                listenTimeText.setText(formatText);
            } else {
                PlayerUtils.hideViews(listenTimeContainer);
            }
        }
    }

    @Override
    public void setMasterRankConfig(int rankType, boolean hasRank) {
        // Stored first so that ensureHeaderInflated can apply the values if the rank layout does
        // not exist yet.
        this.masterRankType = rankType;
        this.hasMasterRank = hasRank;
        if (masterRankLayout != null) {
            masterRankLayout.setAnimState(rankType, hasRank);
        }
    }


    @Override
    public void onScrollChanged(int scrollY) {
        if (masterRankLayout != null) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug("rank_y", "y： " + topOffsetY + "， scroll：" + scrollY);
            }
            // Passes true while the scroll is above the rank layout's measured offset. Before the
            // offset is measured it is 0, so any scroll of 0 or more passes false.
            masterRankLayout.setLayoutScrollY(scrollY < topOffsetY);
        }
    }

    @Override
    public void setLikeWidth(int likeWidth) {
        // Saved even when the rank layout does not exist yet, but in that case it is not applied
        // here.
        likeLayoutWidth = likeWidth;
        if (masterRankLayout != null) {
            masterRankLayout.setLikeLayoutWidth(likeLayoutWidth);
            authCrownLayout.requestLayout();
        }
    }
}
