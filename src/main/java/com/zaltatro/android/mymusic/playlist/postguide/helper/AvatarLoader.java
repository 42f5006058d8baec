/*
 * Loads and saves an avatar image URL and shows it in an ImageView. Both methods run the same
 * RxJava chain: on an io thread they read or write the URL in a key-value store backed by a
 * shared, lazily created file, then on the main thread they have Glide draw that URL into the view
 * as a square bitmap. The static avatarFile and avatarSize are shared by both methods.
 */
package com.zaltatro.android.mymusic.playlist.postguide.helper;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 头像加载
 */
public class AvatarLoader {

    /**
     * Target width and height in pixels for every avatar load, computed once from 50 dp when the
     * class is initialised; Glide decodes the image to this square size.
     */
    public static int avatarSize = DisplayUtils.dipToPx(50f);
    /**
     * Created on first use by whichever method runs first, inside its io-thread step, and reused
     * after that; both methods use the same file, so a URL saved by one is read by the other.
     */
    public static File avatarFile;

    /**
     * 加载头像
     */
    public static void loadAvatar(final DelegateFragment fragment, final ImageView imageView) {
        // Returns before anything is scheduled, so with a null argument neither the store lookup
        // nor the default write happens.
        if (imageView == null || fragment == null) {
            return;
        }
        // The emitted item is ignored; it only starts the chain so that the store access in map
        // runs on the io scheduler and the Glide call in subscribe runs on the main thread.
        Observable.just("")
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String option) {
                        if (avatarFile == null) {
                            avatarFile = new File(StoragePaths.mixesDir, "EDITOR_AVATAR_FILE");
                        }
                        String defUrl = "http://images.example/avatar/default.jpg";
                        String url = KeyValueStore.of(avatarFile).getString("KEY_EDITOR_AVATAR");
                        // When no URL has been saved yet, the default is written back so later
                        // calls find a stored value; the default is also what this call returns.
                        if (TextUtils.isEmpty(url)) {
                            KeyValueStore.of(avatarFile).putString("KEY_EDITOR_AVATAR", defUrl);
                            url = defUrl;
                        }
                        return url;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        if (fragment == null || imageView == null) {
                            return;
                        }
                        // The same drawable serves as the placeholder while loading and as the
                        // fallback when the load fails, for example when the URL cannot be
                        // fetched.
                        com.bumptech.glide.Glide.with(fragment).load(url).asBitmap()
                                .error(R.drawable.c82).placeholder(R.drawable.c82)
                                .override(avatarSize, avatarSize)
                                .into(imageView);
                    }
                });
    }

    /**
     * 保存头像地址并加载头像
     */
    public static void saveAndLoadAvatar(final DelegateFragment fragment, final String url, final ImageView imageView) {
        // Unlike loadAvatar there is no early null check, so the URL is written to the store even
        // when fragment or imageView is null; only the display step in subscribe is skipped.
        Observable.just("")
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String option) {
                        if (avatarFile == null) {
                            avatarFile = new File(StoragePaths.mixesDir, "EDITOR_AVATAR_FILE");
                        }
                        // Overwrites any earlier value, including the default stored by
                        // loadAvatar, so the next loadAvatar call shows this URL.
                        KeyValueStore.of(avatarFile).putString("KEY_EDITOR_AVATAR", url);
                        return url;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        if (fragment == null || imageView == null) {
                            return;
                        }
                        com.bumptech.glide.Glide.with(fragment).load(url).asBitmap()
                                .error(R.drawable.c82).placeholder(R.drawable.c82)
                                .override(avatarSize, avatarSize)
                                .into(imageView);
                    }
                });
    }
}
