/*
 * Draws one line of text, "first part - second part", with an optional icon after it, and cuts one
 * or both parts with "..." so they fit the measured width. The text comes from a LocalMusic, else
 * a KGSong, else two plain strings. onDraw stores the drawn part widths in fields, and
 * onTouchEvent uses them as hit regions: the first part for a title click, the second for an
 * artist click, and the area right of the text for a content click. A pressed part is drawn faded.
 * The paint color comes from the skin manager for a stored color type, and updateSkin applies it
 * again.
 */
package com.zaltatro.android.common.uikit.songlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.uikit.PlayingText;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

public class UIKitPlayingViewTextView extends View implements PlayingText.PlayingTextCallback {

    private Paint paint;
    private Bitmap icon;
    private String title;
    private String artist;
    /**
     * Set on DOWN inside the first or second part; the pressed part is drawn at alpha 76 until UP
     * or CANCEL clears the flag.
     */
    private boolean namePressed;
    private boolean contentPressed;
    private int iconMarginLeft;
    /**
     * x of the previous handled event, which the UP slop test for content clicks compares against.
     */
    private float lastTouchX;
    private int touchSlop;
    /**
     * titleWidth and artistWidth are written in onDraw and read by onTouchEvent as hit regions, so
     * touches before the first draw see zero widths; artistWidth includes the " - " prefix.
     */
    private float titleWidth;
    private float separatorWidth;
    private float ellipsisWidth;
    private float artistWidth;
    private int textHeight;
    private NameClickListener nameClickListener;
    private ContentClickListener contentClickListener;
    private LocalMusic localMusic;
    private KGSong kgSong;
    private SkinColorType skinColorType = SkinColorType.HEADLINE_TEXT;
    private boolean clickable = true;

    public UIKitPlayingViewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UIKitPlayingViewTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setTextSkinColorType(SkinColorType skinColorType) {
        // The type is stored so that updateSkin can fetch this type's color again after a skin
        // change.
        this.skinColorType = skinColorType;
        int color = SkinManager2.getInstance().getColor(skinColorType);
        paint.setColor(color);
    }

    /** Sets the quality icon drawn after the text; -1 removes it. */
    public void setQualityIcon(Resources resources, int resId) {
        icon = resId == -1 ? null : BitmapFactory.decodeResource(resources, resId);
        requestLayout();
        invalidate();
    }

    /** Sets the text size in pixels, bold or plain, and remeasures the text. */
    public void applyTextSize(float sizePx, boolean bold) {
        paint.setTextSize(sizePx);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // The cached glyph height, separator width and ellipsis width depend on size and typeface,
        // so they are recomputed before the redraw.
        measureTextMetrics();
        requestLayout();
        invalidate();
    }

    public void setHasClick(boolean clickable) {
        // When false, onTouchEvent returns false for every event, so nothing is pressed or
        // clicked.
        this.clickable = clickable;
    }

    private void measureTextMetrics() {
        // 获取字符实际显示高度
        paint.setAntiAlias(true);
        Rect r = new Rect();
        // textHeight is the bounds height of one CJK glyph; onDraw uses it as the baseline and
        // onTouchEvent as the bottom of the clickable band.
        paint.getTextBounds("我", 0, 1, r);
        textHeight = r.height();
        ellipsisWidth = paint.measureText("...");
        separatorWidth = paint.measureText(" - ");
    }

    private void initView() {
        paint = new Paint();
        // Defaults to 15sp bold until applyTextSize changes them.
        paint.setTextSize(DisplayUtil.sp2px(getContext(), 15.0f));
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        measureTextMetrics();

        iconMarginLeft = getResources().getDimensionPixelSize(R.dimen.local_music_playing_item_label_margin_left);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String artistName = "";
        String songName = "";
        // localMusic takes precedence over kgSong, and the plain strings are used only when
        // neither is set and both strings are non-empty; artistName holds the title, and songName
        // holds " - " plus the artist name.
        if (localMusic != null || kgSong != null) {
            if (localMusic != null) {
                artistName = localMusic.getKGFile().getTitle();
                songName = " - " + localMusic.getKGFile().getArtistName();
            } else {
                artistName = kgSong.getTitle();
                songName = " - " + kgSong.getArtistName();
            }
        } else {
            if (!TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(artist)) {
                artistName = title;
                songName = " - " + artist;
            }
        }

        // songName is never empty when localMusic or kgSong is set, so this returns only when the
        // string fallback found nothing.
        if (TextUtils.isEmpty(artistName) && TextUtils.isEmpty(songName))
            return;
        // A null title would otherwise be joined as the text "null".
        if (artistName == null)
            artistName = "";

        String ct = artistName + songName;

        float width = paint.measureText(ct);
        titleWidth = paint.measureText(artistName);
        artistWidth = paint.measureText(songName);

        // Space kept for the icon and its left margin; realWidth is what the text may use.
        int rightSpace = icon == null ? 0 : icon.getWidth() + iconMarginLeft;
        int realWidth = getMeasuredWidth() - rightSpace;

        // 根据文本需要的总宽度 和 控件可用宽度计算出要缩减的内容
        if (width > realWidth - getPaddingRight()) { // 当文本宽度大于可用宽度，需要截取
            // When the second part takes under two thirds of realWidth, only the first part is
            // cut; e.g. realWidth 300, artistWidth 120, ellipsisWidth 12 and no padding leave 300
            // - 120 - 12 = 168 px. The ellipsis width is subtracted so the appended "..." still
            // fits.
            if (artistWidth < (realWidth * 2 / 3f)) {
                String tempString = DisplayUtils.ellipsize(paint, artistName,
                        realWidth - artistWidth - ellipsisWidth - getPaddingRight());
                // "..." is appended only when ellipsize returned a string other than its input.
                if (!tempString.equals(artistName))
                    artistName = tempString + "...";

                titleWidth = paint.measureText(artistName);
            } else if (titleWidth < (realWidth / 3f)) {
                // When the first part takes under a third of realWidth, it is kept whole and the
                // second part is cut to the rest.
                String tempString = DisplayUtils.ellipsize(paint, songName,
                        realWidth - titleWidth - ellipsisWidth - getPaddingRight());
                if (!tempString.equals(songName))
                    songName = tempString + "...";

                artistWidth = paint.measureText(songName);
            } else {
                // Both parts are long here, so the first gets about a third and the second about
                // two thirds; e.g. realWidth 300, no padding and ellipsisWidth 12 give 100 - 12 =
                // 88 px and 200 - 12 = 188 px.
                String tempString = DisplayUtils.ellipsize(paint, artistName,
                        (realWidth - getPaddingRight() / 3f) / 3f - ellipsisWidth);
                if (!tempString.equals(artistName))
                    artistName = tempString + "...";

                titleWidth = paint.measureText(artistName);

                tempString = DisplayUtils.ellipsize(paint, songName,
                        (realWidth - getPaddingRight() * 2 / 3f) * 2f / 3f - ellipsisWidth);
                if (!tempString.equals(songName))
                    songName = tempString + "...";

                artistWidth = paint.measureText(songName);
            }
        }

        // 按下的部分以半透明绘制
        paint.setAlpha(namePressed ? 76 : 255);
        // With the baseline at textHeight, the glyph tops land near y 0.
        canvas.drawText(artistName, 0, textHeight, paint);

        paint.setAlpha(255);
        // The separator is drawn at full alpha, so only a pressed part fades.
        canvas.drawText(" - ", titleWidth, textHeight, paint);

        paint.setAlpha(contentPressed ? 76 : 255);
        // The " - " prefix is dropped because the separator is drawn on its own at titleWidth.
        canvas.drawText(songName.replaceFirst(" - ", ""), titleWidth + separatorWidth, textHeight, paint);

        if (icon != null) {
            // The icon starts iconMarginLeft past the end of the text and is centred vertically in
            // the view, offset by the top padding.
            canvas.drawBitmap(icon, titleWidth + artistWidth + iconMarginLeft, getPaddingTop() + (getHeight() - icon.getHeight()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        float x = event.getX();

        if (!clickable)
            return false;
        final int ac = event.getAction();
        switch (ac) {
        case MotionEvent.ACTION_CANCEL:
            namePressed = false;
            contentPressed = false;
            invalidate();
            break;
        case MotionEvent.ACTION_DOWN:
            // On DOWN, x from 0 to titleWidth presses the first part, and x above titleWidth up to
            // titleWidth + artistWidth presses the second; both need y at or above textHeight.
            if (x >= 0 && x <= titleWidth && event.getY() <= textHeight) {
                namePressed = true;
            } else if (x > titleWidth && x <= titleWidth + artistWidth && event.getY() <= textHeight) {
                contentPressed = true;
            }
            invalidate();
            // A DOWN right of the text is consumed only with a content listener set, so the
            // matching UP reaches the content click below.
            if (contentClickListener != null && x > titleWidth + artistWidth) {
                lastTouchX = x;
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            // Title and artist clicks depend only on the UP position, so a touch that ends on a
            // part triggers that part's click wherever it started.
            if (nameClickListener != null && event.getY() <= textHeight) {
                if (x >= 0 && x <= titleWidth) {
                    nameClickListener.onTitleClick(this);
                } else if (x > titleWidth && x <= titleWidth + artistWidth) {
                    nameClickListener.onArtistClick(this);
                }
            }

            if (contentClickListener != null && x > titleWidth + artistWidth) {
                // The content click fires only when x moved less than touchSlop since the previous
                // handled event.
                if (Math.abs(x - lastTouchX) < touchSlop)
                    contentClickListener.onContentClick(this);
            }

            namePressed = false;
            contentPressed = false;
            invalidate();
            break;
        }
        // MOVE events reach only this line, so after a drag the UP slop test compares against the
        // last MOVE's x.
        lastTouchX = x;

        // Apart from a DOWN right of the text while a content listener is set, the event is
        // consumed only while a part is pressed; UP clears both flags and so returns false.
        return namePressed || contentPressed;
    }

    @Override
    public void updateSkin() {
        // Runs on a skin change: fetches the color for the stored type again and redraws.
        int color = SkinManager2.getInstance().getColor(skinColorType);
        paint.setColor(color);
        invalidate();
    }

    /**
     * 设置当前播放歌曲
     * 
     * @param lm
     */
    public void setLocalMusic(LocalMusic lm) {
        // onDraw prefers localMusic over kgSong, so a set kgSong shows only while this is null.
        this.localMusic = lm;
        invalidate();
    }

    /**
     * 设置当前播放歌曲
     * 
     * @param song
     */
    public void setKGSong(KGSong song) {
        this.kgSong = song;
        invalidate();
    }

    /**
     * 设置文本
     * 
     * @param artist 歌手
     * @param songName 歌名
     */
    public void setSongText(String artist, String songName) {
        // The artist argument goes to artist and songName goes to title, and onDraw draws title
        // first, so the line reads "songName - artist".
        this.artist = artist;
        this.title = songName;
        invalidate();
    }

    /**
     * 设置点击歌手、歌名监听器
     * 
     * @param listener
     */
    public void setOnNameClickListener(NameClickListener listener) {
        this.nameClickListener = listener;
    }

    /**
     * 设置点击后续文本监听器
     * 
     * @param listener
     */
    public void setContentClickListener(ContentClickListener listener) {
        this.contentClickListener = listener;
    }
}
