/*
 * Builds and binds a three-column entry card on a discovery page: a new-song publish entry, a
 * new-album publish entry and a new-song delivery entry. The constructor inflates the card and
 * sizes the columns and their square covers from the screen width. bindData then decides for each
 * column whether it shows, attaches click listeners and loads covers through the supplied Glide
 * RequestManager. Song and album columns show only when the first element of their list has the
 * expected entity type, and the delivery column depends on
 * MusicFeeUtils.shouldShowNewSongDelivery(). Every click logs the view and records a trace, then
 * writes key_custom_identifier into the host fragment's arguments and opens the target page.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.netmusic.bills.newalbumpublish.NewAlbumPublishFragment;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishMainFragment;
import com.zaltatro.android.netmusic.ablumstore.AlbumConcertLauncher;
import com.zaltatro.android.netmusic.discovery.adapter.common.BaseDiscoveryAdapter;
import com.zaltatro.android.netmusic.discovery.DiscoveryHomeEntity.PlaylistEntity;
import com.zaltatro.android.netmusic.discovery.DiscoveryHomeEntity.YuekuSongEntity;
import com.zaltatro.android.netmusic.discovery.ui.DiscoverySubFragmentBase;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.UserCenterCornerImageView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.List;

public class DiscoveryPublishCardHolder<Bean> extends BaseDiscoveryAdapter {
    private View songPublishView;
    private View albumPublishView;
    private View songPublishClickArea;
    private View albumPublishClickArea;
    private View deliveryClickArea;
    public UserCenterCornerImageView songCover;
    public UserCenterCornerImageView albumCover;
    public UserCenterCornerImageView deliveryCover;
    private View rootView;
    /**
     * Optional decode size for loadImage: zero or below leaves Glide to size the image, and a
     * positive value makes it request thumbWidth by thumbHeight.
     */
    private int thumbWidth;
    private int thumbHeight;

    private Context context;
    private View deliveryView;

    /**
     * Navigation host used by every click listener; when it is null, clicks still log and trace
     * but open nothing.
     */
    private DiscoverySubFragmentBase.FragmentHost host;

    // 推歌&发专辑&新歌速递入口
    public DiscoveryPublishCardHolder(Context context, com.bumptech.glide.RequestManager requestManager, LayoutInflater inflater, DiscoverySubFragmentBase.FragmentHost host) {
        // The card is inflated without a parent view, so the caller gets it from getRootView and
        // adds it to its own container.
        super(requestManager, null);
        this.context = context;
        this.host = host;
        rootView = inflater.inflate(R.layout.ad1, null);
        songPublishView = rootView.findViewById(R.id.h3i);
        albumPublishView = rootView.findViewById(R.id.h3m);
        deliveryView = rootView.findViewById(R.id.h3q);
        // Column width is the screen width minus 15dp on each side and two 9dp gaps, split by
        // three. For example, on a 1080px screen where dip2px(15) is 45 and dip2px(9) is 27, (1080
        // - 90 - 54) / 3 = 312px; integer division drops any remainder.
        int width = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dip2px(15) * 2 - DisplayUtils.dip2px(9) * 2) / 3;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The delivery column gets its own params with no right margin, while the song and album
        // columns share params1 and its 9dp gap; because params1 is one object, a later change to
        // it affects both views.
        deliveryView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        params1.rightMargin = DisplayUtils.dip2px(9);
        songPublishView.setLayoutParams(params1);
        albumPublishView.setLayoutParams(params1);

        songPublishClickArea = rootView.findViewById(R.id.h3k);
        albumPublishClickArea = rootView.findViewById(R.id.h3o);
        deliveryClickArea = rootView.findViewById(R.id.h3s);
        songCover = rootView.findViewById(R.id.h3j);
        albumCover = rootView.findViewById(R.id.h3n);
        deliveryCover = rootView.findViewById(R.id.h3r);

        // The casts require each cover's parent in the inflated layout to be a RelativeLayout, or
        // construction fails with ClassCastException; each cover is then made a square of the
        // column width.
        RelativeLayout.LayoutParams songCoverParams = (RelativeLayout.LayoutParams) songCover.getLayoutParams();
        RelativeLayout.LayoutParams albumCoverParams = (RelativeLayout.LayoutParams) albumCover.getLayoutParams();
        RelativeLayout.LayoutParams deliveryParams = (RelativeLayout.LayoutParams) deliveryCover.getLayoutParams();
        songCoverParams.width = width;
        songCoverParams.height = width;
        albumCoverParams.width = width;
        albumCoverParams.height = width;
        deliveryParams.width = width;
        deliveryParams.height = width;
        songCover.setLayoutParams(songCoverParams);
        albumCover.setLayoutParams(albumCoverParams);
        deliveryCover.setLayoutParams(deliveryParams);

        songCover.setXRadius(DisplayUtils.getDimension(context, com.zaltatro.common.R.dimen.kg_new_x_ui_round_corner));
        albumCover.setXRadius(DisplayUtils.getDimension(context, com.zaltatro.common.R.dimen.kg_new_x_ui_round_corner));
        deliveryCover.setXRadius(DisplayUtils.getDimension(context, com.zaltatro.common.R.dimen.kg_new_x_ui_round_corner));

    }


    /**
     * 绑定数据
     */
    public void bindData(Context context, com.bumptech.glide.RequestManager requestManager,
                         List<Bean> yuekuSongList,
                         List<Bean> playlistEntityList,
                         List<String> deliveryList) {
        // Only the first element of each list is used; a null or empty list leaves the bean null,
        // which hides that column below.
        Bean songBean = null;
        if (CollectionUtils.isNotEmpty(yuekuSongList)) {
            songBean = yuekuSongList.get(0);
        }
        Bean albumBean = null;
        if (CollectionUtils.isNotEmpty(playlistEntityList)) {
            albumBean = playlistEntityList.get(0);
        }

        String songCoverUrl = null;
        String albumCoverUrl = null;

        // The instanceof check guards the cast: a first element of any other type hides the song
        // column and leaves songCoverUrl null, so the cover gets only its placeholder.
        if (songBean != null && songBean instanceof YuekuSongEntity) {
            songPublishView.setVisibility(View.VISIBLE);
            songCoverUrl = ((YuekuSongEntity) songBean).imgUrl;
            // The whole column and its inner click area run the same handler. Listeners are set
            // only when the column is visible, so a hidden column keeps any listeners that an
            // earlier bind attached.
            songPublishView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Click-collection failures are swallowed, so analytics cannot stop the trace
                    // and the navigation that follow.
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    BackgroundServiceUtil.trace(new EasyTraceTask(DiscoveryPublishCardHolder.this.context, EasyTraceEvent.CLICK_NEW_SONG_PUBLISH));
                    if (host != null) {
                        // The identifier goes into the host fragment's own arguments, and the new
                        // page is started with a null second argument.
                        host.getFragment().getArguments().putString("key_custom_identifier", "推荐");
                        host.startFragment(NewSongPublishMainFragment.class, null);
                    }
                }
            });

            songPublishClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    BackgroundServiceUtil.trace(new EasyTraceTask(DiscoveryPublishCardHolder.this.context, EasyTraceEvent.CLICK_NEW_SONG_PUBLISH));
                    if (host != null) {
                        host.getFragment().getArguments().putString("key_custom_identifier", "推荐");
                        host.startFragment(NewSongPublishMainFragment.class, null);
                    }
                }
            });
        } else {
            songPublishView.setVisibility(View.GONE);
        }

        // Same rules as the song column, applied to PlaylistEntity and the album publish page.
        if (albumBean != null && albumBean instanceof PlaylistEntity) {
            albumPublishView.setVisibility(View.VISIBLE);
            albumCoverUrl = ((PlaylistEntity) albumBean).imgUrl;
            albumPublishView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    BackgroundServiceUtil.trace(new EasyTraceTask(DiscoveryPublishCardHolder.this.context, EasyTraceEvent.CLICK_NEW_ALBUM_PUBLISH));
                    if (host != null) {
                        host.getFragment().getArguments().putString("key_custom_identifier", "推荐");
                        host.startFragment(NewAlbumPublishFragment.class, null);
                    }
                }
            });
            albumPublishClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    BackgroundServiceUtil.trace(new EasyTraceTask(DiscoveryPublishCardHolder.this.context, EasyTraceEvent.CLICK_NEW_ALBUM_PUBLISH));
                    if (host != null) {
                        host.getFragment().getArguments().putString("key_custom_identifier", "推荐");
                        host.startFragment(NewAlbumPublishFragment.class, null);
                    }
                }
            });
        } else {
            albumPublishView.setVisibility(View.GONE);
        }

        // The delivery cover URL is read even when the column ends up hidden, and the cover is
        // loaded below in either case.
        String deliveryUrl = null;
        if (CollectionUtils.isNotEmpty(deliveryList)){
            deliveryUrl = deliveryList.get(0);
        }

        //是否展现新歌速递
        if (MusicFeeUtils.shouldShowNewSongDelivery()) {
            deliveryView.setVisibility(View.VISIBLE);
            deliveryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    // Unlike the other columns, delivery clicks report through StatisticsReporter
                    // with an explicit source string. They open the page through
                    // AlbumConcertLauncher with the host fragment rather than through
                    // host.startFragment.
                    StatisticsReporter.report(EasyTraceTask.createWithSource(DiscoveryPublishCardHolder.this.context, EasyTraceEvent.CLICK_NEW_SONG_DELIVERY, "新歌速递"));
                    if (host != null) {
                        host.getFragment().getArguments().putString("key_custom_identifier", "推荐");
                        AlbumConcertLauncher.openAlbumConcert(host.getFragment(), null);
                    }
                }
            });

            deliveryClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    StatisticsReporter.report(EasyTraceTask.createWithSource(DiscoveryPublishCardHolder.this.context, EasyTraceEvent.CLICK_NEW_SONG_DELIVERY, "新歌速递"));
                    if (host != null) {
                        host.getFragment().getArguments().putString("key_custom_identifier", "推荐");
                        AlbumConcertLauncher.openAlbumConcert(host.getFragment(), null);
                    }
                }
            });
        }else {
            deliveryView.setVisibility(View.GONE);
        }

        // A null or empty delivery URL sets the fixed drawable directly; otherwise that same
        // drawable is Glide's error image, so a failed load looks like the no-URL case.
        if (TextUtils.isEmpty(deliveryUrl)){
            deliveryCover.setImageResource(R.drawable.c7k);
        }else {
            loadImage(this.context,requestManager,com.zaltatro.common.R.drawable.kg_playlist_default_item_icon,R.drawable.c7k,deliveryCover,deliveryUrl);
        }
        // Song and album covers have no error drawable, and a null URL from a hidden or mistyped
        // column is passed to the loader unchanged.
        loadImageWithPlaceholder(this.context, requestManager, com.zaltatro.common.R.drawable.kg_playlist_default_item_icon, songCover, songCoverUrl);
        loadImageWithPlaceholder(this.context, requestManager, com.zaltatro.common.R.drawable.kg_playlist_default_item_icon, albumCover, albumCoverUrl);
    }

    /**
     * Overrides the base type's click callback with no action; clicks are handled by the listeners
     * attached in bindData.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Non-empty URLs are rewritten through getSizedImageUrl with argument 1 before loading; the
     * override branch runs only when thumbWidth is positive.
     */
    private void loadImage(Context context, com.bumptech.glide.RequestManager requestManager, int placeHolderRs, int errorRs, ImageView imageView, String url) {
        if (CollectionUtils.isNotEmpty(url)) {
            url = DisplayUtils.getSizedImageUrl(context, url, 1, false);
        }
        if (thumbWidth <= 0) {
            requestManager.load(url)
                    .placeholder(placeHolderRs)
                    .error(errorRs)
                    .into(imageView);
        } else {
            requestManager.load(url).override(thumbWidth, thumbHeight)
                    .placeholder(placeHolderRs)
                    .error(errorRs)
                    .into(imageView);
        }
    }


    /**
     * Same URL handling as loadImage, but with no error drawable and no size override.
     */
    private void loadImageWithPlaceholder(Context context, com.bumptech.glide.RequestManager requestManager, int placeHolderRs, ImageView imageView, String url) {
        if (CollectionUtils.isNotEmpty(url)) {
            url = DisplayUtils.getSizedImageUrl(context, url, 1, false);
        }
        requestManager.load(url)
                .placeholder(placeHolderRs)
                .into(imageView);
    }

    public View getRootView() {
        return rootView;
    }
}
