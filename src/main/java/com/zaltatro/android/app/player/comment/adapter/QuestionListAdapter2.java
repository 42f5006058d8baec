/*
 * RecyclerView adapter that shows a header row followed by question cards, each with a title, an
 * optional picture, a badge and reply and like counts. The position is used directly as an index
 * into the question list, and a card click is handled by the adapter itself, with the question
 * stored as the card's tag. Two badge drawables are tinted to match the current skin; the tint is
 * reapplied and every row rebound on each skin change.
 */
package com.zaltatro.android.app.player.comment.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.data.SingerQuestionResult2;
import com.zaltatro.android.netmusic.bills.singer.main.display.NumberFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class QuestionListAdapter2 extends QuestionListAdapter implements View.OnClickListener, SkinAware {
    /**
     * Badges for questions linked to the user or to the platform; mutated in the constructor so
     * tinting them does not recolour other uses of the same resources.
     */
    private Drawable selfIcon, kgIcon;

    class QuestionViewHolder extends RecyclerView.ViewHolder {
        View itemContainer;
        TextView titleView, replyCountView, likeCountView;
        ImageView picView, badgeView;
        int contentPadding, itemSpacing;

        QuestionViewHolder(View view) {
            super(view);
            this.itemContainer = view;
            titleView = (TextView) view.findViewById(R.id.gxb);
            badgeView = (ImageView) view.findViewById(R.id.m3n);
            replyCountView = (TextView) view.findViewById(R.id.m3o);
            likeCountView = (TextView) view.findViewById(R.id.m3p);
            picView = (ImageView) view.findViewById(R.id.m3q);
            // The badge stays hidden until bindData decides which icon, if any, to show.
            badgeView.setVisibility(View.GONE);
            // Converts 12dp and 7dp to pixels with the application context.
            contentPadding = DisplayUtil.dip2px(KGApplication.getContext(), 12.0F);
            itemSpacing = DisplayUtil.dip2px(KGApplication.getContext(), 7.0F);

        }

        public void bindData(int position, SingerQuestionResult2.DataBean.QuestionListBean questionListBean, boolean isLast) {
            if (position == 0) {
                // Applies itemSpacing as a margin of the card.
                ViewUtils.setMargins(itemContainer, 0, 0, itemSpacing, 0);
            } else {
                ViewUtils.setMargins(itemContainer, 0, 0, itemSpacing, 0);
            }
            if (questionListBean != null) {
                boolean selfPublish = false;
                boolean platformPublish = false;
                // A creator flag counts only when it equals 1; a missing creator leaves both
                // publish flags false.
                if (questionListBean.getCreator() != null && questionListBean.getCreator().getIs_self() == 1) {
                    selfPublish = true;
                }
                if (questionListBean.getCreator() != null && questionListBean.getCreator().getIs_kg() == 1) {
                    platformPublish = true;
                }
                boolean hasDertaAnswer = false;
                boolean hasOfficialAnswer = false;
                List<SingerQuestionResult2.DataBean.QuestionListBean.ReplyCreatorsBean> reply_creators = questionListBean.getReply_creators();
                if (!CollectionUtils.isEmpty(reply_creators)) {
                    // Scans every reply creator without stopping early, so one flagged creator is
                    // enough to set each answer flag; null entries are skipped.
                    for (int i = 0; i < reply_creators.size(); i++) {
                        SingerQuestionResult2.DataBean.QuestionListBean.ReplyCreatorsBean creatorsBean = reply_creators.get(i);
                        if (creatorsBean != null && creatorsBean.getIs_self() == 1) {
                            hasDertaAnswer = true;
                        }
                        if (creatorsBean != null && creatorsBean.getIs_kg() == 1) {
                            hasOfficialAnswer = true;
                        }
                    }
                }

                // Only the first picture is loaded, requested resized to 400 with a placeholder
                // and cross-fade; a missing or empty first URL hides the picture view.
                if (!CollectionUtils.isEmpty(questionListBean.getPic_list()) && !StringUtils.isEmpty(questionListBean.getPic_list()[0])) {
                    Glide.with(fragment).load(StringUtils.getResizedUrl(questionListBean.getPic_list()[0], 400)).placeholder(R.drawable.f3d).crossFade().into(picView);
                    picView.setVisibility(View.VISIBLE);
                } else {
                    picView.setVisibility(View.GONE);
                }
                setCleanText(questionListBean.getTitle(), titleView, questionListBean.getIs_invitation() == 1);
                // The self badge wins: a question posted by the user and answered by the platform
                // shows the self icon.
                if (selfPublish || hasDertaAnswer) {
                    badgeView.setImageDrawable(selfIcon);
                    badgeView.setVisibility(View.VISIBLE);
                } else if (platformPublish || hasOfficialAnswer) {
                    badgeView.setImageDrawable(kgIcon);
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
                // When both counts are zero the row shows a prompt to post first and clears the
                // like text; otherwise both counts are formatted.
                if (questionListBean.getReply_count() == 0 && questionListBean.getAns_like_count() == 0) {
                    if (questionListBean.getIs_invitation() == 1) {
                        replyCountView.setText("发布第一条评论");
                    } else {
                        replyCountView.setText("发布第一个回答");
                    }
                    likeCountView.setText("");
                } else {
                    if (questionListBean.getIs_invitation() == 1) {
                        // Invitation questions count their replies as comments, all others as
                        // answers.
                        replyCountView.setText(NumberFormatter.formatTieredWan(questionListBean.getReply_count()) + "评论");
                    } else {
                        replyCountView.setText(NumberFormatter.formatTieredWan(questionListBean.getReply_count()) + "回答");
                    }
                    likeCountView.setText(NumberFormatter.formatTieredWan(questionListBean.getAns_like_count()) + "赞");
                }
            }
        }
    }

    public QuestionListAdapter2(DelegateFragment fragment) {
        super(fragment);
        selfIcon = this.fragment.getContext().getResources().getDrawable(R.drawable.e4o).mutate();
        kgIcon = this.fragment.getContext().getResources().getDrawable(R.drawable.e4r).mutate();
        // Tints at once so the first bind already uses the current skin colours.
        applySkinColors();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 wraps the shared headerView; every other type inflates a new question card.
        if (viewType == 1) {
            return new HeaderViewHolder(headerView);
        }

        return new QuestionViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.cg3, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Only type 0 rows with a question holder are bound; the header needs no binding.
        if (viewType == 0 && holder instanceof QuestionViewHolder) {
            ((QuestionViewHolder) holder).bindData(position, questions.get(position), position == questions.size() - 1);
            // Tag and listener are set on every bind, so a recycled card always opens its current
            // question.
            holder.itemView.setTag(questions.get(position));
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public void updateSkin() {
        // The two icons are shared by every card, so all rows are rebound to show the new tint.
        applySkinColors();
        notifyDataSetChanged();
    }

    private void applySkinColors() {
        // Custom, solid and gradient skins clear the tint so the icons keep their own colours;
        // every other skin tints both with the common widget colour.
        boolean isCustomColor = SkinUtils.isCustomSkin() || SkinUtils.isSolidSkin() || SkinUtils.isGradientSkin();
        if (isCustomColor) {
            selfIcon.setColorFilter(null);
            kgIcon.setColorFilter(null);
        } else {
            kgIcon.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)));
            selfIcon.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)));
        }
    }

    /**
     * Replaces each newline, tab and carriage return with one space, so "a\r\nb" becomes "a  b"
     * with two spaces; null or empty titles are set unchanged.
     */
    private void setCleanText(String link, TextView convertTextView, boolean isShowTopic) {
        if (!StringUtils.isEmpty(link)) {
            link = link.replaceAll("\n|\t|\r", " ");
        }
        convertTextView.setIncludeFontPadding(true);
        convertTextView.setText(link);
    }
}
