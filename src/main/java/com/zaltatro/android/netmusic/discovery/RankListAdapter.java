/*
 * Supplies a list of RankDetail charts to an Android list view and picks a row layout per item. An
 * item with exactly one sub-chart gets a single image-and-title row; one with several gets a
 * header and a grid backed by a fresh RankGridAdapter; any other item gets a detailed row with
 * cover, badge, overflow button and up to three top songs. Overflow-button taps go to
 * childClickListener, which stores the tapped chart in currentItem and asks RadioSongLoader to
 * fetch its songs. The loader reports back through onGetSongDataComplete or showIncomeTag, which
 * hand the songs to PlaybackServiceUtil to play. Whole-row taps go to the listener given to
 * setItemClickListener, with the row's RankDetail stored under view tag bb2.
 */
package com.zaltatro.android.netmusic.discovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.QueueTrackJsonBuilder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.SongExtraUtil;
import com.zaltatro.android.netmusic.bills.rankinglist.RankDetail;
import com.zaltatro.android.netmusic.discovery.widget.KGRankGridView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.RankTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;
import java.util.Locale;

public class RankListAdapter
        extends AbstractKGAdapter<RankDetail> implements RadioSongLoader.RadioSongLoadListener {

    DelegateFragment fragment;
    Context context;
    /**
     * Created in the constructor with this adapter as its listener, so loaded songs come back
     * through the RadioSongLoadListener callbacks below. In handleClick, its setSourceType,
     * setTrackJson and setSourcePath calls always come before the matching load call.
     */
    RadioSongLoader actionHelper;
    String sourceTag;
    /**
     * The chart picked most recently in handleClick. onGetSongDataComplete reads it to label
     * songs, so a second tap before the first load returns changes which chart those labels name.
     */
    RankDetail currentItem;
    private View.OnClickListener itemClickListener;
    private LayoutInflater inflater;

    private com.bumptech.glide.RequestManager imageLoader;

    /**
     * The context is taken from the fragment and must be non-null, because the inflater is fetched
     * from it straight away. sourceTag goes to the loader and is also used to build
     * "sourceTag/chartName" source paths.
     */
    public RankListAdapter(DelegateFragment fragment, String sourceTag, com.bumptech.glide.RequestManager imageLoader) {
        super();
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.imageLoader = imageLoader;
        actionHelper = new RadioSongLoader(fragment, this, sourceTag);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sourceTag = sourceTag;
    }

    public void setItemClickListener(View.OnClickListener itemClick) {
        itemClickListener = itemClick;
    }

    /**
     * Handles overflow-button taps in detail rows and is also passed to every RankGridAdapter
     * built in getView.
     */
    private View.OnClickListener childClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Click tracking is wrapped so that any Throwable it raises is dropped and handleClick
            // still runs.
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }

        public void handleClick(final View v) {
            // Without a usable network, the code shows tip 1001 and loads nothing.
            if (!NetworkChecker.isNetworkUsable()) {
                NetworkChecker.showNetworkTip(1001);
                return;
            }
            // Only views tagged with a RankDetail are handled; getView puts that tag on the
            // overflow buttons.
            if (!(v.getTag() instanceof RankDetail)) {
                return;
            }
            RankDetail item = (RankDetail) v.getTag();
            currentItem = item;
            int type = item.getType();
            // Charts with a badge open an action sheet instead of loading straight away. The
            // choice is matched by its title, "听" (listen) or "下载" (download), and any other title
            // does nothing.
            if (item.hasBadge()) {
                ActionSheetHelper.show(context, v, new ActionSheetHelper.OnItemSelectListener() {
                    @Override
                    public void onSelect(String title) {
                        if ("听".equals(title)) {
                            // Type 1 loads list songs and type 7 loads album songs directly from
                            // the view. Every other type is loaded as a ranking by id, cid and
                            // version, after the load is tagged with source type 1018, the chart's
                            // queue JSON and the source path.
                            if (type == 1) {
                                actionHelper.loadListSongs(v);
                            } else if (type == 7) {
                                actionHelper.loadAlbumSongs(v);
                            } else {
                                actionHelper.setSourceType(1018);
                                actionHelper.setTrackJson(QueueTrackJsonBuilder.toJson(item));
                                actionHelper.setSourcePath(sourceTag + "/" + item.getName());
                                actionHelper.loadRankSongs(v, item.getRankId(), item.getRankCid(), item.getRankVersion());
                            }
                            // A play trace is recorded only for the listen choice, whatever the
                            // type.
                            RankTraceTask.traceRankPlay(item.getName(), sourceTag);
                        } else if ("下载".equals(title)) {
                            // Loads songs just as listen does, except that the source path is also
                            // set for types 1 and 7 and no play trace is recorded.
                            if ((type != 1) && (type != 7)) {
                                String queueJson = QueueTrackJsonBuilder
                                        .toJson(item);
                                actionHelper.setSourceType(1018);
                                actionHelper.setTrackJson(queueJson);
                                actionHelper.setSourcePath(sourceTag + "/" + item.getName());
                                actionHelper.loadRankSongs(v, item.getRankId(), item.getRankCid(), item.getRankVersion());
                            } else {
                                actionHelper.setSourcePath(sourceTag + "/" + item.getName());
                                if (type == 1) {
                                    actionHelper.loadListSongs(v);
                                } else {
                                    actionHelper.loadAlbumSongs(v);
                                }
                            }
                        }
                    }
                });
                // Returning here keeps the immediate-load path below from starting a second load
                // for badged charts.
                return;
            }
            // Without a badge the tap loads at once. For example, a type 7 chart named X with
            // sourceTag S loads album songs with source path "S/X". Only the ranking path sets
            // source type 1018 and records a play trace.
            if ((type == 1) || (type == 7)) {
                actionHelper.setSourcePath(sourceTag + "/" + item.getName());
                if (type == 1) {
                    actionHelper.loadListSongs(v);
                } else {
                    actionHelper.loadAlbumSongs(v);
                }
            } else {
                String queueJson = QueueTrackJsonBuilder.toJson(item);
                actionHelper.setSourceType(1018);
                actionHelper.setTrackJson(queueJson);
                actionHelper.setSourcePath(sourceTag + "/" + item.getName());
                actionHelper.loadRankSongs(v, item.getRankId(), item.getRankCid(), item.getRankVersion());
                RankTraceTask.traceRankPlay(item.getName(),
                        sourceTag);
            }
        }

    };

    /**
     * Picks the layout from the item: null item, exactly one sub-chart, several sub-charts, or
     * anything else. Each branch reuses convertView only when its default tag holds the matching
     * holder type; otherwise it inflates a new view without a parent, which is what the
     * InflateParams suppression covers.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end return null rather than throwing.
        if (position >= getCount()) {
            return null;
        }
        RankDetail item = getItem(position);
        // A null item still gets the detail layout, but only the icon, title, more button and
        // three rank rows are looked up. Its holder has no rankLayout, which is why the last
        // branch refuses to reuse such holders.
        if (item == null) {
            ItemViewHolder holder;
            if (convertView != null
                    && (convertView.getTag() instanceof ItemViewHolder)) {
                holder = (ItemViewHolder) convertView.getTag();
            } else {
                holder = null;
            }
            if (holder == null) {
                convertView = inflater.inflate(com.zaltatro.android.remix.R.layout.b6k, null);
                holder = new ItemViewHolder();
                holder.icon = convertView
                        .findViewById(com.zaltatro.android.remix.R.id.d46);
                holder.title = convertView.findViewById(com.zaltatro.android.remix.R.id.d40);
                holder.moreButton = convertView.findViewById(com.zaltatro.android.remix.R.id.d3s);
                holder.rank1Layout = convertView.findViewById(com.zaltatro.android.remix.R.id.d41);
                holder.rank2Layout = convertView.findViewById(com.zaltatro.android.remix.R.id.d42);
                holder.rank3Layout = convertView.findViewById(com.zaltatro.android.remix.R.id.d43);
                convertView.setTag(holder);
            }
            // The item, here null, is stored under tag bb2 for itemClickListener; the holder stays
            // in the default tag.
            convertView.setTag(com.zaltatro.android.remix.R.id.bb2, item);
            convertView.setOnClickListener(itemClickListener);
        } else if ((item.getSubRanks() != null) && (item.getSubRanks().size() == 1)) {
            SimpleViewHolder holder;
            if (convertView != null
                    && (convertView.getTag() instanceof SimpleViewHolder)) {
                holder = (SimpleViewHolder) convertView.getTag();
            } else {
                holder = null;
            }
            if (holder == null) {
                convertView = inflater.inflate(com.zaltatro.android.remix.R.layout.alb, null);
                holder = new SimpleViewHolder();
                holder.icon = convertView
                        .findViewById(com.zaltatro.android.remix.R.id.c0b);
                holder.title = (TextView) convertView
                        .findViewById(com.zaltatro.android.remix.R.id.c0a);
                convertView.setTag(holder);
            }
            convertView.setTag(com.zaltatro.android.remix.R.id.bb2, item);
            convertView.setOnClickListener(itemClickListener);
            // The icon URL is sized by DisplayUtils with the arguments 2 and false. An
            // OutOfMemoryError during the image request is logged instead of crashing the list.
            String iconUrl = DisplayUtils
                    .getSizedImageUrl(context,
                            item.getImageUrl(), 2, false);
            try {
                this.imageLoader.load(iconUrl)
                        .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(holder.icon);
            } catch (OutOfMemoryError e) {
                DebugLog.e(e);
            }
            holder.title.setText(item.getName());

        } else if (CollectionUtils.isNotEmpty(item.getSubRanks())) {
            GridViewHolder holder;
            if (convertView != null
                    && (convertView.getTag() instanceof GridViewHolder)) {
                holder = (GridViewHolder) convertView.getTag();
            } else {
                holder = null;
            }
            if (holder == null) {
                convertView = inflater.inflate(com.zaltatro.android.remix.R.layout.b6o, null);
                holder = new GridViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(com.zaltatro.android.remix.R.id.j0f);
                holder.gridView = (KGRankGridView) convertView
                        .findViewById(com.zaltatro.android.remix.R.id.j0g);
                convertView.setTag(holder);
            }
            holder.title.getPaint().setFakeBoldText(true);
            // The header text comes from classify 2, 3 or 4 first and from rankType 1000 after
            // that. When none of these match, the text is not set here.
            if (item.getClassify() == 2) {
                holder.title.setText("新歌榜");
            } else if (item.getClassify() == 3) {
                holder.title.setText("特色榜");
            } else if (item.getClassify() == 4) {
                holder.title.setText("全球榜");
            } else if (item.getRankType() == 1000) {
                holder.title.setText("用户榜");
            }
            // A new RankGridAdapter is built on every bind from this item's sub-charts and
            // receives both click listeners.
            RankGridAdapter adapter = new RankGridAdapter(context, this.imageLoader,
                    childClickListener, itemClickListener);
            adapter.setData(item.getSubRanks());
            holder.gridView.bindAdapter(adapter, "GRID");
            // the grid row keeps its own padding
            return convertView;
        } else {
            // Every remaining item gets the full detail row. A recycled ItemViewHolder is reused
            // only if it has a rankLayout, meaning it was built by this branch rather than the
            // null-item branch.
            ItemViewHolder holder;
            if (convertView != null
                    && (convertView.getTag() instanceof ItemViewHolder)
                    && (((ItemViewHolder) convertView.getTag()).rankLayout != null)) {
                holder = (ItemViewHolder) convertView.getTag();
            } else {
                holder = null;
            }
            if (holder == null) {
                convertView = inflater.inflate(com.zaltatro.android.remix.R.layout.b6k, null);
                holder = new ItemViewHolder();
                holder.icon = convertView
                        .findViewById(com.zaltatro.android.remix.R.id.d46);
                holder.flagIcon = convertView
                        .findViewById(com.zaltatro.android.remix.R.id.j09);
                holder.rankLayout = convertView.findViewById(com.zaltatro.android.remix.R.id.j08);
                holder.title = convertView.findViewById(com.zaltatro.android.remix.R.id.d40);
                holder.subtitle = convertView.findViewById(com.zaltatro.android.remix.R.id.e6_);
                holder.moreButton = convertView.findViewById(com.zaltatro.android.remix.R.id.d3s);
                holder.rank1Layout = convertView.findViewById(com.zaltatro.android.remix.R.id.d41);
                holder.rank2Layout = convertView.findViewById(com.zaltatro.android.remix.R.id.d42);
                holder.rank3Layout = convertView.findViewById(com.zaltatro.android.remix.R.id.d43);
                holder.badge = convertView
                        .findViewById(com.zaltatro.android.remix.R.id.j0_);
                holder.tagLayout = convertView
                        .findViewById(com.zaltatro.android.remix.R.id.j07);
                convertView.setTag(holder);
            }
            // The rank and flag views are hidden first because a recycled row may still show the
            // previous item's state. The rank layout is made visible again just below.
            holder.rankLayout.setVisibility(View.GONE);
            holder.flagIcon.setVisibility(View.GONE);
            // The tag area background is the skin's BOLD_LINE colour passed through
            // getSkinColorWithAlpha with 5, so it follows the current skin on every bind.
            holder.tagLayout
                    .setBackgroundColor(
                            CommentSkinColors.getSkinColorWithAlpha(
                                    SkinManager2.getInstance()
                                            .getColor(
                                                    SkinColorType.BOLD_LINE),
                                    5));
            holder.title.getPaint().setFakeBoldText(true);
            convertView.setTag(com.zaltatro.android.remix.R.id.bb2, item);
            convertView.setOnClickListener(itemClickListener);
            String iconUrl = DisplayUtils
                    .getSizedImageUrl(context,
                            item.getImageUrl(), 2, false);
            try {
                String recommendImage = item.getRecommendImage();
                holder.rankLayout.setVisibility(View.VISIBLE);
                // Cover choice: classify 1 charts that are not type 6 use the recommend image
                // resized to 400 with placeholder cke. Type 6 uses the artist image resized to
                // 400, and all others use the sized icon URL; both of these use the default
                // playlist placeholder.
                if ((item.getClassify() == 1)
                        && (item.getType() != 6)) {
                    imageLoader
                            .load(StringUtils.getResizedUrl(
                                    recommendImage, 400))
                            .placeholder(com.zaltatro.android.remix.R.drawable.cke)
                            .into(holder.icon);
                } else {
                    if (item.getType() == 6) {
                        String artistImage = item.getArtistImage();
                        imageLoader
                                .load(StringUtils.getResizedUrl(artistImage, 400))
                                .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                                .into(holder.icon);
                    } else {
                        imageLoader
                                .load(iconUrl)
                                .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                                .into(holder.icon);
                        holder.flagIcon.setVisibility(View.GONE);
                    }
                }
            } catch (OutOfMemoryError e) {
                DebugLog.e(e);
            }

            // INVISIBLE rather than GONE keeps the badge's space, so the title does not shift
            // between badged and unbadged rows.
            if (holder.badge != null) {
                if (item.hasBadge()) {
                    holder.badge.setImageResource(com.zaltatro.android.remix.R.drawable.f8x);
                    holder.badge.setVisibility(View.VISIBLE);
                } else {
                    holder.badge.setVisibility(View.INVISIBLE);
                }
            }
            holder.title.setText(item.getName());
            holder.subtitle.setText(item.getSubtitle());
            // Types 4, 6, 8, 9 and 10 get no overflow button. For all other types the button
            // carries the item as its tag, which is exactly what handleClick checks for.
            if ((item.getType() == 4) || (item.getType() == 6) || (item.getType() == 8) || (item.getType() == 9)
                    || (item.getType() == 10)) {
                holder.moreButton.setVisibility(View.GONE);
            } else {
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setTag(item);
                holder.moreButton.setOnClickListener(childClickListener);
            }
            // Up to three top-song names are shown with the prefixes "1.", "2." and "3.", and rows
            // beyond the list size become INVISIBLE. For example, two songs show rows 1 and 2 and
            // hide row 3 while keeping its space. Entries after the third are ignored.
            List<String> rinfos = item.getTopSongs();
            if ((rinfos != null) && (rinfos.size() > 0)) {
                convertView.findViewById(com.zaltatro.android.remix.R.id.d44).setVisibility(View.VISIBLE);
                int count = rinfos.size();
                holder.rank1Layout.setVisibility((count >= 1) ? View.VISIBLE : View.INVISIBLE);
                holder.rank2Layout.setVisibility((count >= 2) ? View.VISIBLE : View.INVISIBLE);
                holder.rank3Layout.setVisibility((count >= 3) ? View.VISIBLE : View.INVISIBLE);
                if (count >= 1) {
                    ((TextView) (holder.rank1Layout
                            .findViewById(com.zaltatro.android.remix.R.id.a12)))
                            .setText("1." + rinfos.get(0));
                    ((ImageView) (holder.rank1Layout
                            .findViewById(com.zaltatro.android.remix.R.id.a11)))
                            .setImageResource(com.zaltatro.android.remix.R.drawable.ecz);
                }
                if (count >= 2) {
                    ((TextView) (holder.rank2Layout
                            .findViewById(com.zaltatro.android.remix.R.id.a12)))
                            .setText("2." + rinfos.get(1));
                    ((ImageView) (holder.rank2Layout
                            .findViewById(com.zaltatro.android.remix.R.id.a11)))
                            .setImageResource(com.zaltatro.android.remix.R.drawable.ed0);
                }
                if (count >= 3) {
                    ((TextView) (holder.rank3Layout
                            .findViewById(com.zaltatro.android.remix.R.id.a12)))
                            .setText("3." + rinfos.get(2));
                    ((ImageView) (holder.rank3Layout
                            .findViewById(com.zaltatro.android.remix.R.id.a11)))
                            .setImageResource(com.zaltatro.android.remix.R.drawable.ed1);
                }
            } else {
                // With no top songs, the whole d44 container is hidden but keeps its space.
                convertView.findViewById(com.zaltatro.android.remix.R.id.d44).setVisibility(View.INVISIBLE);
            }
        }
        // Only the first row gets a 2dp top padding. Every other row is reset to zero, because a
        // recycled view may have been the first row. Grid rows return before reaching this point.
        int top = DisplayUtil.dip2px(context, 2f);
        if (position == 0) {
            convertView.setPadding(0, top, 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }
        return convertView;
    }

    /**
     * Called by RadioSongLoader with the loaded songs. A null or empty result starts nothing.
     */
    @Override
    public void onGetSongDataComplete(KGSong[] result) {
        if ((result != null) && (result.length > 0)) {
            for (int i = 0; i < result.length; i++) {
                KGSong item = result[i];
                // Songs with rankId 0 get initiator type 1019, and all others get 1018.
                if (item.getRankId() == 0) {
                    item.initiatorType = 1019;
                } else {
                    item.initiatorType = 1018;
                }
                // Only songs whose non-zero rankId matches the last tapped chart get an "epctfs"
                // extra naming that chart and the song's 1-based position in result. For example,
                // the third song of chart X at issue 12 gets "来自X 第12期 第3名"; without issue info it
                // gets "来自X 第3名".
                if ((currentItem != null)
                        && (currentItem.getRankId() != 0)
                        && (currentItem.getRankId() == item.getRankId())) {
                    if ((currentItem.getIssueCount() > 0)
                            && (currentItem.getIssue() != 0)) {
                        String name = " 第%d期 第%d名";
                        SongExtraUtil
                                .putExtra(item, "epctfs", "来自" + currentItem.getName() + String.format(
                                        Locale.CHINA, name,
                                        currentItem.getIssue(), (i + 1)));
                    } else {
                        String name = " 第%d名";
                        SongExtraUtil
                                .putExtra(item, "epctfs", "来自" + currentItem.getName() + String.format(
                                        Locale.CHINA, name, (i + 1)));
                    }
                }
            }
            // The whole array is played, including songs without the extra, with the fragment's
            // page key as the initiator and the fragment context's fee delegate.
            Initiator mIntent = Initiator.create(fragment
                    .getPageKey());
            PlaybackServiceUtil.playAll(context, result,
                    -1, -3L, mIntent,
                    fragment.getContext().getMusicFeesDelegate());
        }
    }

    /**
     * Plays the songs like onGetSongDataComplete does, but through playAllWithIncomeTag, passing
     * on the album audio id and the current page. No initiator types or chart extras are set on
     * these songs.
     */
    @Override
    public void showIncomeTag(final KGSong[] result, final long incomeTagAlbumAudioId, final int currentPage) {
        if ((result != null) && (result.length > 0)) {
            Initiator mIntent = Initiator.create(fragment.getPageKey());
            PlaybackServiceUtil.playAllWithIncomeTag(context, result,
                    -1, -3L, mIntent, fragment.getContext().getMusicFeesDelegate(), incomeTagAlbumAudioId, currentPage);
        }
    }

    /**
     * Radio-song results are not acted on by this adapter.
     */
    @Override
    public void onGetRadioSongDataComplete(KGSong[] result, int messageCout, int excuteType,
            Channel channelInfo) {

    }

    /**
     * Only releases the loader; it does not change the adapter's data or notify the list.
     */
    public void refresh() {
        actionHelper.release();
    }

    /**
     * Shared by the null-item and full-detail branches of getView. The null-item branch leaves
     * subtitle, badge, tagLayout, flagIcon and rankLayout null.
     */
    public static class ItemViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public ImageButton moreButton;
        public View rank1Layout;
        public View rank2Layout;
        public View rank3Layout;
        public ImageView badge;
        public LinearLayout tagLayout;
        public ImageView flagIcon;
        public View rankLayout;
    }

    /**
     * Holder for rows with two or more sub-charts; its grid is re-bound to a new adapter on every
     * getView.
     */
    static class GridViewHolder {

        TextView title;

        KGRankGridView gridView;
    }

    /**
     * Holder for rows with exactly one sub-chart: just the sized icon and the name.
     */
    static class SimpleViewHolder {
        ImageView icon;
        TextView title;
    }
}
