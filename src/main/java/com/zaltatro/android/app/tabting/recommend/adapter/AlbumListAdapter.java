/*
 * Binds album entries into list rows and handles each row's comment and share buttons. getView
 * inflates or reuses a row, fills it from the item at that position, and stores the item in the
 * button tags; onClick later reads the item back from the tag. Both button actions need a network
 * and a non-empty topic URL before they open or share anything, and both report statistics once
 * past the network check. The comment-count width is measured once per adapter and shared by every
 * row holder it builds.
 */
package com.zaltatro.android.app.tabting.recommend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.tabting.recommend.entity.AlbumReturn;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.bumptech.glide.Glide;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.SkinBasicAlphaImageView;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.share.action.WeiboShareTarget;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class AlbumListAdapter extends AbstractKGAdapter<AlbumReturn.DataBean.ListBean> implements View.OnClickListener, SkinAware {
    private DelegateFragment fragment;
    public AlbumListAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Width in pixels of the comment-count text, measured by the first holder built and reused by
     * every later one; zero means not yet measured.
     */
    private int textWidth = 0;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AlbumViewHolder holder;
        // A null view means no recycled row, so a new one is inflated and its holder kept in the
        // tag; otherwise the stored holder is reused.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.aoy, viewGroup, false);
            holder = new AlbumViewHolder(view);
            view.setTag(holder);
        } else
            holder = (AlbumViewHolder) view.getTag();
            AlbumReturn.DataBean.ListBean data = getItem(i);
            holder.albumName.setText(data.getAlbum_name());
            // Visibility is set on both branches because a recycled row may still show the
            // previous item's state.
            if (!StringUtils.isEmpty(data.getAuthor_name())) {
                holder.authorName.setText(data.getAuthor_name());
                holder.authorName.setVisibility(View.VISIBLE);
            } else
                holder.authorName.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(data.getTitle())) {
                holder.titleText.setText(data.getTitle());
                holder.titleText.setVisibility(View.VISIBLE);
            } else
                holder.titleText.setVisibility(View.GONE);
            com.bumptech.glide.Glide.with(fragment)
                    .load(StringUtils.getSizedImageUrl(data.getSizable_cover(), 400))
                    .placeholder(R.drawable.f3d)
                    .crossFade()
                    .into(holder.coverImage);
            // Without a rank picture the image is reset to the plain colour, so a reused row never
            // keeps an older picture.
            if (!StringUtils.isEmpty(data.getRank_pic()))
                com.bumptech.glide.Glide.with(fragment)
                        .load(StringUtils.getSizedImageUrl(data.getRank_pic(), 400))
                        .placeholder(R.color.a44)
                        .crossFade()
                        .into(holder.rankImage);
            else
                holder.rankImage.setImageResource(R.color.a44);
            long commentSum = data.getComment_sum();
            // The count stays visible even at zero; its text is cleared instead, so its fixed
            // width keeps the row layout steady.
            holder.commentCount.setVisibility(View.VISIBLE);
            if (commentSum > 0) {
                holder.commentIcon.setImageResource(R.drawable.f2p);
                holder.commentCount.setText(StringUtils.formatCount(commentSum, true));
            } else {
                holder.commentIcon.setImageResource(R.drawable.f2q);
                holder.commentCount.setText("");
            }
            holder.commentIcon.updateSkin();
            // The buttons carry the item in their tags; openComments and shareTopic read it back
            // from there instead of looking up a position.
            holder.replyButton.setTag(data);
            holder.shareButton.setTag(data);
            holder.replyButton.setOnClickListener(this);
            holder.shareButton.setOnClickListener(this);
        return view;
    }

    /**
     * Routes a click by view id to the comment or share action; any other id does nothing.
     */
    public void handleClick(View view){
        switch (view.getId()) {
            case R.id.hv1:
                openComments(view);
                break;
            case R.id.hv4:
                shareTopic(view);
                break;
        }
    }

    /**
     * Returns quietly when the tag holds no album item or the network is down; with an empty topic
     * URL nothing opens, but the click is still reported.
     */
    private void openComments(View view) {
        if (!(view.getTag() instanceof AlbumReturn.DataBean.ListBean))
            return;
        if (!NetworkUtils.isNetworkAvailable(getFragmentContext()))
            return;
        AlbumReturn.DataBean.ListBean data = (AlbumReturn.DataBean.ListBean) view.getTag();
        String topicUrl = data.getTopic_url();
        if (!StringUtils.isEmpty(topicUrl)) {
            // The appended fragment marks that the page was opened from the reply button.
            NavigationUtils.startFelxoWebFragment(fragment, "", topicUrl + "#isfromreply=1");
        }
        StatisticsReporter.report(EasyTraceKeys.ALBUM_COMMENT_CLICK);
        reportStatistics("唱片评论",  data.getMedia_id());
    }

    /**
     * Static, so other code can report album actions too; the media id is sent as text, for
     * example 1024 becomes "1024".
     */
    public static  void reportStatistics(String page, int media_id){
        EasyTraceTask task2 = new EasyTraceTask(EasyTraceKeys.ALBUM_ITEM_ACTION);
        task2.setFt("唱片");
        task2.setSvar1(page);
        task2.setSvar2(media_id + "");
        StatisticsReporter.report(task2);
    }
    /**
     * Same checks as openComments, but shares a smaller cover (150 instead of 400) with the title
     * and content from the item through the Weibo target.
     */
    public void shareTopic(View view) {
        if (!(view.getTag() instanceof AlbumReturn.DataBean.ListBean))
            return;
        if (!NetworkUtils.isNetworkAvailable(getFragmentContext()))
            return;
        AlbumReturn.DataBean.ListBean data = (AlbumReturn.DataBean.ListBean) view.getTag();
        String topicUrl = data.getTopic_url();
        if (!StringUtils.isEmpty(topicUrl)) {
            ShareCustomContent customContent = new ShareCustomContent();
            customContent.setTitle(data.getShare_title());
            customContent.setUrl(topicUrl);
            customContent.setImageUrl(StringUtils.getSizedImageUrl(data.getSizable_cover(), 150));
            customContent.setContent(data.getShare_content());
            customContent.setSource("首页/唱片");
            Initiator initiator = Initiator.create(fragment.getPageKey());
            WeiboShareTarget<ShareCustomContent> weiboShareTarget = new WeiboShareTarget<>(customContent);
            weiboShareTarget.share(getFragmentContext(), initiator);
        }
        StatisticsReporter.report(EasyTraceKeys.ALBUM_SHARE_CLICK);
        reportStatistics("唱片分享",  data.getMedia_id());
    }

    private Context getFragmentContext() {
        return fragment.getContext();
    }

    @Override
    public void updateSkin() {

    }

    /**
     * Looks up every row view once, when the row is created, and widens both buttons if their
     * default width is too narrow.
     */
    private class AlbumViewHolder {
        ImageView rankImage;
        ImageView coverImage;
        ImageView badgeImage;
        TextView albumName;
        TextView titleText;
        View replyButton;
        TextView commentCount;
        SkinBasicAlphaImageView commentIcon;
        View shareButton;
        TextView authorName;

        public AlbumViewHolder(View view) {
            rankImage = (ImageView) ViewUtils.findView(view, R.id.gjd);
            coverImage = (ImageView) ViewUtils.findView(view, R.id.huv);
            badgeImage = (ImageView) ViewUtils.findView(view, R.id.huw);
            albumName = (TextView) ViewUtils.findView(view, R.id.huy);
            authorName = (TextView) ViewUtils.findView(view, R.id.huz);
            titleText = (TextView) ViewUtils.findView(view, R.id.hv0);
            replyButton = ViewUtils.findView(view, R.id.hv1);
            commentCount = (TextView) ViewUtils.findView(view, R.id.hv3);
            commentIcon = (SkinBasicAlphaImageView) ViewUtils.findView(view, R.id.hv2);
            shareButton = ViewUtils.findView(view, R.id.hv4);
            rankImage.setVisibility(View.VISIBLE);
            // Measures the widest expected count text once, so every count label gets the same
            // width whatever number it shows.
            if (textWidth == 0)
                textWidth = (int) commentCount.getPaint().measureText("99w+");
            commentCount.setWidth(textWidth);
            // The needed width is the icon size plus twice the text width plus twice the left
            // margin; for an icon of 20, text of 30 and margin of 4 that is 20+60+8=88, so a
            // default of 80 would be widened to 88.
            int width = KGApplication.getContext().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_rec_newsong_item_icon_layout_width);
            int width2 = KGApplication.getContext().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_rec_newsong_item_icon_size) +
                    textWidth * 2 + KGApplication.getContext().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_rec_newsong_item_icon_count_margin_left) * 2;
            // 默认宽度放不下图标和计数时加宽按钮
            if (width < width2) {
                replyButton.getLayoutParams().width = width2;
                replyButton.requestLayout();

                shareButton.getLayoutParams().width = width2;
                shareButton.requestLayout();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Data collection runs first and any error it throws is swallowed, so a failure there
        // never stops the click from being handled.
        try{
            DataCollector.getInstance().collect(view);
        } catch (Throwable e){

        }
        handleClick(view);
    }
}
