/*
 * Shows live rooms in a list as rows of two room cells, plus an optional header row for official
 * recommendations and single-cell banner rows. getItemViewType picks the row kind, toDataPosition
 * shifts list positions past the header, and getRoomRowView inflates or reuses a row and binds
 * each cell through bindRoomItem. bindRoomItem first resets every optional overlay of a recycled
 * cell, then hands off to one binder for the room's kind, and finally applies the PK and label
 * icons. PK data arrives through updatePkStates into a map keyed by room id. The first four cover
 * loads are timed through shouldLoadImage, loadedImageUrls and ListImageTimer.
 */
package com.zaltatro.android.app.fanxing.live;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.entity.LiveHallOfficialRecommendListEntity;
import com.zaltatro.android.app.fanxing.live.hall.state.LiveHallState;
import com.zaltatro.android.app.fanxing.live.hall.state.OfficialRecommendSource;
import com.zaltatro.android.app.fanxing.live.track.ItemTrackInfo;
import com.zaltatro.android.app.fanxing.live.util.RoomRewardSpan;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.android.app.fanxing.live.view.FxItemViewAllImageLayout;
import com.zaltatro.android.app.fanxing.live.view.LiveHallRecommendView;
import com.zaltatro.android.app.fanxing.support.CoverImageLoader;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.oneshot.OneShotCropCallback;
import com.zaltatro.android.splash.oneshot.OneShotUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.allinone.base.image.DrawableTarget;
import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.guidedownload.entity.GuidedDownload1003Entity;
import com.zaltatro.fanxing.livehall.adapter.LabelBinder;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.main.state.RoomListState;
import com.zaltatro.fanxing.pro.imp.SingerExtEntity;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.fanxing.util.GuardTagUtil;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.fanxing.util.ImageUrlUtil;
import com.zaltatro.fanxing.util.LevelUtil;
import com.zaltatro.fanxing.util.ListImageTimer;
import com.zaltatro.fanxing.util.LivingSongStatusBinder;
import com.zaltatro.glide.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each list row holds at most two RoomItem cells, left and right. Clicks on rooms and banners are
 * forwarded to the RoomActionListener set by setItemActionListener.
 */
public class LiveRoomAdapter extends BaseAdapter {

	/**
	 * Supplies the row count, the room pairs for each data row, the flat room list and the guide
	 * controller that is told about every bound room.
	 */
	private LiveHallState dataSource;

	private AbsFrameworkFragment fragment;

	private LinearLayout.LayoutParams itemLayoutParams;

	/**
	 * Built lazily by createHeaderView the first time the header row is rendered. It is reused
	 * afterwards, and its exposure is reported through onRecommendVisible and releaseHeaderView.
	 */
	private LiveHallRecommendView headerView;
    /**
     * Non-null only when the state passed to the constructor is an OfficialRecommendSource.
     * refreshHeaderPosition and createHeaderView dereference it, so header calls require such a
     * state.
     */
    private OfficialRecommendSource officialDataSource;

	/**
	 * Caches the views of one room cell so that findViewById runs once per inflated cell. The
	 * whole holder is reset and rebound each time the cell is recycled.
	 */
	public class RoomItemViewHolder {
		public View itemView;
		public FxItemViewAllImageLayout coverLayout;
		public TextView titleView;
		public TextView subtitleView;
		public ImageView coverImage;

        public ImageView rankIconView;
        private TextView firstTagView;
        private TextView secondTagView;
        /**
         * Last tag image URL requested for each tag view. The Glide callbacks compare against
         * these so that an image arriving after the cell was rebound does not overwrite the newer
         * binding.
         */
        private String firstTagUrl;
        private String secondTagUrl;

        public TextView guardTagView;
        public TextView tagNameView;

		public View songSquareCover;
        public View songSquareLayout;

		public ImageView activityIconView;
		public LinearLayout childLayout;
		public View offlineView;
		public View firstCollectionView;
		public ImageView collectionImageView;
		public ImageView starLogoView1;
		public ImageView starLogoView2;
		public ImageView starLogoView3;
		public TextView innerTextView;
		public ImageView showIncomeTag;
		private TextView newLabelView;
        public TextView songSquareSubtitleView;

        private View songRecLayout;
        private TextView songRecSongNameView;
        private ImageView songRecPlayAnim;
        private View songRecBg;

        public LivingSongStatusBinder.SongStatusHolder songStatusHolder;

        public ImageView tagsIconView;

        public ImageView redPacketIcon;

        /**
         * 调试模式房间ID显示
         */
        public TextView roomIdView;

		/**
		 * Looks up every child view once. The song-recommend views and newLabelView are
		 * null-checked before use in this class, so a layout that lacks them still binds.
		 */
		public RoomItemViewHolder(View view) {
			this.itemView = view;
			coverLayout = (FxItemViewAllImageLayout) view.findViewById(com.zaltatro.common.R.id.rl_img);
			titleView = (TextView) view.findViewById(com.tencent.talvarix.R.id.title);
			subtitleView = (TextView) view.findViewById(com.zaltatro.common.R.id.tv_person);
			coverImage = (ImageView) view.findViewById(com.zaltatro.common.R.id.img);

            rankIconView = (ImageView) view.findViewById(R.id.dt9);
            guardTagView = (TextView) view.findViewById(R.id.hm6);
            tagNameView = (TextView) view.findViewById(R.id.hm7);

			activityIconView = (ImageView) view.findViewById(com.zaltatro.common.R.id.fx_act);
            songSquareLayout = view.findViewById(R.id.amx);
			offlineView = view.findViewById(R.id.amw);

            showIncomeTag = (ImageView) view.findViewById(R.id.hmd);
            songSquareSubtitleView = (TextView) view.findViewById(R.id.hme);
			childLayout = (LinearLayout) view.findViewById(com.zaltatro.common.R.id.rl_child);
			firstCollectionView = view.findViewById(com.zaltatro.common.R.id.fx_first_collection);
			collectionImageView = (ImageView) view.findViewById(R.id.hm9);
			starLogoView1 = (ImageView) view.findViewById(R.id.hma);
			starLogoView2 = (ImageView) view.findViewById(R.id.hmb);
			starLogoView3 = (ImageView) view.findViewById(R.id.hmc);
			innerTextView = (TextView) view.findViewById(R.id.hm_);
			songSquareCover = view.findViewById(R.id.g0o);
            redPacketIcon = (ImageView) view.findViewById(com.zaltatro.common.R.id.fx_cmd_red_packet_icon);
            tagsIconView = (ImageView) view.findViewById(R.id.fxi);
            roomIdView = (TextView) view.findViewById(R.id.hm8);
            // The song status holder finds its own views inside the same cell view.
            songStatusHolder = new LivingSongStatusBinder.SongStatusHolder(view);
			secondTagView = (TextView) view.findViewById(com.zaltatro.common.R.id.fx_live_list_item_label_new_sec);
			firstTagView = (TextView) view.findViewById(com.zaltatro.common.R.id.fx_live_list_item_label_new);

			newLabelView = (TextView) view.findViewById(com.zaltatro.common.R.id.fx_new_label_star_name);

			//歌曲推荐
			songRecLayout = view.findViewById(com.zaltatro.common.R.id.fx_song_recommend_layout);
			songRecSongNameView = (TextView) view.findViewById(com.zaltatro.common.R.id.fx_song_recommend_song_name);
			songRecPlayAnim = (ImageView) view.findViewById(com.zaltatro.common.R.id.fx_song_recommend_play_anim);
			songRecBg = view.findViewById(com.zaltatro.common.R.id.fx_song_recommend_bg);
		}

		/**
		 * Switches the cell to song-recommend mode: the collection frame and song panel are shown,
		 * the song name is set, the nickname becomes the title and the play animation starts. The
		 * value passed as songUrl is shown as plain text on the new-label view, and only when it
		 * is non-empty. hideSongRecommend undoes the panel parts of this.
		 */
		public void bindSongRecommend(String songName, String starLogo, int singNum, String nickName, String songUrl){
            if(firstCollectionView != null)
                firstCollectionView.setVisibility(View.VISIBLE);
			if (innerTextView != null) {
				innerTextView.setText("");
			}
            if(songRecLayout != null)
                songRecLayout.setVisibility(View.VISIBLE);
            if(songRecBg != null)
                songRecBg.setVisibility(View.VISIBLE);
            if(songRecSongNameView != null)
                songRecSongNameView.setText(songName);
			if (newLabelView != null && !TextUtils.isEmpty(songUrl)) {
				newLabelView.setVisibility(View.VISIBLE);
				newLabelView.setText(songUrl);
				newLabelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			if (titleView != null) {
				titleView.setText(nickName + "");
			}
			if (coverImage != null) {
				// A cover template such as ".../{size}/a.jpg" becomes ".../400/a.jpg". A URL
				// without the placeholder is loaded unchanged.
				if (!TextUtils.isEmpty(starLogo) && starLogo.contains("{size}"))
					starLogo = starLogo.replace("{size}", String.valueOf(400));

				CoverImageLoader.loadWithPlaceholder(itemView.getContext(), starLogo, com.zaltatro.common.R.color.fx_black_15,
						coverImage);
			}
            // The indicator is made visible before startPlayAnim so that the frame animation runs
            // on a shown view.
            if (songRecPlayAnim != null) {
                songRecPlayAnim.setVisibility(View.VISIBLE);
                startPlayAnim();
            }
		}

        /**
         * Assumes the indicator's drawable is an AnimationDrawable. The cast throws for any other
         * drawable, and a null drawable would fail on start().
         */
        public void startPlayAnim(){
            if(songRecPlayAnim != null) {
                AnimationDrawable anim = (AnimationDrawable) songRecPlayAnim
                        .getDrawable();
                anim.start();
            }
        }

        public void stopPlayAnim(){
            if(songRecPlayAnim != null) {
                AnimationDrawable anim = (AnimationDrawable) songRecPlayAnim
                        .getDrawable();
                anim.stop();
            }
        }

		/**
		 * Stops the animation before hiding it so that frames do not keep running on a gone view.
		 * firstCollectionView is left as it is, because bindRoomItem hides it on every bind
		 * anyway.
		 */
		public void hideSongRecommend(){
            if(songRecPlayAnim != null) {
                stopPlayAnim();
                songRecPlayAnim.setVisibility(View.GONE);
            }
            if(songRecLayout != null)
                songRecLayout.setVisibility(View.GONE);
			if (newLabelView != null) {
				newLabelView.setVisibility(View.GONE);
			}
            if(songRecBg != null)
                songRecBg.setVisibility(View.GONE);
		}

		/**
		 * Uses one of two modes. When canShowTag is true, a text label is drawn on the first-tag
		 * background, multiplied by the entity's colour. Otherwise a non-empty tagUrl is loaded as
		 * the background image, asynchronously. A null entity, or a tag with neither mode, leaves
		 * the view as bindRoomItem reset it (gone).
		 */
		public void bindFirstTag(FAMusicTagEntity entity) {
			if (entity != null && firstTagView != null) {
				if (entity.canShowTag()) {
					String color = entity.getSafeColor(true);
					firstTagView.setBackgroundResource(com.zaltatro.common.R.drawable.fa_pub_list_label_first);
					firstTagView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					firstTagView.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
					firstTagView.setText(entity.tagName);
					firstTagView.setVisibility(View.VISIBLE);
				} else if (!TextUtils.isEmpty(entity.tagUrl)) {
					final String tagUrl = entity.tagUrl;
					// Recorded before the request starts so that the callback can tell whether
					// this cell still wants this image.
					firstTagUrl = tagUrl;
					com.bumptech.glide.Glide.with(firstTagView.getContext()).load(ImageUrlUtil.normalizeUrl(entity.tagUrl))
							.into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
								@Override
								public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
										com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
									// Drops results whose URL no longer matches, for example when
									// the cell was recycled and cleared (url set to null) or was
									// bound to another tag meanwhile.
									if (resource != null && tagUrl.equals(firstTagUrl)) {
										// The view width is a third of the image's pixel width,
										// converted as dp. An image 180 px wide gives 60, so the
										// view gets dip2px(60) pixels wide, for example 180 px at
										// density 3.
										int width = resource.getIntrinsicWidth() / 3;
										firstTagView.getLayoutParams().width = DisplayUtils.dip2px(KGApplication.getContext(), width);
										firstTagView.setBackgroundDrawable(resource);
										firstTagView.setVisibility(View.VISIBLE);
										firstTagView.setText("");
									}
								}
							});
				}
			}
		}

		/**
		 * Mirrors bindFirstTag for the second tag, using the second-tag background and
		 * getSafeColor(false). It also reassigns the layout params explicitly after widening them
		 * to wrap content.
		 */
		public void bindSecondTag(FAMusicTagEntity entity) {
			if (entity != null && secondTagView != null) {
				if (entity.canShowTag()) {
					String color = entity.getSafeColor(false);
					secondTagView.setBackgroundResource(com.zaltatro.common.R.drawable.fa_pub_list_label_second);
					ViewGroup.LayoutParams params = secondTagView.getLayoutParams();
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					secondTagView.setLayoutParams(params);
					secondTagView.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
					secondTagView.setText(entity.tagName);
					secondTagView.setVisibility(View.VISIBLE);
				} else if (!TextUtils.isEmpty(entity.tagUrl)) {
					final String tagUrl = entity.tagUrl;
					secondTagUrl = tagUrl;
					com.bumptech.glide.Glide.with(secondTagView.getContext()).load(ImageUrlUtil.normalizeUrl(entity.tagUrl))
							.into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
								@Override
								public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
										com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
									if (resource != null && tagUrl.equals(secondTagUrl)) {
										int width = resource.getIntrinsicWidth() / 3;
										secondTagView.getLayoutParams().width = DisplayUtils.dip2px(KGApplication.getContext(), width);
										secondTagView.setBackgroundDrawable(resource);
										secondTagView.setVisibility(View.VISIBLE);
										secondTagView.setText("");
									}
								}
							});
				}
			}
		}
	}

	/**
	 * Stored as the row view's tag. position is the data row index, not the list position, so it
	 * skips the header.
	 */
	class RowViewHolder {
		int position;
		RoomItemViewHolder leftHolder;
		RoomItemViewHolder rightHolder;
	}

	/**
	 * Items of the row most recently rendered by getView. It is overwritten on every room-row
	 * bind.
	 */
	private RoomItem[] currentItems; // 当前显示的items
	private int pendingIndex=0;
	/**
	 * When true, getRoomRowView ignores convertView and inflates a fresh row, so that the
	 * itemLayoutParams built by setForceRebind reach every row.
	 */
	private boolean forceRebind=false;

	/**
	 * Gap sizes as multiples of 1 dp in pixels: small 1, medium 2, large 3, extra-large 7. They
	 * are recomputed by both layout-param builders.
	 */
	private int gapLarge;
	private int gapMedium;
	private int gapSmall;
	private int gapXLarge;

	/**
	 * When set, the row that holds this entry's sequence position gets the one-shot crop callback
	 * for its cover image.
	 */
	private OneShotAdEntity playState;
    private OneShotCropCallback imageFlyListener;

	private RoomActionListener itemClickListener;

    private boolean pkEnabled;

	/**
	 * PK状态数据集合，键：roomId，值：PKStateEntity
	 */
	private final Map<Integer, PKStateEntity> pkStates = new HashMap<Integer, PKStateEntity>();

	private int maxItems = 6;

	/**
	 * Cover URLs admitted by shouldLoadImage that have not finished loading. When it drains,
	 * ListImageTimer reports completion. imageLoadCount counts admissions, which are capped at
	 * four, and is not reset in this class.
	 */
	private final List<String> loadedImageUrls = new ArrayList<String>();
	private int imageLoadCount = 0;

	/**
	 * isAllRoom is kept as showMoreFlag and is passed on to the header view and its exposure
	 * report. Layout params are computed once here from the screen width.
	 */
	public LiveRoomAdapter(AbsFrameworkFragment fragment, LiveHallState state, boolean isAllRoom) {
		this.fragment = fragment;
		dataSource = state;
        if (state instanceof OfficialRecommendSource) {
            officialDataSource = (OfficialRecommendSource) state;
        }
        showMoreFlag = isAllRoom;
		initLayoutParams();
	}

	/**
	 * Returns the adapter's own map rather than a copy, so changes made by the caller are seen at
	 * the next bind.
	 */
	public Map<Integer, PKStateEntity> getPkStates() {
		return pkStates;
	}

	/**
	 * The lookup key must be the room id, because updatePkStates stores entities by roomId. The
	 * result is true when that room is in PK, except when both pkEnabled and
	 * HostConfig.isPkIconWhenFilterOff() are true, which forces false.
	 */
	public boolean isPkRoom(int arrayIndex) {
		PKStateEntity t = pkStates.get(arrayIndex);
        boolean canPlayUrl = t != null && t.isPK();
        boolean fitCondition = pkEnabled && HostConfig.isPkIconWhenFilterOff();
		return canPlayUrl && !fitCondition;
	}

    //能否播放pk url
    public boolean hasPlayUrl(int position){
        // True only when a PK entity exists with a non-empty play uuid, and RoomListState does not
        // already contain the room.
        PKStateEntity t = pkStates.get(position);
        return t != null && !TextUtils.isEmpty(t.getPlayuuid()) && !RoomListState.containsRoom(position);
    }

	public boolean isRedRoom(int arrayIndex) {
		PKStateEntity t = pkStates.get(arrayIndex);
		return t != null && t.isRed();
	}

	/**
	 * Replaces the whole map. A null or empty list leaves the map cleared without calling
	 * notifyDataSetChanged, so the cleared state only shows at the next redraw. With duplicate
	 * room ids, the later entry wins.
	 */
	public void updatePkStates(List<PKStateEntity> list) {
		clearPkStates();
		if (list == null || list.isEmpty()) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			PKStateEntity pk = list.get(i);
			pkStates.put(pk.roomId, pk);
		}
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the list. Callers that need an immediate redraw must call
	 * notifyDataSetChanged themselves.
	 */
	public void clearPkStates() {
		pkStates.clear();
	}

	public void setPkEnabled(boolean pkEnabled) {
		this.pkEnabled = pkEnabled;
	}

	/**
	 * The row count is taken directly from the state's current page value. collectRoomsInRange
	 * bounds its positions by the same value.
	 */
	@Override
	public int getCount() {
		return dataSource.getCurrentPage();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    /**
     * -1 means there is no header row. refreshHeaderPosition sets it to the number of official
     * rooms.
     */
    private int headerPosition = -1;


    /**
     * Places the header right after the official rooms and redraws. With three official rooms the
     * header sits at list position 3, and positions 4 and later map to data rows 3 and later.
     * Requires officialDataSource to be non-null.
     */
    public void refreshHeaderPosition() {
        headerPosition = officialDataSource.getOfficialCount();
        notifyDataSetChanged();
    }

    /**
     * Only asks an existing header to report exposure, like onRecommendVisible. The header
     * instance stays cached.
     */
    @Deprecated
    public void releaseHeaderView() {
        if (headerView != null) {
            headerView.reportExposure();
        }
    }

	public void setItemActionListener(RoomActionListener listener) {
		itemClickListener = listener;
	}

	/**
	 * getItemViewType returns 1, 2 or 3. A count of 4 keeps each value below the count, which
	 * ListView requires for recycling.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * The header position returns 3. Otherwise the data row decides: exactly two items with a
	 * non-null first item that isBussinessKong makes a banner (2), and anything else is a room row
	 * (1). With the header at 3, position 5 reads data row 4.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position == headerPosition){
            return 3;
        }
		int trueP = toDataPosition(position);
		RoomItem[] items = dataSource.getRoomsAt(trueP);
        return items != null && items.length == 2 && items[0] != null && items[0].isBussinessKong() ? 2 : 1;
    }

	/**
	 * Set the first time a cover crop is scheduled and not cleared in this class, so the crop
	 * callback is posted at most once per adapter.
	 */
	private boolean imageAnimPlayed=false;

    /**
     * Reports list exposure of the official recommendations at the given position. It returns
     * silently when there is no official source or its list is empty.
     */
    public void showRecommendDialog(int position) {
        if (officialDataSource == null) {
            return;
        }
        LiveHallOfficialRecommendListEntity list = officialDataSource.getOfficialList();
        if (list == null || CollectionUtils.isEmpty(list.list)) {
            return;
        }
        LiveHallRecommendView.reportListExpo(fragment.getActivity(), showMoreFlag, position, list);
    }

	/**
	 * Dispatches on the row kind. Only room rows update currentItems. An unknown kind returns
	 * convertView unchanged.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View ret = convertView;
		int type = getItemViewType(position);
		switch (type) {
            case 2:
                ret = getBannerView(convertView, parent);
                break;
            case 1:
                int trueP = toDataPosition(position);
                currentItems = dataSource.getRoomsAt(trueP);
                ret = getRoomRowView(trueP, convertView, parent, currentItems);
                break;
            case 3:
                ret = createHeaderView();
                break;
            default:
                break;
		}
		return ret;
	}

	/**
	 * The padding (6 dp top, 15 dp bottom) and the click listener are set again on every bind,
	 * because a recycled view is reused as it is. A failure in click tracking is swallowed so the
	 * click still reaches the listener.
	 */
	private View getBannerView(View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aks, null);
		} else {
			view = convertView;
		}
        view.setPadding(0, DisplayUtils.dp2px(6), 0, DisplayUtils.dp2px(15));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (itemClickListener != null) {
                    itemClickListener.onBannerClick();
                }
            }
        });
		return view;
	}

    private boolean showMoreFlag;

	/**
	 * position here is the data row index. Rows are inflated when there is no convertView or when
	 * forceRebind is set, and are otherwise taken back through the RowViewHolder tag. Rows of two,
	 * one or zero items are handled separately; a one-item row and a two-item row with one null
	 * item both show a single left cell.
	 */
	private View getRoomRowView(int position, View convertView, ViewGroup parent, RoomItem[] items) {
		View root = null;
		RowViewHolder holder = null;
		if (convertView == null || forceRebind) {
			root = LayoutInflater.from(parent.getContext()).inflate(R.layout.akr, null);
			holder = new RowViewHolder();
			holder.leftHolder = new RoomItemViewHolder(root.findViewById(R.id.b_l));
			holder.rightHolder = new RoomItemViewHolder(root.findViewById(R.id.b_m));
			// Both covers share the same params object, so every cell cover gets the size computed
			// in initLayoutParams or setForceRebind.
			holder.leftHolder.coverLayout.setLayoutParams(itemLayoutParams);
			holder.rightHolder.coverLayout.setLayoutParams(itemLayoutParams);

			// Each cell gets its own RoomClickListener. The listener reads the room, the track
			// info and the cell index from tags that are set on every bind.
			holder.leftHolder.itemView.setOnClickListener(new RoomClickListener());
			holder.rightHolder.itemView.setOnClickListener(new RoomClickListener());

			root.setTag(holder);
		} else {
			root = convertView;
			holder = (RowViewHolder) root.getTag();
		}

		// The first row gets 5 dp of top padding. Other rows are reset to zero because a recycled
		// row might have been the first one before.
		if(position == 0){
			root.setPadding(0, DisplayUtils.dp2px(5), 0, 0);
		} else {
            root.setPadding(0, 0, 0, 0);
        }

		holder.position = position;
		// Cell indexes count across the two columns: data row 3 tags its left cell 6 and its right
		// cell 7. RoomClickListener passes this index on as the click position.
		holder.leftHolder.itemView.setTag(R.layout.akr, position * 2);
		holder.rightHolder.itemView.setTag(R.layout.akr, position * 2 + 1);


		if (items.length == 2) {
			RoomItem item = items[0];
			RoomItem item2 = items[1];
			// Hides both cells and returns early, so the row's room-id tag keeps whatever value it
			// had before.
			if (item == null && item2 == null) {
				holder.rightHolder.itemView.setVisibility(View.INVISIBLE);
				holder.leftHolder.itemView.setVisibility(View.INVISIBLE);
				return root;
			}
			// A lone item is always moved into the left cell, whichever side it came from, and the
			// right cell is hidden.
			if (item == null || item2 == null) {
				if (item == null) {
					item = item2;
				}
				dataSource.getGuideController().onRoomsBound(new RoomItem[]{item});
				bindRoomItem(holder.leftHolder, item, null);
				holder.rightHolder.itemView.setVisibility(View.INVISIBLE);
				holder.leftHolder.itemView.setVisibility(View.VISIBLE);
                // The row is tagged with the id of the room shown on its left.
                root.setTag(R.id.fx_root_item_tag, item.roomId);
			} else {
				holder.rightHolder.itemView.setVisibility(View.VISIBLE);
				holder.leftHolder.itemView.setVisibility(View.VISIBLE);

				dataSource.getGuideController().onRoomsBound(item, item2);
				bindRoomItem(holder.leftHolder, item, item2);
				bindRoomItem(holder.rightHolder, item2, item);
				root.setTag(R.id.fx_root_item_tag, item.roomId);
			}
        } else if (items.length == 1) {
            RoomItem item = items[0];
            if (item == null) {
                holder.rightHolder.itemView.setVisibility(View.INVISIBLE);
                holder.leftHolder.itemView.setVisibility(View.INVISIBLE);
                return root;
            }
            dataSource.getGuideController().onRoomsBound(new RoomItem[]{item});
            bindRoomItem(holder.leftHolder, item, null);
            holder.rightHolder.itemView.setVisibility(View.INVISIBLE);
            holder.leftHolder.itemView.setVisibility(View.VISIBLE);
            root.setTag(R.id.fx_root_item_tag, item.roomId);
        } else if (items.length == 0) {
            holder.rightHolder.itemView.setVisibility(View.INVISIBLE);
            holder.leftHolder.itemView.setVisibility(View.INVISIBLE);
            return root;
        }

		// sequence counts cells from 1 across the list, two per row. Sequence 5 gives row
		// (5+1)/2-1 = 2 and, being odd, the left cover; sequence 6 also gives row 2 but the right
		// cover. Sequence 0 gives -1, which is clamped to row 0.
		if (playState != null) {
			int pos = (playState.sequence + 1) / 2 - 1;
			pos = Math.max(0, pos);
			if (pos == position) {
				// 执行动画
				ImageView flyingImage = playState.sequence % 2 == 1 ? holder.leftHolder.coverImage
						: holder.rightHolder.coverImage;
				if (!imageAnimPlayed) {
					imageAnimPlayed = true;
					final ImageView finalFlyingImage = flyingImage;
					// Posted so that the rect is measured after the view has been laid out.
					// Measured earlier, the rect could still be empty.
					flyingImage.post(new Runnable() {
						@Override
						public void run() {
							Rect rect = OneShotUtils.getViewRect(finalFlyingImage);
							if(imageFlyListener != null)
								imageFlyListener.adjustCropRect(finalFlyingImage, rect);
						}
					});
				}
			}
		}

		return root;
	}

    /**
     * Creates the header once and rebinds it to the current official list on every call, returning
     * the same View each time. Requires officialDataSource to be non-null.
     */
    private View createHeaderView() {
        if (headerView == null) {
            headerView = new LiveHallRecommendView(fragment.getActivity(), showMoreFlag);
		}
        headerView.bindData(officialDataSource.getOfficialList());
        return headerView.getView();
	}

	/**
	 * Positions at or after the header move back by one. With the header at 2, position 2 would
	 * give 1, but getItemViewType catches it first; position 3 gives 1 and position 1 stays 1.
	 */
	private int toDataPosition(int position) {
		int ret = position;
        if (headerPosition >= 0 && headerPosition <= position) {
			ret = position - 1;
		}
		return ret;
	}

    /** The list came to rest near the official recommend header: the header reports what it shows. */
    public void onRecommendVisible() {
        if (headerView != null) {
            headerView.reportExposure();
        }
    }

	/**
	 * True once a header row has been rendered at least once.
	 */
	public boolean hasHeaderView() {
		return headerView != null;
	}

	/**
	 * A null state counts as empty.
	 */
	public boolean isDataEmpty() {
		if (dataSource != null) {
			return CollectionUtils.isEmpty(dataSource.getRooms());
		}
		return true;
	}

	/**
	 * Flattens the state's room list into ids in list order, skipping null rooms and ids of zero
	 * or less. Duplicate ids are kept.
	 */
	public List<Integer> getRoomIds() {
		List<Integer> idList = new ArrayList<Integer>();
		List<RoomItem> rooms = dataSource.getRooms();
		for (int i = 0; i < rooms.size(); i++) {
			RoomItem item = rooms.get(i);
			if (item == null || item.roomId <= 0) {
				continue;
			}
			idList.add(item.roomId);
		}
		return idList;
	}

	public HashMap<RoomItem, Integer> getRoomsInRange(int start, int end) {
		return collectRoomsInRange(start, end, null);
	}

	/**
	 * start and end are inclusive list positions. Positions outside [0, current page) and non-room
	 * rows are skipped. Each room found maps to its index in getRoomIds; when an id appears twice,
	 * indexOf picks the first occurrence. posMap, when given, records that index mapped to the
	 * list position, so two rooms in one row both map to the same position.
	 */
	public HashMap<RoomItem, Integer> collectRoomsInRange(int start, int end, SparseIntArray posMap) {
		HashMap<RoomItem, Integer> range = new HashMap<RoomItem, Integer>();
		List<Integer> roomIds = getRoomIds();
		if (roomIds == null || roomIds.isEmpty()) {
			return range;
		}
		for (int i = start; i <= end; i++) {
			if (i < 0 || i >= dataSource.getCurrentPage()) {
				continue;
			}
			if (getItemViewType(i) != 1) {
				continue;
			}
			int trueP = toDataPosition(i);
			RoomItem[] items = dataSource.getRoomsAt(trueP);
			if (items != null && items.length >= 1) {
				RoomItem item = items[0];
				int arrayIndex = roomIds.indexOf(item.roomId);
				if (arrayIndex >= 0) {
					range.put(item, arrayIndex);

					if (posMap != null) {
						posMap.put(arrayIndex, i);
					}
				}
			}

			if (items != null && items.length >= 2) {
				RoomItem item = items[1];
				int arrayIndex = roomIds.indexOf(item.roomId);
				if (arrayIndex >= 0) {
					range.put(item, arrayIndex);

					if (posMap != null) {
						posMap.put(arrayIndex, i);
					}
				}
			}
		}
		return range;
	}

	/**
	 * Colour and bold cover the whole text. The bold span is inclusive at its start, so text
	 * inserted at the front is also bold.
	 */
	private SpannableStringBuilder buildStyledText(String text, int color) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

		ssb.setSpan(colorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(boldSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return ssb;
	}

	/**
	 * Because cells are recycled, every optional overlay is hidden and the tag URLs are cleared
	 * before one binder is chosen, in this order: guide download, song square, collection,
	 * recommend song, normal room. PK and label icons are applied afterwards for all kinds. item
	 * must be non-null, since its roomId and business are read unconditionally.
	 */
	private void bindRoomItem(RoomItemViewHolder holder, RoomItem item , RoomItem otherItem) {
		holder.itemView.setTag(item);

		if (item != null) {
			PreloadManager.getInstance().getPlayerControl().getLayoutIndex(item.roomId);
		}

		// In debug builds each cell shows its room id.
		if (DebugLog.isDebug()) {
			holder.roomIdView.setVisibility(View.VISIBLE);
			holder.roomIdView.setText(item.roomId + "");
		}else
			holder.roomIdView.setVisibility(View.GONE);

		// The track info is stored on the cell and read back by RoomClickListener. Only the icon
		// type is filled in, mapped from the room's business type.
		ItemTrackInfo info = new ItemTrackInfo("","");
		info.setIconType(mapTypeToIcon(item.business));
		holder.itemView.setTag(R.id.fx_room_track_info, info);

		holder.offlineView.setVisibility(View.GONE);

		holder.guardTagView.setVisibility(View.GONE);
		holder.rankIconView.setVisibility(View.GONE);
		holder.tagNameView.setVisibility(View.GONE);
		holder.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
		holder.subtitleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
		holder.subtitleView.setTextSize(13);

		holder.songSquareLayout.setVisibility(View.GONE);
		holder.firstCollectionView.setVisibility(View.GONE);
		holder.subtitleView.setVisibility(View.GONE);

        holder.songStatusHolder.setVisible(View.GONE);

		holder.starLogoView1.setVisibility(View.GONE);
		holder.starLogoView2.setVisibility(View.GONE);
		holder.starLogoView3.setVisibility(View.GONE);

		holder.firstTagView.setVisibility(View.GONE);
		holder.secondTagView.setVisibility(View.GONE);
		// Clearing these makes any tag image still loading for the cell's previous room drop its
		// result.
		holder.firstTagUrl = null;
		holder.secondTagUrl = null;

		holder.newLabelView.setVisibility(View.GONE);

		holder.collectionImageView.setVisibility(View.GONE);
		holder.innerTextView.setVisibility(View.GONE);
		holder.tagsIconView.setVisibility(View.GONE);

        holder.hideSongRecommend();

		holder.activityIconView.setVisibility(View.GONE);
		// The song-square area collapses to zero height. bindSongSquare alone restores it to 95
		// dp.
		holder.songSquareCover.getLayoutParams().height = 0;

		if (item.isGuideDownloadRoom()) {
			bindGuideDownload(holder, item);
		} else if (item.isSongSquare()) {
            bindSongSquare(holder, item, otherItem);
        } else if (item.isCollCollocation() || item.isPkCollCollocation()) {
            bindCollectionRoom(holder, item, otherItem);
        } else {
			if (item.isRecommendSong()) {
				holder.bindSongRecommend(item.musicName,item.albumImg,item.singNum,item.starNickName,item.extraDescription);
                if (holder.itemView.getTag(R.layout.akr) != null && holder.itemView.getTag(R.layout.akr) instanceof Integer) {
                    int tagPosition = (Integer) holder.itemView
                            .getTag(R.layout.akr);
                }
			} else {
				bindNormalRoom(holder, item, otherItem);
			}
		}
        // 根據pk状态,以及是否是发红包的配置,来显示或隐藏角标
        PKStateEntity t = pkStates.get(item.getRoomId());
        if(t != null){
            PkStateHelper.updatePkIcon(t, holder.redPacketIcon, item.hasCmdPacket == 1 || (t != null && t.isLottery()));
        }else{
            PkStateHelper.updatePkIcon(t, holder.redPacketIcon, item.hasCmdPacket == 1);
        }
		LabelBinder.bindLabels(holder.redPacketIcon,holder.tagsIconView,item.tags);
	}

	/**
	 * Shows the song-square overlay with the income tag. The title comes from msg, and a styled
	 * subtitle is built with reward icons and the reward amount. The cover is loaded only when
	 * nickName is non-empty; otherwise the subtitle is hidden and the placeholder cover is shown.
	 */
	private void bindSongSquare(final RoomItemViewHolder holder, final RoomItem item, final RoomItem otherItem) {
		holder.offlineView.setVisibility(View.GONE);
		holder.rankIconView.setVisibility(View.INVISIBLE);
		holder.tagNameView.setVisibility(View.GONE);

		holder.songSquareLayout.setVisibility(View.VISIBLE);
        holder.showIncomeTag.setVisibility(View.VISIBLE);
        holder.subtitleView.setVisibility(View.GONE);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// Resolves to item.msg when it is non-empty, and to "" otherwise, including when msg is
		// null.
		String title = TextUtils.isEmpty(TextUtils.isEmpty(item.msg) ? "" : item.msg) ? ""
				: item.msg;
    		holder.titleView.setText(title);
		holder.songSquareCover.getLayoutParams().height = DisplayUtil.dip2px(holder.songSquareCover.getContext(), 95.0f);
		if (!TextUtils.isEmpty(item.nickName)) { 
			holder.songSquareSubtitleView.setVisibility(View.VISIBLE);
			holder.songSquareSubtitleView.setText(item.getSubCoverTxt());
    		SpannableStringBuilder builder = new SpannableStringBuilder(" ");
    		// The single space carries an image span, so the icon replaces that character when
    		// drawn.
    		builder.setSpan(new RoomRewardSpan(holder.titleView.getContext(), R.drawable.drx), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		builder.append(" ");
    		builder.append(item.nickName);
    		RoomRewardSpan imgSpan = new RoomRewardSpan(
    				holder.titleView.getContext(), R.drawable.bxt);
    		builder.append("");
    		builder.setSpan(imgSpan, builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		String tagColor = "";
    		builder.append(
    				buildStyledText("" + item.getRewardAmount(), Color.parseColor(tagColor)));
    		// Reward type 2 skips the song name; every other type appends it.
    		if(item.rewardType == 2) {
    			builder.append("");
			} else {
				String songName2 = "";
    			builder.append("");
    			builder.append("" + item.getSongName() + songName2 + "");
			}
    		holder.songSquareSubtitleView.setText(builder, TextView.BufferType.SPANNABLE);
			holder.songSquareSubtitleView.setMaxLines(2);
			holder.subtitleView.setTypeface(null);
			String coverPath = item.getImgPath();
			if (!coverPath.contains("http")) {
				coverPath = "" + coverPath;
			}
			CoverImageLoader.loadWithPlaceholder(holder.itemView.getContext(),
					fixCoverUrl(coverPath), R.drawable.bxs, holder.coverImage);
		} else {
			holder.songSquareSubtitleView.setVisibility(View.GONE);
            holder.coverImage.setImageResource(R.drawable.bxs);
		}
	}

	/**
	 * Shows the collection frame with up to three avatars, a collection image and its inner text,
	 * and loads the room cover.
	 */
	private void bindCollectionRoom(final RoomItemViewHolder holder, RoomItem item, RoomItem otherItem) {
		String title = item.getMainText();
		holder.firstCollectionView.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(title))
			title = "";
		if (holder.titleView != null) {
			holder.titleView.setText(title);
			holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		holder.subtitleView.setVisibility(View.GONE);
		if (item.starLogoList != null && !item.starLogoList.isEmpty()) {
			// At most three avatars are shown. A list of five loads indexes 2, 1 and 0, and a list
			// of two loads indexes 1 and 0.
			int size = item.starLogoList.size() > 3 ? 3 : item.starLogoList.size();
			// 依次向下穿透，显示前 size 个头像
			switch (size) {
				case 3:
					holder.starLogoView3.setVisibility(View.VISIBLE);
					com.bumptech.glide.Glide.with(holder.itemView.getContext())
							.load(CloudImageHelper.replaceAvatarSize(item.starLogoList.get(2),""))
							.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] { new RoundedCornersTransformation(holder.itemView.getContext(), 50, 0) })
							.placeholder(com.zaltatro.common.R.drawable.fx_icon_user_image_default_blue)
							.into(holder.starLogoView3);
				case 2:
					holder.starLogoView2.setVisibility(View.VISIBLE);
					com.bumptech.glide.Glide.with(holder.itemView.getContext())
							.load(CloudImageHelper.replaceAvatarSize(item.starLogoList.get(1),""))
							.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] { new RoundedCornersTransformation(holder.itemView.getContext(), 50, 0) })
							.placeholder(com.zaltatro.common.R.drawable.fx_icon_user_image_default_blue)
							.into(holder.starLogoView2);
				case 1:
					holder.starLogoView1.setVisibility(View.VISIBLE);
					com.bumptech.glide.Glide.with(holder.itemView.getContext())
							.load(CloudImageHelper.replaceAvatarSize(item.starLogoList.get(0),""))
							.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] { new RoundedCornersTransformation(holder.itemView.getContext(), 50, 0) })
							.placeholder(com.zaltatro.common.R.drawable.fx_icon_user_image_default_blue)
							.into(holder.starLogoView1);
			}
		} else {
			holder.starLogoView1.setVisibility(View.GONE);
			holder.starLogoView2.setVisibility(View.GONE);
			holder.starLogoView3.setVisibility(View.GONE);
		}
		holder.collectionImageView.setVisibility(View.VISIBLE);
		holder.innerTextView.setVisibility(View.VISIBLE);
		com.bumptech.glide.Glide.with(holder.itemView.getContext())
				.load(item.collectionImg)
				.placeholder(R.drawable.ds7)
				.into(holder.collectionImageView);
		holder.innerTextView.setText(item.innerText);
		CoverImageLoader.load(holder.itemView.getContext(), fixCoverUrl(item.imagePath), holder.coverImage);
	}

	/**
	 * Only the title and cover are set from the guided-download entity, which must be non-null for
	 * a guide-download room.
	 */
	private void bindGuideDownload(final RoomItemViewHolder holder, RoomItem item) {
		holder.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
		holder.titleView.setText(item.getGuidedDownloadEntity().getMainText());
		holder.titleView.setCompoundDrawables(null, null, null, null);
		holder.subtitleView.setVisibility(View.GONE);//隐藏第二个浮层
		CoverImageLoader.load(holder.itemView.getContext(), item.getGuidedDownloadEntity().getCoverUrl(), holder.coverImage);
	}

	/**
	 * Binds an ordinary room: the cover with load timing, the title or new-label text, the singer
	 * level icon, the offline or live status, and then either music tags or one badge from a
	 * priority chain.
	 */
	private void bindNormalRoom(final RoomItemViewHolder holder, RoomItem item, RoomItem otherItem) {
		holder.offlineView.setVisibility(View.GONE);
		holder.guardTagView.setVisibility(View.GONE);
		holder.rankIconView.setVisibility(View.GONE);
		holder.tagNameView.setVisibility(View.GONE);
		holder.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));

		holder.songSquareLayout.setVisibility(View.GONE);

		holder.firstTagView.setVisibility(View.GONE);
		holder.secondTagView.setVisibility(View.GONE);
		holder.activityIconView.setVisibility(View.GONE);

		//隐藏歌舞直播冲榜标签
        holder.showIncomeTag.setVisibility(View.GONE);

        // Uses the Akrobat typeface for the subtitle when it is available and leaves the current
        // one otherwise.
        Typeface font = AkrobatFont.getInstance().getTypeface();
		if (font != null)
			holder.subtitleView.setTypeface(font);
		final String coverPath = getRoomCoverUrl(item);

		holder.itemView.setTag(item);
		// This cell last loaded a tracked cover. If it is now bound to a different URL before that
		// load finished, the timing is reported as partial and tracking stops.
		if (holder.itemView.getTag(com.zaltatro.common.R.id.fx_live_list_image) instanceof String) {
			String key = (String) holder.itemView.getTag(com.zaltatro.common.R.id.fx_live_list_image);
			if (loadedImageUrls.contains(key) && !TextUtils.equals(coverPath, key)) {
				ListImageTimer.instance.reportPartial();
				loadedImageUrls.clear();
			}
		}
		// Only covers admitted by shouldLoadImage get a timing callback. All others load plainly.
		if (shouldLoadImage(coverPath)) {
			holder.itemView.setTag(com.zaltatro.common.R.id.fx_live_list_image, coverPath);
			CoverImageLoader.loadWithCallback(holder.itemView.getContext(),
					coverPath, holder.coverImage, new DrawableTarget() {
						@Override
						public void onResult(Object result) {
							onLoaded((Drawable) result);
						}

						@Override
						public void onError(boolean isOriginError) {
							ListImageTimer.instance.reportTimeout();
							loadedImageUrls.clear();
						}

						// Each finished tracked cover leaves the pending set. When the fourth of
						// four tracked covers finishes, the set is empty and completion is
						// reported.
						public void onLoaded(Drawable drawable) {
                            loadedImageUrls.remove(coverPath);
                            if (loadedImageUrls.isEmpty()) {
                                ListImageTimer.instance.reportComplete();
                            }
                        }
					});

		} else {
			CoverImageLoader.load(holder.itemView.getContext(),
					coverPath, holder.coverImage);
		}

		// Hour-rank rooms always show the nickname. Other rooms show the title when it is
		// non-empty and fall back to the nickname. A null result becomes "".
		String title = item.isHourRank() ? item.nickName : (TextUtils.isEmpty(item.getTitle()) ? item.nickName
				: item.getTitle());
		if (TextUtils.isEmpty(title)) {
			title = "";
		}

        // In new-label mode the room title goes to the secondary-coloured new-label view, and
        // titleView later shows the label from getLabel instead.
        TextView textView = item.canShowNewLabelString() ? holder.newLabelView : holder.titleView;
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title) && item.isOfficialSinger == 1) {
                SingerExtEntity singerExt = item.singerExt;
                // -2 means no icon, -1 selects the generic singer drawable, and any other value is
                // used as a drawable resource id.
                int level = -2;
                if (singerExt != null && singerExt.isSinger()) {
                    level = LevelUtil.getLevelIcon(item.isOfficialSinger == 1, singerExt.getLevel());
                }
                if (level == -2) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            level == -1 ? com.zaltatro.common.R.drawable.fa_pub_list_label_singer_new : level, 0);
                    textView.setCompoundDrawablePadding(8);
                }
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            textView.setTextColor(
                    SkinManager2.getInstance().getColor(item.canShowNewLabelString() ? SkinColorType.SECONDARY_TEXT : SkinColorType.PRIMARY_TEXT));
            textView.setText(title);
        }

        if (item.canShowNewLabelString()) {
            title = item.getLabel();
            holder.titleView.setText(title);
            holder.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.newLabelView.setVisibility(View.GONE);
        }

        // Offline rooms that are not hour-rank rooms show the offline overlay instead of the live
        // status and PK tag.
        if (item.isOffLine() && !item.isHourRank()) {
			holder.offlineView.setVisibility(View.VISIBLE);
			holder.songStatusHolder.setVisible(View.GONE);
			holder.tagsIconView.setVisibility(View.GONE);
		} else {
            LivingSongStatusBinder.bindLivingStatus(item, holder.songStatusHolder);
            // The PK tag shows only for a room in PK that has no play URL, looked up by room id in
            // pkStates.
            boolean isPKing = this.isPkRoom(item.roomId) && !hasPlayUrl(item.roomId);

			holder.tagsIconView.setVisibility(isPKing ? View.VISIBLE : View.GONE);
		}

		// Requires item.tags to be non-empty when canShowNewLabel is true, because the first
		// element is read without a size check.
		if (item.canShowNewLabel()) {
			List<FAMusicTagEntity> tags = item.tags;
			holder.bindFirstTag(tags.get(0));
			if (tags.size() > 1)
				holder.bindSecondTag(tags.get(1));

		} else {
			// Without music tags, at most one badge is shown, chosen in order: activity icon,
			// guard tag, followed room for a logged-in user, source 1 with the invisible-attention
			// switch on, hour rank, then a named tag group.
			String activityIcon = item.activityPic;

			if (!TextUtils.isEmpty(activityIcon)) {
				holder.activityIconView.setVisibility(View.VISIBLE);
				if (!activityIcon.contains("http://")) {
					activityIcon = "" + activityIcon;
				}

				com.bumptech.glide.Glide.with(holder.itemView.getContext())
						.load(activityIcon)
						.into(holder.activityIconView);
			} else {
				holder.activityIconView.setVisibility(View.GONE);
				if (GuardTagUtil.applyGuardTag(item.guard, item.littleGuard, holder.guardTagView,0)) {
					holder.guardTagView.setVisibility(View.VISIBLE);
				} else if (item.isFollow() && GlobalUser.getKugouUserId() > 0L) {
					GuardTagUtil.setTagGravity(holder.guardTagView, -1);
					holder.guardTagView.setVisibility(View.VISIBLE);
					holder.guardTagView.setText("");
					holder.guardTagView.setBackgroundResource(R.drawable.ru);
				} else if (item.source == 1 && HostConfig.isInvisibleAttentionLabelEnabled()) {
					GuardTagUtil.setTagGravity(holder.guardTagView, -1);
					holder.guardTagView.setBackgroundResource(R.drawable.ru);
					holder.guardTagView.setVisibility(View.VISIBLE);
					holder.guardTagView.setText("");
				}else if (item.isHourRank()) {
					holder.rankIconView.setVisibility(View.VISIBLE);
					holder.rankIconView.setImageResource(R.drawable.drr);
				} else if (!TextUtils.isEmpty(item.tagsName)) {
					String tagName = item.tagsName;
					holder.tagNameView.setVisibility(View.VISIBLE);
					holder.tagNameView.setText(tagName);
					// -1 is the colour int 0xFFFFFFFF, opaque white.
					holder.tagNameView.setTextColor(-1);
					// Only groups 0 to 3 set a background. Any other group keeps whatever
					// background the view already had.
					switch (item.tagsGroup) {
						case 0:
							holder.tagNameView.setBackgroundResource(R.drawable.bx7);
							break;
						case 1:
							holder.tagNameView.setBackgroundResource(R.drawable.bx2);
							break;
						case 2:
							holder.tagNameView.setBackgroundResource(R.drawable.bx6);
							break;
						case 3:
							holder.tagNameView.setBackgroundResource(R.drawable.bx5);
							break;
					}
				}
			}
		}


	}

	/**
	 * The first four calls admit their URL into the pending set, and the first call also marks the
	 * timer start. The method returns whether the URL is pending. Since imageLoadCount is not
	 * reset, a URL met after four admissions returns true only if it is still pending from the
	 * first four.
	 */
	private boolean shouldLoadImage(String url) {
		if (imageLoadCount < 4) {
			if (imageLoadCount == 0) {
                ListImageTimer.instance.mark("start_img");
            }
			imageLoadCount++;
			loadedImageUrls.add(url);
		}

		return loadedImageUrls.contains(url);
	}

	/**
	 * 获取直播间封面路径
	 */
	private String getRoomCoverUrl(RoomItem item) {
		String coverPath = "";
		if (item.isFollow() && !TextUtils.isEmpty(item.userLogo)) {
			coverPath = item.userLogo;
		}

		if (!TextUtils.isEmpty(item.getImgPath())) {
			coverPath = item.getImgPath();
		}

		if (!TextUtils.isEmpty(coverPath) && !coverPath.contains("http")) {
			coverPath = "" + coverPath;
		}

		coverPath = fixCoverUrl(coverPath);
		return coverPath;
	}

	/**
	 * Rewrites the size segment by URL kind: room covers, user logos, and mobile covers. A mobile
	 * cover is rewritten as a room cover when the host switch is on. Null, empty and other URLs
	 * are returned unchanged.
	 */
	private String fixCoverUrl(String url) {

		if (!TextUtils.isEmpty(url)) {
			if (url.contains("/v2/fxroomcover/")) {
				url = CloudImageHelper.replaceRoomCoverSize(url, "");
			} else if (CloudImageHelper.isUserLogoUrl(url)) {
				url = CloudImageHelper.replaceAvatarSize(url, "");
			} else if (url.contains("/v2/fxmobilecover/")) {
				if(HostConfig.isFxRoomUrlTranslateEnabled())
					url = CloudImageHelper.replaceRoomCoverSize(url, "");
				else
					url = CloudImageHelper.replaceMobileCoverSize(url, "");
			}
		}
		return url;
	}

	/**
	 * Runs once. Each cell is square, half of the screen width minus 39 dp. A 1080 px screen at
	 * density 3 gives (1080 - 117) / 2 = 481, so each cover is 481 by 481 px.
	 */
	private void initLayoutParams() {
		if (itemLayoutParams == null) {
			int gap = DisplayUtil.dip2px(KGApplication.getContext(), 1.0f);
            int[] screens = DisplayUtils.getScreenSize(KGApplication.getContext());
			int imageWidth = (screens[0] - DisplayUtil.dip2px(KGApplication.getContext(), 39.0f)) / 2;
            int imageHeight = imageWidth * 5 / 8;

			itemLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
			gapLarge = gap * 3;
			gapMedium = gap * 2;
			gapXLarge = gap * 7;
			gapSmall = gap;
		}
	}

	/**
	 * Always rebuilds the params, whatever the flag, with the same width but a height of 8/9 of
	 * it: 481 px wide gives 427 px high. Rows that already exist keep their old params unless the
	 * flag forces them to be inflated again.
	 */
	public void setForceRebind(boolean forceRebind) {
		this.forceRebind = forceRebind;
		int gap = DisplayUtil.dip2px(KGApplication.getContext(), 1.0f);
		int imageWidth = (DisplayUtils.getScreenSize(KGApplication.getContext())[0] - DisplayUtil.dip2px(KGApplication.getContext(), 39.0f)) / 2;
		int imageHeight = imageWidth * 5 / 8;
		int rebindHeight = imageWidth * 8 / 9;
		itemLayoutParams = new LinearLayout.LayoutParams(imageWidth, rebindHeight);
		gapLarge = gap * 3;
		gapMedium = gap * 2;
		gapXLarge = gap * 7;
		gapSmall = gap;
	}

	/**
	 * Tracking errors are swallowed so that handleClick always runs. Guide-download rooms go to
	 * onGuideDownloadClick; other rooms go to onRoomClick with the cell's track info and cell
	 * index.
	 */
	private class RoomClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }

            handleClick(v);
        }

        public void handleClick(View v) {
            if (itemClickListener != null && v.getTag() != null
                    && v.getTag() instanceof RoomItem) {
                if (v.getTag() instanceof RoomItem) {
                    RoomItem item = (RoomItem) v.getTag();
                    if (item.isGuideDownloadRoom()) {
                        itemClickListener.onGuideDownloadClick(item.getGuidedDownloadEntity());
                        return;
                    }
                }
                ItemTrackInfo info = (v.getTag(R.id.fx_room_track_info) instanceof ItemTrackInfo) ? (ItemTrackInfo) v
                        .getTag(R.id.fx_room_track_info) : null;
                // The cell index falls back to 0 when no Integer index tag is present.
                int position = 0;
                if (v.getTag(R.layout.akr) != null && v.getTag(R.layout.akr) instanceof Integer) {
                    position = (Integer) v.getTag(R.layout.akr);
                }
                itemClickListener.onRoomClick((RoomItem) v.getTag(), info, position);
            }
        }
	}

	/**
	 * Maps the business type to an icon code: 1 gives 0, 2 gives 12, 4 and 6 give 15, 5 gives 13,
	 * and 3 or any other value gives 11.
	 */
	private int mapTypeToIcon(int type) {
		int ret = 0;
		switch (type) {
			case 1:
				ret = 0;
				break;
            case 4:
            case 6:
                ret = 15;
                break;
            case 5:
                ret = 13;
                break;
            case 2:
                ret = 12;
                break;
			case 3:
			default:
				ret = 11;
				break;
		}
		return ret;
	}

	/**
	 * index in onRoomClick is the cell index counted two per data row: 2 × row for the left cell
	 * and 2 × row + 1 for the right.
	 */
	public interface RoomActionListener {

		void onRoomClick(RoomItem item, ItemTrackInfo trackInfo, int index);
        void onGuideDownloadClick(GuidedDownload1003Entity item);
        void onBannerClick();

	}
}
