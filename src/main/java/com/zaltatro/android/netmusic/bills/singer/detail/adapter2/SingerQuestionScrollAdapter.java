/*
 * Supplies question cards to a horizontally scrolling strip. setData replaces the local question
 * list, createViewHolder inflates one card layout, and bindViewHolder wraps the strip's position
 * into that list before QuestionViewHolder fills the card. Each card shows a title and then either
 * a self or official tag icon, or up to three reply avatars. It also shows reply and like counts,
 * or a prompt text when both counts are zero. All cards share the two tag drawables, so a single
 * tint change reaches every card.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.adapter2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AutoHorizontalScrollView;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds question cards to an AutoHorizontalScrollView. It also implements SkinAware so the two
 * tag icons follow skin changes.
 */
public class SingerQuestionScrollAdapter implements SkinAware, AutoHorizontalScrollView.Adapter {
    /**
     * This is the adapter's own list: setData clears it and copies entries in, so later changes to
     * the caller's list don't reach the cards.
     */
    private List<SingerQuestionResult2.DataBean.QuestionListBean> questionList = new ArrayList<>();
    private DelegateFragment fragment;
    private Drawable selfTagDrawable;
    private Drawable officialTagDrawable;
    private GradientDrawable circleDrawable;

    public SingerQuestionScrollAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        // mutate() gives each drawable its own state, so the color filter set in updateTagTint
        // doesn't tint other users of the same resource.
        selfTagDrawable = KGApplication.getContext().getResources().getDrawable(R.drawable.e4o).mutate();
        officialTagDrawable = KGApplication.getContext().getResources().getDrawable(R.drawable.e4r).mutate();
        // The tint for the current skin is applied before any card is bound.
        updateTagTint();
        circleDrawable = new GradientDrawable();
        circleDrawable.setShape(GradientDrawable.OVAL);
        circleDrawable.setColor(Color.WHITE);
    }

    /**
     * A null list leaves the adapter with no questions.
     */
    public void setData(List<SingerQuestionResult2.DataBean.QuestionListBean> list) {
        questionList.clear();
        if (list != null) {
            questionList.addAll(list);
        }
    }

    @Override
    public AutoHorizontalScrollView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Every card uses the same layout whatever the viewType. Inflating with a null parent
        // means the layout params from the root's attributes are not applied during inflation.
        return new QuestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cg5, null, false));
    }

    @Override
    public void bindViewHolder(AutoHorizontalScrollView.ViewHolder holder, int position) {
        QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
        if (questionHolder != null) {
            // the scroll view loops, so wrap the position around the list
            int index = position % questionList.size();
            // The range check also covers a negative position, because % keeps the sign of the
            // left operand: -1 % 3 gives -1.
            if (index >= 0 && index < questionList.size()) {
                questionHolder.bind(questionList.get(index));
            }
        }
    }

    @Override
    public void updateSkin() {
        updateTagTint();
    }

    /**
     * With an original-color skin, theme or mode, both filters are cleared and the icons keep
     * their own colors. Otherwise both icons take the COMMON_WIDGET skin color. invalidateSelf
     * makes cards already on screen redraw with the new tint.
     */
    private void updateTagTint() {
        if (selfTagDrawable != null && officialTagDrawable != null) {
            if (SkinUtils.isOriginalColorSkin() || SkinUtils.isOriginalColorTheme()
                    || SkinUtils.isOriginalColorMode()) {
                selfTagDrawable.setColorFilter(null);
                officialTagDrawable.setColorFilter(null);
            } else {
                officialTagDrawable.setColorFilter(SkinManager2.createColorFilter(SkinManager2.getInstance()
                        .getColor(SkinColorType.COMMON_WIDGET)));
                selfTagDrawable.setColorFilter(SkinManager2.createColorFilter(SkinManager2.getInstance()
                        .getColor(SkinColorType.COMMON_WIDGET)));
            }
            officialTagDrawable.invalidateSelf();
            selfTagDrawable.invalidateSelf();
        }
    }

    private class QuestionViewHolder extends AutoHorizontalScrollView.ViewHolder {
        private TextView titleView;
        private ImageView tagView;
        private TextView replyCountView;
        private TextView likeCountView;
        private View avatarContainer;
        private ImageView[] avatarViews;

        public QuestionViewHolder(View view) {
            super(view);
            // Zero padding and a transparent background override whatever the inflated layout
            // sets.
            view.setPadding(0, 0, 0, 0);
            titleView = (TextView) view.findViewById(R.id.m3r);
            tagView = (ImageView) view.findViewById(R.id.m3n);
            replyCountView = (TextView) view.findViewById(R.id.m3o);
            likeCountView = (TextView) view.findViewById(R.id.m3p);
            avatarContainer = view.findViewById(R.id.gxe);
            // There are three avatar slots, and bind fills them in array order from the first
            // three reply creators.
            avatarViews = new ImageView[3];
            avatarViews[0] = (ImageView) view.findViewById(R.id.gxh);
            avatarViews[1] = (ImageView) view.findViewById(R.id.gxg);
            avatarViews[2] = (ImageView) view.findViewById(R.id.gxf);
            // The tag stays hidden until bind decides which icon, if any, to show.
            tagView.setVisibility(View.GONE);
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        public void bind(SingerQuestionResult2.DataBean.QuestionListBean bean) {
            if (bean == null) {
                return;
            }
            // Each flag is 1 only when the creator exists and its is_self or is_kg field is
            // exactly 1; a null creator counts as 0.
            int selfCreator;
            if (bean.getCreator() != null && bean.getCreator().getIs_self() == 1) {
                selfCreator = 1;
            } else {
                selfCreator = 0;
            }
            int officialCreator;
            if (bean.getCreator() != null && bean.getCreator().getIs_kg() == 1) {
                officialCreator = 1;
            } else {
                officialCreator = 0;
            }
            List<SingerQuestionResult2.DataBean.QuestionListBean.ReplyCreatorsBean> replyCreators = bean.getReply_creators();
            int selfReply;
            int officialReply;
            // Null entries are skipped, and a single reply creator with the field set is enough to
            // turn that flag on.
            if (!CollectionUtils.isEmpty(replyCreators)) {
                selfReply = 0;
                officialReply = 0;
                for (int index = 0; index < replyCreators.size(); index++) {
                    SingerQuestionResult2.DataBean.QuestionListBean.ReplyCreatorsBean replyCreator = replyCreators.get(index);
                    if (replyCreator != null && replyCreator.getIs_self() == 1) {
                        selfReply = 1;
                    }
                    if (replyCreator != null && replyCreator.getIs_kg() == 1) {
                        officialReply = 1;
                    }
                }
                // reply avatars only show when no tag icon is shown
                if (selfCreator == 0 && selfReply == 0 && officialCreator == 0 && officialReply == 0) {
                    // For example, with two reply creators, slots 0 and 1 load their pictures and
                    // slot 2 is hidden.
                    for (int index = 0; index < avatarViews.length; index++) {
                        if (index < replyCreators.size()) {
                            SingerQuestionResult2.DataBean.QuestionListBean.ReplyCreatorsBean replyCreator = replyCreators.get(index);
                            // Glide ties the load to the fragment's lifecycle and shows the
                            // placeholder until the picture arrives.
                            com.bumptech.glide.Glide.with(SingerQuestionScrollAdapter.this.fragment).load(replyCreator.getPic()).placeholder(R.drawable.c82).into(avatarViews[index]);
                            avatarViews[index].setVisibility(View.VISIBLE);
                        } else {
                            avatarViews[index].setVisibility(View.GONE);
                        }
                    }
                    avatarContainer.setVisibility(View.VISIBLE);
                } else {
                    avatarContainer.setVisibility(View.GONE);
                }
            } else {
                // With no reply creators both reply flags are 0, so only the creator can trigger a
                // tag icon.
                avatarContainer.setVisibility(View.GONE);
                selfReply = 0;
                officialReply = 0;
            }
            setTitle(bean.getTitle(), titleView, bean.getIs_invitation() == 1);
            // The self icon takes priority: if both self and official flags are set,
            // selfTagDrawable is shown.
            if (selfCreator == 0 && selfReply == 0) {
                if (officialCreator == 0 && officialReply == 0) {
                    tagView.setVisibility(View.GONE);
                } else {
                    tagView.setImageDrawable(SingerQuestionScrollAdapter.this.officialTagDrawable);
                    tagView.setVisibility(View.VISIBLE);
                }
            } else {
                tagView.setImageDrawable(SingerQuestionScrollAdapter.this.selfTagDrawable);
                tagView.setVisibility(View.VISIBLE);
            }
            // When both counts are zero, a fixed prompt text replaces the numbers and the like
            // text is cleared. Which prompt appears depends on is_invitation.
            if (bean.getReply_count() == 0 && bean.getAns_like_count() == 0) {
                if (bean.getIs_invitation() == 1) {
                    replyCountView.setText("\u53d1\u5e03\u7b2c\u4e00\u6761\u8bc4\u8bba");
                } else {
                    replyCountView.setText("\u53d1\u5e03\u7b2c\u4e00\u4e2a\u56de\u7b54");
                }
                likeCountView.setText("");
            } else {
                if (bean.getIs_invitation() == 1) {
                    // Counts go through NumberFormatter.formatCount, and then a fixed suffix
                    // chosen by is_invitation is appended.
                    replyCountView.setText(NumberFormatter.formatCount(bean.getReply_count())
                            + "\u8bc4\u8bba");
                } else {
                    replyCountView.setText(NumberFormatter.formatCount(bean.getReply_count())
                            + "\u56de\u7b54");
                }
                likeCountView.setText(NumberFormatter.formatCount(bean.getAns_like_count())
                        + "\u8d5e");
            }
        }

        private void setTitle(String text, TextView view, boolean isInvitation) {
            // Only non-empty text has its newlines, tabs and carriage returns replaced with
            // spaces, so a multi-line title is shown on one line.
            String title = !StringUtils.isEmpty(text) ? text.replaceAll("\n|\t|\r", " ") : text;
            view.setIncludeFontPadding(true);
            view.setText(title);
        }
    }
}
