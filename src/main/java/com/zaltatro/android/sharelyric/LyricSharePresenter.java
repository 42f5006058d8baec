/*
 * Drives the lyric-share screen. It turns a song's play URL into a short link and a QR bitmap on
 * an io thread, blurs bitmaps, saves screenshots, hands sharing to ShareUtils, and relays a
 * show-QR broadcast to the view. State shared with the view lives on its share host, whose
 * shortUrl and qrBitmap fields cache results, so later prepareShareQr calls skip those requests.
 * registerReceiver is paired with release, which cancels the pending QR pipeline, releases the
 * MvPageLoader singleton and unregisters the receiver.
 */
package com.zaltatro.android.sharelyric;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zaltatro.android.sharelyric.entity.MiniProQRCodeResult;
import com.zaltatro.android.sharelyric.protocol.MiniProQrLoader;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.link.ShareLinkBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter for lyric sharing. Builds the share QR image, captures screenshots and listens for the
 * "com.zaltatro.android.showqr" broadcast while registered.
 */
public class LyricSharePresenter implements ShareLyricContract.ShareLyricPresenter {

    /**
     * View this presenter reports to; prepareShareQr reads and writes its share host from the io
     * thread as well as the main thread.
     */
    private ShareLyricContract.ShareLyricView shareView;

    public LyricSharePresenter(ShareLyricContract.ShareLyricView shareView) {
        this.shareView = shareView;
    }

    /**
     * Most recent prepareShareQr pipeline; each call replaces the reference, and release
     * unsubscribes only the one held here.
     */
    private Subscription subscription;

    /**
     * Shrinks the image to one eighth per side before a radius-5 blur, e.g. 1080x1920 becomes
     * 135x240. A side under 8 pixels scales to zero, which throws; that and any other exception is
     * logged and yields null.
     */
    @Override
    public Bitmap blurBitmap(Bitmap originalBitmap) {
        try {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, originalBitmap.getWidth() / 8,
                    originalBitmap.getHeight() / 8, true);
            return BlurUtils.blur(KGCommonApplication.getContext(), scaledBitmap, 5);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    /**
     * Resolves a short URL, then turns it into a QR bitmap, both on Schedulers.io, and delivers
     * the bitmap, possibly null, to setShareBitmap on the main thread. An error thrown in either
     * step only prints a stack trace, so the view then gets no callback.
     */
    @Override
    public void prepareShareQr(final String playUrl, final String songName, final String songPic,
                               final long duration, final String shareType, final boolean trim) {
        // The seed value is ignored by the first map; it only starts the chain.
        subscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String url) {
                        // A short URL already cached on the share host wins, so only the first
                        // call per host requests one.
                        if (shareView.getShareHost().shortUrl != null && !TextUtils.isEmpty(shareView.getShareHost().shortUrl)) {
                            return shareView.getShareHost().shortUrl;
                        }
                        // The play URL is encoded before the request; song name, duration, share
                        // type and the current user id go along with it.
                        ShareLinkBuilder.ShareParam p = new ShareLinkBuilder().requestShortUrl(EncodeUtils.encode(playUrl), songName,
                                duration, shareType,
                                CurrentUserIdProvider.getUserId());
                        // Only status 0 with a non-empty url counts as success and is cached;
                        // anything else passes null on, and the next step then returns null.
                        if (p.status == 0 && !TextUtils.isEmpty(p.url)) {
                            shareView.getShareHost().shortUrl = p.url;
                            return p.url;
                        } else {
                            return null;
                        }
                    }
                })
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String shortUrl) {
                        if (!TextUtils.isEmpty(shortUrl)) {
                            // A songPic that parses to a positive number selects the mini-program
                            // QR path; otherwise the QR is drawn locally from the short URL.
                            if (NumberParser2.parseLong(songPic) > 0) {
                                if (shareView != null) {
                                    // A mini-program QR already stored on the host is reused
                                    // without a new request.
                                    if (shareView.getShareHost().qrBitmap != null) {
                                        return shareView.getShareHost().qrBitmap;
                                    }
                                }
                                // The subscriber stores the loaded QR on the host. Whether it is
                                // there for the check below depends on when load emits; when it is
                                // not, the locally drawn QR of the short URL is returned instead.
                                new MiniProQrLoader(songPic).load()
                                        .subscribe(new Action1<MiniProQRCodeResult>() {
                                            @Override
                                            public void call(MiniProQRCodeResult o) {
                                                if (o != null && !TextUtils.isEmpty(o.getPicbin())) {
                                                    String bin = o.getPicbin();
                                                    // Keeps only what follows the 8-character ";base64,"
                                                    // marker; a payload without the marker is decoded
                                                    // whole.
                                                    int prefixIndex = bin.indexOf(";base64,");
                                                    if (prefixIndex >= 0) {
                                                        bin = bin.substring(prefixIndex + 8, bin.length());
                                                    }
                                                    byte[] bytes = UserAccountUrlUtils.decode(
                                                            bin);
                                                    shareView.getShareHost().qrBitmap = BitmapFactory.decodeByteArray(bytes, 0,
                                                            bytes.length);
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        });

                                if (shareView != null && shareView.getShareHost().qrBitmap != null) {
                                    return shareView.getShareHost().qrBitmap;
                                }
                                return createQrBitmap(shortUrl, trim);
                            } else {
                                return createQrBitmap(shortUrl, trim);
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                               @Override
                               public void call(Bitmap bitmap) {
                                   shareView.setShareBitmap(bitmap);
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   throwable.printStackTrace();
                               }
                           }
                );
    }

    /**
     * Encodes the text as a QR code 64dp square (192 px at density 3.0) with error-correction
     * level H and margin hint 1. It paints set modules in the foreground colour and the rest in
     * the background colour, then crops through trimBitmap. Returns null if encoding or bitmap
     * creation throws.
     */
    @Override
    public Bitmap createQrBitmap(String context, boolean trim) {
        int qrCodeForceColor = shareView.getShareHost().getResources().getColor(com.zaltatro.common.R.color.kg_share_lyric_portrait_qr_force);
        int qrCodeBgColor = shareView.getShareHost().getResources().getColor(com.zaltatro.common.R.color.kg_share_lyric_portrait_qr_bg);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                shareView.getShareHost().getResources().getDisplayMetrics());
        // Text whose only query parameter is id and that contains song.html?id= is shortened, e.g.
        // .../song.html?id=42 becomes .../su_42. A parse failure is swallowed and leaves the text
        // unchanged.
        try {
            Uri uri = Uri.parse(context);
            Set<String> params = uri.getQueryParameterNames();
            if (params != null) {
                if (params.contains("id") && params.size() == 1) {
                    if (context.contains("song.html?id=")) {
                        context = context.replace("song.html?id=", "su_");
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            //配置参数
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            //设置字符编码
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //设置空白边距的宽度
            hints.put(EncodeHintType.MARGIN, 1);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(context, BarcodeFormat.QR_CODE, px, px, hints);

            //二维矩阵转为一维像素数组
            int[] pixels = new int[px * px];
            // Row-major fill: module (x, y) goes to index y * px + x, the layout setPixels reads
            // with stride px.
            for (int y = 0; y < px; y++) {
                for (int x = 0; x < px; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * px + x] = qrCodeForceColor;
                    } else {
                        pixels[y * px + x] = qrCodeBgColor;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);

            bitmap.setPixels(pixels, 0, px, 0, 0, px, px);
            Bitmap trimedBitmap = trimBitmap(bitmap, qrCodeForceColor, trim);
            // The full-size source is recycled once the crop has been taken from it.
            bitmap.recycle();
            return trimedBitmap;
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    // 统计四周不含前景色的行列数，据此裁掉空白边
    private Bitmap trimBitmap(Bitmap bitmap, int qrCodeForceColor, boolean trim) {
        // A null input is returned as null.
        if (bitmap == null)
            return null;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int leftBorder = 0;
        int topBorder = 0;
        // The far counters start at the last index, from height and width; the QR bitmap passed in
        // is square, so both are px - 1.
        int rightBorder = height - 1;
        int bottomBorder = width - 1;

        // Counts, from index 0 along getPixel's first coordinate, the lines holding no foreground
        // pixel and stops at the first that has one; three blank lines give topBorder 3.
        for (int h = 0; h < height; h++) {
            boolean isFind = false;
            for (int w = 0; w < width; w++) {
                if (bitmap.getPixel(h, w) == qrCodeForceColor) {
                    isFind = true;
                    break;
                }
            }
            if (isFind)
                break;
            topBorder++;
        }

        // Same scan from the far end, lowering rightBorder past each blank line so it ends on the
        // last line that holds foreground.
        for (int h = rightBorder; h >= 0; h--) {
            boolean isFind = false;
            for (int w = 0; w < width; w++) {
                if (bitmap.getPixel(h, w) == qrCodeForceColor) {
                    isFind = true;
                    break;
                }
            }
            if (isFind)
                break;
            rightBorder--;
        }

        // Counts blank lines from index 0 along getPixel's second coordinate into leftBorder.
        for (int w = 0; w < width; w++) {
            boolean isFind = false;
            for (int h = 0; h < height; h++) {
                if (bitmap.getPixel(h, w) == qrCodeForceColor) {
                    isFind = true;
                    break;
                }
            }
            if (isFind) {
                break;
            }
            leftBorder++;
        }

        // Lowers bottomBorder from the far end along the second coordinate to the last line
        // holding foreground.
        for (int w = bottomBorder; w >= 0; w--) {
            boolean isFind = false;
            for (int h = 0; h < height; h++) {
                if (bitmap.getPixel(h, w) == qrCodeForceColor) {
                    isFind = true;
                    break;
                }
            }
            if (isFind) {
                break;
            }
            bottomBorder--;
        }

        // With trim, only half of each leading blank margin is cut, e.g. a 6-line margin becomes
        // an offset of 3.
        if (trim) {
            leftBorder /= 2;
            topBorder /= 2;
            ++rightBorder;
            ++bottomBorder;
            bitmap = Bitmap.createBitmap(bitmap, leftBorder, topBorder, bottomBorder,
                    rightBorder);
        } else {
            // Without trim, the crop spans the first through the last line holding foreground,
            // inclusive, hence the + 1. A bitmap with no foreground pixel gives a non-positive
            // size, createBitmap throws, and createQrBitmap returns null.
            bitmap = Bitmap.createBitmap(bitmap, leftBorder, topBorder, bottomBorder - leftBorder + 1,
                    rightBorder - topBorder + 1);
        }

        return bitmap;
    }

    /**
     * Forwards the bundle's share fields together with the view's current width and height. A
     * missing lyrics list counts as zero lines, a missing duration as 0 and a missing sharelrc as
     * false.
     */
    @Override
    public void shareLyricImage(View v, Bundle mSendBundle, String shareType) {
        ArrayList<String> listLyric = mSendBundle.getStringArrayList("lyrics");
        String mFontName = mSendBundle.getString("mFontName");
        String mPicName = mSendBundle.getString("mPicName");
        ShareUtils.shareLyricImage(shareView.getShareHost(), shareView.getShareFragment(), shareType,
                mSendBundle.getString("Filename"), mSendBundle.getString("HashValue"),
                mSendBundle.getString("albumAudioId"),
                mSendBundle.getLong("duration", 0), new int[]{v.getWidth(), v.getHeight()},
                true, mSendBundle.getBoolean("sharelrc", false), listLyric == null ? 0 : listLyric.size(), mFontName,
                mPicName);
    }

    /**
     * Draws bodyView into an ARGB bitmap and writes it to filePath as JPEG at quality 100. It then
     * hides the bottom view and broadcasts the screenshot action, with hash under url and songId
     * under channel. Every Throwable is logged, and the stream is closed in finally.
     */
    @Override
    public void saveScreenshot(Context context, View bodyView, View mBottomView, boolean isJyll, String filePath,
                               String hash, String songId) {

        bodyView.setVisibility(View.VISIBLE);

        System.out.println("创建图片---->");
        FileOutputStream out = null;
        try {
            int bottomPadding = bodyView.getPaddingBottom();

            int viewHeight = bodyView.getHeight();
            // The height is cut only when a bottom view exists: by that view's height when isJyll,
            // otherwise by bodyView's bottom padding. For example, 1600 px with 120 px padding
            // gives 1480. Drawing starts at the top, so the strip removed is the bottom one.
            if (mBottomView != null) {
                if (isJyll) {
                    viewHeight = viewHeight - mBottomView.getHeight();
                } else {
                    viewHeight = viewHeight - bottomPadding;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(bodyView.getWidth(), viewHeight, Bitmap.Config.ARGB_8888);
            bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            Canvas canvas = new Canvas(bitmap);
            bodyView.draw(canvas);
            File file = new LocalFile(filePath);
            FileUtils2.prepareFile(file);
            // Any file already at the path is deleted before the stream opens.
            if (file.exists()) {
                FileUtils2.deleteFile(file, 0);
            }
            out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            if (mBottomView != null) {
                if (mBottomView.getVisibility() == View.VISIBLE) {
                    mBottomView.setVisibility(View.INVISIBLE);
                }
            }
            bitmap.recycle();
            Intent intent = new Intent("com.zaltatro.android.screenshot");
            intent.putExtra("screenshot", true);
            intent.putExtra("url", hash);
            intent.putExtra("channel", songId);
            BroadcastHelper.sendBroadcast(intent);
        } catch (Throwable e) {
            System.out.println("创建图片---->出现异常");
            DebugLog.e(e);
        } finally {
            CursorUtils.closeQuietly(out);
        }

    }

    /**
     * Also runs when registerReceiver was never called; unregisterReceiver only checks that the
     * receiver object exists.
     */
    @Override
    public void release() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        MvPageLoader.getInstance().release();
        unregisterReceiver();
    }

    @Override
    public void registerReceiver() {
        IntentFilter mScrollShowTopicFilter = new IntentFilter("com.zaltatro.android.showqr");
        BroadcastHelper.registerReceiver(shareReceiver, mScrollShowTopicFilter);
    }

    private void unregisterReceiver() {
        if (shareReceiver != null)
            BroadcastHelper.unregisterReceiver(shareReceiver);
    }

    /**
     * Forwards a show-QR broadcast to showLyricVip only while the view reports itself
     * user-visible; missing extras arrive as show false with null url and channel.
     */
    BroadcastReceiver shareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (shareView == null) {
                return;
            }
            if (shareView.getUserVisibleHint()) {
                boolean isShow = intent.getBooleanExtra("show", false);
                String url = intent.getStringExtra("url");
                String channel = intent.getStringExtra("channel");
                shareView.showLyricVip(isShow, url, channel);
            }
        }
    };

}
