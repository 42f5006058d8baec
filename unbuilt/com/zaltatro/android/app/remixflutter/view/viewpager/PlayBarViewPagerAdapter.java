/*
 * Supplies ViewPager pages for a play bar, one per entry in musicList, each showing title, singer,
 * play state, like state and cover art. Page views are inflated once and kept in viewCache.
 * instantiateItem reuses a cached view that has no parent, binds it to a position and records it
 * in viewMap; destroyItem detaches the view and drops its viewMap entry so it can be reused.
 * Binding may start an asynchronous avatar lookup, whose result is applied only if the cover's tag
 * still holds the same track. Clicks are tracked and then forwarded to two optional listeners.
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

import com.bumptech.glide.g_2;
import com.zaltatro.android.app.additionalui.playbar.PlayButtonClickListener;
import com.zaltatro.android.app.remixflutter.view.ImageTransform;
import com.zaltatro.android.app.remixflutter.view.PlayerBgImageView;
import com.zaltatro.android.app.remixflutter.view.PlayerBgResource;
import com.zaltatro.android.app.remixflutter.view.target.PlayerBgTarget;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.FavoriteUtil;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.avatar.entity.AvatarInfo;
import com.zaltatro.framework.avatar.protocol.fetch.AvatarFetcher;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.util.MusicNameUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.shortvideo.rx.manager.SubscriptionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.e_2;
import rx.k;
import rx.l;
import rx.schedulers.Schedulers;

public class PlayBarViewPagerAdapter extends PagerAdapter {

    /**
     * Maps each currently instantiated position to its page view; instantiateItem adds entries and
     * destroyItem removes them.
     */
    private HashMap<Integer, View> viewMap = new HashMap<>();
    /**
     * Every page view ever inflated; the list only grows, and an entry is free for reuse while it
     * has no parent.
     */
    private List<View> viewCache = new ArrayList<>();
    private Context context;
    private List<KGMusicWrapper> musicList;
    /**
     * These fields are overwritten on every bindItemView call, so they refer to the most recently
     * bound page, which is not necessarily the one on screen. The public coverImageView follows
     * the same rule.
     */
    private ImageButton playButton;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView likeButton;
    private View itemClickArea;
    public PlayerBgImageView coverImageView;
    private View barDivider;
    private View barBackground;

    private PlayBarClickListener clickListener;
    private View barContent;
    private View coverMask;

    private PlayButtonClickListener playClickListener;

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == ((View) o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Scans by identity and removes only the first entry holding this view. Removing the view
        // from the container then clears its parent, which lets instantiateItem reuse it.
        Iterator<Map.Entry<Integer, View>> iterator = this.viewMap.entrySet().iterator();
        while (iterator.hasNext()) {
            if (view == iterator.next().getValue()) {
                iterator.remove();
                break;
            }
        }
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (LogUtil.DEBUG) {
            LogUtil.d("lmf", "playBarViewPpager instantiateItem");
        }
        View v = null;
        // A cached view without a parent is detached from the pager and can be rebound; if none is
        // free, a new view is inflated and cached.
        for (View view : this.viewCache) {
            if (view.getParent() == null) {
                v = view;
                break;
            }
        }
        if (v == null) {
            v = LayoutInflater.from(container.getContext()).inflate(R.layout.c_m, container, false);
            this.viewCache.add(v);
        }
        bindItemView(v, position);
        // A new listener replaces the earlier one each time the view is reused; a page tap reports
        // onItemClick only when clickListener is set.
        v.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (clickListener != null)
                    clickListener.onItemClick();
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });
        this.viewMap.put(position, v);
        container.addView(v);
        return v;
    }

    private void bindItemView(View v, int position) {
        playButton = (ImageButton) v.findViewById(R.id.cu8);
        titleView = (TextView) v.findViewById(R.id.cu6);
        subtitleView = (TextView) v.findViewById(R.id.cu5);
        coverImageView = (PlayerBgImageView) v.findViewById(R.id.lnb);
        itemClickArea = v.findViewById(R.id.lny);
        likeButton = (ImageView) v.findViewById(R.id.lnx);
        coverMask = v.findViewById(R.id.lnc);
        barBackground = v.findViewById(R.id.is1);
        barDivider = v.findViewById(R.id.is3);
        barContent = v.findViewById(R.id.ctr);

        titleView.setMaxWidth((int) context.getResources().getDimension(com.zaltatro.common.R.dimen.playing_bar_primary_text_max_width));
        // The play/pause icon reflects PlaybackServiceUtil.isPlaying at bind time only; it is not
        // refreshed here when playback state changes.
        if (PlaybackServiceUtil.isPlaying()) {
            playButton.setImageDrawable(context.getResources().getDrawable(com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_pause_default));
        } else {
            playButton.setImageDrawable(context.getResources().getDrawable(com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_play_default));
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (playClickListener != null)
                    playClickListener.onClick(v);
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });

        itemClickArea.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (clickListener != null)
                    clickListener.onItemClick();
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v2) {
                if (clickListener != null) {
                    clickListener.onLikeClick();
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });

        KGMusicWrapper wrapper = this.musicList.get(position);
        // The cover is tagged with the wrapper it is bound to, so loadCoverImage can tell when a
        // late avatar result belongs to a page that has since been rebound.
        coverImageView.setTag(R.id.lnb, wrapper);
        // With a null wrapper nothing below runs, so a reused page keeps the text, like icon and
        // cover from its previous binding.
        if (wrapper != null) {
            KGMusic music = wrapper.getMusic();
            if (music != null) {
                String nameSinger[] = MusicNameUtil.split(music.getDisplayName());
                // The track name is used when non-empty; otherwise the title is the second element
                // of MusicNameUtil.split on the display name.
                if (!TextUtils.isEmpty(music.getTrackName())) {
                    titleView.setText(music.getTrackName());
                } else {
                    titleView.setText(nameSinger[1]);
                }
                subtitleView.setText(music.getSingerName());
            }
            if (LogUtil.DEBUG && music != null) {
                LogUtil.d("lmf", "playBarViewPpager music initView :" + music.getDisplayName());
            }
            // Like state is looked up by hash and mix id: a favorite shows drawable fct, otherwise
            // fcu.
            boolean isLiked = FavoriteUtil.isFavorite(wrapper.getHash(), wrapper.getMixId());
            if (likeButton != null) {
                likeButton.setImageResource(isLiked ? R.drawable.fct : R.drawable.fcu);
            }
            if (music != null && music.getImageUrl() != null) {
                // The {size} placeholder is filled with 480, so a url such as a/{size}/b.jpg
                // becomes a/480/b.jpg.
                String url = music.getImageUrl().replace("{size}", "480");
                if (TextUtils.isEmpty(url)) {
                    coverMask.setVisibility(View.VISIBLE);
                } else {
                    coverMask.setVisibility(View.GONE);
                }
                // Three cases. An empty url shows the mask. The exact string h5 goes to the avatar
                // lookup, with the mask left hidden by the block above until the lookup resolves.
                // Any other url hides the mask and is passed, with an ImageTransform and a
                // PlayerBgTarget around the cover, to the g_2 chain.
                if (TextUtils.isEmpty(url)) {
                    coverMask.setVisibility(View.VISIBLE);
                } else if (url.equals("h5")) {
                    // 封面地址为"h5"时改用头像接口加载
                    loadCoverImage(wrapper, coverImageView, coverMask);
                } else {
                    coverMask.setVisibility(View.GONE);
                    PlayerBgTarget target = new PlayerBgTarget(coverImageView);
                    g_2.b(context).a(url).j().a(new ImageTransform(context), PlayerBgResource.class).a(target);
                }
            } else {
                // With no music or no image url, the mask shows instead of a cover.
                coverMask.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadCoverImage(KGMusicWrapper wrapper, PlayerBgImageView coverImage, View placeholder) {
        // The chain is given Schedulers.io() and then AndroidSchedulers.mainThread(), with
        // bindAvatars as the result handler and handleError as the error handler.
        l sub = e_2.a(new e_2.a_2() {

            @Override
            public void call(Object t) {
                fetchAvatars((k) t);
            }

            public void fetchAvatars(k<? super List<AvatarInfo>> subscriber) {
                List<AvatarInfo> avatars = null;
                try {
                    // Fetch exceptions are caught and printed, so avatars stays null and onNext
                    // still delivers it. Such failures end in bindAvatars, which shows the
                    // placeholder, rather than in handleError.
                    avatars = (new AvatarFetcher()).fetch(wrapper.getHash(), wrapper.getSingerName(), wrapper.getMixId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.onNext(avatars);
                subscriber.onCompleted();
            }
        }).b(Schedulers.io()).a(AndroidSchedulers.mainThread()).a(new Action1() {

            @Override
            public void call(Object t) {
                bindAvatars((List) t);
            }

            public void bindAvatars(List<AvatarInfo> avatars) {
                // Drops the result when the cover has since been rebound to another wrapper; the
                // check compares references, not track contents.
                if (coverImage.getTag(R.id.lnb) != wrapper) {
                    return;
                }
                if (avatars != null && avatars.size() > 0) {
                    placeholder.setVisibility(View.GONE);
                    // Only the first avatar's url is used.
                    String url = avatars.get(0).getUrl();
                    PlayerBgTarget target = new PlayerBgTarget(coverImage);
                    g_2.b(PlayBarViewPagerAdapter.this.context).a(url).j().a(new ImageTransform(PlayBarViewPagerAdapter.this.context), PlayerBgResource.class).a(target);
                } else {
                    placeholder.setVisibility(View.VISIBLE);
                }
            }
        }, new Action1() {

            @Override
            public void call(Object t) {
                handleError((Throwable) t);
            }

            public void handleError(Throwable e) {
                if (LogUtil.DEBUG) {
                    ToastUtils.show(e.toString());
                }
                LogUtil.printException(e);
                // post queues the visibility change on the view's UI thread, whatever thread
                // reports the error.
                placeholder.post(new Runnable() {

                    @Override
                    public void run() {
                        placeholder.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        SubscriptionManager.getInstance().add(sub);
    }


    /**
     * Returning POSITION_NONE marks every current page as gone, so notifyDataSetChanged destroys
     * and re-instantiates each one and bindItemView runs again with fresh data.
     */
    @Override
    public int getItemPosition(Object object) {
        // 防止notifyDataSetChanged()不刷新
        return POSITION_NONE;
    }

    /**
     * onItemClick fires for taps on the whole page and on itemClickArea, and onLikeClick for taps
     * on the like button. Without a listener, taps are tracked and otherwise ignored.
     */
    public interface PlayBarClickListener {
        void onItemClick();

        void onLikeClick();
    }

}
