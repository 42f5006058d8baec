package com.zaltatro.android.app.player.rightpage.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.player.rightpage.RightPageCards;
import com.zaltatro.android.app.player.rightpage.adapter.RecommendListener;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * A card of the player's right page in the shared card layout: a header (the card's title, the
 * count of its items and a more button) over a list. The card adapter binds the header
 * ({@link #bindHeader}), which the card shows through {@link #refresh}; a card without items
 * hides itself ({@link #setHasData}). A card reports its exposure once, while it shows with items
 * ({@link #shouldReport()}), until the adapter resets it ({@link #setExposureReported}).
 */
public class RelatedBaseHolder extends KGRecyclerView.ViewHolder {

    protected final Context context;
    protected final RecommendListener listener;
    protected TextView titleView;
    protected TextView countView;
    protected View moreButton;
    protected KGRecyclerView recyclerView;
    /** The number of items the card stands for (it may show fewer). */
    protected int totalCount;
    /** The card's exposure was reported. */
    protected boolean reported;

    private boolean hasData;
    private RightPageCards.RecommendHeader header;

    public RelatedBaseHolder(View itemView, Context context, RecommendListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        titleView = (TextView) itemView.findViewById(R.id.player_card_title);
        countView = (TextView) itemView.findViewById(R.id.player_card_count);
        moreButton = itemView.findViewById(R.id.player_card_more);
        recyclerView = (KGRecyclerView) itemView.findViewById(R.id.player_card_list);
        bindViews(itemView);
    }

    /** Sets the card's views up; by default as {@link #initViews}. */
    protected void bindViews(View rootView) {
        initViews(rootView);
    }

    protected void initViews(View view) {
    }

    /** The adapter's entry: the card shows the header at the position. */
    public void bindHeader(RightPageCards.RecommendHeader header, int position) {
        refresh(header, position);
    }

    /** Shows the card under the header; the cards bind their items after this. */
    public void bind(RightPageCards.RecommendHeader header, int position) {
        this.header = header;
        if (titleView != null && header != null) {
            titleView.setText(header.title);
        }
    }

    /** As {@link #bind(RightPageCards.RecommendHeader, int)}. */
    public void bindData(RightPageCards.RecommendHeader header, int position) {
        bind(header, position);
    }

    public RightPageCards.RecommendHeader getHeader() {
        return header;
    }

    /** Shows the card when it has items; without any it takes no room. */
    protected void setHasData(boolean has) {
        hasData = has;
        itemView.setVisibility(has ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params != null) {
            params.height = has ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            itemView.setLayoutParams(params);
        }
    }

    /** As {@link #setHasData}. */
    protected void onPageShown(boolean isShown) {
        setHasData(isShown);
    }

    /** As {@link #setHasData}. */
    protected void setVisibleState(boolean visible) {
        setHasData(visible);
    }

    /** The card shows on screen with items, so its exposure may be reported. */
    protected boolean shouldReport() {
        return hasData && itemView.isShown();
    }

    protected boolean isCardShown() {
        return shouldReport();
    }

    protected boolean isShowing() {
        return shouldReport();
    }

    public void setExposureReported(boolean reported) {
        this.reported = reported;
    }

    /** The count as the header shows it (ten thousands and more shortened). */
    protected String formatCount(int count) {
        return StringUtils.formatCount(count);
    }
}
