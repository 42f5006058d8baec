/*
 * Publishes a picture-and-text album post by uploading each image, saving the article through
 * AlbumContentApi, then storing the outcome as a draft while reporting progress and status over
 * EventBus. publishAlbumContent sets status 1 and runs a chain on the io scheduler that fetches an
 * upload config, uploads the images one by one and calls the save API. Both the success path and
 * the error path hand a result to handlePublishResult. That method saves a draft, deletes it again
 * when the result's verify status is 1, and sets the final status. One shared instance holds the
 * status, the current draft entity and the content id.
 */
package com.zaltatro.android.albumsquare.square.util;

import android.text.TextUtils;

import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.event.AlbumPicTextHolder;
import com.zaltatro.android.albumsquare.square.event.AlbumCountHolder;
import com.zaltatro.android.albumsquare.square.content.inter.IDraftContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentDraft;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentPicTextEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.albumsquare.square.entity.AlbumPublishResult;
import com.zaltatro.common.msgcenter.protocol.ImageUploader;
import com.zaltatro.common.msgcenter.entity.UploadResult2;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.utils.upload.ServiceConfigManager;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.content.inter.AlbumDraftListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 专辑发布管理类
 */
public class AlbumPublishManager {

    /**
     * Created lazily by getInstance, so the status and draft fields below are shared by every
     * caller of that method.
     */
    private static AlbumPublishManager instance;
    /**
     * Entity of the post being published, which publishAlbumContent sets before uploading starts.
     */
    private IDraftContentEntity draftEntity;
    //1：发布中；2：发布成功；3：发布失败；4:审核失败；
    private int status = 0;//发布专辑状态
    private String contentId;//专辑主题内容id

    /**
     * Holds the publish chain's subscription, and the success path unsubscribes everything it
     * holds once a result is handled.
     */
    protected SubscriptionManager2 subscriptionManager;

    public AlbumPublishManager() {
        subscriptionManager = SubscriptionManager2.getInstance();
    }

    /**
     * Creates the instance on the first call and returns the same one on later calls.
     */
    public static AlbumPublishManager getInstance() {
        if (instance == null) {
            instance = new AlbumPublishManager();
        }
        return instance;
    }

    /**
     * Each status change, including setting the same value again, is broadcast as an
     * AlbumCountHolder whose count is the status code.
     */
    public void setStatus(int status) {
        this.status = status;
        EventBus.getDefault().post(new AlbumCountHolder().setCount(status));//通知发布状态
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public IDraftContentEntity getDraftEntity() {
        return draftEntity;
    }

    public void setDraftEntity(IDraftContentEntity draftEntity) {
        this.draftEntity = draftEntity;
    }

    /**
     * 发布图文专辑
     */
    public void publishAlbumContent(final List<AlbumImageEntry> imageEntries, final AlbumContentPicTextEntity entity) {
        // Status goes to 1 before any work, so listeners see that publishing started even if the
        // config lookup then fails.
        setStatus(1);
        entity.setImageEntries(imageEntries);
        setDraftEntity(entity);

        final List<String> cropPaths = new ArrayList<>(imageEntries.size());
        //裁剪路径为空时使用原图路径
        for (AlbumImageEntry imageEntry : imageEntries) {
            // Images with no crop path are uploaded from their original path, and the entry itself
            // is updated so later steps and the draft cover read the same path.
            if (imageEntry.getCropPath() == null || TextUtils.isEmpty(imageEntry.getCropPath())) {
                imageEntry.setCropPath(imageEntry.getPath());
            }
            cropPaths.add(imageEntry.getCropPath());
        }

        // Config lookup, uploads and the save call run on the io scheduler rather than the
        // caller's thread, and the subscription is added to subscriptionManager.
        subscriptionManager.add(Observable.<List<AlbumImageEntry>>just(imageEntries)
                .observeOn(Schedulers.io())
                .map(new Func1<List<AlbumImageEntry>, ServiceConfigManager.ServiceConfig>() {
                    @Override
                    public ServiceConfigManager.ServiceConfig call(List<AlbumImageEntry> imgs) {
                        ServiceConfigManager.ServiceConfig config = ServiceConfigManager.getConfig("");
                        // A missing or disabled config marks the publish as failed but still
                        // passes the config on to the upload step.
                        if (config != null && config.isEnabled()) {
                            EventBus.getDefault().post(new AlbumPicTextHolder().setIndex(5));//通知出入发布队列进度
                        } else {
                            setStatus(3);
                        }
                        return config;
                    }

                })
                .flatMap(new Func1<ServiceConfigManager.ServiceConfig, Observable<AlbumPublishResult>>() {
                    @Override
                    public Observable<AlbumPublishResult> call(ServiceConfigManager.ServiceConfig config) {
                        ImageUploader api = new ImageUploader(60 * 1000, 30 * 1000);

                        List<String> filenames = new ArrayList<>();
                        // Uploads run one after another, and the first failure sets status 3 and
                        // emits null, which the success handler turns into a blank result.
                        for (int i = 0, size = imageEntries.size(); i < size; i++) {
                            AlbumImageEntry data = imageEntries.get(i);
                            UploadResult2 result = api.uploadFileDetailed(new File(data.getCropPath()), "", config.getToken(), "", "jpg");
                            if (result.getStatus() == 1) {
                                // Upload progress fills the range 5 to 90, as 5 + (i+1)/n*85
                                // truncated, so with 4 images the second upload gives 5 + 42.5 =
                                // 47 and the last gives 90.
                                float progressF = (float) (i + 1) / imageEntries.size() * 85f;
                                EventBus.getDefault().post(new AlbumPicTextHolder().setIndex((int) (progressF + 5f)));//通知出入发布队列进度
                            } else {
                                setStatus(3);
                                return Observable.<AlbumPublishResult>just(null);
                            }
                            String filename = result.getData().getFilename();
                            data.filename = filename;
                            // The image url is the config domain followed by the returned
                            // filename, while only the bare filename goes into the image list.
                            data.url = config.getDomain() + filename;
                            filenames.add(filename);

                            // Only the first image sets the cover download url, and it sets it to
                            // the domain alone because the cover filename is set after the loop.
                            if (i == 0) {
                                entity.setCoverDownloadUrl(config.getDomain());
                            }
                            DebugLog.log("devlog", " file name: " + filename);
                        }

                        // The first uploaded filename becomes the cover, and the save call's
                        // observable becomes the chain's result.
                        entity.setCoverFileName(filenames.get(0));
                        entity.setImgList(filenames);
                        return AlbumContentApi.savePicTextArticle(entity);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1<AlbumPublishResult>() {
                    @Override
                    public void call(AlbumPublishResult result) {
                        onPublishSuccess(result);
                    }

                    private void onPublishSuccess(AlbumPublishResult result) {
                        // A null result, which comes from a failed upload, is replaced by a blank
                        // result after status 3 is set, so handlePublishResult always receives an
                        // object.
                        if (result == null) {
                            setStatus(3);
                            result = new AlbumPublishResult();
                        }
                        handlePublishResult(entity, result);
                        EventBus.getDefault().post(new AlbumPicTextHolder().setIndex(95));//通知出入发布队列进度
                        if (subscriptionManager!=null){
                            subscriptionManager.unsubscribe();
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPublishError(throwable);
                    }

                    // Any exception in the chain ends here, and a blank result still goes through
                    // handlePublishResult so a draft is saved with its status.
                    private void onPublishError(Throwable e) {
                        setStatus(3);
                        AlbumPublishResult result = new AlbumPublishResult();
                        handlePublishResult(entity, result);
                        EventBus.getDefault().post(new AlbumPicTextHolder().setIndex(95));//通知出入发布队列进度
                    }
                }));


    }

    /**
     * Builds a draft from the entity and the server result, saves it, and changes the final status
     * only when the save returns true.
     */
    private void handlePublishResult(AlbumContentPicTextEntity entity, AlbumPublishResult result) {
        String articleId = "";
        // Without result data the article id stays empty, as it does for the blank results built
        // on failure.
        if (result.getData() != null) {
            articleId = result.getArticleId();
        }
        entity.setArticleId(articleId);
        AlbumContentDraft draft = new AlbumContentDraft();
        draft.setContentEntity(entity);
        draft.setUserId(UserPrefs.getValidUserId());

        int verifyStatus = 0;
        draft.setPublishStatus(result.getStatus());
        // A result with status 0 and error code 3003 is stored with publish status 4, which
        // matches the review-failed status code.
        if (result.getStatus() == 0 && result.getErrcode() == 3003) {
            draft.setPublishStatus(4);
        }

        draft.setErrorCode(result.getErrcode());
        draft.setUpdateStatus(true);
        List<AlbumImageEntry> imgList = entity.getImageEntries();
        if (imgList != null && entity.getImageEntries().size() > 0) {
            // The cover path comes from the first entry held by AlbumDraftManager rather than from
            // the entity, and it falls back to the entity's first original path when that crop
            // path is empty.
            AlbumImageEntry cover = AlbumDraftManager.getInstance().getImageEntries().get(0);
            String coverImagePath = cover.getCropPath();
            if (coverImagePath == null || TextUtils.isEmpty(coverImagePath)) {
                coverImagePath = entity.getImageEntries().get(0).getPath();
            }

            draft.setCoverPath(coverImagePath);
        }

        if (AlbumDraftHelper.getInstance().saveDraft(draft)) {
            if (result.getStatus() == 1) {
                if (result.getData() != null) {
                    verifyStatus = result.getVerifyStatus();
                }

                // With verify status 1 the saved draft is deleted again in the background, and the
                // exists check before that only writes a log line.
                if (verifyStatus == 1) {
                    long userId = UserPrefs.getValidUserId();
                    String saveDir = StoragePaths.albumSquareUploadDir.concat(userId + "/").concat(entity.getAlbumContentId());
                    if (FileUtils2.exists(saveDir, 4)) {
                        DebugLog.logInfo("onDeleteDraft img id " + entity.getAlbumContentId());
                    }
                    AlbumDraftHelper.getInstance().deleteDraftAsync(draft, new AlbumDraftListener() {

                        @Override
                        public void onSaved(boolean isSaved, AlbumContentDraft draft) {

                        }

                        @Override
                        public void onDeleted(boolean isDeleted, AlbumContentDraft draft) {
                            if (isDeleted) {
                                DebugLog.logInfo("onDeleteDraft id " + draft.getContentEntity().getAlbumContentId());
                            }
                        }

                        @Override
                        public void onLoaded(List<AlbumContentDraft> draftList) {
                        }
                    });

                }
                setStatus(2);
                // The final event carries the entity, progress 100 and the draft path, which is
                // read before the next line clears AlbumDraftManager's instance.
                EventBus.getDefault().post(new AlbumPicTextHolder().setPicTextEntity(entity).setIndex(100).setText(AlbumDraftManager.getInstance().getDraftPath()));
                AlbumDraftManager.getInstance().clearInstance();

            } else if (result.getErrcode() == 3003) {//通知中心显示审核失败
                // Error code 3003 on a non-success result sets status 4, review failed, and every
                // other outcome gets status 3.
                setStatus(4);
            } else {
                setStatus(3);
            }
        }
    }

}
