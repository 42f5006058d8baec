/*
 * Runs the share and result jobs of the run result screen in the background and reports back to a
 * view held through a WeakReference. Each ShareImageCallback method starts one job: compressing
 * and uploading the share image, uploading saved data, saving the run record, loading the songs
 * for a result id, or fetching route points. Image upload results come back through this class's
 * own PictureUploadCallback methods and are passed on as onQrCodeUrl. Every subscription is added
 * to one SubscriptionManager2, and each job checks that the view is still reachable before calling
 * it, so a collected view just drops results.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.player.runmode.RunLocationBss;
import com.zaltatro.android.app.player.runmode.history.protocol.RunHistorySongListProtocol;
import com.zaltatro.android.app.player.runmode.runresult.entity.RunRecord;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.protocol.PictureStreamUploadProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import rx.Subscription;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RunSharePresenter implements ShareCallbacks.ShareImageCallback, PictureStreamUploadProtocol.PictureUploadCallback {

    /**
     * Weak so pending jobs do not keep the view alive; stays null when the constructor got null,
     * which each use checks.
     */
    private WeakReference<ShareCallbacks.ResultCallback> viewRef;
    private SubscriptionManager2 subscriptions;

    public RunSharePresenter(ShareCallbacks.ResultCallback viewRef) {
        if (viewRef != null) {
            this.viewRef = new WeakReference<>(viewRef);
        }
        this.subscriptions = SubscriptionManager2.create();
    }


    @Override
    public void onBitmap(Bitmap bitmap) {
        //开始压缩图片
        Subscription sub = Observable.just(bitmap).observeOn(Schedulers.io())
              .subscribe(new Action1<Bitmap>() {
                  @Override
                  public void call(Bitmap bitmap) {
                      // Runs on the io scheduler, since observeOn moves the emission there; JPEG
                      // quality 50 trades size for detail.
                      ByteArrayOutputStream baos = new ByteArrayOutputStream();
                      bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                      byte[] result = baos.toByteArray();
                      //图片压缩完成，开始上传图片
                      ShareCallbacks.ResultCallback view = viewRef != null ? viewRef.get() : null;
                      if (view == null) {
                          return;
                      }
                      RunPicUploadProtocol shareImageUploadProtocol = new RunPicUploadProtocol(view.getContext());
                      // Called from an io thread, so RunPicUploadProtocol skips its main-thread
                      // network-ready check; the result arrives in onSuccess or onError below.
                      shareImageUploadProtocol.uploadPicture("run_share_log", "jpg",
                            result, RunSharePresenter.this);
                  }
              });
        this.subscriptions.add(sub);
    }


    @Override
    public void onSavePath(String data) {
        Subscription sub = Observable.just(data).observeOn(Schedulers.io())
              .subscribe(new Action1<String>() {
                  @Override
                  public void call(String data) {
                      // getBytes uses the platform default charset.
                      byte[] result = data.getBytes();
                      ShareCallbacks.ResultCallback view = viewRef != null ? viewRef.get() : null;
                      if (view == null) {
                          return;
                      }
                      RunDataUploadProtocol uploadProtocol = new RunDataUploadProtocol(view.getContext());
                      // viewRef cannot be null inside these callbacks, because the early return
                      // above already handled that; only its referent may be gone.
                      uploadProtocol.upload("run_share_log", result, new RunDataUploadProtocol.UploadCallback() {
                          @Override
                          public void onSuccess(String url) {
                              Log.i("run_upload", "PlayerRunUploadData" + url);
                              ShareCallbacks.ResultCallback current = viewRef.get();
                              if (current != null) {
                                  current.onHistoryUrl(url);
                              }
                          }

                          @Override
                          public void onError(String message, ProtocolError type) {
                              Log.i("run_upload", "PlayerRunUploadData ERROR:" + message + "   type:" + type);
                              ShareCallbacks.ResultCallback current = viewRef.get();
                              if (current != null) {
                                  // Failures reach the view as onConfig with the protocol's
                                  // message.
                                  current.onConfig(message);
                              }
                          }
                      });
                  }
              });
        this.subscriptions.add(sub);
    }

    @Override
    public void onRecord(RunRecord data) {
        // The request runs on io and results are delivered on the main thread, so the view is
        // called on the UI thread.
        Subscription sub = new RunSaveResultLogProtocol().uploadRunResult(data)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<RunSaveResultLogProtocol.Response>() {
                  @Override
                  public void onCompleted() {

                  }

                  @Override
                  public void onError(Throwable throwable) {
                      if (isViewAlive()) {
                          // A failed save is reported as onResultLogSaved(null), so the view has to
                          // treat null as failure.
                          viewRef.get().onResultLogSaved(null);
                      }
                  }

                  @Override
                  public void onNext(RunSaveResultLogProtocol.Response response) {
                      handleSaveResult(response);
                  }

                  private void handleSaveResult(RunSaveResultLogProtocol.Response response) {
                      if (isViewAlive()) {
                          viewRef.get().onResultLogSaved(response);
                      }
                  }
              });
        this.subscriptions.add(sub);
    }

    @Override
    public void onDuration(long resultId) {
        // Same threading as onRecord: the request runs on io and the view is called on the main
        // thread.
        Subscription sub = new RunHistorySongListProtocol().getSongList(resultId)
              .subscribeOn(Schedulers.io())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<RunHistorySongListProtocol.Response>() {
                  @Override
                  public void onCompleted() {

                  }

                  @Override
                  public void onError(Throwable throwable) {
                      // Errors are only printed; the view is not told, so on failure it gets no
                      // song list at all.
                      throwable.printStackTrace();
                  }

                  @Override
                  public void onNext(RunHistorySongListProtocol.Response response) {
                      handleSongList(response);
                  }

                  private void handleSongList(RunHistorySongListProtocol.Response response) {
                      if (isViewAlive()) {
                          viewRef.get().onSongListLoaded(response);
                      }
                  }
              });
        this.subscriptions.add(sub);
    }

    @Override
    public void onShareUser(String uri_protect) {
        // An empty route key skips the request and reports a message right away.
        if (!TextUtils.isEmpty(uri_protect)) {
            Subscription sub = new RunLocationProtocol().fetchLines(uri_protect)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Action1<List<RunLocationBss>>() {
                      @Override
                      public void call(List<RunLocationBss> points) {
                          handlePoints(points);
                      }

                      private void handlePoints(List<RunLocationBss> points) {
                          if (viewRef != null && viewRef.get() != null) {
                              viewRef.get().onListenData(points);
                          }
                      }
                  }, new Action1<Throwable>() {
                      @Override
                      public void call(Throwable throwable) {
                          handlePointError(throwable);
                      }

                      private void handlePointError(Throwable throwable) {
                          if (viewRef != null && viewRef.get() != null) {
                              // The throwable itself is not forwarded; the view gets a fixed
                              // message.
                              viewRef.get().onMessage("get point list error");
                          }
                      }
                  });
            this.subscriptions.add(sub);
        } else {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onMessage("point list null");
            }
        }
    }

    @Override
    public void onSuccess(String s) {
        DebugLog.log("share_image", "上传成功:" + s);
        // Success and failure both call onQrCodeUrl; the view tells them apart by a null URL.
        ShareCallbacks.ResultCallback view = viewRef != null ? viewRef.get() : null;
        if (view != null) {
            view.onQrCodeUrl(s);
        }
    }

    @Override
    public void onError(String s, ProtocolError type) {
        // The message and error type are only logged; the view sees nothing but the null URL.
        DebugLog.log("share_image", "上传失败:" + s);
        ShareCallbacks.ResultCallback view = viewRef != null ? viewRef.get() : null;
        if (view != null) {
            view.onQrCodeUrl(null);
        }
    }

    private boolean isViewAlive() {
        // True only when a view was given and has not been collected.
        return this.viewRef != null && this.viewRef.get() != null;
    }
}
