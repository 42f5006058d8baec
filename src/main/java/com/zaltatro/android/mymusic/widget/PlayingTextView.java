/*
 * Draws one line of "title - artist" text, with an optional icon after it, shortening either part
 * with "..." when the line does not fit. Text comes from a LocalMusic first, else a KGSong, else
 * the leftText/rightText pair. onDraw records the drawn widths of the two parts. onTouchEvent uses
 * those widths to decide which part is pressed, dims it, and on release reports a title or artist
 * click to the listener.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.uikit.PlayingText.PlayingTextCallback;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

public class PlayingTextView extends View implements PlayingTextCallback {
    private int textHeight;
    private LocalMusic localMusic;
    private KGSong kgSong;
    private String leftText;
    private String rightText;
    private Paint paint;
    private boolean leftPressed;
    private boolean rightPressed;
    private float leftWidth;
    private float rightWidth;
    private Bitmap iconBitmap;
    private NameClickListener nameClickListener;
    private float ellipsisWidth;
    private float separatorWidth;//分隔符' - '的宽度

    private int labelMarginLeft;

    public PlayingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public PlayingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setTextSize(getResources().getDimension(R.dimen.el));
        paint.setAntiAlias(true);
        Rect bounds = new Rect();
        // textHeight comes from the bounds of a sample string. It serves as the baseline y for
        // drawing and as the lowest y that still counts as a touch on the text.
        paint.getTextBounds("", 0, 1, bounds);
        textHeight = bounds.height();
        ellipsisWidth = paint.measureText("...");
        separatorWidth = paint.measureText(" - ");

        labelMarginLeft = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.local_music_playing_item_label_margin_left);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String tempLeftText;
        String tempRightText;
        // The right part always carries the " - " prefix here, so rightWidth includes the
        // separator. The plain text pair is used only when both strings are non-empty.
        if (localMusic != null || kgSong != null) {
            if (localMusic != null) {
                tempLeftText = localMusic.getSongName();
                tempRightText = " - " + localMusic.getSingerName();
            } else {
                tempLeftText = kgSong.getSongName();
                tempRightText = " - " + kgSong.getSingerName();
            }
        } else {
            if (!TextUtils.isEmpty(leftText) && !TextUtils.isEmpty(rightText)) {
                tempLeftText = leftText;
                tempRightText = " - " + rightText;
            } else {
                tempLeftText = "";
                tempRightText = "";
            }
        }
        if (TextUtils.isEmpty(tempLeftText) && TextUtils.isEmpty(tempRightText)) {
            return;
        }
        if (tempLeftText == null) {
            tempLeftText = "";
        }
        String text = tempLeftText + tempRightText;
        float textWidth = paint.measureText(text);
        leftWidth = paint.measureText(tempLeftText);
        rightWidth = paint.measureText(tempRightText);
        int bitmapWidth = 0;
        if (iconBitmap != null){
            bitmapWidth = iconBitmap.getWidth() + labelMarginLeft;
        }
        // Space left for text after the icon and its margin. Truncation happens only when the full
        // line is wider than this minus the right padding.
        int measuredWidth = getMeasuredWidth() - bitmapWidth;
        if (textWidth > measuredWidth - getPaddingRight()) {//需要使用省略号
            // If the artist part is narrower than two thirds of the width, the title gets whatever
            // is left. With width 300, no padding, a 100 px artist part and a 12 px ellipsis, the
            // title is clipped to 300 - 100 - 12 = 188 px.
            if (rightWidth < (measuredWidth * 2) / 3.0f) {
                String tempRightText2 = DisplayUtils.clipTextToWidth(paint, tempLeftText, ((((float) measuredWidth) - rightWidth) - this.ellipsisWidth) - ((float) getPaddingRight()));
                // "..." is appended only when clipping actually shortened the text, and the width
                // is measured again for later drawing and hit testing.
                if (!tempRightText2.equals(tempLeftText)) {
                    tempLeftText = tempRightText2 + "...";
                }
                leftWidth = paint.measureText(tempLeftText);
            } else if (leftWidth < ((float) measuredWidth) / 3.0f) {
                String tempRightText3 = DisplayUtils.clipTextToWidth(paint, tempRightText, ((((float) measuredWidth) - leftWidth) - this.ellipsisWidth) - ((float) getPaddingRight()));
                if (!tempRightText3.equals(tempRightText)) {
                    tempRightText = tempRightText3 + "...";
                }
                rightWidth = paint.measureText(tempRightText);
            } else {
                // When both parts are long, the title gets about one third and the artist about
                // two thirds. With width 300, no padding and a 12 px ellipsis, they are clipped to
                // 88 px and 188 px.
                String tempRightText4 = DisplayUtils.clipTextToWidth(paint, tempLeftText, ((((float) measuredWidth) - (((float) getPaddingRight()) / 3.0f)) / 3.0f) - this.ellipsisWidth);
                if (!tempRightText4.equals(tempLeftText)) {
                    tempLeftText = tempRightText4 + "...";
                }
                leftWidth = paint.measureText(tempLeftText);
                String tempRightText5 = DisplayUtils.clipTextToWidth(paint, tempRightText, (((((float) measuredWidth) - ((((float) getPaddingRight()) * 2.0f) / 3.0f)) * 2.0f) / 3.0f) - this.ellipsisWidth);
                if (!tempRightText5.equals(tempRightText)) {
                    tempRightText = tempRightText5 + "...";
                }
                rightWidth = paint.measureText(tempRightText);
            }
        }
        // A pressed part is drawn at alpha 76 of 255. The separator is always drawn fully opaque.
        paint.setAlpha(this.leftPressed ? 76 : 255);
        canvas.drawText(tempLeftText, (float) 0, (float) textHeight, paint);
        paint.setAlpha(255);
        canvas.drawText(" - ", leftWidth, (float) textHeight, paint);
        paint.setAlpha(!this.rightPressed ? 255 : 76);
        // The first " - " is stripped because the separator was already drawn on its own at
        // leftWidth.
        canvas.drawText(tempRightText.replaceFirst(" - ", ""), leftWidth + separatorWidth, (float) textHeight, paint);
        if (iconBitmap != null){
            // The icon sits a label margin after the text. Its y offset is half the density-scaled
            // difference between textHeight and the icon height, added to the top padding.
            canvas.drawBitmap(iconBitmap, leftWidth + rightWidth + labelMarginLeft, getPaddingTop() + ((DisplayUtils.dipToPx(KGApplication.getContext(), textHeight - iconBitmap.getHeight())) / 2), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The title region is 0 to leftWidth and the artist region is up to leftWidth +
                // rightWidth, both only down to textHeight. Both widths come from the last onDraw.
                if (x < 0.0f || x > leftWidth || event.getY() > textHeight) {
                    if (x > leftWidth && x <= leftWidth + rightWidth && event.getY() <= textHeight) {
                        rightPressed = true;
                    }
                } else {
                    leftPressed = true;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (nameClickListener != null && event.getY() <= textHeight) {
                    // The click goes by where the finger is released, not where it went down.
                    if (x < 0.0f || x > leftWidth) {
                        if (x > leftWidth && x <= leftWidth + rightWidth) {
                            nameClickListener.onArtistClick(this);
                        }
                    } else {
                        nameClickListener.onTitleClick(this);
                    }
                }
            // ACTION_UP has no break, so it falls through to clear both pressed flags and redraw.
            case MotionEvent.ACTION_CANCEL:
                leftPressed = false;
                rightPressed = false;
                invalidate();
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    @Override
    public void updateSkin() {
        paint.setColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        invalidate();
    }

    public void setLocalMusic(LocalMusic localMusic) {
        this.localMusic = localMusic;
        invalidate();
    }

    public void setKGSong(KGSong kgSong){
        this.kgSong = kgSong;
        invalidate();
    }

    public void setIcon(Resources res, int resId) {
        // A zero or negative resource id clears the icon, which also removes the icon width
        // reserved in onDraw.
        if (resId <= 0)
            iconBitmap = null;
        else
            iconBitmap = BitmapFactory.decodeResource(res, resId);
        invalidate();
    }

    public void setOnNameClickListener(NameClickListener listener) {
        nameClickListener = listener;
    }
}
