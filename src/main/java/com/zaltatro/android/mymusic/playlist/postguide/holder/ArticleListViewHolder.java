/*
 * Shows a guide section whose nested list holds contributed articles, one per row in a vertical
 * list, under a title and an action view. The base holder finds the header views and the nested
 * list, and initViews here then installs the adapter, decoration and spacing. Binding a
 * PlaylistContributeItem copies its articles into ArticleAdapter and redraws it. Each row view
 * carries its ContributeArticle as a tag, which the shared click listener reads to open the
 * article and report its 1-based row. The action view opens a list page in article mode.
 */
package com.zaltatro.android.mymusic.playlist.postguide.holder;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.postguide.PlaylistPostGuideMainFragment;
import com.zaltatro.android.mymusic.playlist.postguide.decoration.ItemSpacingDecoration;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PlaylistContributeItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PostGuideItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.ContributeArticle;
import com.zaltatro.android.mymusic.playlist.postguide.helper.PostGuideStatistics;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.ArticleBean;
import com.zaltatro.android.netmusic.discovery.video.UgcVideoListFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGCornerImageView;

public class ArticleListViewHolder extends PostGuideViewHolder {

    private ArticleAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Runs after the base constructor has found recyclerView, titleView and the action view, so
     * initViews can configure them.
     */
    public ArticleListViewHolder(View itemView, DelegateFragment fragment, String sourceTag) {
        super(itemView, fragment, sourceTag);
        setActionVisible(true);
        initViews();
    }

    private void initViews() {
        this.layoutManager = new LinearLayoutManager(context);
        this.adapter = new ArticleAdapter();
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The cast assumes the nested list sits inside a LinearLayout; the margin puts it 16dp
        // below the header, and the item view gets 20dp top and 6dp bottom padding.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        params.topMargin = DisplayUtils.dp2px(16.0f);
        recyclerView.setLayoutParams(params);
        itemView.setPadding(0, DisplayUtils.dp2px(20.0f), 0, DisplayUtils.dp2px(6.0f));
    }

    /**
     * Replaces the base decoration, which spaces items by itemSpacing, with an all-zero one, so
     * rows sit flush.
     */
    @Override
    protected ItemSpacingDecoration createItemDecoration() {
        return new ItemSpacingDecoration(0, 0, 0, 0)
                .setHideFirstTop(-1)
                .setHideLastBottom(-1);
    }

    /**
     * Both bind entry points cast to PlaylistContributeItem, so this holder must only receive that
     * item type.
     */
    @Override
    public void bindData(Object obj, int position) {
        bindArticleGroup((PlaylistContributeItem) obj, position);
    }

    @Override
    public void bindItem(PostGuideItem item, int position) {
        bindArticleGroup((PlaylistContributeItem) item, position);
    }

    /**
     * The base bindItem stores the group in mItem before the null check, so a null group clears
     * mItem but leaves the adapter showing its previous articles. Otherwise the subtitle is
     * hidden, the title is set, and the article list is copied into the adapter and redrawn in
     * full.
     */
    public void bindArticleGroup(PlaylistContributeItem group, int position) {
        super.bindItem(group, position);
        if (group == null) {
            return;
        }
        setSubtitleVisible(false);
        titleView.setText(((PlaylistContributeItem) mItem).getTitle());
        if (adapter != null) {
            adapter.setItems(((PlaylistContributeItem) mItem).articles);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActionClick(View v) {
        super.onActionClick(v);
        // Stops when MusicStoreUtils reports the feature unavailable; then neither navigation nor
        // the statistic happens.
        if (!MusicStoreUtils.checkAvailable(fragment.getContext())) {
            return;
        }
        Bundle bundle = new Bundle();
        // The page is keyed by the static module id of PlaylistPostGuideMainFragment, passed under
        // "userid", with the article flag set.
        bundle.putLong("userid", PlaylistPostGuideMainFragment.moduleId);
        bundle.putBoolean("isArticle", true);
        bundle.putSerializable("bean", null);
        fragment.startFragment(UgcVideoListFragment.class, bundle);

        PostGuideStatistics.trackPostStep(fragment, sourceTag, "投稿最强攻略", "查看更多");
    }

    /**
     * One listener is shared by every row. Tracking errors are swallowed so a failed click report
     * never blocks opening the article.
     */
    private View.OnClickListener articleClickListener = new View.OnClickListener() {
        public void onArticleClick(View v) {
            if (v.getTag() instanceof ContributeArticle) {
                ArticleBean bean = new ArticleBean();
                ContributeArticle article = (ContributeArticle) v.getTag();
                bean.url = ((ContributeArticle) v.getTag()).url;
                // An article without a URL only shows a toast; no page opens and nothing is
                // tracked.
                if (TextUtils.isEmpty(bean.url)) {
                    ToastUtils.showToast(context, "跳转链接为空");
                } else {
                    ZoneArticleUtils.openArticle(fragment, bean, false);
                    // sortOrder was set to the row position at bind time, so the first row reports
                    // 1.
                    PostGuideStatistics.trackPostDetail(fragment, sourceTag, article.title, article.url, article.sortOrder + 1);
                }
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {

            }
            onArticleClick(v);
        }
    };

    /**
     * Inner, non-static class so it can use the holder's inflater; getItem from PostGuideAdapter
     * returns null outside the list range.
     */
    private class ArticleAdapter extends PostGuideAdapter<ContributeArticle, ArticleViewHolder> {

        @Override
        public ArticleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return createArticleHolder(parent, viewType);
        }

        @Override
        public void bindItemView(ArticleViewHolder h, int position) {
            bindArticle(h, position);
        }

        public ArticleViewHolder createArticleHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.b3j, parent, false);
            return new ArticleViewHolder(view);
        }

        public void bindArticle(ArticleViewHolder vh, int position) {
            if (vh != null) {
                ContributeArticle article = getItem(position);
                vh.bindData(article, position);
            }
        }
    }

    private final class ArticleViewHolder extends RecyclerView.ViewHolder {

        private KGCornerImageView coverView;
        private TextView titleView;

        public ArticleViewHolder(View itemView) {
            super(itemView);

            this.coverView = (KGCornerImageView) findView(itemView, R.id.eku);
            this.titleView = (TextView) findView(itemView, R.id.ern);
            itemView.setOnClickListener(articleClickListener);
        }

        /**
         * Returns on a null article, leaving the row showing whatever it last held.
         */
        private void bindData(ContributeArticle article, int position) {
            if (article == null) {
                return;
            }
            // Writing the position into the article and tagging the row is what lets the click
            // listener know both which article was tapped and its rank.
            article.sortOrder = position;
            this.itemView.setTag(article);
            // The same default icon is shown while loading and when the cover fails to load.
            Glide.with(fragment).load(article.cover).asBitmap()
                    .error(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                    .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(coverView);
            // An empty title hides the text view instead of leaving a blank line.
            if (TextUtils.isEmpty(article.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(article.title);
            }
        }
    }

}
