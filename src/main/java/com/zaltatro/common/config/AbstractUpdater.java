package com.zaltatro.common.config;

import com.zaltatro.common.config.update.UpdateConfigResponse;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Fetches the updates of a config from its server and stores them: the fetched profiles are merged
 * into one object with the new cursor, saved, and applied; a failure goes to retryUpdate().
 */
public abstract class AbstractUpdater {

    /** The file the config is kept in. */
    protected abstract File getConfigFile();

    /** Fetches the profiles changed since the stored cursor; null when the fetch fails. */
    protected abstract UpdateConfigResponse fetchUpdate();

    /** Stores the merged profile; true when it was stored. */
    protected abstract boolean saveResult(int cursorId, JSONObject profileList);

    /** Takes the stored update into use. */
    protected abstract void applyUpdate(UpdateConfigResponse response);

    /** The stored config's cursor. */
    protected abstract int getVersion();

    protected abstract String getChannel();

    /** Called with the failure of an update. */
    protected abstract void retryUpdate(Exception e);

    /** Fetches and stores the updates off the calling thread. */
    public void update() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                runUpdate();
            }
        });
    }

    /** Fetches, stores and applies the updates on the calling thread. */
    protected void runUpdate() {
        if (DebugLog.enabled) {
            DebugLog.i("ConfigUpdater", "update from " + getVersion() + " on " + getChannel() + " into " + getConfigFile());
        }
        try {
            UpdateConfigResponse response = fetchUpdate();
            if (response == null) {
                throw new Exception("config fetch failed");
            }
            if (saveResponse(response.cursorId, response.profileList)) {
                applyUpdate(response);
            } else if (response.profileList != null && !response.profileList.isEmpty()) {
                throw new Exception("config not stored");
            }
        } catch (Exception e) {
            retryUpdate(e);
        }
    }

    /**
     * Merges the profiles (later ones win) with the new cursor and stores them; false when there
     * is nothing new or it was not stored.
     */
    protected boolean saveResponse(int cursorId, List<String> profiles) throws Exception {
        if (profiles == null || profiles.isEmpty()) {
            return false;
        }
        JSONObject merged = new JSONObject();
        for (String profile : profiles) {
            JSONObject object = new JSONObject(profile);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                merged.put(key, object.get(key));
            }
        }
        merged.put(ConfigKeys2.CURSOR_ID_KEY.key, cursorId);
        return saveResult(cursorId, merged);
    }
}
