/*
 * Binds one album cell in a free-category list: a title of up to two lines, play-times text, and a
 * cover loaded through Glide. The generic bind casts the item and forwards to bindData, which
 * keeps the adapter item and its album bean for later clicks. A tap goes through onClick to
 * DataCollector and then onItemClick. onItemClick opens the album detail with a source path
 * extended by the category name and reports the click through NavClickUtils.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.entity.AudioFreeClassifyRecEntity;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.mainv2.navigation.NavClickUtils;
import com.zaltatro.android.audiobook.widget.AlbumsRecListAdapter;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

public class AudioFreeClassifyViewHolder extends AudioBookBaseViewHolder {

    public ImageView coverImage;
    public TextView titleView;
    public TextView authorView;
    public TextView playTimesView;
    public ImageView tagIcon;
    private BookTagMixLayout tagLayout;
	/**
	 * Both fields are set in bindData and read in onItemClick, so a click needs a prior bind.
	 */
	private AlbumsRecListAdapter classifyData;
	private AudioFreeClassifyRecEntity.DataBean.AlbumsBean albumBean;

	@Override
	public void bind(Object o, int i) {
		// A non-RadioItem argument throws ClassCastException here.
		bindData((RadioItem)o, i);
	}

	public AudioFreeClassifyViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);

        coverImage = (ImageView) this.findView(R.id.ao8);
        titleView = (TextView) this.findView(R.id.aov);
        authorView = (TextView) this.findView(R.id.aoy);
        playTimesView = (TextView) this.findView(R.id.ckj);
        tagIcon = (ImageView) this.findView(R.id.aob);
        tagLayout = (BookTagMixLayout) this.findView(R.id.gk6);
    }

    public void onItemClick(View view) {
	    super.onClick(view);
	    // The category name is appended to the source path with no separator, for example "/home"
	    // and "novel" give "/homenovel".
	    AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, albumBean.getAlbum_id(), fragment.getSourcePath() + albumBean.getCategary_name());
	    // The adapter's raw item is passed on for reporting, not the album bean.
	    NavClickUtils.clickFreeZone(classifyData.getItem(), fragment.getSourcePath());
    }

    public void bindData(RadioItem classifyBean, int p) {
        // The base bind runs first, so the base class state is set before the fields here are
        // filled.
        super.bind(classifyBean,p);
	    // The cast requires an AlbumsRecListAdapter item.
	    classifyData = (AlbumsRecListAdapter) classifyBean;
        albumBean = classifyData.getValue();
        titleView.setMaxLines(2);
        titleView.setText(albumBean.getAlbum_name());
        // The play-times value is passed as the raw string; turning it into text is left to
        // AudiobookViewUtils.
        AudiobookViewUtils.setCountTextFromString(albumBean.getPlay_times(), playTimesView);

        // Starts empty, so a null cover still produces a load request, with R.drawable.f3d as its
        // placeholder.
        String coverUrl = "";

        String imgUrl = albumBean.getSizable_cover();
        if (imgUrl != null) {
            coverUrl = DisplayUtils.getSizableImageUrl(KGCommonApplication.getContext(), imgUrl, 3, false);
        }

        com.bumptech.glide.Glide.with(fragment).load(coverUrl).placeholder(R.drawable.f3d).into(coverImage);
        // Re-attached on each bind so a recycled itemView routes taps to this holder.
        itemView.setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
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
