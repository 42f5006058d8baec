/*
 * Submits a default program, preparing its cover first and reporting each stage to an
 * AIRadioMakeContract.Callback. submit passes the ProgramMetaBean through three gates in order.
 * loadCoverImage fetches an image with Glide and saves it as a JPEG whose path goes into
 * metaBean.description, ensureCoverUrl uploads that file, and uploadCoverBytes uploads the
 * thumbnail bytes. Each gate that starts asynchronous work returns false and submit stops, so
 * addDefaultRadio is only called in a call where no gate has work to start. Background work runs
 * on the io scheduler, callbacks run on the main thread, and subscriptions go through
 * addSubscription.
 */
package com.zaltatro.android.audiobook.aireadradio.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.AIRadioMakeModel;
import com.zaltatro.android.aiRead.entity.UploadResult;
import com.zaltatro.android.aiRead.upload.UploadAuthorizationModel;
import com.zaltatro.android.aiRead.upload.UploadImgResultModel;
import com.zaltatro.android.aiRead.upload.UploadService;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.aireadradio.contract.AIRadioMakeContract;
import com.zaltatro.android.audiobook.entity.ProgramMetaBean;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AIRadioSubmitPresenter extends BasePresenter {

    private AIRadioMakeContract.Callback view;
    /**
     * Cap of 1048576 bytes, used both for the saved cover file and for the cover file upload.
     */
    private int maxImageBytes = 1024 * 1024;

    public AIRadioSubmitPresenter(AIRadioMakeContract.Callback view) {
        this.view = view;
    }

    /**
     * 上传数据
     */
    public void submit(final ProgramMetaBean metaBean, DelegateFragment delegateFragment) {
        // Trace of successive calls: with description empty, the first call starts the image load
        // and stops. Once saveCoverToFile has stored a path in description, a second call passes
        // loadCoverImage; with no thumbnail bytes, ensureCoverUrl then starts the file upload and
        // stops again.
        if (!loadCoverImage(metaBean, delegateFragment)) {
            return;
        }
        if (!ensureCoverUrl(metaBean)) {
            return;
        }
        if (!uploadCoverBytes(metaBean)) {
            return;
        }
        // Only reached when every cover gate returned true.
        final rx.Observable<AIRadioMakeModel> addRadio = AiReadApi.addDefaultRadio(metaBean);
        Subscription subscription = addRadio.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AIRadioMakeModel>() {
                    @Override
                    public void call(AIRadioMakeModel aiRadioMakeModel) {
                        // Both branches forward the model unchanged, so the view must tell null,
                        // unsuccessful and successful results apart itself; an error also arrives
                        // as null.
                        if (aiRadioMakeModel == null || !aiRadioMakeModel.isSuccess()) {
                            view.onSubmitResult(aiRadioMakeModel);
                        } else {
                            view.onSubmitResult(aiRadioMakeModel);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onSubmitResult(null);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * 加载默认封面图片，封面已存在时返回 true
     */
    public boolean loadCoverImage(final ProgramMetaBean metaBean, DelegateFragment delegateFragment) {
        // A non-empty description lets the gate pass without loading anything.
        if (!TextUtils.isEmpty(metaBean.description)) {
            return true;
        }
        String imageUrl = UserPrefs.getBoundPhone();
        // With an empty string the gate returns false without starting a load or calling the view,
        // so submit simply stops.
        if(TextUtils.isEmpty(imageUrl)) return false;

        // The string from UserPrefs.getBoundPhone is loaded as a bitmap at its original size,
        // which Glide selects with Integer.MIN_VALUE for both dimensions. Both listener methods
        // return true, so Glide does not hand the result to the target and the listener alone
        // decides what happens.
        com.bumptech.glide.Glide.with(delegateFragment).load(imageUrl).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
                // Load failures are logged and reported to the view with an empty path.
                DebugLog.e(e);
                view.onCoverPathSaved("");
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> target, boolean b, boolean b1) {
                saveCoverToFile(metaBean, bitmap);
                return true;
            }
        }).into(Integer.MIN_VALUE, Integer.MIN_VALUE);

        // Returns false because the load has only been started; the saved path reaches the view
        // later through onCoverPathSaved.
        return false;
    }

    /**
     * Runs the save on the io scheduler and writes the resulting path into metaBean.description
     * from that thread, so the bean is already changed when the view is told.
     */
    public void saveCoverToFile(final ProgramMetaBean metaBean, final Bitmap bitmap) {
        addSubscription(rx.Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String file = newCoverFilePath();
                // First attempt at JPEG quality 70, into a fresh timestamp-named file.
                boolean saveResult = compressBitmapToFile(bitmap, file, 70);
                // If writing failed or the file exceeds 1048576 bytes, the bitmap is shrunk with
                // BitmapUtils.compressToSize(bitmap, 1048576 / 1024 = 1024) and written again to
                // the same path. Only the second write's success decides the result; its size is
                // not checked again.
                if (!saveResult || !isFileUnderLimit(file, maxImageBytes)) {
                    Bitmap newBitmap = BitmapUtils.compressToSize(bitmap, maxImageBytes / 1024);
                    saveResult = compressBitmapToFile(newBitmap, file, 70);
                }
                // description becomes the file path on success or null on failure, and that same
                // value is emitted. onCoverPathSaved therefore gets a path or null here, and an
                // empty string only on an error.
                metaBean.description = saveResult ? file : null;
                subscriber.onNext(metaBean.description);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String file) {
                        view.onCoverPathSaved(file);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onCoverPathSaved("");
                    }
                }));
    }

    /**
     * Writes the bitmap as JPEG to filePath, deleting any existing file first, and returns what
     * Bitmap.compress reported. An IOException, including failure to open the stream, is logged
     * and yields false.
     */
    private static boolean compressBitmapToFile(Bitmap bitmap, String filePath, int quality) {
        File saveFile = new File(filePath);
        if (saveFile.exists()) {
            saveFile.delete();
        }

        boolean flag = false;
        File file = FileUtils2.createFile(filePath);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            flag = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } catch (IOException e) {
            DebugLog.e(e);
        } finally {
            // The stream is closed in finally so it is released whether compress succeeds, fails
            // or throws; a close failure is only logged and does not change the returned flag.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    DebugLog.e(e);
                }
            }
        }
        return flag;
    }

    /**
     * Example: a clock reading of 12345 ms gives compressDir + "12345.jpg". Two calls in the same
     * millisecond get the same path, and compressBitmapToFile then overwrites the earlier file.
     */
    private static String newCoverFilePath() {
        return StoragePaths.compressDir + System.currentTimeMillis() + ".jpg";
    }

    /**
     * True only for an existing regular file no larger than maxBytes. With 1048576, a file of
     * 1048576 bytes passes, while one of 1048577 bytes fails, as does a missing path.
     */
    private static boolean isFileUnderLimit(String filePath, int maxBytes) {
        File file = new File(filePath);
        return (file.exists() && file.isFile() && file.length() <= maxBytes);
    }

    /**
     * Skipped when description is empty or thumbnail bytes exist. Otherwise it uploads description
     * capped at maxImageBytes, reports the result or null to onCoverResolved, and returns false to
     * halt submit.
     */
    private boolean ensureCoverUrl(final ProgramMetaBean metaBean) {
        if (TextUtils.isEmpty(metaBean.description)) {
            return true;
        }
        if (metaBean.thumbnailData != null && metaBean.thumbnailData.length > 0) {
            return true;
        }
        final rx.Observable<UploadResult> urlObservable = UploadService.uploadFile(metaBean.description, maxImageBytes);
        Subscription subscription = urlObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UploadResult>() {
                    @Override
                    public void call(UploadResult uploadResult) {
                        view.onCoverResolved(uploadResult);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onCoverResolved((UploadResult) null);
                    }
                });
        addSubscription(subscription);
        return false;
    }

    /**
     * Skipped without thumbnail bytes or when author is non-empty. Otherwise it fetches an
     * authorization and then uploads the bytes with it.
     */
    private boolean uploadCoverBytes(ProgramMetaBean metaBean) {
        if (metaBean.thumbnailData == null || metaBean.thumbnailData.length == 0) {
            return true;
        }
        if (!TextUtils.isEmpty(metaBean.author)) {
            return true;
        }
        final byte[] bytes = metaBean.thumbnailData;
        final Observable<UploadAuthorizationModel> observable = UploadService.requestAuthorization();
        Subscription sub = observable.subscribeOn(Schedulers.io())
                .filter(new Func1<UploadAuthorizationModel, Boolean>() {
                    @Override
                    public Boolean call(UploadAuthorizationModel s) {
                        // A null model or empty authorization is dropped here without an error.
                        // The stream then completes with no item, and since only next and error
                        // actions are subscribed, the view receives no onImageUploaded call.
                        return s != null && !TextUtils.isEmpty(s.getAuthorization());
                    }
                })
                .flatMap(new Func1<UploadAuthorizationModel, rx.Observable<UploadImgResultModel>>() {
                    @Override
                    public rx.Observable<UploadImgResultModel> call(UploadAuthorizationModel s) {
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
        // false stops submit; the outcome arrives later via onImageUploaded.
        return false;
    }
    /**
     * Adds nothing to BasePresenter.destroy.
     */
    @Override
    public void destroy() {
        super.destroy();
    }
}
