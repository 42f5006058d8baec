package com.zaltatro.android.musiccircle.bean;

/** Tags a view that shows a video shared into the music circle, so that its click plays it as a shared video. */
public class MZShareVideoBean {
}
