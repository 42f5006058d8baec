/*
 * Supplies one pager page per playback-queue entry, showing cover art or background, title and
 * singer, a lyric view registered with the lyric manager, and a wave view. Every inflated page
 * stays in recycledViews, and instantiateItem reuses the first one that has no parent, or else
 * inflates and adds a new one. Each bind looks up the page's child views again and stores them in
 * adapter fields, so those fields always refer to the most recently bound page. The page's tag
 * holds its queue index, which setPrimaryItem reads into currentPosition and getItemPosition
 * compares against, so a refresh keeps only the shown page. destroyItem unregisters the lyric
 * view, stops the marquee, drops the map entry and detaches the page.
 */
package com.zaltatro.android.app.remixflutter.view.viewpager;

import com.zaltatro.common.prefs.AudioEffectPreferences;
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
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric4.FixLineLyricView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.PlayerSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayerViewAdapterCopy extends PagerAdapter {

    public PlayerBgImageView bgView;
    public PlayerBgImageView blurView;
    private HashMap<Integer, View> views = new HashMap<>();
    private int screenWidth;
    /**
     * Assigned from the container in instantiateItem before any bind method uses it.
     */
    private Context context;
    /**
     * Holds every page ever inflated and never shrinks; a page counts as free while its parent is
     * null.
     */
    private List<View> recycledViews = new ArrayList<>();

    private ImageView coverImage;
    private float maxWidth;
    private int screenHeight;
    private boolean bgEnabled;
    private ActionListener listener;

    private Bitmap loadedBitmap;
    private int currentPosition;

    /**
     * This and the child-view fields below are overwritten on each bind and point at the page
     * bound last.
     */
    private View rootLayout;

    private KGMarqueeTextView3 titleView;
    private TextView artistView;
    private FixLineLyricView lyricView;
    private WaveProgressView waveView;

    private TextView labelOne;
    private TextView labelTwo;
    private LinearLayout layoutOne;

    private TextView labelThree;
    private TextView labelFour;
    private LinearLayout layoutTwo;

    private View dividerView;

    @Override
    public int getCount() {
        return PlaybackServiceUtil.getQueueSize();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    /**
     * 条目被点击的监听回调
     */
    public interface ActionListener {
        void onLyricClick();
        void onItemClick();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Releases and unregisters the lyric view that styleLyricView registered when this page
        // was attached.
        final View view = (View) object;

        // 回收歌词与标题控件
        FixLineLyricView lyricView = (FixLineLyricView) view.findViewById(R.id.f69);
        if (lyricView != null) {
            lyricView.release();
            LyricManager.getInstance().removeLyricView(lyricView);
        }

        KGMarqueeTextView3 titleView = (KGMarqueeTextView3) view.findViewById(R.id.f60);
        if (titleView != null) {
            titleView.stopMarquee();
        }

        if (LogUtil.isDebug) {
            LogUtil.d("lmf", "destroyItem");
        }

        // Searches by value so the entry is removed whatever index key it was stored under.
        Iterator<Map.Entry<Integer, View>> iterator2 = views.entrySet().iterator();
        while (iterator2.hasNext()) {
            Map.Entry<Integer, View> entry0 = iterator2.next();
            if (view == entry0.getValue()) {
                iterator2.remove();
                break;
            }
        }

        // Detaching clears the parent, which is the test instantiateItem uses to pick this page
        // for reuse.
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Maps the pager position to a queue index, for example 3 with 5 queued songs gives 3; an
        // empty queue makes the modulo throw.
        int currentLockIndex = position % PlaybackServiceUtil.getQueueSize();
        context = container.getContext();

        View root = null;
        // 先去查找回收的view
        for (View tempV : recycledViews) {
            if (tempV.getParent() == null) {
                root = tempV;
                if (LogUtil.isDebug) {
                    LogUtil.d("lmf", "instantiateItem View重用");
                }
                break;
            }
        }

        if (root == null) {
            root = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.c_l, container, false);

            // Added at inflation, so the list grows to the largest number of pages ever attached
            // at once.
            recycledViews.add(root);
        }

        loadBackground(root, currentLockIndex);
        // Styling runs on every attach, so a reused page also picks up the current lyric-scale
        // setting and is registered with the lyric manager again.
        styleLyricView(root);
        bindSongInfo(root,currentLockIndex);
        bindViews(root);

        // A new listener replaces the earlier one on a reused page.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        root.setTag(currentLockIndex);
        views.put(currentLockIndex, root);
        container.addView(root);

        return root;
    }

    /**
     * Looks up this page's cover, background and blur views into the shared fields before building
     * the load target.
     */
    private void loadBackground(View parent, final int currentLockIndex) {
        rootLayout = parent.findViewById(R.id.ljo);
        screenWidth = SystemUtils.getScreenSize( KGApplication.getContext() )[0];
        screenHeight = SystemUtils.getScreenSize( KGApplication.getContext() )[1];
        maxWidth = SystemUtils.dip2px( KGApplication.getContext(), 400f );
        coverImage = (ImageView) parent.findViewById(R.id.f67);
        bgView = (PlayerBgImageView) parent.findViewById(R.id.cnt);
        blurView = (PlayerBgImageView) parent.findViewById(R.id.lnb);

        bgEnabled = PlayerSettings.getInstance().isBgEnabled();
        // With the background setting on, bgView shows and the cover is hidden; with it off, the
        // reverse.
        bgView.setVisibility(bgEnabled ? View.VISIBLE : View.GONE);
        coverImage.setVisibility(bgEnabled ? View.GONE : View.VISIBLE);



        KGMusicWrapper[] queueWrapper = PlaybackServiceUtil.getQueueWrapper();
        if (CollectionUtils.isNotEmpty(queueWrapper)) {

            // The index stays below the array length only while the array matches the queue size
            // used in the modulo.
            KGMusicWrapper musicWrapper = queueWrapper[currentLockIndex];
            if (musicWrapper != null) {

                KGMusic kgMusic = musicWrapper.getKGMusic();
                // With no music entry or no image URL, no request starts, and a reused page keeps
                // its old images.
                if (kgMusic != null && kgMusic.getImageUrl() != null) {

                    // 拿到原图地址
                    String imageUri = kgMusic.getImageUrl();
                    // 将尺寸占位符替换为 480
                    String thumbUrl = imageUri.replace("{size}", "480");

                    BitmapLoadCallback bitmapLoadCallback = new BitmapLoadCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            loadedBitmap = bitmap;
                            LogUtil.d("PlayerViewAdapter", "OnLoadBitmap");
                        }
                    };
                    // The constructor receives the field values as they are now, so a later bind
                    // that reassigns the fields does not redirect this load.
                    BitmapTarget target = new BitmapTarget(
                            this.coverImage,
                            blurView,
                            bgView,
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

    private void styleLyricView(View parent) {
        lyricView = (FixLineLyricView) parent.findViewById(R.id.f69);
        // 设置歌词的样式属性
        lyricView.setTextHighLightColor(context.getResources().getColor(R.color.a5h));
        lyricView.setBreakFactor(0.65f);
        lyricView.setTextColor(context.getResources().getColor(R.color.a5s));
        lyricView.setTextSize(SystemUtils.dip2px(context, 18f));
        lyricView.setCellRowMargin(SystemUtils.dip2px(context, 14f));
        lyricView.setCellLineSpacing(SystemUtils.dip2px(context, 3f));
        lyricView.setSubLyricMarginTop(SystemUtils.dip2px(context, 3f));
        // The scale flag comes from AudioEffectPreferences and is read on every attach.
        lyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());
        lyricView.setStroke(true);
        lyricView.setStrokeStyle(Color.parseColor("#000000"));
        lyricView.setCellAlignMode(1);
        lyricView.setPressColor(context.getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
        lyricView.setDefaultMsg(context.getResources().getString(R.string.bnf));
        lyricView.setDefaultMessageStyle(context.getResources().getColor(R.color.a5h));
        lyricView.setDisableTouchEvent(true);
        lyricView.setCanSlide(false);
        lyricView.setCellLongClickEnable(false);
        lyricView.setCellClickEnable(false);
        lyricView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable throwable) {
                }
                if (listener != null) {
                    listener.onLyricClick();
                }
            }
        });

        lyricView.setTypeface(Typeface.MONOSPACE);
        lyricView.setIsBoldText(true);
        // Registration pairs with the removeLyricView call in destroyItem.
        LyricManager.getInstance().addLyricView(lyricView);
    }

    /**
     * When the queue entry or its music is null, the text is left alone, so a reused page keeps
     * the previous song's title and singer.
     */
    private void bindSongInfo(View parent, final int currentLockIndex) {
        titleView = (KGMarqueeTextView3) parent.findViewById(R.id.f60);
        titleView.setTextColor(context.getResources().getColor(R.color.a5h));
        artistView = (TextView) parent.findViewById(R.id.f63);
        artistView.setTextColor(context.getResources().getColor(R.color.a5h));

        KGMusicWrapper[] queueWrapper = PlaybackServiceUtil.getQueueWrapper();
        if (CollectionUtils.isNotEmpty(queueWrapper)) {

            KGMusicWrapper musicWrapper = queueWrapper[currentLockIndex];
            if (musicWrapper != null) {

                KGMusic kgMusic = musicWrapper.getKGMusic();
                if (kgMusic != null) {

                String songName = kgMusic.getSongName();
                String singers = kgMusic.getSingerName();

                titleView.setText(songName);
                artistView.setText(singers);
                }
            }
        }

    }

    private void bindViews(View parent) {
        labelOne = (TextView) parent.findViewById(R.id.lns);
        labelTwo = (TextView) parent.findViewById(R.id.lnt);
        layoutOne = (LinearLayout) parent.findViewById(R.id.lnr);

        labelThree = (TextView) parent.findViewById(R.id.lnv);
        labelFour = (TextView) parent.findViewById(R.id.lnw);
        layoutTwo = (LinearLayout) parent.findViewById(R.id.lnu);

        dividerView = (View) parent.findViewById(R.id.lng);

        waveView = (WaveProgressView) parent.findViewById(R.id.lnf);
        // The wave view is updated after it has been looked up, since bindWave reads the waveView
        // field.
        bindWave();

    }

    private void bindWave() {
        // Every page receives the wave data of the song now playing, not of its own queue entry.
        // For example, if the current mix id is 42 and the view holds another id, the id and data
        // are copied; a later bind with 42 skips the update, and nothing changes while the wave
        // data is null.
        if (PlaybackServiceUtil.getCurKGMusicWrapper() != null && waveView != null) {
            KGMusicWrapper curWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            if (curWrapper.getMixId() != waveView.getMixId()
                    && PlaybackServiceUtil.getWaveData() != null) {
                waveView.setMixId(curWrapper.getMixId());
                waveView.setWaveData(PlaybackServiceUtil.getWaveData());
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
        if (object != null) {
            // Reads the queue index that instantiateItem stored as the tag; a null object leaves
            // currentPosition unchanged.
            currentPosition = (int) ((View) object).getTag();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Each page gets an Integer tag in instantiateItem before it is added, so the cast holds
        // for any page this adapter returned. With currentPosition 2, a page tagged 3 returns
        // POSITION_NONE and is destroyed and rebuilt.
        int index = (int) ((View)object).getTag();

        // 当前界面保持不变，其余界面在刷新时重建
        if (index == currentPosition) {
            if (LogUtil.isDebug) LogUtil.d("lmf", " 当前界面不重绘制 getItemPosition : " + currentPosition);
            return PagerAdapter.POSITION_UNCHANGED;
        } else {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
