/*
 * Builds a shareable card for an upcoming song release. The song entity comes from the fragment
 * arguments, a QR code bitmap is generated on an IO thread, and then, on the main thread, the
 * blurred background, cover, title, release date and QR image are filled in. The share button
 * reports a statistics event and then hands the card view and a timestamped image path to the
 * share utilities. The views are looked up in onViewCreated before loadShareQrCode starts, because
 * its callbacks write straight into them. orderEntity is set only when the argument is present,
 * and it is read later by the click handler and by shareSongOrder.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.eq.util.EqItemStore;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.DiscoveryNewSongOrderEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.button.AbsButtonState;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.glide.FastBlurTransformation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 483959262)
public class DiscoveryNewSongOrderShareFragment extends DelegateFragment {
    private DiscoveryNewSongOrderEntity orderEntity;
    private View shareView;
    private ImageView blurBackground;
    private ImageView coverImage;
    private TextView badgeText;
    private TextView songNameText;
    private TextView releaseDateText;
    private ImageView qrCodeImage;
    private KGCommonButton shareButton;

    /**
     * Style for the share button: white text and a white 1.5dp outline with 45dp corners. No fill
     * colour is set on the drawable, so only the outline is drawn.
     */
    private AbsButtonState buttonState = new AbsButtonState() {
        @Override
        protected int getTextColor() {
            return 0xFFFFFFFF;
        }

        @Override
        protected Drawable createBackground() {
            GradientDrawable d = new GradientDrawable();
            d.setStroke(DisplayUtils.dipToPx(1.5f), 0xFFFFFFFF);
            d.setCornerRadius(DisplayUtils.dipToPx(45f));
            return d;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.acd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        // Kept as a field because shareSongOrder passes this whole view to the share utilities as
        // the card to share.
        shareView = view.findViewById(R.id.h2c);
        blurBackground = view.findViewById(R.id.h2b);
        coverImage = view.findViewById(R.id.h2d);
        badgeText = view.findViewById(R.id.h2e);
        // Black badge background with 5dp rounded corners, built in code rather than taken from a
        // resource.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFF000000);
        drawable.setCornerRadius(DisplayUtils.dipToPx(5f));
        badgeText.setBackground(drawable);
        songNameText = view.findViewById(R.id.h2f);
        releaseDateText = view.findViewById(R.id.h2g);
        qrCodeImage = view.findViewById(R.id.h2h);
        shareButton = view.findViewById(R.id.h2i);
        shareButton.setButtonState(buttonState);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Throwable from the click collector is swallowed, so a tracking failure
                // cannot stop the share from going ahead.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                trackShareClick(v);
            }

            public void trackShareClick(View v) {
                // Reports the share with the entity's order value and the previous page's source
                // path before the share itself starts.
                StatisticsReporter.report(new StatisticsEvent(getContext(), EasyTraceKeys.NEW_SONG_ORDER_SHARE)
                        .setSvar2(String.valueOf(orderEntity.order))
                        .setFo(getPreviousSourcePath()));
                shareSongOrder();
            }
        });
        // The entity arrives under the "song_order_data" key. Without it, no QR code or cover is
        // loaded and the card keeps its layout defaults.
        DiscoveryNewSongOrderEntity entity = getArguments().getParcelable("song_order_data");
        if (entity != null) {
            orderEntity = entity;
            loadShareQrCode(entity);
        }
    }

    private void shareSongOrder() {
        // Appending the current time in milliseconds gives each share its own file name under the
        // share image directory. The same path is handed to both share calls below.
        String path = StoragePaths.SHARE_IMAGE_PATH + System.currentTimeMillis();
        ShareUtils.sharePlayPage(getContext(), shareView, path);
        Initiator initiator = Initiator.create(getPageKey());
        ShareUtils.shareDiscoveryNewSongOrder(getContext(), initiator, orderEntity, path, getSourcePath());
    }

    private void initTitleBar() {
        // The title delegate is enabled and initialised before any getTitleDelegate call. Search
        // and menu are hidden, so the bar shows only the default style and the title.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().applyDefaultStyle();
        getTitleDelegate().setTitle((CharSequence) "新歌预约分享");
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
    }

    private void bindOrderInfo(DiscoveryNewSongOrderEntity entity) {
        // Both image loads pick the same source: the subtitle as it is when desc is empty,
        // otherwise desc expanded through buildImageUrl. This first load draws a blurred copy,
        // made with the FastBlurTransformation arguments shown, into the background view.
        com.bumptech.glide.Glide.with(this)
                .load(TextUtils.isEmpty(entity.desc) ? entity.subtitle : DisplayUtils.buildImageUrl(getContext(), entity.desc, 1, true))
                .bitmapTransform(new Transformation[]{new FastBlurTransformation(getContext(), 10, 77)})
                .into(blurBackground);
        // The second load is taken as a bitmap into a custom target instead of straight into the
        // ImageView, so code can run once the cover is ready. The placeholder shows until then.
        com.bumptech.glide.Glide.with(this)
                .load(TextUtils.isEmpty(entity.desc) ? entity.subtitle : DisplayUtils.buildImageUrl(getContext(), entity.desc, 1, true))
                .asBitmap()
                .placeholder(R.drawable.chp)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        setCoverBitmap((Bitmap) resource, glideAnimation);
                    }

                    // Sets the cover and then calls shareSongOrder, so the share runs as soon as
                    // the cover bitmap arrives, without a button press.
                    public void setCoverBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        coverImage.setImageBitmap(resource);
                        shareSongOrder();
                    }
                });
        songNameText.setText(entity.title);
        // updateTime is read as epoch milliseconds, formatted as year/month/day in the device's
        // default time zone and followed by a fixed suffix.
        releaseDateText.setText(String.format("%s 首发上线", new SimpleDateFormat("yyyy/MM/dd").format(new Date(entity.updateTime))));
    }

    private void loadShareQrCode(final DiscoveryNewSongOrderEntity entity) {
        // The progress dialog stays up until one of the two callbacks runs. Both dismiss it and
        // bind the order info, so the card is filled even when QR creation fails.
        showProgressDialog();
        rx.Observable.just(entity)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        DiscoveryNewSongOrderEntity entity = (DiscoveryNewSongOrderEntity) o;
                        // Built-in QR target, used unless remote config supplies a non-empty value
                        // for NEW_SONG_ORDER_QR_URL.
                        String url = "https://activity.example/vo-activity/4b482a50-5939-11ea-bdd6-2938438cfef4/index.html";
                        String config = ConfigManager.getInstance().getString(AppConstants.NEW_SONG_ORDER_QR_URL);
                        if (!TextUtils.isEmpty(config)) {
                            url = config;
                        }
                        return createQrCode(url, true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        dismissProgressDialog();
                        bindOrderInfo(entity);
                        // createQrCode returns null when encoding throws. In that case this clears
                        // the QR image instead of showing one.
                        qrCodeImage.setImageBitmap((Bitmap) o);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        // On error the card is still bound, but the QR view is left untouched.
                        dismissProgressDialog();
                        bindOrderInfo(entity);
                    }
                });
    }

    private Bitmap createQrCode(String url, boolean isBlack) {
        // Set modules of the matrix are painted with the first colour and unset ones with the
        // second. The first colour and isBlack are also forwarded to drawQrBackground.
        int W = getActivity().getResources().getColor(com.zaltatro.common.R.color.kg_share_lyric_portrait_qr_force);
        int B = getActivity().getResources().getColor(R.color.a63);
        // The code is square, 50dp a side converted to pixels. For example, if dipToPx returns
        // 150, the loops below fill 150 × 150 = 22,500 pixels.
        int px = DisplayUtils.dipToPx(50f);
        try {
            Hashtable<EncodeHintType, Object> param = new Hashtable();
            param.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A margin of 1 keeps the quiet zone around the code to a single module.
            param.put(EncodeHintType.MARGIN, 1);
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix matrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, px, px, param);
            int[] pixels = new int[px * px];
            for (int y = 0; y < px; y++) {
                for (int x = 0; x < px; x++) {
                    if (matrix.get(x, y)) {
                        // Row-major indexing: with px = 150, the point (x=2, y=1) lands at 1*150+2
                        // = 152.
                        pixels[y * px + x] = W;
                    } else {
                        pixels[y * px + x] = B;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, px, 0, 0, px, px);
            Bitmap bitmap2 = EqItemStore.drawQrBackground(bitmap, W, isBlack);
            // The raw bitmap is recycled only after drawQrBackground has produced its result, so
            // only bitmap2 leaves the method.
            bitmap.recycle();
            return bitmap2;
        } catch (Exception e) {
            // Any encoding or drawing failure is logged and turned into a null result, which the
            // success callback then passes to the ImageView.
            DebugLog.e(e);
            return null;
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
