/*
 * Builds a small rounded text badge whose label, colors and sometimes text size come from an
 * integer key. Outlined defaults are set first, the switch overrides them per key, and the width
 * is then computed from the measured label. The results go into the style and size fields of
 * BaseBadgeDrawable.
 */
package com.zaltatro.ktv.android.common.icon.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.ktv.android.common.icon.style.BadgeStyle;

/**
 * @Description: Icon的Badge
 */

public class IconBadgeDrawable extends BaseBadgeDrawable {

    public IconBadgeDrawable(Context context, int what) {
        style = new BadgeStyle();
        style.hasBackground = true;
        style.isStroke = true;
        // True only for brand "OPPO" below API 21; the flag is stored on the style.
        style.legacyDevice=isOppoLegacy();

        //默认设置
        style.setType(0);
        style.setCornerRadius((float) DisplayUtil.dip2px(context, 2f));

        baseColor = Color.WHITE;
        style.strokeWidth = DisplayUtil.dip2px(context, 0.5f);
        // On low-density screens, 0.5dp can convert to 0 pixels; the clamp keeps a 1-pixel
        // outline.
        if (style.strokeWidth < 1) {
            style.strokeWidth = 1;
        }

        style.textSize = DisplayUtil.dip2px(context, 8);
        badgeHeight = DisplayUtil.dip2px(context, 12f);//badge高
        switch (what) {
            case 196625:
                style.textColor = Color.parseColor("#4bb4ff");
                style.strokeColor = Color.parseColor("#4bb4ff");
                style.text = "HQ";
                break;
            case 196656:
                style.textColor = Color.parseColor("#2299ED");
                style.strokeColor = Color.parseColor("#2299ED");
                style.text = "KTV";
                break;
            case 196628:
                style.textColor = Color.parseColor("#888888");
                style.strokeColor = Color.parseColor("#888888");
                style.text = "消音";
                break;
            case 196626:
                style.textColor = Color.parseColor("#ff5b5b");
                style.strokeColor = Color.parseColor("#ff5b5b");
                style.text = "评分";
                break;
            case 196627:
                style.textColor = Color.parseColor("#2299ed");
                style.strokeColor = Color.parseColor("#2299ed");
                style.text = "音译";
                break;
            case 196629:
                style.textColor = Color.parseColor("#2299ed");
                style.strokeColor = Color.parseColor("#2299ed");
                // The name is read once here, so a later change does not update this badge.
                style.text = KuqunUtils.getKuqunName();//酷群就显示酷群
                break;
            // The only filled, unstroked style: white text on a solid fill, with larger text.
            case 196630:
                style.hasBackground = true;
                style.isStroke = false;
                style.fillColor = Color.parseColor("#FF275D");
                style.textColor = Color.parseColor("#ffffff");
                style.text = "语音房";
                style.textSize = DisplayUtil.dip2px(context, 10);
                badgeWidth = DisplayUtil.dip2px(context, 35f);
                badgeHeight = DisplayUtil.dip2px(context, 16.0f);//badge高
                break;
            case 196631:
                style.textColor = Color.parseColor("#ffa300");
                style.strokeColor = Color.parseColor("#ffa300");
                style.text = "优惠";
                badgeWidth = DisplayUtil.dip2px(context, 25f);
                badgeHeight = DisplayUtil.dip2px(context, 15f);//badge高
                break;
            case 196632:
                style.textColor = Color.parseColor("#129b52");
                style.strokeColor = Color.parseColor("#129b52");
                style.text = "平台结算";
                badgeWidth = DisplayUtil.dip2px(context, 42f);
                badgeHeight = DisplayUtil.dip2px(context, 14f);//badge高
                break;
            case 196633:
                style.textColor = Color.parseColor("#ff8b8b");
                style.strokeColor = Color.parseColor("#ff8b8b");
                style.text = "你的粉丝";
                badgeWidth = DisplayUtil.dip2px(context, 45f);
                badgeHeight = DisplayUtil.dip2px(context, 15f);//badge高
                break;
            case 196644:
                style.textColor = Color.parseColor("#ff5b5b");
                style.strokeColor = Color.parseColor("#ff5b5b");
                style.text = "擂台赛";
                badgeWidth = DisplayUtil.dip2px(context, 34f);
                badgeHeight = DisplayUtil.dip2px(context, 14f);//badge高
                break;
            case 196642:
                style.textColor = Color.parseColor("#72c540");
                style.strokeColor = Color.parseColor("#72c540");
                style.text = "合唱";
                break;
            case 196643:
                style.textColor = Color.parseColor("#ff82a2");
                style.strokeColor = Color.parseColor("#ff82a2");
                style.text = "约歌";
                break;
            case 196641:
                style.textColor = Color.parseColor("#ff903f");
                style.strokeColor = Color.parseColor("#ff903f");
                style.text = "活动";
                break;
            case 196646:
                style.textColor = Color.parseColor("#3f6eff");
                style.strokeColor = Color.parseColor("#3f6eff");
                style.text = "清唱";
                break;
            case 196640:
                style.textColor = Color.parseColor("#ff770b");
                style.strokeColor = Color.parseColor("#ff770b");
                style.text = "好友";
                badgeWidth = DisplayUtil.dip2px(context, 25f);
                badgeHeight = DisplayUtil.dip2px(context, 15f);//badge高
                break;
            case 196645:
                style.textColor = Color.parseColor("#6da1c6");
                style.strokeColor = Color.parseColor("#6da1c6");
                style.text = "片段";
                break;
            case 196649:
                style.textColor = Color.parseColor("#DA9809");
                style.strokeColor = Color.parseColor("#DA9809");
                style.text = "原唱";
                break;
            case 196648:
                style.textColor = Color.parseColor("#17A000");
                style.strokeColor = Color.parseColor("#17A000");
                style.text = "修音";
                break;
            case 196647:
                style.textColor = Color.parseColor("#17A000");
                style.strokeColor = Color.parseColor("#17A000");
                style.text = "修音后";
                badgeWidth = DisplayUtil.dip2px(context, 35f);
                badgeHeight = DisplayUtil.dip2px(context, 16f);
                break;
            // An unknown key leaves the text empty, so the width falls back to the 12dp minimum.
            default:
                break;
        }

        // The width is derived from the label alone: measured text plus 6dp, at least 12dp. E.g.
        // at density 2, a 16px label gives 16 + 12 = 28px, while an empty label gives 12px, raised
        // to 24px.
        badgeWidth = (int) (measureTextWidth(style) + DisplayUtil.dip2px(context, 6f));
        if (badgeWidth < DisplayUtil.dip2px(context, 12f)) {
            badgeWidth = DisplayUtil.dip2px(context, 12f);
        }
    }

    private boolean isOppoLegacy(){
        try {
            // Any exception is printed and treated as not legacy.
            if(TextUtils.equals(Build.BRAND,"OPPO") && Build.VERSION.SDK_INT<21 ){
                return true;
            }
        }catch (Exception e){
            System.out.println(e);
        }
        return false;
    }

    /**
     * Factory returning the badge typed as Drawable.
     */
    public static Drawable create(Context context, int what) {
        return new IconBadgeDrawable(context, what);
    }

    private Paint textPaint;

    /**
     * 计算文字的宽度
     */
    private float measureTextWidth(BadgeStyle data) {
        if (data == null) {
            return 0f;
        }
        float text_width;


        // measure width of text label
        if (!TextUtils.isEmpty(data.text)) {
            // One Paint is created lazily and reused for later measurements.
            if (textPaint == null) {
                textPaint = new Paint();
            }
            textPaint.setTextAlign(Paint.Align.CENTER);//注意要设置居中对齐
            textPaint.setTextSize(data.textSize);
            // Fake bold widens the glyphs, so it has to match the drawing style for the width to
            // fit.
            textPaint.setFakeBoldText(data.fakeBold);
            text_width = textPaint.measureText(data.text);
        } else {
            text_width = 0;
        }

        return text_width;
    }

}
