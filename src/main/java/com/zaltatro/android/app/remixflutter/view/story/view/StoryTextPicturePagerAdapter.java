/*
 * Supplies one page per story entry: an inflated layout showing the entry's cover, loaded by Glide
 * and center-cropped, and its intro text. The inflated view is added to the container and also
 * serves as the page key. That is why isViewFromObject compares by identity and destroyItem simply
 * removes it. setStories swaps the list and notifies the pager to re-query its count.
 */
package com.zaltatro.android.app.remixflutter.view.story.view;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.zaltatro.android.app.remixflutter.view.story.api.StoryResultEntity;
import com.zaltatro.android.remix.R;

import java.util.List;

public class StoryTextPicturePagerAdapter extends PagerAdapter {

    List<StoryResultEntity.StoryDataBean.StoryContentBean> stories;

    public StoryTextPicturePagerAdapter(List<StoryResultEntity.StoryDataBean.StoryContentBean> stories) {
        super();
        this.stories = stories;
    }

    /**
     * Replaces the list without copying it; notifyDataSetChanged makes the pager ask getCount
     * again.
     */
    public void setStories(List<StoryResultEntity.StoryDataBean.StoryContentBean> stories) {
        this.stories = stories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return stories == null ? 0 : stories.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View contentView = inflater.inflate(R.layout.cam, null);
        ImageView cover = contentView.findViewById(R.id.lrk);
        TextView content = contentView.findViewById(R.id.lrl);
        // Positions are taken modulo the list size, so with 3 entries position 4 shows entry 1.
        // Multiples of the size, which show the first entry, load with IMMEDIATE priority and the
        // rest with NORMAL. The list must be non-empty: a size of 0 makes the modulo throw
        // ArithmeticException.
        if (position % stories.size() == 0) {
            Glide.with(container.getContext())
                    .load(stories.get(position % stories.size()).getCover_url())
                    .centerCrop()
                    .priority(Priority.IMMEDIATE)
                    .into(cover);
            content.setText(stories.get(position % stories.size()).getIntro());
        } else {
            Glide.with(container.getContext())
                    .load(stories.get(position % stories.size()).getCover_url())
                    .centerCrop()
                    .priority(Priority.NORMAL)
                    .into(cover);
            content.setText(stories.get(position % stories.size()).getIntro());
        }
        container.addView(contentView);
        return contentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
