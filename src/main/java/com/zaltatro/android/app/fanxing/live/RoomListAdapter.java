/*
 * Feeds a ListView of live-room recommendations from a LiveHallRecommendState and turns each
 * ListItemData into one of four row kinds chosen by its type: a title row, a followed or
 * recommended header, a skip row that switches tabs, or a row of up to two room cards. getView
 * dispatches on the type to a bind method. That method reuses a recycled view only when the view's
 * tag holds the matching holder. Room cards are filled by bindRoomCard and then bindRoomDetails,
 * which read PK and red-packet state that updatePkStates stores separately by room id. The first
 * few cover images are tracked in loadingImages so that ListImageTimer learns when they complete,
 * fail or are superseded. Card sizes are derived from the screen width, set once by the
 * constructor and replaced by setCompactMode.
 */
package com.zaltatro.android.app.fanxing.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.live.hall.state.LiveHallRecommendState;
import com.zaltatro.android.app.fanxing.live.track.ItemTrackInfo;
import com.zaltatro.android.app.fanxing.live.model.ListItemData;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.android.app.fanxing.live.view.FxItemViewAllImageLayout;
import com.zaltatro.android.app.fanxing.support.CoverImageLoader;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.allinone.base.image.DrawableTarget;
import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.event.FxChangeTabEvent;
import com.zaltatro.fanxing.livehall.adapter.LabelBinder;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;
import com.zaltatro.fanxing.pro.imp.subscribe.SubscribeStatisticsHelper;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.fanxing.util.GuardTagUtil;
import com.zaltatro.fanxing.util.ImageUrlUtil;
import com.zaltatro.fanxing.util.LevelUtil;
import com.zaltatro.fanxing.util.ListImageTimer;
import com.zaltatro.fanxing.util.LivingSongStatusBinder;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.fanxing.util.HostConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomListAdapter extends BaseAdapter {
    /**
     * Supplies the row count, each row's ListItemData, the guide controller and per-room counts.
     * It is final, so every method reads the same state object.
     */
    private final LiveHallRecommendState dataSource;
    /**
     * One params object is shared by every cover layout inflated while it is current. Cards that
     * are already inflated keep the object they were given until they are re-inflated.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * bindRoomCard writes this straight into each card's info container height. It stays 0 until
     * setCompactMode assigns the 40dp value.
     */
    private int itemHeight = 0;
    /**
     * Chooses only which analytics event id the skip row reports when it is clicked.
     */
    private boolean splendidMode;
    /**
     * When true, room-pair rows skip convertView reuse and are inflated fresh on every bind. This
     * lets new layout params from setCompactMode reach every visible row.
     */
    private boolean rebuildTags = false;
    /**
     * Keyed by boxed room id. bindRoomCard looks entries up with the RoomItem's roomId to drive
     * the red-packet and PK icons.
     */
    private final Map<Integer, PKStateEntity> pkStates = new HashMap<Integer, PKStateEntity>();
    private RoomClickCallback roomClickCallback;
    /**
     * A single instance serves every card. It finds the clicked room through the view's tag
     * instead of through a captured position.
     */
    private RoomClickListener roomClickListener = new RoomClickListener();

    /**
     * Makes the header-action show event fire at most once for the life of this adapter, however
     * often the header is rebound.
     */
    private boolean noticeShown = false;
    /**
     * Holds the cover URLs whose load time is being measured. Entries are removed on success, and
     * the whole list is cleared on error or when a card is rebound away from a pending URL.
     */
    private final List<String> loadingImages = new ArrayList<String>();
    /**
     * Counts the URLs admitted by markImageLoading. It is only ever incremented, so it caps how
     * many covers are timed.
     */
    private int imageLoadCount = 0;

    public RoomListAdapter(LiveHallRecommendState dataSource, boolean isSplendidList) {
        this.dataSource = dataSource;
        this.splendidMode = isSplendidList;
        // Computes square card params now so that the first inflated row already has a cover size.
        ensureLayoutParams();
    }

    /**
     * Returns the field itself rather than a copy, so callers that change the map change what the
     * next bind shows.
     */
    public Map<Integer, PKStateEntity> getPkStates() {
        return pkStates;
    }

    public boolean isPkRoom(int roomId) {
        // A room with no stored entity counts as not in PK. isRedRoom below applies the same rule
        // to the red flag.
        PKStateEntity entity = pkStates.get(Integer.valueOf(roomId));
        return entity != null && entity.isPK();
    }

    public boolean isRedRoom(int roomId) {
        PKStateEntity entity = pkStates.get(Integer.valueOf(roomId));
        return entity != null && entity.isRed();
    }

    /**
     * A non-empty list merges into the map by roomId. A later entity for the same room overwrites
     * an earlier one, and rooms absent from the list keep their old state. A null or empty list
     * instead clears every entry and returns without requesting a refresh.
     */
    public void updatePkStates(List<PKStateEntity> newStates) {
        if (newStates != null && !newStates.isEmpty()) {
            for (int i = 0; i < newStates.size(); i++) {
                PKStateEntity entity = newStates.get(i);
                pkStates.put(Integer.valueOf(entity.roomId), entity);
            }
            // Only the merge path calls notifyDataSetChanged, so visible cards redraw with the new
            // icons.
            notifyDataSetChanged();
            return;
        }
        pkStates.clear();
    }

    /**
     * Until this is set, RoomClickListener only records click tracking and does not report the
     * room.
     */
    public void setRoomClickCallback(RoomClickCallback callback) {
        this.roomClickCallback = callback;
    }

    @Override
    public int getCount() {
        // The count comes straight from the data source. getView and getItemViewType cope with
        // rows that return null data.
        return dataSource.getRoomCount();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed here. Click handling reads the RoomItem from the card view's tag
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A missing row becomes an empty placeholder View. getItemViewType reports -1 for the same
        // position.
        ListItemData data = dataSource.getRecommendAt(position);
        if (data == null) {
            return new View(parent.getContext());
        }
        int viewType = data.type;
        // Types 1 and 2 share the header binder, and types 4 and 5 share the room-pair binder. Any
        // other type returns convertView as it was passed in.
        switch (viewType) {
            case 0: {
                convertView = bindTitleView(convertView, parent, data);
                break;
            }
            case 2:
            case 1: {
                convertView = bindFollowView(convertView, parent, data);
                break;
            }
            case 3: {
                convertView = bindSkipView(convertView, parent, data);
                break;
            }
            case 4:
            case 5: {
                convertView = bindRoomPairView(convertView, parent, data);
                break;
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Six types cover the values 0 to 5 that getItemViewType returns for present rows.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        ListItemData data = dataSource.getRecommendAt(position);
        // The value -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so placeholder views for null
        // rows are not placed in the recycler.
        return data == null ? -1 : data.type;
    }

    private View bindTitleView(View convertView, ViewGroup parent, ListItemData data) {
        TitleHolder holder;
        // A recycled view is reused only if its tag under the layout key is a TitleHolder. A view
        // built by another binder fails this check and a new one is inflated.
        if (convertView == null
                || convertView.getTag(com.zaltatro.android.remix.R.layout.akl) == null
                || !(convertView.getTag(com.zaltatro.android.remix.R.layout.akl) instanceof TitleHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(com.zaltatro.android.remix.R.layout.akl, null);
            holder = new TitleHolder();
            holder.titleText = (TextView) convertView.findViewById(com.zaltatro.android.remix.R.id.hmn);
            convertView.setTag(com.zaltatro.android.remix.R.layout.akl, holder);
        } else {
            holder = (TitleHolder) convertView.getTag(com.zaltatro.android.remix.R.layout.akl);
        }

        // 文案
        String text = data.title;
        // The title is set on every bind because a reused view still shows the previous row's
        // text.
        holder.titleText.setText(text);
        return convertView;
    }

    private View bindFollowView(View convertView, ViewGroup parent, ListItemData data) {
        FollowHeaderHolder holder;
        // Uses the same reuse check as the title row, keyed on this layout id. Rows of type 1 and
        // type 2 can therefore recycle each other's views.
        if (convertView == null
                || convertView.getTag(com.zaltatro.android.remix.R.layout.akm) == null
                || !(convertView.getTag(com.zaltatro.android.remix.R.layout.akm) instanceof FollowHeaderHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(com.zaltatro.android.remix.R.layout.akm, null);
            holder = new FollowHeaderHolder();
            holder.headerRow = convertView.findViewById(com.zaltatro.android.remix.R.id.hmo);
            holder.headerTitle = (TextView) convertView.findViewById(com.zaltatro.android.remix.R.id.hmp);
            holder.headerCount = (TextView) convertView.findViewById(com.zaltatro.android.remix.R.id.hmq);
            holder.headerAction = (TextView) convertView.findViewById(com.zaltatro.android.remix.R.id.hmr);
            convertView.setTag(com.zaltatro.android.remix.R.layout.akm, holder);
        } else {
            holder = (FollowHeaderHolder) convertView.getTag(com.zaltatro.android.remix.R.layout.akm);
        }

        // Type 1 is the followed-anchors header with an online count and an action button. Type 2
        // is the recommended header, whose row visibility comes from data.visible. Every
        // visibility is set explicitly in both branches because the view may be recycled from the
        // other type.
        switch (data.type) {
            case 1:
                holder.headerRow.setVisibility(View.GONE);
                holder.headerCount.setVisibility(View.VISIBLE);
                // The action button is hidden while offline. The show event is reported the first
                // time the button becomes visible.
                if (!NetworkChecker.isNetworkAvailable()) {
                    holder.headerAction.setVisibility(View.GONE);
                } else {
                    holder.headerAction.setVisibility(View.VISIBLE);
                    if (!noticeShown) {
                        noticeShown = true;
                        UmsAgent.onEvent("fx_livenotice_his_star_btn_show");
                    }
                }
                holder.headerTitle.setText("我关注的");
                // Builds the count text from data.onlineCount. For example, a count of 3 gives
                // "(3" followed by the fixed suffix text.
                holder.headerCount.setText("(" + data.onlineCount + "个主播在线)");
                // The listener is reattached on every bind; headerClickListener is a single shared
                // instance.
                holder.headerAction.setOnClickListener(this.headerClickListener);
                break;
            case 2:
                if (data.visible) {
                    holder.headerRow.setVisibility(View.VISIBLE);
                } else {
                    holder.headerRow.setVisibility(View.GONE);
                }
                holder.headerCount.setVisibility(View.GONE);
                holder.headerAction.setVisibility(View.GONE);
                holder.headerTitle.setText("推荐主播");
                break;
        }
        return convertView;
    }

    private View bindSkipView(View convertView, ViewGroup parent, ListItemData data) {
        SkipTabHolder holder;
        if (convertView == null
                || convertView.getTag(com.zaltatro.android.remix.R.layout.akn) == null
                || !(convertView.getTag(com.zaltatro.android.remix.R.layout.akn) instanceof SkipTabHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(com.zaltatro.android.remix.R.layout.akn, null);
            holder = new SkipTabHolder();
            holder.skipRow = convertView;
            convertView.setTag(com.zaltatro.android.remix.R.layout.akn, holder);
        } else {
            holder = (SkipTabHolder) convertView.getTag(com.zaltatro.android.remix.R.layout.akn);
        }

        // A new listener is created on each bind and replaces the old one. It posts
        // FxChangeTabEvent(1) on the default EventBus and then reports an event id that depends on
        // splendidMode.
        holder.skipRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any throwable from click tracking is swallowed, so the tab switch and the
                    // analytics event still run.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                EventBus.getDefault().post(new FxChangeTabEvent(1));
                if (RoomListAdapter.this.splendidMode) {
                    UmsAgent.onEventWithId(v.getContext(), "fx_flpg_skip_button_click_splendid");
                } else {
                    UmsAgent.onEventWithId(v.getContext(), "fx_flpg_skip_button_click");
                }
            }
        });
        return convertView;
    }

    private View bindRoomPairView(View convertView, ViewGroup parent, ListItemData data) {
        RoomPairHolder holder;
        // Both pair types inflate the same layout but store their holder under different tag keys.
        // A type-4 view is therefore never reused for type 5, or the reverse. The only setup
        // difference is the initial visibility of recommendText: hidden for type 4 and visible for
        // type 5.
        if (data.type == 4) {
            if (convertView == null
                    || convertView.getTag(com.zaltatro.android.remix.R.id.dti) == null
                    || !(convertView.getTag(com.zaltatro.android.remix.R.id.dti) instanceof RoomPairHolder)
                    || rebuildTags) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.zaltatro.android.remix.R.layout.akr, null);
                holder = new RoomPairHolder();
                holder.leftHolder = new RoomItemHolder(convertView.findViewById(com.zaltatro.android.remix.R.id.b_l));
                holder.rightHolder = new RoomItemHolder(convertView.findViewById(com.zaltatro.android.remix.R.id.b_m));
                // Both cards receive the adapter's current params object, so they get the same
                // cover size.
                holder.leftHolder.coverLayout.setLayoutParams(this.itemLayoutParams);
                holder.rightHolder.coverLayout.setLayoutParams(this.itemLayoutParams);
                holder.leftHolder.recommendText.setVisibility(View.GONE);
                holder.rightHolder.recommendText.setVisibility(View.GONE);
                // Both cards share roomClickListener, which relies on bindRoomCard tagging each
                // card with its RoomItem.
                holder.leftHolder.itemView.setOnClickListener(roomClickListener);
                holder.rightHolder.itemView.setOnClickListener(roomClickListener);
                convertView.setTag(com.zaltatro.android.remix.R.id.dti, holder);
            } else {
                holder = (RoomPairHolder) convertView.getTag(com.zaltatro.android.remix.R.id.dti);
            }
        } else {
            if (convertView == null
                    || convertView.getTag(com.zaltatro.android.remix.R.id.dtj) == null
                    || !(convertView.getTag(com.zaltatro.android.remix.R.id.dtj) instanceof RoomPairHolder)
                    || rebuildTags) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.zaltatro.android.remix.R.layout.akr, null);
                holder = new RoomPairHolder();
                holder.leftHolder = new RoomItemHolder(convertView.findViewById(com.zaltatro.android.remix.R.id.b_l));
                holder.rightHolder = new RoomItemHolder(convertView.findViewById(com.zaltatro.android.remix.R.id.b_m));
                holder.leftHolder.coverLayout.setLayoutParams(this.itemLayoutParams);
                holder.rightHolder.coverLayout.setLayoutParams(this.itemLayoutParams);
                holder.leftHolder.recommendText.setVisibility(View.VISIBLE);
                holder.rightHolder.recommendText.setVisibility(View.VISIBLE);
                holder.leftHolder.itemView.setOnClickListener(roomClickListener);
                holder.rightHolder.itemView.setOnClickListener(roomClickListener);
                convertView.setTag(com.zaltatro.android.remix.R.id.dtj, holder);
            } else {
                holder = (RoomPairHolder) convertView.getTag(com.zaltatro.android.remix.R.id.dtj);
            }
        }

        RoomItem[] items = data.rooms;
        // The rooms array decides the card layout. With two slots, null entries hide cards. With
        // one slot, only the left card is used. With zero slots, both cards are hidden.
        if (items.length == 2) {
            RoomItem left = items[0];
            RoomItem right = items[1];
            // Returns before any binding, so hidden cards keep stale content from an earlier row.
            if (left == null && right == null) {
                holder.rightHolder.itemView.setVisibility(View.INVISIBLE);
                holder.leftHolder.itemView.setVisibility(View.INVISIBLE);
                return convertView;
            } else if (left != null && right != null) {
                holder.rightHolder.itemView.setVisibility(View.VISIBLE);
                holder.leftHolder.itemView.setVisibility(View.VISIBLE);
                // The guide controller is told about the pair before the cards bind. Each card
                // receives the other room as its pair argument.
                dataSource.getGuideController().bindPair(left, right);
                bindRoomCard(holder.leftHolder, left, right);
                bindRoomCard(holder.rightHolder, right, left);
                // This tag key holds the room id of the first shown room. For a full pair, that is
                // the left room.
                convertView.setTag(1879048191, Integer.valueOf(left.roomId));
                return convertView;
            } else if (left != null) {
                dataSource.getGuideController().bindRooms(new RoomItem[]{left});
                bindRoomCard(holder.leftHolder, left, null);
                holder.rightHolder.itemView.setVisibility(View.INVISIBLE);
                holder.leftHolder.itemView.setVisibility(View.VISIBLE);
                convertView.setTag(1879048191, Integer.valueOf(left.roomId));
                return convertView;
            } else {
                // A right-only row is drawn in the left card slot so that the row stays
                // left-aligned. The row tag then carries the right room's id.
                dataSource.getGuideController().bindRooms(new RoomItem[]{right});
                bindRoomCard(holder.leftHolder, right, null);
                holder.rightHolder.itemView.setVisibility(View.INVISIBLE);
                holder.leftHolder.itemView.setVisibility(View.VISIBLE);
                convertView.setTag(1879048191, Integer.valueOf(right.roomId));
                return convertView;
            }
        } else if (items.length == 1) {
            RoomItem left = items[0];
            if (left == null) {
                holder.rightHolder.itemView.setVisibility(View.INVISIBLE);
                holder.leftHolder.itemView.setVisibility(View.INVISIBLE);
                return convertView;
            } else {
                dataSource.getGuideController().bindRooms(new RoomItem[]{left});
                bindRoomCard(holder.leftHolder, left, null);
                holder.rightHolder.itemView.setVisibility(View.INVISIBLE);
                holder.leftHolder.itemView.setVisibility(View.VISIBLE);
                convertView.setTag(1879048191, Integer.valueOf(left.roomId));
                return convertView;
            }
        } else if (items.length == 0) {
            holder.rightHolder.itemView.setVisibility(View.INVISIBLE);
            holder.leftHolder.itemView.setVisibility(View.INVISIBLE);
            return convertView;
        }
        // Arrays longer than two slots fall through with neither card rebound or hidden.
        return convertView;
    }

    @SuppressWarnings("deprecation")
    private void bindRoomCard(RoomItemHolder holder, RoomItem data, RoomItem pair) {
        // The card is tagged with its room so that RoomClickListener can recover it.
        // bindRoomDetails sets the same tag again.
        holder.itemView.setTag(data);
        if (data != null) {
            PreloadManager.getInstance().getPlayerControl().getLayoutIndex(data.roomId);
        }

        // Debug builds show the numeric room id on the card, and release builds hide that view.
        if (DebugLog.isDebug()) {
            holder.roomIdText.setVisibility(View.VISIBLE);
            holder.roomIdText.setText("" + data.roomId);
        } else {
            holder.roomIdText.setVisibility(View.GONE);
        }

        // The track info is stored under its own tag key and read back by RoomClickListener. Its
        // source type depends only on whether the room came from recommendation data.
        ItemTrackInfo info = new ItemTrackInfo("", "");
        info.setSourceType(data.isRecommendData ? 17 : 16);
        holder.itemView.setTag(2130706432, info);

        // Every optional decoration is reset because the card may be recycled from another room.
        // The binders below then turn on only what applies.
        holder.offlineMask.setVisibility(View.GONE);
        holder.followTag.setVisibility(View.GONE);
        holder.rankImage.setVisibility(View.GONE);
        holder.tagsText.setVisibility(View.GONE);
        holder.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        holder.personView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        holder.personView.setTextSize(13.0f);
        holder.rightDivider.setVisibility(View.GONE);
        holder.firstCollection.setVisibility(View.GONE);
        holder.personView.setVisibility(View.GONE);
        holder.songStatus.setVisible(View.GONE);
        holder.seatIcon.setVisibility(View.GONE);
        holder.micIcon.setVisibility(View.GONE);
        holder.giftIcon.setVisibility(View.GONE);
        holder.activityImage.setVisibility(View.GONE);
        // This mutates the existing layout params without requesting a layout. It applies
        // itemHeight, which is 0 before setCompactMode and 40dp after.
        holder.infoContainer.getLayoutParams().height = itemHeight;
        // bindRoomDetails runs before the recommend-reason decision below. Its final step
        // therefore sees the recommendText visibility left by holder creation or by the previous
        // bind, and the lines below then set the final state.
        bindRoomDetails(holder, data, pair);
        // The reason is shown only when all four conditions hold: the room is recommendation data,
        // it has no new label string, displayReason is non-zero, and the reason text is non-empty.
        // In every other case the text is hidden, which also overrides the visible default of
        // type-5 rows.
        if (!data.canShowNewLabelString() && data.isRecommendData) {
            if (data.displayReason != 0 && !TextUtils.isEmpty(data.recommendReason)) {
                holder.recommendText.setText(data.recommendReason);
                holder.recommendText.setVisibility(View.VISIBLE);
            } else {
                holder.recommendText.setVisibility(View.GONE);
            }
        } else {
            holder.recommendText.setVisibility(View.GONE);
        }

        // bind red-packet label
        PKStateEntity redPacketEntity = pkStates.get(data.roomId);
        PkStateHelper.bindPkState(redPacketEntity, holder.redPacketIcon);

        // bind pk-state label
        PKStateEntity pkEntity = pkStates.get(data.roomId);
        holder.pkIcon.setVisibility(pkEntity != null && pkEntity.isPK() ? View.VISIBLE : View.GONE);

        // bind other labels
        LabelBinder.bindLabels(holder.redPacketIcon, holder.pkIcon, data.tags);
    }

    private void bindRoomDetails(RoomItemHolder holder, final RoomItem data, RoomItem pair) {
        // set default gone.
        holder.offlineMask.setVisibility(View.GONE);
        holder.followTag.setVisibility(View.GONE);
        holder.rankImage.setVisibility(View.GONE);
        holder.tagsText.setVisibility(View.GONE);
        holder.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        holder.rightDivider.setVisibility(View.GONE);
        // Clearing the pending label URLs makes any Glide callback still running for the previous
        // room's labels discard its image.
        holder.labelFirstNew.setVisibility(View.GONE);
        holder.pendingFirstLabelUrl = null;
        holder.labelSecondNew.setVisibility(View.GONE);
        holder.pendingSecondLabelUrl = null;
        holder.activityImage.setVisibility(View.GONE);
        holder.badgeImage.setVisibility(View.GONE);

        // The font is applied to the person text only when AkrobatFont returns a typeface.
        // Otherwise the view keeps whatever typeface it already had.
        Typeface font = AkrobatFont.getInstance().getTypeface();
        if (font != null) {
            holder.personView.setTypeface(font);
        }

        // update main content view.
        holder.itemView.setTag(data);
        // The URL is resolved before the timing check because that check compares it with the URL
        // this card was last timed for.
        String url = resolveCoverUrl(data);

        // check if image is loading.
        if (holder.itemView.getTag(com.zaltatro.common.R.id.fx_live_list_image) instanceof String) {
            // If this card was last bound to a cover that is still being timed and now receives a
            // different URL, the timing reports a partial result and drops every pending URL. For
            // example, a card rebinding from pending URL A to URL B triggers reportPartial and
            // empties loadingImages.
            String _url = (String) holder.itemView.getTag(com.zaltatro.common.R.id.fx_live_list_image);
            if (loadingImages.contains(_url) && !TextUtils.equals(url, _url)) {
                ListImageTimer.instance.reportPartial();
                loadingImages.clear();
            }
        }

        final String imageUrl = url;
        // A URL admitted by markImageLoading is tagged on the card and loaded with a callback that
        // drives the timer. Any other URL is loaded plainly.
        if (markImageLoading(url)) {
            holder.itemView.setTag(com.zaltatro.common.R.id.fx_live_list_image, url);
            CoverImageLoader.loadWithCallback(holder.itemView.getContext(), url, holder.coverImage, new DrawableTarget() {

                @Override
                public void onResult(Object result) {
                    // The loader's result is cast to Drawable and handled the same way as a
                    // completed load.
                    onLoaded((Drawable) result);
                }

                @Override
                public void onError(boolean error) {
                    // A single failure reports a timeout and abandons the whole measurement by
                    // clearing every pending URL.
                    ListImageTimer.instance.reportTimeout();
                    loadingImages.clear();
                }

                public void onLoaded(Drawable drawable) {
                    // Removes only this URL, and reports completion once no timed URL remains. For
                    // example, with A, B, C and D pending, finishing A, B and C leaves D, and
                    // finishing D triggers reportComplete.
                    loadingImages.remove(imageUrl);
                    if (loadingImages.isEmpty()) {
                        ListImageTimer.instance.reportComplete();
                    }
                }
            });
        } else {
            CoverImageLoader.load(holder.itemView.getContext(), url, holder.coverImage);
        }

        // 房间标题
        String roomTitle;
        // Hour-rank rooms, and rooms with no title, show the anchor's nickname instead of the room
        // title. A null result becomes an empty string.
        if (data.isHourRank()
                || TextUtils.isEmpty(data.getTitle())) {
            roomTitle = data.nickName;
        } else {
            roomTitle = data.getTitle();
        }
        if (TextUtils.isEmpty(roomTitle)) {
            roomTitle = "";
        }

        TextView titleText;
        // In new-label-string mode the name goes into starNameLabel while titleView receives the
        // label text further down. Otherwise titleView shows the name.
        if (data.canShowNewLabelString()) {
            titleText = holder.starNameLabel;
        } else {
            titleText = holder.titleView;
        }
        if (TextUtils.isEmpty(roomTitle)) {
            roomTitle = "";
        }
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
            // bind star's label and name.
            if (!TextUtils.isEmpty(roomTitle) && data.isOfficialSinger == 1) {
                // The value -2 means no icon. It stays -2 unless singerExt reports a singer. A
                // LevelUtil result of -1 is replaced by the default singer label drawable.
                int levelIcon = -2;
                if (data.singerExt != null && data.singerExt.isSinger()) {
                    levelIcon = LevelUtil.getLevelIcon(data.isOfficialSinger == 1 ? true : false, data.singerExt.getLevel());
                }
                if (levelIcon == -2) {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    if (levelIcon == -1) {
                        levelIcon = com.zaltatro.common.R.drawable.fa_pub_list_label_singer_new;
                    }
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, levelIcon, 0);
                    // setCompoundDrawablePadding takes pixels, so this gap is 8px at every
                    // density.
                    titleText.setCompoundDrawablePadding(8);
                }
            } else {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // The name is drawn in the secondary color when the label text occupies titleView, and
            // in the primary color otherwise.
            int color = data.canShowNewLabelString() ?
                    SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT)
                    : SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            titleText.setTextColor(color);

            // The span covers indices 0 to 5, which are exactly the five characters of the
            // bracketed prefix: two brackets and three characters inside. Only the prefix is
            // colored, not the title.
            if (RoomStats.isNewLive(data.kugouId)) {
                SpannableStringBuilder builder = new SpannableStringBuilder("[新开播]" + roomTitle);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6666")), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleText.setText(builder);
            } else {
                titleText.setText(roomTitle);
            }
        }

        if (data.canShowNewLabelString()) {
            TextView label = holder.titleView;
            // titleView is reused for the label text, and its colors and drawables are reset so
            // that nothing from the name binding above remains.
            label.setText(data.getLabel());
            int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            label.setTextColor(color);
            label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            // In normal mode the name label is hidden so that a recycled card does not show an old
            // name.
            holder.starNameLabel.setVisibility(View.GONE);
        }

        // Only offline rooms outside the hour rank get the mask, and their song status is hidden.
        // All other rooms have their living status bound by LivingSongStatusBinder.
        if (data.isOffLine() && !data.isHourRank()) {
            holder.offlineMask.setVisibility(View.VISIBLE);
            holder.songStatus.setVisible(View.GONE);
        } else {
            LivingSongStatusBinder.bindLivingStatus(data, holder.songStatus);
        }

        // 是否为新标签.
        if (data.canShowNewLabel()) {
            // labels.get(0) requires data.tags to be non-null and non-empty whenever
            // canShowNewLabel is true. The second label is bound only when there are at least two
            // tags, and otherwise stays hidden from the reset above.
            List<FAMusicTagEntity> labels = data.tags;
            FAMusicTagEntity first = labels.get(0);
            holder.bindFirstLabel(first);

            if (labels.size() > 1) {
                FAMusicTagEntity second = labels.get(1);
                holder.bindSecondLabel(second);
            }
        } else {

            // load act pic url.
            String url2 = data.activityPic;
            if (!TextUtils.isEmpty(url2)) {
                holder.activityImage.setVisibility(View.VISIBLE);
                // A path without "http" gets the same host prefix used for cover URLs.
                if (!url2.contains("http")) {
                    url2 = "http://images.example" + url2;
                }
                Glide.with(holder.itemView.getContext()).load(url2).into(holder.activityImage);
            } else {

                holder.activityImage.setVisibility(View.GONE);

                // The first matching case wins. The order is: guard tag, followed room with a
                // logged-in user, recently viewed room from source 1 when the host flag allows it,
                // hour-rank image, and finally the named tag. applyGuardTag reports whether it
                // filled followTag.
                if (GuardTagUtil.applyGuardTag(data.guard, data.littleGuard, holder.followTag, 0)) {
                    holder.followTag.setVisibility(View.VISIBLE);
                } else if (data.isFollow() && GlobalUser.getKugouUserId() > 0) {
                    GuardTagUtil.setTagGravity(holder.followTag, -1);
                    holder.followTag.setVisibility(View.VISIBLE);
                    holder.followTag.setText("关注中");
                    holder.followTag.setBackgroundResource(com.zaltatro.android.remix.R.drawable.ru);
                } else if (data.source == 1 && HostConfig.isInvisibleAttentionLabelEnabled()) {
                    GuardTagUtil.setTagGravity(holder.followTag, -1);
                    holder.followTag.setBackgroundResource(com.zaltatro.android.remix.R.drawable.ru);
                    holder.followTag.setVisibility(View.VISIBLE);
                    holder.followTag.setText("最近看过");
                } else if (data.isHourRank()) {
                    holder.rankImage.setVisibility(View.VISIBLE);
                    holder.rankImage.setImageResource(com.zaltatro.android.remix.R.drawable.drr);
                } else if (!TextUtils.isEmpty(data.tagsName)) {
                    String tagsName = data.tagsName;
                    holder.tagsText.setVisibility(View.VISIBLE);
                    holder.tagsText.setText(tagsName);
                    holder.tagsText.setTextColor(Color.WHITE);
                    // Groups 0 to 3 each pick a background. Any other group keeps whatever
                    // background tagsText already had.
                    switch (data.tagsGroup) {
                        case 0:
                            holder.tagsText.setBackgroundResource(com.zaltatro.android.remix.R.drawable.bx7);
                            break;
                        case 1:
                            holder.tagsText.setBackgroundResource(com.zaltatro.android.remix.R.drawable.bx2);
                            break;
                        case 2:
                            holder.tagsText.setBackgroundResource(com.zaltatro.android.remix.R.drawable.bx6);
                            break;
                        case 3:
                            holder.tagsText.setBackgroundResource(com.zaltatro.android.remix.R.drawable.bx5);
                            break;
                    }
                }
            }
        }

        // The reason text is refreshed only if recommendText is currently visible. bindRoomCard
        // decides its final visibility after this method returns.
        if (holder.recommendText.getVisibility() == View.VISIBLE) {
            holder.recommendText.setText(data.recommendReason);
        }
    }

    /**
     * 标记图片为loading.
     */
    private boolean markImageLoading(String url) {
        // Because imageLoadCount never decreases, only the first four calls for the life of the
        // adapter admit a URL, and the first of them marks the timer start. Afterwards, a URL
        // returns true only if it is still pending. For example, rebinding a pending cover returns
        // true, while a fifth new URL returns false and is loaded without timing.
        if (imageLoadCount < 4) {
            if (imageLoadCount == 0) {
                ListImageTimer.instance.mark("start_img");
            }
            imageLoadCount++;
            loadingImages.add(url);
        }
        return loadingImages.contains(url);
    }

    /**
     * 解析封面的url.
     */
    private String resolveCoverUrl(final RoomItem data) {
        // userLogo is used only for followed rooms, and a non-empty image path always overrides
        // it. When neither is set, the URL stays empty and is returned unchanged.
        String url = "";
        if (data.isFollow() && !TextUtils.isEmpty(data.userLogo)) {
            url = data.userLogo;
        }
        if (!TextUtils.isEmpty(data.getImgPath())) {
            url = data.getImgPath();
        }
        if (!TextUtils.isEmpty(url)
                && !url.contains("http")) {
            // Paths without "http" are made absolute by prefixing the image host before the size
            // rewrite.
            url = "http://images.example" + url;
        }
        return toCoverThumbnail(url);
    }

    private String toCoverThumbnail(String url) {
        // Rewrites the size segment according to the URL kind. Room covers become 320x320 and user
        // logos become 640x640. Mobile covers become 320x320 when the host flag allows translation
        // and 600x320 otherwise. Any other URL is returned unchanged.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("/v2/fxroomcover/")) {
                url = CloudImageHelper.replaceRoomCoverSize(url, "320x320");
            } else if (CloudImageHelper.isUserLogoUrl(url)) {
                url = CloudImageHelper.replaceAvatarSize(url, "640x640");
            } else if (url.contains("/v2/fxmobilecover/")) {
                if (HostConfig.isFxRoomUrlTranslateEnabled()) {
                    url = CloudImageHelper.replaceRoomCoverSize(url, "320x320");
                } else {
                    url = CloudImageHelper.replaceMobileCoverSize(url, "600x320");
                }
            }
        }
        return url;
    }

    /**
     * Records tracking and analytics for the followed-header action, then opens the live list page
     * with listpg_source set to 1. Click-tracking failures are swallowed so that navigation still
     * happens.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
            }
            UmsAgent.onEvent("fx_livenotice_his_star_btn_click");
            Context context = v.getContext();
            SubscribeStatisticsHelper.report(context, "fx_subreminder_flpg_btn_click");
            Bundle params = new Bundle();
            params.putInt("listpg_source", 1);
            LiveListNavigator.openPage(context, params);
        }
    };

    private class RoomClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable ignored) {
            }
            // The room is reported only when a callback is registered and the clicked view's tag
            // is a RoomItem. Otherwise the click is only tracked.
            if (RoomListAdapter.this.roomClickCallback != null
                    && view.getTag() != null
                    && view.getTag() instanceof RoomItem) {
                ItemTrackInfo info;
                // A card without track info passes null. This listener always passes 0 as the
                // source argument.
                if (view.getTag(2130706432) instanceof ItemTrackInfo) {
                    info = (ItemTrackInfo) view.getTag(2130706432);
                } else {
                    info = null;
                }
                RoomItem data = (RoomItem) view.getTag();
                RoomListAdapter.this.roomClickCallback.onRoomSelected(data, info, 0);
            }
        }
    }

    public void ensureLayoutParams() {
        // Params are built only when none exist, so a compact size set earlier is kept. The size
        // is (screen width − 39dp) / 2 for both sides. For example, on a 1080px screen at density
        // 3, (1080 − 117) / 2 = 481px square.
        if (itemLayoutParams == null) {
            DisplayUtil.dipToPx(KGApplication.getContext(), 1.0f);
            int imgSize = (DisplayUtils.getScreenSize(KGApplication.getContext())[0] -
                    DisplayUtil.dipToPx(KGApplication.getContext(), 39.0f)) / 2;
            itemLayoutParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        }
    }

    public void setCompactMode(boolean compact) {
        // Turns on re-inflation of pair rows so that existing rows pick up the new params. It
        // stays on as long as compact is true.
        rebuildTags = compact;
        DisplayUtil.dipToPx(KGApplication.getContext(), 1.0f);
        int imgWidth = (DisplayUtils.getScreenSize(KGApplication.getContext())[0] -
                DisplayUtil.dipToPx(KGApplication.getContext(), 39.0f)) / 2;
        // With the width example above, 481 * 8 / 9 = 427px high in integer math. The info
        // container becomes 40dp, which is 120px at density 3.
        int imgHeight = imgWidth * 8 / 9;
        itemHeight = DisplayUtil.dipToPx(KGApplication.getContext(), 40.0f);
        itemLayoutParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
    }

    /**
     * Scans positions from startPosition to endPosition inclusive, counts only type-5 rows, and
     * maps each RoomItem to dataSource.getCountAt(roomId). positionMap maps each count to its list
     * position, so two rooms with the same count keep only the later position.
     */
    public HashMap<RoomItem, Integer> collectRoomsWithPosition(int startPosition, int endPosition, SparseIntArray positionMap) {
        ListItemData data;
        HashMap<RoomItem, Integer> result = new HashMap<RoomItem, Integer>();
        for (int i = startPosition; i <= endPosition; i++) {
            // Out-of-range positions are fetched but rejected by the index checks that follow, so
            // they add nothing.
            data = dataSource.getRecommendAt(i);
            if (i >= 0
                    && i < dataSource.getRoomCount()
                    && data != null
                    && data.type == 5) {
                RoomItem[] roomItems = data.rooms;
                if (roomItems != null && roomItems.length >= 1 && roomItems[0] != null) {
                    RoomItem roomItem = roomItems[0];
                    int count = dataSource.getCountAt(roomItem.roomId);
                    result.put(roomItem, count);
                    positionMap.put(count, i);
                }
                if (roomItems != null && roomItems.length >= 2 && roomItems[1] != null) {
                    RoomItem roomItem = roomItems[1];
                    int count = dataSource.getCountAt(roomItem.roomId);
                    result.put(roomItem, count);
                    positionMap.put(count, i);
                }
            }
        }
        return result;
    }

    /**
     * Uses the same inclusive scan as collectRoomsWithPosition but accepts both pair types and
     * records no positions. A RoomItem that appears twice keeps the count from its last
     * occurrence.
     */
    public HashMap<RoomItem, Integer> collectRooms(int startPosition, int endPosition) {
        ListItemData data;
        HashMap<RoomItem, Integer> result = new HashMap<RoomItem, Integer>();
        for (int i = startPosition; i <= endPosition; i++) {
            data = dataSource.getRecommendAt(i);
            if (i >= 0
                    && i < dataSource.getRoomCount()
                    && data != null
                    && (data.type == 4
                    || data.type == 5)) {
                RoomItem[] roomItems = data.rooms;
                if (roomItems != null && roomItems.length >= 1 && roomItems[0] != null) {
                    RoomItem roomItem = roomItems[0];
                    int count = dataSource.getCountAt(roomItem.roomId);
                    result.put(roomItem, count);
                }
                if (roomItems != null && roomItems.length >= 2 && roomItems[1] != null) {
                    RoomItem roomItem = roomItems[1];
                    int count = dataSource.getCountAt(roomItem.roomId);
                    result.put(roomItem, count);
                }
            }
        }
        return result;
    }

    /**
     * The bind methods store these holders in view tags so that reused views skip the findViewById
     * lookups.
     */
    class TitleHolder {
        TextView titleText;
    }

    class FollowHeaderHolder {
        View headerRow;
        TextView headerTitle;
        TextView headerCount;
        TextView headerAction;
    }

    class SkipTabHolder {
        View skipRow;
    }

    class RoomPairHolder {
        RoomItemHolder leftHolder;
        RoomItemHolder rightHolder;
    }

    /**
     * Looks up every card child view once per inflation. The three label views and both pending
     * URLs are private and are changed only by the label binders and by bindRoomDetails.
     */
    public class RoomItemHolder {
        public View itemView;
        public FxItemViewAllImageLayout coverLayout;
        public TextView titleView;
        public TextView personView;
        public ImageView coverImage;
        public ImageView liveIcon;
        public ImageView rankImage;
        public TextView followTag;
        public TextView tagsText;
        public ImageView activityImage;
        public View rightDivider;
        public View offlineMask;
        public ImageView badgeImage;
        public TextView badgeText;
        public LinearLayout childLayout;
        public View firstCollection;
        public LivingSongStatusBinder.SongStatusHolder songStatus;
        public ImageView seatIcon;
        public ImageView micIcon;
        public ImageView giftIcon;
        public TextView hotText;
        public View infoContainer;
        public ImageView redPacketIcon;
        public ImageView pkIcon;
        public TextView recommendText;
        public TextView roomIdText;
        private TextView labelFirstNew;
        private TextView labelSecondNew;
        private TextView starNameLabel;
        private String pendingFirstLabelUrl;
        private String pendingSecondLabelUrl;

        public RoomItemHolder(View itemView) {
            this.itemView = itemView;
            this.coverLayout = (FxItemViewAllImageLayout) itemView.findViewById(com.zaltatro.common.R.id.rl_img);
            this.titleView = (TextView) itemView.findViewById(com.tencent.talvarix.R.id.title);
            this.personView = (TextView) itemView.findViewById(com.zaltatro.common.R.id.tv_person);
            this.coverImage = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.img);
            this.rankImage = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.dt9);
            this.followTag = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.hm6);
            this.tagsText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.hm7);
            this.activityImage = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.fx_act);
            this.rightDivider = itemView.findViewById(com.zaltatro.android.remix.R.id.amx);
            this.offlineMask = itemView.findViewById(com.zaltatro.android.remix.R.id.amw);
            this.badgeImage = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.hmd);
            this.badgeText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.hme);
            this.childLayout = (LinearLayout) itemView.findViewById(com.zaltatro.common.R.id.rl_child);
            this.firstCollection = itemView.findViewById(com.zaltatro.common.R.id.fx_first_collection);
            this.liveIcon = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.hm9);
            this.seatIcon = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.hma);
            this.micIcon = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.hmb);
            this.giftIcon = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.hmc);
            this.hotText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.hm_);
            this.infoContainer = itemView.findViewById(com.zaltatro.android.remix.R.id.g0o);
            this.redPacketIcon = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.fx_cmd_red_packet_icon);
            this.pkIcon = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.fxi);
            this.recommendText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.hmh);
            // Limits the recommend reason to two lines whenever the reason is shown.
            this.recommendText.setMaxLines(2);
            this.roomIdText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.hm8);
            // SongStatusHolder is built from the same card view and is shown or hidden through
            // setVisible by the binders.
            this.songStatus = new LivingSongStatusBinder.SongStatusHolder(itemView);
            this.labelSecondNew = (TextView) itemView.findViewById(com.zaltatro.common.R.id.fx_live_list_item_label_new_sec);
            this.labelFirstNew = (TextView) itemView.findViewById(com.zaltatro.common.R.id.fx_live_list_item_label_new);
            this.starNameLabel = (TextView) itemView.findViewById(com.zaltatro.common.R.id.fx_new_label_star_name);
        }

        /**
         * A tag that canShowTag accepts is drawn as tinted text. Otherwise, a tag with an image
         * URL is loaded through Glide. A tag matching neither case leaves the label hidden after
         * the reset in bindRoomDetails.
         */
        public void bindFirstLabel(FAMusicTagEntity label) {
            if (label == null || this.labelFirstNew == null) {
                return;
            }
            if (label.canShowTag()) {
                String color = label.getSafeColor(true);
                this.labelFirstNew.setBackgroundResource(com.zaltatro.common.R.drawable.fa_pub_list_label_first);
                this.labelFirstNew.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // MULTIPLY tints the shared background drawable with the tag color.
                // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
                this.labelFirstNew.getBackground()
                        .setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
                this.labelFirstNew.setText(label.tagName);
                this.labelFirstNew.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(label.tagUrl)) {
                final String tagUrl = label.tagUrl;
                // The URL is recorded before the load starts so that the callback can tell whether
                // this holder has since been rebound.
                pendingFirstLabelUrl = tagUrl;
                Glide.with(labelFirstNew.getContext()).load(ImageUrlUtil.resolveUrl(label.tagUrl)).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // The image is applied only if no later bind has replaced or cleared the
                        // pending URL. This keeps a slow load from landing on a recycled card.
                        if (resource != null && tagUrl.equals(pendingFirstLabelUrl)) {
                            int width = resource.getIntrinsicWidth();
                            // The width is the intrinsic width divided by 3 in integer math, then
                            // converted from dp. For example, 120 becomes 40dp, which is 120px at
                            // density 3, while 100 becomes 33dp.
                            labelFirstNew.getLayoutParams().width =
                                    DisplayUtils.dpToPx(KGApplication.getContext(), (float) (width / 3));
                            labelFirstNew.setBackgroundDrawable(resource);
                            labelFirstNew.setVisibility(View.VISIBLE);
                            labelFirstNew.setText("");
                        }
                    }
                });
            }
        }

        /**
         * Works like bindFirstLabel with the second-label drawable and color. Here the
         * wrap-content width is reassigned through setLayoutParams, which also requests a layout.
         */
        public void bindSecondLabel(FAMusicTagEntity label) {
            if (label == null || this.labelSecondNew == null) {
                return;
            }
            if (label.canShowTag()) {
                String color = label.getSafeColor(false);
                this.labelSecondNew.setBackgroundResource(com.zaltatro.common.R.drawable.fa_pub_list_label_second);
                ViewGroup.LayoutParams params = this.labelSecondNew.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.labelSecondNew.setLayoutParams(params);
                this.labelSecondNew.getBackground()
                        .setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
                this.labelSecondNew.setText(label.tagName);
                this.labelSecondNew.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(label.tagUrl)) {
                final String tagUrl = label.tagUrl;
                // Uses the same stale-result guard as the first label, keyed on
                // pendingSecondLabelUrl.
                pendingSecondLabelUrl = tagUrl;
                Glide.with(labelSecondNew.getContext()).load(ImageUrlUtil.resolveUrl(label.tagUrl)).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource != null && tagUrl.equals(pendingSecondLabelUrl)) {
                            int width = resource.getIntrinsicWidth();
                            labelSecondNew.getLayoutParams().width =
                                    DisplayUtils.dpToPx(KGApplication.getContext(), (float) (width / 3));
                            labelSecondNew.setBackgroundDrawable(resource);
                            labelSecondNew.setVisibility(View.VISIBLE);
                            labelSecondNew.setText("");
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the tagged room, its track info or null, and the source value, which this adapter
     * always passes as 0.
     */
    public interface RoomClickCallback {
        void onRoomSelected(final RoomItem data, final ItemTrackInfo trackInfo, int source);
    }
}
