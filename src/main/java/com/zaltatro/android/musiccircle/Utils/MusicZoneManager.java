/*
 * Keeps one shared instance that stores a music zone config and passes dynamic entities on for
 * upload. The config is written as JSON into a key-value store named after this class, and a null
 * config removes that entry. Entities are turned into converters and handed as one list to
 * DynamicUploader while the instance is locked. A static helper reads the "cas" number from a JSON
 * string.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.MusicZoneConfig;
import com.zaltatro.android.musiccircle.dynamic.DynamicConverter;
import com.zaltatro.android.musiccircle.dynamic.DynamicUploader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;

import java.util.ArrayList;

import org.json.JSONObject;

public class MusicZoneManager {
	private MusicZoneManager() {
	}

	/**
	 * volatile so a thread that sees a non-null instance also sees it fully built.
	 */
	private static volatile MusicZoneManager instance = null;

	public static MusicZoneManager getInstance() {
		if (instance == null) {
			synchronized (MusicZoneManager.class) {
				// Checked again inside the lock so two threads passing the first check create only
				// one instance.
				if (instance == null) {
					instance = new MusicZoneManager();
				}
			}
		}
		return instance;
	}

	public void saveConfig(MusicZoneConfig mMyspaceConfig) {
		if (mMyspaceConfig == null) {
			KeyValueStore.get(KGApplication.getContext(), getClass().getName()).remove("config_music_zone");
		} else {
			try {
				KeyValueStore.get(KGApplication.getContext(), getClass().getName()).put("config_music_zone",
						new Gson().toJson(mMyspaceConfig));
			} catch (Exception e) {
				// A failure to serialise or store is logged only when DebugLog.isDebug is set, and
				// it is not rethrown.
				if (DebugLog.isDebug) {
					DebugLog.logMessage(e.getMessage());
				}
			}
		}
	}


	public void addDynamic(DynamicEntity mDynamicEntity) {
		// Takes the same monitor as cacheEntities, which the same thread may enter again.
		synchronized (this) {
			ArrayList<DynamicEntity> arrayList = new ArrayList<DynamicEntity>();
			arrayList.add(mDynamicEntity);
			cacheEntities(arrayList);
		}
	}

	public void cacheEntities(ArrayList<DynamicEntity> arrayList) {
		synchronized (this) {
			// Example: [a, null, b] where from(b) returns null uploads [from(a)]. If every entry
			// is skipped, upload still gets an empty list, while a null or empty input uploads
			// nothing.
			if (arrayList != null && !arrayList.isEmpty()) {
				ArrayList<DynamicConverter> arrayList2 = new ArrayList<DynamicConverter>();
				for (DynamicEntity dynamicEntity : arrayList) {
					if (dynamicEntity == null) {
						continue;
					}
					DynamicConverter dynamicConverter = DynamicConverter.from(dynamicEntity);
					if (dynamicConverter != null) {
						arrayList2.add(dynamicConverter);
					}
				}
				DynamicUploader.upload(arrayList2);
			}
		}
	}


	public static long parseCasValue(String str) {
		if (TextUtils.isEmpty(str)) {
            return 0L;
        }
        try {
            // A missing cas gives 0 from optLong and malformed JSON gives 0 from the catch, so
            // {"cas":42} gives 42.
            return new JSONObject(str).optLong("cas");
        } catch (Exception e) {
            return 0L;
        }
	}
}
