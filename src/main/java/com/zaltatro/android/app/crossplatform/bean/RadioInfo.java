package com.zaltatro.android.app.crossplatform.bean;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

/**
 * The radio station of a 2.0 play notice, present when the other end plays a station. The link
 * only asks whether there is one (a station's song needs its details fetched), so its fields are
 * not known here.
 */
public class RadioInfo implements INoProguard {
}
