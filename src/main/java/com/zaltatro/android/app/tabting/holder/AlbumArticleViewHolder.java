/*
 * Renders an album article entry in a recycler row (cover, author avatar, nickname, like count,
 * title and short description) and, on tap, records the click and opens the article's content
 * screen. bind stores the entity and feed model that the click path reads later. Until a non-null
 * album and model have been bound, a tap does only the generic click tracking. Both images load
 * through Glide using the host fragment's context.
 */
package com.zaltatro.android.app.tabting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

import org.json.JSONObject;

public class AlbumArticleViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Supplies the context for Glide loads and acts as the host passed to navigation.
     */
    private DelegateFragment fragment;
    private final RelativeLayout container;
    private final KGImageView coverView;
    private final RoundedImageView headerView;
    private final TextView nicknameView;
    private final ImageView likeIcon;
    private final TextView likeCountView;
    private final TextView titleView;
    private final TextView shortDescView;
    /**
     * Written by bind and read by onItemClick; both this and item must be non-null for a tap to
     * navigate.
     */
    private AlbumContentEntity album;
    private TabModel item;
    private int position;

    public AlbumArticleViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        itemView.setOnClickListener(this);
        container = (RelativeLayout) itemView.findViewById(R.id.jzh);
        coverView = (KGImageView) itemView.findViewById(R.id.jzi);
        headerView = (RoundedImageView) itemView.findViewById(R.id.jzj);
        nicknameView = (TextView) itemView.findViewById(R.id.jzk);
        likeIcon = (ImageView) itemView.findViewById(R.id.jzl);
        likeCountView = (TextView) itemView.findViewById(R.id.jzm);
        titleView = (TextView) itemView.findViewById(R.id.jzn);
        shortDescView = (TextView) itemView.findViewById(R.id.jzo);
    }

    public void bind(AlbumContentEntity album, TabModel item, int position) {
        this.item = item;
        this.album = album;
        this.position = position;

        // The early return leaves the views showing whatever the previous binding drew, while the
        // stored album is now null, so taps on this row are ignored.
        if (this.album == null) {
            return;
        }

        com.bumptech.glide.Glide.with(fragment.getContext()).load(this.album.getHeader())
                .placeholder(R.drawable.fgz)
                .into(headerView);

        com.bumptech.glide.Glide.with(fragment.getContext()).load(this.album.getCover()).centerCrop()
                .placeholder(R.drawable.dg2)
                .into(coverView);

        // The count and icon appear only for a positive like count; otherwise the text is cleared
        // as well as hidden, so a recycled row cannot reveal a stale number.
        if (this.album.getLikeNum() > 0) {
            likeCountView.setText(formatCount(this.album.getLikeNum()));
            likeCountView.setVisibility(View.VISIBLE);
            likeIcon.setVisibility(View.VISIBLE);
        } else {
            likeCountView.setText("");
            likeCountView.setVisibility(View.GONE);
            likeIcon.setVisibility(View.GONE);
        }

        nicknameView.setText(this.album.getNickname());
        titleView.setText(this.album.getTitle());
        shortDescView.setText(this.album.getShortdesc());

        // Hide the short description when the title is too wide
        float titleWidth = titleView.getPaint().measureText(this.album.getTitle());
        float maxWidth = DisplayUtils.dpToPx(124.0F);
        // The comparison uses the title's full single-line width, measured with the view's own
        // paint, so a long title hides the description even if the TextView would wrap it.
        if (titleWidth > maxWidth) {
            shortDescView.setVisibility(View.GONE);
        } else {
            shortDescView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Tracking is wrapped so an exception from the collector cannot stop the navigation that
        // follows.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        onItemClick(view);
    }

    public void onItemClick(View view) {
        if (album != null && item != null) {
            TingTrackUtils.trackClick(
                    item, "", "音乐故事文章");
            // The content screen receives its arguments as a JSON string carrying the article id
            // under content_id and an empty key_source.
            JSONObject notify = new JSONObject();
            try {
                 notify.put("content_id", album.getArticleId());
                 notify.put("key_source", "");


                // Failures from building the JSON or from navigation are printed and logged, not
                // rethrown, so a bad tap does not crash the list.
                NavigationUtils.openAlbumContentFromShare(fragment, "", 1, notify.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                DebugLog.logError(e);
            }
        }
    }

    /**
     * Counts up to 10000 print as plain digits, for example 9500 gives "9500" and 10000 gives
     * "10000", because the middle branch needs strictly more than 10000.
     */
    private String formatCount(long num) {
        String result = "";
        if (num >= 10000000) {
        } else if (num > 10000) {
            //不足千万，超过一万
            double d = (double) num / 10000.0;
            result = String.format("", d) + "";
        } else {
            result += String.valueOf(num);
        }
        return result;
    }
}
