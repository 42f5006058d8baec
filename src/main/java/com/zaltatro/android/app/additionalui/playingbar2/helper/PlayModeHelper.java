package com.zaltatro.android.app.additionalui.playingbar2.helper;

/**
 * The playing bar's radio (kuqun) mode state: whether a new stream address is awaited (updating),
 * the text the bar shows for the stream, the state of the stream's avatar, and the stream it plays.
 */
public class PlayModeHelper {
    private boolean updating;
    private String displayText = "";
    private boolean avatarVisible;
    private boolean avatarReady;
    /** The bar may start the radio's stream again when the screen comes back (on by default). */
    private boolean enabled = true;
    /** The bar plays the radio's stream now, from url. */
    private boolean active;
    private String url;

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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The stream address the bar plays. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
