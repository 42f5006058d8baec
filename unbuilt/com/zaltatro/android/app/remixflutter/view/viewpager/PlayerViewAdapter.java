/*
 * Supplies one pager page per playback-queue entry, each showing cover art or a background image,
 * the song title and singer, and a lyric view driven by the lyric manager. Page views are inflated
 * once, given a PlayerViewHolder as their tag, and reused. destroyItem detaches a page,
 * unregisters its lyric view, stops the title marquee and parks the page in recycledViews.
 * instantiateItem takes a parked page or inflates a new one, rebinds it to queue index position %
 * queue size, and records it in views under that index. setPrimaryItem stores the shown index, and
 * getItemPosition compares each page against it, so a data refresh keeps only the shown page and
 * rebuilds the rest.
 */
package com.zaltatro.android.app.remixflutter.view.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.app.remixflutter.view.BitmapTarget;
import com.zaltatro.android.app.remixflutter.view.BitmapTarget.BitmapLoadCallback;
import com.zaltatro.android.app.remixflutter.view.BitmapWrapper;
import com.zaltatro.android.app.remixflutter.view.ImageTransform;
import com.zaltatro.android.app.remixflutter.view.PlayerBgImageView;
import com.zaltatro.android.app.remixflutter.view.WaveProgressView;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.CommonSettings;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric4.FixLineLyricView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.PlayerSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class PlayerViewAdapter extends PagerAdapter {

    public PlayerBgImageView bgView;
    /**
     * Maps a queue index to the page currently attached for it; destroyItem removes the entry, and
     * getTitleView, getLyricView and getItemPosition read it.
     */
    private HashMap<Integer, View> views = new HashMap<>();
    private int screenWidth;
    private Context context = KGApplication.getContext();
    /**
     * Detached pages waiting for reuse; each keeps its holder tag, styling and click listeners
     * from when it was inflated.
     */
    private LinkedList<View> recycledViews = new LinkedList<>();

    private ImageView coverImage;
    private float maxWidth;
    private int screenHeight;
    private boolean bgEnabled;
    private ActionListener listener;

    private Bitmap loadedBitmap;
    /**
     * Queue index of the primary page, set by setPrimaryItem; it stays 0 until the first call.
     */
    private int currentPosition;

    /**
     * Holder of the page most recently instantiated; it is overwritten on every instantiateItem
     * call.
     */
    PlayerViewHolder holder;

    @Override
    public int getCount() {
        // Page positions are 0 to queue size minus 1, so the modulo in instantiateItem leaves them
        // unchanged while the queue size holds steady.
        return PlaybackServiceUtil.getQueueSize();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object handed back from instantiateItem is the page view itself, so identity
        // comparison is enough.
        return view == (View) object;
    }

    /**
     * 条目被点击的监听回调
     */
    public interface ActionListener {
        void onLyricClick();
        void onItemClick();
    }

    /**
     * Unregistering stops the lyric manager from driving a view that is leaving the screen.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Start time for the duration log line written at the end of this method.
        long t = System.currentTimeMillis();

        final View view = (View) object;

        // 回收歌词与标题控件
        FixLineLyricView lyricView = (FixLineLyricView) view.findViewById(R.id.f69);
        // Releasing and unregistering here pairs with the addLyricView call in instantiateItem, so
        // a parked page is not kept in the lyric manager.
        if (lyricView != null) {
            lyricView.release();
            LyricManager.getInstance().removeLyricView(lyricView);
        }

        KGMarqueeTextView3 titleView = (KGMarqueeTextView3) view.findViewById(R.id.f60);
        if (titleView != null) {
            // The marquee is stopped before parking so a detached title does not keep animating.
            titleView.stopMarquee();
        }

        if (LogUtil.isDebug) {
            LogUtil.d("lmf", "destroyItem");

        }

        // Searches by value rather than by key, so the entry is found whatever index it was stored
        // under; it stops at the first match because instantiateItem stores a page under one index
        // at a time.
        Iterator<Map.Entry<Integer, View>> iterator2 = views.entrySet().iterator();
        while (iterator2.hasNext()) {
            Map.Entry<Integer, View> entry = iterator2.next();
            if (view == entry.getValue()) {
                iterator2.remove();
                break;
            }
        }

        LogUtil.d("lmfa", "destroyItem 代码运行时间： " + (System.currentTimeMillis() - t) + "ms");

        // The page must leave the container before parking, because instantiateItem adds a reused
        // page back to a container.
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        long t = System.currentTimeMillis();

        // Turns the pager position into a queue index, for example position 3 with 5 queued songs
        // gives 3. The queue must be non-empty, since a size of 0 makes the modulo throw.
        int currentLockIndex = position % PlaybackServiceUtil.getQueueSize();

        View root = null;
        // Inflates only when no parked page exists; otherwise the oldest parked page is reused.
        if (recycledViews.size() == 0) {
            root = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.c_l, container, false);


            // Child views are looked up once per inflated page and kept in the holder, so
            // rebinding a reused page needs no findViewById calls.
            holder = new PlayerViewHolder();
            holder.rootLayout = root.findViewById(R.id.ljo);
            holder.coverImage = (ImageView) root.findViewById(R.id.f67);
            holder.bgView = (PlayerBgImageView) root.findViewById(R.id.cnt);
            holder.blurView = (PlayerBgImageView) root.findViewById(R.id.lnb);

            holder.lyricView = (FixLineLyricView) root.findViewById(R.id.f69);
            holder.titleView = (KGMarqueeTextView3) root.findViewById(R.id.f60);
            holder.artistView = (TextView) root.findViewById(R.id.f63);

            holder.labelOne = (TextView) root.findViewById(R.id.lns);
            holder.labelTwo = (TextView) root.findViewById(R.id.lnt);
            holder.layoutOne = (LinearLayout) root.findViewById(R.id.lnr);
            holder.labelThree = (TextView) root.findViewById(R.id.lnv);
            holder.labelFour = (TextView) root.findViewById(R.id.lnw);
            holder.layoutTwo = (LinearLayout) root.findViewById(R.id.lnu);
            holder.dividerView = root.findViewById(R.id.lng);
            holder.waveView = (WaveProgressView) root.findViewById(R.id.lnf);

            // Styling is applied only at inflation, so a reused page keeps the lyric style and
            // lyric click listener it was given then.
            styleLyricView(holder);

            // The holder tag is what the reuse branch below reads back.
            root.setTag(holder);
        } else {
            root = recycledViews.removeFirst();
            LogUtil.d("lmfa", "holder get view " + recycledViews.size());
            holder = (PlayerViewHolder) root.getTag();
        }

        // All three binds take their data from the current playback queue, so a reused page shows
        // whichever song now sits at currentLockIndex.
        loadBackground(holder, currentLockIndex);
        bindSongInfo(holder,currentLockIndex);
        bindExtras(holder);

        // Registers the lyric view on every attach; destroyItem unregisters it on every detach.
        LyricManager.getInstance().addLyricView(holder.lyricView);
        // A new listener replaces the earlier one on a reused page, so only one item-click handler
        // is active per page.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure in DataCollector is swallowed so that the tap still reaches the
                // listener.
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable throwable) {
                }
                if (listener != null) {
                    listener.onItemClick();
                }
            }
        });

        // 将view存进map便于在回收的时候做出对应的操作
        views.put(currentLockIndex, root);
        // The page is added only after it is fully bound and recorded in views.
        container.addView(root);

        LogUtil.d("lmfa", "instantiateItem 代码运行时间： " + (System.currentTimeMillis() - t) + "ms");

        return root;
    }

    private void loadBackground(final PlayerViewHolder holder, final int currentLockIndex) {
        // Screen size and the 400dp width are read again on every bind.
        screenWidth = SystemUtils.getScreenSize( KGApplication.getContext() )[0];
        screenHeight = SystemUtils.getScreenSize( KGApplication.getContext() )[1];
        maxWidth = SystemUtils.dip2px( KGApplication.getContext(), 400f );

        // With the background setting on, bgView shows and the cover is hidden; with it off, the
        // reverse.
        bgEnabled = PlayerSettings.getInstance().isBgEnabled();
        holder.bgView.setVisibility(bgEnabled ? View.VISIBLE : View.GONE);
        holder.coverImage.setVisibility(bgEnabled ? View.GONE : View.VISIBLE);
        // Shifts the cover right by a third of 400dp, for example 800px / 3 ≈ 266.7px on a
        // density-2 screen.
        holder.coverImage.setTranslationX(SystemUtils.dip2px( context, 400f ) / 3.0f);



        KGMusicWrapper[] queueWrapper = PlaybackServiceUtil.getQueueWrapper();
        if (CollectionUtils.isNotEmpty(queueWrapper)) {

            // The index comes from position % queue size, which keeps it below the array length as
            // long as the array matches the queue size.
            KGMusicWrapper musicWrapper = queueWrapper[currentLockIndex];
            if (musicWrapper != null) {

                KGMusic kgMusic = musicWrapper.getKGMusic();
                // With no music entry or no image URL, no request starts, and a reused page keeps
                // its previous images.
                if (kgMusic != null && kgMusic.getImageUrl() != null) {

                    // 拿到原图地址
                    String imageUri = kgMusic.getImageUrl();
                    // 将尺寸占位符替换为 480
                    String thumbUrl = imageUri.replace("{size}", "480");

                    // The callback stores each loaded bitmap in a field shared by all pages, so
                    // when several pages load, the last one to finish wins.
                    BitmapLoadCallback bitmapLoadCallback = new BitmapLoadCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            loadedBitmap = bitmap;
                            LogUtil.d("PlayerViewAdapter", "OnLoadBitmap");
                        }
                    };
                    // The three views are passed in from this page's holder, so a late-finishing
                    // load still draws into the page that started it.
                    BitmapTarget target = new BitmapTarget(
                            holder.coverImage,
                            holder.blurView,
                            holder.bgView,
                            null,
                            bitmapLoadCallback
                    );

                    // Loads thumbUrl through ImageTransform with BitmapWrapper output and the
                    // default_mv_icon drawable, and delivers the result into target.
                    g_2.b(context).a(thumbUrl).j()
                            .a(new ImageTransform(context), BitmapWrapper.class)
                            .a(com.zaltatro.common.R.drawable.default_mv_icon).a(target);
                }
            }
        }
    }

    private void styleLyricView(PlayerViewHolder holder) {
        // 设置歌词的样式属性
        holder.lyricView.setTextHighLightColor(context.getResources().getColor(R.color.a5h));
        holder.lyricView.setBreakFactor(0.65f);
        holder.lyricView.setTextColor(context.getResources().getColor(R.color.a5s));
        holder.lyricView.setTextSize(SystemUtils.dip2px(context, 18f));
        holder.lyricView.setCellRowMargin(SystemUtils.dip2px(context, 14f));
        holder.lyricView.setCellLineSpacing(SystemUtils.dip2px(context, 3f));
        holder.lyricView.setSubLyricMarginTop(SystemUtils.dip2px(context, 3f));
        // The scale setting is read once at inflation, so a change reaches only pages inflated
        // afterwards.
        holder.lyricView.setScaleHighLightWord(CommonSettings.getInstance().getScaleHighLightWord());
        holder.lyricView.setStroke(true);
        holder.lyricView.setStrokeStyle(Color.parseColor("#000000"));
        holder.lyricView.setCellAlignMode(1);
        holder.lyricView.setPressColor(context.getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
        holder.lyricView.setDefaultMsg(context.getResources().getString(R.string.bnf));
        holder.lyricView.setDefaultMessageStyle(context.getResources().getColor(R.color.a5h));
        // Touch, sliding and per-cell clicks are disabled, so taps fall through to the view-level
        // click listener set below.
        holder.lyricView.setDisableTouchEvent(true);
        holder.lyricView.setCanSlide(false);
        holder.lyricView.setCellLongClickEnable(false);
        holder.lyricView.setCellClickEnable(false);
        holder.lyricView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable throwable) {
                }
                if (listener != null) {
                    // A tap on the lyric reports onLyricClick, while a tap elsewhere on the page
                    // reports onItemClick through the root listener.
                    listener.onLyricClick();
                }
            }
        });

        holder.lyricView.setTypeface(Typeface.MONOSPACE);
        holder.lyricView.setIsBoldText(true);
    }

    /**
     * When the queue entry or its music is null, the text is left alone, so a reused page keeps
     * the previous song's title and singer.
     */
    private void bindSongInfo(final PlayerViewHolder holder, final int currentLockIndex) {
        // 设置歌名与歌手的文字颜色
        holder.titleView.setTextColor(context.getResources().getColor(R.color.a5h));
        holder.artistView.setTextColor(context.getResources().getColor(R.color.a5h));

        KGMusicWrapper[] queueWrapper = PlaybackServiceUtil.getQueueWrapper();
        if (CollectionUtils.isNotEmpty(queueWrapper)) {

            KGMusicWrapper musicWrapper = queueWrapper[currentLockIndex];
            if (musicWrapper != null) {

                KGMusic kgMusic = musicWrapper.getKGMusic();
                if (kgMusic != null) {

                    String songName = kgMusic.getSongName();
                    String singers = kgMusic.getSingerName();

                    holder.titleView.setText(songName);
                    holder.artistView.setText(singers);
                }
            }
        }

    }

    public KGMarqueeTextView3 getTitleView(int position) {
        // Returns null when no page is currently attached for that queue index.
        View root = views.get(position % PlaybackServiceUtil.getQueueSize());
        if (root != null) {
            return (KGMarqueeTextView3) root.findViewById(R.id.f60);
        }
        return null;
    }

    public FixLineLyricView getLyricView(int position) {
        View root = views.get(position % PlaybackServiceUtil.getQueueSize());
        if (root != null) {
            return (FixLineLyricView) root.findViewById(R.id.f69);
        }
        return null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Stored as a queue index, the same key space as views, so getItemPosition can compare the
        // two directly.
        currentPosition = position % PlaybackServiceUtil.getQueueSize();
    }

    /**
     * On notifyDataSetChanged only the page whose queue index equals currentPosition stays. Every
     * other page is destroyed and instantiated again.
     */
    @Override
    public int getItemPosition(Object object) {
        // A page not found in views keeps index -1, which never equals currentPosition because
        // that value is never negative, so such a page is rebuilt.
        int index = -1;
        for (Map.Entry<Integer, View> entry : views.entrySet()) {
            if (entry.getValue() == object) {
                index = entry.getKey();
                break;
            }
        }

        // 当前界面保持不变，其余界面在刷新时重建
        if (index == currentPosition) {
            if (LogUtil.isDebug) LogUtil.d("lmf", " 当前界面不重绘制 getItemPosition : " + currentPosition);
            return PagerAdapter.POSITION_UNCHANGED;
        } else {
            return PagerAdapter.POSITION_NONE;
        }
    }

    private void bindExtras(PlayerViewHolder holder) {

    }
}
