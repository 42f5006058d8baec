/*
 * Fetches singer avatar URLs for songs that have none and reports the batch once every such song
 * has one. loadAvatars keeps only the songs with an empty avatar in a field. On the IO scheduler
 * it runs applyAvatarUrl for each of them, which calls requestAvatar and writes the first
 * non-empty URL into the song object. On the main thread the callback fires only if none of those
 * songs is still empty. A new loadAvatars call unsubscribes the previous run, and cancel also
 * drops the callback.
 */
package com.zaltatro.android.netmusic.bills.special.superior.loader;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.avatar.entity.AuthorAvatarEntity;
import com.zaltatro.framework.avatar.entity.AvatarImage;
import com.zaltatro.framework.avatar.helper.AvatarDirHelper;
import com.zaltatro.framework.avatar.protocol.search.AvatarHttpClient;
import com.zaltatro.framework.avatar.protocol.search.entity.AvatarRequest;
import com.zaltatro.framework.avatar.protocol.search.entity.AvatarResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 为没有歌手头像的歌曲请求歌手头像，全部获取到后回调
 */
public class SongAvatarLoader {

  private LoadCallback callback;
  private Subscription subscription;
  /**
   * Holds only the songs from the latest loadAvatars call that had no avatar; both Rx steps read
   * this field rather than a captured copy.
   */
  private List<KGMusicForUI> songs;

  public interface LoadCallback {
    void onLoaded(List<KGMusicForUI> songs);

  }

  public void loadAvatars(List<KGMusicForUI> songs, LoadCallback callback) {
    this.callback = callback;
    // For null or empty input the callback is stored but never invoked.
    if (songs == null || songs.size() <= 0) {
      return;
    }
    this.songs = new ArrayList<>();
    for (KGMusicForUI kgMusic : songs) {
      if (StringUtils.isEmpty(kgMusic.getSingerAvatar())) {
        this.songs.add(kgMusic);
      }
    }
    // If every song already has an avatar, nothing is requested and the callback is not called.
    if (this.songs.size() <= 0) {
      return;
    }
    // Drops any earlier run so that only the latest list drives the callback.
    RxUtils.unsubscribe(subscription);
    subscription = rx.Observable.just((Object) null)
        .subscribeOn(Schedulers.io())
        .map(new rx.functions.Func1<Object, Object>() {

          @Override
          public Object call(Object param) {

            if (SongAvatarLoader.this.songs != null && SongAvatarLoader.this.songs.size() > 0) {
              for (KGMusicForUI song : SongAvatarLoader.this.songs) {
                if (StringUtils.isEmpty(song.getSingerAvatar())) {
                  applyAvatarUrl(song);
                }
              }
            }
            return null;
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new rx.functions.Action1<Object>() {
          @Override
          public void call(Object param) {
            // Any song still lacking an avatar aborts the callback entirely; with 3 songs of which
            // 2 got URLs, onLoaded never runs for this batch.
            if (SongAvatarLoader.this.songs != null && SongAvatarLoader.this.songs.size() > 0) {
              for (KGMusicForUI song : SongAvatarLoader.this.songs) {
                if (StringUtils.isEmpty(song.getSingerAvatar())) {
                  return;
                }
              }
              if (callback != null) {
                // Receives the filtered sublist, not the caller's list; the songs are the same
                // objects, updated in place.
                callback.onLoaded(SongAvatarLoader.this.songs);
              }
            }
          }
        }, new rx.functions.Action1() {
          @Override
          public void call(Object param) {
            onError((Throwable) param);
          }

          public void onError(Throwable param) {
          }
        });
  }

  public void cancel() {
    RxUtils.unsubscribe(subscription);
    callback = null;
  }

  private void applyAvatarUrl(KGMusicForUI kgMusic) {
    try {
      // The trailing 0 is the single varargs value, so requestAvatar sets the request size to 0.
      AvatarResult result = requestAvatar(kgMusic.getHashValue(), kgMusic.getDisplayName(), 0);
      if (result != null) {
        List<AvatarImage> avatars = result.avatarImages;
        List<AuthorAvatarEntity> authors = result.authorAvatars;

        // URLs from the image list take priority; author avatars are consulted only when no image
        // has a non-empty URL.
        if (avatars != null && avatars.size() > 0) {
          for (AvatarImage avatar : avatars) {
            if (avatar != null && !StringUtils.isEmpty(avatar.getUrl())) {
              // 如果包含有效歌手头像，直接取第一个
              kgMusic.setSingerAvatar(avatar.getUrl());
              return;
            }
          }
        }
        if (authors != null && authors.size() > 0) {
          boolean found = false;
          // The first author's URL is written before the loop, which overwrites it with the first
          // non-empty one, so it stays only when none is non-empty.
          kgMusic.setSingerAvatar(authors.get(0).getAvatarUrl());
          for (AuthorAvatarEntity author : authors) {
            if (author != null && !StringUtils.isEmpty(author.getAvatarUrl())) {
              // 如果包含有效歌手头像，直接取第一个
              kgMusic.setSingerAvatar(author.getAvatarUrl());
              found = true;
              break;
            }
          }
          if (found) {
            return;
          }
        }
      }

    } catch (Exception e) {
      // Failures are caught per song, so the loop continues; the song keeps its empty avatar,
      // which then suppresses the callback.
      e.printStackTrace();
    }
  }

  /**
   * 按歌曲 hash 和文件名请求歌手头像
   */
  public AvatarResult requestAvatar(String hash, String displayName, int... size) throws Exception {
    JSONObject param = new JSONObject();
    // A null or empty hash is sent as an empty string.
    param.put("hash", TextUtils.isEmpty(hash) ? "" : hash);
    param.put("filename", AvatarDirHelper.encodeFileName(displayName));
    AvatarRequest avatarRequest = new AvatarRequest();
    avatarRequest.params = param;
    // A size is applied only when exactly one is passed; none or several leave the request's
    // default.
    if (size != null && size.length == 1) {
      avatarRequest.size = size[0];
    }
    AvatarHttpClient requester = new AvatarHttpClient();
    // The result is returned directly; in this class it is reached only from the IO-scheduler step
    // of loadAvatars.
    return requester.request(avatarRequest, false);
  }
}
