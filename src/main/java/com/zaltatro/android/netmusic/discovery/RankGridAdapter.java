package com.zaltatro.android.netmusic.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.netmusic.bills.rankinglist.RankDetail;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * The charts of a group, one grid cell each (KGRankGridView): the chart's picture and name. A cell
 * acts as a row of RankListAdapter: a tap opens the chart (itemClickListener, the chart under
 * R.id.bb2), its play button plays it (childClickListener, the chart as its tag).
 */
public class RankGridAdapter extends AbstractKGAdapter<RankDetail> {
    private final Context context;
    private final com.bumptech.glide.RequestManager imageLoader;
    private final View.OnClickListener childClickListener;
    private final View.OnClickListener itemClickListener;

    public RankGridAdapter(Context context, com.bumptech.glide.RequestManager imageLoader,
                           View.OnClickListener childClickListener, View.OnClickListener itemClickListener) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.childClickListener = childClickListener;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rank_grid_item, parent, false);
        }
        RankDetail item = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.rank_grid_item_icon);
        TextView title = (TextView) convertView.findViewById(R.id.rank_grid_item_title);
        View play = convertView.findViewById(R.id.rank_grid_item_play);
        title.setText(item.getName());
        try {
            imageLoader.load(DisplayUtils.getSizedImageUrl(context, item.getImageUrl(), 2, false))
                    .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(icon);
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
        }
        convertView.setTag(R.id.bb2, item);
        convertView.setOnClickListener(itemClickListener);
        play.setTag(item);
        play.setOnClickListener(childClickListener);
        return convertView;
    }
}
