/*
 * Binds one album cell in a VIP album list and opens that album's detail page when it is tapped.
 * bind passes the item to bindAlbum, which unwraps it as an AlbumsVipListAdapter, keeps its
 * AlbumsVipBean, fills the title, play count and cover, and makes the holder itself the click
 * listener. A tap goes through onClick, which records the click and then calls onAlbumClick.
 * onAlbumClick reads the bean and adapter stored by the last bind, so a click depends on bindAlbum
 * having run first.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.entity.AlbumsVipBean;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.mainv2.navigation.NavClickUtils;
import com.zaltatro.android.audiobook.rec.PageEdgeUtils;
import com.zaltatro.android.audiobook.widget.AlbumsVipListAdapter;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

public class AlbumHolder extends AudioBookBaseViewHolder {
    public ImageView coverImage;
    public TextView titleText;
    public TextView subtitleText;
    public TextView playCountText;
    private AlbumsVipBean albumBean;
    private BookTagMixLayout bookTagLayout;

    public AlbumHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView, delegateFragment);
        coverImage = (ImageView) findView(R.id.ao8);
        titleText = (TextView) findView(R.id.aov);
        subtitleText = (TextView) findView(R.id.aoy);
        playCountText = (TextView) findView(R.id.ckj);
        vipIcon = (ImageView) findView(R.id.aob);
        bookTagLayout = (BookTagMixLayout) findView(R.id.gk6);
    }

    @Override
    public void bind(Object data, int pos) {
        bindAlbum((RadioItem) data, pos);
    }

    public ImageView vipIcon;
    private AlbumsVipListAdapter albumsAdapter;

    /**
     * The navigation source is the fragment's source path with the album's category name appended.
     * Albums of type 12 are reported as free-zone clicks and all other types as VIP-tab clicks.
     */
    public void onAlbumClick(View v) {
        super.onClick(v);
        AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, albumBean.getAlbum_id(), fragment.getSourcePath()+albumBean.getCategoryName());
        if(albumBean.getType() == 12){
            NavClickUtils.clickFreeZone(albumsAdapter.getItem(), fragment.getSourcePath());
        }else{
            NavClickUtils.clickVipTab(albumsAdapter.getItem(), fragment.getSourcePath());
        }
    }

    public void bindAlbum(RadioItem data, int pos) {
        super.bind(data, pos);
        // The bound item must really be an AlbumsVipListAdapter, because any other RadioItem
        // subtype fails this cast.
        albumsAdapter = (AlbumsVipListAdapter) data;
        albumBean = albumsAdapter.getValue();
        titleText.setMaxLines(2);
        titleText.setText(albumBean.getAlbum_name());
        AudiobookViewUtils.setCountTextFromString(albumBean.getPlay_times(), playCountText);
        String url = albumBean.getSizable_cover();
        // A null cover becomes an empty string, so Glide still gets a value and the placeholder is
        // set. A non-null cover is resized through getSizedImageUrl with 3 and false.
        if (url == null) {
            url = "";
        } else {
            url = DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), url, 3, false);
        }
        Glide.with(fragment).load(url).placeholder(R.drawable.f3d).into(coverImage);

        itemView.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        // The title's bottom margin is 0 dp when isInLastRowVip, called with 3, reports the item
        // in the last row, and 17 dp otherwise. Both branches assign it because a recycled holder
        // keeps the margin from its previous item.
        if(PageEdgeUtils.isInLastRowVip(albumsAdapter, 3)){
            layoutParams.bottomMargin = DisplayUtils.dp2px(0);
        }else{
            layoutParams.bottomMargin = DisplayUtils.dp2px(17);
        }
        titleText.setLayoutParams(layoutParams);

    }

    @Override
    public void onClick(View v) {
        // Tracking failures are swallowed, so they never stop the navigation that follows.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable throwable) {
        }
        onAlbumClick(v);
    }
}
