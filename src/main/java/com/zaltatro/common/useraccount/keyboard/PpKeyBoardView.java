/*
 * Keyboard view that lets the stock KeyboardView drawing run, then redraws the background and
 * label of selected keys on whichever keyboard KeyboardHelper reports as current. onDraw stores
 * that keyboard in a static field and compares it with KeyboardHelper's number, letter and symbol
 * keyboards. It sends each key to the matching draw method, which picks a drawable by key code and
 * calls drawKeyIcon and often drawKeyLabel. drawKeyLabel reads the same static field to choose
 * colour and layout. While the number keyboard is drawn, updateRightType also records which
 * special key kind it met.
 */
package com.zaltatro.common.useraccount.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.zaltatro.common.R;

import java.util.List;

public class PpKeyBoardView extends KeyboardView{

    private Context context;
    private float density;
    /**
     * Holds a value from 1 to 5; each key that updateRightType matches overwrites it, so after a
     * draw it reflects the last matching key in the key list.
     */
    private int rightType=1;
    private int screenHeight;
    /**
     * Static, so all instances share it; onDraw refreshes it before any label drawing.
     */
    private static Keyboard currentKeyboard;//当前显示的键盘

    public PpKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        density = context.getResources().getDisplayMetrics().density;
    }

    public PpKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Must be set before the loop, because drawKeyLabel also reads this field to decide colour
        // and text layout.
        currentKeyboard=KeyboardHelper.getCurrentKeyboard();

        List<Key> keyList = currentKeyboard.getKeys();
        for (Key key : keyList) {
            // Keys of a keyboard that matches none of the three are left as the base class drew
            // them.
            if (currentKeyboard.equals(KeyboardHelper.keyboardNum)){
                updateRightType(key);
                drawNumericKeys(key,canvas);
            }else if (currentKeyboard.equals(KeyboardHelper.keyboardAbc)){
                drawLetterKeys(key,canvas);
            }else if (currentKeyboard.equals(KeyboardHelper.keyboardSymbol)){
                    drawSymbolKeys(key,canvas);
            }
        }
    }

    private void drawNumericKeys(Key key, Canvas canvas) {
        //删除按键
        if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
            drawKeyIcon(R.drawable.btn_keyboard_key_num_delete,canvas, key);
        }
        // -3 equals Keyboard.KEYCODE_CANCEL; with no label, drawKeyLabel draws the key's own icon
        // in a small centred box instead of text.
        if (key.codes[0] == -3 && key.label == null) {
            drawKeyIcon(R.drawable.btn_keyboard_key_pull,canvas, key);
            drawKeyLabel(canvas, key);
        }
        // These codes share one background and a label; -4 equals Keyboard.KEYCODE_DONE and counts
        // only when it has a label.
        if (key.codes[0] == 0
                || key.codes[0] == 741741
                || key.codes[0] == 88
                || (key.codes[0] == -4 && key.label != null)
                ||  key.codes[0] == 46) {
            drawKeyIcon(R.drawable.btn_keyboard_key2, canvas, key);
            drawKeyLabel(canvas, key);
        }
    }

    private void drawLetterKeys(Key key, Canvas canvas) {
        //删除按键
        if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
            drawKeyIcon(R.drawable.btn_keyboard_key_delete, canvas, key);
            drawKeyLabel(canvas, key);
        }
        //大小写切换按键
        if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
            drawKeyIcon(R.drawable.btn_keyboard_key_shift, canvas, key);
            drawKeyLabel(canvas, key);
        }
        //字母数字，数字字母互切按键
        if (key.codes[0] == 123123
                || key.codes[0] == 789789) {
            drawKeyIcon(R.drawable.btn_keyboard_key_123, canvas, key);
            drawKeyLabel(canvas, key);
        }
        //空格键
        if (key.codes[0] == 32) {
            drawKeyIcon(R.drawable.btn_keyboard_key_space, canvas, key);
        }
    }

    private void drawSymbolKeys(Key key, Canvas canvas) {
        if (key.codes[0] == 123123
                || key.codes[0] == 456456
                ) {
            drawKeyIcon(R.drawable.btn_keyboard_key_change, canvas, key);
            drawKeyLabel(canvas, key);
        }
        if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
            drawKeyIcon(R.drawable.btn_keyboard_key_delete, canvas, key);
        }
    }

    /**
     * 画出按键背景
     */
    private void drawKeyIcon(int drawable_key, Canvas canvas, Key key) {
        Drawable key_drawable = context.getResources().getDrawable(drawable_key);
        int[] drawableState = key.getCurrentDrawableState();
        // Keys with code 0 are drawn without the key's current drawable state.
        if (key.codes[0] != 0)
            key_drawable.setState(drawableState);
        // The bounds cover the key's whole rectangle, so this background is painted over whatever
        // the base class drew for that key.
        key_drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
        key_drawable.draw(canvas);
    }

    private void updateRightType(Key key) {
        // Codes not listed here leave rightType unchanged.
        if (key.codes[0] == 0 ) {
           rightType = 1;
        }else if(key.codes[0] == 88){
            rightType = 2;
        }else if (key.codes[0] == 46){
            rightType = 3;
        }else if (key.codes[0] == -4 && key.label.equals("完成")) {
            rightType = 4;
        }else if (key.codes[0] == -4 && key.label.equals("下一项")) {
            rightType = 5;
        }
    }

    /**
     * Returns the value left by the latest number keyboard draw, or 1 if none has happened.
     */
    public int getRightType(){
        return rightType;
    }

    /**
     * 画按键文字
     */
    private void drawKeyLabel(Canvas canvas, Key key) {
        Rect bounds = new Rect();
        Paint keyPaint = new Paint();
        keyPaint.setTextAlign(Paint.Align.CENTER);
        // Code 46 gets 70 against 40 for other keys; Paint text size is in raw pixels, not scaled
        // by density.
        if (key.codes[0] ==46){
            keyPaint.setTextSize(70);
        }else {
            keyPaint.setTextSize(40);
        }
        keyPaint.setAntiAlias(true);
        keyPaint.setColor(Color.BLACK);

        if (currentKeyboard.equals(KeyboardHelper.keyboardNum)) {
            if (key.label != null) {
                // drawText's y is the baseline, so adding half the measured text height centres
                // the glyphs; a key at y 100 with height 80 and text 30 tall gets baseline 100 +
                // 40 + 15 = 155.
                keyPaint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
                canvas.drawText(key.label.toString(),
                        key.x + key.width / 2,
                        key.y + key.height / 2 + bounds.height() / 2,
                        keyPaint);
            } else {
                if (key.codes[0] == -3) {
                        // Spans the middle tenth of the width and middle quarter of the height;
                        // for a 200 by 80 key at 0,0 that is the box 90,30 to 110,50.
                        key.icon.setBounds(key.x + key.width * 9 / 20,
                                key.y + key.height * 3 / 8,
                                key.x + key.width * 11 / 20,
                                key.y + key.height * 5 / 8);
                        key.icon.draw(canvas);
                } else if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                        // Spans the middle 20% of the width and about 34% of the height; the int
                        // casts truncate the fractional offsets.
                        key.icon.setBounds(key.x + (int)(key.width * 0.4),
                                key.y + (int)(key.height * 0.328),
                                key.x + (int)(key.width * 0.6),
                                key.y + (int)(key.height * 0.672));
                        key.icon.draw(canvas);
                }

            }

        } else if (currentKeyboard.equals(KeyboardHelper.keyboardAbc)) {
            if (key.label != null) {
                // The letter keyboard uses a colour resource instead of plain black, and
                // unlabelled keys get no text or icon here.
                keyPaint.setColor(context.getResources().getColor(R.color.color_3c3c3c));
                keyPaint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
                canvas.drawText(key.label.toString(),
                        key.x + key.width / 2,
                        key.y + key.height / 2 + bounds.height() / 2,
                        keyPaint);
            }

        } else if (currentKeyboard.equals(KeyboardHelper.keyboardSymbol)) {
            keyPaint.setColor(context.getResources().getColor(R.color.color_3c3c3c));
            // This branch has no null check, so every symbol key passed here needs a label.
            keyPaint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
            canvas.drawText(key.label.toString(),
                    key.x + key.width / 2,
                    key.y + key.height / 2 + bounds.height() / 2,
                    keyPaint);
        }

    }

}
