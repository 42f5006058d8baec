/*
 * Implements EffectHelper.EffectItem as a plain holder in which each interface getter returns one
 * field, set either by the constructor or by its paired setter. The field names differ from the
 * interface names they back, so go by the accessor pairs. The image URL and title stay null, and
 * the mode and type stay 0, until their setters are called.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

public class MultiRoomSongInfo implements EffectHelper.EffectItem {
  
  private long songId;
  private long fileSize;
  private int quality;
  private int bitrate;
  private String songName;
  private String artistName;
  private boolean local;
  
  /**
   * Only id (read by getId), flags (read by getFlags) and isNew (read by isNew) come in here, and
   * none of them has a setter.
   */
  public MultiRoomSongInfo(long id, long flags, boolean isNew) {
    this.songId = id;
    this.fileSize = flags;
    this.local = isNew;
  }
  
  @Override
  public long getId() {
    return songId;
  }
  
  @Override
  public long getFlags() {
    return fileSize;
  }
  
  @Override
  public String getImageUrl() {
    return songName;
  }
  
  @Override
  public String getTitle() {
    return artistName;
  }
  
  @Override
  public void setImageUrl(String url) {
    songName = url;
  }
  
  @Override
  public void setTitle(String title) {
    artistName = title;
  }
  
  @Override
  public int getMode() {
    return quality;
  }
  
  @Override
  public void setMode(int mode) {
    quality = mode;
  }
  
  @Override
  public int getType() {
    return bitrate;
  }
  
  @Override
  public void setType(int type) {
    bitrate = type;
  }
  
  @Override
  public boolean isNew() {
    return local;
  }
  
  
}
