/*
 * Keeps one AssetModel per user as Gson JSON under the key "my_asset_model" in AssetFileStore.
 * saveAsset is asynchronous on io with no completion signal. loadAsset is synchronous and returns
 * null for missing, empty or unparsable data.
 */
package com.zaltatro.android.app.asset.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.userCenter.AssetModel;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AssetJsonCache {

    /**
     * Serialization and the write both run on an io thread. The target directory follows the user
     * id current when the write executes.
     */
    public static void saveAsset(AssetModel assetModel) {
        rx.Observable
                .just(assetModel)
                // asset model 转json
                .subscribeOn(Schedulers.io())
                .map(new Func1<AssetModel, String>() {
                    @Override
                    public String call(AssetModel model) {
                        return new Gson().toJson(model);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        AssetFileStore.saveString("my_asset_model", s);
                    }
                });
    }

    /**
     * Runs on the caller's thread. The user id is passed in, so reads need not match the current
     * user.
     */
    public static AssetModel loadAsset(long userId) {
        String assetData = AssetFileStore.loadString("my_asset_model", userId);
        if (!TextUtils.isEmpty(assetData)) {
            try {
                return new Gson().fromJson(assetData, AssetModel.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
