/*
 * Publishes a user post, with optional images, topic, circle, activity and forwarded item, as a
 * background task, and keeps the per-user list of failed posts across launches. Each publish call
 * wraps its arguments in a PublishTask, gives it a generated key, and runs it on the RxJava io
 * scheduler. The task runs in order: rotate images, announce start, upload each image, then send
 * one signed POST that carries the image urls. Progress and outcome go out as CircleUploadEvent
 * posts on the default EventBus, or as toasts for forward tasks. The singleton's maps and counter
 * are shared by every task, and a task can be cancelled or restarted through its key.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.player.comment.topic.model.TopicRequest;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicRetweetableEntity;
import com.zaltatro.android.musiccircle.cache.FailedDynamicModel;
import com.zaltatro.android.musiccircle.event.CircleUploadEvent;
import com.zaltatro.android.musiccircle.protocol2.UploadConfigProtocol;
import com.zaltatro.android.musiczone.api.ImageUploadApi;
import com.zaltatro.android.share.countersign.protocol.PanelConfigRequest;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * description： 动态上传工具类
 */
public class DynamicUploadManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile DynamicUploadManager instance = null;
    /**
     * Running subscriptions by task key, so cancelTask can unsubscribe them.
     */
    private HashMap<String, Subscription> subscriptions = new HashMap<>();
    /**
     * Live tasks by key. getTask looks keys up here, reregisterTask moves a task to a new key, and
     * cancelTask removes it.
     */
    private HashMap<String, PublishTask> tasks = new HashMap<>();
    /**
     * Only decremented, so generated keys run "-1", "-2", "-3" and so on for the life of the
     * process.
     */
    private int idCounter = 0;
    /**
     * In-memory cache of failed posts, keyed by the user id as a string. persistFailed fills it
     * and loadFailedEntities reads it.
     */
    private HashMap<String, ArrayList<DynamicEntity>> failedEntities = new HashMap<>();
    /**
     * One value shared by every task. Only publishWithSource writes it, and notifySuccess reads it
     * at the time of success.
     */
    private String sourceTag;
    /**
     * Maps a numeric source id to the short "from" name sent with the post. Ids 1 to 13 are
     * defined here.
     */
    private SparseArray<String> sourceNames = new SparseArray<>();

    /**
     * Builds the fixed source id table once, because the constructor runs only inside getInstance.
     */
    private DynamicUploadManager() {
        sourceNames.put(1, "dy");
        sourceNames.put(2, "circle");
        sourceNames.put(3, "songcmt");
        sourceNames.put(4, "songshare");
        sourceNames.put(5, "slshare");
        sourceNames.put(6, "mvshare");
        sourceNames.put(7, "activity");
        sourceNames.put(8, "h5");
        sourceNames.put(9, "userpage");
        sourceNames.put(10, "mydy");
        sourceNames.put(11, "circlehome");
        sourceNames.put(12, "albumshare");
        sourceNames.put(13, "forward");
    }

    /**
     * Lazily creates the single instance. The outer null check skips the class lock once the
     * instance exists, and the inner check stops two threads that both passed the first check from
     * building two instances.
     */
    public static DynamicUploadManager getInstance() {
        if (instance == null) {
            synchronized (DynamicUploadManager.class) {
                if (instance == null) {
                    instance = new DynamicUploadManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns "" for any id that is not in the table, for example 0 or 14, so callers never get
     * null.
     */
    public String getSourceName(int id) {
        String name = sourceNames.get(id);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        return "";
    }

    /**
     * Publishes with allow fixed to "all" and retry mode off. The sourceTag argument is not
     * stored, so a success event carries whatever tag the most recent publishWithSource call left
     * in the shared field.
     */
    public void publishNew(String content, TopicRequest topicRequest, List<ChatImageItem> images, String sourceTag, DynamicCircle circle, DynamicActivityEntity activity, DynamicRetweetableEntity retweetable, boolean isForward, int sourceId) {
        String key = generateId();
        PublishTask task = new PublishTask(key, content, topicRequest, images, circle, activity, retweetable, isForward, sourceId).setAllow("all").setRetryMode(false);
        startTask(key, task);
    }

    /**
     * Stores sourceTag in the shared field before starting, then publishes with the caller's allow
     * value and retry mode on.
     */
    public void publishWithSource(String content, TopicRequest topicRequest, List<ChatImageItem> images, String sourceTag, DynamicCircle circle, DynamicActivityEntity activity, DynamicRetweetableEntity retweetable, boolean isForward, int sourceId, String allow) {
        this.sourceTag = sourceTag;
        String key = generateId();
        PublishTask task = new PublishTask(key, content, topicRequest, images, circle, activity, retweetable, isForward, sourceId).setAllow(allow).setRetryMode(true);
        startTask(key, task);
    }

    /**
     * Registers the task under its key and runs it off the calling thread. An empty key stores
     * nothing and starts nothing, but keys from generateId are never empty.
     */
    private void startTask(String key, PublishTask task) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // observeOn moves the emission to the io scheduler, so the blocking network work in run()
        // happens off the caller's thread.
        Subscription subscription = Observable.just(task)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<PublishTask>() {
                    @Override
                    public void call(PublishTask publishTask) {
                        publishTask.run();
                    }
                });
        if (subscription != null) {
            subscriptions.put(key, subscription);
        }
        tasks.put(key, task);
    }

    /**
     * Unsubscribes the task and sets its cancelled flag, then drops both map entries. The flag
     * does not stop a call already in progress. run() checks it between steps: in notifyStart,
     * before each image, at the start of sendPost, and in the notify methods.
     */
    public void cancelTask(String key) {
        if (subscriptions.containsKey(key)) {
            Subscription subscription = subscriptions.get(key);
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                subscriptions.remove(key);
            }
        }

        if (tasks.containsKey(key)) {
            PublishTask task = tasks.get(key);
            if (task != null) {
                // The running task reads this flag, and every notify method returns early when it
                // is set, so a cancelled task posts no further events.
                task.cancelled = true;
                tasks.remove(key);
            }
        }
    }

    /**
     * Restarts an existing task under a fresh key, for example a failed post being retried. The
     * task keeps its entity and any image urls it already has, so notifyStart resets that entity
     * and uploadImages skips the images that finished.
     */
    public void reregisterTask(PublishTask task) {
        if (task == null) {
            return;
        }

        String oldKey = task.key;

        if (!TextUtils.isEmpty(oldKey) && tasks != null) {
            if (tasks.containsKey(oldKey)) {
                tasks.remove(oldKey);
            }
        }

        // The old key is replaced before starting, so the running task can be looked up and
        // cancelled only by the new key.
        String key = generateId();
        task.key = key;

        startTask(key, task);
    }

    /**
     * Returns null for an empty key or a key that is not registered, including one that was
     * cancelled or re-registered.
     */
    public PublishTask getTask(String key) {
        if (!TextUtils.isEmpty(key) && tasks != null) {
            if (tasks.containsKey(key)) {
                return tasks.get(key);
            }
        }

        return null;
    }

    /**
     * Returns "-1" on the first call of the process and "-2" on the next.
     */
    public String generateId() {
        idCounter--;
        return "" + idCounter;
    }

    /**
     * Builds a task with no key and every payload field null. It is flagged as a forward task with
     * no retweetable, so if it ran, notifyStart, notifyProgress, notifyFailed and notifySuccess
     * would post no events and show no toasts.
     */
    public PublishTask createEmptyTask() {
        return new PublishTask(null, null, null, null, null,
                null, null, true, 0);
    }

    /**
     * A non-static inner class, so it reads the manager's sourceNames and sourceTag. Its public
     * fields can be changed by callers, and loadFailedEntities reassigns key.
     */
    public class PublishTask {

        public String key;
        public String content;
        public TopicRequest topic;
        public List<ChatImageItem> images;
        public DynamicCircle circle;
        public DynamicActivityEntity activity;
        public DynamicRetweetableEntity retweetable;
        public String allow;
        public boolean isForward;
        public int sourceType;
        /**
         * Written by cancelTask from another thread and read by run() between steps.
         */
        public boolean cancelled = false;

        /**
         * Set through setRetryMode. Nothing in this class branches on it.
         */
        private boolean retryMode;
        /**
         * Built by notifyStart on the first run, or supplied through setEntity. It is the object
         * carried by every event, and sendPost fills it from the server reply.
         */
        private DynamicEntity entity = null;

        public PublishTask(String key, String content, TopicRequest topic, List<ChatImageItem> images, DynamicCircle circle, DynamicActivityEntity activity, DynamicRetweetableEntity retweetable, boolean isForward, int sourceType) {
            this.key = key;
            this.content = content;
            this.topic = topic;
            this.images = images;
            this.circle = circle;
            this.activity = activity;
            this.retweetable = retweetable;
            this.isForward = isForward;
            this.sourceType = sourceType;
        }

        public PublishTask setAllow(String allow) {
            this.allow = allow;
            return this;
        }

        public String getAllow() {
            return allow;
        }

        public PublishTask setRetryMode(boolean retryMode) {
            this.retryMode = retryMode;
            return this;
        }

        public boolean isRetryMode() {
            return retryMode;
        }

        /**
         * Rotation runs before notifyStart because buildEntity reads each image's size from its
         * file, so the preview and the sent width and height reflect the rotated image. sendPost
         * runs only when uploadImages returns true. Every false path has already reported the
         * failure itself.
         */
        public void run() {
            compressImages();
            notifyStart();
            if (uploadImages()) {
                sendPost();
            }
        }

        /**
         * Rewrites any image whose orientation has a non-zero rotation degree into an upright
         * JPEG, then points the item at the new file. Images with an empty path or no rotation are
         * left as they are.
         */
        public void compressImages() {
            if (images != null && images.size() > 0) {
                for (ChatImageItem item : images) {
                    String imgPath = item.getPath();
                    if (!TextUtils.isEmpty(imgPath)) {
                        Bitmap bitmap = null;
                        // The degree is read from the file on disk, so a positive or negative
                        // value such as 90 or -90 triggers a rewrite.
                        int degree = BitmapUtils.getRotateDegree(imgPath);
                        if (Math.abs(degree) > 0) {
                            try {
                                bitmap = BitmapFactory.decodeFile(imgPath);
                                if (bitmap != null) {
                                    Bitmap rotatedBitmap = BitmapUtils.rotate(bitmap, degree);
                                    // The source bitmap is freed as soon as the rotated copy
                                    // exists, so both full-size bitmaps are held together only
                                    // briefly.
                                    bitmap.recycle();
                                    if (rotatedBitmap != null) {
                                        // The file name includes the image's index in the list, so
                                        // images rotated in the same run write to separate files
                                        // rather than one shared file.
                                        String path = CommentUtils.getShareFilePath("_" + images.indexOf(item) + ".jpg");
                                        FileOutputStream rotatedOut = new FileOutputStream(path);
                                        try {
                                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, rotatedOut);
                                        } finally {
                                            rotatedOut.close();
                                        }
                                        item.setPath(path);
                                    }
                                }
                            } catch (Exception e) {
                                // rotation is best effort, the original image is kept
                            } catch (OutOfMemoryError e) {
                                // rotation is best effort, the original image is kept
                            }
                        }
                    }
                }
            }
        }

        /**
         * Skips everything if the task is already cancelled. On the first run it builds the
         * entity. On a restart it resets the existing entity's flags to uploading at 30 percent.
         * Forward tasks stop there without posting an event.
         */
        private void notifyStart() {
            if (cancelled) {
                return;
            }
            if (entity == null) {
                entity = buildEntity();
            } else {
                entity.isUploadingFailed = false;
                entity.isUploading = true;
                entity.uploadProgress = 30;
            }

            // The entity is still built or reset for forward tasks, because sendPost needs it to
            // record the server reply.
            if (isForward) {
                return;
            }

            CircleUploadEvent event = new CircleUploadEvent();
            event.setEntity(entity);
            event.setStatus(3);
            event.setProgress(30);
            EventBus.getDefault().post(event);
        }

        /**
         * Uploads every image that has no url yet and records each resulting url on its item. It
         * returns false after reporting a failure, and true when all images are done or there are
         * none. With no images it skips the config request and only posts progress 60.
         */
        private boolean uploadImages() {
            if (images != null && images.size() > 0) {
                // One config request per run supplies the upload endpoint, bucket and url prefix
                // used for every image in this run.
                UploadConfigProtocol.Response image_cfg = new UploadConfigProtocol().request();

                // Both uploadUrl and urlPrefix must be non-empty. Without them no image url could
                // be built, so the task fails with process code 1 before any upload.
                if (image_cfg == null || image_cfg.config == null || TextUtils.isEmpty(image_cfg.config.uploadUrl)

                        || TextUtils.isEmpty(image_cfg.config.urlPrefix)) {
                    notifyFailed(1, "", this);
                    ApmReporter.reportEndWithDetails(false, "E4", "1", 0);
                    return false;
                }

                // Progress moves from 30 toward 60 in equal integer steps. With 4 images the step
                // is 30/4 = 7, so the events read 37, 44, 51 and 58, then 60 at the end. With more
                // than 30 images the step is 0 and progress stays at 30 until the final 60.
                int imgPercent = 30 / images.size();
                int imgCurProgress = 30;

                imgCurProgress += imgPercent;

                // A single scratch file is shared by every image. Each image's scaled or
                // compressed output overwrites it, which works only because that image is uploaded
                // before the loop moves on to the next one.
                String scalePath = CommentUtils.getShareFilePath(".jpg");
                File scaleFile = new File(scalePath);
                if (!scaleFile.getParentFile().exists()) {
                    scaleFile.getParentFile().mkdirs();
                }
                for (ChatImageItem item : images) {
                    // Checked before each image, so cancellation takes effect between uploads.
                    if (cancelled) return false;

                    if (item == null) {
                        continue;
                    }

                    // An image that already has a url is not sent again. A task restarted
                    // through reregisterTask therefore only uploads the images that did not
                    // finish.
                    if (!TextUtils.isEmpty(item.url)) {
                        continue;
                    }

                    // path starts as the item's own file and is switched to the scratch file only
                    // when a scaling or compression step actually writes one.
                    String path = item.getPath();

                    try {
                        // A bounds-only decode reads the width and height without allocating
                        // pixels.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);

                        int dstWidth = options.outWidth;
                        int dstHeight = options.outHeight;
                        // very tall images are not scaled down
                        if ((float) dstHeight / dstWidth < 3) {
                            try {
                                // Scales the image so neither side exceeds 2046. For 4000x3000:
                                // the width is over the limit, so the height becomes
                                // 3000*2046/4000 = 1534 and the width becomes 2046. For 1500x4000:
                                // the height 4000 is over the limit, so the width becomes
                                // 1500*2046/4000 = 767 and the height becomes 2046.
                                int widthVisibility = 2046, heightVisibility = dstHeight;
                                boolean isNeedScale = false;
                                if (dstWidth > widthVisibility) {
                                    heightVisibility = options.outHeight * widthVisibility / options.outWidth;
                                    dstWidth = widthVisibility;
                                    isNeedScale = true;
                                }
                                if (heightVisibility > widthVisibility) {
                                    dstWidth = dstWidth * widthVisibility / heightVisibility;
                                    heightVisibility = widthVisibility;
                                    isNeedScale = true;
                                }

                                if (isNeedScale) {
                                    options.inJustDecodeBounds = false;
                                    // The sample size is the larger of the two rounded-up ratios.
                                    // For 4000x3000 scaled to 2046x1534, that is ceil(1.955) = 2
                                    // on both sides, so the image is decoded at roughly half size.
                                    int wRatio = (int) Math.ceil(options.outWidth / (float) dstWidth);
                                    int hRatio = (int) Math.ceil(options.outHeight / (float) heightVisibility);
                                    options.inSampleSize = Math.max(wRatio, hRatio);
                                    Bitmap scaleBitmap = BitmapFactory.decodeFile(path, options);
                                    if (scaleBitmap != null) {
                                        FileOutputStream scaleOut = new FileOutputStream(new File(scalePath));
                                        try {
                                            scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 100, scaleOut);
                                        } finally {
                                            scaleOut.close();
                                        }
                                        // The upload switches to the scaled file only after it was
                                        // written. On any scaling error path keeps the original
                                        // file, and the upload still goes ahead.
                                        path = scalePath;
                                    }
                                }
                            } catch (Exception e) {
                                if (DebugLog.isDebug) DebugLog.logError("log.test.exception", e.getMessage());
                                ExceptionReporter.getInstance().report(11906735, "SCALE ERROR: " + e.getMessage());
                            } catch (OutOfMemoryError e) {
                                if (DebugLog.isDebug) DebugLog.logError("log.test.exception", e.getMessage());
                                ExceptionReporter.getInstance().report(11906735, "SCALE ERROR OOM: " + e.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        if (DebugLog.isDebug) DebugLog.logError("log.test.exception", e.getMessage());
                        ExceptionReporter.getInstance().report(11906735, "SCALE ERROR: " + e.getMessage());
                    } catch (OutOfMemoryError e) {
                        if (DebugLog.isDebug) DebugLog.logError("log.test.exception", e.getMessage());
                        ExceptionReporter.getInstance().report(11906735, "SCALE ERROR OOM: " + e.getMessage());
                    }

                    // A second, separate size check on whichever file will be uploaded, whether
                    // scaled or original.
                    try {
                        File pathFile = new File(path);
                        // 3145728 bytes is 3 * 1024 * 1024. Files at or under that size are sent
                        // as they are.
                        if (pathFile.length() > 3145728L) {
                            Bitmap bitmap_1 = BitmapFactory.decodeFile(path);
                            if (bitmap_1 != null) {
                                // The same byte limit and 80 are passed in. The result is written
                                // over the shared scratch file, which may already hold this
                                // image's scaled version.
                                ByteArrayOutputStream os = BitmapUtil.compressToSize(bitmap_1, 3145728, 80);
                                File cFile = new File(scalePath);
                                FileOutputStream fos = new FileOutputStream(cFile);
                                fos.write(os.toByteArray());
                                fos.flush();
                                fos.close();
                                bitmap_1.recycle();
                                os.close();
                                path = scalePath;
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        if (DebugLog.isDebug) DebugLog.logError("log.test.exception", e.getMessage());
                        ExceptionReporter.getInstance().report(11906735, "COMPRESS ERROR OOM: " + e.getMessage());
                    } catch (Exception e) {
                        if (DebugLog.isDebug) DebugLog.logError("log.test.exception", e.getMessage());
                        ExceptionReporter.getInstance().report(11906735, "COMPRESS ERROR: " + e.getMessage());
                    }

                    // path comes from the item, so a null or empty path is skipped without failing
                    // the task, and that image gets no url.
                    if (!TextUtils.isEmpty(path)) {

                        try {
                            // This changes the shared config object, so only the first image
                            // appends the slash and later images see it already present.
                            if (!image_cfg.config.uploadUrl.endsWith("/")) {
                                image_cfg.config.uploadUrl += "/";
                            }

                            ApmReporter.reportStart();

                            // Blocking upload on the io thread. The chained call yields the
                            // response text, which is parsed as JSON below.
                            String result = ImageUploadApi.upload(image_cfg.config.uploadUrl, image_cfg.config.bucket, path).a().d().string();

                            JSONObject resultObj = new JSONObject(result);
                            // Only status 1 with a data object holding a non-empty
                            // "x-bss-filename" counts as success. Each other shape fails the task
                            // with process code 1 and different report labels.
                            if (resultObj.optInt("status") == 1) {
                                JSONObject obj = resultObj.optJSONObject("data");
                                if (obj != null) {
                                    String filename = obj.optString("x-bss-filename");
                                    if (!TextUtils.isEmpty(filename)) {

                                        // Joins the prefix and file name with exactly one slash,
                                        // so prefix "p" and name "a.jpg" give "p/a.jpg", and "p/"
                                        // gives the same.
                                        if (image_cfg.config.urlPrefix.endsWith("/")) {
                                            item.url = image_cfg.config.urlPrefix + filename;
                                        } else {
                                            item.url = image_cfg.config.urlPrefix + "/" + filename;
                                        }
                                    } else {
                                        notifyFailed(1, "", this);
                                        ExceptionReporter.getInstance().report(11906735, "UPLOADING ERROR: name == NULL");
                                        ApmReporter.reportEndWithDetails(false, "E2", "0", ApmReporter.errorCodeA);
                                        ApmReporter.reportStartWithDetails(false, "E2", "1", ApmReporter.errorCodeA);
                                        return false;
                                    }

                                } else {
                                    notifyFailed(1, "", this);
                                    ExceptionReporter.getInstance().report(11906735, "UPLOADING ERROR: JSONObject == NULL");
                                    ApmReporter.reportEndWithDetails(false, "E2", "0", ApmReporter.errorCodeB);
                                    ApmReporter.reportStartWithDetails(false, "E2", "2", ApmReporter.errorCodeB);
                                    return false;
                                }
                            } else {
                                // Only error_code 80016 gets a non-empty message for the failure
                                // event. Any other code sends "".
                                int resultCode = resultObj.optInt("error_code");
                                String errorMsg = "";
                                if (resultCode == 80016) {
                                    errorMsg = "图片大小超出限制";
                                }

                                notifyFailed(1, errorMsg, this);
                                ApmReporter.reportEndWithDetails(false, "E2", "0", ApmReporter.errorCodeC + resultCode);
                                ApmReporter.reportStartWithDetails(false, "E2", "3", ApmReporter.errorCodeC + resultCode);
                                return false;
                            }

                            // Progress is posted only after this image's url is stored, so a
                            // failure partway through never reports the failed image's step.
                            notifyProgress(imgCurProgress);
                            imgCurProgress += imgPercent;

                            ApmReporter.reportStartWithDetails(true, null, null, 0);

                        } catch (Exception e) {
                            // Exceptions of type c.i are reported with "E3" labels and the code
                            // from do__2(). Every other exception falls through to the "E1"
                            // reporting below.
                            if (e instanceof c.i) {
                                notifyFailed(1, "", this);
                                ExceptionReporter.getInstance().report(11906735, "UPLOADING ERROR: " + e.getMessage());
                                c.i netException = (c.i) e;
                                ApmReporter.reportStartWithDetails(false, "E3", "1", netException.do__2());
                                ApmReporter.reportEndWithDetails(false, "E3", "0", netException.do__2());
                                return false;
                            }

                            // JSONException means the server reply was not valid JSON and gets its
                            // own label pair. Any other exception is reported with the code from
                            // ExceptionCodeUtil.
                            notifyFailed(1, "", this);
                            ExceptionReporter.getInstance().report(11906735, "UPLOADING ERROR: " + e.getMessage());
                            if (e instanceof JSONException) {
                                ApmReporter.reportStartWithDetails(false, "E1", "4", ApmReporter.errorCodeZero);
                                ApmReporter.reportEndWithDetails(false, "E1", "0", ApmReporter.errorCodeZero);
                            } else {
                                ApmReporter.reportStartWithDetails(false, "E1", "1", ExceptionCodeUtil.getCode(e));
                                ApmReporter.reportEndWithDetails(false, "E1", "0", ExceptionCodeUtil.getCode(e));
                            }
                            return false;
                        }
                    }
                }

                // Reached only when the loop finishes without returning false. It removes the
                // scratch file left by the last scaled or compressed image.
                if (!TextUtils.isEmpty(scalePath)) {
                    File f = new File(scalePath);
                    if (f.exists() && f.isFile()) {
                        f.delete();
                    }
                }
            }

            // Also posted when there were no images, so every successful run reaches 60 before
            // sendPost.
            notifyProgress(60);

            return true;
        }

        /**
         * Bounds-only decode. Returns {width, height} without loading pixels.
         */
        private int[] readImageSize(String path) {
            int[] size = new int[2];
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            size[0] = options.outWidth;
            size[1] = options.outHeight;
            return size;
        }

        /**
         * Builds the signed parameter map, posts it, and applies the reply to the entity. Failures
         * use process code 3 for build or transport errors, 2 for an unparseable reply, 4 for a
         * non-1 status, and 0 for a reply without detail or with no entity.
         */
        private void sendPost() {

            if (cancelled) {
                return;
            }

            HashMap<String, Object> params = new HashMap<>();

            params.put("uid", UserPrefs.getLoginUserInfo().userId);
            params.put("mid", DisplayUtils.getMid(KGApplication.getContext()));
            params.put("token", UserPrefs.getLoginUserInfo().token);

            int clientVersionCode = DisplayUtils.getVersionCode(KGApplication.getContext());
            params.put("clientver", clientVersionCode);

            // Milliseconds divided by 1000, so 12345678 ms becomes 12345 s.
            long currentTime = System.currentTimeMillis() / 1000;// 当前时间转秒
            params.put("clienttime", currentTime);

            params.put("appid", DisplayUtils.getAppId());
            params.put("ver", 20);

            // The signature is built from the same clientVersionCode and currentTime values put in
            // params above, so the signed values always match the ones sent.
            params.put("key", Md5Utils.getMd5(DisplayUtils.joinParams(DisplayUtils.getAppId(), ConfigManager.getInstance().getConfig(AppConstants.appKey), clientVersionCode, currentTime)));

            String media_id = null;
            // The post type defaults to 6. Topic flags 2 or 3 give 1, 4 gives 4, 5 gives 2, and 6
            // gives 3, and any retweetable item then forces 18. buildEntity sets the local
            // entity's dt on its own and has cases only for flags 2 to 5.
            int dt = 6;
            if (topic != null) {
                int flags = topic.getFlags();
                switch (flags) {
                    case 2:
                    case 3:
                        media_id = topic.content;
                        dt = 1;
                        break;
                    case 4:
                        media_id = topic.sessionId;
                        dt = 4;
                        break;
                    case 5:
                        media_id = topic.sessionId;
                        dt = 2;
                        break;
                    case 6:
                        media_id = topic.sessionId;
                        dt = 3;
                        break;
                }
                if (!TextUtils.isEmpty(media_id)) {
                    params.put("media_id", media_id);
                }
            }
            // Checked after the topic switch, so a forward always wins over any topic type.
            if (retweetable != null) {
                dt = 18;
            }
            params.put("dt", dt);
            params.put("content", content);
            if (circle != null && circle.getId() > 0) {
                params.put("circle_id", circle.getId());
            }
            if (activity != null && activity.getId() > 0) {
                params.put("activity_id", activity.getId());
            }
            if (retweetable != null && !TextUtils.isEmpty(retweetable.getSignUnique())) {
                params.put("forward_s", retweetable.getS());
                params.put("forward_hash", retweetable.getSignUnique());
                params.put("forward_dt", retweetable.getDt());
                params.put("forward_add_time", retweetable.getAddTimeInSec());
                params.put("forward_feed_author", retweetable.getUidOfAuthor());
            }

            // Sent only for a known source id. 0, negative or unmapped ids add no "from" field.
            if (sourceType > 0) {
                String sourceName = sourceNames.get(sourceType);
                if (!TextUtils.isEmpty(sourceName)) {
                    params.put("from", sourceName);
                }
            }

            // A null or empty allow is left out, so the request then carries no "allow" field at
            // all.
            if (this.allow != null && this.allow.length() > 0)
                params.put("allow", this.allow);

            try {
                if (images != null && images.size() > 0) {

                    JSONArray array = new JSONArray();

                    // Only images that got a url are listed. Width and height come from
                    // buildEntity, not from the scaled upload.
                    for (ChatImageItem item : images) {
                        if (item != null && !TextUtils.isEmpty(item.url)) {
                            JSONObject imgObj = new JSONObject();
                            imgObj.put("url", item.url);
                            imgObj.put("width", item.width);
                            imgObj.put("height", item.height);
                            array.put(imgObj);
                        }
                    }

                    params.put("pic", array.toString());
                }
            } catch (JSONException e) {
                notifyFailed(3, "", this);
                ApmReporter.reportEndWithDetails(false, "E1", "2", ApmReporter.errorCodeZero);
                return;
            }

            // 80 marks that the request is built. 90 follows once a reply arrives.
            notifyProgress(80);

            PanelConfigRequest requestUrl = new PanelConfigRequest(params, "POST", "https://musichubservice.example/v3/post");
            requestUrl.setType(2);

            String response = null;

            try {
                // A blocking request. The reply is read from the same request object afterwards.
                NetworkManager.getInstance().request(requestUrl, requestUrl);
                response = requestUrl.getResponse();
            } catch (Exception e) {
                notifyFailed(3, "", this);
                if (e instanceof c.i) {
                    ApmReporter.reportEndWithDetails(false, "E3", "2", ((c.i) e).do__2());
                } else {
                    ApmReporter.reportEndWithDetails(false, "E1", "2", ExceptionCodeUtil.getCode(e));
                }
                return;
            }

            notifyProgress(90);
            try {
                // The reply must have status 1 and a data object to count as success.
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("status") == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        JSONObject detail = data.optJSONObject("detail");
                        // The entity is required because the server's detail is copied into it,
                        // and the success event carries it.
                        if (entity == null || detail == null) {
                            notifyFailed(0, "", this);
                            ApmReporter.reportEndWithDetails(false, "E2", "1", ApmReporter.errorCodeA);
                            return;
                        }
                        // Fills the local entity from the server's detail and records the ids the
                        // server returned, so the same entity object shown during upload now
                        // stands for the stored post.
                        CommentDataHelper.fillFromJson(entity, detail);
                        entity.fileid = data.optString("fid");
                        entity.uniqKey = detail.optString("uniq_key");
                        entity.uniqKeySec = detail.optString("uniq_key_second");
                        if (!TextUtils.isEmpty(entity.dt) && !TextUtils.isEmpty(entity.contentSource)) {
                            ArrayList<Object> list = new ArrayList<Object>();
                            list.add(entity);
                        }

                        notifySuccess();

                        ApmReporter.reportEndWithDetails(true, null, null, 0);
                    } else {
                        notifyFailed(3, "", this);
                        ApmReporter.reportEndWithDetails(false, "E2", "2", ApmReporter.errorCodeB);
                    }
                } else {
                    // The server's own msg text is passed on as the failure message.
                    notifyFailed(4, jsonObject.optString("msg"), this);
                    ApmReporter.reportEndWithDetails(false, "E2", "3", ApmReporter.errorCodeC + jsonObject.optInt("error_code"));
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON gets process code 2.
                notifyFailed(2, "", this);
                ApmReporter.reportEndWithDetails(false, "E1", "4", ApmReporter.errorCodeZero);
            }
        }

        /**
         * Builds the local placeholder shown while the post uploads. Its local id is the task key,
         * and its fields come from the stored user profile and this task's payload.
         */
        public DynamicEntity buildEntity() {
            // Uses the task key as the entity id, so a key change through reregisterTask is not
            // reflected in an entity that was already built.
            DynamicEntity e = new DynamicEntity(key, String.valueOf(UserPrefs.getValidUserId()), UserPrefs.getUserName(), UserPrefs.getUserPic());
            e.setContentStr(content);
            e.timeStr = CommentUtils.getCurrentTimeString();
            e.isLocal = true;
            e.setVipType(UserPrefs.getVipType());

            e.setNickName(UserPrefs.getNickName());

            e.setUserMedal(PreferenceManager2.getInstance().getUserMedal());
            PendantUtils.applySelfPendant(e);

            e.fanBadgeUrl = PreferenceManager2.getInstance().getFanBadgeUrl();
            e.fanBadgeSingerId = PreferenceManager2.getInstance().getFanBadgeSingerId();

            // Marks the entity as a local, still-uploading item so it can be shown before the
            // server replies.
            e.isUploading = true;
            e.contentSource = "ugc";
            e.moduleCode = "circledycmt";
            e.actionText = "发布";

            e.circle = circle;
            e.setAllow(allow);
            e.dynamicActivityEntity = activity;

            // Reads each image's size from its file and writes it to both the item and the preview
            // bean. sendPost later sends those item sizes with the urls.
            if (images != null && images.size() > 0) {
                ArrayList<CommentContentEntity.ImagesBean> imgEntityList = new ArrayList<>();
                CommentContentEntity.ImagesBean bean;
                for (ChatImageItem item : images) {
                    if (item != null) {
                        // Runs after compressImages, so a rotated image reports its rotated
                        // dimensions.
                        int[] size = readImageSize(item.getPath());
                        item.width = size[0];
                        item.height = size[1];
                        bean = new CommentContentEntity.ImagesBean();
                        bean.setUrl(item.getPath());
                        bean.setWidth(size[0]);
                        bean.setHeight(size[1]);
                        imgEntityList.add(bean);
                    }
                }

                if (imgEntityList.size() > 0) {
                    e.setpImagesBeans(imgEntityList);
                }
            }

            // Defaults to "6" and matches sendPost for flags 2 to 5. For flags 2 or 3 it also
            // builds a song object from the topic's hash, title and detail.
            e.dt = "6";
            if (topic != null) {
                int flags = topic.getFlags();
                switch (flags) {
                    case 2:
                    case 3:
                        e.hash = topic.content;
                        e.dt = "1";
                        KGMusic song = new KGMusic();
                        song.setHash(e.hash);
                        song.setName(topic.title);
                        song.setCover(topic.detail);
                        e.music = song;
                        break;
                    case 4:
                        e.mediaId = topic.sessionId;
                        e.dt = "4";
                        break;
                    case 5:
                        e.mediaId = topic.sessionId;
                        e.dt = "2";
                        break;
                }

                // Copied for every non-null topic, whatever its flags.
                e.special_child_name = topic.title;
                e.cover = topic.detail;
                e.mixid = topic.name;
            }

            return e;
        }

        /**
         * Lets a caller attach an existing entity, so notifyStart resets that entity instead of
         * building a new one.
         */
        public void setEntity(DynamicEntity entity) {
            this.entity = entity;
        }

        /**
         * Forward tasks only toast, and only when they have a retweetable. Others post a status-0
         * event unless cancelled. processCode tells which stage failed, and message is the text to
         * show.
         */
        private void notifyFailed(int processCode, String message, PublishTask task) {
            if (DebugLog.isDebug) DebugLog.log("log.test.progress.failed", "processCodeFailed");

            if (isForward) {
                if (retweetable != null) {
                    ToastUtils.show(KGApplication.getContext(), "发布失败");
                }

                return;
            }

            if (cancelled) return;

            CircleUploadEvent event = new CircleUploadEvent();
            // The failed entity keeps a reference to its task, and loadFailedEntities reads that
            // reference back as a PublishTask.
            if (entity != null) {
                entity.isUploadingFailed = true;
                entity.tag = task;
            }
            event.setEntity(entity);
            event.setMessage(message);
            event.setStatus(0);
            event.setProgress(0);
            event.setErrorCode(processCode);
            EventBus.getDefault().post(event);
            if (DebugLog.isDebug)
                DebugLog.log("log.test.progress.failed", event.getEntity().hashCode() + " --- " + event.getErrorCode() + " --- " + event.getProgress());
        }

        /**
         * Posts a status-2 event with the given percentage. Forward and cancelled tasks post
         * nothing.
         */
        private void notifyProgress(int progress) {
            if (isForward) return;

            if (cancelled) return;

            CircleUploadEvent event = new CircleUploadEvent();
            event.setEntity(entity);
            event.setStatus(2);
            event.setProgress(progress);
            EventBus.getDefault().post(event);

        }

        /**
         * Forward tasks toast on success, and only when they have a retweetable. Others post a
         * status-1 event at 100 unless cancelled.
         */
        private void notifySuccess() {
            if (isForward) {
                if (retweetable != null) {
                    ToastUtils.show(KGApplication.getContext(), "发布成功");
                }

                return;
            }

            if (cancelled) return;

            CircleUploadEvent event = new CircleUploadEvent();
            event.setEntity(entity);
            event.setStatus(1);
            event.setProgress(100);
            // Reads the manager's shared field when success happens, not when the task was
            // started.
            event.setSourceTag(sourceTag);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Does nothing for an empty or null list. Otherwise it persists on the io scheduler.
     */
    public void saveFailedEntities(final ArrayList<DynamicEntity> entityList) {
        if (CollectionUtils.isEmpty(entityList)) {
            return;
        }

        // A shallow copy, so later adds or removes on the caller's list do not change what gets
        // saved.
        final ArrayList<DynamicEntity> cp = new ArrayList<>(entityList);

        Observable.just((Object) null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                persistFailed(cp);
            }
        });
    }

    /**
     * Keeps only entities flagged as failed and replaces the current user's cached list and stored
     * JSON with them. If none qualify, it clears the cached list and deletes the stored entry.
     */
    private void persistFailed(ArrayList<DynamicEntity> entityList) {
        // Uses the same class lock as loadFailedEntities, so a load never sees a save halfway
        // done.
        synchronized (DynamicUploadManager.class) {
            ArrayList<DynamicEntity> list = new ArrayList<>();
            ArrayList<FailedDynamicModel> strList = new ArrayList<>();

            if (entityList != null && entityList.size() > 0) {
                FailedDynamicModel model;

                for (DynamicEntity entity : entityList) {
                    // Entities that are null or no longer failed are dropped, so saving a list
                    // with no failures clears the stored entry.
                    if (entity != null && entity.isUploadingFailed) {
                        list.add(entity);
                        model = new FailedDynamicModel();
                        model.setEntity(entity);
                        strList.add(model);
                    }
                }
            }

            // The in-memory list is replaced before the store write, so it stays current even if
            // the write throws.
            if (list.size() > 0) {
                failedEntities.put(String.valueOf(UserPrefs.getValidUserId()), list);

                try {
                    // Store name comes from a hash of the class name, and the entry key is the
                    // user id, so each user has a separate entry.
                    KeyValueStore store = KeyValueStore.get(KGApplication.getContext(), Md5Utils.getMd5(getClass().getName()));
                    store.put(String.valueOf(UserPrefs.getValidUserId()), new Gson().toJson(strList));

                } catch (Exception e) {
                    if (DebugLog.isDebug)
                        DebugLog.log("log.test.exception", e.getMessage());
                }
            } else {
                // Clears the cached list in place, so a list already returned by
                // loadFailedEntities is emptied too.
                if (failedEntities.containsKey(String.valueOf(UserPrefs.getValidUserId()))) {
                    ArrayList<DynamicEntity> cur = failedEntities.get(String.valueOf(UserPrefs.getValidUserId()));
                    if (cur != null) {
                        cur.clear();
                    }
                }

                try {
                    KeyValueStore store = KeyValueStore.get(KGApplication.getContext(), Md5Utils.getMd5(getClass().getName()));
                    store.remove(String.valueOf(UserPrefs.getValidUserId()));

                } catch (Exception e) {
                    if (DebugLog.isDebug)
                        DebugLog.log("log.test.exception", e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the current user's failed posts. The stored JSON is read only on the first call per
     * user. After that the cached list is returned, which persistFailed keeps up to date.
     */
    public ArrayList<DynamicEntity> loadFailedEntities() {
        synchronized (DynamicUploadManager.class) {
            // The check is by key presence, so a cached empty list also counts as loaded and stops
            // the store from being read again.
            if (!failedEntities.containsKey(String.valueOf(UserPrefs.getValidUserId()))) {
                ArrayList<DynamicEntity> list = new ArrayList<>();

                try {
                    KeyValueStore store = KeyValueStore.get(KGApplication.getContext(), Md5Utils.getMd5(getClass().getName()));
                    String element = store.getString(String.valueOf(UserPrefs.getValidUserId()));

                    // The concrete FailedEntityList type lets Gson build FailedDynamicModel
                    // elements instead of untyped maps. If nothing parses into entries, the list
                    // stays empty.
                    FailedEntityList failedEntityList = new Gson().fromJson(element, FailedEntityList.class);

                    if (failedEntityList != null && failedEntityList.size() > 0) {
                        for (FailedDynamicModel model : failedEntityList) {
                            if (model != null) {
                                DynamicEntity entity = model.toEntity();
                                if (entity != null) {
                                    // Gives each restored entity a fresh key, the same as its
                                    // task's key, so the two stay linked when the task is
                                    // re-registered.
                                    String key = generateId();
                                    entity.localId = key;
                                    ((PublishTask) entity.tag).key = key;
                                    list.add(entity);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    if (DebugLog.isDebug)
                        DebugLog.log("log.test.exception", e.getMessage());
                }

                // Cached even when empty or cut short by an exception, so a failed read is not
                // retried in the same process.
                failedEntities.put(String.valueOf(UserPrefs.getValidUserId()), list);
                return list;
            } else {
                return failedEntities.get(String.valueOf(UserPrefs.getValidUserId()));
            }
        }
    }

    /**
     * An empty subclass so the element type is part of the class that is passed to Gson.
     */
    private static class FailedEntityList extends ArrayList<FailedDynamicModel> {

    }

}
