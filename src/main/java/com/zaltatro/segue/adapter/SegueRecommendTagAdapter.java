package com.zaltatro.segue.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.dto.sing.song.newsongs.ClassifyDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommendation tags of the relay lead page, in a row: song categories and singers, each
 * showing its tag name in the item layout's ktv_recommend_tag_name.
 */
public class SegueRecommendTagAdapter extends RecyclerView.Adapter<SegueRecommendTagAdapter.TagHolder> {
    private final Activity activity;
    private final int itemLayout;
    private final List<ClassifyDetailInfo> tags = new ArrayList<>();

    public SegueRecommendTagAdapter(Activity activity, int itemLayout, List<ClassifyDetailInfo> tags) {
        this.activity = activity;
        this.itemLayout = itemLayout;
        if (tags != null) {
            this.tags.addAll(tags);
        }
    }

    /** Shows these tags instead of the ones shown. */
    public void setList(List<ClassifyDetailInfo> list) {
        tags.clear();
        if (list != null) {
            tags.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(LayoutInflater.from(activity).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        ClassifyDetailInfo tag = tags.get(position);
        if (holder.name != null) {
            holder.name.setText(tag == null ? "" : tag.getTagName());
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        final TextView name;

        TagHolder(View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.ktv_recommend_tag_name);
            name = view instanceof TextView ? (TextView) view : null;
        }
    }
}
