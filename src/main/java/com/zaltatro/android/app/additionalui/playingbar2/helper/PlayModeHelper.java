package com.zaltatro.android.app.additionalui.playingbar2.helper;

/**
 * The playing bar's radio (kuqun) mode state: whether a new stream address is awaited (updating),
 * the text the bar shows for the stream, and the state of the stream's avatar.
 */
public class PlayModeHelper {
    private boolean updating;
    private String displayText = "";
    private boolean avatarVisible;
    private boolean avatarReady;

    /** The bar shows text anew and waits for the stream to play. */
    public void update(String text) {
        setDisplayText(text);
        updating = true;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String text) {
        displayText = text == null ? "" : text;
    }

    public boolean isAvatarVisible() {
        return avatarVisible;
    }

    public void setAvatarVisible(boolean visible) {
        avatarVisible = visible;
    }

    public boolean isAvatarReady() {
        return avatarReady;
    }

    public void setAvatarReady(boolean ready) {
        avatarReady = ready;
    }
}
