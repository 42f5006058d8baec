/*
 * List adapter for store albums the user has bought. Each row shows a cover, names, an optional
 * special tag, and the number of copies bought. A gift button appears only when gifting is
 * enabled, more than one copy was bought and the album has a topic id. The button carries its
 * album as its tag for a shared click listener set by the page. Tapping the row opens the album
 * detail page with the album's fields in a bundle.
 */
package com.zaltatro.android.netmusic.ablumstore.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;

/**
 * 专辑商店适配器
 */
public class AlbumStoreAdapter extends BaseListAdapter<StoreAlbum> {

    private DelegateFragment fragment;
    private Context context;
    private LayoutInflater inflater;
    private boolean fromPersonalCenter;
    private boolean giveEnabled;
    private View.OnClickListener buyClickListener;
    private String source;

    public AlbumStoreAdapter(DelegateFragment fragment, String source) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        inflater = LayoutInflater.from(context);
        // Read once at construction, so a later change to the gifting setting needs a new adapter.
        giveEnabled = TuHaoConfig.isGiftEnabled();
        this.source = source;
    }

    /**
     * This listener is shared by every gift button and finds its album through the button's tag.
     */
    public void setBuyClickListener(View.OnClickListener buyClickListener) {
        this.buyClickListener = buyClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.a40, parent, false);
        }

        final StoreAlbum album = getItem(position);

        ImageView albumPic = (ImageView) ViewHolderUtils.findView(convertView, R.id.bu);
        String picUrl = null;
        // With no image, the URL stays null and Glide shows the placeholder.
        if (!TextUtils.isEmpty(album.img)) {
            picUrl = DisplayUtils.getScaledImageUrl(context, album.img, 3, false);
        }

        com.bumptech.glide.Glide.with(fragment)
                .load(picUrl)
                .placeholder(R.drawable.chp)
                .into(albumPic);

        TextView albumNameText = (TextView) ViewHolderUtils.findView(convertView, R.id.cs);
        TextView singerNameText = (TextView) ViewHolderUtils.findView(convertView, R.id.djk);
        TextView purchaseNumText = (TextView) ViewHolderUtils.findView(convertView, R.id.gk2);
        final TextView giveBtn = (TextView) ViewHolderUtils.findView(convertView, R.id.gk7);
        //特殊标头
        ImageView specialTagView = (ImageView) ViewHolderUtils.findView(convertView, com.zaltatro.common.R.id.commom_special_item_tag_view);
        // Both branches set visibility, so a recycled row never keeps the previous album's tag.
        if (MusicFeeUtils.parseTransParam(album.getSpecial_tag())) {
            specialTagView.setVisibility(View.VISIBLE);
        } else {
            specialTagView.setVisibility(View.GONE);
        }
        albumNameText.setText(album.albumname);
        singerNameText.setText(album.singername);

        //已购数量/送豪气按钮
        if (album.album_my_buy_count > 0) {
            purchaseNumText.setVisibility(View.VISIBLE);
            purchaseNumText.setText(album.album_my_buy_count + "张");
        } else {
            purchaseNumText.setVisibility(View.GONE);
        }

        //送豪气按钮绑定对象
        giveBtn.setTag(album);
        // One copy bought shows "1张" but no gift button; the topic id comes from
        // AlbumGiveDelegate.loadTopicIds and is positive only once resolved.
        if (giveEnabled && album.album_my_buy_count > 1 && album.topic_id > 0) {
            giveBtn.setOnClickListener(buyClickListener);
            PlayerUtils.showViews(new View[]{giveBtn});
        } else {
            // The click listener is cleared as well, so a hidden recycled button cannot fire for
            // another album.
            giveBtn.setOnClickListener(null);
            PlayerUtils.hideViews(new View[]{giveBtn});
        }

        View itemView = ViewHolderUtils.findView(convertView, R.id.ao6);

        // Created on each bind, so the click always uses this row's album.
        itemView.setOnClickListener(new View.OnClickListener() {

            public void handleClick(View v) {
                CommonStats.getInstance().track(10075, "04");

                Bundle bundle = new Bundle();
                bundle.putInt("albumid", album.albumid);
                bundle.putString("singer", album.singername);
                bundle.putString("description", album.intro);
                bundle.putString("mTitle", album.albumname);
                bundle.putString("mTitleClass", album.albumname);
                bundle.putInt("singerid", album.singerid);
                bundle.putString("imageurl", album.img);
                // The detail page receives buy_count as album_count, not the user's own copy
                // count.
                bundle.putInt("album_count", album.buy_count);

                // Read when the row is clicked, so setFromPersonalCenter takes effect without
                // rebinding.
                bundle.putBoolean("from_personal_center", fromPersonalCenter);
                bundle.putBoolean("is_from_asset_and_albumstore_asset", true); // 设置加载专辑详情所需的数据


                bundle.putInt(AppConfig.KEY_SOURCE_TYPE, AppConfig.SOURCE_ALBUM_STORE);
                fragment.startFragment(AlbumDetailFragment.class, bundle);

            }

            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so the detail page still opens.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        return convertView;
    }

    /**
     * Call this before the rows are clicked; it is passed to the detail page as
     * from_personal_center.
     */
    public void setFromPersonalCenter(boolean fromPersonalCenter) {
        this.fromPersonalCenter = fromPersonalCenter;
    }


}
