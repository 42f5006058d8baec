package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when the music cloud's guide was seen (its splash opened or the main page left), so that
 * the page's header drops the guide's mark.
 */
public class MusicCloudGuideEvent {
}
