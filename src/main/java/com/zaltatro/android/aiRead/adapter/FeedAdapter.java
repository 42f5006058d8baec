package com.zaltatro.android.aiRead.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.aiRead.model.feed.FeedModel;
import com.zaltatro.android.aiRead.player.event.PlayerStateEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of the AI-read feed, two to a row: each work's cover, title, author and view count. The
 * works live in the feed's {@link FeedModel}, which the presenter shares; the work playing now
 * shows its title in the skin's highlight colour.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.CardHolder> {

    private final DelegateFragment fragment;
    private FeedModel model = new FeedModel();

    public FeedAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setFeedModel(FeedModel model) {
        this.model = model;
    }

    private List<KGAIOpusData> items() {
        return model.getItems();
    }

    /** The works shown become the list given (none for null). */
    public void setData(List<KGAIOpusData> data) {
        items().clear();
        if (data != null) {
            items().addAll(data);
        }
    }

    /** Puts the works at the position (a pull-down puts the fresh ones at the top). */
    public void insertData(int position, List<KGAIOpusData> data) {
        if (data != null) {
            items().addAll(Math.max(0, Math.min(position, items().size())), data);
        }
    }

    public void addData(int position, List<KGAIOpusData> data) {
        insertData(position, data);
    }

    public void appendData(List<KGAIOpusData> data) {
        if (data != null) {
            items().addAll(data);
        }
    }

    public int getDataCount() {
        return items().size();
    }

    /** Takes the player's state; true when the work shown as playing changed. */
    public boolean updatePlayState(PlayerStateEvent event) {
        if (event == null) {
            return false;
        }
        String playing = event.playing ? event.productionId : null;
        if (TextUtils.equals(playing, model.getPlayingId())) {
            return false;
        }
        model.setPlayingId(playing);
        return true;
    }

    @Override
    public int getItemCount() {
        return items().size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_feed_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        KGAIOpusData work = items().get(position);
        holder.titleView.setText(work.getTitle());
        holder.authorView.setText(work.getNickname());
        holder.countView.setText(String.valueOf(work.getView_count()));
        boolean playing = !TextUtils.isEmpty(work.getProduction_id())
                && work.getProduction_id().equals(model.getPlayingId());
        holder.titleView.setTextColor(SkinManager2.getInstance().getColor(
                playing ? SkinColorType.COMMON_WIDGET : SkinColorType.PRIMARY_TEXT));
        if (!TextUtils.isEmpty(work.getImg_url())) {
            Glide.with(fragment).load(work.getImg_url()).into(holder.coverView);
        } else {
            Glide.clear(holder.coverView);
            holder.coverView.setImageDrawable(null);
        }
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView titleView;
        final TextView authorView;
        final TextView countView;

        CardHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.ai_feed_cover);
            titleView = (TextView) itemView.findViewById(R.id.ai_feed_title);
            authorView = (TextView) itemView.findViewById(R.id.ai_feed_author);
            countView = (TextView) itemView.findViewById(R.id.ai_feed_count);
        }
    }
}
