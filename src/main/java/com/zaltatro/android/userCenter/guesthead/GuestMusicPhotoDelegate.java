/*
 * Shows a user's music-photo works as a horizontal strip of at most ten cards inside a profile
 * header section. The data comes from the network and, on the signed-in user's own page, is also
 * written to and read back from a JSON cache. loadNetData and loadLocalData fetch on an IO thread,
 * then hand the result on the main thread to setUserCenterMusicPhotoInfoEntity, which keeps it in
 * musicPhotoInfoEntity and pushes its list into MusicPhotoAdapter. The adapter holds the same bean
 * objects as that entity, so like toggles, EventBus events and updateItem change beans in place
 * and redraw the strip. Where saveData is called, the whole entity is rewritten to the cache.
 * Clicks on the more link, a card or its comment button go out through MusicPhotoItemCallback, and
 * the EventBus registration made in the constructor must be undone by release.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zaltatro.android.albumsquare.square.entity.AlbumEntityEvent;
import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.event.AlbumNameEvent;
import com.zaltatro.android.albumsquare.square.event.AlbumVideoEvent;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.widget.AudioAdFitCenterImageView;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.NameCountEvent;
import com.zaltatro.android.userCenter.newest.entity.UserCenterMusicPhotoInfoEntity;
import com.zaltatro.android.userCenter.newest.protocol.MusicPhotoProtocol;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuestMusicPhotoDelegate extends BaseGuestHeadDelegate {
    // 个人中心-首页：音乐相册数据缓存key
    private static final String PERS_CENTER_MUSIC_PHOTO_CACHE_KEY = "UserCenterTotalListen";
    /**
     * Its list holds the same bean references as musicPhotoInfoEntity's list, because setItems
     * copies references with addAll, so a bean changed through either one is seen by both.
     */
    private MusicPhotoAdapter phoneAdapter;
    /**
     * These three are written only by the scroll listener when the strip settles; pageNum is the
     * number of whole view widths scrolled.
     */
    int firstVisibleItem = 0;
    int lastVisibleItem = 0;
    int pageNum = 0;
    /**
     * Stays null until setOnGuestSvItemCall is called; until then the more, card and comment
     * clicks do nothing beyond their tracking.
     */
    private MusicPhotoItemCallback musicPhotoItemCall;

    /**
     * Last non-empty result shown. It stays null until the first list with items arrives, and
     * every event handler returns early while it is null.
     */
    private UserCenterMusicPhotoInfoEntity musicPhotoInfoEntity;

    public GuestMusicPhotoDelegate(Context context, long userId) {
        super(context, R.layout.bg5, userId);
        // The click handler wraps analytics tracking in a catch-all so a tracking failure never
        // stops the callback or the report. Svar1 marks whether the page is viewed by a guest or
        // by its owner.
        initTitle("音乐故事", "更多", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackView(v);
                } catch (Throwable e) {

                }
                if (musicPhotoItemCall != null) {
                    musicPhotoItemCall.onMoreClick(GuestMusicPhotoDelegate.this.mUserId);
                }
                StatisticsReporter
                    .report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.MUSIC_PHOTO_MORE_CLICK)
                                .setFt("音乐tab各栏目点击更多-音乐相册")
                                .setSvar1(guestMode ? "客态" : "主态").setSvar2(mUserId + ""));

            }


        });
        phoneAdapter = new MusicPhotoAdapter();
        kgRecyclerView.setAdapter(phoneAdapter);
        kgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //newState  0:停止滑动  1:手指正在滑动 2:惯性滚动
                if (newState == 0) {
                    // Reports only when the strip can scroll in at least one direction, so a short
                    // list that fits on screen sends no slide event.
                    if (kgRecyclerView.canScrollHorizontally(1) || kgRecyclerView.canScrollHorizontally(-1)) {
                        //第一个可见的ITEM
                        firstVisibleItem = Math.max(layoutManager.findFirstVisibleItemPosition(), 0);
                        //最后一个可见的ITEM
                        lastVisibleItem = Math.max(layoutManager.findLastVisibleItemPosition(), 0);

                        int scrollXDistance = kgRecyclerView.computeHorizontalScrollOffset();

                        pageNum = 0;
                        // The width check avoids a division by zero before the view is measured.
                        // For example, an offset of 900 with a width of 360 gives pageNum 900 /
                        // 360 = 2.
                        if (kgRecyclerView.getMeasuredWidth() != 0) {
                            pageNum = scrollXDistance / kgRecyclerView.getMeasuredWidth();

                        }
                        // The slide report goes out one second after the scroll stops and carries
                        // the last visible index captured at that moment, not a later one.
                        Observable.just(Integer.valueOf(lastVisibleItem)).
                            delaySubscription(1000L, TimeUnit.MILLISECONDS).
                            subscribe(new Action1<Integer>() {
                                @Override
                                public void call(Integer item) {
                                    StatisticsReporter
                                        .report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.MUSIC_PHOTO_SLIDE)
                                                    .setFt("音乐tab滑动-音乐相册")
                                                    .setIvarr2(item + "")
                                                    .setSvar1(guestMode ? "客态" : "主态").setSvar2(mUserId + ""));
                                }
                            });


                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Registration makes the onEventMainThread handlers below receive events on the main
        // thread, and it must be paired with the unregister in release.
        EventBus.getDefault().register(this);
    }

    //点赞状态变化事件
    public void onEventMainThread(NameCountEvent event) {
        if (musicPhotoInfoEntity == null) {
            return;
        }
        List<UserCenterMusicPhotoInfoEntity.DataBean.ListBean> listBeans = musicPhotoInfoEntity.getData().getList();
        for (UserCenterMusicPhotoInfoEntity.DataBean.ListBean bean : listBeans) {
            if (TextUtils.equals(bean.getArticle_id(), event.getName())) {
                bean.setIs_like(event.getCount());
                if (event.getCount() == 1) {
                    bean.setLike_num(bean.getLike_num() + 1);
                } else {
                    bean.setLike_num(bean.getLike_num() - 1);
                    if (bean.getLike_num() <= 0) {
                        bean.setLike_num(0);
                    }

                }
                notifyDataSetChanged();
                saveData(musicPhotoInfoEntity);
                break;
            }
        }

    }

    private void notifyDataSetChanged() {
        if (phoneAdapter != null) {
            phoneAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void release() {
        super.release();
        // Without this, the default EventBus keeps a reference to the delegate and keeps calling
        // its handlers after the section is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lets the host screen handle navigation. Each call receives the profile user id this delegate
     * was built with, not the viewer's id.
     */
    public interface MusicPhotoItemCallback {
        void onMoreClick(long userId);

        void onItemClick(UserCenterMusicPhotoInfoEntity.DataBean.ListBean listBean, long userId);

        void onCommentClick(UserCenterMusicPhotoInfoEntity.DataBean.ListBean listBean, long userId);

    }

    public void setOnGuestSvItemCall(MusicPhotoItemCallback call) {
        this.musicPhotoItemCall = call;

    }


    private class MusicPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private List<UserCenterMusicPhotoInfoEntity.DataBean.ListBean> items = new ArrayList<>();

        public MusicPhotoAdapter() {
        }

        /**
         * A null list is ignored and the current items stay. Otherwise the contents are replaced,
         * not appended, and a full redraw follows.
         */
        public void setItems(List<UserCenterMusicPhotoInfoEntity.DataBean.ListBean> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.az0, parent, false);
            return new MusicPhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof MusicPhotoViewHolder) {
                ((MusicPhotoViewHolder) viewHolder).bindItem(getItem(position), position);
            }
        }

        private UserCenterMusicPhotoInfoEntity.DataBean.ListBean getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            // At most ten cards are shown even if the list is longer; for example, 15 items give a
            // count of 10. This matches the page size of 10 requested in loadNetData.
            return items.size() > 10 ? 10 : items.size();
        }

        /**
         * 音乐相册-UI
         */
        private class MusicPhotoViewHolder extends RecyclerView.ViewHolder {

            private AudioAdFitCenterImageView coverImage;//封面
            private View videoTag;//视频标签
            private TextView qualityText;//音质

            private View songLayout;//点歌听
            private View songDivider;//分隔线视图
            private View songNameLayout;//歌曲名称布局

            private TextView songInfoText;//歌曲名和歌手名
            private TextView titleText;//标题

            private View likeButton;//点赞视图
            private SkinBasicTransIconBtn likeIcon;//点赞图标
            private TextView likeCountText;//点赞数字

            private View commentButton;//评论视图
            private TextView commentCountText;//评论数字

            private View invalidOverlay;//下架提示蒙层



            MusicPhotoViewHolder(View view) {
                super(view);
                // Each card is as wide as the base class's item width, and -2 is the wrap-content
                // height.
                view.setLayoutParams(new RecyclerView.LayoutParams(getMusicPhotoItemWidth(), -2));
                coverImage = (AudioAdFitCenterImageView) view.findViewById(R.id.ijx);
                videoTag = view.findViewById(R.id.ijy);
                qualityText = (TextView) view.findViewById(R.id.ijz);
                songLayout = view.findViewById(R.id.ik2);
                songDivider = view.findViewById(R.id.ik0);

                songNameLayout = view.findViewById(R.id.ik1);
                likeButton = view.findViewById(R.id.ik6);
                likeCountText = (TextView) view.findViewById(R.id.ik8);

                likeIcon = (SkinBasicTransIconBtn) view.findViewById(R.id.ik7);
                commentButton = view.findViewById(R.id.ik9);
                commentCountText = (TextView) view.findViewById(R.id.ika);

                titleText = (TextView) view.findViewById(R.id.ik4);
                songInfoText = (TextView) view.findViewById(R.id.ik3);

                invalidOverlay = view.findViewById(R.id.ikb);


                // 设置图片的缩放
                coverImage.setScaleType(ImageView.ScaleType.MATRIX);
                coverImage.setScale(1.3333f);

            }


            /**
             * Holders are recycled, so every listener and visibility is reset on each bind. The
             * item is stored as a view tag, and the click listeners read it back from the tag when
             * clicked, so a recycled card acts on whatever item it shows at that moment.
             */
            private void bindItem(final UserCenterMusicPhotoInfoEntity.DataBean.ListBean item, int position) {
                //封面点击事件
                itemView.setTag(item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackView(v);
                        } catch (Throwable e) {

                        }
                        if (v.getTag() instanceof UserCenterMusicPhotoInfoEntity.DataBean.ListBean) {
                            UserCenterMusicPhotoInfoEntity.DataBean.ListBean item = (UserCenterMusicPhotoInfoEntity.DataBean.ListBean) v.getTag();
                            onItemView(item, mUserId);
                        }
                    }
                });

                //点赞事件
                likeButton.setTag(item);
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackView(v);
                        } catch (Throwable e) {

                        }
                        if (v.getTag() instanceof UserCenterMusicPhotoInfoEntity.DataBean.ListBean) {
                            UserCenterMusicPhotoInfoEntity.DataBean.ListBean item = (UserCenterMusicPhotoInfoEntity.DataBean.ListBean) v.getTag();
                            like(item);
                        }
                    }
                });

                //评论事件
                commentButton.setTag(item);
                commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackView(v);
                        } catch (Throwable e) {

                        }
                        if (v.getTag() instanceof UserCenterMusicPhotoInfoEntity.DataBean.ListBean) {
                            UserCenterMusicPhotoInfoEntity.DataBean.ListBean item = (UserCenterMusicPhotoInfoEntity.DataBean.ListBean) v.getTag();
                            onCommentView(item, mUserId);
                        }
                    }
                });

                //主要根据songhash判断是否有关联歌曲
                boolean hasSong = !TextUtils.isEmpty(item.getSong_hash());

                songLayout.setVisibility(hasSong ? View.VISIBLE : View.GONE);
                songDivider.setVisibility(hasSong ? View.VISIBLE : View.GONE);

                titleText.setText(item.getTitle());

                //视频
                boolean isVideo = "video".equals(item.getType());

                // A video card hides the song name even when the item has one. A non-video card
                // shows "name - singer" when both are present, for example "A - B", shows just the
                // name when the singer is empty, and hides the row when the name is empty.
                if (isVideo) {
                    PlayerUtils.showViews(videoTag);

                    //干掉歌名信息
                    PlayerUtils.hideViews(songNameLayout);

                } else {
                    PlayerUtils.hideViews(videoTag);

                    String songName = item.getSong_name();
                    if (!TextUtils.isEmpty(songName)) {
                        PlayerUtils.showViews(songNameLayout);
                        if (!TextUtils.isEmpty(item.getSinger_name())) {
                            songName = songName + " - " + item.getSinger_name();
                        }
                        songInfoText.setText(songName);
                    } else {
                        PlayerUtils.hideViews(songNameLayout);
                    }

                }

                //音质
                if (item.getQuality() == 1) {
                    qualityText.setVisibility(View.VISIBLE);

                } else {
                    qualityText.setVisibility(View.GONE);
                }

                //下架
                if (item.getStatus() != 2) {
                    PlayerUtils.showViews(likeButton,commentButton);
                    PlayerUtils.hideViews(invalidOverlay);
                    likeCountText.setText(CountFormatter.format(item.getLike_num()));
                    commentCountText.setText(CountFormatter.format(item.getComment_num()));

                    // A liked item gets an explicit colour read from the current skin. An unliked
                    // item gets a skin colour type instead, so its icon follows later skin
                    // changes.
                    if (item.getIs_like() == 1) {
                        likeIcon.setSkinColor(SkinManager2.getInstance()
                                .getColor(SkinColorType.COMMON_WIDGET));
                        likeCountText
                                .setTextColor(SkinManager2.getInstance()
                                        .getColor(SkinColorType.COMMON_WIDGET));
                    } else {
                        likeIcon.setSkinColorType(SkinColorType.BASIC_WIDGET);
                        likeCountText
                                .setTextColor(SkinManager2.getInstance()
                                        .getColor(SkinColorType.SECONDARY_TEXT));
                    }

                    com.bumptech.glide.Glide.with(context)
                            .load(item.getCover())
                            .placeholder(isVideo ?
                                    com.zaltatro.common.R.drawable.kg_dymanic_music_video_default_img :
                                    com.zaltatro.common.R.drawable.kg_dymanic_music_photo_default_img)
                            .into(coverImage);

                } else {

                    coverImage.setImageResource(com.zaltatro.common.R.drawable.kg_dymanic_music_unvalid_img);
                    PlayerUtils.showViews(invalidOverlay);
                    PlayerUtils.hideViews(likeButton,commentButton);
                }

            }
        }
    }

    /**
     * 音乐相册-交互事件-点赞
     */
    private void like(final UserCenterMusicPhotoInfoEntity.DataBean.ListBean item) {
        if (DebugLog.DEBUG) {
            DebugLog.log("GuestMusicPhotoDelegate", "like");
        }
        if (!DisplayUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTips(context);
            return;
        }
        if (item.isLikeRequesting()) {
            return;
        }

        item.setLikeRequesting(true);

        Subscription like = Observable.just(item)
                .observeOn(Schedulers.io())
                .map(new Func1<UserCenterMusicPhotoInfoEntity.DataBean.ListBean, Boolean>() {
                    @Override
                    public Boolean call(UserCenterMusicPhotoInfoEntity.DataBean.ListBean listBean) {
                        return MusicPhotoProtocol.requestLike(listBean.getArticle_id(), listBean.getIs_like() == 1 ? 0 : 1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                       @Override
                       public void call(Boolean likeSuccess) {
                           // Local state changes only on a true result. A null or false result
                           // leaves the item as it was and shows no toast.
                           if (likeSuccess != null && likeSuccess) {
                               if (item.getIs_like() == 1) {
                                   fragment.showToast("已取消点赞");
                                   item.setIs_like(0);
                                   // Decrementing from 0 would give -1, so the count is clamped at
                                   // zero. Incrementing has no upper clamp.
                                   item.setLike_num(item.getLike_num() - 1);
                                   if (item.getLike_num() <= 0) {
                                       item.setLike_num(0);
                                   }
                               } else {
                                   fragment.showToast("已点赞");
                                   item.setIs_like(1);
                                   item.setLike_num(item.getLike_num() + 1);
                               }
                               // 刷新页面
                               if (musicPhotoInfoEntity != null) {
                                   notifyDataSetChanged();
                                   saveData(musicPhotoInfoEntity);
                               }
                           }
                           item.setLikeRequesting(false);
                       }
                   },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                item.setLikeRequesting(false);
                            }
                        });
        subscriptions.add(like);

    }

    /**
     * 音乐相册-交互事件-封面点击回调
     */
    private void onItemView(UserCenterMusicPhotoInfoEntity.DataBean.ListBean item, long userId) {

        if (musicPhotoItemCall != null) {
            musicPhotoItemCall.onItemClick(item, userId);
        }

    }

    /**
     * 音乐相册-交互事件-评论点击回调
     */
    private void onCommentView(UserCenterMusicPhotoInfoEntity.DataBean.ListBean item, long userId) {

        if (musicPhotoItemCall != null) {
            musicPhotoItemCall.onCommentClick(item, userId);
        }
    }

    /**
     * Nothing is written in guest mode. The entity is serialised to JSON and passed to reportAsync
     * under the signed-in user's id. Serialisation errors are swallowed, so a failed save only
     * leaves the previous cache in place.
     */
    private void saveData(UserCenterMusicPhotoInfoEntity musicPhotoInfoEntity) {
        if (guestMode) {
            return;
        }
        try {
            Gson gson = new Gson();
            String dataJson = gson.toJson(musicPhotoInfoEntity);
            reportAsync(PERS_CENTER_MUSIC_PHOTO_CACHE_KEY, UserPrefs.getValidUserId() + "", dataJson);
        } catch (Throwable e) {

        }
    }

    /**
     * Returns null for JSON that fails to parse, so the caller treats a corrupt cache the same as
     * no cache.
     */
    private UserCenterMusicPhotoInfoEntity parseData(String dataJson) {

        try {
            Gson gson = new Gson();
            UserCenterMusicPhotoInfoEntity musicPhotoInfoEntity = gson.fromJson(dataJson, UserCenterMusicPhotoInfoEntity.class);
            return musicPhotoInfoEntity;
        } catch (Throwable e) {

        }
        return null;

    }

    /**
     * Restores the cached list for the signed-in user only. The cache is read off the main thread,
     * and only a non-null parsed entity is passed on, with isNetLoad false, which keeps an empty
     * cache from showing the empty state.
     */
    public void loadLocalData(long userId) {
        if (isGuest(userId)) {
            return;
        }
        Subscription like = Observable.just(Long.valueOf(userId))
                .observeOn(Schedulers.io())
                .map(new Func1<Long, UserCenterMusicPhotoInfoEntity>() {
                    @Override
                    public UserCenterMusicPhotoInfoEntity call(Long userId) {
                        // 先读取本地缓存
                        if (UserPrefs.getValidUserId() == userId) {
                            String jsonData = getPreferenceValue(PERS_CENTER_MUSIC_PHOTO_CACHE_KEY, userId + "");
                            if (!TextUtils.isEmpty(jsonData)) {
                                return parseData(jsonData);
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserCenterMusicPhotoInfoEntity>() {
                    @Override
                    public void call(UserCenterMusicPhotoInfoEntity result) {
                        if (result == null) {
                            return;
                        }
                        setUserCenterMusicPhotoInfoEntity(result, false);

                    }
                });
        subscriptions.add(like);
    }

    /**
     * Both album events pass their entity to updateItem, but only when an entity is present, it
     * has a non-empty article id and a list is already shown.
     */
    public void onEventMainThread(AlbumEntityEvent event) {
        if (musicPhotoInfoEntity == null) {
            return;
        }
        if (event != null && event.getVideoEntity() != null) {
            if (TextUtils.isEmpty(event.getVideoEntity().article_id)) {
                return;
            }
            updateItem(event.getVideoEntity());
        }
    }

    public void onEventMainThread(AlbumVideoEvent event) {
        if (musicPhotoInfoEntity == null) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.log("dev-log-music-photo", "AlbumPlayerDataUpdateEvent " + event.albumVideoEntity);
        }
        if (event != null && event.albumVideoEntity != null) {
            if (TextUtils.isEmpty(event.albumVideoEntity.article_id)) {
                return;
            }
            updateItem(event.albumVideoEntity);
        }
    }

    /**
     * When the named article is in the current list, the whole first page is fetched again from
     * the network instead of patching the single bean; the loop stops at the first match.
     */
    public void onEventMainThread(AlbumNameEvent event) {
        if (musicPhotoInfoEntity == null) {
            return;
        }
        if (TextUtils.isEmpty(event.getName())) {
            return;
        }
        List<UserCenterMusicPhotoInfoEntity.DataBean.ListBean> listBeans = musicPhotoInfoEntity.getData().getList();
        for (int i = 0; i < listBeans.size(); i++) {
            UserCenterMusicPhotoInfoEntity.DataBean.ListBean bean = listBeans.get(i);
            if (event.getName().equals(bean.getArticle_id())) {
                loadNetData(mUserId);
                break;
            }
        }
    }

    //同步单条作品的点赞、评论数据
    public void updateItem(final AlbumVideoEntity entity) {
        if (DebugLog.DEBUG) {
            DebugLog.log("dev-log-music-photo", "updateItem");
        }
        if (entity != null) {
            Subscription subscription = Observable.just(new ArrayList<>(musicPhotoInfoEntity.getData().getList()))
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<List<UserCenterMusicPhotoInfoEntity.DataBean.ListBean>, Integer>() {
                        @Override
                        public Integer call(List<UserCenterMusicPhotoInfoEntity.DataBean.ListBean> listBeans) {
                            for (int i = 0; i < listBeans.size(); i++) {
                                UserCenterMusicPhotoInfoEntity.DataBean.ListBean bean = listBeans.get(i);
                                if (entity.getArticleId() != null && entity.getArticleId().equals(String.valueOf(bean.getArticle_id()))) {
                                    bean.setLike_num(entity.like_num);
                                    bean.setIs_like(entity.is_like);
                                    bean.setComment_num(entity.comment_num);
                                    return i;
                                }
                            }
                            return -1;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer index) {
                            notifyDataSetChanged();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
            subscriptions.add(subscription);
        }
    }

    @Override
    public void loadData(long userId) {
        // A user id of 0 is ignored, so nothing is requested.
        if (userId == 0) {
            return;
        }
        loadNetData(userId);
    }

    /**
     * Requests page 1 with 10 items. A null result or a status other than 1 goes to loadFail;
     * otherwise the result is shown as a network load. It is cached only when the profile belongs
     * to the signed-in user.
     */
    private void loadNetData(long userId) {
        Subscription like = Observable.just(Long.valueOf(userId))
                .observeOn(Schedulers.io())
                .map(new Func1<Long, UserCenterMusicPhotoInfoEntity>() {
                    @Override
                    public UserCenterMusicPhotoInfoEntity call(Long userId) {
                        //直接请求
                        return MusicPhotoProtocol.requestOpusPage(userId, 1, 10);

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserCenterMusicPhotoInfoEntity>() {
                    @Override
                    public void call(UserCenterMusicPhotoInfoEntity result) {
                        if (result == null || result.getStatus() != 1) {
                            loadFail(10);
                        } else {
                            //显示数据
                            setUserCenterMusicPhotoInfoEntity(result, true);
                        }
                        if (result != null && result.getStatus() == 1 && UserPrefs.getValidUserId() == mUserId) {
                            saveData(result);
                        }
                    }
                });

        subscriptions.add(like);
    }

    /**
     * True only when the entity and its data exist but the list is null or empty. A null entity or
     * null data gives false, so it separates an empty answer from a missing one.
     */
    private boolean isEmptp(UserCenterMusicPhotoInfoEntity entity) {

        return entity != null &&
                entity.getData() != null && (entity.getData().getList() == null || entity.getData().getList().isEmpty());
    }

    /**
     * For a missing or empty list: if a list has already been shown (autoLoad), the call is
     * ignored unless it is a network load with data but no items, which then shows the empty
     * state. A cache load with an empty list never shows the empty state. A non-empty list sets
     * autoLoad, is stored, updates the title count from total and fills the adapter.
     */
    private void setUserCenterMusicPhotoInfoEntity(UserCenterMusicPhotoInfoEntity musicPhotoInfoEntity, boolean isNetLoad) {
        if (musicPhotoInfoEntity == null || musicPhotoInfoEntity.getData() == null || musicPhotoInfoEntity.getData().getList() == null
                || musicPhotoInfoEntity.getData().getList().isEmpty()) {
            if (autoLoad && !(isNetLoad && isEmptp(musicPhotoInfoEntity))) {
                return;
            }
            if (!isNetLoad && isEmptp(musicPhotoInfoEntity)) {
                return;
            }
            loadEmpty(10);
            return;
        }
        autoLoad = true;
        unsubscribe();

        this.musicPhotoInfoEntity = musicPhotoInfoEntity;
        itemTitleView.setTipNum(musicPhotoInfoEntity.getData().getTotal());
        phoneAdapter.setItems(musicPhotoInfoEntity.getData().getList());
        loadResult(10, isNetLoad, true);

    }

    @Override
    public void onShow() {
        super.onShow();
        // Redraws on show so that changes made to beans while the section was hidden appear.
        notifyDataSetChanged();
    }
}
