/*
 * Builds the topic diversion card: a header with the subject's picture and title, and one row per
 * topic in the subject's list. getItemView inflates the layout and tags it with a SubjectHolder.
 * bindItem reads that tag, rebuilds the rows, reports each topic as shown at most once per card,
 * and points the header clicks at this card. Header clicks report their source and, after a login
 * check, open the topic picker. Row clicks report the topic name and, after a login check, open
 * that topic's page.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.app.player.comment.topic.TopicPickerFragment;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.denpant.widget.KGCircleAvatorImageView;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

public class SubjectCard implements View.OnClickListener, CommentViewCallback {
    private DelegateFragment fragment;

    /**
     * Topic names already reported as shown. The list only grows for the card's lifetime, so
     * rebinding the same topics sends no new show events.
     */
    private List<String> seenTopics;
    private CmtMidDiversionResult.SubjectBean subject;

    public SubjectCard(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getItemView() {
        View itemView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.a_h, null);
        SubjectHolder holder = new SubjectHolder(itemView);
        // bindItem casts this tag back to SubjectHolder, so only views made by this method work
        // there.
        itemView.setTag(holder);
        return itemView;
    }

    @Override
    public void bindItem(View itemView, CommentEntity mData) {
        if (itemView == null || mData == null) {
            return;
        }
        SubjectHolder holder = (SubjectHolder) itemView.getTag();
        // getMidDiversionDataBean() and its subject must be non-null, and getList() must return a
        // list, or binding throws.
        subject = mData.getMidDiversionDataBean().subject;
        Glide.with(fragment).load(subject.getPic()).into(holder.avatarView);
        holder.nameView.setText(subject.getTitle());
        List<CmtMidDiversionResult.SubjectBean.ListBean> subList = subject.getList();
        // Rows are rebuilt on every bind, so a reused view never keeps rows from its previous
        // subject.
        holder.subjectContainer.removeAllViews();
        for (int i = 0; i < subList.size(); i++) {
            final CmtMidDiversionResult.SubjectBean.ListBean entity = subList.get(i);
            LayoutInflater inflater = LayoutInflater.from(KGCommonApplication.getContext());
            // attachToRoot is false, so inflate returns the row itself with the container's layout
            // params, and the row is added on the next line.
            View container = inflater.inflate(R.layout.a_g, holder.subjectContainer, false);
            holder.subjectContainer.addView(container);
            // Each row's listener captures its own topic name, so a tap opens that row's topic.
            container.findViewById(R.id.gxk).setOnClickListener(new SubjectClickListener(entity.getSubject_name()));
            ImageView iconView = container.findViewById(R.id.gxl);
            TextView nameView = container.findViewById(R.id.gxn);
            TextView labelView = container.findViewById(R.id.gxm);
            TextView extraView = container.findViewById(R.id.gxo);
            int color1 = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            nameView.setTextColor(color1);
            int color2 = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
            extraView.setTextColor(color2);
            nameView.setText("#" + entity.getSubject_name() + "#");
            if (TextUtils.isEmpty(entity.getSubject_pic())) {
                // no picture: show a default icon with the first characters of the name on top
                Glide.with(KGCommonApplication.getContext())
                        .load(R.drawable.exj)
                        .dontAnimate()
                        .into(iconView);
                PlayerUtils.setViewsVisible(true, new View[]{labelView});
                // The label is at most two characters: "Jazz" gives "Ja" and "A" gives "A". An
                // empty name gives end 0, and the empty name is set as it is.
                int end = Math.min(2, entity.getSubject_name().length());
                if (end > 0) {
                    labelView.setText(entity.getSubject_name().substring(0, end));
                } else {
                    labelView.setText(entity.getSubject_name());
                }
            } else {
                Glide.with(KGCommonApplication.getContext())
                        .load(entity.getSubject_pic())
                        .dontAnimate()
                        .placeholder(R.drawable.c_v)
                        .into(iconView);
                PlayerUtils.setViewsVisible(false, new View[]{labelView});
            }
            // Zero or negative counts hide the count text. Positive counts are formatted by
            // StringUtils.formatCount and followed by a fixed suffix.
            if (entity.getCmt_count() > 0) {
                extraView.setVisibility(View.VISIBLE);
                extraView.setText(StringUtils.formatCount(entity.getCmt_count()) + "条讨论");
            } else {
                extraView.setVisibility(View.GONE);
            }
            // Reported during bind rather than when the row appears on screen, once per distinct
            // name.
            reportSubjectShown(entity.getSubject_name());
        }
        // All three header views route through onClick to openTopicPicker, which tells them apart
        // by view id.
        holder.avatarView.setOnClickListener(this);
        holder.nameView.setOnClickListener(this);
        holder.arrowText.setOnClickListener(this);
    }

    @Override
    public void refreshState() {

    }

    public void openTopicPicker(View view) {
        // Stays null for any id other than the three header views, and null is then reported as
        // svar1.
        String fromText = null;
        int id = view.getId();
        switch (id) {
            case R.id.vh:
                fromText = "用户头像";
                break;
            case R.id.e7k:
                fromText = "用户昵称";
                break;
            case R.id.e1j:
                fromText = "查看更多";
                break;
        }
        // The click is reported before the login check, so it is counted even when the user is not
        // logged in and the picker does not open.
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SUBJECT_CARD_CLICK).setSvar1(fromText));
        if (!MusicZoneUtils.checkLogin(view.getContext(), true)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("source_from", hashCode());
        TopicPickerFragment.startTopicPicker(fragment, bundle, 3);
    }

    static class SubjectHolder {
        View rootView;
        KGCircleAvatorImageView avatarView;
        CommentUserNameTextView nameView;
        KGTransTextView arrowText;
        LinearLayout subjectContainer;

        public SubjectHolder(View view) {
            rootView = view;
            avatarView = view.findViewById(R.id.vh);
            nameView = view.findViewById(R.id.e7k);
            nameView.setTextColor(CommentSkinColors.getSkinColorWithAlpha(SkinColorType.PRIMARY_TEXT, 153));
            arrowText = view.findViewById(R.id.e1j);
            subjectContainer = view.findViewById(R.id.gxp);
            tintArrow();
        }

        private void tintArrow() {
            if (arrowText != null) {
                Drawable tintDrawable = arrowText.getContext().getResources().getDrawable(R.drawable.exi);
                // mutate() keeps the tint from reaching other drawables loaded from the same
                // resource.
                tintDrawable.mutate();
                tintDrawable.setColorFilter(
                        CommentSkinColors.applyAlpha(
                                SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT),
                                214),
                        PorterDuff.Mode.SRC_IN);
                arrowText.setCompoundDrawablesWithIntrinsicBounds(null, null, tintDrawable, null);
            }
        }
    }

    private void reportSubjectShown(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Created lazily. Empty names are never recorded or reported.
            if (seenTopics == null) {
                seenTopics = new ArrayList<>();
            }
            if (!seenTopics.contains(name)) {
                seenTopics.add(name);
                String childType = "";
                // Without a fragment or arguments, the child type stays empty. Bundle.getString
                // returns null when the key is missing, and that null is then reported.
                if (fragment != null && fragment.getArguments() != null) {
                    childType = fragment.getArguments().getString("request_children_id");
                }
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SUBJECT_CARD_SHOW)
                    .setSvar1(childType).setSvar2(name));
            }
        }
    }

    /**
     * A non-static inner class, so it can reach the card's fragment for navigation.
     */
    private class SubjectClickListener implements View.OnClickListener {
        private String subjectName;

        public SubjectClickListener(String subjectName) {
            this.subjectName = subjectName;
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().collectClick(view);
            } catch (Throwable e) {

            }
            openSubjectPage(view);
        }

        public void openSubjectPage(View view) {
            // Reported before the login check, as in openTopicPicker, so the click is counted even
            // when navigation is blocked.
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SUBJECT_CARD_CLICK)
                .setSvar1("点击进入话题汇聚页").setSvar2(subjectName));
            if (!MusicZoneUtils.checkLogin(view.getContext(), true)) {
                return;
            }
            NavigationUtils.startTopicMainFragment(fragment, "全部评论页进入", subjectName, "", "", "", "");
        }
    }

    @Override
    public void onClick(View view) {
        // Collection errors are swallowed, so the picker still opens.
        try {
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable e) {

        }
        openTopicPicker(view);
    }
}
