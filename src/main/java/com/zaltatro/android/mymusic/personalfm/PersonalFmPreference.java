/*
 * Keeps an upload queue and a video play parameter string in the "personfm" preference store,
 * reached through a lazily created singleton. The queue is stored as JSON array text and read back
 * by parsing each element into an UploadItem. Neither key has a user id suffix.
 */
package com.zaltatro.android.mymusic.personalfm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.common.preferences.BasePreference;
import org.json.JSONArray;
import org.json.JSONException;

public class PersonalFmPreference extends BasePreference {

	private static final String KEY_UPLOAD_QUEUE = "KEY_UPLOAD_QUEUE";

	private static final String KEY_VIDEO_FULL_PLAY_PARA = "KEY_VIDEO_FULL_PLAY_PARA";

	private static volatile PersonalFmPreference instance;

	private PersonalFmPreference(String deviceName) {
		super(deviceName);
	}

	public static PersonalFmPreference getInstance() {
		if (instance == null) {
			synchronized (PersonalFmPreference.class) {
				if (instance == null) {
					instance = new PersonalFmPreference("personfm");
				}
			}
		}
		return instance;
	}

	/**
	 * Replaces the whole stored queue with the array's text. A null array throws.
	 */
	public void saveUploadQueue(JSONArray array) {
		writeString(KEY_UPLOAD_QUEUE, array.toString());
	}

	/**
	 * With nothing stored, the empty default makes the JSONArray constructor throw, and an empty
	 * list is returned. If an element is not a JSON object, parsing stops there and the items read
	 * before it are kept. Each call returns a new list.
	 */
	public Collection<MyMusicHelper.UploadItem> getUploadQueue() {
		List<MyMusicHelper.UploadItem> list = new ArrayList<>();
		String json = readString(KEY_UPLOAD_QUEUE, "");
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(MyMusicHelper.UploadItem.fromJson(array.getJSONObject(i).toString()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getVideoFullPlayPara() {
		return readString(KEY_VIDEO_FULL_PLAY_PARA, "");
	}

	public void setVideoFullPlayPara(String para) {
		writeString(KEY_VIDEO_FULL_PLAY_PARA, para);
	}
}
