/*
 * Adapter for the topics list that gives each row one image, loaded by Glide from a scaled URL of
 * the topic picture. Rows are reused through a ViewHolder kept in the view tag, and the fragment's
 * setData and clearData calls replace the whole content.
 */
package com.zaltatro.android.netmusic.bills.selectedtopics;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

public class TopicsAdapter extends BaseListAdapter<TopicItem> {

    private Context context;
    private LayoutInflater inflater;
    private Fragment fragment;

    public TopicsAdapter(Fragment fragment) {
        this.mDatas = new ArrayList<TopicItem>(0);
        // The fragment must be attached when this runs, since the context and the inflater both
        // come from its activity.
        context = fragment.getActivity();
        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clearData() {
        clear();
    }

    /** Shows a copy of the given topics, so that clearing the adapter leaves the caller's list as it is. */
    public void setData(java.util.List<TopicItem> items) {
        setDatas(new ArrayList<TopicItem>(items));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when none is recycled; otherwise the holder stored in its tag
        // is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cdf, null);
            holder = new ViewHolder();
            holder.image = (KGImageView) convertView.findViewById(R.id.c3t);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TopicItem item = getItem(position);
        // A null item leaves a recycled row showing its previous image.
        if (item != null) {
            String imgUrl = DisplayUtils.getScaledImageUrl(context, item.getImgUrl(),
                    1, true);
            holder.image.setTag(imgUrl);
            // Tying the request to the fragment lets the fragment's scroll listener pause and
            // resume these loads.
            com.bumptech.glide.Glide.with(fragment)
                    .load(imgUrl)
                    .placeholder(R.drawable.b_2)
                    .centerCrop()
                    .into(holder.image);
        }

        return convertView;
    }

    static class ViewHolder {

        // 图像
        KGImageView image;
    }
}
