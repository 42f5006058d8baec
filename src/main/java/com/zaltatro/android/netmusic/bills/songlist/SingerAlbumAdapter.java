/*
 * Binds a singer's albums into list rows showing a Glide-loaded cover, a title, a publish date cut
 * to the day, a song count, and either a special tag or a charge icon. getView tags each row's
 * container with its SingerAlbum. The shared click listener reads that tag and, when the network
 * is up, opens AlbumDetailFragment with a bundle built from the album and the singer info.
 * setSingerInfo has to be called before a click does anything, and setFromFavorite is passed along
 * in the bundle.
 */
package com.zaltatro.android.netmusic.bills.songlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;

import java.text.SimpleDateFormat;

public class SingerAlbumAdapter extends BaseListAdapter<SingerAlbum> {

    class AlbumViewHolder {
        ImageView cover;
        ImageView specialTagIcon;
        LinearLayout container;
        TextView titleText;
        TextView songCountText;
        TextView dateText;
        ImageView chargeIcon;
    }

    public SingerAlbumAdapter(DelegateFragment f){
        this.fragment = f;
        inflater = LayoutInflater.from(fragment.getContext());
        // One listener instance is created for the adapter, and it finds the album through the
        // clicked view's tag.
        itemClickListener = new View.OnClickListener() {

            private void openAlbumDetail(View v) {
                // Without a network connection it shows a toast and stops.
                if (!DisplayUtils.isNetworkConnected(fragment.getActivity())) {
                    fragment.showToast(R.string.c2a);
                    return;
                }
                SingerAlbum item = (SingerAlbum) v.getTag();
                // A view with no album tag, or a missing singer info, makes the click do nothing.
                if (item != null && singerInfo != null) {
                    Bundle bundle = new Bundle();
                    // The album and singer ids are narrowed to int, so values above
                    // Integer.MAX_VALUE wrap when cast.
                    bundle.putInt("albumid", (int) item.getAlbumId());
                    bundle.putString("time", item.getPublishTime());
                    bundle.putString("singer", item.getSingerName());
                    bundle.putString("description", item.getIntro());
                    // The detail page gets the URL sized with arguments 1 and true, while the row
                    // cover uses 2 and false.
                    bundle.putString("imageurl", DisplayUtils.getSizedImageUrl(
                            fragment.getContext(), item.getImgUrl(), 1, true));
                    // The album name is stored under both title keys.
                    bundle.putString("mTitle", item.getAlbumName());
                    bundle.putString("mTitleClass", item.getAlbumName());
                    bundle.putInt("singerid", (int) singerInfo.singerId);
                    bundle.putInt("album_charge", item.getCharge());
                    bundle.putInt("album_count", item.getBuyCount());
                    bundle.putBoolean("is_from_my_fav", fromFavorite);
                    bundle.putBoolean("is_from_singer", true);
                    fragment.startFragment(AlbumDetailFragment.class, bundle);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                openAlbumDetail(v);
            }
        };
    }

    private DelegateFragment fragment;
    private LayoutInflater inflater;
    private View.OnClickListener itemClickListener;
    private SingerInfo singerInfo;
    private boolean showTitle = true;
    private boolean fromFavorite = false;

    /**
     * The flag is sent to the detail page as is_from_my_fav.
     */
    public void setFromFavorite(boolean isFromFavourive) {
        fromFavorite = isFromFavourive;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AlbumViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new AlbumViewHolder();
            view = inflater.inflate(R.layout.b_4, null);
            viewHolder.cover = (ImageView) view.findViewById(com.tencent.talvarix.R.id.icon);
            viewHolder.specialTagIcon = (ImageView)view.findViewById(com.zaltatro.common.R.id.commom_special_item_tag_view);
            viewHolder.container = (LinearLayout) view.findViewById(R.id.c8);
            viewHolder.titleText = (TextView) view.findViewById(R.id.cd);
            viewHolder.chargeIcon = (ImageView) view.findViewById(R.id.co);
            // The placeholder is set at inflation and again for albums without an image URL.
            // Otherwise recycled rows keep their last image until a new load replaces it.
            viewHolder.cover.setImageResource(R.drawable.chp);
            viewHolder.dateText = (TextView) view.findViewById(R.id.cr);
            viewHolder.songCountText = (TextView) view.findViewById(R.id.cp);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AlbumViewHolder) view.getTag();
        }

        // A position outside the data returns the view unchanged, so a recycled row would keep its
        // old content.
        if (mDatas != null && position < mDatas.size()) {
            SingerAlbum item = getItem(position);
            viewHolder.titleText.setText(item.getAlbumName());
            viewHolder.dateText.setText(formatDate(item.getSingerName(), item.getPublishTime()));
            viewHolder.songCountText.setText(String.format(
                    fragment.getString(com.zaltatro.common.R.string.kg_singer_album_songcount),
                    item.getSongCount()));
            String retrieveUrl = null;
            // A missing image URL becomes "", which skips the load. The cover then shows the
            // placeholder.
            if (item.getImgUrl() == null)
                retrieveUrl = "";
            else
                retrieveUrl = DisplayUtils.getSizedImageUrl(fragment.getContext(),
                        item.getImgUrl(), 2, false);

            // The cover is tagged with the URL it was asked to show.
            viewHolder.cover.setTag(retrieveUrl);
            if (!TextUtils.isEmpty(retrieveUrl)) {
                Glide.with(fragment)
                        .load(retrieveUrl)
                        .placeholder(R.drawable.chp)
                        .fitCenter()
                        .crossFade()
                        .into(viewHolder.cover);
            } else {
                viewHolder.cover.setImageResource(R.drawable.chp);
                if(DebugLog.isDebug){
                    DebugLog.d("SingerAlbumAdapter", "imge null:" + item.getAlbumName() );
                }
            }

            viewHolder.titleText.setVisibility(showTitle ? View.VISIBLE
                    : View.GONE);

            // A special tag takes precedence and hides the charge icon. Otherwise the icon shows
            // only when isNeedBuy is true for the album's charge value.
            if(MusicFeeUtils.parseTransParam(item.getSpecial_tag())) {
                viewHolder.specialTagIcon.setVisibility(View.VISIBLE);
                viewHolder.chargeIcon.setVisibility(View.GONE);
            }else {
                viewHolder.specialTagIcon.setVisibility(View.GONE);
                boolean isCharged = com.zaltatro.framework.musicfees.MusicFeeUtils.isNeedBuy(item.getCharge());
                if (isCharged) {
                    viewHolder.chargeIcon.setImageResource(com.zaltatro.common.R.drawable.kg_singer_album_charge);
                }
                viewHolder.chargeIcon.setVisibility(isCharged ? View.VISIBLE : View.GONE);
            }

            // This tag is what the click listener reads to find the album.
            viewHolder.container.setTag(item);
        }
        return view;
    }

    /**
     * Parses the text with the pattern yyyy-MM-dd hh:mm:ss and reformats it as yyyy-MM-dd. Empty
     * or null input returns "", and text that fails to parse is logged and also returns "". The
     * singer name argument is not read.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(String singerName, String date) {
        if (TextUtils.isEmpty(date)) return "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            String dateString = new SimpleDateFormat("yyyy-MM-dd").format(sdf.parse(date));
            return dateString;
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return "";
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null or empty list yields zero rows.
        return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
    }

    /**
     * Until this is set, a click on an album opens nothing.
     */
    public void setSingerInfo(SingerInfo singerInfo) {
        this.singerInfo = singerInfo;
    }
}
