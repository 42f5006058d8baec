package com.zaltatro.android.audiobook.entity;

public class KGAudioListen {
}
