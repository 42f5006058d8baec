/*
 * Builds and fills a comment-list card for one article diversion entry. getItemView inflates the
 * layout and stores an ArticleHolder as the view's tag. bindItem later reads that tag, loads the
 * avatar and cover with Glide and fills the text from the first entry of article_list. The bound
 * article is kept on the card, and the holder reaches it through a weak reference when a click
 * opens a web page through NavigationUtils and reports a trace event. Show events are posted after
 * binding and sent at most once per article id for the card's lifetime.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CmtNickNameSpan;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.denpant.widget.AvatorPendantLayout;
import com.zaltatro.android.denpant.widget.KGCircleAvatorImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArticleCard implements CommentViewCallback {
    private DelegateFragment fragment;
    /**
     * Article from the most recent bindItem call. Every holder this card created reads it on
     * click, so it is shared by all views this card has bound, not stored per view.
     */
    private CmtMidDiversionResult.ArticleDataBean article;
    /**
     * Ids already reported as shown. The list is created lazily on the first report and never
     * cleared, so each id is reported at most once per card instance.
     */
    private List<String> shownIds;
    public ArticleCard(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getItemView() {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.a_3, null);
        ArticleHolder holder = new ArticleHolder(this, itemView);
        // bindItem casts getTag() to ArticleHolder, so only views made by this method may be
        // passed to it.
        itemView.setTag(holder);
        return itemView;
    }

    @Override
    public void bindItem(View itemView, CommentEntity entity) {
        if (itemView == null || entity == null) {
            return;
        }
        ArticleHolder holder = (ArticleHolder) itemView.getTag();
        // Overwrites the shared article field. getMidDiversionDataBean() and its article must be
        // non-null, or this line throws.
        article = entity.getMidDiversionDataBean().article;
        Glide.with(fragment).load(article.avatar).into(holder.avatarView);
        holder.nameView.setText(article.top_label);
        // The more tag is shown only when the article has a url, which is also where a tap on it
        // navigates.
        holder.tagText.setVisibility(TextUtils.isEmpty(article.url) ? View.GONE : View.VISIBLE);
        // Only the first article is shown. An empty article_list makes get(0) throw
        // IndexOutOfBoundsException.
        final CmtMidDiversionResult.ArticleDataBean.ArticleListBean item = article.article_list.get(0);
        Glide.with(fragment).load(item.cover).into(holder.coverImage);
        bindContent(holder, item);
        holder.descText.setText(item.desc);
        // Posting defers the show report until the view's handler runs it, after this bind
        // returns; for a view that is not attached yet, it waits until attachment.
        holder.contentLayout.post(new Runnable() {
            @Override
            public void run() {
                reportArticleShown(item);
            }
        });
    }

    private void bindContent(ArticleHolder holder, CmtMidDiversionResult.ArticleDataBean.ArticleListBean item) {
        CmtNickNameSpan span = new CommentUtils().createIconBadge("文章",
            Color.parseColor("#e64040"), Paint.Style.STROKE,
            DisplayUtil.dip2px(KGApplication.getContext(), 4.5f));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // the first character is drawn as the badge
        SpannableString iconString = new SpannableString("i ");
        // The span covers only index 0, the placeholder character; the trailing space stays plain
        // and separates the badge from the content text.
        iconString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        stringBuilder.append(iconString);
        stringBuilder.append(item.content);
        holder.contentText.setText(stringBuilder);
    }

    /**
     * Holds the views of one inflated card and handles their clicks. The weak reference means this
     * holder, kept in the view's tag, does not keep the card reachable.
     */
    static class ArticleHolder implements View.OnClickListener {
        WeakReference<ArticleCard> parentRef;
        View rootView;
        AvatorPendantLayout pendantLayout;
        KGCircleAvatorImageView avatarView;
        CommentUserNameTextView nameView;
        KGTransTextView tagText;
        LinearLayout contentLayout;
        ImageView coverImage;
        KGTransTextView contentText;
        TextView descText;

        public ArticleHolder(ArticleCard parent, View view) {
            parentRef = new WeakReference<>(parent);
            rootView = view;
            pendantLayout = view.findViewById(R.id.gak);
            avatarView = view.findViewById(R.id.vh);
            nameView = view.findViewById(R.id.e7k);
            nameView.setTextColor(CommentSkinColors.getSkinColorWithAlpha(SkinColorType.PRIMARY_TEXT, 153));
            tagText = view.findViewById(R.id.e1j);
            pendantLayout.setIsShowLabel(false);
            contentLayout = view.findViewById(R.id.gwn);
            coverImage = view.findViewById(R.id.gx2);
            contentText = view.findViewById(R.id.gx3);
            descText = view.findViewById(R.id.gx4);
            // Tinting and listener setup run once per holder, so rebinding the same view reuses
            // them.
            tintTag();
            bindClickListeners();
        }

        private void bindClickListeners() {
            tagText.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            nameView.setOnClickListener(this);
        }

        private void tintTag() {
            if (tagText != null) {
                Drawable tintDrawable = tagText.getContext().getResources().getDrawable(R.drawable.exi);
                // mutate() gives this drawable its own state, so the color filter does not tint
                // other drawables loaded from the same resource.
                tintDrawable.mutate();
                tintDrawable.setColorFilter(
                        CommentSkinColors.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), 214),
                        PorterDuff.Mode.SRC_IN);
                tagText.setCompoundDrawablesWithIntrinsicBounds(null, null, tintDrawable, null);
            }
        }

        @Override
        public void onClick(View view) {
            // Any failure in click collection is swallowed, so the navigation in onItemClick still
            // runs.
            try {
                DataCollector.getInstance().collectClick(view);
            } catch (Throwable e) {

            }
            onItemClick(view);
        }

        public void onItemClick(View view) {
            // The card may already have been garbage collected; in that case the click does
            // nothing.
            if (parentRef == null || parentRef.get() == null) {
                return;
            }

            // This is the article from the card's last bind, read through the weak reference.
            CmtMidDiversionResult.ArticleDataBean article = parentRef.get().article;
            switch (view.getId()) {
                // A tap on the more tag opens article.url with an empty title and reports a
                // more-click event with a fixed label.
                case R.id.e1j:
                    NavigationUtils.startFelxoWebFragment(parentRef.get().fragment,
                            "", article.url);
                    if (parentRef.get().article != null) {
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DIVERSION_CARD_MORE_CLICK)
                                .setSvar1("文章"));
                    }
                    break;
                case R.id.e7k:
                    // A name tap prefers the article-level url. When that is empty, it falls back
                    // to the first list item's url and uses the item's content as the title.
                    if (!TextUtils.isEmpty(article.url)) {
                        NavigationUtils.startFelxoWebFragment(parentRef.get().fragment,
                                "", article.url);
                    } else {
                        final CmtMidDiversionResult.ArticleDataBean.ArticleListBean item
                                = article.article_list.get(0);
                        NavigationUtils.startFelxoWebFragment(parentRef.get().fragment,
                                item.content, item.url);
                    }
                    break;
                // A body tap opens the first item and reports a card click; the item id is
                // converted with String.valueOf, so a null id becomes the text "null".
                case R.id.gwn: {
                        final CmtMidDiversionResult.ArticleDataBean.ArticleListBean item
                                = article.article_list.get(0);
                        NavigationUtils.startFelxoWebFragment(parentRef.get().fragment,
                                item.content, item.url);
                        StatisticsReporter.report(
                            new EasyTraceTask(EasyTraceKeys.DIVERSION_CARD_CLICK)
                                .setSvar1("文章")
                                .setSvar2(String.valueOf(item.id)));
                    }
                    break;
                default: break;
            }
        }
    }

    /**
     * Left empty: this card does no work when a state refresh is requested.
     */
    @Override
    public void refreshState() {

    }

    /**
     * Null items and empty ids are skipped, and an id already in shownIds is not sent again. For
     * example, binding the same item twice sends one show event.
     */
    private void reportArticleShown(CmtMidDiversionResult.ArticleDataBean.ArticleListBean item) {
        if (item != null) {
            String id = item.id;
            if (shownIds == null) {
                shownIds = new ArrayList<>();
            }
            if (!TextUtils.isEmpty(id)
                    && !shownIds.contains(id)) {
                shownIds.add(id);
                StatisticsReporter.report(
                    new EasyTraceTask(EasyTraceKeys.DIVERSION_CARD_SHOW).setSvar1("文章").setSvar2(id));
            }
        }
    }
}
