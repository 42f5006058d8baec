/*
 * Binds one list of items to RecyclerView rows, drawing either recommended-playlist cards or
 * singer-album cards according to a single adapter-wide view type set through setViewType.
 * setItems copies data into the items list, onCreateViewHolder picks the layout from the view
 * type, and bindItemViewHolder fills a holder only when the item's runtime class matches it, so
 * the view type and the list contents must agree. A tap opens a detail fragment through the
 * hosting DelegateFragment with a Bundle of arguments, and a long press on a playlist opens a
 * reason dialog. reportExposure sends each playlist ID at most once per adapter instance. The
 * adapter is also the song loader's listener and hands loaded tracks to the playback service with
 * one shared initiator.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.aiRead.widget.KGHeightAdaptiveImageView;
import com.zaltatro.android.common.widget.KGHeightAdaptiveNetworkImageView;
import com.zaltatro.android.mymusic.MyMusicUtils;
import com.zaltatro.android.mymusic.playlist.event.RecItemHeightEvent;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.widget.RecommendReasonDialog;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest.RecPlaylistItem;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.exp.content.ExpContentHost;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillAdapter<T> extends RecyclerView.Adapter implements RadioSongLoader.RadioSongLoadListener {

    /**
     * setItems clears and refills this same list object rather than replacing it, so any outside
     * code holding this reference sees the new contents.
     */
    public ArrayList<T> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    private DelegateFragment fragment;
    /**
     * Applies to every position at once: 0 selects playlist cards, and any other value selects
     * album cards. The default of 1 therefore means albums. reportExposure also reads this value
     * and reports only in playlist mode.
     */
    private int viewType = 1;
    private String sourceTag;
    /**
     * 歌曲加载器
     */
    private RadioSongLoader loader;
    /**
     * 播放initiator
     */
    private final Initiator initiator = Initiator.create(2147483648L);

    /**
     * IDs already sent by reportExposure. Nothing in this class removes entries, not even
     * setItems, so an ID shown again after the list is refreshed is not reported a second time.
     */
    private Set<String> reportedIds = new HashSet<>();

    /**
     * The context comes from the fragment's activity, so it is null if the fragment is not
     * attached yet. The loader is built with this adapter as its listener and with the same source
     * tag.
     */
    public BillAdapter(DelegateFragment fragment, String sourceTag) {
        super();
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.sourceTag = sourceTag;
        inflater = this.fragment.getLayoutInflater(null);

        loader = new RadioSongLoader(this.fragment, this, sourceTag);
    }

    /**
     * Only stores the value and does not notify the adapter. Rows that are already bound keep
     * their holder kind until the list is refreshed.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Radio results are ignored here, so nothing is played from this callback.
     */
    @Override
    public void onGetRadioSongDataComplete(KGSong[] tracks, int result,
                                           int errCode, Channel channel) {
    }


    /**
     * A null or empty array is ignored. Otherwise each track is tagged with play source type 1017
     * before the whole array is queued, using the shared initiator and the fee delegate from the
     * fragment's context.
     */
    @Override
    public void onGetSongDataComplete(KGSong[] tracks) {
        if (tracks != null && tracks.length > 0) {
            for (int i = 0, size = tracks.length; i < size; i++) {
                tracks[i].playSourceType = 1017;
            }

            PlaybackServiceUtil.playAll(context, tracks, -1, -3L, initiator, fragment.getContext().getMusicFeesDelegate());
        }
    }

    /**
     * Same queueing as onGetSongDataComplete, but the delay and reconnect values are passed
     * through and the tracks are not retagged with a play source type.
     */
    @Override
    public void onGetSongDataWithDelay(KGSong[] tracks,
                                       long download_ulink_delay, int reconnect_interval) {
        if (tracks != null && tracks.length > 0) {
            PlaybackServiceUtil.playAllWithDelay(context, tracks, -1, -3L, initiator, fragment.getContext()
                    .getMusicFeesDelegate(), download_ulink_delay, reconnect_interval);
        }

    }

    /**
     * Despite its name, the second parameter is the view type from getItemViewType, and it is
     * forwarded unchanged.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createItemViewHolder(viewGroup, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder u, int i) {
        bindItemViewHolder(u, i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only 0 gives a playlist holder. Every other value, including negative ones, falls through to
     * the album layout.
     */
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View sepcialView = inflater.inflate(R.layout.acr, null);
            SpecialViewHolder holder = new SpecialViewHolder(sepcialView);
            return holder;
        }
        View albumView = inflater.inflate(R.layout.c4t, null);
        AlbumViewHolder holder = new AlbumViewHolder(albumView);
        return holder;
    }

    /**
     * Every position reports the same type, so one list never mixes playlist and album holders.
     */
    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * getItem returns null for an out-of-range position, and null fails both instanceof checks.
     * The same happens when the holder kind and the item class disagree: the row is left showing
     * whatever it was bound to before.
     */
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        T item = getItem(position);

        if (holder instanceof SpecialViewHolder) {
            if (item instanceof RecPlaylistItem) {
                final RecPlaylistItem playlistItem = (RecPlaylistItem) item;
                SpecialViewHolder specialHolder = (SpecialViewHolder) holder;
                // The resized URL is stored as the cover's tag before Glide starts loading it, and
                // the placeholder shows until the image arrives.
                String img = DisplayUtils.getResizedImageUrl(context, playlistItem.imgUrl, 3, false);
                specialHolder.cover.setTag(img);
                com.bumptech.glide.Glide.with(fragment).load(img).placeholder(R.drawable.chp)
                        .into(specialHolder.cover);
                specialHolder.titleView.setText(playlistItem.specialName);
                // The count and its icon appear only for a positive count. A count of zero or less
                // hides the whole view, which also clears any count left on a recycled row.
                if (playlistItem.playCount > 0) {
                    specialHolder.playCountView.setText(CountFormatter.formatCount
                            (playlistItem.playCount));
                    specialHolder.playCountView.setEllipsize(TextUtils.TruncateAt.END);
                    specialHolder.playCountView.setVisibility(View.VISIBLE);
                } else {
                    specialHolder.playCountView.setVisibility(View.GONE);
                }
                specialHolder.tagView.setVisibility(View.VISIBLE);
                specialHolder.descView.setText(playlistItem.intro);

                specialHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Any failure in click tracking is swallowed, so the detail page still
                        // opens.
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }

                        openSpecialDetail(playlistItem);
                    }
                });

                specialHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        try {
                            DataCollector.getInstance().trackLongClick(v);
                        } catch (Throwable e) {
                        }

                        showSpecialMenu(playlistItem);
                        // Returning true consumes the long press, so the ordinary click listener
                        // does not also fire.
                        return true;
                    }
                });

            }

        } else if (holder instanceof AlbumViewHolder) {
            if (item instanceof SingerAlbum) {
                final SingerAlbum album = (SingerAlbum) item;
                AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
                String url = DisplayUtils.getResizedImageUrl(context, album.getImgUrl(), 3, false);
                albumHolder.cover.setTag(url);
                com.bumptech.glide.Glide.with(fragment).load(url).placeholder(R.drawable.chp).into(albumHolder.cover);

                // Title and subtitle are made visible on every bind, so a recycled row never keeps
                // them hidden.
                albumHolder.titleView.setText(album.getAlbumName());
                albumHolder.titleView.setVisibility(View.VISIBLE);

                albumHolder.subtitleView.setText(album.getSingerName());
                albumHolder.subtitleView.setVisibility(View.VISIBLE);

                albumHolder.countView.setText(MyMusicUtils.formatPublishTime(album.getPublishTime()));

                albumHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }

                        openAlbumDetail(album);
                    }
                });

                // Later checks overwrite the earlier image, so the priority is fee badge, then
                // first-flag badge, then the single-song badge. For example, an album with
                // songCount 1, firstFlag 2 and a fee charge with fee config enabled ends with e8j.
                // If no check matches, the badge is hidden, which also clears a badge left from a
                // recycled row.
                boolean buddle = false;
                if (album.getSongCount() == 1) {
                    albumHolder.badgeView.setImageResource(R.drawable.dfv);
                    buddle = true;
                }
                if (album.getFirstFlag() == 1) {
                    albumHolder.badgeView.setImageResource(R.drawable.e8v);
                    buddle = true;
                } else if (album.getFirstFlag() == 2) {
                    albumHolder.badgeView.setImageResource(R.drawable.e8h);
                    buddle = true;
                }
                // The fee badge needs both conditions: a fee-type charge from the framework
                // utilities and the fee config switch from the check package.
                if (MusicFeeUtils.isFeeType(album.getCharge()) && com.zaltatro.framework.musicfees.check.MusicFeeUtils.isFeeConfigEnabled()) {
                    albumHolder.badgeView
                            .setImageResource(R.drawable.e8j);
                    buddle = true;
                }
                albumHolder.badgeView.setVisibility(buddle ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Indices below 0 or at or beyond the size yield null instead of throwing.
     */
    public T getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }


    /**
     * When the same list object is passed in, clearing it first would empty the source before
     * addAll could copy it, so the method returns early. A null argument just empties the list.
     * The adapter is not notified; the caller must do that.
     */
    public void setItems(List<T> items) {
        if (this.items == items) {
            return;
        }

        this.items.clear();

        if (items != null) {
            this.items.addAll(items);
        }

    }

    /**
     * The null check only matters if outside code assigns null to the public field; the field
     * starts as an empty list.
     */
    public int getSize() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }


    /**
     * When the network is unavailable this does nothing at all, with no toast, unlike
     * openAlbumDetail. The trace event is sent before the detail page is started.
     */
    private void openSpecialDetail(RecPlaylistItem item) {
        if (DisplayUtils.isNetworkAvailable(context, false)) {
            Bundle bundle = new Bundle();

            BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.FAVORITE_PLAYLIST_CLICK).setFo("/收藏/歌单").setSvar1
                    ("歌单"));
            bundle.putString("title_key", item.specialName);
            bundle.putString("playlist_name", item.specialName);
            bundle.putLong("list_user_id", item.suid);
            bundle.putString("global_collection_id", item.globalCollectionId);
            bundle.putInt("specialid", item.specialId);
            bundle.putString("key_custom_identifier", "/收藏/歌单/推荐内容");
            bundle.putString("extra_image_url", item.imgUrl);

            bundle.putBoolean("is_guess_special", item.isGuessSpecial);
            bundle.putString("KEY_REPORT_INFO", item.reportInfo);

            // Adds the item's experiment content to the same bundle before the subtitle is set and
            // the fragment is started.
            ExpContentHost.putExpContent(bundle, item);
            bundle.putString("key_sub_title", item.show);
            fragment.startFragment(SpecialDetailFragment.class, bundle);
        }
    }

    /**
     * Looks up every child view once, gives the cover rounded corners, hides the more button and
     * the extra text, and then restyles the layout.
     */
    public static class SpecialViewHolder extends RecyclerView.ViewHolder {
        public KGHeightAdaptiveNetworkImageView cover;
        public View itemLayout;
        public ImageButton moreButton;
        public TextView titleView, extraView, descView;
        public TextView playCountView;
        public ImageView tagView;

        public SpecialViewHolder(View root) {
            super(root);

            cover = (KGHeightAdaptiveNetworkImageView) root.findViewById(R.id.ao8);
            cover.setXRadius(DisplayUtils.getDimension(KGCommonApplication
                    .getContext(), com.zaltatro.common.R.dimen.kg_new_x_ui_round_corner));
            moreButton = (ImageButton) root.findViewById(R.id.aog);
            moreButton.setVisibility(View.GONE);
            titleView = (TextView) root.findViewById(R.id.aov);
            extraView = (TextView) root.findViewById(R.id.aox);
            extraView.setVisibility(View.GONE);
            descView = (TextView) root.findViewById(R.id.aoy);
            playCountView = (TextView) root.findViewById(R.id.ckj);
            tagView = (ImageView) root.findViewById(R.id.aob);
            itemLayout = root.findViewById(R.id.ao6);
            adjustLayout();
        }


        /**
         * The casts to RelativeLayout.LayoutParams assume that the tag view and the title sit
         * directly in a RelativeLayout; any other parent throws ClassCastException here.
         */
        private void adjustLayout() {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
            params.height = DisplayUtils.dp2px(25);
            tagView.setLayoutParams(params);

            tagView.setImageDrawable(KGCommonApplication.getContext()
                    .getResources().getDrawable(R.drawable.ack));

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params2.bottomMargin = 0;
            titleView.setLayoutParams(params2);


            // mutate gives this holder its own drawable state. setBounds is required because
            // setCompoundDrawables draws with the drawable's current bounds, which are empty until
            // they are set.
            Drawable d = KGCommonApplication.getContext().getResources().
                    getDrawable(com.zaltatro.common.R.drawable.kg_x_playlist_listen_count)
                    .mutate();
            d.setBounds(0, 0, d.getMinimumWidth(), d
                    .getMinimumHeight());
            playCountView.setCompoundDrawables(d, null, null, null);
            playCountView.setCompoundDrawablePadding(DisplayUtils.dp2px(3));
            playCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            int shadowColor = KGCommonApplication.getContext().getResources().getColor(com.zaltatro
                    .common.R.color.black_20);
            // Shadow radius 2 with no x or y offset gives an even halo around the count text.
            playCountView.setShadowLayer(2, 0, 0, shadowColor);
        }
    }

    /**
     * Holds the album row's views. Unlike SpecialViewHolder, its fields are package-private.
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        KGHeightAdaptiveImageView cover;
        TextView titleView, subtitleView, countView;
        ImageButton moreButton;
        ImageView badgeView;

        public AlbumViewHolder(final View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.lcm);
            // Only the bottom padding is set, to 12dp. The other three sides are set to zero.
            container.setPadding(0, 0, 0, DisplayUtil.dip2px(KGCommonApplication.getContext(), 12f));

            cover = (KGHeightAdaptiveImageView) itemView
                    .findViewById(R.id.c3t);
            titleView = (TextView) itemView.findViewById(R.id.c46);
            subtitleView = (TextView) itemView.findViewById(R.id.c45);
            moreButton = (ImageButton) itemView.findViewById(R.id.aog);
            moreButton.setVisibility(View.GONE);

            countView = (TextView) itemView.findViewById(R.id.cr);
            // The cast assumes that the count view's parent is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) countView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            countView.setLayoutParams(layoutParams);

            badgeView = (ImageView) itemView.findViewById(R.id.dt_);

            // The runnable is queued on the cover's message queue, so the measured height it reads
            // is whatever has been measured by the time it runs. The height is posted once per
            // holder creation, not on every bind.
            cover.post(new Runnable() {
                @Override
                public void run() {
                    int height = itemView.getMeasuredHeight();
                    EventBus.getDefault().post(new RecItemHeightEvent(height));
                }
            });
        }
    }

    /**
     * The network check comes first and shows a toast. A null album then returns silently, after
     * the network has already been checked.
     */
    private void openAlbumDetail(SingerAlbum album) {
        if (!MusicStoreUtils.isNetworkAvailable(fragment.getContext())) {
            fragment.showToast(R.string.c2a);
            return;
        }

        if (album == null) {
            return;
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.FAVORITE_PLAYLIST_CLICK).setFo("/收藏/歌单").setSvar1
                ("歌手专辑"));

        Bundle bundle = new Bundle();
        // The long album ID is cast to int before it is put into the bundle.
        bundle.putInt("albumid", (int) album.getAlbumId());
        bundle.putString("time", album.getPublishTime());
        bundle.putString("singer", album.getSingerName());
        bundle.putString("description", album.getIntro());
        // This uses size 1 and true for the resized URL, while the card cover uses 3 and false, so
        // the detail page gets a different image URL.
        bundle.putString("imageurl",
                DisplayUtils.getResizedImageUrl(fragment.getContext(), album.getImgUrl(), 1, true));
        bundle.putString("mTitle", album.getAlbumName());
        bundle.putString("mTitleClass", album.getAlbumName());
        bundle.putInt("singerid", album.getSingerId());
        bundle.putInt("album_charge", album.getCharge());
        bundle.putBoolean("is_from_new_publish", true);
        // The custom identifier is written into the host fragment's own arguments, not into the
        // new bundle.
        fragment.getArguments().putString("key_custom_identifier", "歌单/推荐内容");
        fragment.startFragment(AlbumDetailFragment.class, bundle);
    }

    /**
     * Only playlist mode reports. The range is inclusive, and each index is checked against the
     * list, so out-of-range bounds are skipped instead of throwing. Each item is cast to
     * RecPlaylistItem, so the list must hold only that type. For example, range 0 to 3 over three
     * items where item 0 is already recorded reports only positions 1 and 2.
     */
    public void reportExposure(int firstPosition, int lastPosition) {
        if (viewType == 0){//上报歌单曝光
            String content = "";
            int size = items.size();
            for (int i = firstPosition; i <= lastPosition; i++) {
                if (i >= 0 && i < items.size()) {
                    RecPlaylistItem item = (RecPlaylistItem) this.items.get(i);
                    String vaildID = item.getVaildID();
                    // The ID is recorded before it is reported, so a duplicate ID at two positions
                    // in one call appears only once.
                    if (!reportedIds.contains(vaildID)) {
                        reportedIds.add(vaildID);
                        // The report is a list of "id:position" entries. Entries are separated
                        // by commas, with none after the last. For example, IDs x and y at
                        // positions 1 and 2 of a three-item list give "x:1,y:2".
                        if (!TextUtils.isEmpty(content))
                            content += ",";
                        content += (item.getVaildID() + ":" + i);
                    }
                }
            }
            // Nothing is sent when every visible ID was already reported or when no index in the
            // range is valid.
            if (TextUtils.isEmpty(content))
                return;

            EasyTraceEvent event = new EasyTraceEvent(12086, "我的收藏-推荐歌单", "曝光", "歌单");
            StatisticsReporter.report(new EasyTraceTask(event).setSvar1(content));

        }
    }

    /**
     * The confirm action opens the same detail page as a tap. A scene change is ignored.
     */
    private void showSpecialMenu(final RecPlaylistItem item) {
        new RecommendReasonDialog(context)
                .bindRecommendInfo(item, 4)
                .setListener(new RecommendReasonDialog.OnReasonActionListener() {
                    @Override
                    public void onConfirm() {
                        openSpecialDetail(item);
                    }

                    @Override
                    public void onSceneChanged(int recommendContentType) {

                    }
                }).show();
    }

}
