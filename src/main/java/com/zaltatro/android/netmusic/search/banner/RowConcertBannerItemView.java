/*
 * Shows a ticketing banner for the first concert item of a ConcertInfo and opens it when tapped.
 * Both layouts fill the title, time-and-venue line and cover through bindConcertInfo. The cover
 * starts as a fixed-width local drawable and is resized to the loaded image's aspect ratio. On
 * click the base class calls reportBannerClick and then openDetail, which opens a web page for
 * link items and otherwise the concert detail fragment with the item id and a list of performers.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.concerts.entity.ConcertItem;
import com.zaltatro.android.concerts.entity.ConcertSinger;
import com.zaltatro.android.concerts.protocol.SongConcertProtocol;
import com.zaltatro.android.concerts.ui.ConcertsDetailsFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;

public class RowConcertBannerItemView extends RowBannerItemView<SongConcertProtocol.ConcertInfo> {

    public RowConcertBannerItemView(Context context,
                                    SearchMainFragment fragment,
                                    SearchPageContract presenter,
                                    SongConcertProtocol.ConcertInfo object, int type) {
        super(context, fragment, presenter, object, type);
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder holder) {
        bindConcertInfo(holder.subTitleText, holder.descText, holder.avatarImage);
    }


    @Override
    protected void bindTextHolder(UserRankViewHolder holder) {
        bindConcertInfo(holder.subTitleText, holder.descText, holder.avatarImage);
        setTitleLines(holder.subTitleText, holder.subTitleText.getText().toString(), holder.descText);
    }

    private void bindConcertInfo(TextView txtVersus, TextView txtCategor, ImageView imgCover) {
        // Every method here reads only items.get(0), so the list must hold at least one item; any
        // further items are ignored.
        ConcertItem baseInfo = item.items.get(0);
        txtVersus.setText("票务：" + baseInfo.getTitle());
        txtCategor.setText(baseInfo.getShowTime() + "（" + baseInfo.getVenue() + "）");

        // A 39dp-wide local drawable is shown first, and onImageReady replaces both the width and
        // the image once the network cover arrives.
        imgCover.getLayoutParams().width = DisplayUtils.dpToPixel(39.0F);
        imgCover.setImageResource(R.drawable.dwe);
        // Glide is given the application context, so the request follows the application lifecycle
        // rather than this view's host.
        Glide.with(KGCommonApplication.getContext())
                .load(baseInfo.getCoverUrl())
                .into(new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        onImageReady(resource, glideAnimation);
                    }

                    public void onImageReady(GlideDrawable drawable,
                                             GlideAnimation<? super GlideDrawable> anim) {
                        //单标签的高度是52，所以宽度需要跟着处理
                        int cover_width = DisplayUtils.dpToPixel(52.0F)
                                * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                        imgCover.getLayoutParams().width = cover_width;
                        imgCover.setImageDrawable(drawable);
                    }
                });
    }

    @Override
    protected void reportBannerClick() {
        SearchReportHelper.traceBannerClick(delegate, EasyTraceKeys.CLICK_CONCERT_BANNER, getBannerClickDescStr(),
                fragment.searchText, fragment.getSearchKeyword(),
                getBannerFromSearchTab());
    }

    @Override
    protected void openDetail() {
        ConcertItem concert = item.items.get(0);
        // A web-link item opens its URL with the concert title. Any other item goes to the native
        // detail page.
        if (concert.isWebLink()) {
            NavigationUtils.startWebFragment(fragment, concert.getWebUrl(), concert.getTitle());
        } else {
            openConcertDetail(concert.getId(), concert.getSingers());
        }
    }

    private void openConcertDetail(String id, ArrayList<ConcertSinger> singers) {
        boolean hasSingers = singers != null && singers.size() > 0;
        Bundle args = new Bundle();
        // The id must be a decimal integer string, since Integer.parseInt throws on anything else.
        // Performers are added only when the singer list is non-empty.
        args.putInt("key_item_id", Integer.parseInt(id));
        if (hasSingers) {
            ArrayList<ConcertSinger> singerList = parseSingers(singers);
            args.putParcelableArrayList("key_item_performers", singerList);
        }
        fragment.startFragment(ConcertsDetailsFragment.class, args);
    }

    /**
     * Only the first singer's name is used. It is split on commas into new ConcertSinger objects
     * that carry just a name, so "A,B" becomes two entries named A and B. A null or empty list, or
     * a first singer without a name, is returned unchanged.
     */
    private ArrayList<ConcertSinger> parseSingers(ArrayList<ConcertSinger> singers) {
        if (null == singers
                || singers.size() == 0) {
            return singers;
        }

        ArrayList<ConcertSinger> singerInfos = new ArrayList<>();
        ConcertSinger singer = singers.get(0);
        if (singer == null
                || TextUtils.isEmpty(singer.getName())) {
            return singers;
        }
        String[] names = singer.getName().split(",");
        for (String name : names) {
            ConcertSinger info = new ConcertSinger();
            info.setName(name);
            singerInfos.add(info);
        }
        return singerInfos;
    }

    @Override
    public String getBannerClickDescStr() {
        // The click and exposure descriptions share one format, a fixed label, a colon, then the
        // first item's sanitized title.
        return "票务:" + sanitizeDesc(item.items.get(0).getTitle());
    }

    @Override
    public String getBannerExposeDescStr() {
        return "票务:" + sanitizeDesc(item.items.get(0).getTitle());
    }
}
