/*
 * Builds a portrait lyric-sharing card: the chosen lyric lines over a blurred cover image, with
 * vertical drags changing how strongly the background shows, and hands the rendered layout to a
 * presenter for QR codes, posters and screenshots. onViewCreated needs a fixed order: views are
 * looked up first, then the presenter is created, then readArguments lays out the lyrics and
 * starts the cover load, then bindSongName asks the presenter for a QR code. Lyrics are wrapped
 * into one TextView per visual line by layoutLyrics and then trimmed and sized by fitLyricLines.
 * The isSwipingBack flag is set by the swipe-back listener and read by the touch callbacks, so
 * brightness drags and swipe-back never act at the same time. onDestroyView undoes the event bus
 * registration, the pending cover load, the swipe hooks and the presenter.
 */
package com.zaltatro.android.sharelyric;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.graphics.Palette;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.sharelyric.widget.BrightnessSeekBar;
import com.zaltatro.android.sharelyric.widget.ShareLyricTouchRelativeLayout;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.swipeback.SwipeBackLayout;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.SongNameFormatter;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.widget.imageview.CoverColorImageView;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

@FragmentId(id=417444148) public class ShareLyricPortraitFragment extends DelegateFragment implements ShareLyricContract.ShareLyricView
{
    /**
     * 背景图片
     */
    private ImageView backgroundImage;
    /**
     * Shows either a freshly generated QR bitmap or the activity's posterBitmap inside a 2dp
     * framed background; posterCaption is always shown or hidden together with it.
     */
    private RoundedImageView posterImage;
    /**
     * 歌词行数
     */
    private int lineCount;
    private TextView lyricView;
    /**
     * 歌曲名TextView
     */
    private TextView songNameView;
    private String albumAudioId;
    /**
     * 将歌词添加进去的线性布局
     */
    private LinearLayout lyricContainer;
    private TextView posterCaption;
    /**
     * Pixel width each lyric is wrapped to: the display width minus twice the left/right QR-code
     * margin, set in readArguments before the first layoutLyrics call.
     */
    private int lineWidth;

    private ArrayList<AuthorBaseInfo> authorInfos = new ArrayList<AuthorBaseInfo>();

    /**
     * Set while the swipe-back layout reports a drag (state 1) and cleared only when it settles at
     * state 0 with a ratio of exactly 0.
     */
    private boolean isSwipingBack = false;
    /**
     * Minimum vertical scroll distance per event; at 0.1 nearly any vertical movement counts, so
     * the brightness moves one step per scroll event.
     */
    final double swipeThreshold = 0.1;
    /**
     * 显示背景亮度的SeekBar，亮度由上下滑动控制
     */
    private BrightnessSeekBar brightnessSeekBar;
    private ImageView backgroundShadow;
    /**
     * 要分享的歌词
     */
    private String[] lyrics;

    /**
     * 控制背景透明度的类
     */
    private ShareLyricTouchRelativeLayout touchLayout;
    /**
     * Kept as a single instance so the same reference can be removed again in
     * unregisterSwipeIgnoreView.
     */
    private SwipeBackListener swipeListener = new SwipeBackListener();
    private String singerName;
    private String songName;
    private String singerPicture;
    private ImageView qrCodeImage;
    private String hashValue;
    private String fileName;
    private long duration;
    private ShareLyricContract.ShareLyricPresenter presenter;
    private ImageView badgeImage;
    /**
     * Paint of the template lyricView, with the activity typeface applied; splitLine measures
     * wrapped lines with it.
     */
    private TextPaint lyricPaint;
    private CoverColorImageView coverImage;
    /**
     * Held so onDestroyView can cancel a blur or colour pipeline that is still running.
     */
    private Subscription loadSubscription;

    @Override
    public Context getViewContext() {
        return getShareActivity();
    }

    @Override
    public AbsBaseActivity getContext() {
        return getShareActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment framework attaches the returned view
        // itself.
        return inflater.inflate(R.layout.ce2, parent, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because readArguments writes to lyricContainer, backgroundImage
        // and brightnessSeekBar, and the presenter must exist before bindSongName calls it.
        initViews();
        presenter = new LyricSharePresenter(this);
        readArguments();
        registerEventBus();
        bindSongName();
        presenter.registerReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(DebugLog.isDebug())
            DebugLog.d("ShareLyricPortraitFragment", "-->,onSaveInstanceState");
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
    }

    private void registerEventBus() {
        // Any exception from registering is ignored so that view creation carries on.
        try {
            de.greenrobot.event.EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * 绑定歌曲名，由歌手名和歌名组成
     *
     */
    private void bindSongName() {
        // The singer name is measured with the title's own paint. The formatter is told whether it
        // fits in the screen width minus 90dp, e.g. 1080 px at density 3 leaves 810 px.
        TextPaint textView = songNameView.getPaint();
        float width = LyricTextMeasurer.measureWidth(singerName, textView);
        int maxWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext()) - DisplayUtil.dip2px(KGCommonApplication.getContext(), 90.0F);
        CharSequence formatSongName = SongNameFormatter.format(KGCommonApplication.getContext(), singerName, songName, width < (float) maxWidth);
        songNameView.setText(formatSongName);
        // Needs fileName, hashValue, albumAudioId and duration, which readArguments has already
        // filled in; the QR code is first prepared for the "wechat_group" channel.
        presenter.prepareShareQr(fileName, hashValue, albumAudioId, duration, "wechat_group", true);
    }

    private void initViews() {
        backgroundShadow = (ImageView) findViewById(R.id.fn9);
        qrCodeImage = (ImageView) findViewById(R.id.lyc);
        badgeImage = (ImageView) findViewById(R.id.lyd);
        coverImage = (CoverColorImageView) findViewById(R.id.ly_);
        backgroundImage = (ImageView) findViewById(R.id.lya);
        lyricView = (TextView) findViewById(R.id.lyf);
        lyricContainer = (LinearLayout) findViewById(R.id.c__);
        touchLayout = (ShareLyricTouchRelativeLayout) findViewById(R.id.ly9);
        // A scroll counts as a brightness drag only when its vertical part is more than twice its
        // horizontal part. For x=3, y=-10 we get 6 < 10, and since y < -0.1 the brightness goes up
        // one step. For x=6, y=10 we get 12 < 10, which is false, so the event is not consumed.
        touchLayout.setScollCallBack(new ShareLyricTouchRelativeLayout.TouchScrollCallback() {
            @Override
            public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float x, float y) {

                // With a missing event the ignore registration is dropped, so the swipe-back
                // layout can take the gesture.
                if (motionevent != null && motionevent1 != null) {
                    // 侧滑返回时暂停滑动控制亮度
                    if (isSwipingBack) {
                        // Removing touchLayout from the ignored views and returning false leaves
                        // the gesture to swipe-back; the listener adds the view back once the
                        // swipe settles.
                        getShareActivity().removeIgnoreView(touchLayout);
                        return false;
                    }
                    boolean actionableMotion = Math.abs(x) * 2 < Math.abs(y);
                    if (actionableMotion) {
                        if (y < -swipeThreshold) {
                            adjustBrightness(1);
                        } else if (y > swipeThreshold) {
                            adjustBrightness(-1);
                        }
                        return true;
                    }
                    return false;
                }
                unregisterSwipeIgnoreView();
                return false;
            }
        });
        touchLayout.setOnTouchListener(new View.OnTouchListener() {

            private boolean handleTouch(View view, MotionEvent event) {
                // Action 1 is ACTION_UP. Releasing during a swipe-back ends the swipe, and the
                // event is not passed to touchLayout.
                if (event.getAction() == 1 && isSwipingBack) {
                    getShareActivity().getSwipeBackLayout().endSwipe();
                    return false;
                }
                // Lets touchLayout handle the event itself; the seek bar stays in its selected
                // look from ACTION_DOWN (0) until ACTION_UP (1).
                boolean handled = touchLayout.onTouchEvent(event);
                if (event.getAction() == 1) {
                    brightnessSeekBar.setSelected(false);
                }
                if (event.getAction() == 0) {
                    brightnessSeekBar.setSelected(true);
                }
                return handled;
            }

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    // Tracking errors are swallowed so they cannot stop the touch from being
                    // handled.
                    DataCollector.getInstance().trackTouch(view, motionEvent);
                } catch (Throwable e){
                }
                return handleTouch(view, motionEvent);
            }
        });
        brightnessSeekBar = (BrightnessSeekBar) findViewById(R.id.lyg);
        // The seek bar only displays the level, and adjustBrightness is the only code that moves
        // it.
        brightnessSeekBar.setClickable(false);
        brightnessSeekBar.setEnabled(false);
        songNameView = (TextView) findViewById(com.zaltatro.common.R.id.tv_song_name);
        posterImage = (RoundedImageView) findViewById(R.id.lyl);
        posterCaption = (TextView) findViewById(R.id.lym);

        brightnessSeekBar.setVisibility(View.VISIBLE);
        // touchLayout is added to the swipe-back ignore list so that vertical drags inside it
        // adjust brightness instead of starting to close the page.
        registerSwipeIgnoreView();
    }

    public Bitmap captureLyricBitmap() {
        // The old cache is destroyed first so that the capture reflects the current view rather
        // than an earlier bitmap.
        touchLayout.destroyDrawingCache();
        touchLayout.setDrawingCacheEnabled(true);
        touchLayout.buildDrawingCache();
        Bitmap viewBitmap = touchLayout.getDrawingCache();
        Display display = ((WindowManager) getShareActivity().getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Scales the capture to 73.6% of the display width and keeps the aspect ratio. For a 1080
        // px display and a 1000x1500 view, the result is 794 px wide, since the scale is 0.79488,
        // and 1192 px tall.
        float canvasWidth = display.getWidth() * 0.736f;
        float scale = canvasWidth / viewBitmap.getWidth();
        return BitmapUtil.scaleBitmap(viewBitmap, (int) canvasWidth, (int) (viewBitmap.getHeight() * scale));
    }

    public void registerSwipeIgnoreView() {
        if (touchLayout == null) {
            return;
        }
        // Returning early if touchLayout is already ignored keeps it from being added twice and
        // skips setting the listener again.
        if (getShareActivity().getSwipeBackLayout().getIgnoredViews().contains(touchLayout)) {
            return;
        }
        getShareActivity().addIgnoreView(touchLayout);
        getShareActivity().getSwipeBackLayout().setSwipeListener(swipeListener);
    }

    public void refreshLyrics(Typeface typeface, boolean force) {
        // Rebuilds the line views from the stored lyrics with the activity's current typeface,
        // then fits them; force decides whether the over-limit toast appears.
        if (lyrics != null) {
            layoutLyrics(lyrics.length);
        }
        if (lyricContainer != null) {
            fitLyricLines(force);
        }
    }

    public void setBadgeForStatus(int status) {
        // Statuses 254, 255 and 256 each show their own badge drawable; any other value hides the
        // badge entirely.
        if (status == 254) {
            badgeImage.setVisibility(View.VISIBLE);
            badgeImage.setImageResource(R.drawable.fh8);
        } else if (status == 255) {
            badgeImage.setVisibility(View.VISIBLE);
            badgeImage.setImageResource(R.drawable.fh_);
        } else if (status == 256) {
            badgeImage.setVisibility(View.VISIBLE);
            badgeImage.setImageResource(R.drawable.fhb);
        } else {
            badgeImage.setVisibility(View.GONE);
        }
    }

    public void unregisterSwipeIgnoreView() {
        if (touchLayout == null) {
            return;
        }
        // Hands touches back to swipe-back and detaches the listener; it runs from the scroll
        // callback and from onDestroyView.
        getShareActivity().removeIgnoreView(touchLayout);
        if (swipeListener != null) {
            getShareActivity().getSwipeBackLayout().removeSwipeListener(swipeListener);
        }
    }

    private class SwipeBackListener implements SwipeBackLayout.SwipeListener {
        private SwipeBackListener() {
        }

        @Override
        public void onEdgeTouch(int edgeFlag) {
        }

        @Override
        public void onScrollOverThreshold(float scrollPercent) {
        }

        @Override
        public void onScrollToClose() {
        }

        @Override
        public void onScrollStateChange(int state, float scrollRatio) {

            // State 1 marks a swipe in progress. State 0 with a ratio of exactly 0 means the page
            // came back fully open, so touchLayout is ignored again (the scroll callback may have
            // removed it) and the layout is reset to 0,0.
            if (state == 1) {
                isSwipingBack = true;
            }
            if (state == 0 && 0.0f == scrollRatio) {
                isSwipingBack = false;
                if (!getShareActivity().getSwipeBackLayout().getIgnoredViews().contains(touchLayout)) {
                    getShareActivity().getSwipeBackLayout().addIgnoredView(touchLayout);
                    getShareActivity().getSwipeBackLayout().scrollTo(0, 0);
                }
            }
        }
    }

    /**
     * @return ShareLyricActivity
     */
    @Override
    public ShareLyricActivity getShareActivity() {
        // The cast requires the host to be a ShareLyricActivity; while the fragment is detached,
        // getActivity returns null.
        return (ShareLyricActivity) getActivity();
    }

    private void readArguments() {
        // Arguments and the "lyrics" array must both be present, because lyrics.length is read
        // without a null check.
        Bundle arguments = getArguments();
        fileName = arguments.getString("Filename");
        hashValue = arguments.getString("HashValue");
        albumAudioId = arguments.getString("albumAudioId");
        duration = arguments.getLong("duration", 0);
        singerName = arguments.getString("SingerName");
        lyrics = arguments.getStringArray("lyrics");
        songName = arguments.getString("SongName");
        authorInfos = arguments.getParcelableArrayList("author_info");
        singerPicture = arguments.getString("SingerPicture");
        // lineWidth has to be set before layoutLyrics, which wraps each lyric to this width.
        lineWidth = DisplayUtil.getDisplayWidth(KGCommonApplication.getContext()) - (int) getResources()
                .getDimension(com.zaltatro.common.R.dimen.share_lyr_qrcode_margin_left_right) * 2;
        layoutLyrics(lyrics.length);
        fitLyricLines(false);
        MvPageLoader.getInstance().preload(singerPicture);
        // An alpha of 0.5 matches seek bar progress 50, so dragging starts from the middle of the
        // 10 to 85 range.
        backgroundImage.setAlpha(0.5f);
        brightnessSeekBar.setProgress(50);
        loadCover(0, singerPicture);
    }

    /**
     *
     * @param visible 是否显示二维码
     */
    public void setQrCodeVisible(boolean visible) {
        if (qrCodeImage != null) {
            qrCodeImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 初始化歌词布局，字体大小随行数变化
     *
     */
    private void layoutLyrics(int lineCount) {
        // Only the text size depends on the lineCount parameter; the lineCount field is recounted
        // from the lyrics array below.
        lyricContainer.removeAllViews();
        lyricView.setTextSize(LyricTextMeasurer.getTextSize(lineCount));
        lyricPaint = lyricView.getPaint();
        lyricPaint.setTypeface(getShareActivity().getTypeface());
        // The badge is refreshed from the stored preference value each time the lyrics are laid
        // out.
        setBadgeForStatus(UserPrefs.getKey145Value());
        // Starts from the number of lyric entries, empty ones included, and adds one for every
        // extra wrapped line. For 3 lyrics where one wraps into 3 pieces, the count is 3 + 2 = 5.
        this.lineCount = lyrics.length;
        for (int i = 0; i < lyrics.length; i++) {
            String lyr = lyrics[i];
            // 跳过空歌词
            if (!TextUtils.isEmpty(lyr) && !TextUtils.isEmpty(lyr.trim())) {
                lyr = lyr.trim();
                // 算出这一行能排列几行字，并拆出这几行字都是什么
                String[] lyrsOfLine = LyricTextMeasurer.splitLine(lyr, lineWidth,lyricPaint);
                if (lyrsOfLine != null && lyrsOfLine.length > 0) {
                    // 要把并成X行的歌词添加进去，故算出总共的歌词行数
                    List<String> sentences = new ArrayList<String>();
                    if (lyrsOfLine.length > 1) {
                        int lineCount2 = 0;
                        sentences.add(lyrsOfLine[0]);
                        for (int j = 1; j < lyrsOfLine.length; j++) {
                            // Null pieces after the first are skipped and are not counted.
                            if (lyrsOfLine[j] != null) {
                                sentences.add(lyrsOfLine[j]);
                                lineCount2 += 1;
                            }
                        }
                        this.lineCount += lineCount2;
                    } else {
                        sentences.add(lyrsOfLine[0]);
                    }

                    // 将歌词添加到截屏歌词LinearLayout中去
                    for (int k = 0; k < sentences.size(); k++) {
                        TextView textView = createLyricTextView(sentences.get(k));
                        LyricTextMeasurer.addLine(lyricContainer, textView);
                    }

                }
            }
        }
    }

    /**
     * 调整歌词TextView的字体大小、上下间距、位置
     *
     * @param showMaxLinesPrompt
     *            歌词行数超出上限时，是否显示提示
     */
    private void fitLyricLines(boolean showMaxLinesPrompt) {
        // Counts the views actually added, which can differ from the lineCount field when entries
        // were blank and got no view.
        int lineCount = lyricContainer.getChildCount();
        // Only lineLimit, overMaxLines and indexes 1 (text size) and 2 (bottom spacing) of
        // textSizes are used from the result.
        LyricTextMeasurer.LayoutResult layout = LyricTextMeasurer.computeLayout(this.lineCount, lyrics,
                getShareActivity().getTypeface());
        if (showMaxLinesPrompt && layout.overMaxLines) {
            ToastUtils.show(KGCommonApplication.getContext(), getShareActivity().getString(com.zaltatro.common.R.string.share_lyric_max_line_tip));
        }
        int[] textSizes = layout.textSizes;
        // 超出layout.lineLimit的多余TextView要移除
        for (int i = lineCount - 1; i >= 0; i--) {
            TextView textView = (TextView) lyricContainer.getChildAt(i);
            if (i < layout.lineLimit) {
                // 逆序调整每个被算入行数的歌词的字体大小、上下间距、位置左右居中
                textView.setTextSize(textSizes[1]);
                setBottomMargin(textView, textSizes[2]);
            } else {
                lyricContainer.removeView(textView);
            }

        }
    }

    private TextView createLyricTextView(final String lyric) {
        TextView textView = new TextView(getActivity());
        // The style is applied first so that the explicit colour, zero padding and typeface set
        // afterwards override it.
        textView.setTextAppearance(getActivity(), R.style.fj);
        textView.setText(lyric);
        textView.setTextColor(getResources().getColor(R.color.a6k));
        textView.setPadding(0, 0, 0, 0);
        textView.setTypeface(getShareActivity().getTypeface());
        return textView;
    }

    /**
     * 将TextView居中，并增加下方间距
     *
     * @param textView
     *            待更改的TextView
     * @param bottom
     *            下方空出的间距
     */
    private void setBottomMargin(TextView textView, int bottom) {
        // The cast relies on the view already being a child of a LinearLayout.
        LinearLayout.LayoutParams oldLayoutParams = (LinearLayout.LayoutParams) textView
                .getLayoutParams();
        textView.setGravity(Gravity.CENTER);
        // The spacing is added to the current bottom margin, so it comes out as exactly bottom
        // only on views that layoutLyrics has just created; the top margin is reset to 0.
        oldLayoutParams.setMargins(oldLayoutParams.leftMargin, 0, oldLayoutParams.rightMargin,
                oldLayoutParams.bottomMargin + bottom);
        textView.setLayoutParams(oldLayoutParams);
    }

    private int extractAccentColor(Bitmap bitmap) {
        // Tries the vibrant swatch, then the dark vibrant one, and falls back to
        // BitmapUtil.extractColor when neither exists; the chosen colour then goes through
        // getThemeColor.
        Palette palette = Palette.generate(bitmap);
        Palette.Swatch swatch = palette.getVibrantSwatch();
        if (swatch == null) {
            swatch = Palette.generate(bitmap).getDarkVibrantSwatch();
        }
        int coverColor = swatch == null ? BitmapUtil.extractColor(bitmap, 1) : BitmapUtil.adjustColor(swatch.getRgb(), 1);
        return BitmapUtil.getThemeColor(coverColor);
    }

    /**
     * 加载背景封面：loadType为0时模糊处理后设为背景并取色，否则用Glide加载
     * @param imageUrl 封面图片url
     *
     */
    public void loadCover(int loadType, final String imageUrl) {
        if(loadType == 0) {
            // The decode and blur run on the io scheduler and setting the cover runs on the main
            // thread. Palette extraction then goes back to io, and the colours are applied on the
            // main thread.
            loadSubscription = rx.Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .map(new rx.functions.Func1<String, Bitmap>() {

                        @Override
                        public Bitmap call(String s) {
                            Bitmap resource2;
                            // With no URL, or a bitmap that fails to decode or has zero size,
                            // ShareBackgroundFactory's blurred background is used instead.
                            if (TextUtils.isEmpty(imageUrl)) {
                                resource2 = ShareBackgroundFactory.createBlurredBackground();
                            } else {
                                int[] sizesp = PlayerUtils.getCachedScreenSize(KGCommonApplication
                                        .getContext());
                                Bitmap originP = PlayerUtils
                                        .decodeSampledBitmapFromFile(imageUrl, sizesp, false);
                                if (BitmapUtils.isValid(originP)
                                        && originP.getWidth() != 0
                                        && originP.getHeight() != 0) {
                                    // Shrinks to 1/8 before the radius-5 blur, e.g. 1080x1920
                                    // becomes 135x240, which makes the blur much cheaper.
                                    Bitmap outputP = Bitmap.createScaledBitmap(originP, originP
                                            .getWidth() / 8, originP.getHeight() / 8, true);
                                    resource2 = com.zaltatro.common.base.BlurUtils.blur(
                                            KGCommonApplication.getContext(), outputP, 5);
                                } else {
                                    resource2 = ShareBackgroundFactory.createBlurredBackground();
                                }
                            }

                            return resource2;
                        }

                    }).observeOn(AndroidSchedulers.mainThread())
                    .map(new rx.functions.Func1<Bitmap, Bitmap>() {
                        @Override
                        public Bitmap call(Bitmap bitmap) {
                            coverImage.setImageBitmap(bitmap);
                            return bitmap;
                        }
                    }).observeOn(Schedulers.io())
                    .map(new rx.functions.Func1<Bitmap, Integer>() {
                        @Override
                        public Integer call(Bitmap bitmap) {
                            return extractAccentColor(bitmap);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<Integer>() {
                        @Override
                        public void call(Integer color) {
                            coverImage.setCoverColor(color);
                            // OR-ing sets bits in the alpha byte. 0xff000000 forces full opacity,
                            // while 0x66000000 only adds bits, e.g. 0x00123456 becomes 0x66123456,
                            // and a colour that already has alpha 0xff stays opaque.
                            backgroundImage.setBackgroundColor(color | 0xff000000);
                            getShareActivity().setTitleBackgroundColor(color | 0x66000000);
                            getShareActivity().setBottomBackgroundColor(color | 0x66000000);
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // Errors are only printed, and the views keep whatever they last
                            // showed.
                            e.printStackTrace();
                        }
                    });
        }else {
            // Any non-zero loadType loads the URL through Glide into CoverBitmapTarget instead of
            // running the blur pipeline.
            com.bumptech.glide.Glide.with(KGCommonApplication.getContext()).load(imageUrl).asBitmap()
                    .into(new CoverBitmapTarget(this));
        }
    }

    public void setShareArgs(String fontName, String picName) {
        if(presenter != null){
            // The font and picture names are written into the fragment's own arguments bundle
            // before it is passed on with touchLayout. Nothing happens before onViewCreated has
            // created the presenter.
            Bundle bundle = getArguments();
            bundle.putString("mFontName", fontName);
            bundle.putString("mPicName", picName);
            presenter.shareLyricImage(touchLayout, bundle,StoragePaths.shareLyricPortraitImage);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (lyricContainer != null) {
            lyricContainer.removeAllViews();
        }

        try {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        } catch (Exception e) { }
        // Cancelling the subscription stops the main-thread steps from touching views after they
        // are gone.
        if(loadSubscription != null){
            loadSubscription.unsubscribe();
        }
        unregisterSwipeIgnoreView();
        // presenter is created in onViewCreated, so this call requires that the view was actually
        // created.
        presenter.release();
    }

    @Override
    public void showPoster(Bitmap bitmap) {
       if(bitmap==null){
           posterImage.setVisibility(View.INVISIBLE);
           posterCaption.setVisibility(View.INVISIBLE);
       } else{
           // When the activity already has a poster bitmap, the image gets 2dp padding and a
           // gradient frame in colour a63.
           if(getShareActivity() != null && getShareActivity().posterBitmap!=null) {
               int paddingPx= DisplayUtils.dip2px(2.0F);
               posterImage.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
               posterImage.setBackground(DrawableUtils.createGradientDrawable(1, -1, -1, this.getResources().getColor(R.color.a63)));
           }
           posterImage.setImageBitmap(bitmap);
           posterImage.setVisibility(View.VISIBLE);
           posterCaption.setVisibility(View.VISIBLE);
       }
    }


    @Override
    public void updatePoster(boolean posterVisible, String qrCodeUrl, String channel) {
        if(posterVisible){
            // For "wechat_group" or "wechat" with an existing posterBitmap, the current poster
            // image is kept. Otherwise a QR bitmap is generated from the URL and shown without a
            // frame.
            boolean isWechatZone = "wechat_group".equalsIgnoreCase(channel) || "wechat".equalsIgnoreCase(channel);
            boolean createNew = false;
            if (TextUtils.isEmpty(qrCodeUrl) ) {
                posterImage.setVisibility(View.INVISIBLE);
                posterCaption.setVisibility(View.INVISIBLE);
            } else {
                posterImage.setVisibility(View.VISIBLE);
                posterCaption.setVisibility(View.VISIBLE);
                if(!isWechatZone || getShareActivity().posterBitmap==null){
                    Bitmap bitmap = presenter.createQrBitmap(qrCodeUrl, true);
                    posterImage.setPadding(0,0,0,0);
                    posterImage.setBackground(null);
                    posterImage.setImageBitmap(bitmap);
                    createNew = true;
                }
            }
            // The small QR image is hidden while the screenshot is requested, and its previous
            // visibility is restored afterwards.
            int oldFlag = qrCodeImage.getVisibility();
            qrCodeImage.setVisibility(View.GONE);
            presenter.saveScreenshot(getShareActivity(),touchLayout,null,true, StoragePaths.shareLyricPortraitImage,qrCodeUrl,channel);
            qrCodeImage.setVisibility(oldFlag);
            // Once the screenshot has been requested with the generated QR, the view switches to
            // the activity's framed posterBitmap if there is one.
            if(createNew && getShareActivity() != null && getShareActivity().posterBitmap!=null) {
                int paddingPx=DisplayUtils.dip2px(2.0F);
                posterImage.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                posterImage.setBackground(DrawableUtils.createGradientDrawable(1, -1, -1, this.getResources().getColor(R.color.a63)));
                posterImage.setImageBitmap(getShareActivity().posterBitmap);
            }
        } else {
            posterImage.setVisibility(View.INVISIBLE);
            posterCaption.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Initiator getInitiator() {
        return Initiator.create(getPageKey());
    }

    /**
     * 按滑动方向调整背景亮度，进度限制在10到85之间
     */
    private void adjustBrightness(int step) {
        // Steps by one and clamps to 10 to 85; progress 85 plus 1 gives 86, which is clamped back
        // to 85 and sets the background alpha to 0.85.
        float progress = brightnessSeekBar.getProgress() + step;
        if (progress < 10.0F) {
            progress = 10.0F;
        } else if (progress > 85.0F) {
            progress = 85.0F;
        }
        brightnessSeekBar.setProgress((int) progress);
        backgroundImage.setAlpha(progress / 100.0F);
    }

    /**
     * Holds the fragment only weakly, so a pending Glide load does not keep it alive; a collected
     * fragment or a null bitmap makes onResourceReady return without doing anything.
     */
    public static class CoverBitmapTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
        private WeakReference<ShareLyricPortraitFragment> fragmentRef;
        public CoverBitmapTarget(ShareLyricPortraitFragment fragment){
            fragmentRef = new WeakReference<ShareLyricPortraitFragment>(fragment);
        }

        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
            ShareLyricPortraitFragment fragment = fragmentRef.get();
            if(fragment == null || resource == null){
                return;
            }

            // The presenter's blurred copy becomes the page background, while the cover shows the
            // unblurred top four fifths; a 1000 px tall image is cut to 800 px.
            Drawable drawable = new BitmapDrawable(fragment.presenter.blurBitmap(resource));
            fragment.getShareActivity().setPageBackground(drawable);

            int height = resource.getHeight() * 4 / 5;
            Bitmap clipBg = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), height);
            fragment.coverImage.setImageBitmap(clipBg);
            // The cover colour is reset to 0 and the background gets a fixed dark colour, instead
            // of the palette colours used by the blur path.
            fragment.coverImage.setCoverColor(0);
            fragment.backgroundImage.setBackgroundColor(Color.parseColor("#1E1D24"));

            fragment.backgroundImage.setVisibility(View.VISIBLE);
        }
    }
}
