package com.zaltatro.android.audiobook.mainv2.abs;

public interface BannerAdapter {
}
