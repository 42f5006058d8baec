/*
 * Copies a chosen video or picture into a fixed splash-media location, writes a cover thumbnail,
 * records the splash type for the current user, and then tells the host screen to finish through
 * PreviewCallback. setAsSplash does the file work on an io thread and reports the result on the
 * main thread. On success it posts a CommissionSetEvent and schedules onFinish after delayMillis.
 * A successful set also marks waitingToFinish, which makes showDiscardDialog do nothing
 * afterwards. showSaveDialog instead stores materialEntity through UnSaveManager and finishes
 * after the same delay, while cancel stops only the subscription kept in subscription.
 */
package com.zaltatro.android.splash.commission.preview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.splash.commission.BitmapSaver;
import com.zaltatro.android.splash.commission.CommissionPaths;
import com.zaltatro.android.splash.commission.event.CommissionSetEvent;
import com.zaltatro.android.splash.commission.history.MaterialEntity;
import com.zaltatro.android.splash.commission.history.UnSaveManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.LocalFile;

import de.greenrobot.event.EventBus;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * desc | 启动画面预览的presenter
 */
@TargetApi(21)
public class CommissionPreviewPresenter {
    /**
     * Pause in milliseconds between a success toast and callback.onFinish; the constructor fixes
     * it at 1500.
     */
    private long delayMillis;
    private String videoPath;
    private PreviewCallback callback;
    /**
     * Selects the target paths: 1 picks the picture-video paths, 2 the cut-video paths, and any
     * other value the single-picture paths; only 3 skips writing a cover.
     */
    private int type;
    /**
     * Holds the running setAsSplash operation so that a repeated call or cancel can unsubscribe
     * it; save operations are not stored here.
     */
    private Subscription subscription;
    private MaterialEntity materialEntity;
    /**
     * Set true once setAsSplash succeeds and never reset in this class; showDiscardDialog then
     * returns without showing a dialog.
     */
    private boolean waitingToFinish;
    private DelegateActivity activity;

    public CommissionPreviewPresenter(DelegateActivity activity, PreviewCallback callback, String videoPath, int type) {
        delayMillis = 1500;
        waitingToFinish = false;
        this.videoPath = videoPath;
        this.callback = callback;
        this.type = type;
        this.activity = activity;
    }

    public void setAsSplash() {
        // The loading-cover directory is created up front on the calling thread, before any
        // copying starts.
        LocalFile loadingCoverDirDir = new LocalFile(StoragePaths.loadingCoverDir);
        if (!loadingCoverDirDir.exists()) {
            loadingCoverDirDir.mkdirs();
        }

        // A second call first unsubscribes the earlier run, so only the latest request delivers a
        // result to the main thread.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        activity.enableRxLifeDelegate();

        subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LocalFile localFile = new LocalFile(videoPath);

                LocalFile target;
                LocalFile cover;
                // Each branch also deletes the old thumbnail for its kind, so a stale thumbnail is
                // gone even if the copy below fails; for example, type 2 targets getCutVideoPath,
                // writes its cover to getVideoCoverPath and deletes getVideoThumbnailPath.
                if (type == 1) {
                    target = new LocalFile(CommissionPaths.getPicVideoPath());
                    cover = new LocalFile(CommissionPaths.getMultiPicCoverPath());
                    new File(CommissionPaths.getMultiPicThumbnailPath()).delete();
                } else if (type == 2) {
                    target = new LocalFile(CommissionPaths.getCutVideoPath());
                    cover = new LocalFile(CommissionPaths.getVideoCoverPath());
                    new File(CommissionPaths.getVideoThumbnailPath()).delete();
                } else {
                    target = new LocalFile(CommissionPaths.getSinglePicPath());
                    cover = new LocalFile(CommissionPaths.getVideoCoverPath());
                    new File(CommissionPaths.getSingleThumbnailPath()).delete();
                }
                int code;

                // When the source already is the target file, copying and then deleting the source
                // would remove the only copy, so only the type is recorded and the result counts
                // as success.
                if (target.getAbsolutePath().equals(videoPath)) {//防止再次点击设置，文件被删掉
                    PreferenceManager2.getInstance().setCommissionType(UserPrefs.getValidUserId(), type);
                    code = 0;
                } else {//拷贝视频文件、拷贝视频封面
                    // The source file is deleted only when the copy succeeds; the type is recorded
                    // only when the code is 0.
                    code = FileUtils2.copyFile(videoPath, target.getAbsolutePath()) ? 0 : -1;
                    // The cover is taken from the source path before the source is deleted, and it
                    // is written even when the copy failed; a null thumbnail simply leaves no
                    // cover.
                    if (type != 3) {//类型3不生成视频封面
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 2);
                        if (bitmap != null) {
                            BitmapSaver.saveBitmap(bitmap, cover.getAbsolutePath());
                        }
                    }

                    //删除源文件
                    if (code == 0) {
                        localFile.delete();
                    }

                    if (code == 0) {//更新SP
                        PreferenceManager2.getInstance().setCommissionType(UserPrefs.getValidUserId(), type);
                    }
                }


                // Only a success flag is emitted; an exception thrown above reaches the error
                // action instead, which logs it and shows no toast.
                subscriber.onNext(code == 0);
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
            // doOnSubscribe sits below subscribeOn, so this runs on the subscribing thread at
            // subscription time and shows the progress dialog before the io work begins.
            @Override
            public void call() {
                activity.
                        showProgressDialog(true, "设置中...");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The progress dialog is dismissed on both the result path and the error path.
                activity.dismissProgressDialog();
                boolean success = (boolean) o;
                if (success) {
                    EventBus.getDefault().post(new CommissionSetEvent());
                    ToastUtils.showToast(KGApplication.getContext(), "设置成功，下次启动APP即可看到哦。");
                    // Set before the delay, so a discard request during the 1500 ms wait is
                    // ignored.
                    waitingToFinish = true;
                    // The Handler is created on the main thread because of observeOn, so onFinish
                    // runs there too; cancel does not remove this post.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish();
                            }
                        }
                    }, delayMillis);
                } else {
                    ToastUtils.showToast(KGApplication.getContext(), "设置失败");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                activity.dismissProgressDialog();
                DebugLog.e(throwable);
            }
        });
    }

    /**
     * Stops only the setAsSplash work held in subscription; a delayed onFinish that has already
     * been posted still runs.
     */
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    public void showSaveDialog() {
        // callback must be non-null here because its context is read directly, unlike the click
        // handlers below, which check for null.
        final MessageDialog dialog = new MessageDialog(callback.getContext());
        dialog.setTitle("温馨提示");
        dialog.setMessage("是否保存？");
        dialog.setPositiveHint("保存");
        dialog.setNegativeHint("退出");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        // Saves materialEntity for the current user on an io thread; the boolean
                        // returned by save chooses the toast below.
                        subscriber.onNext(UnSaveManager.getInstance().save(
                                UserPrefs.getValidUserId(), materialEntity));
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        boolean success = (boolean) o;
                        if (success) {
                            ToastUtils.showToast(KGApplication.getContext(), "保存成功");
                            // Reads the stored entity back only to log it.
                            DebugLog.f("CommissionPreviewPresenter", "get materialEntity:" + UnSaveManager.getInstance().load(UserPrefs.getValidUserId()));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFinish();
                                    }
                                }
                            }, delayMillis);
                        } else {
                            ToastUtils.showToast(KGApplication.getContext(), "保存失败！");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtils.showToast(KGApplication.getContext(), "保存失败！");
                    }
                });
            }

            @Override
            public void onNegativeClick() {
                // Choosing exit finishes immediately, without saving.
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        dialog.show();
    }

    public void showDiscardDialog() {
        // After a successful set the screen is already going to finish, so no discard prompt is
        // shown.
        if (waitingToFinish) {
            DebugLog.f("CommissionPreviewPresenter", "already waitting to finish");
            return;
        }
        final MessageDialog dialog = new MessageDialog(callback.getContext());
        dialog.setTitle("温馨提示");
        dialog.setMessage("确定要放弃设置启动画面吗？");
        dialog.setPositiveHint("确定");
        dialog.setNegativeHint("取消");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onNegativeClick() {
                // Cancel only closes the dialog and keeps the preview open.
                dialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        dialog.show();
    }
}
