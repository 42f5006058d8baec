/*
 * Renders the current user's comment-contribution card into a bitmap for sharing. build() first
 * loads the avatar and the talent level image through Glide, waiting for each one. It then
 * inflates the card layout, fills it from the contribution entity and user preferences, and adds a
 * QR code for the user's URL. Finally it measures and lays out the view at its natural size and
 * draws it onto an ARGB_8888 bitmap. setContributeEntity must be called before build(), since
 * inflateView reads the contribution, best comment and slogan from the entity.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zaltatro.android.app.player.comment.data.CommentConfig;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.MessageSpanBuilder;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.share.entity.ShareCmtContributeEntity;
import com.zaltatro.framework.useraccount.entity.CommentUserSpecialInfoEntity;

import java.util.Hashtable;

/**
 * @ClassName: CommentShareImageBuilder
 * @Description: 组装截图分享图片
 */
public class CommentShareImageBuilder {

    /**
     * Width and height in pixels of the QR bitmap before its blank edges are trimmed.
     */
    private static final int QR_CODE_SIZE = 160;

    private ShareCmtContributeEntity contributeEntity;
    private Context mContext = null;
    private View view = null;

    private Bitmap mAvatarBitmap = null;
    private Bitmap mLevelBitmap = null;

    private Integer iconResId = null;
    private String subtitle = null;
    private Drawable iconDrawable = null;
    private Drawable badgeDrawable = null;

    private boolean transparentBackground = false;

    public CommentShareImageBuilder(Context context) {
        this.mContext = context;
    }

    /**
     * Also attaches the current user's special info to the given entity, which changes the
     * caller's object.
     */
    public CommentShareImageBuilder setContributeEntity(ShareCmtContributeEntity contributeEntity) {
        this.contributeEntity = contributeEntity;
        if (this.contributeEntity != null) {
            this.contributeEntity.specialInfoEntity = CommentUserSpecialInfoEntity.getCurrent();
        }
        return this;
    }


    public CommentShareImageBuilder setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
        return this;
    }

    /**
     * The order matters: both images must be loaded before inflateView binds them, and the view
     * must be measured and laid out before its size is read and it is drawn.
     */
    public Bitmap build() {
        loadAvatar();
        loadLevelBitmap();
        inflateView();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Skips loading when no avatar URL is stored; any load failure is swallowed, and the avatar
     * view is then left as the layout defines it.
     */
    private void loadAvatar() {
        if (TextUtils.isEmpty(UserPrefs.getUserAvatarUrl())) {
            return;
        }

        try {
            // Integer.MIN_VALUE for both sizes asks Glide for the image at its original size, and
            // get() blocks until the load finishes.
            mAvatarBitmap = com.bumptech.glide.Glide.with(mContext).load(UserPrefs.getUserAvatarUrl()).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (Exception e) {
        }
    }

    /**
     * Loads the level picture only when the entity has talent info with a non-empty picture URL;
     * failures are swallowed and the level view is then left untouched.
     */
    private void loadLevelBitmap() {
        if (contributeEntity != null && contributeEntity.getTalent_info() != null) {
            if (!TextUtils.isEmpty(contributeEntity.getTalent_info().getLevel_pic())) {
                try {
                    mLevelBitmap = com.bumptech.glide.Glide.with(mContext).load(contributeEntity.getTalent_info().getLevel_pic()).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                } catch (Exception e) {
                }
            }
        }
    }


    private void inflateView() {

        view = LayoutInflater.from(mContext).inflate(R.layout.cmo, null);
        // A transparent background drops the padding and fills with a fully transparent color, so
        // only the card content shows; otherwise 60 by 80 pixels of padding and an opaque light
        // background frame it.
        if (transparentBackground) {
            view.setPadding(0, 0, 0, 0);
            view.setBackgroundColor(0x00000000);
        } else {
            view.setPadding(60, 80, 60, 80);
            view.setBackgroundColor(0xFFECECF3);
        }

        TextView nickNameView = (TextView) view.findViewById(R.id.e3b);
        String name = UserPrefs.getNickname();
        // Falls back to the user name from the other preference store when no nickname is set.
        if (TextUtils.isEmpty(name)) {
            name = PreferenceManager2.getInstance().getUserName();
        }
        nickNameView.setText(name);

        if (iconResId != null) {
            ImageView iconView = view.findViewById(R.id.me8);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
        }

        // When both an icon resource and an icon drawable are set, the drawable is applied last
        // and wins.
        if (iconDrawable != null) {
            ImageView iconView = view.findViewById(R.id.me8);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(iconDrawable);
        }

        if (badgeDrawable != null) {
            ImageView badgeIV = view.findViewById(R.id.me6);
            badgeIV.setImageDrawable(badgeDrawable);
            badgeIV.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            TextView subTitleView = view.findViewById(R.id.mn4);
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subtitle);
        }


        if (mAvatarBitmap != null) {
            ImageView userIcon = (ImageView) view.findViewById(R.id.eso);
            userIcon.setImageBitmap(mAvatarBitmap);
        }


        if (mLevelBitmap != null) {
            ImageView levelIV = view.findViewById(R.id.meb);
            if (levelIV != null) {
                levelIV.setVisibility(View.VISIBLE);
                levelIV.setImageBitmap(mLevelBitmap);
            }
        }

        // The null checks let each of these bindings be skipped when its view is not found in the
        // layout; the over-percent is shown with a "%" suffix.
        TextView tengeNumTV = (TextView) view.findViewById(R.id.me_);
        if (tengeNumTV != null) {
            tengeNumTV.setText("" + contributeEntity.getContribution().getVal());
        }

        TextView bgPercentTV = (TextView) view.findViewById(R.id.mea);
        if (bgPercentTV != null) {
            bgPercentTV.setText(contributeEntity.getContribution().getOver_percent() + "%");
        }


        TextView contentTV = (TextView) view.findViewById(R.id.dzp);
        CharSequence spannable;
        // A missing best comment is rendered as empty text; MessageSpanBuilder builds the
        // CharSequence for contentTV from the comment content.
        spannable = MessageSpanBuilder.build(mContext, contentTV, contributeEntity.getBest_cmt() != null ? contributeEntity.getBest_cmt().getContent() : "", true);

        contentTV.setText(new SpannableStringBuilder(spannable));

        // Measures the content text with at most 720 pixels of width and unbounded height, ahead
        // of the full-view measure below.
        contentTV.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        TextView countTV = (TextView) view.findViewById(R.id.mee);
        ImageView countIV = (ImageView) view.findViewById(R.id.med);
        // The count and its icon are shown only for a best comment with a positive count;
        // otherwise both views are hidden.
        if (countTV != null && contributeEntity.getBest_cmt() != null && contributeEntity.getBest_cmt().getCount() > 0) {
            countTV.setText("" + contributeEntity.getBest_cmt().getCount());
        } else {
            PlayerUtils.hideViews(countTV, countIV);
        }

        TextView sloganTV = (TextView) view.findViewById(R.id.mef);
        if (sloganTV != null && !TextUtils.isEmpty(contributeEntity.getSlogan())) {
            sloganTV.setText(contributeEntity.getSlogan());
        }


        ImageView qrIV = (ImageView) view.findViewById(R.id.fng);
        // When no URL is built for the user's ID, the QR view is hidden instead.
        String qrCodeUrl = CommentConfig.buildUidUrl(UserPrefs.getValidUserId());
        if (!TextUtils.isEmpty(qrCodeUrl)) {
            Bitmap qrcode = createQrCode(qrCodeUrl, QR_CODE_SIZE, QR_CODE_SIZE, 0xFF000000, 0xFFFFFFFF);
            if (qrcode != null) {
                // The raw code is recycled right after trimming, since only the trimmed bitmap is
                // shown.
                Bitmap trimmed = trimBitmap(qrcode, 0xFF000000);
                qrcode.recycle();
                qrIV.setImageBitmap(trimmed);
            }
        } else {
            qrIV.setVisibility(View.GONE);
        }

        // UNSPECIFIED in both directions lets the card take its natural size, which becomes the
        // size of the bitmap created in build().
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Encodes content as a QR code with H error correction and a zero quiet-zone margin, then
     * paints each set module pixel codeColor and every other pixel backgroundColor; returns null
     * when encoding fails.
     */
    public static Bitmap createQrCode(String content, int width, int height, int codeColor, int backgroundColor) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row, so (x, y) maps to y * width + x; with width 160, x 3
            // and y 2 this gives index 323.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = codeColor;
                    } else {
                        pixels[y * width + x] = backgroundColor;
                    }

                }
            }
            Bitmap codeBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            codeBmp.setPixels(pixels, 0, width, 0, 0, width, height);
            return codeBmp;
        } catch (WriterException e) {
            DebugLog.e(e);
            return null;
        }
    }

    /**
     * Crops the outer lines that contain no pixel of the given color.
     */
    private Bitmap trimBitmap(Bitmap bitmap, int borderColor) {
        // Returns null for a null bitmap; otherwise the four crop bounds start at the edges and
        // move inward.
        if (bitmap == null) {
            return null;
        }
        int imgHeight = bitmap.getHeight();
        int imgWidth = bitmap.getWidth();
        // top counts the leading lines that hold no pixel of borderColor, and the scan stops at
        // the first line that holds one.
        int top = 0;
        int row = 0;
        while (row < imgHeight) {
            boolean findSameColorPixel = false;
            for (int x = 0; x < imgWidth; x++) {
                if (bitmap.getPixel(row, x) == borderColor) {
                    findSameColorPixel = true;
                    break;
                }
            }
            if (findSameColorPixel) {
                break;
            }
            top++;
            row++;
        }
        // bottom starts at the last index and moves back the same way; left and right below do the
        // same along the other axis.
        row = imgHeight - 1;
        int bottom = row;
        while (row >= 0) {
            boolean findSameColorPixel = false;
            for (int x = 0; x < imgWidth; x++) {
                if (bitmap.getPixel(row, x) == borderColor) {
                    findSameColorPixel = true;
                    break;
                }
            }
            if (findSameColorPixel) {
                break;
            }
            bottom--;
            row--;
        }
        int left = 0;
        int column = 0;
        while (column < imgWidth) {
            boolean findSameColorPixel = false;
            for (int y = 0; y < imgHeight; y++) {
                if (bitmap.getPixel(y, column) == borderColor) {
                    findSameColorPixel = true;
                    break;
                }
            }
            if (findSameColorPixel) {
                break;
            }
            left++;
            column++;
        }
        column = imgWidth - 1;
        int right = column;
        while (column >= 0) {
            boolean findSameColorPixel = false;
            for (int y = 0; y < imgHeight; y++) {
                if (bitmap.getPixel(y, column) == borderColor) {
                    findSameColorPixel = true;
                    break;
                }
            }
            if (findSameColorPixel) {
                break;
            }
            right--;
            column--;
        }
        // Width and height add one because the bounds are inclusive; e.g. left 5 and right 154
        // give a width of 150.
        return Bitmap.createBitmap(bitmap, left, top, (right - left) + 1, (bottom - top) + 1);
    }
}
