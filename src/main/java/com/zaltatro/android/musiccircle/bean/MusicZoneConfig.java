package com.zaltatro.android.musiccircle.bean;

public class MusicZoneConfig {
}
