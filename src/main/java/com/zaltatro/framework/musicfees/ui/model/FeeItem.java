/*
 * Immutable holder of a song with its position, a count and whether it can be bought; each value
 * is set in the constructor and only read afterwards.
 */
package com.zaltatro.framework.musicfees.ui.model;

import com.zaltatro.android.common.entity.CloudMusicItem;

public class FeeItem {
  private int position;
  private int count;
  private boolean canBuy;
  private CloudMusicItem song;

  public FeeItem(int position, int count, CloudMusicItem song, boolean canBuy) {
    super();
    this.position = position;
    this.count = count;
    this.canBuy = canBuy;
    this.song = song;
  }

  public int getPosition() {
    return position;
  }

  public int getCount() {
    return this.count;
  }

  public CloudMusicItem getSong() {
    return song;
  }

  public boolean isCanBuy() {
    return this.canBuy;
  }

}
