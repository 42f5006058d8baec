package com.zaltatro.android.audiobook.banner;

public class BannerLayoutBase {
}
