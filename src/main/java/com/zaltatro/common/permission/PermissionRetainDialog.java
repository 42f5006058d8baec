/*
 * A retain variant of PermissionNoticeDialog that hides the image, narrows the root to 300 dp,
 * retitles the dialog and styles its body text. getContentText takes the retain string from
 * PermissionLabelUtil and rewrites inline tags of the form ^n text #n. Style 1 turns the text
 * bold, 15 sp and red; style 3 covers it with a small red oval drawn by CenterAlignImageSpan. The
 * base constructor calls getContentText, so this styling happens before this constructor adjusts
 * the layout.
 */
package com.zaltatro.common.permission;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PermissionRetainDialog extends PermissionNoticeDialog {

    /**
     * Turns the inner text of one tag into styled text. length is the inner text's length and
     * bounds the spans.
     */
    interface CustomStyle {
        CharSequence applyStyle(String source, int length);
    }

    /**
     * Adjusts the layout that super has already inflated. The 300 dp width and 25 dp left padding
     * are converted to pixels through DisplayUtil, and the title gets left gravity and an 18 sp
     * size.
     */
    PermissionRetainDialog(Context context) {
        super(context);



        findViewById(R.id.permission_notice_image).setVisibility(View.GONE);
        findViewById(R.id.permission_notice_root).getLayoutParams().width = DisplayUtil.dip2px(context, 300);

        TextView textView = (TextView) findViewById(R.id.permission_notice_title);
        textView.setText("未授权，部分功能将无法使用");
        textView.setTextSize(18);
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(DisplayUtil.dip2px(context, 25), 0, 0, 0);

    }

    @Override
    protected CharSequence getContentText() {
        String source = PermissionLabelUtil.getRetainString();

        SpannableStringBuilder sb = new SpannableStringBuilder(source);
        Map<String, CustomStyle> styleMap = new HashMap<>();
        // Style 1 applies bold, 15 sp and red over the whole inner text. For example ^1abc#1
        // becomes abc with all three spans on 0..3.
        styleMap.put("1", new CustomStyle() {
            @Override
            public CharSequence applyStyle(String source, int length) {
                SpannableStringBuilder builder = new SpannableStringBuilder(source);

                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(getContext(), 15)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#E02020")), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                return builder;
            }
        });
        styleMap.put("3", new CustomStyle() {
            @Override
            public CharSequence applyStyle(String source, int length) {
                // Style 3 pads the text with a space on each side and puts a 3 dp oval over the
                // original characters at 1..length+1. For ^3ab#3 the builder is " ab " and the
                // span covers indices 1 to 3, so the dot replaces the text on screen.
                SpannableStringBuilder builder = new SpannableStringBuilder(" " + source + " ");

                int size = DisplayUtil.dip2px(getContext(), 3);

                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setColor(Color.parseColor("#E02020"));
                drawable.setBounds(0, 0, size, size);

                builder.setSpan(new CenterAlignImageSpan(drawable),
                        1, length + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);


                return builder;
            }
        });

        String insideTagValue;
        // Group 1 is one digit and group 2 is the shortest text up to # followed by the same
        // digit; DOTALL lets that text span newlines. For "x^1ab#1y", group 1 is "1", group 2 is
        // "ab", and the match covers indices 1 to 7.
        Pattern insideTagPattern = Pattern.compile( "(?sm)\\^(\\d)(.+?)#\\1" );
        boolean replaced;
        int start, end, searchFrom = 0;
        CustomStyle currentStyle;

        // After each replacement the builder is rescanned from the start, past any tags skipped for
        // an unknown style, because the new text changes length and shifts later offsets.
        do {
            replaced = false;
            Matcher matcher = insideTagPattern.matcher( sb );
            // A new Matcher is made on each pass because sb has changed. The loop ends when no tag
            // is found from searchFrom onward.
            if (matcher.find(searchFrom)) {
                insideTagValue = matcher.group(1);
                String tag = matcher.group(2);
                Log.d("dev-style", "style" + insideTagValue + ": " + tag);
                start = matcher.start();
                end = matcher.end();
                currentStyle = styleMap.get(insideTagValue);
                // A digit with no entry in the map, such as ^2..#2, stays as literal text, and
                // searching resumes one character past its start. replaced is still set so the
                // loop continues.
                if (tag != null && currentStyle != null) {
                    sb.replace(start, end, styleMap.get(insideTagValue).applyStyle(tag, tag.length()));
                } else {
                    searchFrom = start + 1;
                }
                replaced = true;
            }

        } while (replaced);


        return sb;
    }



    /**
     * Draws its drawable vertically centred on the text line rather than resting on the baseline.
     */
    public static class CenterAlignImageSpan extends ImageSpan {

        public CenterAlignImageSpan(Drawable b) {
            super(b);
        }

        @Override
        public void draw(final Canvas canvas, final CharSequence text,
                         final int start, final int end, final float x, int top, int y,
                         final int bottom, final Paint paint) {
            Drawable b = getDrawable();
            canvas.save();
            int transY = 0;
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Takes the midpoint of ascent and descent around baseline y, minus half the drawable
            // height. For y = 100, ascent -40 and descent 10, the midpoint is (110 + 60) / 2 = 85;
            // a drawable 9 px tall then gives 85 - 4 = 81 with integer division.
            transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;

            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }
}
