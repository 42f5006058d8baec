package com.zaltatro.android.soclip;

/**
 * The dynamic-cover plug-in as the player page drives it. The plug-in module implements it and is
 * loaded by name; the app holds no implementation of its own.
 */
public interface IKGSoclipDelegate {
    void setPaySubscription(long userId, int paySvipStatus);

    /** Builds the project of a song from its effect data; false when it cannot. */
    boolean makeProjectData(String data, String filePath, long duration, ISoclip listener);

    /** Opens the built project (made true) or reports the failure to the listener. */
    void dealOpenSoclip(boolean made, ISoclip listener);

    void resume();

    void pause();

    void clear();

    int getCurrentSkinIndex();

    void setSkin(int skinIndex);

    String getSkinName(int skinIndex);

    float getCurrentSkinLevel();

    void setSkinLevel(float skinLevel);

    int getCurrentCutVariant();

    void setCutType(int cutVariant);
}
