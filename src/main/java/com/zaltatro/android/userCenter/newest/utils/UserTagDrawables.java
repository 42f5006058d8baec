/*
 * Prepares skin-tinted icon drawables and renders short text tags into bitmaps with a rounded
 * background, which are placed in front of text as a span. The constructor loads each icon as its
 * own mutable copy with fixed bounds and alpha, then calls updateSkin, which tints the icons and
 * empties the tag cache. buildTagText asks createTagDrawable for a span. That method gets a bitmap
 * from buildTagBitmap, either built or taken from the cache, and wraps it in a CmtNickNameSpan. If
 * no bitmap results, the text is returned without a tag.
 */
package com.zaltatro.android.userCenter.newest.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.widget.CmtNickNameSpan;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.HashMap;

public class UserTagDrawables implements SkinAware {
    private Canvas canvas;
    /**
     * Tag bitmaps keyed by type followed by label, for example "album_tag" plus "Live" gives the
     * key "album_tagLive". The cache is emptied on every skin update because article tags bake a
     * skin color into their pixels.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    public Drawable primaryIcon;
    public Drawable favSelectedIcon, favIcon, lightIconSelected, lightIconDim, altIcon, lightIcon, giftIcon;

    public UserTagDrawables() {
        int dimen = DisplayUtils.dip2px(KGApplication.getContext(), 15);
        // mutate gives each drawable its own state, so the alpha and color filters set here do not
        // affect other users of the same resource. This is also what keeps lightIconSelected and
        // lightIconDim independent, although both load the same resource.
        primaryIcon = KGApplication.getContext().getResources().getDrawable(R.drawable.ezo).mutate();
        primaryIcon.setBounds(0, 0, dimen, dimen);
        // 255 * 0.6 truncates to alpha 153; the selected variants use 179, about 70 percent.
        primaryIcon.setAlpha((int) (255f * 0.6f));
        // 赠送礼物
        giftIcon = KGApplication.getContext().getResources().getDrawable(com.zaltatro.common.R.drawable.ktv_dynamic_send_gift_icon_hm).mutate();
        // The gift icon alone is 20 by 17dp; every other icon is a 15dp square.
        giftIcon.setBounds(0, 0, DisplayUtils.dip2px(KGApplication.getContext(), 20), DisplayUtils.dip2px(KGApplication.getContext(), 17));
        giftIcon.setAlpha((int) (255f * 0.6f));
        lightIcon = KGApplication.getContext().getResources().getDrawable(R.drawable.ezs).mutate();
        lightIcon.setBounds(0, 0, dimen, dimen);
        lightIcon.setAlpha((int) (255f * 0.6f));
        lightIconSelected = KGApplication.getContext().getResources().getDrawable(R.drawable.ezt).mutate();
        lightIconSelected.setBounds(0, 0, dimen, dimen);
        lightIconSelected.setAlpha(179);
        lightIconDim = KGApplication.getContext().getResources().getDrawable(R.drawable.ezt).mutate();
        lightIconDim.setBounds(0, 0, dimen, dimen);
        lightIconDim.setAlpha((int) (255f * 0.6f));
        altIcon = KGApplication.getContext().getResources().getDrawable(R.drawable.ezs).mutate();
        altIcon.setBounds(0, 0, dimen, dimen);
        altIcon.setAlpha((int) (255f * 0.6f));
        // 收藏icon
        dimen = DisplayUtils.dip2px(KGApplication.getContext(), 15);
        favIcon = KGApplication.getContext().getResources().getDrawable(com.zaltatro.common.R.drawable.kg_ucenter_ic_fav).mutate();
        favIcon.setBounds(0, 0, dimen, dimen);
        favIcon.setAlpha((int) (255f * 0.6f));
        // 已收藏icon
        favSelectedIcon = KGApplication.getContext().getResources().getDrawable(com.zaltatro.common.R.drawable.kg_ucenter_ic_fav_select).mutate();
        favSelectedIcon.setBounds(0, 0, dimen, dimen);
        favSelectedIcon.setAlpha(179);
        // Applies the skin tint once, so the icons are colored before their first use.
        updateSkin();
    }

    /**
     * Returns null for an empty label, a null context, or any type other than "album_tag" and
     * "article_tag", so only those two types are drawn and cached.
     */
    private Bitmap buildTagBitmap(Context context, String label, String type) {
        if (TextUtils.isEmpty(label)) return null;
        String key = null;
        if (!TextUtils.isEmpty(type)) {
            key = type + label;
            if (bitmapCache.containsKey(key)) {
                Bitmap bitmap = bitmapCache.get(key);
                if (bitmap != null) return bitmap;
            }
        }
        if (TextUtils.isEmpty(label)) return null;
        if (context == null) return null;
        // One Canvas is kept and pointed at each new bitmap, instead of allocating a canvas per
        // tag.
        if (canvas == null) canvas = new Canvas();
        int backgroundTint;
        float textSize;

        if ("album_tag".equals(type)) {
            backgroundTint = 0x33FFFFFF;
            textSize = DisplayUtils.dp2px(10.0f);
        } else if ("article_tag".equals(type)) {
            backgroundTint = SkinManager2.getInstance().getColorWithAlpha(SkinColorType.COMMON_WIDGET, 0.7f);
            textSize = DisplayUtils.dp2px(9.0f);
        } else return null;

        TextPaint paint = new TextPaint();
        paint.reset();
        paint.setTextSize(textSize);
        Rect boundsRect = new Rect();
        paint.getTextBounds(label, 0, label.length(), boundsRect);
        paint.setColor(backgroundTint);
        // Size example at density 2 with text bounds of 40 by 10 px: the bitmap is 40 + 16 + 14 =
        // 70 wide and 10 + 8 = 18 high. The background rectangle spans 70 - 14 + 1 = 57 px, which
        // leaves about the last 7dp transparent as a gap after the tag.
        int dimension15 = DisplayUtil.dip2px(context, 7);
        /*宽度 = 文本宽度 + 内边距 + 右侧留白*/
        Bitmap bitmap = Bitmap.createBitmap(boundsRect.width() + DisplayUtils.dp2px(8f) + dimension15,
                boundsRect.height() + DisplayUtils.dp2px(4), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        /*取色*/
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundTint);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        /*绘制背景*/
        int height = bitmap.getHeight();
        RectF rect0 = new RectF(0, 0, bitmap.getWidth() - dimension15+1, height);
        canvas.drawRoundRect(rect0,
            DisplayUtils.dip2pxFloat(context, 3), DisplayUtils.dip2pxFloat(context, 3), backgroundPaint);

        /*绘制文字*/
        paint.setAntiAlias(true);
        // Centers the text's ink vertically. With bounds top -8 and bottom 2 in an 18 px bitmap, y
        // = 9 + 5 - 2 = 12, so the ink runs from 4 to 14 around the middle at 9.
        float y = canvas.getHeight() / 2f + boundsRect.height() / 2f - boundsRect.bottom;
        // -1 is 0xFFFFFFFF, opaque white text on either background. The text starts 4dp in, half
        // of the 8dp padding.
        paint.setColor(-1);
        canvas.drawText(label, DisplayUtils.dip2pxFloat(context, 4), y, paint);
        // The key is non-empty at this point, because only the two named types reach here, so
        // every built bitmap is cached.
        if (!TextUtils.isEmpty(key)) {
            bitmapCache.put(key, bitmap);
        }
        return bitmap;
    }

    private CmtNickNameSpan createTagDrawable(String label, String type) {
        if (TextUtils.isEmpty(label)) return null;

        Bitmap bitmap = null;
        // Bitmap allocation can throw OutOfMemoryError; the error is logged and the tag is left
        // out.
        try {
            bitmap = buildTagBitmap(KGCommonApplication.getContext(), label, type);
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
        }
        if (bitmap == null) return null;
        return new CmtNickNameSpan(bitmap, true);
    }

    public SpannableString buildTagText(String origin, String tag, String type) {
        CmtNickNameSpan nickNameSpan = createTagDrawable(tag, type);
        if (nickNameSpan != null) {
            // A one-character prefix carries the span over range 0..1, so the tag sits before the
            // original text: "Title" becomes "1Title" with the span on "1".
            origin = "1" + origin;
            SpannableString spannableString = new SpannableString(origin);
            spannableString.setSpan(nickNameSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
        return new SpannableString(origin);
    }

    private void applySkinColors() {
        int basic_color1 = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        int common_color = com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        primaryIcon.setColorFilter(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColorFilter(basic_color1));
        giftIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(basic_color1));
        lightIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(basic_color1));
        altIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(basic_color1));
        favIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(basic_color1));

        lightIconSelected.setColorFilter(SkinManager2.getInstance().getColorFilter(common_color));
        lightIconDim.setColorFilter(SkinManager2.getInstance().getColorFilter(basic_color1));
        // The favorited icon is tinted opaque red whatever the skin. The selected light icon uses
        // the common widget color, and the other icons use the basic one.
        favSelectedIcon.setColorFilter(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColorFilter(0xffff0000));
        // Cached tag bitmaps are dropped because article tags hold the skin color that was current
        // when they were drawn.
        bitmapCache.clear();
    }

    @Override
    public void updateSkin() {
        applySkinColors();
    }
}
