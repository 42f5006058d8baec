/*
 * Drives the create-or-edit program screen: it loads program categories and submits a
 * ProgramMetaBean either as a new program or as an edit, reporting every outcome to an
 * AIRadioEditContract.Callback. Each request subscribes on the io scheduler and observes on the
 * Android main thread, so the network work stays off the UI thread while the callbacks can touch
 * views. Every Subscription is handed to addSubscription from BasePresenter. submitRadio runs two
 * cover steps before the program request. Whenever one of them has to start an upload, submitRadio
 * returns there, and the upload result goes to the view's cover callback instead of a program
 * request being sent.
 */
package com.zaltatro.android.audiobook.aireadradio.presenter;

import android.text.TextUtils;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.AIRadioEditModel;
import com.zaltatro.android.aiRead.entity.AIRadioMakeModel;
import com.zaltatro.android.aiRead.entity.UploadResult;
import com.zaltatro.android.aiRead.upload.UploadAuthorizationModel;
import com.zaltatro.android.aiRead.upload.UploadImgResultModel;
import com.zaltatro.android.aiRead.upload.UploadService;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.aireadradio.contract.AIRadioEditContract;
import com.zaltatro.android.audiobook.entity.AIRadioTypeEntity;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.entity.ProgramMetaBean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AIRadioMakePresenter extends BasePresenter {

    private AIRadioEditContract.Callback view;
    /**
     * Byte cap of 1024 * 1024 = 1048576, passed to UploadService.uploadFile when description is
     * uploaded.
     */
    private int maxImageBytes = 1024 * 1024;
    /**
     * True until the first category request ends either way; isTypesPending exposes it.
     */
    private boolean typesPending = true;
    /**
     * Set true after a successful category load and false after a failed or erroring one. It also
     * starts out true, so on its own it does not show that a load has happened.
     */
    private boolean typesLoaded = true;
    /**
     * Category loading state: loadRadioTypes sets 1 when it starts, 3 on success and 2 on a failed
     * response or an error.
     */
    private ProgramLoadState loadState = new ProgramLoadState();

    public AIRadioMakePresenter(AIRadioEditContract.Callback view) {
        this.view = view;
    }

    public ProgramLoadState getLoadState() {
        return loadState;
    }

    /**
     * 获取AI朗读电台节目分类
     */
    public void loadRadioTypes() {
        loadState.setState(1);
        Subscription sub = AiReadApi.getRadioCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AIRadioTypeEntity>() {
                    @Override
                    public void call(AIRadioTypeEntity resultEntity) {
                        // A null entity and one whose isSucceed is false are both treated as
                        // failure. On success the view is called before typesPending is cleared,
                        // so isTypesPending still returns true inside onTypesLoaded. On failure
                        // the flags are cleared first, so it returns false there.
                        if (resultEntity != null && resultEntity.isSucceed()) {
                            view.onTypesLoaded(resultEntity);
                            typesPending = false;
                            typesLoaded = true;
                            loadState.setState(3);
                        } else {
                            typesPending = false;
                            typesLoaded = false;
                            loadState.setState(2);
                            view.onTypesLoaded((AIRadioTypeEntity) null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors follow the same path as a failed response, so the view only ever
                        // sees a loaded entity or null.
                        typesPending = false;
                        typesLoaded = false;
                        loadState.setState(2);
                        view.onTypesLoaded((AIRadioTypeEntity) null);
                    }
                });
        addSubscription(sub);
    }

    /**
     * 新建电台节目
     *
     * @param metaBean entity
     */
    public void createRadio(final ProgramMetaBean metaBean) {
        // Any emitted model, successful or not, is passed to onMakeLoaded unchanged; only an error
        // becomes null, so the view must check the model's own result.
        final rx.Observable<AIRadioMakeModel> addRadio = AiReadApi.addRadio(metaBean);
        Subscription subscription = addRadio.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AIRadioMakeModel>() {
                    @Override
                    public void call(AIRadioMakeModel aiRadioMakeModel) {
                        view.onMakeLoaded(aiRadioMakeModel);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onMakeLoaded(null);
                    }
                });
        addSubscription(subscription);
    }


    /**
     * 编辑电台节目
     *
     * @param metaBean entity
     */
    public void updateRadio(final ProgramMetaBean metaBean) {
        // Mirrors createRadio for edits: emitted models go to onEditLoaded as they are, and errors
        // become null.
        final rx.Observable<AIRadioEditModel> editRadio = AiReadApi.editRadio(metaBean);
        Subscription s = editRadio.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AIRadioEditModel>() {
                    @Override
                    public void call(AIRadioEditModel aiReadRadioEntity) {
                        view.onEditLoaded(aiReadRadioEntity);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onEditLoaded(null);
                    }
                });
        addSubscription(s);
    }

    /**
     * 提交电台节目（创建或编辑）
     */
    public void submitRadio(ProgramMetaBean metaBean, boolean isCreate) {
        // Order matters: the description upload is tried first, then the raw thumbnail bytes, and
        // the program is sent only when neither step needs to start an upload. Example: with
        // description empty, thumbnailData holding 10 bytes and author empty, ensureCoverUrl
        // returns true, uploadCoverBytes starts an upload and returns false, and this call sends
        // no program request.
        if (!ensureCoverUrl(metaBean)) return;
        if (!uploadCoverBytes(metaBean)) return;
        // isCreate chooses between adding a new program and editing an existing one, using the
        // same bean.
        if (isCreate) {
            createRadio(metaBean);
        } else {
            updateRadio(metaBean);
        }
    }

    /**
     * 获取电台分类预加载数据状态
     *
     * @return false 加载完成
     */
    public boolean isTypesPending() {
        // Returns true until loadRadioTypes has received a response or an error.
        return typesPending;
    }

    //===============================封面====================================

    private boolean ensureCoverUrl(final ProgramMetaBean metaBean) {
        // description is what uploadFile receives; when it is empty, this step is skipped.
        if (TextUtils.isEmpty(metaBean.description)) {
            return true;
        }
        // Thumbnail bytes take precedence: when they are present, the file upload is skipped and
        // uploadCoverBytes handles the cover instead.
        if (metaBean.thumbnailData != null && metaBean.thumbnailData.length > 0) {
            return true;
        }
        // Starts the upload capped at maxImageBytes and returns false so submitRadio stops. The
        // result, or null on error, reaches onCoverLoaded.
        final rx.Observable<UploadResult> urlObservable = UploadService.uploadFile(metaBean.description, maxImageBytes);
        Subscription subscription = urlObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UploadResult>() {
                    @Override
                    public void call(UploadResult uploadResult) {
                        view.onCoverLoaded(uploadResult);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onCoverLoaded((UploadResult) null);
                    }
                });
        addSubscription(subscription);
        return false;
    }

    private boolean uploadCoverBytes(ProgramMetaBean metaBean) {
        // Without thumbnail bytes there is nothing to upload, and a non-empty author also lets
        // this step pass without uploading.
        if (metaBean.thumbnailData == null || metaBean.thumbnailData.length == 0) {
            return true;
        }
        if (!TextUtils.isEmpty(metaBean.author)) {
            return true;
        }
        final byte[] bytes = metaBean.thumbnailData;
        // Two chained requests: an upload authorization is fetched first, then flatMap uploads the
        // bytes with that authorization string. An error in either stage ends at
        // onImageUploaded(null).
        final Observable<UploadAuthorizationModel> observable = UploadService.requestAuthorization();
        Subscription sub = observable.subscribeOn(Schedulers.io())
                .filter(new Func1<UploadAuthorizationModel, Boolean>() {
                    @Override
                    public Boolean call(UploadAuthorizationModel s) {
                        // Fails on a null model or an empty authorization, so the error handler
                        // is reached instead of the next step passing it to uploadImage.
                        if (s == null || TextUtils.isEmpty(s.getAuthorization())) {
                            throw new IllegalStateException("empty upload authorization");
                        }
                        return true;
                    }
                })
                .flatMap(new Func1<UploadAuthorizationModel, rx.Observable<UploadImgResultModel>>() {
                    @Override
                    public rx.Observable<UploadImgResultModel> call(UploadAuthorizationModel s) {
                        // Only reached with a non-null model holding a non-empty authorization,
                        // because the filter above throws otherwise.
                        return UploadService.uploadImage(bytes, s.getAuthorization());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UploadImgResultModel>() {
                    @Override
                    public void call(UploadImgResultModel uploadImgResultModel) {
                        view.onImageUploaded(uploadImgResultModel);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onImageUploaded(null);
                    }
                });
        addSubscription(sub);
        // Returning false halts submitRadio; the upload outcome is delivered asynchronously
        // through onImageUploaded.
        return false;
    }

}
