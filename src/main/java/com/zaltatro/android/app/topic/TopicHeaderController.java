/*
 * Drives the header of a topic page: a blurred backdrop, back and more buttons, the topic title, a
 * cover image or letter badge, comment and view counts, and a host section with admin avatars, an
 * apply button and a collapsible description. The expected order is construct with the owning
 * fragment, call bindViews once to look up views and register this object as their click listener,
 * set the topic name, then call bind with the entity. bind fills the host section, share fields,
 * cover and counts, and refresh repeats it with the stored entity. Menu actions, sharing and the
 * apply page read the stored topicName, topicEntity, applyResult and share fields, and onScroll
 * moves the backdrop as the page scrolls.
 */
package com.zaltatro.android.app.topic;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentLoginHelper;
import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.comment.emoji.EmojiHelper;
import com.zaltatro.android.app.player.comment.views.CommentTitleMenuWindow;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.topic.entity.TopicBaseEntity;
import com.zaltatro.android.app.topic.protocol.TopicHostApplyProtocol;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.utils.QueryStringBuilder;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.BitmapBlurUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.share.action.CustomShareAction;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.ColorBorderTransformation;

/**
 * 话题汇聚页面头部区域控制器
 * 负责管理话题详情页顶部 Header 容器及其子组件的展示与交互，包括：
 * - 高斯模糊背景图
 * - 顶部操作栏（返回、更多按钮与弹出菜单）
 * - 话题标题行（#话题名# + 评论数与浏览量统计）
 * - 封面图片展示与点击跳转
 * - 主持人申请/状态展示区域（管理员头像列表、申请按钮、简介折叠）
 * - 滚动时背景位移与标题透明度联动
 */
public class TopicHeaderController implements OnClickListener {

    /**
     * Replaces the stored count and reformats the comment counter with the bft template and
     * StringUtils.formatCount. commentCountView is only looked up in bindViews, so bindViews must
     * run first. updateCounts also writes this field from the entity, so whichever runs last
     * decides the shown value.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        commentCountView.setText(String.format(KGCommonApplication.getContext().getString(R.string.bft),StringUtils.formatCount(this.commentCount)));
    }


    // View
    private View headerContainer;
    /**
     * Holds one round avatar per listed admin; bindHostSection clears and refills it on every
     * bind.
     */
    private LinearLayout adminAvatarContainer;
    private TextView avatarLetterView;
    private TextView topicTitleView;
    /**
     * Carries the same text as topicTitleView; onScroll fades it in as the page scrolls.
     */
    private TextView topicTitleCopyView;
    private KGTransTextView applyButton;
    private TextView commentCountView;
    private TextView viewCountView;
    private TextView hostLabelView;

    /**
     * Created anew on each tap of the more button; the item listener reads this field to dismiss
     * the current window.
     */
    private CommentTitleMenuWindow actionMenuWindow;

    private CommentExpandableTextView descriptionView;
    private ImageView coverImageView;
    private View backButton;
    private View moreButton;
    private View bannerView;
    private ImageView headerImageView;
    /**
     * Holds the blurred copy of the cover; it is also the click target that opens the topic detail
     * page.
     */
    private ImageView blurBackgroundView;
    // View

    // Data
    private DelegateFragment fragment;
    /**
     * Last entity passed to bind; refresh, the detail link and the more menu read it, and it may
     * be null.
     */
    private TopicBaseEntity topicEntity;
    /**
     * Raw name as passed to setTopicName, without the # marks; sharing, the apply page, search and
     * the letter badge use it.
     */
    private String topicName;
    private String shareSuffix;

    /**
     * Stays null until setApplyResult; the apply page reads its redirect URL.
     */
    private TopicHostApplyProtocol.ApplyResult applyResult;


    /**
     * Starts at 0 until updateCounts or setCommentCount writes it.
     */
    private int commentCount = 0;
    /**
     * These two share fields keep their empty defaults until bind runs with a non-null entity.
     */
    private String shareImageUrl = "";
    private String shareDescription = "";

    public TopicHeaderController(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 绑定头部界面
     */
    public void bindViews(View rootView) {
        // Hardware acceleration is switched off for this container through DisplayUtils.
        View bannerContainer = rootView.findViewById(R.id.jht); // banner container

        DisplayUtils.setHardwareAccelerated(bannerContainer, bannerContainer.getContext(), false);

        blurBackgroundView = (ImageView) rootView.findViewById(R.id.jak);
        headerImageView = (ImageView) rootView.findViewById(R.id.jal);
        // On KitKat and later both backdrop images grow by the status bar height, so layout params
        // are changed before the first layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            blurBackgroundView.getLayoutParams().height += DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
            headerImageView.getLayoutParams().height +=DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        }
        // Only the backdrop, back and more buttons use this class as listener; handleClick
        // dispatches on exactly these three ids.
        blurBackgroundView.setOnClickListener(this);
        backButton = rootView.findViewById(R.id.z3);
        moreButton = rootView.findViewById(R.id.z8);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        bannerView = rootView.findViewById(R.id.jhu); // banner
        topicTitleCopyView = (TextView) rootView.findViewById(R.id.jhv);
        topicTitleView = (TextView) rootView.findViewById(R.id.jhj);
        avatarLetterView = (TextView) rootView.findViewById(R.id.jhi);
        coverImageView = (ImageView) rootView.findViewById(R.id.jhh);
        commentCountView = (TextView) rootView.findViewById(R.id.jhk);
        viewCountView = (TextView) rootView.findViewById(R.id.jhl);
    }

    /**
     * Wraps the name in # marks after dropping line breaks and trimming, and adds a trailing
     * space, e.g. "Road\nTrip " becomes "#RoadTrip# ". A null or empty name is passed to emoji
     * parsing unchanged. Both title views get the same parsed text.
     */
    public void setTopicName(String topicName) {
        this.topicName = topicName;
        String showTopic = topicName ;
        if(!TextUtils.isEmpty(this.topicName)){
            showTopic = "#"+this.topicName.replace("\n","").trim()+"# ";
        }
        CharSequence showText = EmojiHelper.parseEmoji(KGApplication.getContext(), topicTitleView, showTopic);
        topicTitleView.setText(showText);
        topicTitleCopyView.setText(showText);
    }

    public void setShareSuffix(String shareSuffix) {
        this.shareSuffix = shareSuffix;
    }

    /**
     * The apply button is looked up in bindHostSection, so this shows it only once that view
     * exists; if this runs first, bindHostSection shows it instead when it sees a stored result.
     */
    public void setApplyResult(TopicHostApplyProtocol.ApplyResult applyResult) {
        this.applyResult = applyResult;
        PlayerUtils.setViewsVisible(true, new View[]{applyButton});
    }

    /**
     * Looks up the host views inside the header root, so it runs on every bind. A null root or
     * entity leaves the section untouched. Removing old avatar views first keeps a refresh from
     * adding the same admins twice.
     */
    private void bindHostSection(TopicBaseEntity topicEntity, View rootView) {
        if(rootView == null || topicEntity == null){
            return;
        }
        hostLabelView = (TextView) rootView.findViewById(R.id.jhn); // label
        adminAvatarContainer = (LinearLayout) rootView.findViewById(R.id.jho); // avatar container
        adminAvatarContainer.removeAllViews();
        applyButton = (KGTransTextView) rootView.findViewById(R.id.jhp); // 申请主持人
        // The apply button is shown only when an apply result is already stored; otherwise
        // setApplyResult shows it later.
        if(applyResult != null){
            PlayerUtils.setViewsVisible(true, new View[]{applyButton});
        }
        descriptionView = (CommentExpandableTextView) rootView.findViewById(R.id.jhq);

        // The description is collapsed to three lines at 14sp, with a placeholder text when the
        // entity has no description.
        descriptionView.setMaxLines(3);
        descriptionView.setTextSize(14);
        descriptionView.setMoreTextSize(14);
        String desc = topicEntity.subject_desc;

        if (TextUtils.isEmpty(desc)) {
            descriptionView.setContent("暂无简介");
        } else {
            descriptionView.setContent(desc);
        }

        // State 2 is the collapsed state and 1 the expanded one, matching what onShrink and
        // onExpand set below.
        descriptionView.setState(2);
        descriptionView.setOnContentClickListener(new CommentExpandableTextView.OnContentClickListener() {
            @Override
            public void onClick(View v) {

            }

            @Override
            public void onExpand() {
                descriptionView.setState(1);
            }

            @Override
            public void onShrink() {
                descriptionView.setState(2);
            }

            @Override
            public void onContentLongClick(View view) {

            }

            @Override
            public void onLinkClick(View view, String htmlLink) {

            }

            @Override
            public void onSpanClick(final CommentTextEvents.CommentSpanEvent spanEvent) {

            }
        });

        // 申请主持人Button
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking errors are swallowed so a failing collector never blocks opening the
                // page.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                class ApplyHost{
                    void openApplyPage(View v){
                        // Returns early while the user still has to log in; checkNeedLogin handles
                        // the login prompt.
                        if (CommentLoginHelper.checkNeedLogin(v.getContext(), com.zaltatro.common.R.string.comment_login_before_host_apply, "其他")) { // 是否是需要登陆
                            return;
                        }
                        Bundle data = new Bundle();
                        // The topic name is appended to the server's redirect URL as the
                        // subject_name query parameter.
                        data.putString("subject_name", topicName);
                        KugouWebUtils.openWebFragment("申请主持人", QueryStringBuilder.buildUrl(applyResult.getRedirect_url(), data),false);
                    }
                }
                ApplyHost host = new ApplyHost();
                host.openApplyPage(v);
            }
        });

        // Only admins with a picture, a nick name and a positive id get an avatar. The label reads
        // "主持人：" only when at least one avatar was added, so a list made only of incomplete
        // entries still shows "暂无".
        if(CollectionUtils.isNotEmpty(topicEntity.admin_list)){
            for (int i = 0; i < topicEntity.admin_list.size(); i++) {
                final TopicBaseEntity.TopicAdminer admin = topicEntity.admin_list.get(i);
                if (!TextUtils.isEmpty(admin.pic) && !TextUtils.isEmpty(admin.nick_name) && admin.kugouid > 0) {
                    CircleImageView v = new CircleImageView(KGApplication.getContext());
                    v.setBorderColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
                    // Each avatar is a 21dp circle with a half-dp border in the skin's line color
                    // and 5dp spacing to its right.
                    v.setBorderWidth(DisplayUtils.dip2px(0.5f));
                    int size = DisplayUtils.dip2px(21);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.rightMargin = DisplayUtils.dip2px(5);
                    adminAvatarContainer.addView(v,params);
                    com.bumptech.glide.Glide.with(KGApplication.getContext()).load(admin.pic).placeholder(R.drawable.dwo)
                            .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new ColorBorderTransformation(KGApplication.getContext())})
                            .into(v);
                    // The click handler captures this admin's id and nick name, so each avatar
                    // opens its own user page.
                    v.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {}
                            class AdminProfile{
                                void openAdminProfile(View v){
                                    CommentUtils.openUserInfo(admin.kugouid, admin.nick_name);
                                }
                            }
                            AdminProfile profile = new AdminProfile();
                            profile.openAdminProfile(v);
                        }
                    });
                }
            }
            if(adminAvatarContainer.getChildCount()>0){
                hostLabelView.setText("主持人：");
            }else{
                hostLabelView.setText("主持人：暂无");
            }

        }else{
            hostLabelView.setText("主持人：暂无");
        }
        // Runs after the click listener is set, because the status branch there clears it again.
        updateApplyButton(topicEntity);
    }

    /**
     * 绑定头部数据
     */
    public void bind(TopicBaseEntity topicEntity, View rootView) {
        this.topicEntity = topicEntity;
        this.headerContainer = rootView;
        rootView.setVisibility(View.VISIBLE);
        bindHostSection(topicEntity, rootView);
        PlayerUtils.setViewsVisible(topicEntity != null, new View[]{bannerView});

        if (topicEntity != null) {
            shareImageUrl = topicEntity.subject_pic;
            shareDescription = topicEntity.subject_desc;
            // Without a description the share text is built from the bfx template and the entity's
            // involve_count.
            if (TextUtils.isEmpty(shareDescription)) {
                shareDescription = String.format(KGCommonApplication.getContext().getString(R.string.bfx),
                        topicEntity.involve_count);
            }
        }

        loadCoverImage(topicEntity);
        updateCounts(topicEntity);
    }

    /**
     * A null entity hides the button before the null check on the button itself. If any of
     * admin_status, is_admin_approve or is_admin is 1 the button becomes a grey, non-clickable
     * status label; otherwise it is styled as the apply action.
     */
    public void updateApplyButton(TopicBaseEntity topicEntity) {
        if(topicEntity == null){
            PlayerUtils.setViewsVisible(false, new View[]{applyButton});
            return;
        }
        if(applyButton == null){
            return;
        }
        if (topicEntity.admin_status == 1 || topicEntity.is_admin_approve == 1 || topicEntity.is_admin == 1) { // 状态展示，不可点击
            GradientDrawable background = DrawableUtils.createGradientDrawable(SkinManager2.getInstance().getColor(SkinColorType.LINE));
            background.setCornerRadius(DisplayUtils.dip2px(12));
            applyButton.setTextColor(SkinColorUtils.withAlpha(
                            SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET)
                    , 0.6f));

            applyButton.setBackgroundDrawable(background);
            applyButton.setCompoundDrawables(null,null,null,null);
            applyButton.setPadding(0,0,0,0);
            applyButton.setGravity(Gravity.CENTER);
            applyButton.setOnClickListener(null);

            // Text priority is already host, then pending application, then full; a non-empty
            // button_text from the server overrides all three.
            if(topicEntity.is_admin == 1){
                applyButton.setText("已是主持人");
            }else if(topicEntity.is_admin_approve == 1){
                applyButton.setText("已申请主持人");
            }else{
                applyButton.setText("主持人已满");
            }
            if(!TextUtils.isEmpty(topicEntity.button_text)){
                applyButton.setText(topicEntity.button_text);
            }
            applyButton.setEnableTrans(false);
        }else{
            int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            GradientDrawable background = DrawableUtils.createGradientDrawable(SkinColorUtils.withAlpha(color, 0.1f));
            background.setCornerRadius(DisplayUtils.dip2px(12));

            Drawable dsDra = KGCommonApplication.getContext().getResources().getDrawable(R.drawable.dvt);
            // mutate keeps the color filter from changing other users of the same drawable
            // resource.
            dsDra.mutate();
            SkinManager2.getInstance();
            dsDra.setColorFilter(SkinManager2.getColorFilter(color));
            // setCompoundDrawables uses the drawable's own bounds, so the 7dp size must be set
            // here or the icon would not show at the intended size.
            dsDra.setBounds(0, 0, DisplayUtils.dip2px(7), DisplayUtils.dip2px(7));
            applyButton.setText("申请主持人");
            applyButton.setTextColor(color);
            applyButton.setCompoundDrawables(dsDra, null, null, null);
            applyButton.setCompoundDrawablePadding(DisplayUtils.dip2px(2));
            applyButton.setGravity(Gravity.CENTER_VERTICAL);
            applyButton.setPadding(DisplayUtils.dip2px(8), 0, DisplayUtils.dip2px(8), 0);
            applyButton.setBackgroundDrawable(background);
            applyButton.setEnableTrans(true);
        }
        applyButton.invalidate();
    }

    /**
     * Under custom, default or simple skins the image goes through blurTarget, which fills both
     * the cover and the blurred backdrop, and the header image is shown. Other skins load the
     * cover directly, hide the header image and replace the backdrop with a tint of the playing
     * bar text color at 6% alpha.
     */
    public void loadCoverImage(TopicBaseEntity topicEntity) {
        String coverUrl = null;
        if (topicEntity != null && !TextUtils.isEmpty(topicEntity.subject_pic)) {
            coverUrl = topicEntity.subject_pic;
        }
        final boolean isNewUI = SkinUtils.isCustomSkin() || SkinUtils.isDefaultSkin() || SkinUtils.isSimpleSkin();
        if (isNewUI) {

            blurBackgroundView.setBackgroundColor(0);
            blurBackgroundView.setVisibility(View.VISIBLE);
            headerImageView.setVisibility(View.VISIBLE);

            // 封面与模糊背景都由 blurTarget 设置
            if (TextUtils.isEmpty(coverUrl)) {
                com.bumptech.glide.Glide.with(KGCommonApplication.getContext())
                        .load(R.drawable.exj)
                        .asBitmap()
                        .into(blurTarget);
                PlayerUtils.setViewsVisible(true, new View[]{avatarLetterView});
                // Without a cover the badge shows the first two characters of the topic name, e.g.
                // "旅行日记" gives "旅行"; a one-character name shows whole and a null or empty name is
                // passed through. This relies on setTopicName having run before bind.
                int len = topicName == null ? 0 : Math.min(2, topicName.length());
                if (len > 0) {
                    avatarLetterView.setText(topicName.substring(0, len));
                } else {
                    avatarLetterView.setText(topicName);
                }
            } else {
                com.bumptech.glide.Glide.with(KGCommonApplication.getContext())
                        .load(coverUrl)
                        .asBitmap()
                        .placeholder(R.drawable.c_v)
                        .into(blurTarget);
                PlayerUtils.setViewsVisible(false, new View[]{avatarLetterView});
            }
        } else {
            if (TextUtils.isEmpty(coverUrl)) {
                com.bumptech.glide.Glide.with(KGCommonApplication.getContext())
                        .load(R.drawable.exj)
                        .asBitmap()
                        .into(coverImageView);
                PlayerUtils.setViewsVisible(true, new View[]{avatarLetterView});
                int len = topicName == null ? 0 : Math.min(2, topicName.length());
                if (len > 0) {
                    avatarLetterView.setText(topicName.substring(0, len));
                } else {
                    avatarLetterView.setText(topicName);
                }
            } else {
                com.bumptech.glide.Glide.with(KGCommonApplication.getContext())
                        .load(coverUrl)
                        .asBitmap()
                        .placeholder(R.drawable.c_v)
                        .into(coverImageView);
                PlayerUtils.setViewsVisible(false, new View[]{avatarLetterView});
            }
            blurBackgroundView.setVisibility(View.VISIBLE);
            headerImageView.setVisibility(View.GONE);
            blurBackgroundView.setImageBitmap(null);
            blurBackgroundView.setBackgroundColor(SkinColorUtils
                    .withAlpha(SkinManager2.getInstance().getColor(SkinColorType.PLAYINGBAR_PRIMARY_TEXT),
                            0.06f));
        }


    }

    /**
     * A null entity changes nothing. Otherwise both counters are reformatted and the stored
     * comment count is overwritten from cmt_count.
     */
    public void updateCounts(TopicBaseEntity topicEntity) {
        if (topicEntity != null) {
            this.commentCount = topicEntity.cmt_count;
            viewCountView.setText(String.format(
                    KGCommonApplication.getContext().getString(R.string.bg2),
                    StringUtils.formatCount(
                            topicEntity.view_count)));

            commentCountView.setText(String.format(
                    KGCommonApplication.getContext().getString(R.string.bft),
                    StringUtils.formatCount(commentCount)));
        }
    }



    /**
     * Sharing needs a non-empty topic name and a network; without a name a toast is shown instead.
     * The target URL carries the name UTF-8 encoded as the keyword parameter, and the title is
     * "分享" followed by shareSuffix.
     */
    private void shareTopic() {
        if (!TextUtils.isEmpty(topicName)) {
            if (!NetworkChecker.isNetworkAvailable()) {
                NetworkChecker.showUnavailable(1006);
                return;
            }

            String url = "http://commentstatic.topics.example/html/commtsTopic.html?keyword="
                    + EncodeUtils.encode(topicName, "UTF-8");

            ShareCustomContent shareCustomContent = new ShareCustomContent();
            shareCustomContent.setTitle("分享" + shareSuffix);
            shareCustomContent.setDescription(shareDescription);
            shareCustomContent.setImageUrl(shareImageUrl);

            shareCustomContent.setTargetUrl(url);
            shareCustomContent.setExtra("");

            // The trace records the page label, topic name and a type label with the share.
            EasyTraceTask easyTrace = new EasyTraceTask(EasyTraceEvent.TOPIC_SHARE);
            easyTrace.setSvar1("话题汇聚页");
            easyTrace.setSvar2(topicName);
            easyTrace.setSty("音频");

            // The initiator is built from the fragment's page key so the share is tied to this
            // page.
            Initiator initiator = Initiator.create(fragment.getPageKey());
            new CustomShareAction(shareCustomContent, easyTrace).share(fragment.getContext(), initiator);

        } else {
            ToastUtils.show(KGCommonApplication.getContext(), "该话题不可分享");
        }
    }


    /**
     * Moves both backdrop images up by the scroll distance and fades the copy title in linearly,
     * e.g. scrollY 60 with barHeight 120 gives alpha 0.5; scrolling past barHeight gives values
     * above 1.
     */
    public void onScroll(int scrollY, int barHeight) {
        blurBackgroundView.setTranslationY(-scrollY);
        headerImageView.setTranslationY(-scrollY);
        float alpha = 1.0f * scrollY / barHeight;
        topicTitleCopyView.setAlpha(alpha);
    }

    public void handleClick(View view) {
        int id = view.getId();
        if (id == R.id.z3) {
            if (fragment != null) {
                fragment.finish();
            }
        } else if (id == R.id.z8) {
            showMoreMenu(view);
        } else if (id == R.id.jak) {
            openTopicDetail(view);
        }
    }

    /**
     * Does nothing unless the entity has a detail URL, and stops when the network check fails.
     */
    private void openTopicDetail(View view) {
        if (topicEntity != null && !TextUtils.isEmpty(topicEntity.detail_url)) {
            if (!MusicStoreUtils.checkNetwork(view.getContext())) {
                return;
            }
            KugouWebUtils.openWebFragment("", topicEntity.detail_url,false);
        }
    }

    /**
     * Builds a fresh menu each time. The edit item is added only for an admin entity with an edit
     * URL; share and report are always added, in that order after edit.
     */
    private void showMoreMenu(final View anchor) {
        actionMenuWindow = new CommentTitleMenuWindow(anchor.getContext(),
                new TitleQuickActionWindow.TitleMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItem item) {
                        // The window is dismissed before handling, so it closes even when a
                        // network or login check below returns early.
                        actionMenuWindow.dismiss();
                        switch (item.getItemId()) {
                            case R.id.vn:
                                if (!MusicStoreUtils.checkNetwork(anchor.getContext())) {
                                    return;
                                }
                                Bundle data = new Bundle();
                                data.putInt("source", 1);
                                // The edit URL gets source=1 appended before the web page opens.
                                KugouWebUtils.openWebFragment("修改话题", QueryStringBuilder.buildUrl(topicEntity.edit_url, data),false);
                                break;
                            case R.id.vs:
                                if (!MusicStoreUtils.checkNetwork(anchor.getContext())) {
                                    return;
                                }
                                // The report item also requires a logged-in user before
                                // CommentUtils.openSearchWebPage is called with the topic name and
                                // "subject".
                                if (CommentLoginHelper.checkNeedLogin(anchor.getContext(), com.zaltatro.common.R.string.comment_login_before_reporting,
                                        "评论")) {
                                    // 是否是需要登陆
                                    return;
                                }
                                CommentUtils.openSearchWebPage(fragment, topicName, "subject");
                                break;
                            case R.id.vt:
                                if (!MusicStoreUtils.checkNetwork(anchor.getContext())) {
                                    return;
                                }
                                shareTopic();
                                break;
                        }
                    }
                });

        Menu menu = DisplayUtils.createMenu(KGApplication.getContext());

        if(topicEntity != null &&
                topicEntity.is_admin == 1 &&
                !TextUtils.isEmpty(topicEntity.edit_url)){
            menu.add(0,R.id.vn,0,"编辑话题").setIcon(R.drawable.exk);
        }
        menu.add(0,R.id.vt,0,"分享话题").setIcon(R.drawable.exm);
        menu.add(0,R.id.vs,0,"举报话题").setIcon(R.drawable.exl);

        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            actionMenuWindow.addActionItem(new ActionItem(item));
        }
        actionMenuWindow.showAlignRight(anchor);
    }

    /**
     * Needs a previous bind, since it reuses the stored entity and header container.
     */
    public void refresh() {
        bind(topicEntity,headerContainer);
    }

    @Override
    public void onClick(final View v) {
        // Click tracking failures are swallowed so they never stop the click from being handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {}
        class ClickHandler{
           void onClick(View v){
                handleClick(v);
            }
        }
        ClickHandler handler = new ClickHandler();
        handler.onClick(v);
    }



    /**
     * Receives the cover bitmap for the new skin path: the original goes to the cover view and a
     * blurred copy with radius 25 to the backdrop. Above API 16 BitmapBlurUtil is used, otherwise
     * BlurUtils. A null bitmap leaves both views unchanged.
     */
    private SimpleTarget blurTarget = new SimpleTarget() {
        public void setBlurredBitmap(Bitmap blurBitmap, GlideAnimation<? super Bitmap> animation) {
            if (blurBitmap != null) {
                // 原始图片
                coverImageView.setImageBitmap(blurBitmap);
                // 处理高斯模糊
                Bitmap bitmap;
                if (Build.VERSION.SDK_INT > 16) {
                    bitmap = BitmapBlurUtil.blur(KGApplication.getContext(), blurBitmap, 25,2);
                } else {
                    bitmap = BlurUtils.blur(KGApplication.getContext(), blurBitmap, 25);
                }
                blurBackgroundView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onResourceReady(Object resource, GlideAnimation animation) {
            // The target is declared raw, so the resource arrives as Object and is cast to the
            // Bitmap that asBitmap loads.
            setBlurredBitmap((Bitmap) resource, animation);
        }
    };
}
