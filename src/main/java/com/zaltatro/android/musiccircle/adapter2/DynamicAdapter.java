/*
 * Binds dynamic feed rows on top of DynamicListAdapter and adds this feed's own parts. getView
 * wraps the row in a new ViewHolder, lets the base class bind it, then adds a visibility label on
 * the signed-in user's own posts, the recommendation and circle entries, a reset bottom bar, bold
 * lines and a viewer count. Clicks on these parts log through DataCollector, report statistics and
 * navigate through the host fragment. Opening a detail through this adapter is disabled, and
 * liking flips the entity's current support state.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.topic.model.VisibilityLabel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.musiccircle.Utils.CommentSupportHolder;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.bean.ContentViewerEntity;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.dynamic.LikeUsersLoader;
import com.zaltatro.android.musiccircle.event.CommentParams;
import com.zaltatro.android.musiccircle.fragment.RecommendDynamicFragment;
import com.zaltatro.android.musiccircle.widget.DynamicCircleEntryView;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.ImgPreviewActivity;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DynamicAdapter extends DynamicListAdapter {

    private Drawable defaultDrawable = null;


    public DynamicAdapter(DelegateFragment fr) {
        super(fr);
        // Turns on topic, circle and recommendation handling in the helper inherited from the base
        // adapter, using chained calls.
        musicZoneHelper.enableTopic(true).enableCircle(true).enableRecommend(true);
    }

    @Override
    public void bindDynamicItem(int position, View view, ViewHolder holder, final DynamicEntity entity, CommentSupportHolder contentHolder) {
        // The base binding runs first; rows without a content holder or right layout keep only
        // that, and the rest also get a right-layout click.
        super.bindDynamicItem(position, view, holder, entity, contentHolder);
        if (contentHolder == null || contentHolder.rightLayout == null) {
            return;
        }
        contentHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // The posted CommentParams is tagged with the host fragment's hash code.
                EventBus.getDefault().post(new CommentParams(fragment.hashCode(),
                        8, null, 0));
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is built on every call and set as the tag before super.getView runs;
        // convertView must not be null, since setTag is called on it directly.
        ViewHolder holder = new ViewHolder(convertView);
        holder.flagged = true;
        convertView.setTag(holder);
        super.getView(position, convertView, parent);
        DynamicEntity entity = (DynamicEntity) getItemAt(position).getData();
        // The label is bound only when the signed-in user's id, turned into a string, equals the
        // entity's userId; other users' rows keep what the base binding set.
        if (String.valueOf(UserPrefs.getValidUserId()).equals(entity.userId)) {
            if (holder.topicText != null && holder.topicIcon != null) {
                // A null or empty allow value is treated as "all", which hides the label.
                bindAllowLabel(holder, entity.getAllow()!=null && entity.getAllow().length()!=0? entity.getAllow() : "all");
            }
        }
        bindRecommendEntry(convertView, entity);
        bindCircleEntry(convertView, entity);

        // 重置底部栏状态
        holder.bottomLayout.setState(0);

        if (holder.albumView != null) {
            holder.albumView.setForceBoldLine(true);
        }
        if (holder.musicTweetView != null) {
            holder.musicTweetView.setForceBoldLine(true);
        }
        if (holder.countText != null) {
            ContentViewerEntity contentViewer = entity.contentViewerEntity;
            // Viewer counts of 1 or more are shown formatted; a count of 0 or no viewer data hides
            // the text.
            if (contentViewer != null && contentViewer.getCount() >= 1) {
                holder.countText.setText(StringUtils.formatCount(contentViewer.getCount()) + "");
                holder.countText.setVisibility(View.VISIBLE);
            } else {
                holder.countText.setVisibility(View.GONE);
            }
        }
        if (holder.followView != null) {
            holder.followView.updateSkin();
        }
        return convertView;
    }

    /**
     * "all" hides both icon and text; any other value shows them, with the text that
     * VisibilityLabel.toFilterLabel gives for it.
     */
    private void bindAllowLabel(ViewHolder holder, String allow) {

        if ("all".equals(allow)) {
            holder.topicIcon.setVisibility(View.GONE);
            holder.topicText.setVisibility(View.GONE);
        } else {
            holder.topicIcon.setVisibility(View.VISIBLE);
            holder.topicText.setVisibility(View.VISIBLE);
            holder.topicText.setText(VisibilityLabel.toFilterLabel(allow));
        }
    }

    @Override
    protected void onLikeClick(View view, final DynamicEntity entity) {
        // A like click goes straight to doLike with no extra checks.
        doLike(view, entity);
    }

    @Override
    protected void doLike(View view, final DynamicEntity entity) {
        // The new state is the opposite of supportState.supported, or liked when there is no
        // state. For example, supported true gives support false, so the unliked view is set and
        // onLikeChanged receives false.
        boolean support = true;
        if (entity.supportState != null) {
            support = !entity.supportState.supported;
        }
        if (support) {
            LikeUsersLoader.setLikedView(view, entity);
        } else {
            LikeUsersLoader.setUnlikedView(view, entity);
        }
        // The view is updated before the listener hears of the change, and with no listener only
        // the view changes.
        if (listener != null) {
            listener.onLikeChanged(view, entity, support);
        }
    }

    /**
     * 绑定圈子入口
     */
    public void bindCircleEntry(final View view, final DynamicEntity entity) {
        // Rows whose layout lacks the entry view are left untouched; otherwise the entry is hidden
        // when there is no entity or circle.
        DynamicCircleEntryView entryView = (DynamicCircleEntryView) view.findViewById(R.id.ijn);
        if (entryView == null) {
            return;
        }
        if (entity == null || entity.circle == null) {
            entryView.setVisibility(View.GONE);
        } else {
            // The cover loads through Glide with the fragment's context and shows a placeholder
            // until it arrives.
            Glide.with(fragment.getContext())
                    .load(entity.circle.getCover())
                    .placeholder(R.drawable.dwp)
                    .into(entryView.getIvCover());
            entryView.getTvTitle().setText(entity.circle.getTitle());
            entryView.setSubTitle(entity.circle.getSubTitle());
            // The enter button and the whole entry do the same thing: open the circle, then report
            // a click tagged with page title, tab name, BI data and circle id.
            entryView.getBtnEnter().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    openCircle(v.getContext(), entity.circle);
                    // fragment.getArguments() is read on each click, so the host fragment is
                    // expected to have arguments here.
                    StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.CIRCLE_ENTRY_CLICK)
                            .setFt(pageTitle + "")
                            .setAbsSvar3(fragment.getArguments().getString("tab_name"))
                            .setSvar2(entity.buildFormatedBIData())
                            .setAbsSvar5(entity.circle != null ? entity.circle.getId() + "" : "")
                            .setIvar3(MusicCircleHelper.isNotUserCenterPage(fragment) ? "" : ""));
                }
            });
            entryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    openCircle(v.getContext(), entity.circle);
                    StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.CIRCLE_ENTRY_CLICK)
                            .setFt(pageTitle + "")
                            .setAbsSvar3(fragment.getArguments().getString("tab_name"))
                            .setSvar2(entity.buildFormatedBIData())
                            .setAbsSvar5(entity.circle != null ? entity.circle.getId() + "" : "")
                            .setIvar3(MusicCircleHelper.isNotUserCenterPage(fragment) ? "" : ""));
                }
            });
            entryView.setVisibility(View.VISIBLE);
        }
    }

    private void openCircle(Context context, DynamicCircle circle) {
        // Stops when checkNetwork reports no network; the context is used only for that check.
        if (!MusicStoreUtils.checkNetwork(context)) {
            return;
        }
        MusicCircleUtils.openCircleDetail(circle, null);
    }

    /**
     * 推荐动态入口
     */
    public void bindRecommendEntry(View view, final DynamicEntity entity) {
        View entranceView = view.findViewById(R.id.mgn);
        if (entranceView == null) {
            return;
        }
        // Hidden when there is no recommendation or both its prefix and suffix are empty; one
        // non-empty part is enough to show it, and the show event is reported on every bind that
        // shows it.
        if (entity.rcmdDynamicEntry == null || (TextUtils.isEmpty(entity.rcmdDynamicEntry.getTextPre()) && TextUtils.isEmpty(entity.rcmdDynamicEntry.getTextSuffix()))) {
            entranceView.setVisibility(View.GONE);
        } else {
            entranceView.setVisibility(View.VISIBLE);
            StatisticsReporter.reportKey(EasyTraceKeys.RECOMMEND_ENTRY_SHOW);

            TextView tvPre = (TextView) view.findViewById(R.id.mgo);
            // Each text view is shown only for its own non-empty part, e.g. a prefix-only entry
            // shows the prefix and hides the suffix view.
            if (!TextUtils.isEmpty(entity.rcmdDynamicEntry.getTextPre())) {
                tvPre.setVisibility(View.VISIBLE);
                tvPre.setText(entity.rcmdDynamicEntry.getTextPre());
            } else {
                tvPre.setVisibility(View.GONE);
            }

            TextView tvSuffix = (TextView) view.findViewById(R.id.mgp);
            if (!TextUtils.isEmpty(entity.rcmdDynamicEntry.getTextSuffix())) {
                tvSuffix.setVisibility(View.VISIBLE);
                tvSuffix.setText(entity.rcmdDynamicEntry.getTextSuffix());
            } else {
                tvSuffix.setVisibility(View.GONE);
            }

            entranceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    // Without network the click does nothing beyond tracking.
                    if (!MusicStoreUtils.checkNetwork(fragment.getContext())) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The entity's formatted BI data is handed to RecommendDynamicFragment under
                    // the "svar2" key and sent again with the click event.
                    bundle.putString("svar2", entity.buildFormatedBIData());
                    fragment.startFragment(RecommendDynamicFragment.class, bundle);
                    StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.RECOMMEND_ENTRY_CLICK)
                            .setSvar2(entity.buildFormatedBIData()));
                }
            });
        }
    }

    @Override
    protected Integer getLayoutRes() {
        return R.layout.c1o;
    }

    @Override
    public void refreshItem(final DynamicEntity dynamicEntity) {
        // Goes to the base openDetail explicitly, not this class's disabled override, asking for a
        // reload without scrolling.
        super.openDetail(dynamicEntity, true, false);
    }

    @Override
    protected void openUserProfile(DynamicEntity entity) {
        // userId must parse as a long; Long.parseLong throws NumberFormatException otherwise,
        // including when it is null.
        long guestUserId = Long.parseLong(entity.userId);

        // The signed-in user opens their own center with only the pendant; anyone else opens a
        // guest center with id, name, avatar, member types, source and pendant in the bundle.
        if (UserPrefs.getValidUserId() == guestUserId) {
            PendantUtils.openUserCenter("", PendantUtils.getCommentPendant(entity));
        } else {
            Bundle args = new Bundle();
            args.putLong("guest_user_id", guestUserId);
            args.putString("guest_nick_name", entity.nickName);
            args.putInt("source", MusicCircleUtils.getSourceType(entity, 31));
            args.putString("guest_pic", entity.userPic);
            args.putInt("key_svip_type", entity.getSvipType());
            args.putInt("key_smp_type", entity.getSmpType());
            args.putString("user_info_source_page", "");
            args.putParcelable("user_avator_denpant_model", PendantUtils.getCommentPendant(entity));
            // The host fragment is cast to AbsFrameworkFragment, so this branch expects such a
            // host.
            NavigationUtils.openUserCenter((AbsFrameworkFragment) fragment, args);
        }
    }

    @Override
    protected void logProfileEntry(DynamicEntity entity, String userId) {
        // Reports entry into a user center with the entity's BI data and the host fragment's tab
        // name.
        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.ENTER_USER_CENTER)
                .setSvar1("")
                .setFt("动态详情-进入个人中心")
                .setSvar1("")
                .setSvar2(entity.buildFormatedBIData())
                .setAbsSvar3(fragment.getArguments().getString("tab_name")));
    }

    public Drawable getPlaceholder() {
        return defaultDrawable;
    }

    @Override
    public void openDetail(DynamicEntity entity, boolean reload, boolean toScroll) {
        //disable
    }

    @Override
    public boolean shouldShowCover() {
        // Tells the base binding to show covers for every row of this adapter.
        return true;
    }

    /**
     * Opens the picture viewer on a comment's pictures at the one tapped; each picture is shown by
     * its still URL, else its animated one, and pictures with neither are left out.
     */
    public void showImages(ArrayList<CommentContentEntity.ImagesBean> images, int position) {
        // Nothing opens when images is null or none of its pictures has either URL.
        ArrayList<String> urls = new ArrayList<>();
        if (images != null) {
            for (CommentContentEntity.ImagesBean image : images) {
                if (image == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(image.getUrl())) {
                    urls.add(image.getUrl());
                } else if (!TextUtils.isEmpty(image.getUrlDynamic())) {
                    urls.add(image.getUrlDynamic());
                }
            }
        }
        if (!urls.isEmpty()) {
            ImgPreviewActivity.start(fragment.getContext(), urls, position);
        }
    }

}
