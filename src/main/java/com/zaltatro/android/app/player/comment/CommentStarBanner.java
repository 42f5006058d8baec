/*
 * Shows operations content on the comment page in two forms: an image pendant pinned to the
 * bottom-right of a host RelativeLayout, and a pop-up operation dialog. showStar checks its gates,
 * then loads the picture, as GIF bytes decoded into a GifDrawable with a bitmap fallback.
 * applyImage attaches the pendant and reports exposure only once the image arrives. loadOperation
 * downloads the picture file first and opens the dialog only if the file is non-empty and the
 * fragment is still visible. Both paths report trace events through reportStat and record each
 * item id in CommentAdUtil's blacklist, which stops that id from being shown again.
 */
package com.zaltatro.android.app.player.comment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentAdUtil;
import com.zaltatro.android.app.uiloader.core.gif.GifUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.io.File;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;

public class CommentStarBanner {
    /**
     * Left null when the target view is not a RelativeLayout; showStar then returns without doing
     * anything.
     */
    private RelativeLayout container;

    /**
     * Held weakly so the banner does not keep the fragment alive. Every use goes through
     * getFragment, which can return null.
     */
    private WeakReference<DelegateFragment> fragmentRef;

    public CommentStarBanner(DelegateFragment fragment, View target) {
        fragmentRef = new WeakReference<>(fragment);
        if (target != null && target instanceof RelativeLayout) {
            container = (RelativeLayout) target;
        }
    }

    private CmtMidDiversionResult.StarBean starBean = null;
    /**
     * Set only in applyImage, after an image is actually attached. Once true, every later showStar
     * call on this instance is ignored.
     */
    private boolean adShown = false;
    /**
     * Sent as svar4 on every trace event when non-empty.
     */
    private String extraTag = null;

    public void setExtraTag(String tag) {
        this.extraTag = tag;
    }

    private DelegateFragment getFragment() {
        return fragmentRef == null ? null : fragmentRef.get();
    }

    public void showStar(final CmtMidDiversionResult.StarBean bean) {
        // Any one of these conditions cancels the pendant: one already shown, not the first flip,
        // invalid data, an id that is blacklisted or already marked shown in settings, a missing
        // fragment, or no container.
        if (adShown || !CommentUtils.isFirstFlip()
                || bean == null
                || !bean.isDataValid()
                || CommentAdUtil.isInBlackList(String.valueOf(bean.id))
                || CommentSettingPrefs.getInstance().isStarAirborneShowed(bean.id)
                || getFragment() == null
                || container == null) {
            return;
        }
        // Kept so applyImage can report exposure for the same bean after the asynchronous load
        // finishes.
        starBean = bean;
        // The container becomes visible at once, but the pendant view is added only when the image
        // is ready.
        container.setVisibility(View.VISIBLE);
        final View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.bai, container, false);
        final ImageView picView = itemView.findViewById(R.id.jaq);
        View closeView = itemView.findViewById(R.id.jar);

        // -2 is WRAP_CONTENT, so the pendant takes its natural size in the corner set by the two
        // rules below.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click collection must never break the click itself
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                // Closing removes and hides the pendant and blacklists the id, so showStar rejects
                // this bean afterwards. It also clears the first-flip flag that showStar checks on
                // entry.
                if (container != null) {
                    container.removeView(itemView);
                    container.setVisibility(View.GONE);
                    CommentAdUtil.addToBlackList(String.valueOf(bean.id));
                    CommentUtils.clearFirstFlip();
                }
            }
        });

        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // click collection must never break the click itself
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable e) {
                }
                // The click is reported before the network check, so offline taps are still
                // counted. Blacklisting and the jump happen only when the network is available.
                reportStat(EasyTraceKeys.STAR_PENDANT_CLICK, bean);
                if (!MusicZoneUtils.isNetworkAvailable(container.getContext(), true)) {
                    return;
                }
                CommentAdUtil.addToBlackList(String.valueOf(bean.id));
                handleJump(bean, "评论页运营挂件");
            }
        });
        // GIF URLs are fetched as raw bytes with only the transformed result disk-cached and
        // memory cache skipped. The bytes are needed because GifDrawable is built from a byte
        // array.
        if (GifUtils.isGifUrl(bean.picurl)) {
            Glide.with(container.getContext()).load(bean.picurl)
                    .asGif()
                    .toBytes()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true)
                    .into(new SimpleTarget<byte[]>() {
                        @Override
                        public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> animation) {
                            // A null byte array shows nothing and does not fall back to the bitmap
                            // load.
                            if (resource != null) {
                                try {
                                    GifDrawable gifDrawable = new GifDrawable(resource);
                                    applyImage(gifDrawable, picView, itemView, layoutParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If the GIF bytes cannot be decoded, the same URL is loaded
                                    // again as a static bitmap.
                                    loadImage(bean, picView, itemView, layoutParams);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                            super.onLoadFailed(exception, errorDrawable);
                            loadImage(bean, picView, itemView, layoutParams);
                        }
                    });
        } else {
            loadImage(bean, picView, itemView, layoutParams);
        }
    }

    /**
     * Static path used for non-GIF URLs and as the fallback from the GIF path. It has no failure
     * callback, so a failed load never reaches applyImage.
     */
    private void loadImage(CmtMidDiversionResult.StarBean bean, final ImageView picView, final View itemView, final RelativeLayout.LayoutParams layoutParams) {
        Glide.with(container.getContext()).load(bean.picurl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                        applyImage(resource, picView, itemView, layoutParams);
                    }
                });
    }


    private void applyImage(final Object resource, ImageView picView, View itemView, RelativeLayout.LayoutParams layoutParams) {
        // Late results are dropped if the fragment is gone or no longer alive. adShown stays false
        // in that case, so a later showStar may try again.
        if (resource == null || getFragment() == null || !getFragment().isAlive()) {
            return;
        }
        // Set before the view is added, so a second load finishing later is blocked at showStar's
        // gate rather than adding a duplicate.
        adShown = true;
        if (resource instanceof Drawable) {
            picView.setImageDrawable((Drawable) resource);
        } else if (resource instanceof Bitmap) {
            picView.setImageBitmap((Bitmap) resource);
        }
        reportStat(EasyTraceKeys.STAR_PENDANT_EXPOSE, starBean);
        container.addView(itemView, layoutParams);

    }


    /**
     * 关键点上报
     */
    public void reportStat(EasyTraceEvent event, CmtMidDiversionResult.StarBean bean) {
        if (event == null || bean == null) {
            return;
        }
        EasyTraceTask traceEvent = new EasyTraceTask(KGCommonApplication.getContext(),
                event);
        // The album audio id is read from the fragment arguments and attached only when positive;
        // a missing fragment or arguments yields 0 and no parameter.
        long audioId = getFragment() != null && getFragment().getArguments() != null ?
                getFragment().getArguments().getLong("key_album_audio_id") : 0;
        if (audioId > 0) {
            traceEvent.putParam("scid_albumid", String.valueOf(audioId));
        }
        if (!TextUtils.isEmpty(bean.content)) {
            traceEvent.setSvar2(String.valueOf(bean.content));
        }
        // The bean id always goes in svar3, while content and extraTag are added only when
        // non-empty.
        traceEvent.setAbsSvar3(String.valueOf(bean.id));
        if (!TextUtils.isEmpty(extraTag)) {
            traceEvent.setSvar4(extraTag);
        }
        StatisticsReporter.report(traceEvent);
    }

    /**
     * Fragment 是否可见
     */
    private boolean isFragmentVisible() {
        return getFragment() != null && getFragment().isAlive() && getFragment().getUserVisibleHint();
    }

    private void showOperationDialog(final CmtMidDiversionResult.OperationData data) {
        // The global pendingFlag blocks the dialog entirely. pendingFlagTwo is raised while this
        // dialog is showing and lowered on dismiss.
        if (CommentUtils.pendingFlag) {
            return;
        }
        reportStat(EasyTraceKeys.OPERATION_DIALOG_EXPOSE, data);
        final CommentShowDialog dialog = new CommentShowDialog<CmtMidDiversionResult.OperationData>(getFragment(), data);
        dialog.setListener(new CommentShowDialog.ActionListener<CmtMidDiversionResult.OperationData>() {
            @Override
            public void onConfirm(CmtMidDiversionResult.OperationData operationData) {
                reportStat(EasyTraceKeys.OPERATION_DIALOG_CLICK, operationData);
                // As with the pendant, the click is reported first. When offline, the dialog stays
                // open and no jump is made.
                if (!MusicZoneUtils.isNetworkAvailable(container.getContext(), true)) {
                    return;
                }
                dialog.dismiss();
                handleJump(operationData, "评论页强运营位");
            }

            @Override
            public void onCancel(CmtMidDiversionResult.OperationData operationData) {
                reportStat(EasyTraceKeys.OPERATION_DIALOG_CLOSE, operationData);
            }
        });
        dialog.show();
        CommentUtils.pendingFlagTwo = true;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, whether by confirm or cancel, blacklists the id, so loadOperation
                // will not show this dialog again.
                CommentAdUtil.addToBlackList(String.valueOf(data.id));
                CommentUtils.pendingFlagTwo = false;
            }
        });
    }

    public void loadOperation(final CmtMidDiversionResult.OperationData data) {
        if (data == null || !data.isShowAble()) {
            return;
        }
        // Checked before downloading, so blacklisted items cost no network fetch.
        if (CommentAdUtil.isInBlackList(String.valueOf(data.id))) {
            return;
        }
        if (!isFragmentVisible()) {
            return;
        }
        // Only the file is downloaded, so the picture is cached before the dialog opens.
        // Visibility is checked again in the callback because the fragment may have been hidden
        // during the download.
        Glide.with(KGCommonApplication.getContext()).load(data.picurl).downloadOnly(new SimpleTarget<File>() {

            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> animation) {
                if (resource != null && resource.exists() && resource.length() > 0 && isFragmentVisible()) {
                    showOperationDialog(data);
                }
            }

            @Override
            public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                super.onLoadFailed(exception, errorDrawable);
                exception.printStackTrace();
            }
        });
    }

    /**
     * jumptype is compared ignoring case, and each branch needs its own target field to be
     * non-empty. h5 opens CommentWebFragment with the URL and no title menu or playing bar. Any
     * other type, or an empty target, leaves the page as it is.
     */
    private void handleJump(CmtMidDiversionResult.StarBean bean, String entranceName) {
        if (bean == null) {
            return;
        }
        if ("h5".equalsIgnoreCase(bean.jumptype) && !TextUtils.isEmpty(bean.jumpurl)) {
            String jumpurl = bean.jumpurl;
            Bundle bundle = new Bundle();
            bundle.putBoolean("felxo_fragment_has_title_menu", false);
            bundle.putBoolean("felxo_fragment_has_playing_bar", false);
            bundle.putString("web_url", jumpurl);
            getFragment().startFragment(CommentWebFragment.class, bundle);
        } else if ("client".equalsIgnoreCase(bean.jumptype) && !TextUtils.isEmpty(bean.jumpclient)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("flag_new_instance", true);
            bundle.putString("entryName", entranceName);

            String url = "mixesurl://start.weixin" + "?" + bean.jumpclient;
        }
    }
}
