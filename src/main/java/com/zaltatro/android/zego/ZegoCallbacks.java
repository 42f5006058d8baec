/*
 * Declares callback contracts only, with no behaviour of their own. ZegoPlayerCallback and
 * ZegoPublishCallback stand alone. ZegoFullCallback extends both, so an object implementing it
 * must supply its own thirty methods plus the thirteen it inherits. Code that holds one of the
 * narrower types sees only that type's subset.
 */
package com.zaltatro.android.zego;

import android.os.Bundle;

public interface ZegoCallbacks
{
  /**
   * Any ZegoFullCallback can be passed where a ZegoPlayerCallback or ZegoPublishCallback is
   * expected, because it extends both. Adding a method to either parent also adds it to every
   * ZegoFullCallback implementation.
   */
  public static abstract interface ZegoFullCallback extends ZegoCallbacks.ZegoPlayerCallback, ZegoCallbacks.ZegoPublishCallback
  {
    public abstract void onBreak();

    public abstract boolean isByteReady();

    public abstract boolean isCaseFlagged();

    public abstract void clearCatchState();

    public abstract boolean isCharAvailable();

    public abstract void onClassChanged();

    public abstract int readStreamInfo(int arg0, long arg1, int arg3, String arg4);

    public abstract int readBundleStatus(int arg0, long arg1, Bundle arg3);

    public abstract int checkFlagState(String arg0, boolean arg1);

    public abstract String formatStreamKey(int arg0, int arg1, int arg2, String arg3);

    public abstract void notifyStateText(int arg0, String arg1);

    public abstract void setDelayMillis(long arg0, int arg2);

    public abstract void setLimitRate(long arg0, long arg2, boolean arg4);

    public abstract void sendRoomMessage(long arg0, String arg2, String arg3);

    /**
     * Takes the Binder-based ZegoStateListener, so the object passed in may be a local Stub
     * subclass or a Proxy that forwards each event to another process.
     */
    public abstract void attachStateListener(ZegoStateListener arg0);

    public abstract void updateFlagText(boolean arg0, String arg1);

    public abstract void setPairedFlags(boolean arg0, boolean arg1);

    public abstract boolean hasPendingElse();

    public abstract int computeForCount(boolean arg0);

    public abstract void setForDepth(int arg0);

    public abstract int getGotoTarget();

    public abstract int computeIfCode(int arg0, int arg1, int arg2, String arg3);

    public abstract void applyIfMode(String arg0);

    public abstract void setIfEnabled(boolean arg0);

    public abstract void setIntFlag(boolean arg0);

    public abstract void resetLongCounter();

    public abstract boolean isNewSession(boolean arg0);

    public abstract void onThisChanged();

    public abstract void tryConnect();

    public abstract int getVoidCount();
  }

  /**
   * Callers typed as ZegoPublishCallback reach only these nine methods, and a ZegoFullCallback
   * also satisfies this type.
   */
  public static abstract interface ZegoPublishCallback
  {
    public abstract void flushBuffers();

    public abstract void sendPacket(long arg0, String arg2, int arg3);

    public abstract void setMuted(boolean arg0);

    public abstract boolean isRecording();

    public abstract void startCapture();

    public abstract void setCaptureMode(int arg0);

    public abstract int getIntCount();

    public abstract void setNoiseLevel(int arg0);

    public abstract String getNewPath();
  }

  public static abstract interface ZegoPlayerCallback
  {
    public abstract int queryRoomState(String arg0, String arg1, int arg2, boolean arg3);

    public abstract void setVolumeLevel(int arg0);

    public abstract void setRoomName(String arg0);

    public abstract void release();
  }
}
