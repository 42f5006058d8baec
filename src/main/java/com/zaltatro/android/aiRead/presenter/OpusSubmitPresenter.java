/*
 * Submits a user's opus and pages through the user's radio list. submitOpus checks four
 * prerequisites in order: the cover path, the cover URL, the media bytes and the audio URL. The
 * first one missing starts its own upload, reports the outcome to the view and ends the call
 * without submitting. Nothing here resumes the submission afterwards; addOpus is sent only on a
 * later call that finds all four set. refresh and refreshOpusList reset paging and load page 1,
 * and loadMore fetches the page at pageIndex. All three share pageIndex, loadedCount and
 * totalCount, which hasMore compares.
 */
package com.zaltatro.android.aiRead.presenter;

import android.text.TextUtils;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.AITransParams;
import com.zaltatro.android.aiRead.entity.ModifyOpusCommModel;
import com.zaltatro.android.aiRead.entity.OpusParams;
import com.zaltatro.android.aiRead.entity.UploadResult;
import com.zaltatro.android.aiRead.mvp.OpusSubmitContract.OpusSubmitView;
import com.zaltatro.android.aiRead.upload.OpusUploader;
import com.zaltatro.android.aiRead.upload.UploadCallback;
import com.zaltatro.android.aiRead.upload.UploadAuthorizationModel;
import com.zaltatro.android.aiRead.upload.UploadImgResultModel;
import com.zaltatro.android.aiRead.upload.UploadService;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.common.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OpusSubmitPresenter extends BasePresenter {
    private OpusSubmitView view;
    /**
     * Size limit of 1 * 1024 * 1024 = 1048576 bytes, passed to UploadService.uploadFile by
     * ensureImages.
     */
    private int maxUploadSize = 1 * 1024 * 1024;
    private int pageSize = 20;
    private int pageIndex = 1;
    /**
     * Initial total until a list response replaces it; with loadedCount at 0, hasMore is true
     * before any load.
     */
    private int totalCount = 10;
    private int loadedCount = 0;
    /**
     * Set true by a successful refresh response and false by a failed refresh, in both refresh
     * methods.
     */
    private boolean hasLoadedPage = false;
    /**
     * Set to 1 when either refresh starts, to 2 on refresh failure and to 3 on success; loadMore
     * never changes it.
     */
    private ProgramLoadState pagingState = new ProgramLoadState();

    /**
     * Used by ensureParams to upload the transfer params when the cover path is empty.
     */
    OpusUploader uploader = new OpusUploader();

    public OpusSubmitPresenter(OpusSubmitView view) {
        this.view = view;
    }

    public void submitOpus(OpusParams params) {
        // each missing step starts its own work and ends this call
        if (!ensureParams(params)) return;

        if (!ensureCover(params)) return;

        if (!ensureImages(params)) return;

        if (!ensureAudio(params)) return;

        // Reached only when coverPath, coverUrl, mediaBytes and audioUrl are all set. Both
        // outcomes go to showSubmitResult, with null standing for failure.
        Subscription subscription = AiReadApi.addOpus(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ModifyOpusCommModel result = (ModifyOpusCommModel) o;
                        onSubmitted(result);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public void onSubmitted(ModifyOpusCommModel result) {
                        view.showSubmitResult(result);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable t = (Throwable) o;
                        onSubmitFailed(t);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public void onSubmitFailed(Throwable e) {
                        view.showSubmitResult(null);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Requests the current pageIndex without resetting anything and does not touch pagingState or
     * the loading indicator. After a successful refresh, pageIndex is 2, so the first call here
     * asks for page 2.
     */
    public void loadMore(int sortOpt, long userId) {
        Subscription subscription = AiReadApi.getUserRadioList(sortOpt, userId, pageIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        AIReadRadioUserListBean listBean = (AIReadRadioUserListBean) o;
                        onLoaded(listBean);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public void onLoaded(AIReadRadioUserListBean bean) {
                        // An invalid bean only shows the error footer and leaves the counters and
                        // pageIndex alone, so the next call asks for the same page again.
                        if (bean == null || !bean.isValid()) {
                            view.showFooter(0, KGApplication.getContext().getResources()
                                    .getString(R.string.kg_audiobook_item_footer_err_tips));
                        } else {
                            // The page's item count is added and the total is replaced; for
                            // example, 20 + 20 = 40 of 55 makes hasMore true for the footer.
                            loadedCount += bean.getData().getData_list().size();
                            totalCount = bean.getData().getTotal_count();
                            view.appendList(bean);
                            view.updateFooter(false, hasMore());
                            pageIndex++;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable t = (Throwable) o;
                        onFailed(t);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public void onFailed(Throwable e) {
                        view.showFooter(0, KGApplication.getContext().getResources()
                                .getString(R.string.kg_audiobook_item_footer_err_tips));
                        view.showError(KGApplication.getContext().getResources()
                                .getString(R.string.kg_audiobook_item_footer_err_tips));
                    }
                });
        addSubscription((subscription));
    }

    /**
     * Resets pageIndex and loadedCount before the request so that page 1 is fetched; totalCount
     * keeps its old value until a response arrives. Success replaces the list through updateList,
     * and failure shows no error text.
     */
    public void refresh(int sortOpt, long userId) {
        pageIndex = 1;
        loadedCount = 0;
        view.showLoading();
        pagingState.setState(1);
        Subscription subscription = AiReadApi.getUserRadioList(sortOpt, userId, pageIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        AIReadRadioUserListBean bean = (AIReadRadioUserListBean) o;
                        onRefreshed(bean);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public void onRefreshed(AIReadRadioUserListBean bean) {
                        view.hideLoading();
                        // On failure only the loading indicator, hasLoadedPage and pagingState
                        // change, and pageIndex stays at 1.
                        if (bean == null || !bean.isSuccess()) {
                            pagingState.setState(2);
                            hasLoadedPage = false;
                        } else {
                            hasLoadedPage = true;
                            pagingState.setState(3);

                            // Only a valid bean adds to loadedCount, while totalCount, the list
                            // and pageIndex are updated for any successful bean.
                            if (bean.isValid()) {
                                loadedCount += bean.getData().getData_list().size();
                            }
                            totalCount = bean.getData().getTotal_count();
                            view.updateList(bean);
                            view.updateFooter(false, hasMore());
                            pageIndex++;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable e = (Throwable) o;
                        onRefreshFailed(e);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public void onRefreshFailed(Throwable e) {
                        view.hideLoading();
                        hasLoadedPage = false;
                        pagingState.setState(2);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Same reset and request as refresh, except that success fills the list through showList and
     * both failure paths also call showError.
     */
    public void refreshOpusList(int sortOpt, long userId) {
        pageIndex = 1;
        loadedCount = 0;
        view.showLoading();
        pagingState.setState(1);
        Subscription subscription = AiReadApi.getUserRadioList(sortOpt, userId, pageIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        AIReadRadioUserListBean bean = (AIReadRadioUserListBean) o;
                        onRefreshed(bean);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public void onRefreshed(AIReadRadioUserListBean bean) {
                        view.hideLoading();
                        // A null bean is handled as a failure here as well, before any of its data
                        // is read.
                        if (bean == null || !bean.isSuccess()) {
                            view.showError(KGApplication.getContext().getResources()
                                    .getString(R.string.kg_audiobook_item_footer_err_tips));
                            hasLoadedPage = false;
                            pagingState.setState(2);
                        } else {
                            hasLoadedPage = true;
                            pagingState.setState(3);

                            if (bean.isValid()) {
                                loadedCount += bean.getData().getData_list().size();
                            }
                            totalCount = bean.getData().getTotal_count();
                            view.showList(bean);
                            view.updateFooter(false, hasMore());
                            pageIndex++;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable e = (Throwable) o;
                        onRefreshFailed(e);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public void onRefreshFailed(Throwable e) {
                        view.hideLoading();
                        hasLoadedPage = false;
                        pagingState.setState(2);
                        view.showError(KGApplication.getContext().getResources()
                                .getString(R.string.kg_audiobook_item_footer_err_tips));
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Builds the transfer params first, so a null params throws here before any check. When
     * coverPath is empty, it hands the params to the uploader, sends the uploader's success
     * message to the view, and returns false so submitOpus stops.
     */
    private boolean ensureParams(OpusParams params) {
        AITransParams transParams = params.toTransParams();
        if (TextUtils.isEmpty(params.coverPath)) {
            uploader.upload(transParams, new UploadCallback() {
                @Override
                public void onSuccess(String message) {
                    view.showMessage(message);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Runs only after ensureParams has passed, so coverPath is set. When coverUrl is empty, it
     * requests image upload authorization and uploads the file at coverPath with that
     * authorization. The result goes to showCover on the main thread, and the method returns
     * false.
     */
    private boolean ensureCover(OpusParams params) {
        if (TextUtils.isEmpty(params.coverUrl)) {
            // Copied into a final local so that the anonymous Func1 below can capture it.
            final String coverPath = params.coverPath;
            Subscription subscription = UploadService.requestImageAuth()
                    .subscribeOn(Schedulers.io())
                    .filter(new Func1() {
                        @Override
                        public Object call(Object o) {
                            UploadAuthorizationModel model = (UploadAuthorizationModel) o;
                            return isAuthorized(model);
                        }

                        @SuppressWarnings("WeakerAccess")
                        public Boolean isAuthorized(UploadAuthorizationModel model) {
                            // A response without an authorization string is dropped, which leaves
                            // the stream empty; defaultIfEmpty then emits null, so showCover
                            // receives null both here and on error.
                            return model != null && !TextUtils.isEmpty(model.getAuthorization());
                        }
                    })
                    .flatMap(new Func1() {
                        @Override
                        public Object call(Object o) {
                            UploadAuthorizationModel model = (UploadAuthorizationModel) o;
                            return uploadCover(model);
                        }

                        @SuppressWarnings("WeakerAccess")
                        public Observable<UploadImgResultModel> uploadCover(UploadAuthorizationModel model) {
                            // The upload runs on the io scheduler set above, because observeOn
                            // switches to the main thread only after this step.
                            return UploadService.uploadPathWithAuth(coverPath, model.getAuthorization());
                        }
                    })
                    .defaultIfEmpty(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            UploadImgResultModel model = (UploadImgResultModel) o;
                            onCoverUploaded(model);
                        }

                        @SuppressWarnings("WeakerAccess")
                        public void onCoverUploaded(UploadImgResultModel result) {
                            view.showCover(result);
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object ex) {
                            Throwable e = (Throwable) ex;
                            onCoverError(e);
                        }

                        @SuppressWarnings("WeakerAccess")
                        public void onCoverError(Throwable e) {
                            // The error is printed and then reported as a null cover.
                            e.printStackTrace();
                            view.showCover(null);
                        }
                    });
            addSubscription(subscription);
            // Returns at once, while the upload continues asynchronously.
            return false;
        }
        return true;
    }

    /**
     * Runs when mediaBytes is null or empty. It uploads the file at mediaPath with the size limit
     * and passes the UploadResult to showImages, or null on error, then returns false.
     */
    private boolean ensureImages(OpusParams params) {
        if (params.mediaBytes == null || params.mediaBytes.length <= 0) {
            Subscription subscription = UploadService.uploadFile(params.mediaPath, maxUploadSize)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            UploadResult result = (UploadResult) o;
                            onImagesUploaded(result);
                        }

                        @SuppressWarnings("WeakerAccess")
                        public void onImagesUploaded(UploadResult result) {
                            view.showImages(result);
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            Throwable e = (Throwable) o;
                            onImagesError(e);
                        }

                        @SuppressWarnings("WeakerAccess")
                        public void onImagesError(Throwable e) {
                            view.showImages(null);
                        }
                    });
            addSubscription(subscription);
            return false;
        }
        return true;
    }

    /**
     * Reached only when mediaBytes is non-empty, because the previous check passed. When audioUrl
     * is empty, it requests audio authorization, drops empty authorizations and uploads
     * mediaBytes. The result goes to showAudio, which gets null when authorization is missing or
     * the upload fails.
     */
    private boolean ensureAudio(OpusParams params) {
        if (TextUtils.isEmpty(params.audioUrl)) {
            // Captured as a final local for the anonymous Func1 below.
            final byte[] mediaBytes = params.mediaBytes;
            Subscription subscription = UploadService.requestAudioAuth()
                    .subscribeOn(Schedulers.io())
                    .filter(new Func1() {
                        @Override
                        public Object call(Object model) {
                            return isAuthorized((UploadAuthorizationModel) model);
                        }

                        @SuppressWarnings("WeakerAccess")
                        public Boolean isAuthorized(UploadAuthorizationModel model) {
                            return model != null && !TextUtils.isEmpty(model.getAuthorization());
                        }
                    })
                    .flatMap(new Func1() {
                        @Override
                        public Object call(Object model) {
                            return uploadAudio((UploadAuthorizationModel) model);
                        }

                        @SuppressWarnings("WeakerAccess")
                        public Observable<UploadImgResultModel> uploadAudio(UploadAuthorizationModel model) {
                            return UploadService.uploadBytesWithAuth(mediaBytes, model.getAuthorization());
                        }
                    })
                    .defaultIfEmpty(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            UploadImgResultModel model = (UploadImgResultModel) o;
                            onAudioUploaded(model);
                        }

                        @SuppressWarnings("WeakerAccess")
                        public void onAudioUploaded(UploadImgResultModel result) {
                            view.showAudio(result);
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object ex) {
                            Throwable e = (Throwable) ex;
                            onAudioError(e);
                        }

                        @SuppressWarnings("WeakerAccess")
                        public void onAudioError(Throwable e) {
                            view.showAudio(null);
                        }
                    });
            addSubscription(subscription);
            return false;
        }
        return true;
    }

    /**
     * Returns the same instance that the refresh methods change in place, so a caller holding it
     * sees later state changes.
     */
    public ProgramLoadState getPagingState() {
        return pagingState;
    }

    /**
     * True while fewer items have been loaded than the last reported total; for example, 60 of 55
     * or 55 of 55 gives false.
     */
    public boolean hasMore() {
        return loadedCount < totalCount;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
