/*
 * Shared helpers for the dynamic feed and circle screens, all static and stateless apart from two
 * size constants and the bitmap cache used for the rule badge. The image path runs from
 * handleImagePickResult to fixImageOrientation and then scaleImageFile on an IO thread, and back
 * to the picker listener on the main thread. The retweet builders fill a DynamicRetweetableEntity
 * through parseTimeSeconds, buildSignUnique and extractSecondSegment before launching the editor.
 * Several open* methods copy the caller's Bundle, add keys, then start or replace a page from the
 * top fragment. The rest are skin colour lookups, JSON reshaping and URL size suffixes.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.framework.database.media.CursorQueryHelper;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.StickyLayout;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.miniapp.proxy.MiniAppTaskEvent;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.player.comment.data.AtUserTextUtil;
import com.zaltatro.android.app.player.comment.diversion.ImagePickResultListener;
import com.zaltatro.android.app.player.comment.request.CommentRequester;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.musiccircle.adapter2.ListEntry;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicRetweetableEntity;
import com.zaltatro.android.musiccircle.bean.MusicalDynamic;
import com.zaltatro.android.musiccircle.fragment.DynamicActivityFragment;
import com.zaltatro.android.musiccircle.fragment.MusicZoneDynamicFragment;
import com.zaltatro.android.musiccircle.fragment.NewMusicZoneDynamicFragment;
import com.zaltatro.android.musiccircle.fragment.UserDynamicFragment;
import com.zaltatro.android.musiccircle.protocol2.TopMsgParser;
import com.zaltatro.android.musiczone.view.ReleasableView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.entity.ShareSong;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 动态/圈子公用工具类
 */
public class MusicCircleHelper {

    /**
     * Capped display height for comment images in bindCommentImage, converted from 170dp once when
     * the class loads.
     */
    private static final int imageMaxHeight = DisplayUtils.dpToPx(170);
    /**
     * Default box size for comment images in bindCommentImage. It is used as the width and as the
     * height when the image reports no valid size.
     */
    private static final int imageWidth = DisplayUtils.dpToPx(140);

    /**
     * 移除msginfo里面的多个字段，然后重新拼接起来
     *
     * @param json   json串
     * @param fields 要移除的字段
     * @return 处理后的json串
     */
    public static String removeMsgInfoFields(String json, String... fields) {
        // Returns only the msginfo object re-serialized, not the outer JSON. For example,
        // {"msginfo":{"a":1,"b":2},"x":3} with field "a" gives {"b":2}. Empty input, a missing
        // msginfo and unparsable input all return the argument unchanged.
        if (TextUtils.isEmpty(json)) {
            return json;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject msginfo = jsonObject.optJSONObject("msginfo");
            if (msginfo != null) {
                // Empty field names and names msginfo lacks are skipped, so duplicates or unknown
                // names do no harm.
                for (String field : fields) {
                    if (!TextUtils.isEmpty(field) && msginfo.has(field)) {
                        msginfo.remove(field);
                    }
                }
                json = msginfo.toString();
            }
        } catch (JSONException ignored) {

        }
        return json;
    }


    /**
     * Keeps the comment's module code only when it equals this one constant; any other value,
     * including null, yields the fallback.
     */
    public static String pickModuleCode(String commentModuleCode, String fallbackModuleCode) {
        if ("db3664c219a6e350b00ab08d7f723a79".equals(commentModuleCode)) {
            return "db3664c219a6e350b00ab08d7f723a79";
        }
        return fallbackModuleCode;
    }


    /**
     * Maps that same module constant to the alias "mvcomment"; any other code, null included,
     * passes through unchanged.
     */
    public static String mapModuleCodeAlias(String originalCode) {
        if ("db3664c219a6e350b00ab08d7f723a79".equals(originalCode)) {
            return "mvcomment";
        }
        return originalCode;
    }

    public static boolean isArticleVideoDynamic(CommentEntity itemData) {
        // All four checks must hold: a DynamicEntity with that module code, dt "3" and sourceTag
        // "article_video". The casts run only after instanceof has passed, because &&
        // short-circuits.
        return itemData instanceof DynamicEntity
                && "db3664c219a6e350b00ab08d7f723a79".equals(itemData.moduleCode)
                && "3".equals(((DynamicEntity) itemData).dt)
                && "article_video".equals(((DynamicEntity) itemData).sourceTag);
    }


    /**
     * 处理选择的图片：修正方向并缩放后回调
     */
    public static void handleImagePickResult(final int requestCode, final int resultCode, final Intent data, @NonNull CommentsFragment fragment, ImagePickResultListener imagePickResultListener) {
        // Loading is shown only while a picked image is processed. It is stopped in the callbacks
        // below or on RESULT_CANCELED.
        if (resultCode == Activity.RESULT_OK) {
            // Only request code 11 with a non-null Intent is processed. Any other OK result falls
            // through without showing or dismissing the dialog and without calling the listener.
            if (requestCode == 11 && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // The content Uri is resolved to a file path. If no path comes back, nothing
                    // is shown and the listener is never called.
                    String path = CursorQueryHelper.queryPathByUri(KGCommonApplication.getContext(), uri);
                    if (!TextUtils.isEmpty(path)) {
                        fragment.showProgressDialog();
                        // The fragment is held weakly so the background work does not keep a
                        // closed screen alive. If it has been collected, both callbacks return
                        // without calling the listener.
                        final WeakReference<CommentsFragment> fragmentReference = new WeakReference<>(fragment);
                        rx.Observable.just(path)
                                .observeOn(Schedulers.io())
                                .map(new Func1<String, String>() {
                                    @Override
                                    public String call(String s) {
                                        // 修正图片方向
                                        s = fixImageOrientation(s);
                                        // 缩放图片大小
                                        s = scaleImageFile(s);
                                        return s;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String s) {
                                        CommentsFragment fragment = fragmentReference.get();
                                        if (fragment == null) {
                                            return;
                                        }
                                        fragment.dismissProgressDialog();
                                        // An empty result leaves the Intent's original Uri in
                                        // place. Otherwise the Intent now points at the processed
                                        // copy, so the listener reads the fixed file.
                                        if (!TextUtils.isEmpty(s)) {
                                            // 替换图片路径
                                            data.setData(Uri.fromFile(new File(s)));
                                        }
                                        if (imagePickResultListener != null) {
                                            imagePickResultListener.onPickResult(requestCode, resultCode, data);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        CommentsFragment fragment = fragmentReference.get();
                                        if (fragment == null) {
                                            return;
                                        }
                                        fragment.dismissProgressDialog();
                                        if (imagePickResultListener != null) {
                                            imagePickResultListener.onPickResult(requestCode, resultCode, data);
                                        }
                                    }
                                });
                    }
                }

            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            fragment.dismissProgressDialog();
        }
    }

    /**
     * 缩放图片文件大小
     */
    public static String scaleImageFile(String imagePath) {
        // Returns null for empty input. On any exception or OutOfMemoryError it returns the
        // original path, and it also does so when the image already fits.
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decode: this fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(imagePath, options);

            int width = options.outWidth;
            int height = options.outHeight;
            boolean isNeedScale = false;
            // Both sides are clamped to 2046 with the aspect ratio kept. For example, 4000x3000:
            // the height step gives 2728x2046, then the width step gives 2046x1534.
            int maxSize = 2046;
            if (height > maxSize) {
                width = maxSize * width / height;
                height = maxSize;
                isNeedScale = true;
            }
            if (width > maxSize) {
                height = maxSize * height / width;
                width = maxSize;
                isNeedScale = true;
            }

            if (isNeedScale) {
                // 解析图片
                options.inJustDecodeBounds = false;
                // The sample factor is the larger rounded-up ratio of original to target. For
                // 4000x3000 against 2046x1534 that is max(ceil(1.955), ceil(1.956)) = 2, which
                // decodes at about 2000x1500.
                options.inSampleSize = Math.max(
                        (int) Math.ceil((float) options.outWidth / width),
                        (int) Math.ceil((float) options.outHeight / height)
                );

                Bitmap scaledBitmap = BitmapFactory.decodeFile(imagePath, options);
                if (scaledBitmap != null) {
                    // The output goes to a new timestamped JPEG at quality 100. The source file is
                    // never overwritten.
                    String tempPath = CommentUtils.getShareFilePath("_" + System.currentTimeMillis() + ".jpg");

                    final File packageFile = new File(tempPath);
                    final File parent = packageFile.getParentFile();
                    // The share directory is created on demand so the FileOutputStream below can
                    // open the file.
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(packageFile);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.close();
                    imagePath = tempPath;
                }
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        } catch (OutOfMemoryError e) {
            DebugLog.logError(e);
        }

        return imagePath;
    }

    /**
     * 修正图片方向
     */
    public static String fixImageOrientation(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return imagePath;
        }

        // 修正图片方向
        final File f = new File(imagePath);
        // A missing path or a directory is returned unchanged.
        if (!f.exists() || !f.isFile()) {
            return imagePath;
        }

        // Re-encoding happens only when the rotate degree from BitmapUtils is non-zero, so upright
        // images keep their original path and file.
        final int rotation = BitmapUtils.getRotateDegree(imagePath);
        if (Math.abs(rotation) > 0) {
            try {
                Bitmap originBitmap = BitmapFactory.decodeFile(imagePath);
                if (originBitmap != null) {
                    Bitmap fixedBitmap = BitmapUtils.rotate(originBitmap, rotation);
                    // The source bitmap is recycled as soon as the rotated copy exists, which
                    // keeps only one full-size bitmap alive.
                    originBitmap.recycle();
                    if (fixedBitmap != null) {
                        String tempPath = CommentUtils.getShareFilePath("_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream fileOutputStream = new FileOutputStream(tempPath);
                        fixedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        imagePath = tempPath;
                    }
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            } catch (OutOfMemoryError e) {
                DebugLog.logError(e);
            }
        }

        return imagePath;
    }


    /**
     * 判断title是否以r_为前缀
     */
    public static boolean hasResourcePrefix(String title) {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        return title.startsWith("r_");
    }


    /**
     * 是否不可见
     */
    public static boolean isViewGone(View view) {
        return (view == null) || (view.getVisibility() == View.GONE);
    }

    /**
     * 创建活动规则入口图片bitmap
     * <p>
     * 此生成的bitmap会自动缓存，缓存机制详见{@link BitmapCache}
     *
     * @return Bitmap
     */
    public static Bitmap createActivityRuleEntryBitmap() {
        // The badge is built once and served from BitmapCache under a fixed key. A skin change
        // therefore keeps the colour that was cached until that entry leaves the cache.
        final BitmapCache cache = BitmapCache.getInstance();
        Bitmap bitmap = cache.getBitmap("local://activity_protocol_entry_bitmap");
        if (bitmap != null) {
            return bitmap;
        }
        float width = DisplayUtils.dpToPx(67);
        float height = DisplayUtils.dpToPx(20);
        // ARGB_4444 halves memory compared with ARGB_8888, which is acceptable for a flat outline
        // and text.
        bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DisplayUtils.dpToPx(1));
        int padding = DisplayUtils.dpToPx(1);
        // The rectangle is inset by 1dp on each side so the 1dp stroke is not clipped at the
        // bitmap edges. A corner radius of half the height makes the ends fully round.
        RectF rect = new RectF(padding, padding, width - padding, height - padding);
        canvas.drawRoundRect(rect, height / 2, height / 2, paint);
        // text
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(color);
        textPaint.setTextSize(DisplayUtils.dpToPx(12));
        textPaint.setAntiAlias(true);
        String text = "活动规则";
        // Measures all four characters so the text can be centred horizontally.
        float textWidth = textPaint.measureText(text, 0, 4);
        // Baseline in dp is (20 − 12 − 2)/2 − 1 + 12 = 14, with a 20dp height, 12dp text and 1dp
        // padding, which roughly centres the text vertically.
        canvas.drawText(text, (width - textWidth) / 2,
                (height - DisplayUtils.dpToPx(12) - padding * 2) / 2 - padding + DisplayUtils.dpToPx(12), textPaint);

        // cache bitmap
        cache.putBitmap("local://activity_protocol_entry_bitmap", bitmap);
        return bitmap;
    }

    /**
     * 统计「数据实体」（动态或评论）视频播放时长
     *
     * @param videoEntity 视频数据实体
     */
    public static void reportVideoPlayDuration(TimedCache.TimedEntry videoEntity, @NonNull String endMessage) {
        // A report is sent only when the entry's tag is a StatisticsEvent and at least 1 ms has
        // passed between start and end. A null entry or tag sends nothing.
        if (videoEntity == null) {
            return;
        }

        if (videoEntity.getTag() != null && videoEntity.getTag() instanceof StatisticsEvent) {
            long duration = videoEntity.getEndMillis() - videoEntity.getStartMillis();
            if (duration < 1) {
                return;
            }

            final StatisticsEvent event = (StatisticsEvent) videoEntity.getTag();
            // The playing time in milliseconds goes into ivarr2 as a string, and the end reason
            // goes into fs, before the event is reported.
            event.setIvarr2(duration + "");
            event.setFs(endMessage);
            StatisticsReporter.report(event);
            if (DebugLog.enabled) {
                DebugLog.log("log.test.report.video.playing", videoEntity.toString() + ", end msg : " + endMessage);
            }
        }
    }

    public static boolean isNotUserCenterPage(DelegateFragment fragment) {

        // Returns true when there is no fragment or no arguments, or when the api_title argument
        // is anything other than "usercenter", null included.
        return fragment == null || fragment.getArguments() == null ||
                !"usercenter".equals(fragment.getArguments().getString("api_title"));
    }


    public static void animateHeaderReveal(final StickyLayout stickyLayout) {
        if (stickyLayout == null) {
            return;
        }
        // Scrolls the sticky layout from 0 to its header height with the animator's default
        // duration and interpolator. Each frame sets the scroll position directly.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0,
                stickyLayout.getHeaderHeight());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                stickyLayout.scrollTo(0, value);
            }
        });
        valueAnimator.start();
    }

    /**
     * 绑定图片选择事件
     *
     * @param fragment 当前的fragment
     */
    public static void bindImagePickClick(@NonNull DelegateFragment fragment, CommentKeyboardDelegate delegate) {
        // Reuses the keyboard delegate's emoji icon as the image-picker button. Without a delegate
        // or an icon nothing is bound.
        if (fragment == null || delegate == null) return;
        ImageView emojiIcon = delegate.getEmojiIcon();

        if (emojiIcon == null) {
            return;
        }

        // Alpha is reset to fully opaque so the icon looks enabled once it acts as the picker.
        emojiIcon.setAlpha(1);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Click tracking is wrapped so that any failure in it cannot stop the picker
                    // from opening.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                openImagePicker(v);
            }

            void openImagePicker(View v) {
                if (delegate != null) {
                    delegate.onImagePickerClicked();
                }
                // 图片
                EnumSet<GalleryItem> types = EnumSet.of(
                        GalleryItem.JPEG, GalleryItem.PNG, GalleryItem.BMP, GalleryItem.WEBP
                );
                // 发起图片选择
                ImageUploadHelper.pickImage(fragment, types);
            }
        };

        emojiIcon.setOnClickListener(listener);
        // When the delegate is a CommentBottomView, its badge container shares the same listener,
        // so tapping the badge also opens the picker.
        if (delegate instanceof CommentBottomView) {
            View badgeView = ((CommentBottomView) delegate).getBadgeContainer();
            if (badgeView != null) {
                badgeView.setOnClickListener(listener);
            }
        }

    }


    /**
     * Description 评论图片宽高赋值,如果宽高无效，默认140dp
     */
    public static void bindCommentImage(ImageView contentImg, int width, CommentContentEntity.ImagesBean pictureBean) {
        // A missing image URL hides the view. A view without layout params is left as is and
        // nothing is loaded.
        if (contentImg == null) return;
        if (pictureBean == null || TextUtils.isEmpty(pictureBean.getUrl())) {
            contentImg.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams layoutParams = contentImg.getLayoutParams();
        if (layoutParams == null) return;
        int contentMaxHeight = MusicCircleHelper.imageWidth;
        int contentMaxWidth = MusicCircleHelper.imageWidth;

        // The image's real size is used only when both sides are at least 1. Otherwise the box
        // stays 140dp square.
        if (pictureBean.getWidth() >= 1 && pictureBean.getHeight() >= 1) {
            if (pictureBean.getWidth() > pictureBean.getHeight()) {
                // A landscape image takes the caller's width and keeps its ratio. For example,
                // width 200px and a 400x300 picture give a 200x150 box. The height is clamped to
                // 170dp.
                contentMaxWidth = width;
                contentMaxHeight = pictureBean.getHeight() * contentMaxWidth / pictureBean.getWidth();
                if (contentMaxHeight > MusicCircleHelper.imageMaxHeight) { // 极端情况
                    contentMaxHeight = MusicCircleHelper.imageMaxHeight;
                }
            } else {
                // A portrait or square image keeps the 140dp width and scales its height. For
                // example, a 300x600 picture gives 280dp, which is clamped to 170dp.
                contentMaxHeight = pictureBean.getHeight() * contentMaxHeight / pictureBean.getWidth();
                if (contentMaxHeight > MusicCircleHelper.imageMaxHeight) { // 极端情况
                    contentMaxHeight = MusicCircleHelper.imageMaxHeight;
                }
            }
        }
        layoutParams.width = contentMaxWidth;
        layoutParams.height = contentMaxHeight;
        contentImg.setLayoutParams(layoutParams);

        contentImg.setVisibility(View.VISIBLE);

        // Loading runs through Glide with a default placeholder. The request is bound to the
        // view's context.
        com.bumptech.glide.Glide.with(contentImg.getContext())
                .load(pictureBean.getUrl())
                .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                .into(contentImg);

    }


    /**
     * 递归释放所有子控件
     */
    public static void refreshChildViews(ViewGroup parent) {
        // A ReleasableView is released and its children are not visited. Any other ViewGroup is
        // searched recursively, and plain views are skipped.
        if (parent == null) return;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            if (childView == null) continue;

            if (childView instanceof ReleasableView) {
                ((ReleasableView) childView).release();
            } else {
                if (childView instanceof ViewGroup) {
                    refreshChildViews((ViewGroup) childView);
                }
            }
        }
    }

    /**
     * 启动活动fragment
     */
    public static void openActivityFragment(DynamicActivityEntity current, Bundle bundle) {
        // The caller's Bundle is copied, so the added "current_activity" key never changes the
        // caller's object.
        Bundle data = bundle == null ? new Bundle() : new Bundle(bundle);
        data.putSerializable("current_activity", current);
        FragmentLauncher.launch(DynamicActivityFragment.class, data);
    }

    public static String getTabName(Fragment fragment) {
        if (fragment == null || fragment.getArguments() == null) {
            return "";
        }
        // Returns "" when there are no arguments, but null when the arguments lack "tab_name".
        return fragment.getArguments().getString("tab_name");
    }

    /**
     * 公用的widget drawable
     */

    public static Drawable getCommonWidgetDrawable() {
        // The four built-in skin kinds (default, black, night, light custom) use a fixed drawable
        // resource. Every other skin gets a 20dp rounded shape filled with its COMMON_WIDGET
        // colour.
        if (SkinUtils.isDefaultSkin() || SkinUtils.isBlackSkin() || SkinUtils.isNightSkin() || SkinUtils.isLightCustomSkin()) {
            return KGApplication.getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.e2);
        } else {
            GradientDrawable inputBorderDrawable = new GradientDrawable();
            inputBorderDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            inputBorderDrawable.setCornerRadius(DisplayUtils.dpToPx(20));
            return inputBorderDrawable;
        }
    }

    public static int getCommonWidgetColor() {
        // Follows the same four-skin rule as getCommonWidgetDrawable: a fixed ARGB colour for
        // those skins, the skin's COMMON_WIDGET colour otherwise.
        return SkinUtils.isDefaultSkin() || SkinUtils.isBlackSkin() || SkinUtils.isNightSkin() || SkinUtils.isLightCustomSkin() ? 0xFFFF6C83 : SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
    }

    public static int getBoldLineColor() {
        // Only default, black and night skins get opaque white; the light custom skin here falls
        // through to the skin's BOLD_LINE colour.
        return SkinUtils.isDefaultSkin() || SkinUtils.isBlackSkin() || SkinUtils.isNightSkin() ? 0xFFFFFFFF : SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
    }

    public static void openFlexoWebPage(String url) {
        // Opens the URL in the web fragment with its menu and playing bar both turned off.
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        FragmentLauncher.launch(KGFelxoWebFragment.class, bundle);
    }

    public static void openMusicalDynamicFromSong(ShareSong item) {
        if (item == null) {
            return;
        }

        // Copies the song's artist, names, mix id, hash and cover into a MusicalDynamic, which
        // becomes the default music for the new-post page opened with from_ 4.
        final MusicalDynamic musicalDynamic = new MusicalDynamic();
        musicalDynamic.setAuthorName(item.artistName);
        musicalDynamic.setDisplayName(item.displayName);
        musicalDynamic.setMediaName(item.trackName);
        musicalDynamic.setMixId(item.mixId);
        musicalDynamic.setSongHash(item.hashValue);
        musicalDynamic.setCover(item.coverUrl);

        final Bundle bundle = new Bundle();
        bundle.putInt("from_", 4);
        bundle.putSerializable("def_music", musicalDynamic);
        FragmentLauncher.launch(NewMusicZoneDynamicFragment.class, bundle);
    }

    public static void openCommentRetweet(String imageUrl, CommentEntity itemData) {
        if (itemData == null) {
            return;
        }

        Bundle bundle = new Bundle();
        DynamicRetweetableEntity retweetableEntity = new DynamicRetweetableEntity();
        // Image choice runs in this order: an explicit URL, then the first comment image with a
        // size suffix, then the entity's imageUrl.
        if (!TextUtils.isEmpty(imageUrl)) { // 转发指定好图片
            retweetableEntity.setUrlImgRelated(imageUrl);
        } else if (itemData.getCmtImageEntities() != null && itemData.getCmtImageEntities().size() > 0) {
            String distImageUrl = itemData.getCmtImageEntities().get(0).getUrl();
            if (!TextUtils.isEmpty(distImageUrl)) {
                // The suffix repeats the extension after a square size of 70dp in pixels. For
                // example, "pic.jpg" at 3x density becomes "pic.jpg_210x210.jpg".
                String splitStr = distImageUrl.substring(distImageUrl.lastIndexOf("."));
                int pxDynamic = DisplayUtils.dpToPx(70);
                String spec = pxDynamic + "";
                distImageUrl = distImageUrl + "_".concat(spec).concat("x").concat(spec).concat(splitStr);
                retweetableEntity.setUrlImgRelated(distImageUrl);
            } else {
                retweetableEntity.setUrlImgRelated(itemData.imageUrl);
            }
        } else {
            retweetableEntity.setUrlImgRelated(itemData.imageUrl);
        }

        retweetableEntity.setTitle(itemData.title);
        // The subtitle is the comment text with @ markers replaced by user names from the at-list.
        retweetableEntity.setSubTitle(AtUserTextUtil.replaceAtWithName(itemData.getContent().getContent(), itemData.getContent().getAtlist()));
        // A comment retweet is always tagged source "cmt", type "1" and entrance 3, whatever the
        // comment's own module.
        retweetableEntity.setS("cmt"); // 评论标签
        retweetableEntity.setDt("1"); // 动态类型
        retweetableEntity.setUidOfAuthor(itemData.authorUid);
        retweetableEntity.setAddTimeInSec(MusicCircleHelper.parseTimeSeconds(itemData.addTime));
        retweetableEntity.setSignUnique(MusicCircleHelper.buildSignUnique(itemData));
        bundle.putSerializable("dynamic_retweet", retweetableEntity);
        bundle.putInt("from_", 3); // 入口
        FragmentLauncher.launch(MusicZoneDynamicFragment.class, bundle);
    }


    public static boolean canRetweet(DynamicEntity itemEntity) {
        // For an original post, its mapped list type must be retweetable and the entity must allow
        // retweets. For a retweet, the embedded original is checked instead and must not have been
        // removed. In both cases an entity that maps to no list entry cannot be retweeted.
        if (itemEntity.dynamicRetweeted == null) {
            ListEntry listEntry = DynamicEntityHelper.toItem(itemEntity);
            return listEntry != null && isRetweetableType(listEntry.getType())
                    && itemEntity.dynamicCanBeRetweeted;
        } else {
            ListEntry listEntry = DynamicEntityHelper.toItem(itemEntity.dynamicRetweeted);
            return listEntry != null && isRetweetableType(listEntry.getType())
                    && !itemEntity.dynamicRetweeted.isRetweetRemoved;
        }

    }


    /**
     * 打开动态转发界面（被转发的动态优先使用其原动态）
     */
    public static void openDynamicRetweet(DynamicEntity itemEntity) {

        // Retweeting a retweet always targets the embedded original, so chains never nest.
        Bundle bundle = new Bundle();
        DynamicRetweetableEntity retweetableEntity = new DynamicRetweetableEntity();

        if (itemEntity.dynamicRetweeted != null) {
            itemEntity = itemEntity.dynamicRetweeted;
        }
        if (!TextUtils.isEmpty(itemEntity.cover)) { //  封面图处理

            // The cover's "{size}" placeholder is filled with 150. A cover takes precedence over
            // comment images.
            retweetableEntity.setUrlImgRelated(itemEntity.cover.replace("{size}", "150"));
        } else if (itemEntity.getCmtImageEntities() != null && itemEntity.getCmtImageEntities().size() > 0) {
            String distImageUrl = itemEntity.getCmtImageEntities().get(0).getUrl();
            if (!TextUtils.isEmpty(distImageUrl)) {
                String splitStr = distImageUrl.substring(distImageUrl.lastIndexOf("."));
                int pxDynamic = DisplayUtils.dpToPx(70);
                String spec = pxDynamic + "";
                distImageUrl = distImageUrl + "_".concat(spec).concat("x").concat(spec).concat(splitStr);
                retweetableEntity.setUrlImgRelated(distImageUrl);
            } else {
                retweetableEntity.setUrlImgRelated(itemEntity.imageUrl);
            }
        } else {
            retweetableEntity.setUrlImgRelated(itemEntity.imageUrl);
        }

        retweetableEntity.setTitle(itemEntity.title);
        retweetableEntity.setSubTitle(AtUserTextUtil.replaceAtWithName(itemEntity.getContent().getContent(), itemEntity.getContent().getAtlist()));
        retweetableEntity.setS(itemEntity.sourceTag); // 来源标签
        retweetableEntity.setDt(itemEntity.dt); // 类型
        retweetableEntity.setUidOfAuthor(itemEntity.authorUid);
        retweetableEntity.setAddTimeInSec(MusicCircleHelper.parseTimeSeconds(itemEntity.addTime));
        // The unique sign comes from the second '#' segment of uniqKeySec instead of the
        // comment-style triple used by buildSignUnique.
        retweetableEntity.setSignUnique(MusicCircleHelper.extractSecondSegment(itemEntity.uniqKeySec));
        bundle.putSerializable("dynamic_retweet", retweetableEntity);
        bundle.putInt("from_", 1); // 入口
        FragmentLauncher.launch(MusicZoneDynamicFragment.class, bundle);
    }

    /**
     * Returns seconds since the epoch, parsed in the device's default time zone. Empty input and
     * text that does not match the pattern both give 0.
     */
    public static long parseTimeSeconds(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeMills = 0;
        try {
            timeMills = sdf.parse(time).getTime() / 1000;
        } catch (ParseException e) {
            timeMills = 0;
        }
        return timeMills;
    }


    /**
     * Builds "special|commentId|userId". When special_id is empty the module fallback is used, so
     * for an unknown module the result starts with "|".
     */
    public static String buildSignUnique(CommentEntity item) {
        if (item == null) {
            return "";
        }
        return (TextUtils.isEmpty(item.special_id) ? getSpecialIdForModule(item) : item.special_id)
                + "|" + item.commentId + "|" + item.userId;
    }

    private static String getSpecialIdForModule(CommentEntity item) {
        // The module code is compared without regard to case; only this one module has a fixed
        // special id.
        if ("fc4be23b4e972707f36b8a828a93ba8a".equalsIgnoreCase(item.moduleCode)) {
            return "2364";
        }
        return "";
    }

    public static String extractSecondSegment(String uniqKeySec) {
        if (TextUtils.isEmpty(uniqKeySec)) {
            return "";
        }
        // For example, "a#b#c" yields "b", while "a" or an empty string yields "".
        String[] strings = uniqKeySec.split("#");
        if (strings != null && strings.length >= 2) {
            return strings[1];
        }
        return "";
    }


    public static void copyToClipboard(CharSequence label, CharSequence content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) KGCommonApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip with a plain-text clip carrying this label.
        cmb.setPrimaryClip(ClipData.newPlainText(label, content));
    }


    /**
     * Circle and activity are parsed from the "circle" and "activity" objects of the click data
     * and are put in as default circle and activity, with entrance 8, on a copy of the caller's
     * Bundle.
     */
    public static void openCircleActivityFromJson(JSONObject clickInfo, Bundle bundle) {
        if (clickInfo == null) {
            return;
        }
        JSONObject circleObj = clickInfo.optJSONObject("circle");
        JSONObject activityObj = clickInfo.optJSONObject("activity");
        DynamicCircle circle = DynamicCircleRepository.parseCircleOrNull(circleObj);
        DynamicActivityEntity curActivity = DynamicActivityNetworker.parseActivity(activityObj);
        Bundle data = bundle == null ? new Bundle() : new Bundle(bundle);

        data.putSerializable("def_circle", circle);
        data.putSerializable("def_activity", curActivity);
        data.putInt("from_", 8);
        AbsFrameworkFragment topFragment = FragmentLauncher.getTopFragment();
        // With no top fragment there is nothing to navigate from, so the call does nothing.
        if (topFragment == null) {
            return;
        }
        // The replace_web_page flag comes from the caller's Bundle. The new page replaces the top
        // page only when that top page is the web fragment; otherwise it is pushed on top.
        if (data.getBoolean("replace_web_page", false) && topFragment instanceof KGFelxoWebFragment) {
            topFragment.replaceFragment(MusicZoneDynamicFragment.class, data);
        } else {
            topFragment.startFragment(MusicZoneDynamicFragment.class, data);
        }
    }


    public static void openUserDynamicFromJson(JSONObject clickInfo, Bundle bundle) {
        if (clickInfo == null) {
            return;
        }

        Bundle data = bundle == null ? new Bundle() : new Bundle(bundle);
        // Cover, user id (0 when absent) and title are copied from the click data into a copy of
        // the caller's Bundle.
        data.putString("cover", clickInfo.optString("cover"));
        data.putLong("user_id", clickInfo.optLong("user_id", 0));
        data.putString("title", clickInfo.optString("title"));
        AbsFrameworkFragment topFragment = FragmentLauncher.getTopFragment();
        if (topFragment == null) {
            return;
        }
        // Uses the same replace-or-start rule as openCircleActivityFromJson.
        if (data.getBoolean("replace_web_page", false) && topFragment instanceof KGFelxoWebFragment) {
            topFragment.replaceFragment(UserDynamicFragment.class, data);
        } else {
            topFragment.startFragment(UserDynamicFragment.class, data);
        }
    }


    public static void openCircleDynamic(DynamicCircle item, Bundle bundle) {
        if (item == null) {
            return;
        }
        // A null circle is ignored; otherwise opening is handed to MusicCircleUtils.
        MusicCircleUtils.openCircleDetail(item, bundle);
    }

    public static void copyFieldValues(Object source, Object dst) {
        // Copying happens only between two distinct objects whose runtime classes have the same
        // name. Null, identical or different-class arguments do nothing.
        if (source == null || dst == null || source == dst || !TextUtils.equals(source.getClass().getName(), dst.getClass().getName())) {
            return;
        }

        // getDeclaredFields covers only fields declared on the runtime class itself, so inherited
        // fields are not copied.
        Field[] fields = source.getClass().getDeclaredFields();
        if (fields == null || fields.length < 1) {
            return;
        }

        for (Field field : fields) {
            if (field != null) {
                field.setAccessible(true);
            }
            try {
                Object value = field.get(source);
                // Each value is copied by reference, so mutable members end up shared between
                // source and destination.
                field.set(dst, value);
            } catch (IllegalAccessException e) {
                DebugLog.logError(e);
            }
        }
    }


    public static void openActivityDynamic(DynamicActivityEntity item, Bundle bundle) {
        if (item == null) {
            return;
        }

        // Same pattern as openCircleActivityFromJson: a copied Bundle carries the activity, and
        // the web-page replace rule picks replace or start.
        Bundle data = bundle == null ? new Bundle() : new Bundle(bundle);
        data.putSerializable("current_activity", item);
        AbsFrameworkFragment topFragment = FragmentLauncher.getTopFragment();
        if (topFragment == null) {
            return;
        }

        if (data.getBoolean("replace_web_page", false) && topFragment instanceof KGFelxoWebFragment) {
            topFragment.replaceFragment(DynamicActivityFragment.class, data);
        } else {
            topFragment.startFragment(DynamicActivityFragment.class, data);
        }
    }


    public static void openDynamicFromMessage(String clickInfoJsonStr, Bundle bundle) {
        try {
            // Invalid JSON throws here and is swallowed by the outer catch, so nothing happens and
            // no message is shown.
            JSONObject clickInfo = new JSONObject(clickInfoJsonStr);
            String msgInfo = clickInfo.optString("msginfo");
            String code = clickInfo.optString("code");
            String childrenId = clickInfo.optString("childrenid");
            long tid = clickInfo.optLong("tid");

            // The lookup below runs on an IO scheduler because its second branch makes a blocking
            // network request.
            rx.Observable.just((Object) null).observeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .map(new Func1<Object, DynamicEntity>() {
                        @Override
                        public DynamicEntity call(Object o) {
                            // The entity is parsed locally from msginfo when code is empty and
                            // msginfo is not, or when code is one of three fixed values. All other
                            // codes go to the network.
                            if ((TextUtils.isEmpty(code) && !TextUtils.isEmpty(msgInfo))
                                    || "circledycmt".equals(code)
                                    || "circledylike".equals(code)
                                    || "db3664c219a6e350b00ab08d7f723a79".equals(code)) {
                                TopMsgParser dynamicMessageParser = new TopMsgParser();
                                DynamicEntity itemEntity = dynamicMessageParser.parseEntity(msgInfo);
                                // A parsed entity without chash is treated as unusable and becomes
                                // null, which later shows the failure toast.
                                if (itemEntity != null && TextUtils.isEmpty(itemEntity.chash)) {
                                    return null;
                                } else {
                                    return itemEntity;
                                }
                            } else {
                                CommentRequester requester = new CommentRequester(code);
                                requester.setNeedDetail(true);
                                // The request uses the childrenid and the tid as a string, and
                                // asks for detail data.
                                CommentResult result = requester.request(childrenId, tid + "");
                                if (result != null && result.data != null && result.data instanceof DynamicEntity) {
                                    DynamicEntity itemEntity = (DynamicEntity) result.data;
                                    try {
                                        // A missing fileid is filled from msginfo's "fid" and a
                                        // missing sourceTag defaults to "cmt". If msginfo is not
                                        // valid JSON the result is null.
                                        if (TextUtils.isEmpty(itemEntity.fileid)) {
                                            itemEntity.fileid = new JSONObject(msgInfo).optString("fid");
                                        }
                                        if (TextUtils.isEmpty(itemEntity.sourceTag)) {
                                            itemEntity.sourceTag = "cmt";
                                        }
                                    } catch (Exception e) {
                                        return null;
                                    }
                                    // 缺少userId或详情时无法跳转
                                    if (!TextUtils.isEmpty(itemEntity.userId) && itemEntity.detail != null) {
                                        return itemEntity;
                                    }
                                }
                                return null;
                            }
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<DynamicEntity>() {
                        @Override
                        public void call(DynamicEntity item) {
                            AbsFrameworkFragment topFragment = FragmentLauncher.getTopFragment();
                            if (topFragment == null) {
                                return;
                            }
                            // Null covers every failure path: parse, network or missing fields. It
                            // shows a toast, and when running in the main task it also posts a
                            // MiniAppTaskEvent with the mini-app task id.
                            if (item == null) {
                                ToastUtils.showToast(topFragment.getFragmentContext(), "请求网络失败，请稍后重试");
                                if (FragmentLauncher.isInMainTask()) {
                                    EventBus.getDefault().post(new MiniAppTaskEvent(FragmentLauncher.getMiniAppTaskId()));
                                }
                            } else {
                                // Opens the comment page for the entity and passes the caller's
                                // Bundle through unchanged.
                                NavigationUtils.startDynamicCommentFragment(
                                        topFragment, item, true,
                                        null, null, true,
                                        false, "圈子主页", "外部", bundle);
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }


    public static void setOptionalText(String text, TextView textView) {
        if (textView == null) {
            return;
        }
        // Null or empty text hides the view instead of showing an empty line.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public static void openNewDynamicPage(final DynamicConfigInfo configInfo) {
        // Opens the new-post page with no preselected images and entrance 0, which gives PAGE_FROM
        // 1.
        openNewMusicZoneDynamic(configInfo, null, 0);
    }

    public static void openNewMusicZoneDynamic(final DynamicConfigInfo configInfo, ArrayList<ChatImageItem> preImageList, int ntryfrom) {
        Bundle bundle = new Bundle();
        // Without config the limit, picker and permission keys are simply missing, and the page
        // falls back to its own defaults.
        if (configInfo != null) {
            bundle.putInt("MAX_INPUT_NUMBER", configInfo.getTxtLimit());
            // A showPicEntry value of exactly 1 turns on the picker entry; any other value turns
            // it off.
            bundle.putBoolean("SHOW_IMAGE_PICKER_ENTRY", configInfo.getShowPicEntry() == 1);
            bundle.putInt("HAS_PERMISSION_FOR_UPLOADING_IMAGE", configInfo.getCanUploadPic());
            bundle.putString("URL_FOR_APPLYING_PERMISSION", configInfo.getUrl());
            bundle.putString("TOAST_FOR_NO_PERMISSION", configInfo.getToast());
            bundle.putString("UGC_RESOURCE_LIMITED_MESSAGE", configInfo.getTipMusic());
            bundle.putString("UGC_RESOURCE_LIMITED", configInfo.getUgcContent());
        }
        bundle.putInt("PAGE_INIT", 1);
        bundle.putString("BI_FO", "音乐圈X");
        bundle.putInt("from_", 1);
        // Entrance 8 maps to PAGE_FROM 3; every other entrance maps to 1.
        if (ntryfrom == 8) {
            bundle.putInt("PAGE_FROM", 3);
        } else {
            bundle.putInt("PAGE_FROM", 1);
        }
        bundle.putParcelableArrayList("extra_key_imageentry_list", preImageList);
        bundle.putBoolean("extra_key_camera_pic_mix_gallery", true);
        bundle.putInt("extra_key_entrance", ntryfrom);
        FragmentLauncher.launch(NewMusicZoneDynamicFragment.class, bundle);
    }

    /**
     * Same format as parseTimeSeconds, but every exception is caught, so null input also returns
     * 0.
     */
    public static long parseTimeSecondsSafely(String createTime) {
        long timeSeconds = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timeSeconds = sdf.parse(createTime).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
        return timeSeconds;
    }


    /**
     * Copies each key of the "data" object to the top level, overwriting any top-level key with
     * the same name, and keeps "data" itself. For example, {"errcode":5,"data":{"list":[]}}
     * becomes {"errcode":5,"data":{...},"list":[],"error_code":5}.
     */
    public static String fixJsonErrorCode(String json) {
        if (TextUtils.isEmpty(json))
            return json;

        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj == null) {
                return json;
            }

            Iterator<String> upKeys = dataObj.keys();
            if (upKeys == null) {
                return json;
            }
            while (upKeys.hasNext()) {
                final String upKey = upKeys.next();
                if (TextUtils.isEmpty(upKey)) continue;

                Object value = dataObj.opt(upKey);
                if (value != null)
                    jsonObject.put(upKey, value);

            }
            // error_code mirrors errcode as an int, and is 0 when errcode is absent or not
            // numeric.
            jsonObject.put("error_code", jsonObject.optInt("errcode"));
            if (DebugLog.enabled)
                DebugLog.log("log.test.json", jsonObject.toString());

            return jsonObject.toString();
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * 根据控件的宽高生成对应尺寸的图片,用于url后面追加尺寸参数
     *
     * @return 可用于Glide的URL
     */
    public static String appendImageSizeSuffix(String url, ImageView contextView) {
        // Explicit layout sizes take precedence. WRAP_CONTENT and MATCH_PARENT are negative, so
        // measured sizes are used instead. If neither pair is positive the URL is unchanged.
        if (contextView == null) return url;
        ViewGroup.LayoutParams layoutParams = contextView.getLayoutParams();
        if (layoutParams == null) {
            return url;
        }
        if (layoutParams.width > 0 && layoutParams.height > 0) {
            url = MusicCircleHelper.appendSizeSuffix(url, layoutParams.width, layoutParams.height);
        } else {
            //wrap模式
            int measuredWidth = contextView.getMeasuredWidth();
            int measuredHeight = contextView.getMeasuredHeight();
            if (measuredWidth > 0 && measuredHeight > 0) {
                url = MusicCircleHelper.appendSizeSuffix(url, measuredWidth, measuredHeight);
            }
        }
        return url;
    }

    public static String appendSizeSuffix(String url, int width, int height) {
        // Only URLs containing one of three listed image-host fragments get a suffix; all others,
        // and empty URLs, are returned as given.
        if (TextUtils.isEmpty(url) || (!url.contains("imge.musicapp.example/commendpic")
                && !url.contains("musichubimgbssdl.cloud.musicapp.example")
                && !url.contains("mweb.bssdl.musicapp.example"))) {
            return url;
        }
        // The text after the last '.' is appended again. For example, "…/pic.png" with 100x80
        // becomes "…/pic.png_100x80.png".
        String[] split = url.split("\\.");
        if (split != null && split.length > 1) {
            String postFix = split[split.length - 1];
            url += "_" + width + "x" + height + "." + postFix;
        } else if (split != null && split.length == 1) {
            url += "_" + width + "x" + height;
        }
        return url;
    }


    public static boolean isDarkSkinTheme() {
        // && binds tighter than ||, so a custom skin counts as dark only when it is not a light
        // custom skin. Black and night skins always count.
        return SkinUtils.isBlackSkin()
                || SkinUtils.isCustomSkin() && !SkinUtils.isLightCustomSkin()
                || SkinUtils.isNightSkin();
    }

    private static boolean isRetweetableType(int type) {
        // Six list-entry type values count as retweetable for canRetweet. Any other type blocks
        // retweeting.
        return type == 0
                || type == 3
                || type == 18
                || type == 22
                || type == 8
                || type == 9;
    }
}
