/*
 * Binds one AI reading radio cell: its title, its play count, and a cover image loaded through
 * Glide from a resized URL. The bottom margin under the title drops to 0 when PageEdgeUtils
 * reports the item in the last row. bind keeps the adapter item and stores the radio data as
 * itemView's tag. A tap goes through onClick to DataCollector and then onItemClick, which opens
 * the radio detail from the kept item and reports the radio id read back from the view's tag.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioModel;
import com.zaltatro.android.audiobook.helper.AiRadioNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.rec.PageEdgeUtils;
import com.zaltatro.android.audiobook.widget.AIReadRadioListAdapter;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class AudioBookRadioViewHolder extends AudioBookBaseViewHolder {

    public ImageView coverImage;
    public TextView titleView;
    public TextView authorView;
    public TextView playCountView;
    public ImageView tagIcon;
    private BookTagMixLayout tagLayout;
    /**
     * Set by bind and read by onItemClick, so clicks depend on a prior bind.
     */
    private AIReadRadioListAdapter radioItem;
    private AudioBookAIReadRadioModel.DataBean radioData;

    public AudioBookRadioViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);

        coverImage = (ImageView) this.findView(R.id.ao8);
        titleView = (TextView) this.findView(R.id.aov);
        authorView = (TextView) this.findView(R.id.aoy);
        playCountView = (TextView) this.findView(R.id.ckj);
        tagIcon = (ImageView) this.findView(R.id.aob);
		tagLayout = (BookTagMixLayout) this.findView(R.id.gk6);
    }

    public void onItemClick(View view) {
	    super.onClick(view);
	    // Navigation uses the item kept from the last bind, not the view's tag.
	    AiRadioNavigator.startRadioDetailFromModel(fragment, radioItem.getRadioData());
        // Only itemView has this holder as its click listener, so the view here is itemView and
        // its tag is the DataBean stored in bind.
        radioData = (AudioBookAIReadRadioModel.DataBean) view.getTag();
        StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.RADIO_ITEM_CLICK)
                .setFo(fragment.getSourcePath())
                .setIvar1(String.valueOf(radioData.getRadio_id())));
    }

    @Override
    public void bind(RadioItem item, int position) {
        super.bind(item, position);
        // The cast requires an AIReadRadioListAdapter item; any other RadioItem throws
        // ClassCastException.
        radioItem = (AIReadRadioListAdapter) item;
        radioData = radioItem.getRadioData();
        titleView.setText(radioData.getTitle());
        // The tag lets onItemClick read back the same DataBean for the trace event.
        itemView.setTag(radioData);
	    // Integer.parseInt throws NumberFormatException on null, empty or non-numeric text, so
	    // such a play_count leaves the count text empty.
	    try {
		    AudiobookViewUtils.setPlayCountText(Integer.parseInt(radioData.getPlay_count()), "",
				    playCountView);
	    } catch (NumberFormatException e) {
		    playCountView.setText("");
	    }
        String imgUrl = radioData.getImg_url();
        String sizableUrl;
        // A null image URL skips getSizableImageUrl and hands Glide an empty string, so the
        // request still carries the placeholder.
        if (imgUrl != null) {
            sizableUrl = DisplayUtils.getSizableImageUrl(KGCommonApplication.getContext(), imgUrl, 3, false);
        } else {
            sizableUrl = "";
        }
        // Glide.with(fragment) ties the image request to the fragment's lifecycle.
        com.bumptech.glide.Glide.with(fragment)
                .load(sizableUrl)
                .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                .into(coverImage);
        // The listener is attached on each bind, so a recycled itemView still routes taps to this
        // holder.
        itemView.setOnClickListener(this);

        // The cast requires titleView's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        //最后一排不显示间隔
        if (PageEdgeUtils.isInLastRowAIRead(radioItem, 3)) {
            // Both branches assign the margin, so a recycled holder never keeps the margin of its
            // previous position.
            layoutParams.bottomMargin = DisplayUtils.dip2px(0.0f);
        } else {
            layoutParams.bottomMargin = DisplayUtils.dip2px(20.0f);
        }
        titleView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable t) {
        }
        onItemClick(v);
    }
}
