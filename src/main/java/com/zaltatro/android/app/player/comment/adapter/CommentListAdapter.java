/*
 * Builds the rows of the player's full comment list on top of the shared comment adapter, reading
 * three sections in a fixed order: pinnedComments, then hotComments, then normalComments. getItem
 * and getItemViewType turn a flat list position into a section and an index. getView then picks a
 * binder by view type: full comment rows get avatar, content, replies and click handlers, while
 * story, dynamic-ad, footer, diversion-card and banner rows each have their own builder. Taps on
 * comment content go through handleJump first, and actionListener or actionListener2 only sees
 * taps that handleJump leaves unconsumed. release resets every cached diversion card and the
 * attention tracker that getView and bindAttention create lazily.
 */
package com.zaltatro.android.app.player.comment.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CmtMusicStory;
import com.zaltatro.android.app.common.comment.entity.CmtReplyEntity;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentTopLabelTagEntity;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.helper.SecondaryColorType;
import com.zaltatro.android.app.common.comment.widget.CmtReplyView;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.app.common.comment.widget.CommentSupportIcon;
import com.zaltatro.android.app.common.comment.widget.CommentSupportText;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewReplyLayout;
import com.zaltatro.android.app.common.comment.widget.ImageClickCallback;
import com.zaltatro.android.app.player.comment.CommentWebFragment;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.CommentUrlUtil;
import com.zaltatro.android.app.player.comment.data.CommentConfig;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.diversion.ExposureTracker;
import com.zaltatro.android.app.player.comment.diversion.CommentViewCallback;
import com.zaltatro.android.app.player.comment.diversion.DiversionCardDispatcher;
import com.zaltatro.android.app.player.comment.event.FooterClickEvent;
import com.zaltatro.android.app.player.comment.event.SpecialInfoClickEvent;
import com.zaltatro.android.app.player.comment.views.CmtDynamicAdsView;
import com.zaltatro.android.app.player.comment.views.CmtExcrlntLayout;
import com.zaltatro.android.app.player.comment.views.CmtExtReplyView;
import com.zaltatro.android.app.player.comment.views.CmtTriangleHead;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.denpant.widget.AvatorPendantLayout;
import com.zaltatro.android.denpant.widget.KGCircleAvatorImageView;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentHelper;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.tuhao.TuhaoHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.kpi.KpiStartupReporter;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class CommentListAdapter extends com.zaltatro.android.app.common.comment.CommentListAdapter {

    /**
     * Title text for the footer row (view type 10): createFooterView sets it on the title and
     * hides the container when it is empty.
     */
    public String headerText;
    /**
     * When non-empty, replaces the title of type-2 rows built by the superclass, and is posted
     * with FooterClickEvent when the footer container is tapped.
     */
    public String footerText;
    /**
     * Only read when the footer container is tapped, as the second value of FooterClickEvent.
     */
    public String footerHint;
    /** Set once headerText, footerText and footerHint hold the weighted list's labels of the last load. */
    public boolean weightLabelsReady;
    /** Whether the hot comments are unfolded in the list (the expand toggle's arrow points up). */
    protected boolean expanded;

    /**
     * Shared by all rows. bindAttention creates it on the first row that carries attention data,
     * and release frees it; it stays null if no row ever has attention data.
     */
    ExposureTracker attentionHelper;

    /**
     * Diversion card binders keyed per card, so a recycled view for the same card is rebound by
     * its existing dispatcher instead of building a new view. Created on first use in getView and
     * walked by release.
     */
    private HashMap<String, CommentViewCallback> adViewCache;

    /**
     * Comment ids whose special-info box has already been traced as exposed. It only grows for the
     * adapter's lifetime, so scrolling a row out and back never traces it twice.
     */
    private ArrayList<String> exposedKeys;

    /**
     * Receives the taps that handleJump does not consume, with a target code: 0 for the row or its
     * content, 2 for the reply preview box, or the index passed by onMoreReplyClick. Set through
     * setActionListener; while it is null those taps do nothing.
     */
    public ActionListener actionListener2 = null;
    protected CmtExcrlntLayout.CheckedChangeListener excellentListener = null;

    /**
     * Passes viewType 1 to handleJump, so promoted entries whose reply button has jumpstatus 1
     * still reach onContentClick.
     */
    protected View.OnClickListener itemClickListener3 = new View.OnClickListener() {
        // Only views tagged with a CommentEntity are handled; any other tag, including none, makes
        // the tap a no-op.
        public void handleClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof CommentEntity) {
                CommentEntity entity = (CommentEntity) tag;
                onItemClick(entity, view);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                // The tracking call is wrapped so that a failure in the click collector never
                // stops the real handler below; the same guard wraps every listener in this class.
                DataCollector.getInstance().onClick(view);
            } catch (Throwable e) {
            }
            handleClick(view);
        }
    };

    /**
     * Makes createBannerView record the accident check and the banner exposure once per adapter
     * rather than on every bind of the banner row.
     */
    protected boolean statsReported = false;

    /**
     * Receives taps on music story rows via bindStory; set through setItemListener, and while null
     * those taps do nothing.
     */
    private ItemClickListener itemListener = null;

    public CommentListAdapter(DelegateFragment fragment, ListView listView, CommentListCallback callback) {
        super(fragment, listView, callback);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final View view;
        Object entity;
        int type = getItemViewType(position);

        entity = getItem(position);

        if (type == 0) {
            final CommentEntity commentEntity = (CommentEntity) entity;

            // Recycled views are reused as they are, so each child below is rebound on every call;
            // any visibility or listener set on one path must also be reset on the other, or it
            // carries over to the next comment shown in this view.
            if (convertView == null) {
                convertView = inflateCommentView(viewGroup);
            }

            // Read before rebinding and passed to bindReplyContent as the row's current top
            // offset.
            int top = convertView.getTop();

            View divider = ViewHolderUtils.get(convertView, R.id.e70);
            divider.setContentDescription("个人空间");

            CommentUserNameTextView tv_user_name = (CommentUserNameTextView) ViewHolderUtils.get(convertView, R.id.e7k);
            TextView tv_vip_desc = (TextView) ViewHolderUtils.get(convertView, R.id.vj);
            TextView tv_list_master = (TextView) ViewHolderUtils.get(convertView, R.id.gzf);
            View vipTag = ViewHolderUtils.get(convertView, R.id.vz);
            KGCircleAvatorImageView iv_user_icon = (KGCircleAvatorImageView) ViewHolderUtils.get(convertView, R.id.vh);
            CommentUtils.setAvatarBorder(iv_user_icon);
            AvatorPendantLayout pendantLayout = (AvatorPendantLayout) ViewHolderUtils.get(convertView, R.id.gak);
            dispatchPendantEvent(pendantLayout);

            TuhaoHelper.bindCommentUserBadges(commentEntity, fragment, getAvatarPendantListener(), convertView);

            CommentSupportText support_count = (CommentSupportText) ViewHolderUtils.get(convertView, R.id.w0);
            CommentSupportIcon support_icon = (CommentSupportIcon) ViewHolderUtils.get(convertView, R.id.w1);
            CommentSupportIcon oppose_icon = (CommentSupportIcon) ViewHolderUtils.get(convertView, R.id.gz7);

            CmtReplyView cmtReplyView = (CmtReplyView) ViewHolderUtils.get(convertView, R.id.gyb);

            bindSpecialInfo(convertView, commentEntity.minfo, commentEntity.commentId);

            ExpandableTextViewReplyLayout text_content = (ExpandableTextViewReplyLayout) ViewHolderUtils.get(convertView, R.id.a_p);
            text_content.setCmtCommonUtils(mediaHelper);
            text_content.setReplyTargetColor(getPinnedId());
            // Expansion lives on the entity, not the view: state 1 is expanded and 2 collapsed, so
            // a recycled view shows each comment as the user last left it. onExpand and onCollapse
            // below keep the entity flag and the view state in step.
            text_content.setExpandState(commentEntity.isExpanded ? 1 : 2, commentEntity.isExpandedForceByNet);

            CommentAvatarLoader.loadAvatar(context, commentEntity.userId, commentEntity.userPic, iv_user_icon);

            // 显示头像挂饰
            pendantLayout.loadPendant(PendantUtils.getPendantSourceForUser(commentEntity.userId, PendantUtils.getCommentPendant(commentEntity))
                    , com.bumptech.glide.Glide.with(context));

            pendantLayout.setIsShowLabel(false);

            CommentUtils.setSpecialLabel(pendantLayout, commentEntity.getSpecialInfoEntity(),
                    DisplayUtil.dip2px(KGApplication.getContext(), 14.0f));

            CommentAvatarLoader.setUserName(commentEntity.userId, commentEntity.userName, tv_user_name);

            // The special-info description is set first so that bindVipDesc below receives it as
            // the current description text.
            if (commentEntity.getSpecialInfoEntity() != null) {
                tv_vip_desc.setText(commentEntity.getSpecialInfoEntity().getDesc());

            }

            CommentAvatarLoader.bindVipDesc(commentEntity, tv_vip_desc, tv_vip_desc.getText().toString(),
                    commentEntity.getUserVipInfo(false), "评论列表入口");

            // The list-master label shows only for comments that isPlaylistCreatorComment accepts
            // and is hidden otherwise, so a recycled row never keeps it.
            if (tv_list_master != null) {
                tv_list_master.setVisibility(isPlaylistCreatorComment(commentEntity) ? View.VISIBLE : View.GONE);
            }

            CommentAvatarLoader.setItemDescription(convertView, commentEntity.userName
                    + "-" + commentEntity.getSpecialInfoEntity().getDesc());

            // The inline reply button needs all three: the view exists in this layout,
            // isEntityEditable passes (the fixed module code and no valid MV info), and
            // CommentConfig enables it. In every other case the button and its divider line are
            // both hidden.
            if (cmtReplyView != null && isEntityEditable(commentEntity) && CommentConfig.isOjEnabled()) {
                cmtReplyView.setVisibility(View.VISIBLE);
                View cmtReplyLine = ViewHolderUtils.get(convertView, R.id.gya);
                cmtReplyLine.setVisibility(View.VISIBLE);
                cmtReplyView.setIsReplyView(true);

                cmtReplyView.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (actionListener != null) {
                            actionListener.onReplyClick(commentEntity);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable e) {
                        }
                        handleClick(v);
                    }
                });
            } else {
                PlayerUtils.setViewsVisible(false,
                        new View[]{cmtReplyView, ViewHolderUtils.get(convertView, R.id.gya)});
            }


            text_content.setPendantLifeCycleMgr(getAvatarPendantListener());

            // The last argument tells the content layout whether the reply button ended up
            // visible, so it has to be computed after the branch above has run.
            text_content.bindContent(commentEntity, true, true,
                    itemClickListener3, deleteClickListener, null, null, false, false, false,
                    cmtReplyView != null && cmtReplyView.getVisibility() == View.VISIBLE);

            // Rows without images clear the image area with nulls; otherwise a recycled view would
            // keep the previous comment's pictures.
            ArrayList<CommentContentEntity.ImagesBean> images = commentEntity.getCmtImageEntities();
            if (images != null && images.size() > 0) {
                text_content.setImages(images, new ImageClickCallback() {
                    @Override
                    public void onImageClick(ArrayList<CommentContentEntity.ImagesBean> imageList,
                                             int index) {
                        previewImages(imageList, index);
                    }
                });
            } else {
                text_content.setImages((ArrayList<CommentContentEntity.ImagesBean>) null, (ImageClickCallback) null);
            }

            bindOpposeIcon(commentEntity, oppose_icon);

            // Final copies captured by the listeners below. Every listener is recreated on each
            // bind, so it always refers to the entity currently shown in this view.
            final CommentEntity itemEntity = commentEntity;
            final int positionFinal = position;
            final View rootView = convertView;
            final ExpandableTextViewReplyLayout expandLayout = text_content;
            bindReplyContent(position, itemEntity, support_count, support_icon, expandLayout, true, top, true);

            expandLayout.setOnContentClickListener
                    (new CommentExpandableTextView.ContentClickListener() {
                        public void handleClick(View v) {
                            // handleJump with viewType 0 never falls through on the reply button's
                            // jumpstatus, so a promoted comment with a jump target always opens
                            // it; with no network handleJump returns true and the tap is silently
                            // swallowed.
                            if (handleJump(itemEntity, 0)) {
                                return;
                            }
                            if (actionListener2 != null) {
                                actionListener2.onActionClick(itemEntity, 0);
                            }
                        }

                        public void handleLongClick(View v) {
                            // Special modules get the anchored comment menu; other comments get
                            // the popup, whose last flag is true unless the comment's label is
                            // exactly "精华".
                            if (CommentUtils.isSpecialModule(itemEntity.moduleCode)) {
                                showCommentMenuAt(v, positionFinal, itemEntity);
                            } else {
                                showCommentPopup(rootView, positionFinal, itemEntity,
                                        false,
                                        isSpecialEntity(),
                                        TextUtils.isEmpty(itemEntity.labelName) || !itemEntity.labelName.equals("精华"));
                            }
                        }

                        @Override
                        public void onExpand() {
                            // The entity flag is set first so later rebinds restore the expanded
                            // state, then the view state, then bindListPosition re-anchors the row
                            // at its position.
                            itemEntity.isExpanded = true;
                            expandLayout.setState(1);
                            bindListPosition(rootView, positionFinal);
                            // Each expand is traced with the song type label derived from the
                            // fragment's "cmt_code_generator" argument.
                            BackgroundServiceUtil.trace(new StatisticsEvent(context,
                                    EasyTraceEvent.COMMENT_EXPAND).setSty(
                                    CommentStatUtil.getSongTypeLabel(fragment.getArguments().getString("cmt_code_generator"))));
                        }

                        @Override
                        public void onCollapse() {
                            itemEntity.isExpanded = false;
                            expandLayout.setState(2);
                            bindListPosition(rootView, positionFinal);
                        }

                        @Override
                        public void onSpanClick(CommentTextEvents.CommentSpanEvent event) {
                            if (handleJump(itemEntity, 2)) {
                                return;
                            }
                            // The page opens before the arguments check, so a missing bundle only
                            // skips the trace, never the navigation.
                            CommentUtils.openWebPage(fragment, event.getLink().toString());
                            if (fragment != null) {
                                Bundle bundle = fragment.getArguments();
                                if (bundle == null) {
                                    return;
                                }

                                EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.COMMENT_LINK_CLICK);
                                task.setSty(CommentStatUtil.getSongTypeLabel(fragment.getArguments().getString("cmt_code_generator")));
                                task.setSvar1("全部评论页");
                                task.setSn(bundle.getString("request_children_name"));
                                task.setSh(bundle.getString("request_hash"));
                                BackgroundServiceUtil.trace(task);
                            }
                        }

                        @Override
                        public void onTopicClick(View v, String topic) {
                            // Opening a topic needs a comment id; without one the user gets the
                            // prohibited-action toast instead.
                            if (itemEntity != null && !TextUtils.isEmpty(itemEntity.commentId)) {
                                NavigationUtils.startTopicMainFragment(fragment, "全部评论页进入", topic,
                                        fragment.getArguments().getString("request_children_name"),
                                        fragment.getArguments().getString("request_hash"),
                                        fragment.getArguments().getString("request_children_id"),
                                        fragment.getArguments().getString("cmt_code_generator"),
                                        fragment.getArguments().getString("special_cover"), itemEntity.mixid);
                            } else {
                                // The toast uses the application context, so it shows even if the
                                // fragment is being torn down.
                                ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.kg_song_comment_prohibited_action);
                            }
                        }

                        @Override
                        public void onContentLongClick(View v) {
                            try {
                                DataCollector.getInstance().onLongClick(v);
                            } catch (Throwable e) {
                            }
                            handleLongClick(v);
                        }

                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().onClick(v);
                            } catch (Throwable e) {
                            }
                            handleClick(v);
                        }
                    }
            );

            // Long-press on the whole row first tells actionListener to intercept, then opens the
            // same menu or popup choice as the content long-press, anchored on the row. Returning
            // true consumes the gesture so no click follows it.
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean handleLongClick(View v) {
                    if (actionListener != null) {
                        actionListener.onInterceptClick();
                    }
                    if (CommentUtils.isSpecialModule(commentEntity.moduleCode)) {
                        showCommentMenuAt(v, position, commentEntity);
                    } else {
                        showCommentPopup(v, position, commentEntity,
                                false,
                                isSpecialEntity(),
                                TextUtils.isEmpty(commentEntity.labelName) || !commentEntity.labelName.equals("精华"));
                    }
                    return true;
                }

                @Override
                public boolean onLongClick(View v) {
                    try {
                        DataCollector.getInstance().onLongClick(v);
                    } catch (Throwable e) {
                    }
                    return handleLongClick(v);
                }
            });

            // A tap anywhere else on the row behaves like a tap on the content: jump first,
            // otherwise actionListener2 with target code 0.
            rootView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (handleJump(commentEntity, 0)) {
                        return;
                    }
                    if (actionListener2 != null) {
                        actionListener2.onActionClick(commentEntity, 0);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

            View lBody_info = rootView.findViewById(R.id.fmc);
            bindItemClick(lBody_info, this.actionListener, commentEntity);
            // The string resource is passed to bindUserInfo as its fallback label for the user
            // block.
            bindUserInfo(rootView, itemEntity, divider, tv_user_name, tv_vip_desc, vipTag, this.context.getString(R.string.k3));


            CmtExtReplyView replyView = (CmtExtReplyView) ViewHolderUtils.get(rootView, R.id.p5);
            // The reply preview and its triangle header are shown and hidden together; a comment
            // with a null or empty reply list hides both.
            if (replyView != null) {
                CmtTriangleHead triHead = (CmtTriangleHead) ViewHolderUtils.get(rootView, R.id.a1w);
                ArrayList<CmtReplyEntity> cmtRelies = commentEntity.getReplyList();
                if (cmtRelies == null || cmtRelies.size() < 1) {
                    replyView.setVisibility(View.GONE);
                    if (triHead != null) {
                        triHead.setVisibility(View.GONE);
                    }
                } else {
                    // reset runs before the new data is set so nothing from the comment previously
                    // shown in this recycled view remains.
                    replyView.reset();
                    replyView.setReplyData(cmtRelies);
                    replyView.setAllDataEntryData(commentEntity.allDataEntry);
                    replyView.setVisibility(View.VISIBLE);

                    if (triHead != null) {
                        triHead.setVisibility(View.VISIBLE);
                    }
                    // A tap on the reply box still tries handleJump first; only unconsumed taps
                    // reach actionListener2, with target code 2.
                    replyView.setOnClickListener(new View.OnClickListener() {
                        public void handleClick(View v) {
                            if (handleJump(commentEntity, 0)) {
                                return;
                            }
                            if (actionListener2 != null) {
                                actionListener2.onActionClick(commentEntity, 2);
                            }
                        }

                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().onClick(v);
                            } catch (Throwable e) {
                            }
                            handleClick(v);
                        }
                    });
                    // Taps on a user inside the reply preview open that user's center with their
                    // id, nickname, picture and both membership types, plus a source derived from
                    // the parent comment's module code; more-reply taps pass their index to
                    // actionListener2.
                    replyView.setOnClickListener(new CmtExtReplyView.ReplyClickListener() {

                        @Override
                        public void onUserClick(CmtReplyEntity goUserInfo) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("guest_user_id", goUserInfo.getUserId());
                            bundle.putString("guest_nick_name", goUserInfo.getNickName());
                            bundle.putInt("source", CommentUtils.getSourceByModule(commentEntity.moduleCode));
                            bundle.putString("guest_pic", goUserInfo.getUserPic());
                            bundle.putInt("key_svip_type", goUserInfo.getSvipType());
                            bundle.putInt("key_smp_type", goUserInfo.getSmpType());
                            NavigationUtils.openUserCenter(
                                    (AbsFrameworkFragment) fragment, bundle);
                            // The trace needs the module code argument; when it is missing only
                            // the navigation happens.
                            if (fragment.getArguments().getString("cmt_code_generator") == null) {
                                return;
                            }

                            EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.COMMENT_REPLY_USER_CLICK);
                            task.setSvar1("全部评论页");
                            task.setSty(CommentStatUtil.getSongTypeLabel(fragment.getArguments().getString("cmt_code_generator")));
                            BackgroundServiceUtil.trace(task);
                        }

                        @Override
                        public void onMoreReplyClick(int index) {
                            if (handleJump(commentEntity, 0)) {
                                return;
                            }
                            if (actionListener2 != null) {
                                actionListener2.onActionClick(commentEntity, index);
                            }
                        }

                    });
                }
            }
            // The steps below only decorate the row further: tags, divider, reply button, activity
            // image, entity view, KTV box, playlist insert and MV button.
            CommentUtils.bindSpecialTags(commentEntity, convertView, tv_user_name);
            CommentUtils.updateDividerVisibility(type, position, convertView, this);
            bindReplyButton(commentEntity, convertView, position);
            CommentUtils.loadMostActiveImage(commentEntity, convertView);
            bindEntityView(commentEntity, convertView);

            bindKtvOpusBox(true, commentEntity, convertView);

            bindInsertPlaylist(commentEntity, text_content);

            bindMvButton(rootView, position, viewGroup, commentEntity);

            // Rows right above a dynamic ad hide the line but keep its space. Otherwise the line
            // is GONE only when filterText is the fixed module code, hot comments exist and
            // position equals hotComments.size(); with 3 hot comments that is position 3, and
            // every other row keeps an INVISIBLE line.
            View sep_line = rootView.findViewById(com.zaltatro.common.R.id.line);
            if (sep_line != null) {
                if (commentEntity.aboveDynamicAd) {
                    sep_line.setVisibility(View.INVISIBLE);
                } else {
                    sep_line.setVisibility(TextUtils.isEmpty(this.filterText) || !"fc4be23b4e972707f36b8a828a93ba8a".equals(this.filterText) || hotComments == null
                            || hotComments.size() <= 0 || position != hotComments.size() ? View.INVISIBLE : View.GONE);
                }
            }
            // The content text switches to the secondary color only when the VIP description is
            // both non-empty and visible.
            boolean isVip_desc_visible = !TextUtils.isEmpty(tv_vip_desc.getText())
                    && tv_vip_desc.getVisibility() == View.VISIBLE;

            SecondaryColorType.apply(isVip_desc_visible, text_content.getTvContent());

            // Always called, even for rows without attention data, so that bindAttention can hide
            // a panel left on a recycled view.
            CommentListAdapter.this.bindAttention(commentEntity, convertView);

            view = convertView;
        } else if (type == 4) {
            if (convertView == null) {
                // The story layout comes from getLayoutRes so a subclass can swap it without
                // touching this dispatch.
                convertView = LayoutInflater.from(this.context).inflate(getLayoutRes(), null);
            }
            bindStory(convertView, (CommentEntity) entity);
            view = convertView;
        } else if (type == 5) {
            view = createAdView(convertView, (CommentEntity) entity);

        } else if (type == 10) {
            view = createFooterView(convertView);
        } else if (type == 11 || type == 12
                || type == 13 || type == 22 || type == 24) {

            // Diversion keys: type 11 uses the first quora question's id, type 24 the hash of the
            // attention comment list, any other type the entity's own hashCode. The cached
            // dispatcher is reused only when the list also hands back a recycled view; otherwise a
            // new dispatcher builds its own view, replaces the cache entry, and the recycled view
            // is dropped.
            if (adViewCache == null) {
                adViewCache = new HashMap<>();
            }
            String key;
            if (type == 11) {
                key = ((CommentEntity) entity).getMidDiversionDataBean().quora.question_list.get(0).getId();
            } else if (type == 24) {
                key = String.valueOf(((CommentEntity) entity).getMidDiversionDataBean().attention.getCmts().hashCode());
            } else {
                key = String.valueOf(entity.hashCode());
            }
            if (DebugLog.DEBUG) {
                DebugLog.d("yybCmt", "getView: key=" + key);
            }
            CommentViewCallback cardDispatcherCall = adViewCache.get(key);
            if (cardDispatcherCall != null && convertView != null) {
                cardDispatcherCall.bindItem(convertView, (CommentEntity) entity);
            } else {
                CommentEntity diversionEntity = (CommentEntity) entity;
                DiversionCardDispatcher cardDispatcher = new DiversionCardDispatcher(fragment,
                        diversionEntity.getMidDiversionDataBean().adtype);
                convertView = cardDispatcher.getItemView();
                cardDispatcher.bindItem(convertView, diversionEntity);
                adViewCache.put(key, cardDispatcher);
            }
            view = convertView;
        } else if (type == 14) {
            view = createBannerView(convertView, (CommentEntity) entity);
        } else {
            // The superclass builds these rows; this branch only sets the title and the tags.
            // String.valueOf turns a null item into the text "null".
            view = super.getView(position, convertView, viewGroup);

            TextView tv_comment_title = (TextView) ViewHolderUtils.get(view, R.id.dxl);
            if (type == 2) {
                if (!TextUtils.isEmpty(this.footerText)) {
                    tv_comment_title.setText(footerText);
                } else {
                    entity = this.getItemByPosition(position);
                    tv_comment_title.setText(String.valueOf(entity));
                }
            } else if (type == 3) {
                entity = this.getItemByPosition(position);
                tv_comment_title.setText(String.valueOf(entity));
            }
            // Rows are tagged with the comment id, user id and, only when hash is set, hash and
            // song id, under fixed tag keys. Any exception from tagging is dropped so it never
            // breaks the row.
            if (entity != null && entity instanceof CommentEntity) {
                try {
                    view.setTag(1879048191, ((CommentEntity) entity).commentId);
                    view.setTag(1879048189, ((CommentEntity) entity).userId);
                    if (((CommentEntity) entity).hash != null) {
                        view.setTag(1879048187, ((CommentEntity) entity).hash);
                        view.setTag(1879048188, ((CommentEntity) entity).mixid);
                    }
                } catch (Exception e) {

                }
                try {
                    // Comment ids longer than 10 characters are reported with content, update
                    // time, user id and song id; exceptions, including a null id, are dropped.
                    if (((CommentEntity) entity).commentId.length() > 10) {
                        CommentEntity infoEntity = (CommentEntity) entity;
                        String commentInfo = infoEntity.commentId + "content:" + infoEntity.getContentStr()
                                + " updateTime:" + infoEntity.getUpdateTime() + " userId:" + infoEntity.userId
                                + "songid:" + infoEntity.mixid;
                        KpiStartupReporter.getInstance().reportErrorComment(commentInfo);
                    }
                } catch (Exception e) {

                }
            }
            // Returning here keeps these rows out of the shared tagging below, which they already
            // received in this branch.
            bindExpandToggle(view, position, type);
            return view;
        }
        // Shared tagging for the rows built above, with the same keys and the same rule for hash
        // and song id.
        if (entity != null && entity instanceof CommentEntity) {
            try {
                view.setTag(1879048191, ((CommentEntity) entity).commentId);
                view.setTag(1879048189, ((CommentEntity) entity).userId);
                if (((CommentEntity) entity).hash != null) {
                    view.setTag(1879048187, ((CommentEntity) entity).hash);
                    view.setTag(1879048188, ((CommentEntity) entity).mixid);
                }
            } catch (Exception e) {

            }
            try {
                // Ids of 10 or more characters are reported; in debug mode every comment is
                // reported as well, so a long id is sent twice in a debug build.
                if (((CommentEntity) entity).commentId.length() >= 10) {
                    CommentEntity infoEntity = (CommentEntity) entity;
                    String commentInfo = infoEntity.commentId + "content:" + infoEntity.getContentStr()
                            + " updateTime:" + infoEntity.getUpdateTime() + " userId:" + infoEntity.userId
                            + "songid:" + infoEntity.mixid;
                    KpiStartupReporter.getInstance().reportErrorComment(commentInfo);
                }
                if (DebugLog.isDebugMode()) {
                    CommentEntity infoEntity = (CommentEntity) entity;
                    String commentInfo = infoEntity.commentId + "content:" + infoEntity.getContentStr()
                            + " updateTime:" + infoEntity.getUpdateTime() + " userId:" + infoEntity.userId
                            + "songid:" + infoEntity.mixid;
                    KpiStartupReporter.getInstance().reportErrorComment(commentInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null row is reported with its view type as the detail and still returned to the list.
        if (view == null) {
            ExceptionReporter.getInstance().report(11774056, type);
        }
        return view;
    }

    /**
     * Only type-2 rows under the fixed module code get the arrow: up when expanded, down
     * otherwise, with the number icon hidden and row taps routed to onItemAction. Every other row
     * hides both the arrow and the number icon.
     */
    protected void bindExpandToggle(View convertView, final int position, final int type) {
        if (convertView == null) {
            return;
        }

        ImageView arrow = (ImageView) ViewHolderUtils.get(convertView, R.id.i6_);
        View numIcon = ViewHolderUtils.get(convertView, R.id.fkd);

        if ("fc4be23b4e972707f36b8a828a93ba8a".equalsIgnoreCase(this.filterText) && 2 == type) {
            PlayerUtils.setViewsVisible(true, new View[]{arrow});
            if (arrow != null) {
                arrow.setImageResource(expanded ? com.zaltatro.common.R.drawable.kg_downloadm_group_arrow_up
                        : com.zaltatro.common.R.drawable.kg_downloadm_group_arrow_down);
            }

            PlayerUtils.setViewsVisible(false, new View[]{numIcon});

            convertView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    onItemAction(position, v, type);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });
            return;
        }
        PlayerUtils.setViewsVisible(false, new View[]{arrow, numIcon});
    }

    /** Shows the list again after its rows changed. */
    public void refreshAll() {
        notifyDataChanged();
    }

    /** A tap on a comment row: a jump row opens its target, any other row reaches onContentClick. */
    protected void onItemClick(CommentEntity entity, View view) {
        if (handleJump(entity, 1)) {
            return;
        }
        if (actionListener != null) {
            actionListener.onContentClick(entity);
        }
    }

    /**
     * Hook for taps on the expand toggle row; empty here, so the toggle does nothing unless a
     * subclass overrides it.
     */
    protected void onItemAction(int position, View v, int type) {

    }

    @Override
    public void onViewRemoved(View view) {
    }

    /**
     * Shows the special-info box only when the comment carries minfo, otherwise hides the whole
     * block. A tap posts SpecialInfoClickEvent with minfo and the comment id to EventBus
     * subscribers.
     */
    private void bindSpecialInfo(View parent, final CommentEntity.MInfo minfo, final String key) {
        View info_layout = ViewHolderUtils.get(parent, R.id.gwp);
        View box = ViewHolderUtils.get(parent, R.id.gwq);
        if (info_layout != null && box != null) {
            if (minfo != null) {
                TextView tv_desc = (TextView) ViewHolderUtils.get(parent, R.id.gwr);
                CommentUtils.styleLikeButton(box, tv_desc);
                tv_desc.setText(minfo.desc);

                info_layout.setVisibility(View.VISIBLE);
                box.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        EventBus.getDefault().post(new SpecialInfoClickEvent(minfo, key));
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable e) {
                        }
                        handleClick(v);
                    }
                });
                // Created on the first comment that has special info.
                if (exposedKeys == null) {
                    exposedKeys = new ArrayList<>();
                }
                // 每个key只上报一次曝光
                if (!exposedKeys.contains(key)) {
                    exposedKeys.add(key);
                    StatisticsReporter.trace(new StatisticsEvent(KGApplication.getContext(),
                            EasyTraceKeys.SPECIAL_INFO_EXPOSE).setSvar1(minfo.desc)
                            .setSvar2(key));
                }
            } else {
                info_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 处理跳转
     *
     * @return true 表示点击已被跳转消费
     */
    private boolean handleJump(final CommentEntity entity, final int viewType) {
        if (!MusicStoreUtils.isNetworkReady(fragment.getContext())) {
            return true;
        }
        if (entity.mGeneralize != null) {
            // Only the onItemClick path (viewType 1) lets a promoted comment whose reply button
            // has jumpstatus 1 fall through to the caller.
            if (viewType == 1 &&
                    entity.mGeneralize.replybutton != null &&
                    entity.mGeneralize.replybutton.jumpstatus == 1) {
                return false;
            }
            // An h5 promotion opens the web fragment without title menu or playing bar, with the
            // page URL and the entity's own module code. An empty URL falls through to the link
            // check below.
            if ("h5".equalsIgnoreCase(entity.mGeneralize.jumptype)) {
                String url = entity.mGeneralize.jumpurl;
                if (!TextUtils.isEmpty(url)) {
                    final Bundle webDelegateBundle = new Bundle();
                    webDelegateBundle.putBoolean("felxo_fragment_has_title_menu", false);
                    webDelegateBundle.putBoolean("felxo_fragment_has_playing_bar", false);
                    webDelegateBundle.putString("web_url", url);
                    webDelegateBundle.putString(
                            "cmt_code_generator", entity.moduleCode);
                    fragment.startFragment(CommentWebFragment.class, webDelegateBundle);
                    return true;
                }
            } else if ("client".equalsIgnoreCase(entity.mGeneralize.jumptype)) {
                // A client promotion counts as consumed only when jumpclient has non-empty "cmd"
                // and "jsonStr" values; otherwise the tap falls through to the link check.
                if (entity.mGeneralize.jumpclient != null && !TextUtils.isEmpty(entity.mGeneralize.jumpclient.optString("cmd")) && !TextUtils.isEmpty(entity.mGeneralize.jumpclient.optString("jsonStr"))) {
                    Bundle args = new Bundle();
                    args.putBoolean("flag_new_instance", true);
                    args.putString("entryName", "推广型评论");
                    String url = "mixesurl://start.weixin" + "?" + entity.mGeneralize.jumpclient.toString();

                    return true;
                }
            }
        }
        // A plain link opens the same web fragment but with the fragment's module code, then
        // traces the original-post click with the link, comment id, hash and module code.
        if (!TextUtils.isEmpty(entity.link)) {
            final Bundle webDelegateBundle = new Bundle();
            webDelegateBundle.putBoolean("felxo_fragment_has_title_menu", false);
            webDelegateBundle.putBoolean("felxo_fragment_has_playing_bar", false);
            webDelegateBundle.putString("web_url", entity.link);
            webDelegateBundle.putString(
                    "cmt_code_generator", fragment.getArguments().getString("cmt_code_generator"));
            fragment.startFragment(CommentWebFragment.class, webDelegateBundle);
            BackgroundServiceUtil.trace(new EasyTraceTask(
                    KGApplication.getContext(),
                    EasyTraceEvent.COMMENT_ORIGINAL_POST_CLICK)
                    .setSource("评论原贴")
                    .setLink(entity.link)
                    .setSvar1(entity.commentId)
                    .setSvar2(entity.hash)
                    .setIvar1(fragment.getArguments().getString("cmt_code_generator")));
            return true;
        }
        return false;
    }

    @Override
    public View inflateCommentView(ViewGroup group) {
        // Inflated against the list without attaching, so the row gets the list's layout params
        // while the list adds it itself.
        return LayoutInflater.from(context).inflate(R.layout.bab, group, false);
    }

    @Override
    public int getCount() {
        // Sums every group in allGroups; null or empty groups add nothing.
        int size = 0;
        for (ArrayList<CommentEntity> one : allGroups) {
            if (one != null && !one.isEmpty()) {
                size += one.size();
            }
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Walks the sections in list order. Within each, a music story gives 4, a non-empty
        // dynamic ad list gives 5, anything else 0; the story check runs first, so an entity with
        // both is type 4. Positions past all sections also return 0.
        int offset = sectionSize(pinnedComments);
        if (position < offset) {
            CommentEntity entity = pinnedComments.get(position);
            if (entity.getMusicStory() != null) {
                return 4;
            }
            if (entity.getDynamicAdvertizement() != null && !entity.getDynamicAdvertizement().isEmpty()) {
                return 5;
            }
            return 0;
        }
        if (CollectionUtils.isNotEmpty(hotComments)) {
            offset += hotComments.size();
            if (position < offset) {
                CommentEntity entity = hotComments.get(position - sectionSize(pinnedComments));

                if (entity.getMusicStory() != null) {
                    return 4;
                }
                if (entity.getDynamicAdvertizement() != null && !entity.getDynamicAdvertizement().isEmpty()) {
                    return 5;
                }
                return 0;
            }
        }
        if (CollectionUtils.isNotEmpty(normalComments)) {
            offset += normalComments.size();
            if (position < offset) {
                // Normal comments come after pinned and hot comments, so the index is shifted back
                // by both counts. For example, with no pinned and 3 hot comments, position 5 reads
                // normal index 2.
                CommentEntity entity = normalComments.get(position - sectionSize(pinnedComments) - sectionSize(hotComments));
                if (entity.getMusicStory() != null) {
                    return 4;
                }
                if (entity.getDynamicAdvertizement() != null &&
                        !entity.getDynamicAdvertizement().isEmpty()) {
                    return 5;
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * 按照pinnedComments,hotComments,normalComments顺序取item
     */
    @Override
    public Object getItem(int position) {
        // With 2 pinned and 3 hot comments, position 1 reads pinned[1], position 4 reads hot[2]
        // and position 6 reads normal[1].
        int pinnedSize = sectionSize(pinnedComments);
        int hotSize = sectionSize(hotComments);
        if (position < pinnedSize) {
            return pinnedComments.get(position);
        } else if (position < pinnedSize + hotSize) {
            return hotComments.get(position - pinnedSize);
        } else {
            return normalComments.get(position - pinnedSize - hotSize);
        }
    }

    @Override
    protected int sectionSize(List<CommentEntity> list) {
        // Null and empty both count as 0, so callers can add section sizes without null checks.
        return list == null || list.isEmpty() ? 0 : list.size();
    }

    @Override
    public String getHeaderTitle() {
        // Requires the owning fragment to be a CommentsListFragment; any other fragment throws
        // ClassCastException here.
        CommentTopLabelTagEntity tagEntity = ((CommentsListFragment) fragment).getTopLabelTag();
        if (tagEntity != null && !TextUtils.isEmpty(tagEntity.name)) {
            // "default" and "全部" share the all-comments format, "精华" uses the excellent format,
            // and any other tag name is prefixed to the tag format; all are filled with
            // totalCount. No tag or an empty name gives null.
            switch (tagEntity.name) {
                case "default":
                case "全部":
                    return String.format(context.getString(com.zaltatro.common.R.string.kg_song_comment_type_all_string),
                            String.valueOf(totalCount));
                case "精华":
                    return String.format(context.getString(com.zaltatro.common.R.string.kg_song_comment_type_excellent_string),
                            String.valueOf(totalCount));
                default:
                    return tagEntity.name
                            + String.format(context.getString(com.zaltatro.common.R.string.kg_song_comment_type_tag_string),
                            String.valueOf(totalCount));
            }
        }
        return null;
    }

    @Override
    protected boolean isSpecialEntity() {
        // True only when filterText equals the fixed module code; a null filterText gives false.
        return filterText != null && "fc4be23b4e972707f36b8a828a93ba8a".equals(filterText);
    }

    @Override
    protected boolean isEntityEditable(CommentEntity entity) {
        // A comment is editable only when its module code is the fixed one and it has no valid MV
        // info; a null entity gives false.
        return entity != null
                && "fc4be23b4e972707f36b8a828a93ba8a".equals(entity.moduleCode)
                && (entity.cmtMVInfo == null || !entity.cmtMVInfo.isValid());
    }

    @Override
    protected boolean canShowReplyAction(CommentEntity commentEntity, int position) {
        // The reply action shows for exactly the comments isEntityEditable accepts.
        return isEntityEditable(commentEntity);
    }

    @Override
    protected void onReplyButtonClick(CommentEntity commentEntity, View v, int position) {
        // Traces the reply-button tap with the comment's expose data and the count of visible
        // comments at this position, then opens the same anchored menu as a long-press on a
        // special module.
        StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.REPLY_BUTTON_CLICK)
                .setSvar1("全部评论页")
                .setSvar2(commentEntity.buildItemExposeFormatedData(true, CommentUtils.countVisibleComments(position, this)))
                .setSty(CommentStatUtil.getSongTypeLabel(commentEntity.moduleCode)));
        showCommentMenuAt(v, position, commentEntity);
    }

    public void setActionListener(ActionListener actionListener2) {
        this.actionListener2 = actionListener2;
    }

    @Override
    public boolean isSelectableType(int type) {
        // Under the fixed module filter no row type is selectable; otherwise only types 1, 2 and 3
        // are.
        if (!TextUtils.isEmpty(filterText) && "fc4be23b4e972707f36b8a828a93ba8a".equals(filterText)) {
            return false;
        }
        return type == 1
                || type == 3
                || type == 2;
    }

    /**
     * The second argument is a target code rather than a list position: 0, 2 or a reply index, as
     * set by the listeners in getView.
     */
    public interface ActionListener {
        void onActionClick(CommentEntity entity, int position);
    }

    /**
     * Builds the type-14 banner row. The view is inflated and measured once, then the image, row
     * tap and shadow tap are rebound on every call.
     */
    protected View createBannerView(View convertView, final CommentEntity entity) {

        // The first bind records the accident check and traces the banner exposure; statsReported
        // keeps later binds from repeating it.
        if (!statsReported) {
            statsReported = true;
            CommentUtils.recordAccidentCheck();

            StatisticsReporter.traceKey(EasyTraceKeys.ACCIDENT_BANNER_EXPOSE);
        }

        BannerHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.g6, null);
            holder = new BannerHolder();
            holder.textView = (StateTextView) convertView.findViewById(R.id.f7c);
            holder.textView.setCurNormalColor(CommentSkinColors.getSkinColorWithAlpha(
                    SkinColorType.PRIMARY_TEXT, 153));
            holder.textView.setCurPressedColor(CommentSkinColors.getSkinColorWithAlpha(
                    SkinColorType.PRIMARY_TEXT, 153));
            holder.picView = (ImageView) convertView.findViewById(R.id.f7e);
            holder.shadowView = (ImageView) convertView.findViewById(R.id.f7d);

            // Initial size before the image arrives: width is screen width minus 58dp, height is
            // width divided by 2.694051; on a 1080px screen at density 3 that gives 906 by 336.
            holder.bannerWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(58.0f);
            holder.bannerHeight = (int) (holder.bannerWidth / 2.694051f);
            ViewUtils.setViewSize(holder.picView, holder.bannerWidth, holder.bannerHeight);

            convertView.setTag(holder);
        } else {
            holder = (BannerHolder) convertView.getTag();
        }
        final BannerHolder bannerHolder = holder;

        // When the bitmap arrives it is resized to the same width with the image's own aspect
        // ratio; a 750 by 300 image (ratio 2.5) at width 906 becomes 906 by 362.
        com.bumptech.glide.Glide.with(context).load("http://images.example/commendpic/20200106/20200106173127247713.png").asBitmap()
                .placeholder(R.drawable.e7d).error(R.drawable.e7d)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.zaltatro.glide.CornerTransformation(context,
                        DisplayUtils.dp2px(6.0f), DisplayUtils.dp2px(6.0f))})
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap res, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
                        if (res != null) {
                            float imgRatio = res.getWidth() * 1.0f / res.getHeight();
                            int w = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(58.0f);
                            int h = (int) (w / imgRatio);
                            Bitmap bitmap = BitmapUtil.scale(res, w, h);
                            ViewUtils.setViewSize(bannerHolder.picView, w, h);
                            bannerHolder.picView.setImageBitmap(bitmap);
                        }
                    }
                });

        // Row tap: no network does nothing, then the click is traced; without a valid user the
        // login page opens instead, otherwise the entry URL gets the hash, child id, child name
        // and module code and is opened with source 3.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (!MusicStoreUtils.isNetworkReady(fragment.getActivity())) {
                    return;
                }
                StatisticsReporter.traceKey(EasyTraceKeys.ACCIDENT_BANNER_CLICK);
                if (!UserPrefs.hasValidUser()) {
                    KGSystemUtil.startLoginFragment(fragment.getActivity(), "login_from_by_accident_by_comment_list", "偶遇");
                    return;
                }
                String url = MeetByAccidentHelper.getEntryUrl(false);
                url = CommentUrlUtil.appendParams(url, fragment.getArguments().getString("request_hash")
                        , fragment.getArguments().getString("request_children_id")
                        , fragment.getArguments().getString("request_children_name")
                        , fragment.getArguments().getString("cmt_code_generator"));

                MeetByAccidentHelper.open(fragment, url, 3);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        // A tap on the shadow image goes to onNewCommentClick, which does nothing here unless a
        // subclass overrides it.
        holder.shadowView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                onNewCommentClick(entity);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        return convertView;
    }

    protected void onNewCommentClick(CommentEntity entity) {

    }

    /**
     * Type-5 rows: getItemViewType only returns 5 for entities with a non-empty ad list, so
     * getList is read without a null check. The holder is created once per inflated view.
     */
    protected View createAdView(View convertView, final CommentEntity entity) {
        final AdsHolder adsHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.g7, null);
            adsHolder = new AdsHolder();
            adsHolder.adsView = (CmtDynamicAdsView) convertView.findViewById(R.id.f7f);
            convertView.setTag(adsHolder);
        } else {
            adsHolder = (AdsHolder) convertView.getTag();
        }
        adsHolder.adsView.setBiFo("全部评论页");
        adsHolder.adsView.setAds(entity.getDynamicAdvertizement().getList());
        return convertView;
    }

    /**
     * The container's listener is attached only when the view is inflated; it reads footerText and
     * footerHint at tap time, so it still posts the current values after a rebind.
     */
    private View createFooterView(View convertView) {
        final FooterHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.a_6, null);
            holder = new FooterHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.gwt);
            holder.container = (LinearLayout) convertView.findViewById(R.id.gws);
            CommentUtils.styleLikeButton(holder.container, holder.titleView);
            holder.container.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    StatisticsReporter.traceKey(EasyTraceKeys.FOOTER_CLICK);
                    EventBus.getDefault().post(new FooterClickEvent(
                            footerText, footerHint
                    ));
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (FooterHolder) convertView.getTag();
        }
        // The container is visible only while headerText is non-empty, and the title is set on
        // every bind.
        PlayerUtils.setViewsVisible(!TextUtils.isEmpty(headerText), new View[]{holder.container});
        holder.titleView.setText(headerText);
        return convertView;
    }

    /**
     * Views of the banner row, found once at inflation; bannerWidth and bannerHeight hold the
     * initial size computed there.
     */
    static class BannerHolder {

        ImageView picView;
        int bannerWidth;
        int bannerHeight;
        StateTextView textView;
        ImageView shadowView;
    }

    /**
     * Views of the footer row, found once at inflation.
     */
    static class FooterHolder {
        LinearLayout container;
        TextView titleView;
    }

    /**
     * The dynamic ads view of a type-5 row, found once at inflation.
     */
    static class AdsHolder {
        CmtDynamicAdsView adsView;
    }

    /**
     * Fills a type-4 row from the comment's music story; a null entity or a missing story hides
     * the whole row and leaves it without a new listener.
     */
    protected void bindStory(View convertView, final CommentEntity entity) {
        if (entity == null) {
            convertView.setVisibility(View.GONE);
            return;
        }
        final CmtMusicStory cmtMusicStory = entity.getMusicStory();
        if (cmtMusicStory == null) {
            convertView.setVisibility(View.GONE);
            return;
        }
        KGCircularImageViewWithLabel imageView = (KGCircularImageViewWithLabel) convertView.findViewById(R.id.mjz);
        com.bumptech.glide.Glide.with(fragment).load(cmtMusicStory.getCoverUrl()).placeholder(R.drawable.dzn).into(imageView);
        imageView.setIsShowLabel(false);
        imageView.setRingWidth(DisplayUtil.dip2px(KGApplication.getContext(), 2.0f));
        TextView musicStoryTagView = (TextView) convertView.findViewById(R.id.fwj);
        TextView musicStoryTitleView = (TextView) convertView.findViewById(R.id.fli);
        TextView musicStoryDescView = (TextView) convertView.findViewById(R.id.mk0);
        ImageView musicLabelView = (ImageView) convertView.findViewById(R.id.ayf);

        musicStoryTagView.setText(cmtMusicStory.getTag());
        musicStoryTitleView.setText(cmtMusicStory.getTitle());
        musicStoryDescView.setText(cmtMusicStory.getDesc());
        String labelIconUrl = cmtMusicStory.getLabelIconUrl();
        // Without a label icon URL the label view is hidden, so a recycled row never shows the
        // previous story's icon.
        if (TextUtils.isEmpty(labelIconUrl)) {
            musicLabelView.setVisibility(View.GONE);
        } else {
            musicLabelView.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(fragment).load(labelIconUrl).placeholder(R.drawable.dfs).into(musicLabelView);
        }

        // A tap goes to itemListener with the row's entity; without a listener the tap does
        // nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(entity);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(CommentEntity entity);
    }

    /**
     * Returns the adapter so the call can be chained.
     */
    public CommentListAdapter setItemListener(ItemClickListener listener) {
        this.itemListener = listener;
        return this;
    }

    @Override
    public void bindEntityView(CommentEntity commentEntity, View convertView) {
        super.bindEntityView(commentEntity, convertView);
        // Runs after the superclass binding so the follow view reflects the entity's current
        // follow state.
        CommentUtils.updateFollowView(commentEntity, convertView);
    }

    @Override
    public int getViewTypeCount() {
        // The list sizes its recycler pool by this count.
        return 6;
    }

    protected int getLayoutRes() {
        // Layout of the music story row; subclasses can override it.
        return R.layout.cpc;
    }

    protected void bindAttention(CommentEntity entity, View convertView) {
        // Rows without attention data ask an existing tracker to hide the panel, since a recycled
        // view may still show one; the tracker is only created when a row actually has data.
        if (entity == null || entity.attentionBean == null
                || !CollectionUtils.isNotEmpty(entity.attentionBean.getList())) {
            if (attentionHelper != null) {
                attentionHelper.animateHide(convertView, entity);
            }
            return;
        }
        if (attentionHelper == null) {
            attentionHelper = new ExposureTracker(fragment, this);
        }
        attentionHelper.bind(entity, convertView);
    }


    @Override
    public void release() {
        // Runs the superclass release first, then lets each cached diversion card refresh its
        // state and frees the attention tracker. Null entries and null binders in the cache are
        // skipped.
        super.release();
        if (adViewCache != null && adViewCache.size() > 0) {
            for (Map.Entry<String, CommentViewCallback> one : adViewCache.entrySet()) {
                if (one == null) {
                    continue;
                }
                CommentViewCallback callback = one.getValue();
                if (callback != null) {
                    callback.refreshState();
                }
            }
        }

        if (attentionHelper != null) {
            attentionHelper.release();
        }
    }
}
