package com.zaltatro.android.app.crossplatform.bean;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

/**
 * The song of a play notice in the protocol before 2.0. The link only acknowledges those notices
 * and reads nothing of the song, so its fields are not known here.
 */
public class MediaInfo implements INoProguard {
}
