/*
 * Stores strings in a KeyValueStore under the app files directory at "UserAssetCache/<userId>".
 * Each user id gets its own store, so a value saved for one user is not found when loading with
 * another id.
 */
package com.zaltatro.android.app.asset.cache;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;

public class AssetFileStore {

    /**
     * Writes under the user id that is current at the moment of the call, not one supplied by the
     * caller.
     */
    public static void saveString(String key, String value) {
        long userId = UserPrefs.getValidUserId();
        saveStringAt(key, value, userId);
    }

    public static String loadString(String key, long userId) {
        LocalFile localFile = new LocalFile(KGCommonApplication.getContext().getFilesDir(),
                "UserAssetCache/" + userId);
        return KeyValueStore.open(localFile).getString(key);
    }

    public static void saveStringAt(String key, String value, long userId) {
        LocalFile localFile = new LocalFile(KGCommonApplication.getContext().getFilesDir(),
                "UserAssetCache/" + userId);
        KeyValueStore keyValueStore = KeyValueStore.open(localFile);
        keyValueStore.putString(key, value);
    }
}
