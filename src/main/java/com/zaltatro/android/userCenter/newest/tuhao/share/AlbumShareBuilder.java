/*
 * Renders a share card for a gifted album into an off-screen bitmap. Callers chain the setters for
 * gift info, album name and rounding, then call toBitmap. It loads the user's image and the gift
 * cover with blocking Glide requests, fills an inflated layout, measures the layout at its natural
 * size and draws it onto a new ARGB bitmap. The card's wording and visible fields depend on
 * whether the gift's getTime() equals the current user id. A QR code of the gift's share URL is
 * encoded, then cropped to its dark modules before display.
 */
package com.zaltatro.android.userCenter.newest.tuhao.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoNavigator;
import com.zaltatro.android.userCenter.newest.tuhao.TuhaoHelper;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoInfoEntity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

import java.util.Hashtable;

public class AlbumShareBuilder {
    private Context context = null;
    /**
     * Set by layoutCard, then read by toBitmap for its size and drawing.
     */
    private View cardView = null;
    /**
     * Stays null when there is nothing to load or loading fails, and layoutCard then leaves the
     * layout's default image.
     */
    private Bitmap userAvatar = null;
    private Bitmap coverImage = null;

    private TuHaoInfoEntity giftInfo;
    private String albumName;
    private boolean rounded;

    public AlbumShareBuilder(Context context) {
        this.context = context;
    }

    public AlbumShareBuilder setGiftInfo(TuHaoInfoEntity info) {
        this.giftInfo = info;
        return this;
    }

    /**
     * Order matters: both images must load before layoutCard reads them, and layoutCard must
     * measure the card before its size is used. giftInfo must be set first because loadCoverImage
     * and layoutCard read it.
     */
    public Bitmap toBitmap() {
        loadUserAvatar();
        loadCoverImage();
        layoutCard();
        Bitmap bitmap = Bitmap.createBitmap(this.cardView.getMeasuredWidth(), this.cardView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.cardView.draw(canvas);
        return bitmap;
    }

    private void loadUserAvatar() {
        // The string from UserPrefs.getBoundPhone() is used as the image source; if it is null or
        // empty, no request is made.
        String avatar = UserPrefs.getBoundPhone();
        if (TextUtils.isEmpty(avatar)) {
            return;
        }
        try {
            // Integer.MIN_VALUE for both sizes asks Glide for the image at its original size, and
            // get() blocks until the load ends; Glide refuses this on the main thread. Any
            // exception is swallowed and the field stays null.
            this.userAvatar = Glide
                    .with(this.context)
                    .load(UserPrefs.getBoundPhone())
                    .asBitmap()
                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (Exception ignore) {
        }
    }

    private void loadCoverImage() {
        String url = this.giftInfo.getImageUrl();
        if (!TextUtils.isEmpty(url)) {
            try {
                // Same blocking, original-size load as the avatar; a failure leaves the cover view
                // with its layout default.
                this.coverImage = Glide
                        .with(this.context)
                        .load(url)
                        .asBitmap()
                        .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (Exception ignore) {
            }
        }
    }

    public AlbumShareBuilder setRounded(boolean rounded) {
        this.rounded = rounded;
        return this;
    }


    public AlbumShareBuilder setAlbumName(String albumName) {
        this.albumName = albumName;
        return this;
    }

    private void layoutCard() {
        // Inflated without a parent, so the root's layout params are ignored and the size comes
        // only from the measure pass at the end.
        this.cardView = LayoutInflater.from(context).inflate(R.layout.bdz, null);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        RoundedImageView backgroundView = this.cardView.findViewById(R.id.jjr);
        // The 10dp rounding goes on both the white background and the RoundedImageView so their
        // corners agree; when rounded is false, the view is set to square corners explicitly.
        if (this.rounded) {
            background.setCornerRadius(DisplayUtils.dipToPixels(10.0f));
            backgroundView.setCornerRadius(DisplayUtils.dipToPixels(10.0f));
        } else {
            backgroundView.setCornerRadius(0.0f);
        }
        backgroundView.setBackground(background);

        TextView nickname = this.cardView.findViewById(R.id.jjt);
        String name = UserPrefs.getNickname();
        // Falls back to the default name from PreferenceManager2 when the nickname is null or
        // empty.
        nickname.setText(TextUtils.isEmpty(name) ? PreferenceManager2.getInstance().getDefaultName() : name);
        if (this.userAvatar != null) {
            ((ImageView) this.cardView.findViewById(R.id.jjs)).setImageBitmap(this.userAvatar);
        }
        if (this.coverImage != null) {
            ((ImageView) this.cardView.findViewById(R.id.jjx)).setImageBitmap(this.coverImage);
        }
        TextView hintView = this.cardView.findViewById(R.id.jk1);
        // If the gift's getTime() equals the valid user id, the card uses the first hint and shows
        // getPosition() in jjv. Otherwise it uses the other hint, hides jjw and jjv, and sets a
        // title that names the album.
        if (this.giftInfo.getTime() == UserPrefs.getValidUserId()) {
            hintView.setText("到我的示例音乐个人空间领取吧");
            ((TextView) this.cardView.findViewById(R.id.jjv)).setText(String.valueOf(this.giftInfo.getPosition()));
        } else {
            hintView.setText("到TA的示例音乐个人空间领取吧");
            PlayerUtils.hideViews(this.cardView.findViewById(R.id.jjw), this.cardView.findViewById(R.id.jjv));

            TextView titleView = this.cardView.findViewById(R.id.jju);
            // The %s slot takes albumName, and the text is ellipsized to fit 245dp in titleView.
            titleView.setText(TuhaoHelper.ellipsizeText("我领取了%s赠送的专辑", this.albumName, DisplayUtils.dipToPixels(245.0f), titleView));
        }
        TextView nameView = this.cardView.findViewById(R.id.jjy);
        TextView idView = this.cardView.findViewById(R.id.jjz);
        // String.valueOf accepts any value and gives "null" for a null object instead of throwing.
        nameView.setText(String.valueOf(this.giftInfo.getName()));
        idView.setText(String.valueOf(this.giftInfo.getAvatar()));
        ImageView logoView = this.cardView.findViewById(R.id.jk0);
        String url = TuHaoNavigator.buildShareUrl(this.giftInfo);
        if (!TextUtils.isEmpty(url)) {
            // 160x160 pixels with opaque black dark modules on opaque white; the crop colour
            // passed next must equal the dark colour.
            Bitmap bitmap = encodeQrCode(url, 160, 160, 0xFF000000, 0xFFFFFFFF);
            if (bitmap != null) {
                Bitmap cropped = cropToContent(bitmap, 0xFF000000);
                // Only the cropped bitmap is shown, so the full-size one is freed once the crop
                // exists.
                bitmap.recycle();
                logoView.setImageBitmap(cropped);
            }
        } else {
            // With no share URL, the QR view is removed from the layout rather than left empty.
            logoView.setVisibility(View.GONE);
        }
        // 布局
        this.cardView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring with UNSPECIFIED in both directions lets the card take its content size. The
        // layout at 0,0 with that size is needed before draw renders anything.
        this.cardView.layout(0, 0, this.cardView.getMeasuredWidth(), this.cardView.getMeasuredHeight());
    }

    /**
     * Returns null on WriterException, and layoutCard checks for that before cropping.
     */
    public static Bitmap encodeQrCode(String url, int width, int height, int black, int white) {
        try {
            // 生成二维矩阵,编码时指定大小
            Hashtable hints = new Hashtable();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Sets no quiet zone, but QRCodeWriter still centres the code with white padding when
            // the module count does not divide the size. A 25-module code at 160 px scales by
            // 160/25 = 6 to 150 px, leaving 5 px on each side, which cropToContent later removes.
            hints.put(EncodeHintType.MARGIN, 0);
            // Uses ZXing's highest error-correction level, which gives the densest code for a
            // given URL.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            // 下面这里按照二维矩阵填充信息
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Row-major index: pixel (3, 2) in a 160-wide image goes to 2*160+3 = 323.
                        pixels[y * width + x] = black;
                    } else {
                        pixels[y * width + x] = white;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because pixels holds the rows back to back with no gaps.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // 返回生成的图片
            return bitmap;
        } catch (WriterException e) {
            DebugLog.e(e);
        }
        return null;
    }

    // Crops the bitmap to the bounding box of the pixels that have the given color
    private Bitmap cropToContent(Bitmap bmp, int cropWhite) {
        if (null == bmp) {
            return null;
        }

        int h = bmp.getHeight();
        int w = bmp.getWidth();
        // The sentinels start past the opposite edges, and each scan stops at the first row or
        // column holding a pixel equal to cropWhite. If no pixel matches, the final width and
        // height are not positive and createBitmap throws.
        int top = h;
        int left = w;
        int right = -1;
        int buttom = -1;


        top:
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {

                if (bmp.getPixel(x, y) == cropWhite) {
                    top = y;
                    break top;
                }

            }

        }


        buttom:
        for (int y = h - 1; y >= 0; y--) {
            for (int x = 0; x < w; x++) {
                if (bmp.getPixel(x, y) == cropWhite) {
                    buttom = y;
                    break buttom;
                }

            }

        }

        left:
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (bmp.getPixel(x, y) == cropWhite) {
                    left = x;
                    break left;
                }
            }

        }


        right:
        for (int x = w - 1; x >= 0; x--) {
            for (int y = 0; y < h; y++) {
                if (bmp.getPixel(x, y) == cropWhite) {
                    right = x;
                    break right;
                }
            }

        }

        // Bounds are inclusive, so a code spanning columns and rows 5 to 154 yields a 150x150
        // bitmap starting at (5, 5).
        return Bitmap.createBitmap(bmp, left, top, right - left + 1, buttom - top + 1);
    }

}
