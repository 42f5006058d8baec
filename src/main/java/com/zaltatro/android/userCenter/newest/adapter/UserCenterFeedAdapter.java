/*
 * Backs a RecyclerView with the rows of a user's feed: picture posts, articles, image grids,
 * videos, comments, playlists, shows, albums, karaoke works and dynamics. It can also show a
 * single placeholder row for the empty, error or loading state, and a trailing load-more or end
 * row. The fragment hands in a list of BaseFlowBean. getItemViewType turns a state flag or the
 * bean's viewType into a code, onCreateViewHolder builds a holder class for that code, and
 * onBindViewHolder sends the bean to a bind method for it. Holders attach their clickable views to
 * one shared click listener, which finds the bean through view tags set at bind time. Mutators
 * edit the shared items list and keep it ordered with sortComparator, and several of them assert
 * the main thread.
 */
package com.zaltatro.android.userCenter.newest.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.addplaylist.widget.DynInsertPlaylistView;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentCheckHelper;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.app.common.comment.widget.ExpandableContentClickListener;
import com.zaltatro.android.app.common.comment.widget.SpanTouchMovementMethod;
import com.zaltatro.android.app.common.comment.widget.TouchableSpan;
import com.zaltatro.android.app.player.comment.emoji.EmojiHelper;
import com.zaltatro.android.app.player.comment.views.MediaBoxLayout;
import com.zaltatro.android.app.player.comment.views.StateImageView;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.RoundFrameLayout;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.CommentSupportHolder;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicUploadManager;
import com.zaltatro.android.musiccircle.Utils.DynamicViewHolder;
import com.zaltatro.android.musiccircle.Utils.KtvOpusBinder;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.Utils.MusicPhotoViewHolder;
import com.zaltatro.android.musiccircle.Utils.SongViewHolder;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.MusicPhotoInfo;
import com.zaltatro.android.musiccircle.widget.CircleEntryView;
import com.zaltatro.android.musiccircle.widget.KtvDynamicForwardImageView;
import com.zaltatro.android.musiccloud.ui.MZDynamicKtvForwardView;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.discovery.flow.adapter.actionicons.SkinnedFlowIcons;
import com.zaltatro.android.netmusic.discovery.flow.util.FlowListCodec;
import com.zaltatro.android.netmusic.discovery.flow.widget.text.FlowTextView;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.AlbumBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.ArticleBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.CommentBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.KtvBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.MusicCircleBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.PicTextBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.ShowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.SpecialBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.BaseFlowClickListener;
import com.zaltatro.android.netmusic.discovery.flow.zone.util.VideoCoverSize;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FollowTextView;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.PictureLayout;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.UserCenterBaseFragment;
import com.zaltatro.android.userCenter.newest.UserCenterStatusListFragment;
import com.zaltatro.android.userCenter.newest.event.KtvOpusPlayEvent;
import com.zaltatro.android.userCenter.newest.widget.UserCenterFunctionTextView;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGAuthImageView;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserCenterFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SkinAware {
    /**
     * Given to the picture layout of dynamic rows as its GIF photo interface in bindDynamicHolder.
     */
    private UserCenterBaseFragment.ImagePickListener pageListener;
    /**
     * Text put into the empty-state row when type 104 is bound.
     */
    private String emptyText;
    /**
     * When true, getItemCount adds one trailing row and getItemViewType reports 101 for it.
     */
    private boolean isLoadingMore;
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    /**
     * Corner radius of 6dp converted to pixels once, used to round the media boxes of special, KTV
     * and music rows.
     */
    private final int cornerRadius = DisplayUtils.dip2px(KGApplication.getContext(), 6.0F);
    private Context context;
    /**
     * The adapter's backing list. setItems stores the caller's list itself, so outside edits to
     * that list change what the adapter shows, and the adapter must be notified afterwards.
     */
    private List<BaseFlowBean> items = new ArrayList<>();
    /**
     * showEmpty, showError and showLoading each collapse the adapter to a single placeholder row;
     * the first one set, in that order, wins in getItemViewType.
     */
    private boolean showEmpty = false;
    private boolean showError = false;
    private boolean showLoading = false;
    /**
     * When true, and no load-more row is showing, the last position becomes the end row of type
     * 106.
     */
    private boolean showEnd = false;
    /**
     * Source of the skinned drawables for counts, likes, gifts and replies. It is rebuilt through
     * updateSkin and refreshIconSkin.
     */
    public SkinnedFlowIcons iconHelper;
    /**
     * Shared listener for nearly every clickable view. Holder constructors read it when they are
     * created, so setClickListener must be called before the first holder exists. Many bind paths
     * also cast it to BaseFlowClickListener.
     */
    private View.OnClickListener clickListener;
    /**
     * Receives clicks on the error row's content view, for example to retry loading.
     */
    private View.OnClickListener externalClickListener;
    protected int flowWidth;
    /**
     * Colour filter built from the BASIC_WIDGET skin colour by updateSkin, used to tint the upload
     * status icon and the footer icons.
     */
    protected ColorFilter colorFilter;
    /**
     * 14dp drawables used as the footer icons while a local item is uploading. updateSkin tints
     * them.
     */
    protected Drawable likedIcon;
    protected Drawable unlikedIcon;
    /**
     * Snapshot of the playback state taken by refreshPlaybackState. bindMusicPlaying compares rows
     * against it, while bindCommentHolder queries the playback service directly.
     */
    private boolean playing;
    private String playingHash;
    /**
     * Video cover size: screen width minus 73dp, with a 16:9 height derived from it in the
     * constructor.
     */
    private int cardWidth;
    private int cardHeight;
    /**
     * Chooses the layouts of the error, empty and loading rows, and turns on the upload footer of
     * types 6 and 7. It is read when holders are created and bound.
     */
    private boolean ktvMode;
    private CommentAdCallback pendantManager;
    /**
     * Exposure records passed to each playlist card's reportExposure so it can track what has been
     * reported. resetExposure empties the sets and the map.
     */
    private HashMap<String, HashSet<String>> exposureRecords = new HashMap<>();
    /**
     * Created lazily by initSongLoader the first time a playlist card binds, and released by
     * release.
     */
    private RadioSongLoader songLoader;
    /**
     * Glide request manager tied to the fragment's lifecycle, used for most image loads in this
     * adapter.
     */
    com.bumptech.glide.RequestManager imageLoader;
    // An item placed against a local one goes after it; otherwise newest first
    private Comparator<BaseFlowBean> sortComparator = new Comparator<BaseFlowBean>() {
        @Override
        public int compare(BaseFlowBean o1, BaseFlowBean o2) {
            if (o2.localId > 0L) {
                return 1;
            }
            // Example: o1 published at 100 and o2 at 200 gives signum(100) = 1, so o1 sorts after
            // o2. Long.signum keeps a large long difference from overflowing when it becomes the
            // int result.
            return Long.signum(o2.publishTime - o1.publishTime);
        }
    };

    /**
     * Takes the context, inflater and Glide manager from the fragment, so the fragment must
     * already be attached to an activity. The playback state is read once here so the first binds
     * have a snapshot to compare against.
     */
    public UserCenterFeedAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.inflater = LayoutInflater.from(this.context);
        this.iconHelper = new SkinnedFlowIcons();
        this.imageLoader = com.bumptech.glide.Glide.with(fragment);
        // Display width minus a 15dp margin on each side.
        this.flowWidth = DisplayUtils.getDisplayWidth(KGApplication.getContext()) - DisplayUtil.dip2px(KGApplication.getContext(), 15.0F) * 2;
        this.cardWidth = DisplayUtils.getScreenWidth(this.fragment.getContext()) - DisplayUtils.dp2px(73.0F);
        // Example: a card width of 720px gives a height of 720 * 9 / 16 = 405px.
        this.cardHeight = this.cardWidth * 9 / 16;
        refreshPlaybackState();
        int iconSize = DisplayUtils.dip2px(KGApplication.getContext(), 14.0F);
        this.likedIcon = KGApplication.getContext().getResources().getDrawable(R.drawable.e87);
        // Bounds must be set because the footer attaches these drawables with
        // setCompoundDrawables, which draws a drawable at its own bounds and not at its intrinsic
        // size.
        this.likedIcon.setBounds(0, 0, iconSize, iconSize);
        this.unlikedIcon = KGApplication.getContext().getResources().getDrawable(R.drawable.e84);
        this.unlikedIcon.setBounds(0, 0, iconSize, iconSize);
        // Must run after both icons exist, because updateSkin sets colour filters on them.
        updateSkin();
    }

    /**
     * Only holders created and rows bound after this call see the new mode, so the caller should
     * set it before items are shown.
     */
    public void setKtvMode(boolean ktvMode) {
        this.ktvMode = ktvMode;
    }

    public void setPageListener(UserCenterBaseFragment.ImagePickListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setPendantManager(CommentAdCallback pendantManager) {
        this.pendantManager = pendantManager;
    }

    /**
     * Re-skins the icons without rebuilding the adapter's colour filter; updateSkin does both.
     */
    public void refreshIconSkin() {
        this.iconHelper.updateSkin();
    }

    public SkinnedFlowIcons getIconHelper() {
        return this.iconHelper;
    }

    /**
     * No notify here; the caller must refresh the adapter for the placeholder row to appear or go.
     */
    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    /**
     * True while the single empty or error row replaces the list; the loading row is not counted.
     */
    public boolean isShowingPlaceholder() {
        return this.showEmpty || this.showError;
    }

    /**
     * Clears every placeholder state but turns the end row on, so the next layout shows the items
     * followed by the end marker. There is no notify.
     */
    public void resetStates() {
        this.showEmpty = false;
        this.showError = false;
        this.showLoading = false;
        this.showEnd = true;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * Drops every row except MusicCircleBeans whose upload failed, so those retry rows survive a
     * reload, and then redraws the whole list.
     */
    public void keepFailedUploads() {
        List<BaseFlowBean> keep = new ArrayList<>();
        for (BaseFlowBean bean : this.items) {
            if ((bean instanceof MusicCircleBean) && ((MusicCircleBean) bean).entity.isUploadingFailed) {
                keep.add(bean);
            }
        }
        this.items.clear();
        this.items.addAll(keep);
        notifyDataSetChanged();
    }

    /**
     * Collects matches first and removes them afterwards, which avoids changing the list while the
     * for-each loop walks it. There is no notify, so the caller must refresh.
     */
    public void removeTransientItems() {
        List<BaseFlowBean> remove = new ArrayList<>();
        for (BaseFlowBean bean : this.items) {
            if (bean instanceof MusicCircleBean) {
                MusicCircleBean circleBean = (MusicCircleBean) bean;
                // A circle item whose upload failed or is still running counts as transient, and
                // the continue stops the same bean from being added twice.
                if (circleBean.entity.isUploadingFailed || circleBean.entity.isUploading) {
                    remove.add(bean);
                    continue;
                }
            }
            // In KTV mode, local rows of type 6 or 7 with a nonzero uploadState are transient as
            // well.
            if (this.ktvMode && (bean.type == 6 || bean.type == 7) && bean.localId > 0L && bean.uploadState != 0) {
                remove.add(bean);
            }
        }
        if (!CollectionUtils.isEmpty(remove)) {
            for (BaseFlowBean bean : remove) {
                this.items.remove(bean);
            }
        }
    }

    /**
     * Keeps the reference instead of copying it, then redraws every row.
     */
    public void setItems(List<BaseFlowBean> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    /**
     * The new beans are inserted at the front and the list is then re-sorted, so where they end up
     * depends on sortComparator and not on the insert position. There is no notify.
     */
    public void prependItems(List<BaseFlowBean> newItems) {
        if (!CollectionUtils.isEmpty(newItems)) {
            this.items.addAll(0, newItems);
            Collections.sort(this.items, this.sortComparator);
        }
    }

    /**
     * Removes local rows whose uploadState is 3. The index is decremented after each removal so
     * the bean that shifted into that slot is checked too. Example: with matches at 2 and 3,
     * removing index 2 moves the bean at 3 to 2, and i-- revisits it. There is no notify.
     */
    public void removeLiveItems() {
        for (int i = 0; i < getItems().size(); i++) {
            BaseFlowBean bean = getItems().get(i);
            if (bean.localId > 0L && bean.uploadState == 3) {
                getItems().remove(bean);
                i--;
            }
        }
    }

    /**
     * Merges a page of beans into the list. A bean matching an existing row either replaces it or,
     * when removeDuplicateItem is true, is dropped. Beans with no match are appended, and they
     * clear the placeholder states because the list now has content. The list is re-sorted and
     * redrawn only if something changed. A null or empty input does nothing.
     */
    public void mergeItems(List<BaseFlowBean> newItems, boolean removeDuplicateItem) {
        if (!CollectionUtils.isEmpty(newItems)) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            // Despite its name, hasSameIdItems collects the beans that matched no existing row;
            // they are the ones appended.
            List<BaseFlowBean> hasSameIdItems = new ArrayList<>();
            boolean hasChanges = false;
            for (BaseFlowBean beanNew : newItems) {
                boolean hasSameId = false;
                // The inner loop does not stop at the first match, so every existing row that
                // matches the new bean is replaced.
                for (int k = 0; k < this.items.size(); k++) {
                    // && binds tighter than ||, so a row matches on a positive flowId with an
                    // equal type, or on a positive local id. Example: flowId 42 and type 3 on both
                    // sides match; flowId 0 on both sides does not, unless their positive localIds
                    // are equal.
                    if (this.items.get(k).flowId > 0 && this.items.get(k).flowId == beanNew.flowId && this.items.get(k).type == beanNew.type
                            || beanNew.localId > 0L && this.items.get(k).localId == beanNew.localId) {
                        if (!removeDuplicateItem) {
                            this.items.set(k, beanNew);
                            hasChanges = true;
                        }
                        hasSameId = true;
                    }
                }
                if (!hasSameId) {
                    hasSameIdItems.add(beanNew);
                }
            }
            if (!CollectionUtils.isEmpty(hasSameIdItems)) {
                this.items.addAll(hasSameIdItems);
                this.showEmpty = false;
                this.showError = false;
                this.showLoading = false;
                hasChanges = true;
            }
            // Skipping the sort and notify when nothing changed avoids a full redraw for a page
            // made of already-known duplicates.
            if (hasChanges) {
                Collections.sort(this.items, this.sortComparator);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The flag alone decides whether getItemCount adds the trailing row. The notify calls report
     * that row appearing after the items or leaving from index items.size().
     */
    public void setLoadingMore(boolean isLoadingMore) {
        if (isLoadingMore) {
            this.isLoadingMore = true;
            notifyItemInserted(this.items.size() + 1);
            return;
        }
        this.isLoadingMore = false;
        notifyItemRemoved(this.items.size());
    }

    /**
     * Same pattern as setLoadingMore. When both flags are set, getItemViewType shows the trailing
     * row as load-more.
     */
    public void setShowEnd(boolean showEnd) {
        if (showEnd) {
            this.showEnd = true;
            notifyItemInserted(this.items.size() + 1);
            return;
        }
        this.showEnd = false;
        notifyItemRemoved(this.items.size());
    }

    @Override
    public int getItemViewType(int pos) {
        if (this.showEmpty) {
            return 104;
        }
        if (this.showError) {
            return 103;
        }
        if (this.showLoading) {
            return 105;
        }
        if (this.isLoadingMore && pos == getItemCount() - 1) {
            return 101;
        }
        if (this.showEnd && pos == getItemCount() - 1) {
            return 106;
        }
        return this.items.get(pos).viewType;
    }

    @Override
    public int getItemCount() {
        // A placeholder state always shows exactly one row, whatever the list holds.
        if (this.showEmpty || this.showError || this.showLoading) {
            return 1;
        }
        return this.isLoadingMore || this.showEnd ? this.items.size() + 1 : this.items.size();
    }

    public List<BaseFlowBean> getItems() {
        return this.items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view;
        switch (type) {
            case 0:
                return new PicTextHolder(this.inflater.inflate(R.layout.bi1, parent, false));
            case 1:
                return new ArticleHolder(this.inflater.inflate(R.layout.aig, parent, false));
            case 2:
                return new ThreeImageHolder(this.inflater.inflate(R.layout.aie, parent, false));
            case 3:
                return new VideoHolder(this.inflater.inflate(R.layout.aih, parent, false));
            case 4:
                return new MusicCircleHolder(this.inflater.inflate(R.layout.aid, parent, false));
            case 5:
                return new MusicCircleHolder(this.inflater.inflate(R.layout.bi1, parent, false));
            case 6:
                return new ShowHolder(this.inflater.inflate(R.layout.aif, parent, false));
            case 7:
                return new AlbumHolder(this.inflater.inflate(R.layout.aic, parent, false));
            case 32:
            // Both KTV codes use the same holder; onBindViewHolder later sends 33 to bindKtvHolder
            // and 32 to bindDynamicHolder.
            case 33:
                return new KtvHolder(this.inflater.inflate(R.layout.bi1, parent, false));
            case 101:
                return new LoadMoreHolder(this.inflater.inflate(R.layout.bt9, parent, false));
            // The KTV-mode placeholder layouts need matching view ids, which ErrorHolder and
            // EmptyHolder look up according to the same ktvMode flag.
            case 103:
                if (this.ktvMode) {
                    view = this.inflater.inflate(R.layout.amd, parent, false);
                } else {
                    view = this.inflater.inflate(com.zaltatro.common.R.layout.refresh_layout, parent, false);
                }
                return new ErrorHolder(view);
            case 104:
                if (this.ktvMode) {
                    view = this.inflater.inflate(R.layout.ama, parent, false);
                } else {
                    view = this.inflater.inflate(com.zaltatro.common.R.layout.kg_ucenter_empty_layout, parent, false);
                }
                return new EmptyHolder(view);
            case 105:
                if (this.ktvMode) {
                    view = this.inflater.inflate(R.layout.amc, parent, false);
                } else {
                    view = this.inflater.inflate(com.zaltatro.common.R.layout.kg_ucenter_loading_layout, parent, false);
                }
                return new LoadingHolder(view);
            case 106:
                return new EndHolder(this.inflater.inflate(R.layout.c8s, parent, false));
            default:
                return new MusicCircleHolder(this.inflater.inflate(R.layout.ai_, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The type check comes first because placeholder rows have no bean at their position; the
        // list may even be empty.
        if (isCoreViewType(getItemViewType(pos))) {
            BaseFlowBean bean = this.items.get(pos);
            int type = getItemViewType(pos);
            if (type != 33) {
                if (type != 32) {
                    switch (type) {
                        case 0:
                            bindPicTextHolder(holder, bean);
                            return;
                        case 1:
                            bindArticleHolder(holder, bean);
                            return;
                        case 2:
                            bindArticleGridHolder(holder, bean);
                            return;
                        case 3:
                            bindVideoHolder(holder, bean);
                            return;
                        case 4:
                            bindCommentHolder(holder, bean);
                            return;
                        case 5:
                            bindSpecialHolder(holder, bean);
                            return;
                        case 6:
                            bindShowHolder(holder, bean);
                            return;
                        case 7:
                            bindAlbumHolder(holder, bean);
                            return;
                        default:
                            return;
                    }
                } else {
                    // Dynamic rows also get their position, which the expand and collapse handlers
                    // and the KTV forward listener use.
                    bindDynamicHolder(holder, bean, pos);
                    return;
                }
            } else {
                bindKtvHolder(holder, bean);
                return;
            }
        } else {
            int type2 = getItemViewType(pos);
            if (type2 != 103) {
                // Among the non-bean rows only the empty row has text to set; the load-more,
                // loading and end rows are static.
                if (type2 == 104) {
                    ((EmptyHolder) holder).emptyText.setText(this.emptyText);
                }
            } else {
                ((ErrorHolder) holder).contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Click tracking is wrapped in a catch-all so a failure in the data
                        // collector cannot stop the click from being handled. The other listeners
                        // in this adapter follow the same pattern.
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable ignored) {
                        }
                        dispatchClick(v);
                    }

                    private void dispatchClick(View v) {
                        if (UserCenterFeedAdapter.this.externalClickListener != null) {
                            UserCenterFeedAdapter.this.externalClickListener.onClick(v);
                        }
                    }
                });
            }
        }
    }

    /**
     * Inserts without notifying, so the caller must notify the adapter. It must run on the main
     * thread, because RecyclerView reads the list there.
     */
    public void addItem(int position, BaseFlowBean bean) {
        AppUtils.assertMainThread();
        getItems().add(position, bean);
    }

    /**
     * Decides whether bindBase offers the owner's fav button. A listed type qualifies unless it is
     * a circle item whose dynamicType is kdy_liked or shortvideo_liked. Example: a type 7
     * MusicCircleBean with dynamicType kdy_liked returns false, and type 2 returns false because
     * it is not in the list.
     */
    private boolean isLikeable(BaseFlowBean item) {
        switch (item.type) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 31:
            case 32:
            case 61:
            case 62:
                if (item instanceof MusicCircleBean) {
                    DynamicEntity entity = ((MusicCircleBean) item).entity;
                    if (entity != null && ("kdy_liked".equals(entity.dynamicType) || "shortvideo_liked".equals(entity.dynamicType))) {
                        return false;
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Binds an album card. bindLikeCount fills likeCountView with the comment count, and
     * bindShareCount fills commentCountView with the like count and the favorite icons.
     */
    protected void bindAlbumHolder(RecyclerView.ViewHolder holder, BaseFlowBean bean) {
        AlbumBean albumBean = (AlbumBean) bean;
        AlbumHolder albumHolder = (AlbumHolder) holder;
        albumHolder.textView.setFlowText(albumBean.content);
        albumHolder.bindBase(albumBean);
        albumHolder.titleText.setText("");
        albumHolder.bindLikeCount(albumBean.commentCount);
        PlayerUtils.showViews(albumHolder.actionRow);
        albumHolder.playButton.setImageResource(getPlayIconRes(false));
        // The play button carries the bean under key h1n and as its plain tag, so listeners
        // reading either form find it.
        albumHolder.playButton.setTag(R.id.h1n, albumBean);
        albumHolder.playButton.setTag(bean);
        albumHolder.playButton.setOnClickListener(this.clickListener);
        // Cover URLs with a {size} placeholder are requested at size 150; other URLs are loaded
        // unchanged.
        if (!TextUtils.isEmpty(albumBean.coverUrl) && albumBean.coverUrl.contains("{size}")) {
            this.imageLoader.load(albumBean.coverUrl.replace("{size}", "150")).placeholder(R.drawable.chp).into(albumHolder.coverImage);
        } else {
            this.imageLoader.load(albumBean.coverUrl).placeholder(R.drawable.chp).into(albumHolder.coverImage);
        }
        albumHolder.bindShareCount(albumBean.likeCount, albumBean.liked);
        albumHolder.nameView.setText(albumBean.albumName);
        // Builds the author line from the singer names in list order; an empty singers list leaves
        // it blank.
        StringBuilder authorBuilder = new StringBuilder();
        if (albumBean.singers.size() > 0) {
            authorBuilder.append(albumBean.singers.get(0).name);
        }
        for (int i = 1; i < albumBean.singers.size(); i++) {
            authorBuilder.append("");
            authorBuilder.append(albumBean.singers.get(i).name);
        }
        albumHolder.countView.setText(authorBuilder);
    }

    protected void bindShowHolder(RecyclerView.ViewHolder holder, BaseFlowBean bean) {
        // Binds a show card. showTime is concatenated into a string as its raw value, with no date
        // formatting.
        ShowBean showBean = (ShowBean) bean;
        ShowHolder showHolder = (ShowHolder) holder;
        showHolder.bindBase(showBean);
        showHolder.contentText.setFlowText(showBean.content);
        showHolder.nameView.setText(showBean.showName);
        showHolder.timeView.setText("" + showBean.showTime);
        showHolder.titleText.setText("");
        this.imageLoader.load(showBean.coverUrl).placeholder(R.drawable.ecq).into(showHolder.coverImage);
    }

    /**
     * Binds an article with one cover. A visitCount of zero or less is raised to 1 on the bean
     * itself, so the change lasts past this bind.
     */
    protected void bindArticleHolder(RecyclerView.ViewHolder holder, BaseFlowBean bean) {
        ArticleBean articleBean = (ArticleBean) bean;
        ArticleHolder articleHolder = (ArticleHolder) holder;
        articleHolder.bindBase(articleBean);
        this.imageLoader.load(articleBean.coverUrl).placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(articleHolder.coverImage);
        articleHolder.flowText.setFlowText(articleBean.title);
        if (articleBean.visitCount <= 0) {
            articleBean.visitCount = 1;
        }
        articleHolder.titleText.setText("");
        // The like count goes into commentCountView with share or play icons chosen by liked, and
        // the comment count goes into likeCountView.
        articleHolder.bindCommentCount(articleBean.articleLikeCount, articleBean.liked);
        articleHolder.bindLikeCount(articleBean.articleCommentCount);
        PlayerUtils.showViews(articleHolder.actionRow);
    }

    /**
     * Binds an article with three images into the holder's grid, which ThreeImageHolder sized when
     * it was created. visitCount is clamped to at least 1 here as well.
     */
    protected void bindArticleGridHolder(RecyclerView.ViewHolder holder, BaseFlowBean bean) {
        ArticleBean articleBean = (ArticleBean) bean;
        ThreeImageHolder articleHolder = (ThreeImageHolder) holder;
        articleHolder.bindBase(articleBean);
        this.imageLoader.load(articleBean.getFirstImageUrl()).placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(articleHolder.firstImage);
        this.imageLoader.load(articleBean.getSecondImageUrl()).placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(articleHolder.secondImage);
        this.imageLoader.load(articleBean.getThirdImageUrl()).placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(articleHolder.thirdImage);
        articleHolder.flowText.setFlowText(articleBean.title);
        if (articleBean.visitCount <= 0) {
            articleBean.visitCount = 1;
        }
        articleHolder.titleText.setText("");
        articleHolder.bindCommentCount(articleBean.articleLikeCount, articleBean.liked);
        articleHolder.bindLikeCount(articleBean.articleCommentCount);
        PlayerUtils.showViews(articleHolder.actionRow);
    }

    /**
     * Binds a video card. Type 10 uses the favorite icon pair for its like count, and other types
     * use the share and play pair. Type 6 covers keep their aspect ratio, and other covers are
     * cropped to a fixed box.
     */
    protected void bindVideoHolder(RecyclerView.ViewHolder holder, BaseFlowBean bean) {
        VideoBean videoBean = (VideoBean) bean;
        VideoHolder videoHolder = (VideoHolder) holder;
        videoHolder.bindBase(videoBean);
        videoHolder.bindLikeCount(videoBean.commentCount);
        PlayerUtils.showViews(videoHolder.actionRow);
        videoHolder.titleText.setText("");
        if (videoBean.type == 10) {
            videoHolder.bindShareCount(videoBean.likeCount, videoBean.liked);
        } else {
            videoHolder.bindCommentCount(videoBean.likeCount, videoBean.liked);
        }
        // The play view and cover carry the bean under key h1n, because their shared click
        // listener was attached when the holder was created.
        videoHolder.playView.setTag(R.id.h1n, videoBean);
        videoHolder.coverImage.setTag(R.id.h1n, videoBean);
        videoHolder.flowText.setFlowText(videoBean.content);
        if (videoBean.type == 6) {
            // FIT_CENTER at a width computed from the video's own width and height, so the whole
            // frame stays visible at the default height.
            videoHolder.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.imageLoader.load(videoBean.coverUrl).placeholder(com.zaltatro.common.R.drawable.kg_kan_all_default_img)
                    .override(VideoCoverSize.calcWidth(videoBean.width, videoBean.height, VideoCoverSize.DEFAULT_HEIGHT),
                    VideoCoverSize.DEFAULT_HEIGHT).into(videoHolder.coverImage);
        } else {
            videoHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoHolder.coverFrame.setBackgroundColor(0);
            this.imageLoader.load(videoBean.coverUrl).placeholder(com.zaltatro.common.R.drawable.kg_kan_all_default_img)
                    .override(VideoCoverSize.DEFAULT_WIDTH, VideoCoverSize.DEFAULT_HEIGHT).into(videoHolder.coverImage);
        }
        // The frame size is set again on each bind because a recycled holder's layout params may
        // have been changed elsewhere.
        ViewGroup.LayoutParams layoutParams = videoHolder.coverFrame.getLayoutParams();
        layoutParams.width = this.cardWidth;
        layoutParams.height = this.cardHeight;
        videoHolder.coverFrame.setLayoutParams(layoutParams);
        videoHolder.durationText.setText(videoBean.getDurationText());
        // Visibility 8 is GONE and 0 is VISIBLE, so a duration of zero or less hides the label.
        videoHolder.durationText.setVisibility(videoBean.duration <= 0L ? 8 : 0);
        bindFooter(videoHolder, videoBean);
    }

    /**
     * Binds a song comment in a MusicCircleHolder. The expandable text is hidden in favour of the
     * plain flow text.
     */
    protected void bindCommentHolder(RecyclerView.ViewHolder holder, BaseFlowBean bean) {
        CommentBean commentBean = (CommentBean) bean;
        MusicCircleHolder commentHolder = (MusicCircleHolder) holder;
        commentHolder.bindBase(commentBean);
        PlayerUtils.hideViews(commentHolder.expandableText);
        PlayerUtils.showViews(commentHolder.contentText);
        commentHolder.contentText.setFlowText(commentBean.content);
        if (commentBean.visitCount <= 0 && commentBean.type == 8) {
            commentBean.visitCount = 1;
        }
        commentHolder.titleText.setText("");
        commentHolder.bindLikeCount(commentBean.commentCount);
        PlayerUtils.showViews(commentHolder.actionRow);
        commentHolder.playingMask.setTag(R.id.h1n, commentBean);
        commentHolder.mediaBox.setTag(R.id.h1n, commentBean);
        commentHolder.playButton.setTag(R.id.h1n, commentBean);
        commentHolder.playingMask.setClickable(false);
        commentHolder.playIcon.setBackgroundResource(R.drawable.nn);
        PlayerUtils.showViews(commentHolder.playIcon);
        // Reads the playback service directly instead of the snapshot fields, so this row reflects
        // the state at bind time.
        String currentHash = PlaybackServiceUtil.getCurrentHashvalue();
        // The play icon shows as playing only when something plays and its hash equals this
        // comment's song hash; an empty current hash counts as no match.
        boolean isCurrentSong = PlaybackServiceUtil.isPlaying() && !StringUtils.isEmpty(currentHash) && currentHash.equals(commentBean.music.getHash());
        commentHolder.playButton.setImageResource(getPlayIconRes(isCurrentSong));
        if (commentBean.type == 8) {
            commentHolder.bindCommentCount(commentBean.likeCount, commentBean.liked);
            commentHolder.titleView.setText(commentBean.music.getSongName());
            commentHolder.subtitleView.setText(commentBean.music.getSingerName());
            String coverUrl = "";
            // The cover URL getter may fail on missing data. The exception is logged and the load
            // still runs with the initial value, so the placeholder image shows.
            try {
                coverUrl = commentBean.music.getCoverUrl().replace("{size}", "150");
            } catch (Exception e) {
                DebugLog.e(e);
            }
            this.imageLoader.load(coverUrl).placeholder(R.drawable.chp).into(commentHolder.coverImage);
            PlayerUtils.showViews(commentHolder.secondaryMediaBox);
            PlayerUtils.hideViews(commentHolder.secondaryMediaBox);
        }
    }

    /**
     * Binds a playlist card in a MusicCircleHolder with a 13dp top margin on the media area. The
     * play button, play icon and expandable text are hidden.
     */
    protected void bindSpecialHolder(RecyclerView.ViewHolder holder, BaseFlowBean bean) {
        SpecialBean specialBean = (SpecialBean) bean;
        MusicCircleHolder specialHolder = (MusicCircleHolder) holder;
        specialHolder.bindBase(specialBean);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) specialHolder.playingMask.getLayoutParams();
        layoutParams.topMargin = DisplayUtils.dp2px(13.0F);
        specialHolder.playingMask.setLayoutParams(layoutParams);
        specialHolder.mediaBox.setTag(bean);
        specialHolder.playingMask.setTag(bean);
        specialHolder.mediaBox.setRadius(this.cornerRadius);
        PlayerUtils.hideViews(specialHolder.expandableText, specialHolder.playIcon);
        specialHolder.contentText.setVisibility(View.GONE);
        specialHolder.titleView.setText(specialBean.specialName);
        specialHolder.subtitleView.setText(specialBean.songCount + "");
        // On the user's own type 3 playlist the comment count view is hidden and the like view
        // takes a 15dp right padding. Other playlists show the like count with 12dp padding on
        // both sides.
        if (specialBean.type == 3 && specialBean.userId == UserPrefs.getValidUserId()) {
            PlayerUtils.hideViews(specialHolder.commentCountView);
            specialHolder.likeCountView.setPadding(DisplayUtils.dp2px(12.0F), 0, DisplayUtils.dp2px(15.0F), 0);
        } else {
            PlayerUtils.showViews(specialHolder.commentCountView);
            specialHolder.likeCountView.setPadding(DisplayUtils.dp2px(12.0F), 0, DisplayUtils.dp2px(12.0F), 0);
            specialHolder.bindShareCount(specialBean.likeCount, specialBean.liked);
        }
        specialHolder.bindLikeCount(specialBean.commentCount);
        PlayerUtils.showViews(specialHolder.actionRow);
        specialHolder.titleText.setText("");
        specialHolder.playButton.setVisibility(View.GONE);
        String coverUrl = "";
        try {
            coverUrl = specialBean.coverUrl.replace("{size}", "150");
        } catch (Exception e) {
            DebugLog.e(e);
        }
        // The VIP tag follows the playlist's special tag as judged by MusicFeeUtils.
        if (MusicFeeUtils.isVipSpecial(specialBean.getSpecial_tag())) {
            PlayerUtils.showViews(specialHolder.vipTag);
        } else {
            PlayerUtils.hideViews(specialHolder.vipTag);
        }
        this.imageLoader.load(coverUrl).placeholder(R.drawable.chp).into(specialHolder.coverImage);
    }

    /**
     * The upload footer applies only to types 6 and 7 in KTV mode; other rows keep what bindBase
     * set.
     */
    protected void bindFooter(BaseHolder holder, BaseFlowBean bean) {
        if (this.ktvMode && (bean.type == 6 || bean.type == 7)) {
            bindActionCounts(holder, bean);
            bindBadgeCounts(holder, bean);
        }
    }

    /**
     * Shows the upload state in the time line. State 3 shows a static icon, states 2 and 4 show a
     * spinning icon with the percentage, state 1 shows a different icon, and any other state shows
     * the publish time with the status label. The icon is reset first because a recycled holder
     * may still show a previous row's state.
     */
    protected void bindActionCounts(BaseHolder holder, BaseFlowBean bean) {
        holder.statusIcon.setVisibility(View.GONE);
        holder.statusIcon.clearColorFilter();
        holder.timeText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        if (bean.uploadState == 3) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.clearAnimation();
            holder.statusIcon.setImageResource(R.drawable.e88);
            holder.statusIcon.setColorFilter(this.colorFilter);
            holder.timeText.setText("");
        } else if (bean.uploadState == 2 || bean.uploadState == 4) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.drawable.e86);
            holder.statusIcon.setColorFilter(this.colorFilter);
            // The rotation starts only if none is running, so rebinding during progress updates
            // does not restart the spin.
            if (holder.statusIcon.getAnimation() == null) {
                holder.statusIcon.startAnimation(AnimationUtils.loadAnimation(KGApplication.getContext(),
                        com.zaltatro.common.R.anim.downloading_music_rotate));
            }
            // Example: uploadState 2 with uploadProgress 45 ends the text with " (45%)".
            String text = (bean.uploadState == 4 ? "" : "") + " (" + bean.uploadProgress + "%)";
            holder.timeText.setText(text);
        } else if (bean.uploadState == 1) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.clearAnimation();
            holder.statusIcon.setImageResource(R.drawable.e85);
            holder.timeText.setText("");
            holder.timeText.setTextColor(Color.parseColor(""));
        } else {
            // Circle items that are uploading or failed drop the time and keep only the status
            // label.
            boolean isTimeShow = true;
            String timeStr = MusicZoneUtils.formatTime(bean.publishTime);
            if (bean instanceof MusicCircleBean) {
                DynamicEntity entity = ((MusicCircleBean) bean).entity;
                if (entity.isUploadingFailed || entity.isUploading) {
                    isTimeShow = false;
                }
            }
            holder.timeText.setText((isTimeShow ? timeStr + "   " : "") + getStatusLabel(bean));
        }
    }

    /**
     * While uploadState is positive, the counts are blanked and the two footer icons are used;
     * states 2 and 4 hide the like view entirely. Settled rows show their real counts.
     */
    protected void bindBadgeCounts(BaseHolder holder, BaseFlowBean bean) {
        holder.likeCountView.setVisibility(View.VISIBLE);
        if (bean.uploadState > 0) {
            if (bean.uploadState == 2 || bean.uploadState == 4) {
                holder.likeCountView.setVisibility(View.GONE);
            }
            holder.likeCountView.setCompoundDrawables(this.likedIcon, null, null, null);
            holder.commentCountView.setCompoundDrawables(this.unlikedIcon, null, null, null);
            holder.likeCountView.setText("");
            holder.commentCountView.setText("");
            return;
        }
        holder.bindCommentCount(bean.likeCount, bean.liked);
        holder.bindLikeCount(bean.commentCount);
    }

    /**
     * Binds a picture post. The picture grid shows only when there are pictures, the text only
     * when content is non-empty, and the song card only when the attached music has a hash.
     */
    protected void bindPicTextHolder(RecyclerView.ViewHolder holder, BaseFlowBean bean) {
        final PicTextBean picBean = (PicTextBean) bean;
        PicTextHolder picHolder = (PicTextHolder) holder;
        picHolder.bindBase(picBean);
        picHolder.bindLikeCount(picBean.commentCount);
        picHolder.bindCommentCount(picBean.likeCount, picBean.liked);
        PlayerUtils.showViews(picHolder.actionRow);
        int likecount = picBean.uploadState;
        int commentcount = picBean.visitCount;
        picHolder.titleText.setText("");
        if (picBean.pictures.size() > 0) {
            // The third argument is true for a bean whose uploadState is nonzero.
            picHolder.pictureLayout.setPictures(picBean.pictures, this.imageLoader, picBean.uploadState != 0);
            picHolder.pictureLayout.setVisibility(View.VISIBLE);
        } else {
            picHolder.pictureLayout.setVisibility(View.GONE);
        }
        PlayerUtils.hideViews(picHolder.expandableText);
        if (!TextUtils.isEmpty(picBean.content)) {
            PlayerUtils.showViews(picHolder.contentText);
            picHolder.contentText.setFlowText(picBean.content);
        } else {
            PlayerUtils.hideViews(picHolder.contentText);
        }
        // Picture taps are reported as a tracking event carrying the bean's user id and type and
        // the fragment's source path.
        picHolder.pictureLayout.setOnClickListenerForBI(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {
                }
                dispatchClick(v);
            }

            private void dispatchClick(View v) {
                BackgroundServiceUtil.trace(new EasyTraceTask(UserCenterFeedAdapter.this.fragment.getActivity(),
                        EasyTraceEvent.UCENTER_PICTURE_CLICK)
                        .setSvar1(((UserCenterBaseFragment) UserCenterFeedAdapter.this.fragment).isGuest2() ? "" : "")
                        .setSvar2("" + picBean.userId).setAbsSvar3("" + picBean.type)
                        .setFo(UserCenterFeedAdapter.this.fragment.getSourcePath()));
            }
        });
        picHolder.playingMask.setTag(R.id.h1n, picBean);
        picHolder.mediaBox.setTag(R.id.h1n, picBean);
        picHolder.playButton.setTag(R.id.h1n, picBean);
        // With a song, the secondary media box starts hidden, and bindMusicPlaying then shows it
        // again if that song is the current one.
        if (!TextUtils.isEmpty(picBean.music.getHash())) {
            PlayerUtils.hideViews(picHolder.secondaryMediaBox);
            bindFavoriteState(picBean, picBean.music, picHolder.favImage);
            bindMusicPlaying(picBean.music, picHolder);
            // A -7dp bottom margin under a non-empty picture grid pulls the song card up against
            // it. With no pictures the margin is reset to 0, because the holder may be reused.
            if (picBean.pictures.size() > 0) {
                ((LinearLayout.LayoutParams) picHolder.pictureLayout.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(-7.0F);
            } else {
                ((LinearLayout.LayoutParams) picHolder.pictureLayout.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(0.0F);
            }
        } else {
            picHolder.playingMask.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) picHolder.pictureLayout.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(0.0F);
        }
        bindFooter(picHolder, picBean);
    }

    /**
     * Fills the song card and marks it playing from the adapter's snapshot. Only a matching hash
     * while playing shows the pause-style icon.
     */
    private void bindMusicPlaying(KGMusic music, MusicCircleHolder holder) {
        holder.titleView.setText(music.getSongName());
        holder.subtitleView.setText(music.getSingerName());
        String coverUrl = music.getCoverUrl();
        if (!TextUtils.isEmpty(coverUrl) && coverUrl.contains("{size}")) {
            this.imageLoader.load(coverUrl.replace("{size}", "150")).placeholder(R.drawable.chp).into(holder.coverImage);
        } else {
            this.imageLoader.load(coverUrl).placeholder(R.drawable.chp).into(holder.coverImage);
        }
        holder.playingMask.setVisibility(View.VISIBLE);
        holder.playButton.setVisibility(View.VISIBLE);
        holder.playIcon.setVisibility(View.VISIBLE);
        boolean isPlaying = this.playing && !StringUtils.isEmpty(this.playingHash) && this.playingHash.equals(music.getHash());
        holder.playButton.setImageResource(getPlayIconRes(isPlaying));
        // A matching hash, even while paused, shows the secondary media box and squares the right
        // corners of the media box so the two parts join. Otherwise the 6dp corners come back.
        if (!StringUtils.isEmpty(this.playingHash) && this.playingHash.equals(music.getHash())) {
            PlayerUtils.showViews(holder.secondaryMediaBox);
            holder.mediaBox.setRadiusBottomRight(0.0F);
            holder.mediaBox.setRadiusTopRight(0.0F);
        } else {
            PlayerUtils.hideViews(holder.secondaryMediaBox);
            holder.mediaBox.setRadiusBottomRight(DisplayUtils.dp2px(6.0F));
            holder.mediaBox.setRadiusTopRight(DisplayUtils.dp2px(6.0F));
        }
    }

    /**
     * Builds a new list on each call, in list order. A circle bean with a null entity adds a null
     * element.
     */
    public ArrayList<DynamicEntity> getDynamicEntities() {
        ArrayList<DynamicEntity> dynamics = new ArrayList<>();
        for (BaseFlowBean bean : getItems()) {
            if (bean instanceof MusicCircleBean) {
                dynamics.add(((MusicCircleBean) bean).entity);
            }
        }
        return dynamics;
    }

    /** The dynamic of the rows whose id is dynamicId; null when no row shows it. */
    public DynamicEntity findEntityById(String dynamicId) {
        if (TextUtils.isEmpty(dynamicId)) {
            return null;
        }
        for (DynamicEntity entity : getDynamicEntities()) {
            if (entity != null && dynamicId.equals(entity.id)) {
                return entity;
            }
        }
        return null;
    }

    /** The page goes: the loader of a feed playlist's songs stops and is dropped. */
    public void release() {
        // release can be called more than once; after the first call the loader is null and
        // nothing more happens.
        if (this.songLoader != null) {
            this.songLoader.release();
            this.songLoader = null;
        }
    }

    /**
     * Finds the circle item whose stored pack describes the same feed as data. For both sides it
     * joins four values from the "feed" object, type, hash, another int and time, into one string
     * and compares the strings. Example: type 1, hash ab, 0 and time 5 give 1ab05 on both sides,
     * which is a match.
     */
    public DynamicEntity findMatchingEntity(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        for (BaseFlowBean bean : getItems()) {
            if ((bean instanceof MusicCircleBean) && ((MusicCircleBean) bean).entity != null) {
                // data is parsed again for each bean. A JSONException from either side is logged
                // and the loop moves on to the next bean.
                try {
                    JSONObject feedObject = new JSONObject(data).optJSONObject("feed");
                    String current = feedObject.optInt("type") + feedObject.optString("hash") + feedObject.optInt("")
                            + feedObject.optLong("time");
                    JSONObject origin = new JSONObject(((MusicCircleBean) bean).entity.mhPack).optJSONObject("feed");
                    String originHash = origin.optInt("type") + origin.optString("hash") + origin.optInt("")
                            + origin.optLong("time");
                    if (!TextUtils.isEmpty(current) && !TextUtils.isEmpty(originHash) && current.equals(originHash)) {
                        return ((MusicCircleBean) bean).entity;
                    }
                } catch (JSONException e) {
                    DebugLog.e(e);
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Call before notifying the adapter, so rebinding compares rows against the current song and
     * play state.
     */
    public void refreshPlaybackState() {
        this.playingHash = PlaybackServiceUtil.getCurrentHashvalue();
        this.playing = PlaybackServiceUtil.isPlaying();
    }

    /**
     * Matches by identity and not by equals, so a fresh copy of the same dynamic is not found.
     */
    public boolean containsEntity(DynamicEntity entity) {
        if (entity == null) {
            return false;
        }
        for (BaseFlowBean bean : getItems()) {
            if ((bean instanceof MusicCircleBean) && entity == ((MusicCircleBean) bean).entity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Identity match, like containsEntity; returns the wrapping bean, or null.
     */
    public MusicCircleBean findBeanByEntity(DynamicEntity entity) {
        if (entity == null) {
            return null;
        }
        for (BaseFlowBean bean : getItems()) {
            if (bean instanceof MusicCircleBean) {
                MusicCircleBean circleBean = (MusicCircleBean) bean;
                if (entity == circleBean.entity) {
                    return circleBean;
                }
            }
        }
        return null;
    }

    /**
     * The dynamic that uploads now: the row that shows it (the same dynamic, or the one of the
     * same local id after a reload) takes its upload state.
     */
    public void setUploadingEntity(DynamicEntity entity) {
        if (entity == null) {
            return;
        }
        for (BaseFlowBean bean : getItems()) {
            if (bean instanceof MusicCircleBean) {
                MusicCircleBean circleBean = (MusicCircleBean) bean;
                if (circleBean.entity == entity || (circleBean.entity != null && entity.localId != null
                        && entity.localId.equals(circleBean.entity.localId))) {
                    // The bean is updated in place with no notify, so the caller must refresh the
                    // row. Every matching row is updated, not just the first.
                    FlowListCodec.fillFromEntity(circleBean, entity);
                }
            }
        }
    }

    /**
     * Collects the circle rows sharing newEntity's uniqKey and, if there are two or more, removes
     * all but the last one in list order. Example: matches at positions 1, 4 and 7 remove 1 and 4
     * and keep 7. A null entity or key does nothing, and nothing is notified.
     */
    public void removeDuplicates(DynamicEntity newEntity) {
        if (newEntity != null && newEntity.uniqKey != null) {
            List<BaseFlowBean> toRemove = new ArrayList<>();
            List<BaseFlowBean> allItems = getItems();
            for (BaseFlowBean bean : allItems) {
                if (bean instanceof MusicCircleBean) {
                    MusicCircleBean circleBean = (MusicCircleBean) bean;
                    if (circleBean.entity != null && circleBean.entity.uniqKey != null && newEntity.uniqKey.equals(circleBean.entity.uniqKey)) {
                        toRemove.add(bean);
                    }
                }
            }
            // Keep only the last duplicate
            if (toRemove.size() >= 2) {
                for (int i = 0; i < toRemove.size() - 1; i++) {
                    allItems.remove(toRemove.get(i));
                }
            }
        }
    }

    /**
     * Compares localId, not flowId, and returns the first match. Passing 0 returns the first bean
     * whose localId is 0.
     */
    public BaseFlowBean findBeanById(long id) {
        for (BaseFlowBean bean : getItems()) {
            if (bean.localId == id) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Matches the circle entity's chash against hash and returns the first hit; an empty hash
     * returns null at once.
     */
    public MusicCircleBean findBeanByHash(String hash) {
        AppUtils.assertMainThread();
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        List<BaseFlowBean> allItems = getItems();
        for (int i = 0; i < allItems.size(); i++) {
            BaseFlowBean bean = allItems.get(i);
            if (bean instanceof MusicCircleBean) {
                MusicCircleBean circleBean = (MusicCircleBean) bean;
                if (hash.equals(circleBean.entity.chash)) {
                    return circleBean;
                }
            }
        }
        return null;
    }

    /**
     * Looks up a karaoke row by opusId. Non-positive ids are rejected before the search.
     */
    public KtvBean findKtvBean(long id) {
        AppUtils.assertMainThread();
        if (id <= 0L) {
            return null;
        }
        List<BaseFlowBean> allItems = getItems();
        for (int i = 0; i < allItems.size(); i++) {
            BaseFlowBean bean = allItems.get(i);
            if (bean instanceof KtvBean) {
                KtvBean ktvBean = (KtvBean) bean;
                if (ktvBean.opusId == id) {
                    return ktvBean;
                }
            }
        }
        return null;
    }

    /**
     * Removes only the first row with this flowId, and notifies its index so RecyclerView can
     * animate the removal.
     */
    public void removeItemById(long id) {
        AppUtils.assertMainThread();
        List<BaseFlowBean> allItems = getItems();
        for (int i = 0; i < allItems.size(); i++) {
            BaseFlowBean bean = allItems.get(i);
            if (bean.flowId == id) {
                allItems.remove(bean);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Removes the circle row whose music photo has this article id. Returning right after the
     * removal is what makes removing inside the for-each loop work, since the iterator is not
     * advanced again. i tracks the index for the notify.
     */
    public void removeItemByArticleId(String articleId) {
        if (TextUtils.isEmpty(articleId)) {
            return;
        }
        List<BaseFlowBean> allItems = getItems();
        if (allItems != null && !allItems.isEmpty()) {
            int i = 0;
            for (BaseFlowBean bean : allItems) {
                if (bean instanceof MusicCircleBean) {
                    DynamicEntity dynamicEntity = ((MusicCircleBean) bean).entity;
                    MusicPhotoInfo musicPhotoInfo = dynamicEntity == null ? null : dynamicEntity.musicPhotoInfo;
                    if (musicPhotoInfo != null && articleId.equals(musicPhotoInfo.getArticle_id())) {
                        allItems.remove(bean);
                        notifyItemRemoved(i);
                        return;
                    }
                }
                i++;
            }
        }
    }

    /**
     * Identity search; returns whether the bean was in the list, and notifies its former index.
     */
    public boolean removeItem(BaseFlowBean item) {
        AppUtils.assertMainThread();
        if (item == null) {
            return false;
        }
        List<BaseFlowBean> allItems = getItems();
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i) == item) {
                allItems.remove(item);
                notifyItemRemoved(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Binds a karaoke work into a KtvHolder. The content text uses KTV emotion parsing, and the
     * picture grid, play button and title are hidden.
     */
    protected void bindKtvHolder(RecyclerView.ViewHolder holder, BaseFlowBean bean) {
        KtvBean ktvBean = (KtvBean) bean;
        KtvHolder ktvHolder = (KtvHolder) holder;
        ktvHolder.bindBase(ktvBean);
        ktvHolder.cardView.setTag(ktvBean);
        ktvHolder.playButton.setTag(ktvBean);
        ktvHolder.playingMask.setTag(ktvBean);
        ktvHolder.mediaBox.setTag(ktvBean);
        ktvHolder.cardView.setTag(ktvBean);
        PlayerUtils.hideViews(ktvHolder.expandableText);
        if (!TextUtils.isEmpty(ktvBean.content)) {
            PlayerUtils.showViews(ktvHolder.contentText);
            ktvHolder.contentText.setChangeKtvEmotion(true);
            ktvHolder.contentText.setFlowText(ktvBean.content);
        } else {
            PlayerUtils.hideViews(ktvHolder.contentText);
        }
        // With a song, the sequence leaves the playing mask and card visible and hides the
        // secondary box and subtitle. Only the left corners are rounded.
        if (ktvBean.music != null && !TextUtils.isEmpty(ktvBean.music.getHash())) {
            bindMusicPlaying(ktvBean.music, ktvHolder);
            PlayerUtils.showViews(ktvHolder.playingMask, ktvHolder.secondaryMediaBox, ktvHolder.cardView);
            PlayerUtils.hideViews(ktvHolder.secondaryMediaBox, ktvHolder.subtitleView);
            ktvHolder.mediaBox.setRadii(this.cornerRadius, 0.0F, this.cornerRadius, 0.0F);
            // Integer.MIN_VALUE marks a bean with no tag icon; in that case the divider is hidden
            // and the bottom icon keeps whatever it had.
            if (ktvBean.tagIconRes != Integer.MIN_VALUE) {
                ktvHolder.bottomIcon.setImageResource(ktvBean.tagIconRes);
                PlayerUtils.showViews(ktvHolder.bottomDivider);
            } else {
                PlayerUtils.hideViews(ktvHolder.bottomDivider);
            }
        } else {
            PlayerUtils.hideViews(ktvHolder.playingMask);
        }
        PlayerUtils.hideViews(ktvHolder.playButton);
        ktvHolder.bindLikeCount(ktvBean.commentCount);
        ktvHolder.bindCommentCount(ktvBean.likeCount, ktvBean.liked);
        ktvHolder.commentCountView.setVisibility(View.VISIBLE);
        PlayerUtils.showViews(ktvHolder.actionRow);
        PlayerUtils.hideViews(ktvHolder.pictureLayout);
        PlayerUtils.invisibleViews(ktvHolder.titleText);
    }

    /**
     * Tags the fav image with the bean and music, then checks playlist membership on an IO thread
     * and applies it on the main thread. The result uses index 1 of the returned array.
     */
    private void bindFavoriteState(BaseFlowBean bean, final KGMusic music, final ScaleAnimatorImageView favImage) {
        favImage.setTag(R.id.fa5, bean);
        favImage.setTag(music);
        favImage.setClickListener(this.clickListener);
        rx.Observable.just(music.getHash()).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<String, boolean[]>() {
            @Override
            public boolean[] call(String hash) {
                return DynamicActionUtils.checkInPlaylist(hash, music.getMixId());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<boolean[]>() {
            @Override
            public void call(boolean[] isInFavorite) {
                // A recycled holder may have been bound to another song before the check finishes.
                // Comparing the tag with this music drops such stale results.
                if (favImage.getTag() != music) {
                    return;
                }
                favImage.setHasFav(isInFavorite[1]);
                favImage.invalidate();
            }
        });
    }

    /**
     * Binds a dynamic into a KtvHolder. Shared parts come first: upload state, counts, pictures
     * and expandable text. A branch on dynamicType then fills the karaoke, live, MV, music photo
     * or music card. The circle entry, like time and liked-content override come last. Each branch
     * sets visibility on the views it uses, because holders are reused across kinds.
     */
    protected void bindDynamicHolder(final RecyclerView.ViewHolder holder, final BaseFlowBean bean, final int pos) {
        final MusicCircleBean musicBean = (MusicCircleBean) bean;
        final DynamicEntity entity = musicBean.entity;
        final KtvHolder ktvHolder = (KtvHolder) holder;
        ktvHolder.bindBase(musicBean);
        bindUploadState(musicBean, entity, ktvHolder);
        ktvHolder.bindLikeCount(entity.replyCount);
        // The like count and icon appear only when show_like is 1.
        if (entity.likeInfo.show_like == 1) {
            ktvHolder.bindCommentCount(entity.likeInfo.count, entity.likeInfo.liked);
            ktvHolder.commentCountView.setVisibility(View.VISIBLE);
        } else {
            ktvHolder.commentCountView.setVisibility(View.GONE);
        }
        ktvHolder.titleText.setVisibility(View.INVISIBLE);
        ktvHolder.pictureLayout.setPendantLifeCycleMgr(this.pendantManager);
        ktvHolder.pictureLayout.setGifPhotoInterface(this.pageListener);
        // Pictures are shown unless the dynamic is a forward, a karaoke video or a playback,
        // because those kinds show their own cover.
        if (musicBean.pictures.size() > 0 && !isForwardEvent(entity) && !isKtvVideoEvent(entity) && !isKtvPlayback(entity)) {
            ktvHolder.pictureLayout.setPreviewLocal(!entity.uploaded);
            // The last argument is true when the first picture still has a local file path.
            ktvHolder.pictureLayout.setPictures(musicBean.pictures, this.imageLoader, !TextUtils.isEmpty(musicBean.pictures.get(0).getLocalPath()));
            ktvHolder.pictureLayout.setVisibility(View.VISIBLE);
        } else {
            ktvHolder.pictureLayout.setVisibility(View.GONE);
        }
        ktvHolder.pictureLayout.setOnClickListenerForBI(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {
                }
                dispatchClick(v);
            }

            private void dispatchClick(View v) {
                BackgroundServiceUtil.trace(new EasyTraceTask(UserCenterFeedAdapter.this.fragment.getActivity(),
                        EasyTraceEvent.UCENTER_PICTURE_CLICK)
                        .setSvar1(((UserCenterBaseFragment) UserCenterFeedAdapter.this.fragment).isGuest2() ? "" : "")
                        .setSvar2("" + musicBean.type).setAbsSvar3(musicBean.getDynamicId())
                        .setFo(UserCenterFeedAdapter.this.fragment.getSourcePath()));
            }
        });
        PlayerUtils.hideViews(ktvHolder.contentText, ktvHolder.replyRow);
        // Expanding or collapsing stores the state on the entity, so a later bind restores it
        // through bindContent, where 1 is expanded and 2 collapsed. The list is then scrolled to
        // keep the row's top in view. This needs the fragment to be a UserCenterStatusListFragment
        // with its recycler view set.
        ktvHolder.expandableText.setOnContentClickListener(new ExpandableContentClickListener(this.fragment, entity) {
            @Override
            public void onExpand() {
                super.onExpand();
                entity.expanded = true;
                ktvHolder.expandableText.setState(1);
                if (UserCenterFeedAdapter.this.fragment != null && ((UserCenterStatusListFragment) UserCenterFeedAdapter.this.fragment).recyclerView != null) {
                    CommentUtils.scrollRecyclerToTop(((KtvHolder) holder).rootView,
                            ((UserCenterStatusListFragment) UserCenterFeedAdapter.this.fragment).recyclerView, pos);
                }
            }

            @Override
            public void onCollapse() {
                super.onCollapse();
                entity.expanded = false;
                ktvHolder.expandableText.setState(2);
                if (UserCenterFeedAdapter.this.fragment != null && ((UserCenterStatusListFragment) UserCenterFeedAdapter.this.fragment).recyclerView != null) {
                    CommentUtils.scrollRecyclerToTop(((KtvHolder) holder).rootView,
                            ((UserCenterStatusListFragment) UserCenterFeedAdapter.this.fragment).recyclerView, pos);
                }
            }

            // Content taps run the base handling and then report an item click that is not a reply
            // click to the shared listener.
            public void dispatchClick(View v) {
                super.onClick(v);
                if (UserCenterFeedAdapter.this.clickListener != null) {
                    ((BaseFlowClickListener) UserCenterFeedAdapter.this.clickListener).onItemClick(bean, false, v);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {
                }
                dispatchClick(v);
            }
        });
        bindContent(ktvHolder.expandableText, musicBean.content, entity);
        String reason = null;
        String emptyDescription = "";
        // The first branch takes the two dynamicType values that isDynamicType accepts, that is,
        // the karaoke kinds.
        if (entity.dynamicType.equals("") || "kdy_liked".equals(entity.dynamicType)) {
            ktvHolder.pictureFrame.setVisibility(View.GONE);
            ktvHolder.likeRow.setVisibility(View.VISIBLE);
            ktvHolder.playingMask.setVisibility(View.GONE);
            ktvHolder.liveBadge.setVisibility(View.GONE);
            isPlainEvent(entity);
            boolean isKtvVideo = isKtvVideoEvent(entity);
            boolean isForward = isForwardEvent(entity);
            boolean isPlayback = isKtvPlayback(entity);
            // A plain karaoke work is bound onto the main card and the forward view is hidden. The
            // extra cover imp appears only for a karaoke video that has video info.
            if (!isForward && !isPlayback) {
                KtvOpusBinder.bindKtvOpus(ktvHolder.forwardCardHelper, entity, this.fragment, new KtvForwardClickListener(pos, entity));
                ktvHolder.forwardHolder.forwardView.setVisibility(View.GONE);
                PlayerUtils.showViews(ktvHolder.actionRow);
                View coverView = ktvHolder.rootView.findViewById(R.id.imp);
                if (coverView != null) {
                    if (isKtvVideo) {
                        if (entity.detailEntity != null && entity.detailEntity.getKtvVideoInfo() != null) {
                            ImageView coverImage = (ImageView) coverView.findViewById(R.id.ayf);
                            com.bumptech.glide.Glide.with(this.fragment).load(entity.detailEntity.getKtvVideoInfo().getCoverImgUrl())
                                    .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(coverImage);
                            coverView.setVisibility(View.VISIBLE);
                        } else {
                            coverView.setVisibility(View.GONE);
                        }
                    } else {
                        coverView.setVisibility(View.GONE);
                    }
                }
            } else {
                // A forward or playback is bound into the forward view's header, and the main card
                // is hidden. The action row is made INVISIBLE so the row keeps its height.
                KtvOpusBinder.bindKtvOpus(ktvHolder.forwardHolder.forwardHeader, entity, this.fragment, new KtvForwardClickListener(pos, entity));
                ktvHolder.forwardHolder.forwardView.setVisibility(View.VISIBLE);
                ktvHolder.forwardCardHelper.extraLayout.setVisibility(View.GONE);
                ktvHolder.forwardCardHelper.mainLayout.setVisibility(View.GONE);
                ktvHolder.actionRow.setVisibility(View.INVISIBLE);
                ktvHolder.rootView.findViewById(R.id.imp).setVisibility(View.GONE);
                if (entity.detailEntity != null) {
                    View coverView = ktvHolder.rootView.findViewById(R.id.min);
                    if (coverView != null) {
                        // Only a playback shows the forward cover, and only if the detail carries
                        // video info.
                        if (isPlayback) {
                            if (entity.detailEntity.getKtvVideoInfo() != null) {
                                ImageView coverImage = (ImageView) coverView.findViewById(R.id.ayf);
                                com.bumptech.glide.Glide.with(this.fragment).load(entity.detailEntity.getKtvVideoInfo().getCoverImgUrl())
                                        .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(coverImage);
                                coverView.setVisibility(View.VISIBLE);
                            } else {
                                coverView.setVisibility(View.GONE);
                            }
                        } else {
                            coverView.setVisibility(View.GONE);
                        }
                    }
                    CharSequence text;
                    if (entity.detailEntity != null) {
                        text = EmojiHelper.parse(ktvHolder.forwardHolder.forwardNameText.getContext(),
                                ktvHolder.forwardHolder.forwardNameText.getTextSize(), entity.detailEntity.getDescriptionOfMedia());
                    } else {
                        text = "";
                    }
                    // When the original author's name is known, it is put in front of the
                    // description as a coloured, touchable span; tapping it opens that author's
                    // user center.
                    if (!TextUtils.isEmpty(entity.detailEntity.getOriginUserName())) {
                        ForegroundColorSpan span = new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME));
                        SpannableString userName = new SpannableString(entity.detailEntity.getOriginUserName() + "");
                        userName.setSpan(new TouchableSpan() {
                            @Override
                            public void onRelease() {
                                if (entity.detailEntity == null) {
                                    return;
                                }
                                PlayerBase player = null;
                                if (entity.detailEntity.getKtvVideoInfo() != null) {
                                    player = entity.detailEntity.getKtvVideoInfo().getPlayer();
                                }
                                if (entity.detailEntity.getKtvOpusBaseInfo() != null) {
                                    player = entity.detailEntity.getKtvOpusBaseInfo().getPlayer();
                                }
                                if (player != null && player.getUserId() != ((UserCenterStatusListFragment) UserCenterFeedAdapter.this.fragment).userId) {
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("guest_user_id", player.getUserId());
                                    bundle.putInt("source", 0);
                                    bundle.putString("user_info_source_page", "");
                                    bundle.putBoolean("flag_new_instance", true);
                                    NavigationUtils.openUserCenter((AbsFrameworkFragment) UserCenterFeedAdapter.this.fragment, bundle);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Draws the name span without the default underline.
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onPress(MotionEvent event) {
                            }
                        }, 0, userName.length(), 33);
                        userName.setSpan(span, 0, userName.length(), 33);
                        SpannableStringBuilder builder = new SpannableStringBuilder(userName);
                        if (TextUtils.isEmpty(text)) {
                            text = "";
                        }
                        builder.append(text);
                        // Turns the builder into a CharSequence that keeps both spans for setText
                        // below.
                        text = builder.subSequence(0, builder.length());
                    }
                    CommentSupportHolder forwardActionHolder = ktvHolder.forwardHolder.forwardActions;
                    boolean hasGiveUp;
                    // hasGiveUp records whether the left like button is shown, and the reply
                    // button's placement below depends on it.
                    if (entity.likeInfo != null) {
                        if (entity.likeInfo.show_like == 1) {
                            forwardActionHolder.leftLayout.setVisibility(View.VISIBLE);
                            // The selected state and the icon both follow liked, and a count of
                            // zero or less leaves the number blank.
                            forwardActionHolder.leftText.setSelected(entity.likeInfo.liked);
                            forwardActionHolder.leftLayout.setContentDescription(entity.likeInfo.liked ? "" : "");
                            forwardActionHolder.leftText.setVisibility(View.VISIBLE);
                            if (entity.likeInfo.count <= 0) {
                                forwardActionHolder.leftText.setText("");
                            } else {
                                forwardActionHolder.leftText.setText(StringUtils.formatCount(entity.likeInfo.count));
                            }
                            if (entity.likeInfo.liked) {
                                forwardActionHolder.leftIcon.setImageDrawable(this.iconHelper.repostIcon);
                                forwardActionHolder.leftIcon.setSelected(true);
                            } else {
                                forwardActionHolder.leftIcon.setImageDrawable(this.iconHelper.moreIcon);
                                forwardActionHolder.leftIcon.setSelected(false);
                            }
                            forwardActionHolder.leftLayout.setOnClickListener(new View.OnClickListener() {
                                public void dispatchClick(View v) {
                                    if (UserCenterFeedAdapter.this.clickListener != null) {
                                        ((BaseFlowClickListener) UserCenterFeedAdapter.this.clickListener).onLikeClick(musicBean, v);
                                    }
                                }

                                @Override
                                public void onClick(View v) {
                                    try {
                                        DataCollector.getInstance().onViewClick(v);
                                    } catch (Throwable ignored) {
                                    }
                                    dispatchClick(v);
                                }
                            });
                            hasGiveUp = true;
                        } else {
                            forwardActionHolder.leftLayout.setVisibility(View.GONE);
                            hasGiveUp = false;
                        }
                    } else {
                        forwardActionHolder.leftLayout.setVisibility(View.GONE);
                        hasGiveUp = false;
                    }
                    // With replies turned off, the reply button is GONE next to a visible like
                    // button; otherwise it is INVISIBLE and keeps its space.
                    if (entity.showReply == 0) {
                        if (hasGiveUp) {
                            forwardActionHolder.rightLayout.setVisibility(View.GONE);
                        } else {
                            forwardActionHolder.rightLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        String replyCountStr = StringUtils.formatCount(entity.replyCount);
                        // A formatted count of "0" shows no number.
                        String replyText = "0".equals(replyCountStr) ? "" : replyCountStr;
                        forwardActionHolder.rightLayout.setVisibility(TextUtils.isEmpty(replyCountStr) ? 8 : 0);
                        forwardActionHolder.rightText.setText(replyText);
                        forwardActionHolder.rightLayout.setTag(entity);
                        forwardActionHolder.rightLayout.setVisibility(View.VISIBLE);
                        forwardActionHolder.rightIcon.setImageDrawable(this.iconHelper.dvrIcon);
                        ViewGroup.LayoutParams layoutParams = forwardActionHolder.rightLayout.getLayoutParams();
                        RelativeLayout.LayoutParams params;
                        // Rules only apply to RelativeLayout params. 15 is CENTER_VERTICAL, 0 is
                        // LEFT_OF and 11 is ALIGN_PARENT_RIGHT. With a like button, the reply sits
                        // to its left and the right alignment is cleared. Without one, the reply
                        // is pinned right and LEFT_OF is cleared.
                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            params = (RelativeLayout.LayoutParams) layoutParams;
                        } else {
                            params = null;
                        }
                        if (params != null) {
                            params.addRule(15);
                            if (hasGiveUp) {
                                params.addRule(0, forwardActionHolder.leftLayout.getId());
                                params.addRule(11, 0);
                            } else {
                                params.addRule(11);
                                params.addRule(0, 0);
                            }
                            forwardActionHolder.rightLayout.setLayoutParams(params);
                        }
                        forwardActionHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
                            public void dispatchClick(View v) {
                                if (UserCenterFeedAdapter.this.clickListener != null) {
                                    ((BaseFlowClickListener) UserCenterFeedAdapter.this.clickListener).onItemClick(musicBean, true, v);
                                }
                            }

                            @Override
                            public void onClick(View v) {
                                try {
                                    DataCollector.getInstance().onViewClick(v);
                                } catch (Throwable ignored) {
                                }
                                dispatchClick(v);
                            }
                        });
                    }
                    // The span movement method lets the name span receive touches, while taps
                    // elsewhere on the text reach the click listener below.
                    ktvHolder.forwardHolder.forwardNameText.setMovementMethod(SpanTouchMovementMethod.getInstance());
                    ktvHolder.forwardHolder.forwardNameText.setText(text);
                    ktvHolder.forwardHolder.forwardNameText.setOnClickListener(new View.OnClickListener() {
                        public void dispatchClick(View v) {
                            if (UserCenterFeedAdapter.this.clickListener != null) {
                                ((BaseFlowClickListener) UserCenterFeedAdapter.this.clickListener).onItemClick(musicBean, false, v);
                            }
                        }

                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().onViewClick(v);
                            } catch (Throwable ignored) {
                            }
                            dispatchClick(v);
                        }
                    });
                    ktvHolder.forwardHolder.forwardNameText.updateSkin();
                    ktvHolder.forwardHolder.forwardView.updateSkin();
                    // Forward images show when the opus has at least one image URL; otherwise the
                    // strip is hidden.
                    if (entity.detailEntity.getKtvOpusBaseInfo() != null) {
                        ArrayList<String> urls = entity.detailEntity.getKtvOpusBaseInfo().getImgUrls();
                        if (urls != null && urls.size() >= 1) {
                            ktvHolder.forwardHolder.forwardImages.setImages(urls);
                            ktvHolder.forwardHolder.forwardImages.setVisibility(View.VISIBLE);
                            ktvHolder.forwardHolder.forwardImages.setOnImageClickCallback(new KtvDynamicForwardImageView.OnImageClickListener() {
                                @Override
                                public void onImageClick(int position) {
                                    if (UserCenterFeedAdapter.this.fragment != null) {
                                        boolean isStatusList = UserCenterFeedAdapter.this.fragment instanceof UserCenterStatusListFragment;
                                    }
                                }
                            });
                        } else {
                            ktvHolder.forwardHolder.forwardImages.setVisibility(View.GONE);
                        }
                    } else {
                        ktvHolder.forwardHolder.forwardImages.setVisibility(View.GONE);
                    }
                }
                // A tap anywhere on the forward view reports an item click that is not a reply
                // click.
                ktvHolder.forwardHolder.forwardView.setOnClickListener(new View.OnClickListener() {
                    public void dispatchClick(View v) {
                        if (UserCenterFeedAdapter.this.clickListener != null) {
                            ((BaseFlowClickListener) UserCenterFeedAdapter.this.clickListener).onItemClick(musicBean, false, v);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable ignored) {
                        }
                        dispatchClick(v);
                    }
                });
            }
            // The gift count shows only when the detail exists and showOpusGift is nonzero; a
            // count of zero or less leaves the number blank.
            if (entity.detailEntity != null && entity.showOpusGift != 0) {
                ktvHolder.giftCountView.setVisibility(View.VISIBLE);
                ktvHolder.giftCountView.setCompoundDrawables(this.iconHelper.giftIcon, null, null, null);
                ktvHolder.giftCountView.setText(entity.detailEntity.getGiftNum() > 0 ? "" + StringUtils.formatCount(entity.detailEntity.getGiftNum())
                        : "");
                ktvHolder.giftCountView.setOnClickListener(new View.OnClickListener() {
                    public void dispatchClick(View v) {
                        ((BaseFlowClickListener) UserCenterFeedAdapter.this.clickListener).onItemClick(musicBean, false, v);
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable ignored) {
                        }
                        dispatchClick(v);
                    }
                });
            } else {
                ktvHolder.giftCountView.setVisibility(View.GONE);
            }
            ((LinearLayout.LayoutParams) ktvHolder.pictureLayout.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(0.0F);
        } else if (entity.dynamicType.equals("anchor") || "shortvideo_liked".equals(entity.dynamicType)) {
            ktvHolder.pictureFrame.setVisibility(View.VISIBLE);
            ktvHolder.likeRow.setVisibility(View.GONE);
            ktvHolder.playingMask.setVisibility(View.GONE);
            ktvHolder.giftCountView.setVisibility(View.GONE);
            PlayerUtils.showViews(ktvHolder.actionRow);
            // Live status 1 shows the badge, starts its animation and makes a tap enter the room.
            // Otherwise the badge is hidden and the animation stopped, so a recycled holder does
            // not keep animating.
            if (entity.detailEntity.getLiveStatus() == 1) {
                ktvHolder.liveBadge.setVisibility(View.VISIBLE);
                ((AnimationDrawable) ktvHolder.liveAnimIcon.getDrawable()).start();
                ktvHolder.liveBadge.setOnClickListener(new View.OnClickListener() {
                    public void dispatchClick(View v) {
                        RoomEnterUtil.enterRoom(UserCenterFeedAdapter.this.fragment.getContext(),
                                String.valueOf(entity.detailEntity.getLiveShowSVInfo().room_id), Source.TING_DYNAMIC);
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable ignored) {
                        }
                        dispatchClick(v);
                    }
                });
            } else {
                ktvHolder.liveBadge.setVisibility(View.GONE);
                ((AnimationDrawable) ktvHolder.liveAnimIcon.getDrawable()).stop();
            }
            ktvHolder.ktvCardHelper.cardLayout.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(this.fragment).load(entity.detailEntity.getLiveShowSVInfo().getListCover())
                    .placeholder(R.drawable.f3c).into(ktvHolder.ktvCardHelper.cover);
            ktvHolder.ktvCardHelper.cardLayout.setOnClickListener(new View.OnClickListener() {
                public void dispatchClick(View v) {
                    if (UserCenterFeedAdapter.this.clickListener != null) {
                        ((BaseFlowClickListener) UserCenterFeedAdapter.this.clickListener).onItemClick(musicBean, false, v);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable ignored) {
                    }
                    dispatchClick(v);
                }
            });
            // Song info shows only when the live info has both a song name and a hash.
            if (!TextUtils.isEmpty(entity.detailEntity.getLiveShowSVInfo().getSong())
                    && !TextUtils.isEmpty(entity.detailEntity.getLiveShowSVInfo().getHash())) {
                ktvHolder.ktvCardHelper.songName.setText("" + entity.detailEntity.getLiveShowSVInfo().getSong());
                ktvHolder.ktvCardHelper.descView.setVisibility(View.GONE);
                ktvHolder.ktvCardHelper.infoLayout.setVisibility(View.VISIBLE);
            } else {
                ktvHolder.ktvCardHelper.infoLayout.setVisibility(View.GONE);
            }
            ((LinearLayout.LayoutParams) ktvHolder.pictureLayout.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(0.0F);
        } else if (entity.dynamicType.equals("sharevideo")) {
            ktvHolder.pictureFrame.setVisibility(View.VISIBLE);
            ktvHolder.likeRow.setVisibility(View.GONE);
            ktvHolder.playingMask.setVisibility(View.GONE);
            ktvHolder.giftCountView.setVisibility(View.GONE);
            PlayerUtils.showViews(ktvHolder.actionRow);
            ktvHolder.liveBadge.setVisibility(View.GONE);
            ((AnimationDrawable) ktvHolder.liveAnimIcon.getDrawable()).stop();
            CommentUtils.bindUCenterMv(this.fragment, entity, ktvHolder.rootView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable ignored) {
                    }
                    onItemClick(v);
                }

                private void onItemClick(View v) {
                    if (UserCenterFeedAdapter.this.clickListener != null
                            && UserCenterFeedAdapter.this.clickListener instanceof BaseFlowClickListener) {
                        ((BaseFlowClickListener) UserCenterFeedAdapter.this.clickListener).onVideoClick((VideoBean) v.getTag(), v);
                    }
                }
            });
            ((LinearLayout.LayoutParams) ktvHolder.pictureLayout.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(0.0F);
        } else if ("musicphoto".equals(entity.dynamicType)) {
            ktvHolder.pictureFrame.setVisibility(View.GONE);
            ktvHolder.likeRow.setVisibility(View.GONE);
            ktvHolder.replyRow.setVisibility(View.VISIBLE);
            ktvHolder.playingMask.setVisibility(View.GONE);
            ktvHolder.giftCountView.setVisibility(View.GONE);
            PlayerUtils.showViews(ktvHolder.actionRow);
            ktvHolder.liveBadge.setVisibility(View.GONE);
            ((AnimationDrawable) ktvHolder.liveAnimIcon.getDrawable()).stop();
            PlayerUtils.hideViews(ktvHolder.expandableText);
            ktvHolder.musicPhotoHelper.bindPhotoInfo(entity.musicPhotoInfo, this.imageLoader);
            ktvHolder.bindLikeCount(0);
        } else {
            ktvHolder.pictureFrame.setVisibility(View.GONE);
            ktvHolder.likeRow.setVisibility(View.GONE);
            ktvHolder.giftCountView.setVisibility(View.GONE);
            ktvHolder.liveBadge.setVisibility(View.GONE);
            PlayerUtils.showViews(ktvHolder.actionRow);
            PlayerUtils.showViews(ktvHolder.mediaBox);
            ktvHolder.playingMask.setTag(R.id.h1n, musicBean);
            ktvHolder.mediaBox.setTag(R.id.h1n, musicBean);
            ktvHolder.playButton.setTag(R.id.h1n, musicBean);
            PlayerUtils.hideViews(ktvHolder.vipTag, ktvHolder.artistRow, ktvHolder.giftCountView);
            if (musicBean.music != null && !TextUtils.isEmpty(musicBean.music.getHash())) {
                if (hasCmtPlaylist(musicBean)) {
                    bindPlaylistCard(musicBean.entity, ktvHolder);
                } else {
                    PlayerUtils.hideViews(ktvHolder.playlistView);
                    PlayerUtils.hideViews(ktvHolder.playButton, ktvHolder.secondaryMediaBox);
                    bindFavoriteState(musicBean, musicBean.music, ktvHolder.favImage);
                    ktvHolder.mediaBox.setRadius(this.cornerRadius);
                    // A non-empty entity cover replaces the song's cover URL on the music object
                    // itself, so it persists for later binds.
                    if (!TextUtils.isEmpty(entity.cover)) {
                        musicBean.music.setCoverUrl(entity.cover);
                    }
                    bindMusicPlaying(musicBean.music, ktvHolder);
                    // Same -7dp overlap rule as bindPicTextHolder, using the same picture test as
                    // at the top of this method.
                    if (musicBean.pictures.size() > 0 && !isForwardEvent(entity) && !isKtvVideoEvent(entity) && !isKtvPlayback(entity)) {
                        ((LinearLayout.LayoutParams) ktvHolder.pictureLayout.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(-7.0F);
                    } else {
                        ((LinearLayout.LayoutParams) ktvHolder.pictureLayout.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(0.0F);
                    }
                }
            } else if (!TextUtils.isEmpty(musicBean.specialName)) {
                if (hasCmtPlaylist(musicBean)) {
                    bindPlaylistCard(musicBean.entity, ktvHolder);
                } else {
                    PlayerUtils.hideViews(ktvHolder.playlistView);
                    ((LinearLayout.LayoutParams) ktvHolder.pictureLayout.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(0.0F);
                    ktvHolder.playingMask.setVisibility(View.VISIBLE);
                    this.imageLoader.load(TextUtils.isEmpty(musicBean.coverUrl) ? "" : musicBean.coverUrl.replace("{size}", "150"))
                            .placeholder(R.drawable.chp).into(ktvHolder.coverImage);
                    ktvHolder.titleView.setText(musicBean.specialName);
                    ktvHolder.subtitleView.setText("");
                    PlayerUtils.showViews(ktvHolder.subtitleView);
                    PlayerUtils.hideViews(ktvHolder.playButton, ktvHolder.secondaryMediaBox, ktvHolder.playIcon);
                    ktvHolder.mediaBox.setRadius(this.cornerRadius);
                    if (MusicFeeUtils.isVipSpecial(musicBean.getSpecial_tag())) {
                        PlayerUtils.showViews(ktvHolder.vipTag);
                    } else {
                        PlayerUtils.hideViews(ktvHolder.vipTag);
                    }
                }
            } else if (!TextUtils.isEmpty(musicBean.shareTitle)) {
                ((LinearLayout.LayoutParams) ktvHolder.pictureLayout.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(0.0F);
                ktvHolder.playingMask.setVisibility(View.VISIBLE);
                ktvHolder.titleView.setText(musicBean.shareTitle);
                ktvHolder.subtitleView.setText("");
                this.imageLoader.load(TextUtils.isEmpty(musicBean.coverUrl) ? "" : musicBean.coverUrl.replace("{size}", "150"))
                        .placeholder(R.drawable.chp).into(ktvHolder.coverImage);
                PlayerUtils.showViews(ktvHolder.subtitleView, ktvHolder.artistRow);
                PlayerUtils.hideViews(ktvHolder.playButton, ktvHolder.secondaryMediaBox, ktvHolder.playIcon);
                ktvHolder.mediaBox.setRadius(this.cornerRadius);
            } else {
                ((LinearLayout.LayoutParams) ktvHolder.pictureLayout.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(0.0F);
                ktvHolder.playingMask.setVisibility(View.GONE);
            }
        }
        // The circle entry shows for dynamics linked to a circle, and opens its detail only if
        // MusicStoreUtils allows the operation.
        if (entity.circle == null) {
            ktvHolder.circleEntry.setVisibility(View.GONE);
        } else {
            ktvHolder.circleEntry.setVisibility(View.VISIBLE);
            ktvHolder.circleEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable ignored) {
                    }
                    onItemClick(v);
                }

                private void onItemClick(View v) {
                    if (!MusicStoreUtils.checkCanOperate(v.getContext())) {
                        return;
                    }
                    MusicCircleUtils.openCircleDetail(entity.circle, null);
                }
            });
            ktvHolder.circleEntry.setName(entity.circle.getTitle());
            ktvHolder.circleEntry.setReason(entity.circlePicked ? "" : reason);
        }
        // The like time line appears only for the two liked kinds. The keyword is chosen by
        // whether the signed-in user is the user whose page this is.
        if (!"kdy_liked".equals(entity.dynamicType) && !"shortvideo_liked".equals(entity.dynamicType)) {
            ktvHolder.likeTimeText.setVisibility(View.GONE);
        } else {
            String time = MusicZoneUtils.formatTime(entity.likeTime);
            long userId = UserPrefs.getValidUserId();
            long guestId = getFragmentUserId();
            String keyword = userId > 0L && userId == guestId ? "" : "";
            ktvHolder.likeTimeText.setText(time + keyword + "");
            ktvHolder.likeTimeText.setVisibility(View.VISIBLE);
        }
        // For liked kinds the expandable text is bound again with the liked work's own
        // description, replacing the content bound earlier.
        if ("kdy_liked".equals(entity.dynamicType)) {
            bindContent(ktvHolder.expandableText,
                    entity.detailEntity != null && entity.detailEntity.getKtvOpusBaseInfo() != null
                    ? entity.detailEntity.getKtvOpusBaseInfo().getDescr() : emptyDescription, entity);
        } else if ("shortvideo_liked".equals(entity.dynamicType)) {
            bindContent(ktvHolder.expandableText,
                    entity.detailEntity != null && entity.detailEntity.getLiveShowSVInfo() != null
                    ? entity.detailEntity.getLiveShowSVInfo().title : emptyDescription, entity);
        }
    }

    /**
     * Shows content limited to 3 lines. When the network forces expansion the state is 0;
     * otherwise the entity's expanded flag picks 1 or 2. Empty content hides the view.
     */
    private void bindContent(CommentExpandableTextView view, String content, DynamicEntity entity) {
        if (!TextUtils.isEmpty(content)) {
            PlayerUtils.showViews(view);
            if (entity.isExpandedForceByNet) {
                view.setState(0);
            } else {
                view.setState(entity.expanded ? 1 : 2);
            }
            view.setMaxLines(3);
            view.setContent(content);
            return;
        }
        PlayerUtils.hideViews(view);
    }

    /**
     * The page owner's id, or 0 when the fragment is not a status list, which then matches no
     * signed-in user.
     */
    private long getFragmentUserId() {
        DelegateFragment current = this.fragment;
        return current instanceof UserCenterStatusListFragment ? ((UserCenterStatusListFragment) current).getUserId() : 0L;
    }

    /**
     * Sets the dynamic's upload controls for three cases: failed, still uploading, and settled.
     * Each case sets every control it uses, because the holder may have shown another case before.
     */
    private void bindUploadState(final MusicCircleBean bean, final DynamicEntity entity, KtvHolder holder) {
        if (entity.isUploadingFailed) {
            long userId = UserPrefs.getValidUserId();
            // The fav button on a failed row is offered only to the owner; ownerId is parsed from
            // text for the comparison.
            if (userId > 0L && userId == NumberParser2.parseLong(entity.ownerId)) {
                holder.favButton.setTag(bean);
                holder.favButton.setVisibility(View.VISIBLE);
                holder.favButton.setOnClickListener(this.clickListener);
            } else {
                holder.favButton.setVisibility(View.GONE);
            }
            holder.retryView.setVisibility(View.VISIBLE);
            holder.uploadingIcon.clearAnimation();
            holder.uploadProgressText.setText("");
            holder.uploadProgressText.setTextColor(Color.parseColor(""));
            holder.uploadingIcon.clearColorFilter();
            holder.uploadingIcon.setVisibility(View.GONE);
            holder.statusRow.setVisibility(View.VISIBLE);
            holder.retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable ignored) {
                    }
                    onItemClick(v);
                }

                private void onItemClick(View v) {
                    // containsEntity guards against a second tap on a row that was already
                    // removed. The row is taken out, and the stored publish task, if the tag holds
                    // one, is registered again to retry.
                    if (MusicStoreUtils.checkCanOperate(KGApplication.getContext()) && UserCenterFeedAdapter.this.containsEntity(entity)) {
                        UserCenterFeedAdapter.this.removeItem(bean);
                        Object tag = entity.tag;
                        if (tag != null && tag instanceof DynamicUploadManager.PublishTask) {
                            DynamicUploadManager.getInstance().reregisterTask((DynamicUploadManager.PublishTask) tag);
                        }
                    }
                }
            });
            return;
        }
        // Clears the retry handler so a recycled holder no longer showing a failure cannot trigger
        // a retry.
        holder.retryView.setOnClickListener(null);
        if (entity.isUploading) {
            holder.favButton.setVisibility(View.GONE);
            holder.retryView.setVisibility(View.VISIBLE);
            // Example: uploadProgress 30 shows as 30%) after the text the code puts in front of
            // it.
            holder.uploadProgressText.setText("" + entity.uploadProgress + "%)");
            holder.uploadProgressText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            holder.statusRow.setVisibility(View.GONE);
            holder.uploadingIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET));
            holder.uploadingIcon.setImageResource(R.drawable.f1j);
            holder.uploadingIcon.setVisibility(View.VISIBLE);
            holder.uploadingIcon.startAnimation(AnimationUtils.loadAnimation(KGApplication.getContext(),
                    com.zaltatro.common.R.anim.downloading_music_rotate));
            return;
        }
        holder.retryView.setVisibility(View.GONE);
        holder.uploadingIcon.setVisibility(View.GONE);
        holder.uploadingIcon.clearAnimation();
        long userId = UserPrefs.getValidUserId();
        // && binds tighter than ||, so the fav button is hidden for liked kinds, for signed-out
        // users, and for users who do not own the dynamic.
        if (bean != null && bean.entity != null
                && ("kdy_liked".equals(bean.entity.dynamicType) || "shortvideo_liked".equals(bean.entity.dynamicType)) || userId <= 0L
                || userId != NumberParser2.parseLong(entity.ownerId)) {
            holder.favButton.setVisibility(View.GONE);
        } else {
            holder.favButton.setTag(bean);
            holder.favButton.setVisibility(View.VISIBLE);
            holder.favButton.setOnClickListener(this.clickListener);
        }
    }

    /**
     * Sizes grid images to a third of the screen width less 83dp, with an 80:108 aspect. Example:
     * at 1080px and 3x density, (1080 - 249) / 3 = 277px wide and 277 * 80 / 108 = 205px high.
     */
    private void applyGridSize(View... views) {
        int size = (DisplayUtils.getScreenWidth(this.fragment.getContext()) - DisplayUtil.dip2px(KGApplication.getContext(), 83.0F)) / 3;
        for (View view : views) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size * 80 / 108;
            view.setLayoutParams(layoutParams);
            view.setPadding(1, 1, 1, 1);
        }
    }

    @Override
    public void updateSkin() {
        this.iconHelper.updateSkin();
        SkinManager2.getInstance();
        this.colorFilter = SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        this.likedIcon.setColorFilter(this.colorFilter);
        this.unlikedIcon.setColorFilter(this.colorFilter);
    }

    /**
     * Must be set before holders are created, since their constructors attach this listener to
     * their views.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setExternalClickListener(View.OnClickListener externalClickListener) {
        this.externalClickListener = externalClickListener;
    }

    /**
     * Builds the status text shown after the time. For circle items, some dynamic kinds return a
     * fixed label at once; the others build one from their kind plus their dt value. Karaoke beans
     * and other types get fixed labels, and type 7 must then be a PicTextBean, since it is cast to
     * one.
     */
    public static String getStatusLabel(BaseFlowBean bean) {
        if (bean instanceof MusicCircleBean) {
            StringBuilder label = new StringBuilder();
            MusicCircleBean circleBean = (MusicCircleBean) bean;
            switch (circleBean.entity.dynamicType) {
                case "collect":
                    label.append("");
                    break;
                case "share":
                    label.append("");
                    break;
                case "publish":
                case "ugc":
                case "sharevideo":
                case "photos":
                    return "";
                case "cmt":
                    label.append("");
                    break;
                case "k_dy":
                case "kdy_liked":
                    return "";
                case "anchor":
                case "shortvideo_liked":
                    return "";
                case "musicphoto":
                    // Music photo dynamics return their own fixed label.
                    return "\u53d1\u5e03\u97f3\u4e50\u6545\u4e8b";
                default:
                    break;
            }
            // Kinds that did not return are refined by dt; unlisted values add nothing.
            switch (circleBean.entity.dt) {
                case "1":
                    label.append("");
                    break;
                case "2":
                    label.append("");
                    break;
                case "4":
                    label.append("");
                    break;
                case "6":
                    label.append("");
                    break;
                default:
                    break;
            }
            String status = label.toString();
            // Falls back to a fixed label when nothing was appended.
            return TextUtils.isEmpty(status) ? "" : status;
        }
        if (bean instanceof KtvBean) {
            return "";
        }
        switch (bean.type) {
            case 3:
                return "";
            case 4:
                return "";
            case 5:
                return "";
            case 6:
                return "";
            case 7:
                PicTextBean picBean = (PicTextBean) bean;
                if (!TextUtils.isEmpty(picBean.music.getHash())) {
                    return "";
                }
                if (picBean.pictures.size() > 0) {
                    return "";
                }
                return "";
            case 8:
                return "";
            case 9:
                return "";
            case 10:
                return "";
            case 11:
                return "";
            default:
                return "";
        }
    }

    /**
     * The re-share check only applies when shareEvent already holds, so the result is true exactly
     * when dt equals 9, ignoring case.
     */
    public static boolean isShareEvent(DynamicEntity entity) {
        boolean shareEvent;
        if (TextUtils.isEmpty(entity.dt) || !"9".equalsIgnoreCase(entity.dt)) {
            shareEvent = false;
        } else {
            shareEvent = true;
        }
        boolean reShareEvent = false;
        if (shareEvent && entity.detailEntity != null && entity.detailEntity.getEventType() == 4) {
            reShareEvent = true;
        }
        if (shareEvent || reShareEvent) {
            return true;
        }
        return false;
    }

    /**
     * True for the two karaoke dynamic kinds that the first branch of bindDynamicHolder handles.
     */
    public static boolean isDynamicType(DynamicEntity entity) {
        return entity != null && ("".equals(entity.dynamicType) || "kdy_liked".equals(entity.dynamicType));
    }

    /**
     * A karaoke kind with dt 9 and a detail whose event type is 0 or 107.
     */
    public static boolean isPlainEvent(DynamicEntity entity) {
        if (entity != null && entity.dynamicType != null && !TextUtils.isEmpty(entity.dynamicType) && isDynamicType(entity)
                && !TextUtils.isEmpty(entity.dt) && "9".equalsIgnoreCase(entity.dt) && entity.detailEntity != null) {
            int eventType = entity.detailEntity.getEventType();
            if (eventType == 0 || eventType == 107) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same base checks, with event type 4.
     */
    public static boolean isForwardEvent(DynamicEntity entity) {
        return entity != null && entity.dynamicType != null && !TextUtils.isEmpty(entity.dynamicType) && isDynamicType(entity)
                && !TextUtils.isEmpty(entity.dt) && "9".equalsIgnoreCase(entity.dt) && entity.detailEntity != null
                && entity.detailEntity.getEventType() == 4;
    }

    /**
     * Event type 108 with video info present.
     */
    public static boolean isKtvVideoEvent(DynamicEntity entity) {
        return entity != null && entity.dynamicType != null && !TextUtils.isEmpty(entity.dynamicType) && isDynamicType(entity)
                && !TextUtils.isEmpty(entity.dt) && "9".equalsIgnoreCase(entity.dt) && entity.detailEntity != null
                && entity.detailEntity.getEventType() == 108 && entity.detailEntity.getKtvVideoInfo() != null;
    }

    /**
     * Adds a video info type other than 1, so every playback is also a karaoke video, and the code
     * tests isKtvPlayback before isKtvVideoEvent where both matter.
     */
    public static boolean isKtvPlayback(DynamicEntity entity) {
        return entity != null && entity.dynamicType != null && !TextUtils.isEmpty(entity.dynamicType) && isDynamicType(entity)
                && !TextUtils.isEmpty(entity.dt) && "9".equalsIgnoreCase(entity.dt) && entity.detailEntity != null
                && entity.detailEntity.getEventType() == 108 && entity.detailEntity.getKtvVideoInfo() != null
                && entity.detailEntity.getKtvVideoInfo().getType() != 1;
    }

    public static boolean isAnchorOrLiked(DynamicEntity entity) {
        if (entity != null && entity.dynamicType != null && !TextUtils.isEmpty(entity.dynamicType)) {
            return entity.dynamicType.equals("anchor") || "shortvideo_liked".equals(entity.dynamicType);
        }
        return false;
    }

    /**
     * Creates the loader once. Both song and playlist results are played, and radio results are
     * ignored.
     */
    private void initSongLoader() {
        if (this.songLoader != null) {
            return;
        }
        this.songLoader = new RadioSongLoader(this.fragment, new RadioSongLoader.RadioSongLoadListener() {
            @Override
            public void onGetSongDataComplete(KGSong[] songs) {
                UserCenterFeedAdapter.this.playSongs(songs);
            }

            @Override
            public void onGetPlaylistSongsComplete(KGSong[] songs, long total, int type) {
                UserCenterFeedAdapter.this.playSongs(songs);
            }

            @Override
            public void onGetRadioSongDataComplete(KGSong[] songs, int outedCount, int repeatCount, Channel channel) {
            }
        }, this.fragment.getSourcePath());
    }

    /**
     * Null or empty results are ignored. The page path gets ",94" appended so the playback source
     * records this entry point.
     */
    private void playSongs(KGSong[] songs) {
        if (songs != null && songs.length > 0) {
            String pagePath = this.fragment.getPagePath() + ",94";
            Initiator initiator = Initiator.create(this.fragment.getPageKey()).withPagePath(pagePath);
            PlaybackServiceUtil.playAll(this.fragment.getContext(), songs, -1, -3L, initiator, this.fragment.getContext().getMusicFeesDelegate());
        }
    }

    /**
     * Shows the comment playlist card in place of the song media box, and creates the song loader
     * if it does not exist yet. A tap needs permission to operate and a network before it requests
     * the playlist's songs.
     */
    private void bindPlaylistCard(DynamicEntity entity, KtvHolder holder) {
        if (entity != null && holder != null && holder.playlistView != null) {
            PlayerUtils.showViews(holder.playingMask);
            PlayerUtils.hideViews(holder.secondaryMediaBox);
            PlayerUtils.hideViews(holder.mediaBox);
            initSongLoader();
            holder.playlistView.setOnPlaylistPlayCallback(new DynInsertPlaylistView.PlaylistPlayCallback() {
                @Override
                public void onPlaylistClick(View v, CommentContentEntity.Playlist playlist) {
                    if (!MusicStoreUtils.checkCanOperate(UserCenterFeedAdapter.this.fragment.getContext())) {
                        return;
                    }
                    if (!NetworkChecker.isNetworkAvailable()) {
                        NetworkChecker.showNetworkTip(1001);
                        return;
                    }
                    if (playlist == null) {
                        return;
                    }
                    // A numeric gid becomes the id and the gid argument gets the literal.
                    // Otherwise the id field is parsed and the gid is passed as it is. Example:
                    // gid abc and id 45 request id 45 with gid abc.
                    int id = Integer.valueOf(StringUtils.isNumeric(playlist.getGid()) ? playlist.getGid() : playlist.getId());
                    String gid = StringUtils.isNumeric(playlist.getGid()) ? "" : playlist.getGid();
                    if (UserCenterFeedAdapter.this.songLoader != null) {
                        UserCenterFeedAdapter.this.songLoader.requestPlaylistSongs(null, playlist.getUser_id(), id, playlist.getName(), gid);
                    }
                }
            });
            holder.playlistView.bind(this.fragment, entity);
            // The shared records let the card tell which exposures it has already reported for
            // this key.
            holder.playlistView.reportExposure(entity.exposureKey, this.exposureRecords);
        }
    }

    private boolean hasCmtPlaylist(MusicCircleBean bean) {
        return bean != null && bean.entity != null && bean.entity.getCmtPlaylist() != null;
    }

    /**
     * Empties each set before dropping the map, in case other code still holds a reference to a
     * set.
     */
    private void clearExposure() {
        for (Map.Entry<String, HashSet<String>> dayRecords : this.exposureRecords.entrySet()) {
            if (dayRecords == null) {
                continue;
            }
            HashSet<String> playlistExpose = dayRecords.getValue();
            if (playlistExpose != null) {
                playlistExpose.clear();
            }
        }
        this.exposureRecords.clear();
    }

    public void resetExposure() {
        clearExposure();
    }

    /**
     * Chooses the pause-style or play icon for song rows.
     */
    private int getPlayIconRes(boolean isPlaying) {
        return isPlaying ? R.drawable.e0e : R.drawable.e0f;
    }

    /**
     * Types backed by a bean at their position; placeholder and trailing codes are excluded.
     */
    public boolean isCoreViewType(int type) {
        return type == 1 || type == 2 || type == 0 || type == 7 || type == 4 || type == 6 || type == 3 || type == 5 || type == 33
                || type == 32;
    }

    /**
     * Opens the karaoke player on a list of shared works starting at this row. startIndex is the
     * adapter position captured at bind time.
     */
    private class KtvForwardClickListener implements View.OnClickListener {
        private int startIndex;
        private DynamicEntity entity;

        public KtvForwardClickListener(int startIndex, DynamicEntity entity) {
            this.startIndex = startIndex;
            this.entity = entity;
        }

        public void forwardOpus(View v) {
            DynamicEntity current = this.entity;
            if (current == null) {
                return;
            }
            // Only share events start the player; other rows ignore the tap.
            if (!UserCenterFeedAdapter.isShareEvent(current)) {
                return;
            }
            ArrayList<KtvGenericOpus> opusList = new ArrayList<>();
            // Collects share events from this row to the end of the list that have opus info.
            // Forwarded works (event type 4) take their avatar from the detail's user, and others
            // take it from the entity.
            for (int i = this.startIndex; i < UserCenterFeedAdapter.this.getItems().size(); i++) {
                if (UserCenterFeedAdapter.this.getItems().get(i) instanceof MusicCircleBean) {
                    DynamicEntity itemEntity = ((MusicCircleBean) UserCenterFeedAdapter.this.getItems().get(i)).entity;
                    if (UserCenterFeedAdapter.isShareEvent(itemEntity) && itemEntity != null && itemEntity.detailEntity != null
                            && itemEntity.detailEntity.getKtvOpusBaseInfo() != null) {
                        KtvGenericOpus genericOpus = itemEntity.detailEntity.getKtvOpusBaseInfo().createGenericOpus();
                        if (itemEntity.detailEntity.getEventType() == 4) {
                            if (itemEntity.detailEntity.getUser() != null) {
                                genericOpus.setKtvOpusAuthorHeadUrl(itemEntity.detailEntity.getUser().getAvatar());
                            }
                        } else {
                            genericOpus.setKtvOpusAuthorHeadUrl(itemEntity.avatarUrl);
                        }
                        opusList.add(genericOpus);
                    }
                }
            }
            // The tapped work is built the same way and passed as the current item; a
            // KtvOpusPlayEvent is then posted on the event bus.
            KtvGenericOpus currentOpus = this.entity.detailEntity.getKtvOpusBaseInfo().createGenericOpus();
            if (this.entity.detailEntity.getEventType() == 4) {
                if (this.entity.detailEntity.getUser() != null) {
                    currentOpus.setKtvOpusAuthorHeadUrl(this.entity.detailEntity.getUser().getAvatar());
                }
            } else {
                currentOpus.setKtvOpusAuthorHeadUrl(this.entity.avatarUrl);
            }
            CommentCheckHelper.openKtvOpusList(true, opusList, currentOpus, UserCenterFeedAdapter.this.fragment);
            EventBus.getDefault().post(new KtvOpusPlayEvent());
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onViewClick(v);
            } catch (Throwable ignored) {
            }
            forwardOpus(v);
        }
    }

    protected class ThreeImageHolder extends BaseHolder {
        /**
         * Field initializers run after the BaseHolder constructor, so rootView is already set when
         * these lookups happen.
         */
        ImageView firstImage = (ImageView) findViewFromRoot(R.id.hhl);
        ImageView secondImage = (ImageView) findViewFromRoot(R.id.hhm);
        ImageView thirdImage = (ImageView) findViewFromRoot(R.id.hhn);
        FlowTextView flowText = (FlowTextView) findViewFromRoot(R.id.hhk);

        public ThreeImageHolder(View itemView) {
            super(itemView);
            // Sizing happens once here; recycled holders keep these dimensions.
            UserCenterFeedAdapter.this.applyGridSize(this.firstImage, this.secondImage, this.thirdImage);
            this.flowText.setFlowMaxLines(2);
        }
    }

    protected class ArticleHolder extends BaseHolder {
        ImageView coverImage = (ImageView) findViewFromRoot(R.id.ga5);
        FlowTextView flowText = (FlowTextView) findViewFromRoot(R.id.hhk);

        public ArticleHolder(View itemView) {
            super(itemView);
            this.flowText.setFlowMaxLines(2);
        }
    }

    protected class VideoHolder extends BaseHolder {
        RoundFrameLayout coverFrame = (RoundFrameLayout) findViewFromRoot(R.id.gwm);
        TextView durationText;
        View playView;
        FlowTextView flowText;
        ImageView coverImage;

        /**
         * The play view and cover get the click listener that is current when the holder is built,
         * and the bind sets the bean tag they read.
         */
        public VideoHolder(View itemView) {
            super(itemView);
            this.coverFrame.setRound(DisplayUtils.dp2px(6.0F));
            this.durationText = (TextView) findViewFromRoot(R.id.hfy);
            this.playView = findViewFromRoot(R.id.hfw);
            this.flowText = (FlowTextView) findViewFromRoot(R.id.hho);
            this.playView.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            this.coverImage = (ImageView) findViewFromRoot(R.id.ga5);
            this.coverImage.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            ViewGroup.LayoutParams layoutParams = this.coverFrame.getLayoutParams();
            layoutParams.width = UserCenterFeedAdapter.this.cardWidth;
            layoutParams.height = UserCenterFeedAdapter.this.cardHeight;
            this.coverFrame.setLayoutParams(layoutParams);
            this.flowText.setFlowMaxLines(2);
        }
    }

    protected class ShowHolder extends BaseHolder {
        FlowTextView contentText = (FlowTextView) findViewFromRoot(com.tencent.talvarix.R.id.content);
        ImageView coverImage = (ImageView) findViewFromRoot(R.id.h1j);
        TextView nameView = (TextView) findViewFromRoot(R.id.h1k);
        TextView timeView = (TextView) findViewFromRoot(R.id.h1l);

        public ShowHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared holder for song, comment and playlist cards. The constructor swaps the h1p
     * placeholder for the bg_ card layout and then looks up the card's views.
     */
    public class MusicCircleHolder extends BaseHolder {
        public ImageView vipTag;
        FlowTextView contentText;
        CommentExpandableTextView expandableText;
        View bottomDivider;
        ImageView bottomIcon;
        View playingMask;
        MediaBoxLayout mediaBox;
        ImageView coverImage;
        public ImageView playIcon;
        TextView titleView;
        View artistRow;
        TextView subtitleView;
        public ImageView playButton;
        View secondaryMediaBox;
        ScaleAnimatorImageView favImage;
        MediaBoxLayout cardView;

        public MusicCircleHolder(View itemView) {
            super(itemView);
            // Replace the placeholder card with the dynamic card layout at the same position
            View oldCard = findViewFromRoot(R.id.h1p);
            ViewGroup root = (ViewGroup) itemView;
            int index = root.indexOfChild(oldCard);
            root.removeView(oldCard);
            LayoutInflater layoutInflater = LayoutInflater.from(itemView.getContext());
            root.addView(layoutInflater.inflate(R.layout.bg_, root, false), index);
            this.vipTag = (ImageView) itemView.findViewById(R.id.jdy);
            this.contentText = (FlowTextView) findViewFromRoot(com.tencent.talvarix.R.id.content);
            this.expandableText = (CommentExpandableTextView) findViewFromRoot(R.id.ilv);
            this.bottomDivider = findViewFromRoot(R.id.i2o);
            this.bottomIcon = (ImageView) findViewFromRoot(R.id.i4q);
            this.playingMask = findViewFromRoot(R.id.h1p);
            this.mediaBox = (MediaBoxLayout) findViewFromRoot(R.id.iko);
            this.coverImage = (ImageView) findViewFromRoot(R.id.h1q);
            this.playIcon = (ImageView) findViewFromRoot(R.id.jnm);
            this.titleView = (TextView) findViewFromRoot(R.id.h1r);
            this.artistRow = findViewFromRoot(R.id.ikr);
            this.subtitleView = (TextView) findViewFromRoot(R.id.h1s);
            this.playButton = (ImageView) findViewFromRoot(R.id.h1t);
            this.secondaryMediaBox = findViewFromRoot(R.id.fa4);
            this.favImage = (ScaleAnimatorImageView) findViewFromRoot(R.id.fa5);
            this.cardView = (MediaBoxLayout) findViewFromRoot(R.id.jnn);
            // Sets the fav image's two timing values to 100ms.
            this.favImage.setInterval(100L);
            this.favImage.setClickableInterval(100L);
            this.playButton.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            this.mediaBox.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            this.playingMask.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            this.cardView.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            CommentExpandableTextView commentExpandableTextView = this.expandableText;
            // Guarded because the expandable text is absent in some of the layouts this holder is
            // built from.
            if (commentExpandableTextView != null) {
                commentExpandableTextView.setUcenterLineSpac(true);
            }
        }
    }

    public class AlbumHolder extends BaseHolder {
        FlowTextView textView = (FlowTextView) findViewFromRoot(com.tencent.talvarix.R.id.content);
        public ImageView coverImage = (ImageView) findViewFromRoot(R.id.huv);
        public ImageView playButton = (ImageView) findViewFromRoot(R.id.h1t);
        public TextView nameView = (TextView) findViewFromRoot(R.id.h1r);
        public TextView countView = (TextView) findViewFromRoot(R.id.h1s);

        public AlbumHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the forward, song-card and music-photo helpers on top of the picture holder. The fields
     * above are found after the superclass constructors have prepared rootView.
     */
    public class KtvHolder extends PicTextHolder {
        public DynamicViewHolder forwardCardHelper = null;
        public SongViewHolder ktvCardHelper = null;
        public ForwardHolder forwardHolder = null;
        View retryView = findViewFromRoot(R.id.gyh);
        ImageView uploadingIcon = (ImageView) findViewFromRoot(R.id.gyj);
        TextView uploadProgressText = (TextView) findViewFromRoot(R.id.gyk);
        View liveBadge = findViewFromRoot(R.id.i40);
        ImageView liveAnimIcon = (ImageView) findViewFromRoot(R.id.mjk);
        View statusRow = findViewFromRoot(R.id.gyl);
        TextView likeTimeText = (TextView) findViewFromRoot(R.id.jr1);
        CircleEntryView circleEntry = (CircleEntryView) findViewFromRoot(R.id.gam);
        FrameLayout pictureFrame = (FrameLayout) findViewFromRoot(R.id.im1);
        RelativeLayout likeRow = (RelativeLayout) findViewFromRoot(R.id.im2);
        RelativeLayout replyRow = (RelativeLayout) findViewFromRoot(R.id.im3);
        private DynInsertPlaylistView playlistView = (DynInsertPlaylistView) findViewFromRoot(R.id.gye);
        public MusicPhotoViewHolder musicPhotoHelper;

        public KtvHolder(View view) {
            super(view);
            // Each helper searches the same item view for its own child views.
            this.forwardCardHelper = new DynamicViewHolder(view);
            this.ktvCardHelper = new SongViewHolder(view);
            this.forwardHolder = new ForwardHolder(view);
            this.musicPhotoHelper = new MusicPhotoViewHolder(view);
        }

        /**
         * Holds the views of the forwarded-work section. If the layout has no forward view, every
         * field stays null.
         */
        public class ForwardHolder {
            public CommentSupportHolder forwardActions = null;
            public DynamicViewHolder forwardHeader = null;
            public MZDynamicKtvForwardView forwardView = null;
            public StateTextView forwardNameText = null;
            public KtvDynamicForwardImageView forwardImages = null;

            public ForwardHolder(View view) {
                if (view == null) {
                    return;
                }
                this.forwardView = (MZDynamicKtvForwardView) view.findViewById(R.id.i41);
                if (this.forwardView != null) {
                    this.forwardHeader = new DynamicViewHolder(this.forwardView);
                    this.forwardActions = new CommentSupportHolder(this.forwardView, true);
                    this.forwardNameText = (StateTextView) this.forwardView.findViewById(R.id.mim);
                    this.forwardImages = (KtvDynamicForwardImageView) this.forwardView.findViewById(R.id.im0);
                }
            }
        }
    }

    protected class PicTextHolder extends MusicCircleHolder {
        /**
         * Picture grid used by picture posts, karaoke works and dynamics.
         */
        PictureLayout pictureLayout = (PictureLayout) findViewFromRoot(R.id.h1o);

        public PicTextHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Common card frame: it inserts the bg9 card as the first child of the container, looks up the
     * header, count and action views, and attaches the shared click listener to them.
     */
    public class BaseHolder extends RecyclerView.ViewHolder {
        View rootView;
        ViewGroup contentRoot;
        ViewGroup cardContainer;
        ImageView avatarImage;
        KGAuthImageView authImage;
        TextView nameText;
        KGSexImageView sexImage;
        TextView timeText;
        ImageView statusIcon;
        FollowTextView followText;
        StateImageView favButton;
        LinearLayout actionRow;
        TextView titleText;
        UserCenterFunctionTextView likeCountView;
        UserCenterFunctionTextView commentCountView;
        UserCenterFunctionTextView giftCountView;
        TextView labelText;
        View dividerView;

        public BaseHolder(View itemView) {
            super(itemView);
            // Inflated against itemView for its layout params but not attached yet; it is added to
            // cardContainer below.
            View cardView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.bg9, (ViewGroup) itemView, false);
            this.rootView = itemView;
            this.contentRoot = (ViewGroup) findViewFromRoot(R.id.h1x);
            this.cardContainer = (ViewGroup) findViewFromRoot(R.id.aje);
            this.cardContainer.addView(cardView, 0);
            this.avatarImage = (ImageView) findViewFromRoot(R.id.h1y);
            this.authImage = (KGAuthImageView) findViewFromRoot(R.id.h14);
            this.nameText = (TextView) findViewFromRoot(R.id.gyi);
            this.sexImage = (KGSexImageView) findViewFromRoot(R.id.h1z);
            this.timeText = (TextView) findViewFromRoot(R.id.h21);
            this.statusIcon = (ImageView) findViewFromRoot(R.id.h20);
            this.followText = (FollowTextView) findViewFromRoot(com.zaltatro.common.R.id.kg_flow_follow);
            this.favButton = (StateImageView) findViewFromRoot(R.id.h22);
            this.actionRow = (LinearLayout) findViewFromRoot(R.id.im5);
            this.titleText = (TextView) findViewFromRoot(R.id.h1u);
            this.likeCountView = (UserCenterFunctionTextView) findViewFromRoot(R.id.dz0);
            this.commentCountView = (UserCenterFunctionTextView) findViewFromRoot(R.id.h1v);
            this.giftCountView = (UserCenterFunctionTextView) findViewFromRoot(R.id.jr2);
            this.giftCountView.setVisibility(View.GONE);
            if (this.commentCountView != null) {
                this.commentCountView.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            }
            if (this.likeCountView != null) {
                this.likeCountView.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            }
            this.rootView.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            this.avatarImage.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            this.nameText.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            this.timeText.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            this.followText.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            this.labelText = (TextView) this.rootView.findViewById(R.id.h0z);
            this.dividerView = this.rootView.findViewById(R.id.h1n);
            this.dividerView.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            // Screen size type 0 gets 12dp paddings around the counts, and other sizes get tighter
            // 6dp ones.
            if (DisplayUtils.getScreenSizeType(UserCenterFeedAdapter.this.fragment.getContext()) == 0) {
                int dtPadding = DisplayUtils.dp2px(12.0F);
                this.giftCountView.setPadding(DisplayUtils.dp2px(7.0F), 0, dtPadding, 0);
                this.likeCountView.setPadding(dtPadding, 0, dtPadding, 0);
                this.commentCountView.setPadding(dtPadding, 0, DisplayUtils.dp2px(15.0F), 0);
            } else {
                int dtPadding = DisplayUtils.dp2px(6.0F);
                this.giftCountView.setPadding(DisplayUtils.dp2px(1.0F), 0, dtPadding, 0);
                this.likeCountView.setPadding(dtPadding, 0, dtPadding, 0);
                this.commentCountView.setPadding(dtPadding, 0, DisplayUtils.dp2px(15.0F), 0);
            }
        }

        /**
         * Tags the header and count views with the bean for the shared listener, loads the avatar,
         * and writes the time and status label. The owner's fav button appears only on rows that
         * are not local and that isLikeable accepts.
         */
        protected void bindBase(BaseFlowBean bean) {
            this.nameText.setText(bean.nickname);
            this.avatarImage.setTag(bean);
            this.nameText.setTag(bean);
            this.timeText.setTag(bean);
            this.followText.setTag(bean);
            this.rootView.setTag(R.id.h1n, bean);
            if (this.dividerView != null) {
                this.dividerView.setTag(R.id.h1n, bean);
            }
            if (this.commentCountView != null) {
                this.commentCountView.setTag(R.id.h1n, bean);
            }
            if (this.likeCountView != null) {
                this.likeCountView.setTag(R.id.h1n, bean);
            }
            UserCenterFeedAdapter.this.imageLoader.load(bean.avatar).placeholder(R.drawable.e72).into(this.avatarImage);
            String timeStr = MusicZoneUtils.formatTime(bean.publishTime);
            boolean isTimeShow;
            if (bean instanceof MusicCircleBean) {
                DynamicEntity entity = ((MusicCircleBean) bean).entity;
                // Some circle items take their time from the entity's time text instead of
                // publishTime.
                if (FlowListCodec.useEntityTime(bean)) {
                    timeStr = MusicZoneUtils.formatTime(DateUtils2.parseTime(entity.timeText) / 1000L);
                }
                isTimeShow = !(entity.isUploadingFailed || entity.isUploading);
            } else {
                isTimeShow = true;
            }
            this.timeText.setText((isTimeShow ? timeStr + "   " : "") + UserCenterFeedAdapter.getStatusLabel(bean));
            this.nameText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME));
            this.authImage.applyAuth(bean.vipStatus == 1, bean.starStatus == 1, bean.authLevel == 3, bean.studentStatus == 2, bean.actorStatus == 1);
            long userId = UserPrefs.getValidUserId();
            if (bean.localId == 0L && userId > 0L && userId == bean.userId && UserCenterFeedAdapter.this.isLikeable(bean)) {
                this.favButton.setTag(bean);
                this.favButton.setVisibility(View.VISIBLE);
                this.favButton.setOnClickListener(UserCenterFeedAdapter.this.clickListener);
            } else {
                this.favButton.setVisibility(View.GONE);
            }
        }

        /**
         * Fills likeCountView with the count and the reply icon; a count of zero or less leaves
         * the number blank.
         */
        protected void bindLikeCount(int count) {
            if (count <= 0) {
                this.likeCountView.setText("");
            } else {
                this.likeCountView.setText(CountFormatter.format(count));
            }
            this.likeCountView.setCompoundDrawables(UserCenterFeedAdapter.this.iconHelper.dvrIcon, null, null, null);
            this.likeCountView.setContentDescription("");
        }

        /**
         * Puts the count in commentCountView. The flag picks the share or play icon and the
         * selected state.
         */
        public void bindCommentCount(int count, boolean canComment) {
            String str = "";
            if (count <= 0) {
                this.commentCountView.setText("");
            } else {
                this.commentCountView.setText(CountFormatter.format(count));
            }
            UserCenterFunctionTextView userCenterFunctionTextView = this.commentCountView;
            SkinnedFlowIcons skinnedFlowIcons = UserCenterFeedAdapter.this.iconHelper;
            userCenterFunctionTextView.setCompoundDrawables(canComment ? skinnedFlowIcons.shareIcon : skinnedFlowIcons.playIcon, null, null, null);
            this.commentCountView.setContentDescription(canComment ? "" : str);
            this.commentCountView.setSelect(canComment);
        }

        /**
         * Same as bindCommentCount, but with the favorite and unfavorite icon pair.
         */
        public void bindShareCount(int count, boolean canComment) {
            String str = "";
            if (count <= 0) {
                this.commentCountView.setText("");
            } else {
                this.commentCountView.setText(CountFormatter.format(count));
            }
            UserCenterFunctionTextView userCenterFunctionTextView = this.commentCountView;
            SkinnedFlowIcons skinnedFlowIcons = UserCenterFeedAdapter.this.iconHelper;
            userCenterFunctionTextView.setCompoundDrawables(canComment ? skinnedFlowIcons.favorIcon : skinnedFlowIcons.unfavorIcon, null, null, null);
            this.commentCountView.setContentDescription(canComment ? "" : str);
            this.commentCountView.setSelect(canComment);
        }

        /**
         * Returns null before rootView is set, and the cast to T is unchecked, so a wrong id only
         * fails where the result is used.
         */
        protected <T extends View> T findViewFromRoot(int id) {
            View view = this.rootView;
            if (view != null) {
                return view.findViewById(id);
            }
            return null;
        }
    }

    class EndHolder extends RecyclerView.ViewHolder {
        /**
         * End-of-list row whose text is set once at creation.
         */
        private TextView endText;

        public EndHolder(View itemView) {
            super(itemView);
            this.endText = (TextView) itemView.findViewById(R.id.c4a);
            this.endText.setText("");
        }
    }

    /**
     * The error row's clickable view comes from the KTV or the common layout, matching the choice
     * in onCreateViewHolder. The common layout also gets the compact failure view.
     */
    class ErrorHolder extends RecyclerView.ViewHolder {
        private View contentView;
        private KGLoadFailureCommonView1 errorView;

        public ErrorHolder(View itemView) {
            super(itemView);
            if (UserCenterFeedAdapter.this.ktvMode) {
                this.contentView = itemView.findViewById(R.id.hov);
            } else {
                this.contentView = itemView.findViewById(R.id.ml);
                this.errorView = (KGLoadFailureCommonView1) itemView.findViewById(R.id.igg);
                this.errorView.applyCompactLayout();
            }
        }
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        private TextView emptyText;

        /**
         * In KTV mode only the text view is found. Otherwise a LinearLayout root gets gravity 49,
         * which is TOP | CENTER_HORIZONTAL, with a 32dp top padding.
         */
        public EmptyHolder(View itemView) {
            super(itemView);
            if (UserCenterFeedAdapter.this.ktvMode) {
                this.emptyText = (TextView) itemView.findViewById(R.id.h5v);
            } else {
                if (itemView instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) itemView;
                    layout.setGravity(49);
                    layout.setPadding(layout.getPaddingLeft(), DisplayUtils.dp2px(32.0F), layout.getPaddingRight(),
                            layout.getPaddingBottom());
                }
                this.emptyText = (TextView) itemView.findViewById(R.id.dus);
                this.emptyText.setCompoundDrawablePadding(DisplayUtils.dp2px(10.0F));
            }
        }
    }

    /**
     * Placeholder loading row with nothing to bind.
     */
    class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Trailing load-more row with nothing to bind.
     */
    class LoadMoreHolder extends RecyclerView.ViewHolder {
        public LoadMoreHolder(View itemView) {
            super(itemView);
        }
    }
}
