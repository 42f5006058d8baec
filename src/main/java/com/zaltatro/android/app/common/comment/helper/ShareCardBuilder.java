/*
 * Renders a share card to a bitmap, using a fluent builder whose setters store inputs and return
 * this. toBitmap calls buildCardView, which inflates a layout and fills in its parts: the title,
 * author line, song line, play count, cover image, rich text body, an optional QR code and a
 * blurred background. It then measures and lays the view out at fixed pixel sizes, and the view is
 * drawn onto a new ARGB_8888 bitmap. hasMaxLines, set only by setContentWithMaxLines, changes two
 * things: the image size bounds, and whether the QR section is processed at all. buildCardView
 * also writes back into content, qrUrl and the image bounds, so a second toBitmap call starts from
 * those updated values.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.common.permission.PermissionRetainDialog.CenterAlignImageSpan;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.msgcenter.badge.MessageSpanBuilder;
import com.zaltatro.common.utils.BitmapBlurUtil;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.share.entity.ShareCmtContributeEntity;

import java.util.Set;

public class ShareCardBuilder {
    private Context            context          = null;
    private View               cardView         = null;

    private String             title            = null;
    private ShareCmtContributeEntity   contributeEntity = null;
    private String             content          = null;
    /**
     * A value of -1 means no line limit was given. hasMaxLines is derived from it only inside
     * setContentWithMaxLines.
     */
    private int                maxLines         = -1;
    private boolean            hasMaxLines      = false;
    private String             subText          = null;
    private String             highlightText    = null;
    private String             songVersion      = null;
    private String             songName         = null;
    private String             qrUrl            = null;
    private String             levelText        = null;
    private Bitmap             blurSource       = null;
    private Bitmap             cover            = null;
    private int                playCount        = 0;
    private Bitmap             logo             = null;
    private Integer            extraCount       = null;
    private String             extraInfo        = null;
    private Drawable           placeholderDrawable = null;
    private ImageView          blurView;
    /**
     * Pixel bounds used by fitImageToView. When hasMaxLines is false, both are overwritten with
     * 594 there, so the 217 height bound applies only in the max-lines case.
     */
    private float maxImageHeight = 217, maxImageWidth = 594;

    public ShareCardBuilder(Context context) {
        this.context = context;
    }

    public ShareCardBuilder setPlayCount(int playCount) {
        this.playCount = playCount;
        return this;
    }


    public ShareCardBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareCardBuilder setContributeEntity(ShareCmtContributeEntity contributeEntity) {
        this.contributeEntity = contributeEntity;
        return this;
    }

    public ShareCardBuilder setLevelText(String levelText) {
        this.levelText = levelText;
        return this;
    }

    public ShareCardBuilder setSubText(String subText) {
        this.subText = subText;
        return this;
    }

    public ShareCardBuilder setHighlightText(String highlightText) {
        this.highlightText = highlightText;
        return this;
    }

    public ShareCardBuilder setSongVersion(String songVersion) {
        this.songVersion = songVersion;
        return this;
    }

    public ShareCardBuilder setSongName(String songName) {
        this.songName = songName;
        return this;
    }

    public ShareCardBuilder setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
        return this;
    }

    public ShareCardBuilder setBlurSource(Bitmap blurSource) {
        this.blurSource = blurSource;
        return this;
    }

    public ShareCardBuilder setCover(Bitmap cover) {
        this.cover = cover;
        return this;
    }

    /**
     * Any value other than -1, including 0, sets hasMaxLines, which skips the QR block in
     * buildCardView. However, only values above 0 actually cap the body text.
     */
    public ShareCardBuilder setContentWithMaxLines(String content, int maxLines) {
        this.content = content;
        this.maxLines = maxLines;
        this.hasMaxLines = maxLines != -1;
        return this;
    }

    public ShareCardBuilder setLogo(Bitmap logo) {
        this.logo = logo;
        return this;
    }

    /**
     * Inflates a fresh card on every call. The bitmap size is the card's size after the final
     * measure in buildCardView, and it is not recycled here.
     */
    public Bitmap toBitmap() {
        buildCardView();
        Bitmap bitmap = Bitmap.createBitmap(cardView.getMeasuredWidth(), cardView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        cardView.draw(canvas);

        return bitmap;
    }

    /**
     * levelText wins over the entity's talent level. " | " is appended when both a level and auth
     * info are present. The view is hidden only when nothing at all was appended.
     */
    private void bindAuthorInfo(TextView view) {
        if (view == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(levelText)) {
            sb.append(levelText);
        } else if (contributeEntity != null && contributeEntity.getTalent_info() != null && !TextUtils.isEmpty(contributeEntity.getTalent_info().getLevel_text())) {
            sb.append(contributeEntity.getTalent_info().getLevel_text());
        }

        if(!TextUtils.isEmpty(sb.toString()) && contributeEntity != null && contributeEntity.getUser_info() != null && !TextUtils.isEmpty(contributeEntity.getUser_info().getAuth_info())){
            sb.append(" | ") ;
        }

        if (contributeEntity != null && contributeEntity.getUser_info() != null && !TextUtils.isEmpty(contributeEntity.getUser_info().getAuth_info())) {
            sb.append(contributeEntity.getUser_info().getAuth_info());
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            view.setVisibility(View.VISIBLE);
            view.setText(sb.toString());
        } else {
            view.setVisibility(View.GONE);
        }
    }
    private void buildCardView() {
        // Inflated with a null parent, so the root has no parent constraints and its size comes
        // only from the explicit measure calls below.
        cardView = LayoutInflater.from(context).inflate(R.layout.cqh, null);
        ((TextView) cardView.findViewById(R.id.e3b)).setText(title);
        bindAuthorInfo((TextView) cardView.findViewById(R.id.mn8));
        View llContent = cardView.findViewById(R.id.mn_);
        // The corner radii given to setCornerRadius here and below are in raw pixels, like every
        // other size in this method.
        GradientDrawable llContentBgDrawable = DrawableUtils.createSolidGradient(Color.parseColor("#E6FFFFFF"));
        llContentBgDrawable.setCornerRadius(20);
        llContent.setBackground(llContentBgDrawable);
        if (logo != null) {
            ((ImageView) cardView.findViewById(R.id.eso)).setImageBitmap(logo);
        }
        ((TextView) cardView.findViewById(com.zaltatro.common.R.id.tv_song_name)).setText("来自单曲《" + songName + "》" + songVersion);

        TextView tvPlayCount = (TextView) cardView.findViewById(R.id.guk);
        View llPlayCount = cardView.findViewById(R.id.mna);
        // A count of zero or below hides both the number and its container instead of showing "0".
        if (playCount > 0) {
            tvPlayCount.setText(StringUtils.formatCount(playCount));
        } else {
            PlayerUtils.setViewsVisible(false, tvPlayCount, llPlayCount);
        }
        ImageView songLevelIv = (ImageView) cardView.findViewById(R.id.mn9);
        // SRC_IN keeps only the icon's alpha shape and fills it with the tint color.
        songLevelIv.setColorFilter(songLevelIv.getResources().getColor(com.zaltatro.common.R.color.white_90alpha), PorterDuff.Mode.SRC_IN);
        TextView  tvTime = (TextView) cardView.findViewById(R.id.dzp);
        // Receives any extra bottom margin if the card turns out too short. It is switched to the
        // image further down when the image is visible.
        View marginTopView = tvTime;
        ImageView imageView = (ImageView) cardView.findViewById(R.id.mn5);
        // Must run before the maxLines check below, because it decides the image visibility that
        // check reads.
        fitImageToView(imageView, cover);
        // With an image shown the body is capped at 3 lines, otherwise at the caller's limit. A
        // limit of 0 or below leaves the layout's own setting.
        if(maxLines>0){
            if(PlayerUtils.isViewVisible(imageView)){
                tvTime.setMaxLines(3);
            }else {
                tvTime.setMaxLines(maxLines);
            }
        }

        // Replaced because content.length() is used below for span offsets.
        if(content==null){
            content = "";
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(MessageSpanBuilder.build(context,tvTime, content,true));

        // Applies only when both strings are non-empty. The color span covers the highlight, with
        // offsets taken from the raw content length: content "abc" and highlight "@x" give a span
        // from 3 to 5.
        if (!TextUtils.isEmpty(subText) && !TextUtils.isEmpty(highlightText)) {
            spannableStringBuilder.append(highlightText).append(MessageSpanBuilder.build(context,tvTime, subText,true));

            spannableStringBuilder.setSpan(new ForegroundColorSpan(0x99111111), content.length(), (content.length() + highlightText.length()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        Drawable drawable = cardView.getResources().getDrawable(R.drawable.uv).mutate();
        drawable.setBounds(0, 0, 54, 46);

        // Inserting at index 0 shifts the earlier color span right by 2. The image span then
        // replaces the first character, and the full-width space after it separates the icon from
        // the text.
        spannableStringBuilder.insert(0,"i　");
        spannableStringBuilder.setSpan(new CenterAlignImageSpan(drawable), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTime.setText(spannableStringBuilder);
        // Pre-measures the body at a width of at most 582 pixels with unbounded height, so the
        // text wraps before the whole card is measured.
        tvTime.measure(View.MeasureSpec.makeMeasureSpec(582, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


        TextView tvPlayBtn = (TextView) cardView.findViewById(R.id.mn6);

        if(tvPlayBtn!=null){
            Drawable btnDraw = tvPlayBtn.getResources().getDrawable(R.drawable.ut);
            btnDraw.setBounds(0, 0, 18, 8);
            tvPlayBtn.setCompoundDrawables(null,null,btnDraw,null);
        }


        View llBottom = cardView.findViewById(R.id.mnc);
        GradientDrawable gradientDrawable = DrawableUtils.createSolidGradient(Color.WHITE);
        gradientDrawable.setCornerRadius(10);
        llBottom.setBackground(gradientDrawable);

        ImageView qrcodeView = (ImageView) cardView.findViewById(R.id.fng);
        // With a max-lines value set, this whole block is skipped: no QR code is drawn and the
        // bottom panel keeps its layout default.
        if (!hasMaxLines) {
            if (!TextUtils.isEmpty(qrUrl)) {
                try {
                    Uri parse = Uri.parse(qrUrl);
                    Set<String> queryNames = parse.getQueryParameterNames();
                    // Rewrites only URLs whose sole query parameter is "id" and which contain the
                    // literal "song.html?id=". For example, ".../song.html?id=42" becomes
                    // ".../su_42". If parsing throws, the URL is encoded unchanged.
                    if (queryNames != null && queryNames.contains("id") && queryNames.size() == 1 && qrUrl.contains("song.html?id=")) {
                        qrUrl = qrUrl.replace("song.html?id=", "su_");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Encodes a 130x130 pixel QR image. The first bitmap is recycled as soon as the
                // recolored one is obtained, and only the recolored one is shown.
                Bitmap qrBitmap = BitmapUtil.createQrCode(qrUrl, 130, 130, 0xff000000, Color.WHITE);
                if (qrBitmap != null) {
                    Bitmap tempBitmap = BitmapUtil.recolorBitmap(qrBitmap, 0xff000000);
                    qrBitmap.recycle();
                    qrcodeView.setImageBitmap(tempBitmap);
                }
            } else {
                // Without a QR URL, the bottom panel and the play button are both hidden.
                llBottom.setVisibility(View.GONE);
                cardView.findViewById(R.id.mn6).setVisibility(View.GONE);
            }
        }


        // An unconstrained measure yields the card's natural height for the minimum-height check
        // that follows.
        cardView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


        // Cards shorter than 1342 pixels are padded through a bottom margin, on the image if it is
        // visible and on the body text otherwise. For example, a measured height of 1200 adds 142
        // to that margin, and the card is then measured again.
        if (cardView.getMeasuredHeight() < 1342) {

            //卡片过矮时加大底部间距补足高度
            if (PlayerUtils.isViewVisible(imageView)) {
                marginTopView = imageView;
            }

            ViewGroup.LayoutParams layoutParams = marginTopView.getLayoutParams();
            // Only LinearLayout params carry the margin used here. With any other params type, no
            // padding is added and the card stays short.
            if (layoutParams != null && layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutParams;
                int boo = 1342 - cardView.getMeasuredHeight();
                lp.bottomMargin += boo;
                marginTopView.setLayoutParams(lp);
                cardView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            }
        }
        // The blur view is sized to 750 pixels by the card's height after any padding above.
        // Without a blur source it keeps its layout defaults.
        if (blurSource != null) {
            blurView = (ImageView) cardView.findViewById(R.id.mes);
            Bitmap blurBitmap = BitmapBlurUtil.blurDownscaled(KGApplication.getContext(), blurSource, 25, 1);
            ViewUtils.setViewSize(blurView, 750, cardView.getMeasuredHeight());
            // A spec of 0 is the UNSPECIFIED mode with size 0, so only the width is constrained
            // here.
            blurView.measure(View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.EXACTLY), 0);
            blurView.setImageBitmap(blurBitmap);

        }

        // measure(0, 0) is an unconstrained measure in both directions. The layout at the origin
        // gives the view the bounds that toBitmap sizes its bitmap from and draws.
        cardView.measure(0, 0);
        cardView.layout(0, 0, cardView.getMeasuredWidth(), cardView.getMeasuredHeight());
    }

    /**
     * Shrinks the bitmap proportionally so that it fits within the size bounds; it never enlarges
     * it. "maxWidth" holds the larger of the two overflow ratios. With no max lines, 1188x594
     * gives ratios 2 and 1 and ends at 594x297. With max lines and bounds of 594x217, a 594x434
     * image gives ratios 1 and 2 and ends at 297x217. A null bitmap hides the view instead.
     */
    public void fitImageToView(ImageView imageView, Bitmap bitmap) {
        if (imageView == null) {
            return;
        }

        if (bitmap == null) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        float intrinsicW = bitmap.getWidth();
        float intrinsicH = bitmap.getHeight();
        if(!hasMaxLines) {
            maxImageWidth = 594;
            maxImageHeight = 594;
        }
        float maxWidth = Math.max(intrinsicH / maxImageHeight, intrinsicW / maxImageWidth);
        if (maxWidth > 1) {
            intrinsicW = intrinsicW / maxWidth;
            intrinsicH = intrinsicH / maxWidth;
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Rounds up so that a fractional scaled size does not lose a pixel when cast to int.
        float ceilW = (float) Math.ceil(intrinsicW);
        float ceilH = (float) Math.ceil(intrinsicH);
        // Creates params when the view has none, so the computed size is always applied.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams((int) ceilW, (int) ceilH);
        } else {
            layoutParams.width = (int) ceilW;
            layoutParams.height = (int) ceilH;
        }
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(bitmap);

    }


}
