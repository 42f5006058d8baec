/*
 * Renders a share card for a gifted VIP period into an off-screen bitmap. Callers chain the
 * setters for gift info, title and rounding, then call toBitmap. It loads the user's image with a
 * blocking Glide request, fills an inflated layout, measures the layout at its natural size and
 * draws it onto a new ARGB bitmap. The card's wording, and whether the day count comes from
 * getType() or getCount(), depend on whether the gift's getTime() equals the current user id. A QR
 * code of the gift's share URL is encoded and cropped before display.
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
import java.util.Locale;

public class VipShareBuilder {
    private Context context = null;
    private View cardView = null;
    /**
     * Stays null when no source is set or loading fails, and the layout's default image then
     * remains.
     */
    private Bitmap avatar = null;

    private TuHaoInfoEntity giftInfo;
    private String title;
    private boolean rounded;

    public VipShareBuilder(Context context) {
        this.context = context;
    }

    public VipShareBuilder setGiftInfo(TuHaoInfoEntity info) {
        this.giftInfo = info;
        return this;
    }

    /**
     * The avatar must load before layoutCard reads it, and layoutCard must measure the card before
     * its size is used. giftInfo must be set first because layoutCard reads it.
     */
    public Bitmap toBitmap() {
        loadAvatar();
        layoutCard();
        Bitmap bitmap = Bitmap.createBitmap(this.cardView.getMeasuredWidth(), this.cardView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.cardView.draw(canvas);
        return bitmap;
    }

    private void loadAvatar() {
        // UserPrefs.getBoundPhone() supplies the image source; a null or empty value skips the
        // request.
        String avatarUrl = UserPrefs.getBoundPhone();
        if (TextUtils.isEmpty(avatarUrl)) {
            return;
        }
        try {
            // Integer.MIN_VALUE sizes ask Glide for the original size, and get() blocks until the
            // load ends; Glide refuses this on the main thread. Any exception is swallowed and the
            // card is drawn without the avatar.
            this.avatar = Glide
                    .with(this.context)
                    .load(UserPrefs.getBoundPhone())
                    .asBitmap()
                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (Exception ignore) {
        }
    }

    public VipShareBuilder setRounded(boolean rounded) {
        this.rounded = rounded;
        return this;
    }

    public VipShareBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    private void layoutCard() {
        // Inflated without a parent, so the card's size comes only from the measure pass at the
        // end.
        this.cardView = LayoutInflater.from(context).inflate(R.layout.be1, null);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        RoundedImageView backgroundView = this.cardView.findViewById(R.id.jjr);
        // The same 10dp rounding goes on the background and the image view; otherwise the corners
        // are forced square.
        if (this.rounded) {
            background.setCornerRadius(DisplayUtils.dipToPixels(10.0f));
            backgroundView.setCornerRadius(DisplayUtils.dipToPixels(10.0f));
        } else {
            backgroundView.setCornerRadius(0.0f);
        }
        backgroundView.setBackground(background);

        TextView nickname = this.cardView.findViewById(R.id.jjt);
        String name = UserPrefs.getNickname();
        // The default name from PreferenceManager2 is used when the nickname is null or empty.
        nickname.setText(TextUtils.isEmpty(name) ? PreferenceManager2.getInstance().getDefaultName() : name);
        if (this.avatar != null) {
            ((ImageView) this.cardView.findViewById(R.id.jjs)).setImageBitmap(this.avatar);
        }
        TextView hintView = this.cardView.findViewById(R.id.jk1);
        TextView countView = this.cardView.findViewById(R.id.jk4);
        // In the self case both countView and jjv show getType(), so a value of 30 gives "30天" and
        // "30". In the other case jjw and jjv are hidden, the title is filled in and countView
        // uses getCount().
        if (this.giftInfo.getTime() == UserPrefs.getValidUserId()) {
            hintView.setText("到我的示例音乐个人空间领取吧");
            TextView daysView = this.cardView.findViewById(R.id.jjv);
            // Locale.CHINA fixes the digits that %d produces, whatever the device locale.
            countView.setText(String.format(Locale.CHINA, "%d天", this.giftInfo.getType()));
            daysView.setText(String.valueOf(this.giftInfo.getType()));
        } else {
            hintView.setText("到TA的示例音乐个人空间领取吧");
            PlayerUtils.hideViews(this.cardView.findViewById(R.id.jjw), this.cardView.findViewById(R.id.jjv));

            TextView titleView = this.cardView.findViewById(R.id.jju);
            // The %s slot takes title, and the text is ellipsized to fit 245dp in titleView.
            titleView.setText(TuhaoHelper.ellipsizeText("我领取了%s赠送的VIP", this.title, DisplayUtils.dipToPixels(245.0f), titleView));
            countView.setText(String.format(Locale.CHINA, "%d天", this.giftInfo.getCount()));
        }
        ImageView logoView = this.cardView.findViewById(R.id.jk0);
        String url = TuHaoNavigator.buildShareUrl(this.giftInfo);
        if (!TextUtils.isEmpty(url)) {
            // 160x160 black-on-white pixels; the crop colour passed next must equal the dark
            // colour.
            Bitmap bitmap = encodeQrCode(url, 160, 160, 0xFF000000, 0xFFFFFFFF);
            if (bitmap != null) {
                Bitmap cropped = cropToContent(bitmap, 0xFF000000);
                bitmap.recycle();
                logoView.setImageBitmap(cropped);
            }
        } else {
            // With no share URL, the QR view is removed from the layout.
            logoView.setVisibility(View.GONE);
        }
        // 布局
        this.cardView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The UNSPECIFIED measure gives the natural size, and layout must run before draw renders
        // anything.
        this.cardView.layout(0, 0, this.cardView.getMeasuredWidth(), this.cardView.getMeasuredHeight());
    }

    /**
     * Returns null on WriterException, which layoutCard checks before cropping.
     */
    public static Bitmap encodeQrCode(String url, int width, int height, int black, int white) {
        try {
            // 生成二维矩阵,编码时指定大小
            Hashtable hints = new Hashtable();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Sets no quiet zone, yet QRCodeWriter may still pad to centre the code: 25 modules at
            // 160 px scale by 6 to 150 px, with 5 px on each side.
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            // 下面这里按照二维矩阵填充信息
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Row-major index, so (3, 2) at width 160 lands at 323.
                        pixels[y * width + x] = black;
                    } else {
                        pixels[y * width + x] = white;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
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
        // If no pixel matches, these sentinels leave a non-positive width and height, and
        // createBitmap throws.
        int top = h;
        int left = w;
        int right = -1;
        int buttom = -1;


        top:
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {

                if (bmp.getPixel(y, x) == cropWhite) {
                    top = y;
                    break top;
                }

            }

        }


        buttom:
        for (int y = h - 1; y >= 0; y--) {
            for (int x = 0; x < w; x++) {
                if (bmp.getPixel(y, x) == cropWhite) {
                    buttom = y;
                    break buttom;
                }

            }

        }

        left:
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (bmp.getPixel(y, x) == cropWhite) {
                    left = x;
                    break left;
                }
            }

        }


        right:
        for (int x = w - 1; x >= 0; x--) {
            for (int y = 0; y < h; y++) {
                if (bmp.getPixel(y, x) == cropWhite) {
                    right = x;
                    break right;
                }
            }

        }

        // Bounds are inclusive: a left of 5 and a right of 154 give a width of 150.
        return Bitmap.createBitmap(bmp, left, top, right - left + 1, buttom - top + 1);
    }
}
