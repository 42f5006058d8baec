/*
 * Keeps one process-wide, in-memory photo list and drives paging, deletion and upload with RxJava.
 * Each loader call runs on an io thread, and its result updates the list and is announced to every
 * registered PhotoListener on the main thread. refresh and loadMore share the page counter, which
 * fetchPage reads only when the io work runs. Deletion and upload also post a PhotoChangedEvent
 * and show a toast. Every subscription is handed to the shared SubscriptionManager2.
 */
package com.zaltatro.android.userCenter.photo.model;

import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.useraccount.error.AccountErrorMapper;
import com.zaltatro.android.userCenter.photo.request.PhotoInfoLoader;
import com.zaltatro.android.userCenter.photo.request.PhotoListLoader;
import com.zaltatro.android.userCenter.photo.request.PhotoUploader;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhotoManager {

  /**
   * Only the two constants below are used. loadState goes to LOADING when a list request starts
   * and back to SUCCESS when its result arrives, whether or not that result succeeded.
   */
  private int loadState = LOAD_STATE_SUCCESS;

  public static final int LOAD_STATE_SUCCESS = 1;
  public static final int LOAD_STATE_LOADING = 2;

  private List<PhotoInfo> photos = Collections.synchronizedList(new ArrayList<>());
  private int page = 1;
  /**
   * The count reported to callers: the server total after refresh, the list size after loadMore or
   * setPhotos, and adjusted by one on a local add, an insert or a confirmed delete.
   */
  private int total = 0;
  private boolean hasMore = true;
  /**
   * A plain ArrayList iterated on the main thread when results arrive, so a listener must not add
   * or remove listeners from inside a callback.
   */
  private List<PhotoListener> listeners;
  private SubscriptionManager2 subscriptions;

  public static PhotoManager getInstance() {
    return PhotoManagerHolder.INSTANCE;
  }

  private static class PhotoManagerHolder {
    private static final PhotoManager INSTANCE = new PhotoManager();
  }

  private PhotoManager() {
    listeners = new ArrayList<>();
    subscriptions = SubscriptionManager2.getInstance();
  }

  public List<PhotoInfo> getPhotos() {
    return photos;
  }

  public int getLoadState() {
    return loadState;
  }

  public void setLoadState(int loadState) {
    this.loadState = loadState;
  }

  public void addListener(PhotoListener listener) {
    listeners.add(listener);
  }

  public void removeListener(PhotoListener listener) {
    listeners.remove(listener);
  }

  public void addPhoto(PhotoInfo p) {
    photos.add(p);
    total++;
  }

  /**
   * Puts a placeholder for a photo still being uploaded at the head of the list, using the local
   * path as url. Ids and source stay 0 and originUrl stays null. The ratio is set only when a
   * height is known, for example 1080x1920 gives 0.5625; otherwise it stays 0.
   */
  public void insertPendingPhoto(ChatImageItem img) {
    PhotoInfo p = new PhotoInfo();
    p.setSource(0);
    p.setAddTime(0);
    p.setPid(0);
    if (img.getMeasuredHeight() > 0) {
      p.setRatio((float) img.getMeasuredWidth() / (float) img.getMeasuredHeight());
    }
    p.setUrl(img.getPath());

    photos.add(0, p);
    total++;
  }

  /**
   * Appends rather than replaces, then sets total to the size of the given list and page to 0, so
   * the next loadMore requests page 1 and clears the list before merging.
   */
  public void setPhotos(ArrayList<PhotoInfo> p) {
    photos.addAll(p);
    this.total = p.size();
    this.page = 0;
  }

  /**
   * Restarts from page 1. On success the whole list and total are replaced by the server's first
   * page; on failure the list is left as it was and listeners get onReloadError.
   */
  public void refresh(long userId) {
    page = 1;
    setLoadState(LOAD_STATE_LOADING);

    final Subscription subscription = Observable.just(userId)
        .subscribeOn(Schedulers.io())
        .map(new Func1<Long, PhotoListLoader.PhotoListResult>() {
          @Override
          public PhotoListLoader.PhotoListResult call(Long userId) {
            return fetchPage(userId);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<PhotoListLoader.PhotoListResult>() {
          @Override
          public void call(PhotoListLoader.PhotoListResult result) {
            setLoadState(LOAD_STATE_SUCCESS);
            if (result.isSuccess()) {
              PhotoManager.this.total = result.getTotal();
              photos.clear();
              photos.addAll(result.getPhotos());

              updateHasMore(result);

              for (PhotoListener listener : listeners) {
                if (listener != null) {
                  listener.onReloadSuccess();
                }
              }
            } else {
              for (PhotoListener listener : listeners) {
                if (listener != null) {
                  listener.onReloadError("网络异常");
                }
              }
            }
          }
        });
    subscriptions.add(subscription);
  }

  private void updateHasMore(PhotoListLoader.PhotoListResult listResult) {
    hasMore = listResult.hasNext();
  }

  /**
   * Advances page before the request so fetchPage asks for the next page. On failure page is
   * stepped back, so a retry asks for the same page again.
   */
  public void loadMore(long userId) {
    page++;

    setLoadState(LOAD_STATE_LOADING);

    final Subscription loadMoreSubscription = Observable.just(userId)
        .subscribeOn(Schedulers.io())
        .map(new Func1<Long, PhotoListLoader.PhotoListResult>() {
          @Override
          public PhotoListLoader.PhotoListResult call(Long userId) {
            return fetchPage(userId);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<PhotoListLoader.PhotoListResult>() {
          @Override
          public void call(PhotoListLoader.PhotoListResult result) {
            // 处理加载结果
            setLoadState(LOAD_STATE_SUCCESS);

            if (result.isSuccess()) {

              // Only reached when page was 0 before the increment, as after setPhotos. The
              // appended photos are then dropped in favour of the fetched first page.
              if (page == 1) {
                photos.clear();
              }

              mergePhotos(result.getPhotos());
              // Here total becomes the held count after de-duplication, unlike refresh, which uses
              // the server's figure.
              total = photos.size();

              updateHasMore(result);

              for (PhotoListener listener : listeners) {
                if (listener != null) {
                  listener.onLoadMoreSuccess();
                }
              }
            } else {
              page--;
              for (PhotoListener listener : listeners) {
                if (listener != null) {
                  listener.onLoadMoreError("网络异常");
                }
              }
            }
          }
        });
    subscriptions.add(loadMoreSubscription);
  }

  /**
   * Appends only photos whose url is not already held, comparing against a snapshot taken before
   * the loop. Duplicates within newPhotos are therefore all added, and a null entry is always
   * added. Example: held a,b plus new a,c,c gives a,b,c,c.
   */
  private void mergePhotos(List<PhotoInfo> newPhotos) {
    if (this.photos == null || this.photos.size() == 0) {
      this.photos.addAll(newPhotos);
      return;
    }

    List<PhotoInfo> tmp = new ArrayList<>(this.photos);
    for (PhotoInfo p : newPhotos) {
      boolean exist = false;
      for (PhotoInfo op : tmp) {
        if (p != null && op != null && TextUtils.equals(p.getUrl(), op.getUrl())) {
          exist = true;
          break;
        }
      }

      if (!exist) {
        this.photos.add(p);
      }
    }
  }

  public boolean hasMore() {
    return hasMore;
  }

  public int getTotal() {
    return total;
  }

  /**
   * Also drops all listeners, so screens must register again after a reset.
   */
  public void reset() {
    page = 1;
    hasMore = true;
    loadState = LOAD_STATE_SUCCESS;
    total = 0;
    photos.clear();
    listeners.clear();
  }

  /**
   * Runs on the io thread and blocks on the network. It reads the page field at that moment, not
   * when the request was scheduled.
   */
  private PhotoListLoader.PhotoListResult fetchPage(long userId) {
    PhotoListLoader loader = new PhotoListLoader();
    PhotoListLoader.PhotoListResult result = loader.fetchPhotoList(userId, page);
    return result;
  }

  public PhotoInfo getPhoto(int i) {
    if (i < 0 || i >= photos.size()) {
      return null;
    }

    return photos.get(i);
  }

  /**
   * Returns true once the server request is scheduled, not when the photo is gone; the real
   * outcome arrives later as onItemRemoved or onDeleteError. An invalid position reports
   * onDeleteError at once and returns false.
   */
  public boolean deletePhoto(int position) {
    if (position >= 0 && position < photos.size()) {
      deleteOnServer(photos.get(position), position);
      return true;
    } else {
      for (PhotoListener listener : listeners) {
        if (listener != null) {
          listener.onDeleteError();
        }
      }
      return false;
    }
  }

  private void deleteOnServer(final PhotoInfo photo, final int pos) {
    final Subscription delSubscription = Observable.just(photo)
        .subscribeOn(Schedulers.io())
        .map(new Func1<PhotoInfo, PhotoInfoLoader.PhotoInfoResult>() {
          @Override
          public PhotoInfoLoader.PhotoInfoResult call(PhotoInfo photo) {
            return loadPhotoInfo(photo);
          }

          public PhotoInfoLoader.PhotoInfoResult loadPhotoInfo(PhotoInfo accessPhoto) {
            PhotoInfoLoader loader = new PhotoInfoLoader();
            PhotoInfoLoader.PhotoInfoResult result = loader.loadPhotoInfo(accessPhoto);
            return result;
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .map(new Func1<PhotoInfoLoader.PhotoInfoResult, Object>() {
          @Override
          public Object call(PhotoInfoLoader.PhotoInfoResult result) {
            return handleDelete(result);
          }

          public Object handleDelete(PhotoInfoLoader.PhotoInfoResult result) {
            // Status 1 means the server accepted the delete. Anything else, including the default
            // 0 when the request or parsing failed, counts as failure.
            if (result.getStatus() == 1) {
              ToastUtils.showToast(KGCommonApplication.getContext(), "删除照片成功");
              EventBus.getDefault().post(new PhotoChangedEvent());

              if (photos == null || photos.size() == 0) {
                return null;
              }
              // Removal is by object equality, and PhotoInfo does not override equals. If a
              // refresh replaced the list meanwhile, the old object is not found, total is left
              // unchanged and no onItemRemoved is sent. The pos reported is the index the photo
              // had when deletion started.
              if (!photos.remove(photo)) {
                return null;
              }
              total--;

              for (PhotoListener listener : listeners) {
                if (listener != null) {
                  listener.onItemRemoved(pos);
                }
              }
            } else {
              ToastUtils.showToast(KGCommonApplication.getContext(), "删除照片失败");
              for (PhotoListener listener : listeners) {
                if (listener != null) {
                  listener.onDeleteError();
                }
              }
            }
            return null;
          }
        })
        .subscribe();
    subscriptions.add(delSubscription);
  }

  /**
   * Uploads on the io thread, passing the selection and the photo upload preference to
   * PhotoUploader. On success, listeners receive the same paths and selection that were passed in,
   * not values from the server. The PhotoChangedEvent is posted for both outcomes, and the local
   * photo list is not changed here.
   */
  public void uploadPhotos(final String filePath,
      final String sFilePath,
      final ArrayList<ChatImageItem> selected) {
    final Subscription subscription = Observable.just(filePath)
        .subscribeOn(Schedulers.io())
        .map(new Func1<String, PhotoUploader.PhotoUpdateResult>() {
          @Override
          public PhotoUploader.PhotoUpdateResult call(String filePath) {
            return upload(filePath);
          }

          public PhotoUploader.PhotoUpdateResult upload(String filePath) {
            PhotoUploader uploader = new PhotoUploader();
            boolean isPm = PreferenceManager2.getInstance().getPhotoUploadSetting();
            PhotoUploader.PhotoUpdateResult result = uploader.uploadPhotos(filePath, selected, isPm);
            return result;
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<PhotoUploader.PhotoUpdateResult>() {
          @Override
          public void call(PhotoUploader.PhotoUpdateResult result) {
            handleUploadResult(result);
          }

          public void handleUploadResult(PhotoUploader.PhotoUpdateResult result) {
            EventBus.getDefault().post(new PhotoChangedEvent());
            if (result.isSuccess()) {
              for (PhotoListener listener : listeners) {
                if (listener != null) {
                  listener.onUploadSuccess(filePath, sFilePath, selected);
                }
              }
            } else {
              for (PhotoListener listener : listeners) {
                if (listener != null) {
                  listener.onUploadError("网络异常");
                }
              }
            }
            // Success always shows a fixed message. Otherwise the mapped error message is used,
            // and only when the mapper returns nothing do the two specific codes below get their
            // own message, with a string resource for every other code.
            String msg = AccountErrorMapper.getErrorMessage(result.getErrorCode());
            if (result.isSuccess()) {
              msg = "上传成功";
            }
            if (!TextUtils.isEmpty(msg)) {
              ToastUtils.showToast(KGCommonApplication.getContext(), msg);
            } else {
              if (result.getErrorCode() == 31725) {
                ToastUtils.showToast(KGCommonApplication.getContext(), "上传照片超过限制");
              } else if (result.getErrorCode() == 31727) {
                ToastUtils.showToast(KGCommonApplication.getContext(), "您已上传过这张照片");
              } else {
                ToastUtils.showToast(KGCommonApplication.getContext(), R.string.photo_upload_failed);
              }
            }
          }
        });
    subscriptions.add(subscription);
  }
}
