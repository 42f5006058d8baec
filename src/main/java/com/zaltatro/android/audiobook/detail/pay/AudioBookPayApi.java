package com.zaltatro.android.audiobook.detail.pay;

public class AudioBookPayApi {
}
