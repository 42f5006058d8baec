/*
 * Binds a ranked list of search keywords to a RecyclerView, numbering rows from 1. The first three
 * rank numbers use fixed colours, and later ranks use the skin's secondary text colour. A row may
 * show a trend icon picked by the item's type, and the name is padded on the right to leave room
 * for that icon. Clicks go first to DataCollector for tracking and then to the OnItemClickListener
 * with the bound position and item, and a caller-supplied touch listener is attached to every row.
 * Holders are recycled, so each bind resets colour, icon, padding and minimum height for its
 * position.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.entity.RequestParams;

import java.util.ArrayList;

public class RankingAdapter extends RecyclerView.Adapter {

    /**
     * Holds the row's child views; root is the inner RelativeLayout whose top padding depends on
     * rank.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private TextView nameText;
        private TextView subtitleText;
        private TextView rankText;
        private ImageView trendIcon;

        public ViewHolder(View v) {
            super(v);

            nameText = (TextView) v.findViewById(R.id.kn2);
            subtitleText = (TextView) v.findViewById(R.id.kn4);
            rankText = (TextView) v.findViewById(R.id.kn0);
            trendIcon = (ImageView) v.findViewById(R.id.kn3);
            root = (RelativeLayout) v.findViewById(R.id.kmz);
        }
    }

    /**
     * Receives the zero-based position and the keyword item of the tapped row.
     */
    public interface OnItemClickListener {

        public void onItemClick(int position, RequestParams item);
    }

    private DelegateFragment fragment;
    private ArrayList<RequestParams> rankItems;
    private OnItemClickListener itemClickListener;
    /**
     * Attached as is to every row's itemView, and may be null.
     */
    private View.OnTouchListener touchListener;

    public RankingAdapter(DelegateFragment fragment, ArrayList<RequestParams> items, OnItemClickListener clickListener, View.OnTouchListener touchListener) {

        this.fragment = fragment;
        this.rankItems = items;
        this.itemClickListener = clickListener;
        this.touchListener = touchListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {

        View rootView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.buy, parent, false);

        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindHolder((ViewHolder)holder, position);
    }

    public void bindHolder(ViewHolder holder, final int position) {

        final RequestParams item = rankItems.get(position);
        holder.nameText.setText(item.getKeyword());

        // Positions 0, 1 and 2 get fixed colours, and every other rank reads the skin colour at
        // bind time, so a skin change shows only once rows are bound again.
        switch (position) {
            case 0:
                holder.rankText.setTextColor(Color.parseColor("#F33628"));
                break;
            case 1:
                holder.rankText.setTextColor(Color.parseColor("#FF7D14"));
                break;
            case 2:
                holder.rankText.setTextColor(Color.parseColor("#FFCB04"));
                break;
            default:
                holder.rankText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        }
        // The displayed rank is one-based: position 0 shows "1".
        holder.rankText.setText(String.valueOf(position + 1));
        holder.subtitleText.setText(item.getTag());

        // Types 1 to 4 show an icon and pad the name's right side by the drawable's intrinsic
        // width plus a gap, 6dp for types 1 to 3 and 2dp for type 4; any other type hides the icon
        // and clears the padding. The width is read after setImageResource, so the padding matches
        // the new icon. Example: a 30px icon with type 1 at density 3 gives 30 + 18 = 48px.
        switch (item.getType()) {
            case 1:
                holder.trendIcon.setVisibility(View.VISIBLE);
                holder.trendIcon.setImageResource(R.drawable.e3l);
                holder.nameText.setPadding(0, 0, holder.trendIcon.getDrawable().getIntrinsicWidth() + DisplayUtils.dp2px(6f), 0);
                break;
            case 2:
                holder.trendIcon.setVisibility(View.VISIBLE);
                holder.trendIcon.setImageResource(R.drawable.e3k);
                holder.nameText.setPadding(0, 0, holder.trendIcon.getDrawable().getIntrinsicWidth() + DisplayUtils.dp2px(6f), 0);
                break;
            case 3:
                holder.trendIcon.setVisibility(View.VISIBLE);
                holder.trendIcon.setImageResource(R.drawable.e3j);
                holder.nameText.setPadding(0, 0, holder.trendIcon.getDrawable().getIntrinsicWidth() + DisplayUtils.dp2px(6f), 0);
                break;
            case 4:
                holder.trendIcon.setVisibility(View.VISIBLE);
                holder.trendIcon.setImageResource(R.drawable.e3m);
                holder.nameText.setPadding(0, 0, holder.trendIcon.getDrawable().getIntrinsicWidth() + DisplayUtils.dp2px(2f), 0);
                break;
            default:
                holder.trendIcon.setVisibility(View.GONE);
                // Resource id 0 clears the image, so a recycled row drops its earlier icon.
                holder.trendIcon.setImageResource(0);
                holder.nameText.setPadding(0, 0, 0, 0);
                break;
        }

        holder.itemView.setTag(item);
        // A new listener is made on each bind and captures this bind's final position and item, so
        // a reused row reports the entry it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	//数据收集器
            	try {
            		// Any Throwable from tracking is caught and ignored, so a tracking failure
            		// cannot stop the click from reaching dispatchClick.
            		DataCollector.getInstance().trackClick(v);
            	} catch (Throwable e) {
            	}
            
				dispatchClick(v);
            }
            
            private void dispatchClick(View v) {

                // With no item listener, a click is only tracked.
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(position, item);
                }
            }
        });
        holder.itemView.setOnTouchListener(touchListener);

        // The first row is taller, with a 64dp minimum against 58dp, and has more top padding,
        // 10dp against 4dp. Both branches set both values, so a recycled row never keeps the first
        // row's sizing.
        if (0 == position) {
            holder.itemView.setMinimumHeight(DisplayUtils.dp2px(64));
            holder.root.setPadding(0, DisplayUtils.dp2px(10), 0, 0);
        } else {
            holder.itemView.setMinimumHeight(DisplayUtils.dp2px(58));
            holder.root.setPadding(0, DisplayUtils.dp2px(4), 0, 0);
        }
    }

    @Override
    public int getItemCount() {

        return rankItems.size();
    }
}
