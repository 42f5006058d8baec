/*
 * Backs a swipeable play bar whose pages each show a song's title, artist, like state, play button
 * and blurred cover. The song is chosen by the page's offset from the pager's current item: 0 is
 * the current song, 1 the next, and any other value the previous. Pages come from ItemHolder
 * objects kept in holderPool and reused once their view is detached, while holders maps each live
 * adapter position to its holder until destroyItem recycles and drops it. Because getItemPosition
 * returns POSITION_NONE, every data set change rebuilds all pages from the playback service.
 * Clicks are forwarded to PlayBarListener or PlayingBarCallback, and covers load through Glide or
 * an avatar request on an IO thread.
 */
package com.zaltatro.android.app.remixflutter.view.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarCallback;
import com.zaltatro.android.app.remixflutter.view.BitmapHolder;
import com.zaltatro.android.app.remixflutter.view.BitmapTranscoder;
import com.zaltatro.android.app.remixflutter.view.PlayerBgImageView;
import com.zaltatro.android.app.remixflutter.view.blur.BlurBitmapTarget;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.framework.avatar.net.request.AvatarHttpClient;
import com.zaltatro.framework.avatar.entity.AvatarImage;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.shortvideo.rx.manager.SubscriptionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PlayBarViewPagerAdapterV3 extends PagerAdapter {

    private Context context;

    private PlayBarListener playBarListener;
    private PlayingBarCallback extraListener;
    /**
     * Live pages keyed by absolute adapter position. The getLikeImage, getControlView and
     * getPlayButton lookups search here, so they return null for a position that is not currently
     * instantiated.
     */
    private HashMap<Integer, ItemHolder> holders = new HashMap<>();
    /**
     * Every holder inflated so far. Entries are only added, and a holder is reused when its view
     * has no parent.
     */
    private List<ItemHolder> holderPool = new ArrayList<>();


    private ViewPager viewPager;

    private int offset = 0;
    /**
     * Assigned only in the constructor, so getCount reflects the queue size read when the adapter
     * was created.
     */
    private int queueSize = 0;

    public PlayBarViewPagerAdapterV3(Context context, ViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
        this.queueSize = PlaybackServiceUtil.getQueueSize();
    }


    @Override
    public int getCount() {
        // A one-song queue gives a single page, and any other size, including 0, gives 2048 pages.
        // Page content depends on the offset from the current item, not on the position itself.
        return queueSize == 1 ? 1 : 2048;
    }

    public int getMiddlePosition() {
        // Example: 2048 pages gives 2048 / 2 - 1 = 1023, while a one-page adapter gives 0.
        return getCount() > 1 ? (getCount() / 2 - 1) : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the item view itself as the key object, so an identity
        // comparison is enough.
        return view == (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        // Searches by view identity. recycle cancels any pending avatar request, and removing the
        // entry keeps getHolder from returning a detached page.
        Iterator<Map.Entry<Integer, ItemHolder>> iterator = holders.entrySet().iterator();
        while (iterator.hasNext()) {
            ItemHolder holder = iterator.next().getValue();
            if (v == holder.itemView) {
                holder.recycle();
                if (DebugLog.isDebug) {
                    DebugLog.log("lmfaaa", "destroyItem remove holder: " + holder);
                }
                iterator.remove();
                break;
            }
        }
        // Detaching the view sets its parent to null, which is what lets instantiateItem take this
        // holder from the pool again.
        container.removeView(v);
    }

    public ItemHolder getHolder(int position) {
        return holders.get(position);
    }

    public HashMap<Integer, ItemHolder> getHolders() {
        return holders;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ItemHolder holder = null;
        // The first pooled holder with a detached view is reused. Only when none is free is a new
        // layout inflated, with attachToRoot false because addView below attaches it.
        for (ItemHolder h : holderPool) {
            if (h.itemView.getParent() == null) {
                holder = h;
                break;
            }
        }
        if (holder == null) {
            holder = new ItemHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.ca4, container, false));
            holderPool.add(holder);
        }
        // Offset from the current item. With the current item at 1023, position 1024 gives 1 (next
        // song); 1022 gives -1 and 1025 gives 2, and both of those are bound to the previous song
        // by the else branch.
        holder.setPosition(position - viewPager.getCurrentItem());
        if (DebugLog.isDebug) {
            DebugLog.log("lmfaaa_playbar", "instantiateItem xoff: " + (position - viewPager.getCurrentItem()));
        }
        if (holder.getPosition() == 0) {
            holder.bindMusic(PlaybackServiceUtil.getCurKGMusicWrapper());
            // Each branch refreshes the play icon because a reused view still shows the icon from
            // its earlier binding.
            holder.updatePlayState();
        } else if (holder.getPosition() == 1) {
            holder.bindMusic(PlaybackServiceUtil.getNextKGMusicWrapper());
            holder.updatePlayState();
        } else {
            holder.bindMusic(PlaybackServiceUtil.getPreviousKGMusicWrapper());
            holder.updatePlayState();
        }

        // Replaces any listener a reused view had, so each view keeps exactly one page-click
        // handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                if (playBarListener != null) {
                    playBarListener.onPlayBarClick();
                }
            }
        });

        // Overwrites any holder stored earlier under the same position.
        holders.put(position, holder);
        container.addView(holder.itemView);
        return holder.itemView;
    }

    /**
     * Looks up the page at an absolute adapter position and returns null when that page isn't
     * instantiated.
     */
    public ImageView getLikeImage(int position) {
        ItemHolder itemHolder = getHolder(position);
        if (itemHolder != null) {
            return (ImageView) itemHolder.itemView.findViewById(R.id.lpk);
        }
        return null;
    }

    /**
     * ItemHolder 的控制区域 id:ctr
     */
    public View getControlView(int position) {
        ItemHolder itemHolder = getHolder(position);
        if (itemHolder != null) {
            return itemHolder.itemView.findViewById(R.id.ctr);
        }
        return null;
    }

    public ImageButton getPlayButton(int position) {
        ItemHolder itemHolder = getHolder(position);
        if (itemHolder != null) {
            return (ImageButton) itemHolder.itemView.findViewById(R.id.cu8);
        }
        return null;
    }

    public void setPlayBarListener(PlayBarListener playBarListener) {
        this.playBarListener = playBarListener;
    }

    public void setExtraListener(PlayingBarCallback extraListener) {
        this.extraListener = extraListener;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as stale, so notifyDataSetChanged destroys and re-instantiates
        // all of them, picking up the new current, next and previous songs.
        return POSITION_NONE;
    }

    /**
     * 点击播放栏的接口
     */
    public interface PlayBarListener {
        void onPlayBarClick();
        void onLikeClick();
    }

    /**
     * 播放栏的item
     */
    public class ItemHolder {
        //播放按钮
        private ImageButton playButton;
        //音乐名字以及歌名
        private TextView titleText;
        private TextView artistText;
        //背景图片
        public PlayerBgImageView background;
        //播放栏-歌曲 以及点击播放栏跳转相关
        private View playBarView;
        //点击用户是否喜欢 id： lpk
        private ImageView likeImage;

        private View moreView;
        private View infoView;
        private View controlView;
        private View coverMaskView;

        /**
         * Offset from the pager's current item at instantiation, not the adapter position.
         */
        private int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public View itemView;
        /**
         * The last bound wrapper. loadCover compares against it to drop avatar results for a song
         * that is no longer shown.
         */
        private KGMusicWrapper music;
        /**
         * Handle of the latest avatar request, cancelled and cleared by recycle.
         */
        private Subscription coverSubscription;

        public ItemHolder(View view) {
            itemView = view;
            initViews(itemView);
            setListeners();
        }

        private void initViews(View view) {
            playButton = (ImageButton) view.findViewById(R.id.cu8);
            titleText = (TextView) view.findViewById(R.id.cu6);
            artistText = (TextView) view.findViewById(R.id.cu5);
            background = (PlayerBgImageView) view.findViewById(R.id.lov);
            playBarView = view.findViewById(R.id.lpl);

            likeImage = (ImageView) view.findViewById(R.id.lpk);

            coverMaskView = view.findViewById(R.id.lox);
            infoView = view.findViewById(R.id.ist);
            moreView = view.findViewById(R.id.isv);
            controlView = view.findViewById(R.id.ctr);

            titleText.setMaxWidth((int) context.getResources().getDimension(com.zaltatro.common.R.dimen.playing_bar_primary_text_max_width));
        }

        private void setListeners() {
            // Each tracking call is wrapped in try/catch so a tracking failure cannot block the
            // forwarded callback. The play button goes to extraListener, while the bar and like
            // image go to playBarListener.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    if (extraListener != null) {
                        extraListener.onClick(v);
                    }
                }
            });


            playBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    if (playBarListener != null) {
                        playBarListener.onPlayBarClick();
                    }
                }
            });

            likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {}
                    if (playBarListener != null) {
                        playBarListener.onLikeClick();
                    }
                }
            });

        }

        public void updatePlayState() {
            // Reads the service state on every call, so the icon shows pause while playing and
            // play otherwise. The adapter calls this right after each bind.
            if (PlaybackServiceUtil.isPlaying()) {
                playButton.setImageDrawable(context.getResources().getDrawable(com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_pause_default));
            } else {
                playButton.setImageDrawable(context.getResources().getDrawable(com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_play_default));
            }
        }

        public void bindMusic(KGMusicWrapper m) {
            // Stored even when null. A null wrapper leaves the old texts and images on screen, but
            // it still changes music, so a pending avatar result for the old song is discarded.
            music = m;
            if (m != null) {
                KGMusic kgMusic = m.getKGMusic();
                if (kgMusic != null) {
                    // The track name is preferred, and only when it is empty does the second
                    // element of the parsed display name become the title.
                    String[] name = SongNameParser.parse(kgMusic.getDisplayName());
                    if (!TextUtils.isEmpty(kgMusic.getTrackName())) {
                        titleText.setText(kgMusic.getTrackName());
                    } else {
                        titleText.setText(name[1]);
                    }
                    artistText.setText(kgMusic.getArtistName());
                }
                if (DebugLog.isDebug && kgMusic != null) {
                    DebugLog.log("lmf", "playBarViewPpager music initView :" + kgMusic.getDisplayName());
                }
                // The like icon follows the favorite lookup by hash and mix id.
                boolean isFav = FavTagHelper.isFavorite(m.getHash(), m.getMixId());
                if (likeImage!=null)
                likeImage.setImageResource(isFav?R.drawable.fdz:R.drawable.fe0);

                if (kgMusic != null && kgMusic.getImageUrlTemplate() != null) {
                    // For example, "…/{size}/a.jpg" becomes "…/480/a.jpg". With no template, the
                    // mask is shown.
                    int size = 480;
                    String bgUrl = kgMusic.getImageUrlTemplate().replace("{size}", size + "");

                    if (TextUtils.isEmpty(bgUrl)) {
                        coverMaskView.setVisibility(View.VISIBLE);
                    } else {
                        coverMaskView.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(bgUrl)) {
                        coverMaskView.setVisibility(View.VISIBLE);
                    } else if (bgUrl.equals("h5")) {   //h5 时改用头像作为背景
                        // The literal URL h5 triggers the avatar lookup in loadCover instead of a
                        // direct image load.
                        loadCover(m, background,coverMaskView);
                    } else {
                        coverMaskView.setVisibility(View.GONE);
                        BlurBitmapTarget bitmapTarget = new BlurBitmapTarget(background);
                        // The bitmap is transcoded into a BitmapHolder and handed to
                        // BlurBitmapTarget, which shows it on background.
                        Glide.with(context).load(bgUrl).asBitmap().transcode(new BitmapTranscoder(context), BitmapHolder.class).into(bitmapTarget);
                    }
                } else {
                    coverMaskView.setVisibility(View.VISIBLE);
                }

            }
        }

        private void loadCover(KGMusicWrapper music, PlayerBgImageView background,View coverMaskView) {

            // Uses a raw OnSubscribe and raw Action1, so each call method casts its argument.
            // fetchAvatars catches request exceptions and emits null, so the error action only
            // sees failures outside the request. The work runs on the IO scheduler, and results
            // arrive on the main thread, where views may be changed.
            Subscription subscription = Observable.create(new Observable.OnSubscribe() {


                public void fetchAvatars(Subscriber<? super List<AvatarImage>> subscriber) {
                    List<AvatarImage> images = null;
                    try {
                        images = new AvatarHttpClient().requestAvatars(music.getHash(),
                                music.getSingerName(),
                                music.getMixId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    subscriber.onNext(images);
                    subscriber.onCompleted();
                }


                @Override
                public void call(Object o) {
                    fetchAvatars((Subscriber) o);
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1() {

                public void onAvatarsLoaded(List<AvatarImage> images) {
                    // The parameter music shadows the field, so this compares the song the request
                    // was made for with the one now bound. A rebind in between discards the
                    // result.
                    if (ItemHolder.this.music != music) {
                        return;
                    }
                    // A null list from a failed request, or an empty list, leaves the cover hidden
                    // behind the mask.
                    if (images==null||images.size()<=0){
                        coverMaskView.setVisibility(View.VISIBLE);
                        return;
                    }
                    coverMaskView.setVisibility(View.GONE);

                    // Only the first avatar is used.
                    String url = images.get(0).getUrl();
                    BlurBitmapTarget bitmapTarget = new BlurBitmapTarget(background);
                    Glide.with(context)
                            .load(url).asBitmap()
                            .transcode(new BitmapTranscoder(context), BitmapHolder.class)
                            .into(bitmapTarget);
                }

                @Override
                public void call(Object o) {
                    onAvatarsLoaded((List<AvatarImage>) o);
                }
            }, new Action1() {

                public void onError(Throwable e) {
                    if (DebugLog.isDebug) {
                        ToastUtils.show(e.toString());
                    }
                    DebugLog.logException(e);
                    // The visibility change is posted to the view's queue so it runs on the UI
                    // thread.
                    coverMaskView.post(new Runnable() {
                        @Override
                        public void run() {
                            coverMaskView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void call(Object o) {
                    onError((Throwable) o);
                }
            });

            // The subscription is registered with SubscriptionManager and kept until recycle.
            SubscriptionManager.getInstance().add(subscription);
            coverSubscription = subscription;
        }



        public void recycle() {
            // Set to null after unsubscribing, so a second recycle call does nothing.
            if (coverSubscription != null) {
                coverSubscription.unsubscribe();
                coverSubscription = null;
            }
        }
    }
}
