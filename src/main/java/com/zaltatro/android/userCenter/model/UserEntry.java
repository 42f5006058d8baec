/*
 * Holds one suggested user for display: id, name, signature, image URL, rank and a selected flag.
 * UserPresenterImpl fills an entry from each contact it receives.
 */
package com.zaltatro.android.userCenter.model;

public class UserEntry {

    private long userId;
    private String avatar;
    private String name;
    private String signature;
    private int rank;
    private String imageUrl;
    /**
     * A UI selection flag; the presenter sets it to false on every new entry.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignature() {
        // Never returns null: a missing signature reads as an empty string.
        return signature == null ? "" : signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getRank() {
        return rank;
    }
}
