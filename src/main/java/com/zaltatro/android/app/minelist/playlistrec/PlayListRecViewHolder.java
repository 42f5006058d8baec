/*
 * A RecyclerView holder for one recommended playlist cell. It looks up its views once and attaches
 * click and long-click handlers to the container. bind stores the item as the container's tag, and
 * both handlers read it back, so a press reaches the listener only after bind has set an item.
 * bind loads the cover through Glide from a sized URL, sets the title, and shows the play-count
 * badge only for a positive count.
 */
package com.zaltatro.android.app.minelist.playlistrec;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.widget.KGHeightAdaptiveNetworkImageView;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

public class PlayListRecViewHolder extends RecyclerView.ViewHolder
{
    private RelativeLayout container;
    private TextView titleView;
    private TextView playCountView;
    private KGHeightAdaptiveNetworkImageView coverView;
    private View badgeView;
    private Context context;
    private ItemInfo.Listener listener;

    public PlayListRecViewHolder(View itemView, Context context, ItemInfo.Listener listener)
    {
        super(itemView);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    private void initViews()
    {
        container = (RelativeLayout) itemView.findViewById(R.id.iux);
        coverView = (KGHeightAdaptiveNetworkImageView) itemView.findViewById(R.id.iuy);
        // The 6dp corner radius is converted to pixels for the image view.
        coverView.setXRadius(DisplayUtils.dpToPx(6.0f));
        playCountView = (TextView) itemView.findViewById(R.id.iv2);
        badgeView = itemView.findViewById(R.id.iuz);
        titleView = (TextView) itemView.findViewById(R.id.iv4);
        container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any Throwable from the statistics call is caught and ignored, so handleClick
                // always runs.
                try
                {
                    DataCollector.getInstance().recordClick(v);
                } catch (Throwable e)
                {
                }
                handleClick(v);
            }

            public void handleClick(View v) {
                Object tag = v.getTag();
                // instanceof is false for a null tag, so a holder that was never bound ignores
                // clicks.
                if (tag instanceof DiscoveryRecRequest.RecPlaylistItem)
                {
                    listener.onItemClick((DiscoveryRecRequest.RecPlaylistItem) tag);
                }
            }
        });
        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try
                {
                    DataCollector.getInstance().recordLongClick(v);
                } catch (Throwable e)
                {
                }
                return handleLongClick(v);
            }

            public boolean handleLongClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof DiscoveryRecRequest.RecPlaylistItem)
                {
                    listener.onItemLongClick((DiscoveryRecRequest.RecPlaylistItem) tag);
                }
                // Returns true even without an item tag, so the long press is always consumed and
                // no click follows it.
                return true;
            }
        });
    }

    public void bind(DiscoveryRecRequest.RecPlaylistItem item, int position)
    {
        // A null item leaves the previous tag and contents in place, so a recycled holder keeps
        // showing its old item.
        if (item == null)
        {
            return;
        }
        container.setTag(item);
        final String realUrl = DisplayUtils.getSizedImageUrl(context, item.coverUrl, 3, false);
        // The placeholder drawable is shown until the cover finishes loading.
        Glide.with(context).load(realUrl).placeholder(R.drawable.f3d).into(coverView);
        titleView.setText(item.name);
        // Only the badge's visibility changes for zero or negative counts, so playCountView keeps
        // the text from an earlier bind.
        if (item.playCount > 0)
        {
            badgeView.setVisibility(View.VISIBLE);
            playCountView.setText(CountFormatter.format(item.playCount));
        } else
        {
            badgeView.setVisibility(View.GONE);
        }
    }
}
