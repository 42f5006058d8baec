/*
 * Callback through which the banner reports touch state on its slides.
 */
package com.zaltatro.android.audiobook.categoryRec.banner;

public interface BannerSlideListener {
  void onSlideTouch(boolean isTouch);
}
